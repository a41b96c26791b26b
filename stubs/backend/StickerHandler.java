package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * sticker/package (the sticker packages, paged) and sticker?package={id} (the stickers of a
 * package, paged): {"list": [...], "totalPage", "currentPage"}, rows as entity/ArGroupBean and
 * ar/ArBean read them; the pictures are served by {@link FileHandler}.
 */
final class StickerHandler implements Backend.Handler {
	private final Store store;

	StickerHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET");
		JsonArray rows = new JsonArray();
		if (path.size() == 1 && path.get(0).equals("package")) {
			for (Stickers.Pack pack : store.stickers.packages()) {
				rows.add(Stickers.toJson(ex, pack));
			}
		} else if (path.isEmpty()) {
			int packageId = AccountHandler.intParam(ex, "package", -1);
			for (Stickers.Item item : store.stickers.stickers(packageId)) {
				rows.add(Stickers.toJson(ex, item));
			}
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		ex.sendJson(200, page(ex, rows));
	}

	/** The page of the rows that the page and pageSize parameters ask for. */
	static JsonObject page(Exchange ex, JsonArray rows) {
		int page = Math.max(1, AccountHandler.intParam(ex, "page", 1));
		int pageSize = Math.max(1, AccountHandler.intParam(ex, "pageSize", 20));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * pageSize; i < Math.min(rows.size(), page * pageSize); i++) {
			list.add(rows.get(i));
		}
		JsonObject json = new JsonObject();
		json.add("list", list);
		json.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
		json.addProperty("currentPage", page);
		return json;
	}
}
