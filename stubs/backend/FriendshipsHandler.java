package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * api/friendships/...: create.json?fid (the caller follows the user, who gets a follow notice),
 * delete.json?fid (stops following), friends.json?uid (whom the user follows) and
 * followers.json?uid (who follows the user); the lists are newest first, paged by maxId/rows, each
 * row with "friendship" 1 when the caller follows that user.
 */
final class FriendshipsHandler implements Backend.Handler {
	private static final OldApi.Id<PostWall.Follow> ID = new OldApi.Id<PostWall.Follow>() {
		@Override
		public int of(PostWall.Follow row) {
			return row.seq;
		}
	};

	private final Store store;

	FriendshipsHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String name = path.size() == 1 ? path.get(0) : "";
		PostWall wall = store.wall;
		if (name.equals("create.json") || name.equals("delete.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			Store.User other = OldApi.requireUser(store, ex, "fid");
			if (other == me) {
				throw new Exchange.Failure(400, "You cannot follow yourself!");
			}
			if (name.equals("create.json")) {
				if (!wall.follow(me.id, other.id)) {
					throw new Exchange.Failure(400, "You follow this user already!");
				}
				wall.addNotice(other.id, me, PostWall.FOLLOW, "", null, other.name);
			} else if (!wall.unfollow(me.id, other.id)) {
				throw new Exchange.Failure(400, "You do not follow this user!");
			}
			JsonObject answer = OldApi.ok();
			answer.add("user", wall.toJson(other, me));
			OldApi.send(ex, answer);
		} else if (name.equals("friends.json") || name.equals("followers.json")) {
			Store.User user = OldApi.requireUser(store, ex, "uid");
			Store.User caller = OldApi.caller(store, ex);
			boolean followers = name.equals("followers.json");
			List<PostWall.Follow> page = OldApi.page(ex, wall.follows(user.id, followers), ID, 20);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (PostWall.Follow f : page) {
				Store.User u = store.userById(followers ? f.followerId : f.followeeId);
				if (u != null) {
					rows.add(wall.toJson(u, caller));
				}
			}
			OldApi.send(ex, OldApi.pageAnswer("users", page, ID, rows));
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}
}
