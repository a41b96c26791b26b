package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * hpraise: the caller praises a picture message ({"access_token", "hmsg_id"}); once per user
 * and message. The praise state of messages is read on hmessage/{ids} ({@link MomentsHandler}).
 */
final class PraiseHandler implements Backend.Handler {
	private final Store store;

	PraiseHandler(Store store) {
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
		JsonObject message = id.matches("\\d+") ? store.message(Integer.parseInt(id)) : null;
		if (message == null) {
			throw new Exchange.Failure(400, "Picture message does not exist!");
		}
		int messageId = message.get("id").getAsInt();
		if (!store.praise(messageId, me.id)) {
			throw new Exchange.Failure(400, "You have praised this picture message!");
		}
		JsonObject json = new JsonObject();
		json.addProperty("id", messageId);
		json.addProperty("hmsg_id", messageId);
		json.addProperty("praise_num", store.praisers(messageId).size());
		json.addProperty("praised", 1);
		ex.sendJson(200, json);
	}
}
