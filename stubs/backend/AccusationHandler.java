package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * accusation: the caller reports a picture message ({"access_token", "hmsg_id", "content"});
 * the reports are kept in the store.
 */
final class AccusationHandler implements Backend.Handler {
	private final Store store;

	AccusationHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!path.isEmpty()) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		ex.requireMethod("POST", "PUT");
		Store.User me = AccountHandler.caller(store, ex);
		String id = ex.require("hmsg_id").trim();
		String content = ex.require("content");
		if (!id.matches("\\d+") || store.message(Integer.parseInt(id)) == null) {
			throw new Exchange.Failure(400, "Picture message does not exist!");
		}
		JsonObject accusation = new JsonObject();
		accusation.addProperty("hmsg_id", Integer.parseInt(id));
		accusation.addProperty("content", content);
		accusation.addProperty("accuser_id", me.id);
		accusation.addProperty("ctime", System.currentTimeMillis());
		store.addAccusation(accusation);
		ex.sendJson(200, accusation);
	}
}
