package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * api/messages/...: list.json (the caller's notices, newest first, of one "type" when it is given:
 * 2 letters, 3 follows, 4 comments, 5 praises, 9 game scores; paged by maxId/rows) and
 * send.json?uid&text (a letter from the caller to the user).
 */
final class NoticesHandler implements Backend.Handler {
	private static final OldApi.Id<PostWall.Notice> ID = new OldApi.Id<PostWall.Notice>() {
		@Override
		public int of(PostWall.Notice row) {
			return row.id;
		}
	};

	private final Store store;

	NoticesHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String name = path.size() == 1 ? path.get(0) : "";
		PostWall wall = store.wall;
		Store.User me = OldApi.requireCaller(store, ex);
		if (name.equals("list.json")) {
			String type = ex.param("type");
			List<PostWall.Notice> mine = new ArrayList<PostWall.Notice>();
			for (PostWall.Notice n : wall.notices(me.id)) {
				if (type == null || type.trim().length() == 0 || type.trim().equals(String.valueOf(n.type))) {
					mine.add(n);
				}
			}
			List<PostWall.Notice> page = OldApi.page(ex, mine, ID, 20);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (PostWall.Notice n : page) {
				rows.add(wall.toJson(n, me));
			}
			OldApi.send(ex, OldApi.pageAnswer("messages", page, ID, rows));
		} else if (name.equals("send.json")) {
			Store.User to = OldApi.requireUser(store, ex, "uid");
			String text = ex.require("text");
			JsonObject answer = OldApi.ok();
			answer.add("message", wall.toJson(wall.addNotice(to.id, me, PostWall.LETTER, text, null, to.name), me));
			OldApi.send(ex, answer);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}
}
