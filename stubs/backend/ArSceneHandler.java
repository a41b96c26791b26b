package backend;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.List;

/**
 * service/item/tag/{tagId}?page&pageSize: the AR scene items of an activity tag, one page, as a
 * bare array of ar/ArBean rows (picture, rendering thumbnail and rendering, face position).
 */
final class ArSceneHandler implements Backend.Handler {
	private final Store store;

	ArSceneHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET");
		if (path.size() != 1) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		int tagId;
		try {
			tagId = Integer.parseInt(path.get(0));
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(404, "No such tag: " + path.get(0));
		}
		JsonArray rows = new JsonArray();
		for (Stickers.Item item : store.stickers.sceneItems(tagId)) {
			rows.add(Stickers.toJson(ex, item));
		}
		ex.sendJson(200, StickerHandler.page(ex, rows).get("list"));
	}
}
