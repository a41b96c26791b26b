package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * huser/friends/...: the caller's friend list (whole, or made after a time), adding a friend
 * (accepting a request that came through chat), a friend's alias, ending a friendship and the
 * history of ended friendships; and huser/{id}/imGroup, the chat groups of the user's friendships
 * (one per friendship). Friend ids and HUids go out 3DES-encrypted, as the friend table
 * of the app keeps them (entity/FriendBean, read by Gson).
 */
final class FriendsHandler implements Backend.Handler {
	private final Store store;

	FriendsHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String first = path.isEmpty() ? "" : path.get(0);
		List<String> all = ex.segments();
		if (path.isEmpty() && all.get(all.size() - 1).equals("imGroup")) {
			groups(ex, all.get(all.size() - 2));
		} else if (path.isEmpty()) {
			add(ex);
		} else if (path.size() == 2 && first.equals("ctime")) {
			list(ex, path.get(1));
		} else if (path.size() == 2 && first.equals("alias")) {
			alias(ex, path.get(1));
		} else if (path.size() == 2 && first.equals("history")) {
			history(ex, path.get(1));
		} else if (path.size() == 1) {
			delete(ex, first);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	/** The friends made after ctime (milliseconds; 0: all). */
	private void list(Exchange ex, String ctime) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		long after;
		try {
			after = Long.parseLong(ctime.trim());
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(400, "Not a number: ctime");
		}
		JsonArray list = new JsonArray();
		for (Store.Friend friend : store.friends(me)) {
			if (friend.ctime > after) {
				list.add(toJson(friend));
			}
		}
		ex.sendJson(200, list);
	}

	/** Makes the caller and to_usr_id friends; 409 when they already are. */
	private void add(Exchange ex) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User me = AccountHandler.caller(store, ex);
		String toId = String.valueOf((long) AccountHandler.intParam(ex, "to_usr_id", -1));
		Store.User other = store.userById(toId);
		if (other == null || other == me) {
			throw new Exchange.Failure(400, "User does not exist!");
		}
		if (store.friend(me, toId) != null) {
			throw new Exchange.Failure(409, "Friendship already exists!");
		}
		String group = store.befriend(me, other);
		JsonObject json = new JsonObject();
		json.addProperty("fid", other.id);
		json.addProperty("imgroup_id", group);
		ex.sendJson(200, json);
	}

	private void alias(Exchange ex, String friendId) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User me = AccountHandler.caller(store, ex);
		Store.Friend friend = store.friend(me, friendId);
		if (friend == null) {
			throw new Exchange.Failure(404, "Friendship does not exist!");
		}
		String alias = ex.param("alias");
		synchronized (store) {
			friend.alias = alias == null ? "" : alias;
		}
		JsonObject json = new JsonObject();
		json.addProperty("fid", friendId);
		json.addProperty("alias", friend.alias);
		ex.sendJson(200, json);
	}

	private void delete(Exchange ex, String friendId) throws IOException {
		ex.requireMethod("DELETE");
		Store.User me = AccountHandler.caller(store, ex);
		if (!store.unfriend(me, friendId)) {
			throw new Exchange.Failure(404, "Friendship does not exist!");
		}
		JsonObject json = new JsonObject();
		json.addProperty("fid", friendId);
		ex.sendJson(200, json);
	}

	/** The users whose friendship with userId has ended, as [{"fid": id}]. */
	private void history(Exchange ex, String userId) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		if (!me.id.equals(userId)) {
			throw new Exchange.Failure(403, "Forbidden");
		}
		JsonArray list = new JsonArray();
		for (String id : store.removedFriends(userId)) {
			JsonObject json = new JsonObject();
			json.addProperty("fid", id);
			list.add(json);
		}
		ex.sendJson(200, list);
	}

	/** The user's friendship chat groups, as a list of ids. */
	private void groups(Exchange ex, String userId) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		if (!me.id.equals(userId)) {
			throw new Exchange.Failure(403, "Forbidden");
		}
		JsonArray list = new JsonArray();
		for (Store.Friend friend : store.friends(me)) {
			list.add(friend.imGroup);
		}
		ex.sendJson(200, list);
	}

	private static JsonObject toJson(Store.Friend friend) {
		Store.User user = friend.user;
		JsonObject json = new JsonObject();
		json.addProperty("id", Store.encrypt(user.id));
		json.addProperty("huid", Store.encrypt(user.huid));
		json.addProperty("name", user.name);
		json.addProperty("avatar", user.avatar);
		json.addProperty("gender", user.gender);
		json.addProperty("description", user.mark);
		json.addProperty("profileBackgroundImage", user.profileBackgroundImage);
		json.addProperty("alias", friend.alias);
		return json;
	}
}
