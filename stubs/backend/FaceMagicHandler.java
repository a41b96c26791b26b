package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * The face-magic module's paths (com.evvarex.facemagices): facemagic/categories (the categories
 * with their packages), facemagic/packages/{id}/items (a package's items), POST
 * facemagic/items/{id}/download (counts a download, answers the item) and facemagic/groups (each
 * package with its items, for the camera's panel); lists as {"list": [...]}. The zips and
 * pictures are served by {@link FileHandler}.
 */
final class FaceMagicHandler implements Backend.Handler {
	private final Store store;

	FaceMagicHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		FaceMagics magics = store.faceMagics;
		JsonArray list = new JsonArray();
		if (path.size() == 1 && path.get(0).equals("categories")) {
			ex.requireMethod("GET");
			for (FaceMagics.Category category : magics.categories()) {
				list.add(FaceMagics.toJson(ex, category, magics.packages(category)));
			}
		} else if (path.size() == 3 && path.get(0).equals("packages") && path.get(2).equals("items")) {
			ex.requireMethod("GET");
			for (FaceMagics.Item item : magics.items(pack(magics, path.get(1)))) {
				list.add(FaceMagics.toJson(ex, item));
			}
		} else if (path.size() == 3 && path.get(0).equals("items") && path.get(2).equals("download")) {
			ex.requireMethod("POST");
			FaceMagics.Item item = magics.item(id(path.get(1)));
			if (item == null) {
				throw new Exchange.Failure(404, "No such item: " + path.get(1));
			}
			magics.countDownload(item);
			ex.sendJson(200, FaceMagics.toJson(ex, item));
			return;
		} else if (path.size() == 1 && path.get(0).equals("groups")) {
			ex.requireMethod("GET");
			for (FaceMagics.Pack pack : magics.packages()) {
				JsonObject group = new JsonObject();
				group.addProperty("id", String.valueOf(pack.id));
				group.addProperty("name", pack.name);
				JsonArray items = new JsonArray();
				for (FaceMagics.Item item : magics.items(pack)) {
					items.add(FaceMagics.toJson(ex, item));
				}
				group.add("items", items);
				list.add(group);
			}
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		JsonObject json = new JsonObject();
		json.add("list", list);
		ex.sendJson(200, json);
	}

	private static FaceMagics.Pack pack(FaceMagics magics, String id) {
		FaceMagics.Pack pack = magics.pack(id(id));
		if (pack == null) {
			throw new Exchange.Failure(404, "No such package: " + id);
		}
		return pack;
	}

	private static int id(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(404, "No such id: " + id);
		}
	}
}
