package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * hmessage (POST, a JSON body): the record of a text message that the app sent through the chat
 * (msg_type 2 to a user, 12 to a group), kept with the picture messages and answered as stored.
 */
final class TextMessageHandler implements Backend.Handler {
	private final Store store;

	TextMessageHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!path.isEmpty()) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		ex.requireMethod("POST");
		Store.User user = AccountHandler.caller(store, ex);
		String sender = ex.param("sender_id");
		if (sender != null && !sender.equals(user.id)) {
			throw new Exchange.Failure(400, "The sender is not the owner of the access token!");
		}
		JsonObject message = new JsonObject();
		message.addProperty("sender_id", user.id);
		message.addProperty("sender_name", user.name);
		message.addProperty("sender_avatar", user.avatar);
		message.addProperty("msg_type", AccountHandler.intParam(ex, "msg_type", 2));
		message.addProperty("msg_text", ex.require("msg_text"));
		message.addProperty("receiver_id", ex.require("receiver_id"));
		message.addProperty("ctime", System.currentTimeMillis());
		store.addMessage(message);
		ex.sendJson(200, message);
	}
}
