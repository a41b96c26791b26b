package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * picture/header (a user's avatar) and picture/message (a picture message, with an optional
 * sound): multipart uploads; the files are kept and served back by {@link FileHandler} under
 * img/res/avatar/ and img/res/hmessage/.
 */
final class PictureHandler implements Backend.Handler {
	static final String AVATAR_DIR = "avatar";
	static final String MESSAGE_DIR = "hmessage";

	/** The text fields of a picture message that are kept as they come. */
	private static final String[] MESSAGE_FIELDS = { "msg_text", "text_position", "gif_meta_data", "tags",
			"receiver_id", "channel_id", "lbs_city", "lbs_address", "lbs_district", "lbs_longitude", "lbs_latitude",
			"client_platform" };

	private final Store store;

	PictureHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (path.size() == 1 && path.get(0).equals("header")) {
			header(ex);
		} else if (path.size() == 1 && path.get(0).equals("message")) {
			message(ex);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private void header(Exchange ex) throws IOException {
		ex.requireMethod("POST");
		Store.User user = AccountHandler.caller(store, ex);
		Exchange.Upload image = requireUpload(ex, "image0");
		String name = store.putFile(AVATAR_DIR, extension(image, ".jpg"), contentType(image, "image/jpeg"), image.data);
		synchronized (store) {
			user.avatar = ex.baseUrl() + "/img/res/" + AVATAR_DIR + "/" + name;
		}
		ex.sendJson(200, user.toJson(true));
	}

	private void message(Exchange ex) throws IOException {
		ex.requireMethod("POST");
		Store.User user = AccountHandler.caller(store, ex);
		Exchange.Upload image = requireUpload(ex, "image0");
		JsonObject message = new JsonObject();
		message.addProperty("sender_id", user.id);
		message.addProperty("sender_name", user.name);
		message.addProperty("sender_avatar", user.avatar);
		message.addProperty("msg_type", AccountHandler.intParam(ex, "msg_type", 0));
		for (String field : MESSAGE_FIELDS) {
			if (ex.param(field) != null) {
				message.addProperty(field, ex.param(field));
			}
		}
		message.addProperty("image_width", AccountHandler.intParam(ex, "image0_width", 0));
		message.addProperty("image_height", AccountHandler.intParam(ex, "image0_height", 0));
		message.addProperty("source_pic_name",
				store.putFile(MESSAGE_DIR, extension(image, ".jpg"), contentType(image, "image/jpeg"), image.data));
		Exchange.Upload sound = ex.upload("sound0");
		if (sound != null) {
			message.addProperty("source_sound_name",
					store.putFile(MESSAGE_DIR, extension(sound, ".aac"), contentType(sound, "audio/aac"), sound.data));
		}
		message.addProperty("ctime", System.currentTimeMillis());
		store.addMessage(message);
		ex.sendJson(200, message);
	}

	private static Exchange.Upload requireUpload(Exchange ex, String name) {
		Exchange.Upload upload = ex.upload(name);
		if (upload == null || upload.data.length == 0) {
			throw new Exchange.Failure(400, "Missing file: " + name);
		}
		return upload;
	}

	private static String extension(Exchange.Upload upload, String fallback) {
		String name = upload.fileName == null ? "" : upload.fileName;
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : fallback;
	}

	private static String contentType(Exchange.Upload upload, String fallback) {
		return upload.contentType == null || upload.contentType.length() == 0 ? fallback : upload.contentType;
	}
}
