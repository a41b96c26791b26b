package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The circle grids of the emoji generation (net.RequestManager): magics/circles/hot (the public
 * circle posts, most praised first, then newest) and magics/circles/new (newest first), as
 * {"entities":[page]}.
 */
final class CircleListHandler implements Backend.Handler {
	private final Store store;
	private final MomentsHandler moments;

	CircleListHandler(Store store) {
		this.store = store;
		this.moments = new MomentsHandler(store);
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		List<JsonObject> posts = moments.publicPosts();
		if (path.size() == 1 && path.get(0).equals("hot")) {
			Collections.sort(posts, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					int pa = store.praisers(a.get("id").getAsInt()).size();
					int pb = store.praisers(b.get("id").getAsInt()).size();
					if (pa != pb) {
						return pb - pa;
					}
					return Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong());
				}
			});
		} else if (!(path.size() == 1 && path.get(0).equals("new"))) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (JsonObject post : posts) {
			items.add(moments.view(ex, me, post));
		}
		UserCenterHandler.sendEntity(ex, UserCenterHandler.paged(ex, items));
	}
}
