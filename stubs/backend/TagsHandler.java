package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * api/tags/list.json?page&rows: the post tags a user can choose from ({"tags":[{id,name}]}). The
 * AR forms of the same path (a "count" or a non-empty "tags") are answered by {@link ArHandler}.
 */
final class TagsHandler implements Backend.Handler {
	private final Store store;

	TagsHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!(path.size() == 1 && path.get(0).equals("list.json"))) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		if (ArHandler.tagList(store, ex)) {
			return;
		}
		List<String> catalogue = store.wall.tagCatalogue();
		int page = Math.max(1, AccountHandler.intParam(ex, "page", 1));
		int rows = Math.max(0, AccountHandler.intParam(ex, "rows", catalogue.size()));
		JsonArray tags = new JsonArray();
		for (int i = (page - 1) * rows; i < Math.min(catalogue.size(), page * rows); i++) {
			JsonObject tag = new JsonObject();
			tag.addProperty("id", i + 1);
			tag.addProperty("name", catalogue.get(i));
			tags.add(tag);
		}
		JsonObject answer = OldApi.ok();
		answer.add("tags", tags);
		OldApi.send(ex, answer);
	}
}
