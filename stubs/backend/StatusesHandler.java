package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * api/statuses/...: the post walls of the older service (model/PostModel, ActivityModel):
 * main.json (all posts, narrowed by ",tag,tag," tags), home_timeline_2_6_2.json (the caller's and
 * followed users' posts), user_timeline.json?uid, tags_timeline.json?tags, show.json?id,
 * praise.json?id (praise, or take it back) and delete.json?id (the owner's). Lists page by
 * maxId/rows ({@link OldApi}).
 */
final class StatusesHandler implements Backend.Handler {
	private static final OldApi.Id<PostWall.Status> ID = new OldApi.Id<PostWall.Status>() {
		@Override
		public int of(PostWall.Status row) {
			return row.id;
		}
	};

	private final Store store;

	StatusesHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String name = path.size() == 1 ? path.get(0) : "";
		PostWall wall = store.wall;
		Store.User caller = OldApi.caller(store, ex);
		if (name.equals("main.json") || name.equals("tags_timeline.json")) {
			list(ex, caller, tagged(wall.statuses(), tagSet(ex.param("tags"))));
		} else if (name.equals("home_timeline_2_6_2.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			List<PostWall.Status> home = new ArrayList<PostWall.Status>();
			for (PostWall.Status s : wall.statuses()) {
				if (s.user == me || wall.follows(me.id, s.user.id)) {
					home.add(s);
				}
			}
			list(ex, caller, home);
		} else if (name.equals("user_timeline.json")) {
			Store.User user = OldApi.requireUser(store, ex, "uid");
			List<PostWall.Status> own = new ArrayList<PostWall.Status>();
			for (PostWall.Status s : wall.statuses()) {
				if (s.user == user) {
					own.add(s);
				}
			}
			list(ex, caller, own);
		} else if (name.equals("show.json")) {
			PostWall.Status s = status(ex);
			synchronized (wall) {
				s.clickCount++;
			}
			JsonObject answer = OldApi.ok();
			answer.add("status", wall.toJson(s, caller));
			OldApi.send(ex, answer);
		} else if (name.equals("praise.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			PostWall.Status s = status(ex);
			if (wall.togglePraise(s, me.id) && s.user != me) {
				wall.addNotice(s.user.id, me, PostWall.PRAISE, "", s, s.user.name);
			}
			JsonObject answer = OldApi.ok();
			answer.add("status", wall.toJson(s, me));
			OldApi.send(ex, answer);
		} else if (name.equals("delete.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			PostWall.Status s = status(ex);
			if (s.user != me) {
				throw new Exchange.Failure(403, "Not your post!");
			}
			wall.removeStatus(s.id);
			OldApi.send(ex, OldApi.ok());
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private PostWall.Status status(Exchange ex) {
		String id = ex.require("id").trim();
		PostWall.Status s = id.matches("\\d+") ? store.wall.status(Integer.parseInt(id)) : null;
		if (s == null) {
			throw new Exchange.Failure(404, "No such post: " + id);
		}
		return s;
	}

	private void list(Exchange ex, Store.User caller, List<PostWall.Status> newestFirst) throws IOException {
		List<PostWall.Status> page = OldApi.page(ex, newestFirst, ID, 20);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (PostWall.Status s : page) {
			rows.add(store.wall.toJson(s, caller));
		}
		OldApi.send(ex, OldApi.pageAnswer("statuses", page, ID, rows));
	}

	/** The names of a ",a,b," tags value (empty: no narrowing). */
	static Set<String> tagSet(String tags) {
		Set<String> set = new HashSet<String>();
		if (tags != null) {
			for (String t : tags.split(",")) {
				if (t.trim().length() > 0) {
					set.add(t.trim());
				}
			}
		}
		return set;
	}

	private static List<PostWall.Status> tagged(List<PostWall.Status> statuses, Set<String> tags) {
		if (tags.isEmpty()) {
			return statuses;
		}
		List<PostWall.Status> list = new ArrayList<PostWall.Status>();
		for (PostWall.Status s : statuses) {
			for (String t : Arrays.asList(s.tags == null ? new String[0] : s.tags.split(","))) {
				if (tags.contains(t.trim())) {
					list.add(s);
					break;
				}
			}
		}
		return list;
	}
}
