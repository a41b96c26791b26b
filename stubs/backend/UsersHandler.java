/*
 * Routes on the single path segment. update.json sets tags and description through the wall, and
 * changes name and avatar while holding the store's lock. recommend reverses every user but the
 * caller, then sorts them by follower count descending. Collections.sort is stable, so ties keep
 * that reversed order.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * api/users/...: show.json?uid (the user's page with the counts of followers, followed users and
 * posts), update.json (the caller's tags, name, description, and an "avatar" file in a multipart
 * body) and recommend?currentPage&pageSize (the other users, most followed first).
 */
final class UsersHandler implements Backend.Handler {
	private final Store store;

	UsersHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String name = path.size() == 1 ? path.get(0) : "";
		final PostWall wall = store.wall;
		if (name.equals("show.json")) {
			Store.User user = OldApi.requireUser(store, ex, "uid");
			JsonObject answer = OldApi.ok();
			answer.add("user", wall.profile(user, OldApi.caller(store, ex)));
			OldApi.send(ex, answer);
		} else if (name.equals("update.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			if (ex.has("tags")) {
				wall.setTags(me.id, ex.param("tags"));
			}
			if (ex.has("description")) {
				wall.setDescription(me.id, ex.param("description"));
			}
			Exchange.Upload avatar = ex.upload("avatar");
			synchronized (store) {
				if (ex.has("name") && ex.param("name").trim().length() > 0) {
					me.name = ex.param("name").trim();
				}
				if (avatar != null) {
					String file = store.putFile(PictureHandler.AVATAR_DIR, ".jpg", "image/jpeg", avatar.data);
					me.avatar = ex.baseUrl() + "/img/res/" + PictureHandler.AVATAR_DIR + "/" + file;
				}
			}
			JsonObject answer = OldApi.ok();
			answer.add("user", wall.profile(me, me));
			OldApi.send(ex, answer);
		} else if (name.equals("recommend")) {
			Store.User caller = OldApi.caller(store, ex);
			List<Store.User> others = new ArrayList<Store.User>();
			for (Store.User u : store.users()) {
				if (u != caller) {
					others.add(0, u);
				}
			}
			Collections.sort(others, new Comparator<Store.User>() {
				@Override
				public int compare(Store.User a, Store.User b) {
					return wall.follows(b.id, true).size() - wall.follows(a.id, true).size();
				}
			});
			int page = Math.max(1, AccountHandler.intParam(ex, "currentPage", 1));
			int size = Math.max(0, AccountHandler.intParam(ex, "pageSize", 10));
			JsonArray users = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(others.size(), page * size); i++) {
				users.add(wall.toJson(others.get(i), caller));
			}
			JsonObject answer = OldApi.ok();
			answer.add("users", users);
			answer.addProperty("currentPage", page);
			OldApi.send(ex, answer);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}
}
