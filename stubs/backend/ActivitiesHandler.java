package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * api/activities/list.json: the events (themed calls for posts under a tag), newest first, paged
 * by maxId/rows ({"activities":[{id,title,description,image,tags,mark,ctime}],"sinceId"}).
 */
final class ActivitiesHandler implements Backend.Handler {
	private static final OldApi.Id<PostWall.Event> ID = new OldApi.Id<PostWall.Event>() {
		@Override
		public int of(PostWall.Event row) {
			return row.id;
		}
	};

	private final Store store;

	ActivitiesHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!(path.size() == 1 && path.get(0).equals("list.json"))) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		List<PostWall.Event> page = OldApi.page(ex, store.wall.events(), ID, 10);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (PostWall.Event e : page) {
			rows.add(store.wall.toJson(e));
		}
		OldApi.send(ex, OldApi.pageAnswer("activities", page, ID, rows));
	}
}
