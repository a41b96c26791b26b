package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * huser/...: HUid log-in, SNS log-in, one-key registration, profile edit, SNS bind/unbind and
 * the user look-ups (by ids, by HUid, search, recommended). Passwords and HUids arrive
 * 3DES-encrypted (utils.TripleDesCipher); errors answer 400 with the message the app compares.
 */
final class AccountHandler implements Backend.Handler {
	static final String QUOTA_MESSAGE = "exceed the maximum one-key register times limitation";
	private static final int RECOMMENDED_MAX = 50;

	private final Store store;

	AccountHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String first = path.isEmpty() ? "" : path.get(0);
		String second = path.size() > 1 ? path.get(1) : "";
		if (path.isEmpty()) {
			search(ex);
		} else if (path.size() == 2 && first.equals("huid") && second.equals("login")) {
			login(ex);
		} else if (path.size() == 2 && first.equals("sns") && second.equals("login")) {
			snsLogin(ex);
		} else if (path.size() == 1 && first.equals("auto_register")) {
			autoRegister(ex);
		} else if (path.size() == 1 && first.equals("edit")) {
			edit(ex);
		} else if (path.size() == 2 && first.equals("bind") && second.equals("sns")) {
			bindSns(ex);
		} else if (path.size() == 2 && first.equals("unbind") && second.equals("sns")) {
			unbindSns(ex);
		} else if (path.size() == 2 && first.equals("id")) {
			byIds(ex, second);
		} else if (path.size() == 2 && first.equals("huid")) {
			byHuid(ex, second);
		} else if (path.size() == 1 && first.equals("recommended")) {
			recommended(ex);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	/** The user of the request's access_token. */
	static Store.User caller(Store store, Exchange ex) {
		Store.User user = store.userByToken(ex.param("access_token"));
		if (user == null) {
			throw new Exchange.Failure(401, "Invalid access token!");
		}
		return user;
	}

	private void login(Exchange ex) throws IOException {
		ex.requireMethod("PUT", "POST");
		String huid = Store.decrypt(ex.require("huid"));
		String passwd = Store.decrypt(ex.require("passwd"));
		Store.User user = store.userByHuid(huid);
		if (user == null) {
			throw new Exchange.Failure(400, "HUid does not exist!");
		}
		if (!user.passwd.equals(passwd)) {
			throw new Exchange.Failure(400, "HUid and password does not match!");
		}
		ex.sendJson(200, user.toJson(true));
	}

	private void snsLogin(Exchange ex) throws IOException {
		ex.requireMethod("PUT", "POST");
		int platType = intParam(ex, "plat_type", -1);
		String platUid = ex.require("plat_uid");
		Store.User user = store.snsUser(platType, platUid);
		if (user == null) {
			user = store.createUser(null);
			String name = ex.param("plat_uname");
			if (name != null && name.length() > 0) {
				user.name = name;
			}
			String avatar = ex.param("plat_avatar");
			if (avatar != null && !avatar.equals("-1")) {
				user.avatar = avatar;
			}
			user.gender = intParam(ex, "plat_gender", 0);
			store.bindSns(user, platType, platUid);
		}
		ex.sendJson(200, user.toJson(true));
	}

	/**
	 * A new user with a random password. Over the device's quota the answer is 200 with the
	 * quota message, as the app's LoginTask reads it.
	 */
	private void autoRegister(Exchange ex) throws IOException {
		ex.requireMethod("POST", "PUT");
		String device = ex.param("device_id");
		if (!store.countRegistration(device == null ? "" : device)) {
			JsonObject error = new JsonObject();
			error.addProperty("error", QUOTA_MESSAGE);
			ex.sendJson(200, error);
			return;
		}
		ex.sendJson(200, store.createUser(null).toJson(true));
	}

	private void edit(Exchange ex) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User user = caller(store, ex);
		synchronized (store) {
			if (ex.has("name")) {
				user.name = ex.param("name");
			}
			if (ex.has("passwd")) {
				user.passwd = Store.decrypt(ex.param("passwd"));
			}
			if (ex.has("gender")) {
				user.gender = intParam(ex, "gender", user.gender);
			}
			if (ex.has("moment_privacy")) {
				user.momentPrivacy = intParam(ex, "moment_privacy", user.momentPrivacy);
			}
		}
		ex.sendJson(200, user.toJson(true));
	}

	private void bindSns(Exchange ex) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User user = caller(store, ex);
		int platType = intParam(ex, "plat_type", -1);
		String platUid = ex.require("plat_uid");
		Store.User owner = store.snsUser(platType, platUid);
		if (owner != null) {
			throw new Exchange.Failure(400, "SNS account " + owner.huid + " has been binded!");
		}
		store.bindSns(user, platType, platUid);
		JsonObject json = new JsonObject();
		json.addProperty("plat_type", platType);
		json.addProperty("plat_uid", platUid);
		ex.sendJson(200, json);
	}

	private void unbindSns(Exchange ex) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User user = caller(store, ex);
		int platType = intParam(ex, "plat_type", -1);
		if (!store.unbindSns(user, platType)) {
			throw new Exchange.Failure(400, "No SNS account has been binded!");
		}
		JsonObject json = new JsonObject();
		json.addProperty("plat_type", platType);
		ex.sendJson(200, json);
	}

	/** ids: comma separated; the known ones, in that order. */
	private void byIds(Exchange ex, String ids) throws IOException {
		ex.requireMethod("GET");
		caller(store, ex);
		JsonArray list = new JsonArray();
		for (String id : ids.split(",")) {
			Store.User user = store.userById(id.trim());
			if (user != null) {
				list.add(user.toJson(false));
			}
		}
		ex.sendJson(200, list);
	}

	private void byHuid(Exchange ex, String huid) throws IOException {
		ex.requireMethod("GET");
		JsonArray list = new JsonArray();
		Store.User user = store.userByHuid(huid);
		if (user != null) {
			list.add(user.toJson(false));
		}
		ex.sendJson(200, list);
	}

	/** Users whose name contains the keyword (any case) or whose HUid is it, paged. */
	private void search(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		caller(store, ex);
		String keyword = ex.param("name") == null ? "" : ex.param("name").trim().toLowerCase(Locale.ROOT);
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User user : store.users()) {
			if (keyword.length() > 0 && (user.huid.equals(keyword)
					|| (user.name != null && user.name.toLowerCase(Locale.ROOT).contains(keyword)))) {
				found.add(user);
			}
		}
		int page = Math.max(1, intParam(ex, "page", 1));
		int pageSize = Math.max(1, intParam(ex, "pageSize", 20));
		JsonObject json = new JsonObject();
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
			list.add(found.get(i).toJson(false));
		}
		json.add("list", list);
		json.addProperty("totalPage", (found.size() + pageSize - 1) / pageSize);
		json.addProperty("currentPage", page);
		ex.sendJson(200, json);
	}

	/** The other users, newest first. */
	private void recommended(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		Store.User me = caller(store, ex);
		List<Store.User> users = store.users();
		Collections.reverse(users);
		JsonArray list = new JsonArray();
		for (Store.User user : users) {
			if (user != me && list.size() < RECOMMENDED_MAX) {
				list.add(user.toJson(false));
			}
		}
		ex.sendJson(200, list);
	}

	static int intParam(Exchange ex, String name, int fallback) {
		String value = ex.param(name);
		if (value == null) {
			return fallback;
		}
		try {
			return (int) Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(400, "Not a number: " + name);
		}
	}
}
