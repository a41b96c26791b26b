package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * api/auth/login.json?plat_type&plat_uid&name&avatar&plat_token: signs in the user of a social
 * platform account (dialog/DialogLogin), creating the user on the first sign-in; answers
 * {"code":200,"user":{...,"accessToken"}}.
 */
final class AuthHandler implements Backend.Handler {
	private final Store store;

	AuthHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!(path.size() == 1 && path.get(0).equals("login.json"))) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		String platType = ex.require("plat_type");
		String platUid = ex.require("plat_uid");
		Store.User user = store.wall.snsUser(platType, platUid);
		if (user == null) {
			user = store.createUser(null);
			synchronized (store) {
				if (ex.param("name") != null && ex.param("name").length() > 0) {
					user.name = ex.param("name");
				}
				if (ex.param("avatar") != null) {
					user.avatar = ex.param("avatar");
				}
			}
			store.wall.bindSns(user, platType, platUid);
		}
		JsonObject row = store.wall.profile(user, user);
		row.addProperty("accessToken", user.accessToken);
		JsonObject answer = OldApi.ok();
		answer.add("user", row);
		OldApi.send(ex, answer);
	}
}
