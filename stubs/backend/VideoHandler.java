/*
 * The video/{name} route reads the full request segments, not the handler's path, and serves the
 * stored file for GET or HEAD. Uploads need a non-empty video0, stored as .mp4 with video/mp4 as
 * the default type. release checks both image0 and video0 before storing either, and sets msg_type
 * only for the circle type.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * Videos of the emoji generation (net.RequestManager): magics/videos/upload (a multipart video0;
 * answers {"entities":[[name]]}, the name under the video host), magics/videos (a multipart
 * image0 + video0 with type, width, height, receiver_id: kept as a message, a circle post when
 * type is 0; answers {"entities":[{"id","url_img","url_video"}]}, url_img under the picture
 * message host) and video/{name} (the uploaded video served back).
 */
final class VideoHandler implements Backend.Handler {
	static final String VIDEO_DIR = "video";

	private final Store store;

	VideoHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		List<String> all = ex.segments();
		if (all.size() == 2 && all.get(0).equals(VIDEO_DIR)) {
			ex.requireMethod("GET", "HEAD");
			Store.StoredFile file = store.file(VIDEO_DIR, all.get(1));
			if (file == null) {
				throw new Exchange.Failure(404, "No such file: " + ex.path());
			}
			ex.send(200, file.contentType, file.data);
		} else if (path.size() == 1 && path.get(0).equals("upload")) {
			upload(ex);
		} else if (path.isEmpty()) {
			release(ex);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private void upload(Exchange ex) throws IOException {
		ex.requireMethod("POST");
		AccountHandler.caller(store, ex);
		String name = putVideo(ex);
		JsonArray names = new JsonArray();
		names.add(name);
		UserCenterHandler.sendEntity(ex, names);
	}

	private void release(Exchange ex) throws IOException {
		ex.requireMethod("POST");
		Store.User user = AccountHandler.caller(store, ex);
		Exchange.Upload image = require(ex, "image0");
		String video = putVideo(ex);
		int type = AccountHandler.intParam(ex, "type", 0);
		JsonObject message = new JsonObject();
		message.addProperty("sender_id", user.id);
		message.addProperty("sender_name", user.name);
		message.addProperty("sender_avatar", user.avatar);
		if (type == MomentsHandler.CIRCLE_TYPE) {
			message.addProperty("msg_type", MomentsHandler.CIRCLE_TYPE);
		}
		message.addProperty("release_type", type);
		message.addProperty("receiver_id", ex.param("receiver_id") == null ? "" : ex.param("receiver_id"));
		message.addProperty("image_width", AccountHandler.intParam(ex, "width", 0));
		message.addProperty("image_height", AccountHandler.intParam(ex, "height", 0));
		message.addProperty("source_pic_name", store.putFile(PictureHandler.MESSAGE_DIR, ".jpg",
				image.contentType == null || image.contentType.length() == 0 ? "image/jpeg" : image.contentType, image.data));
		message.addProperty("source_video_name", video);
		message.addProperty("ctime", System.currentTimeMillis());
		int id = store.addMessage(message);
		JsonObject entity = new JsonObject();
		entity.addProperty("id", String.valueOf(id));
		entity.addProperty("url_img", message.get("source_pic_name").getAsString());
		entity.addProperty("url_video", ex.baseUrl() + "/" + VIDEO_DIR + "/" + video);
		UserCenterHandler.sendEntity(ex, entity);
	}

	private String putVideo(Exchange ex) {
		Exchange.Upload video = require(ex, "video0");
		return store.putFile(VIDEO_DIR, ".mp4",
				video.contentType == null || video.contentType.length() == 0 ? "video/mp4" : video.contentType, video.data);
	}

	private static Exchange.Upload require(Exchange ex, String name) {
		Exchange.Upload upload = ex.upload(name);
		if (upload == null || upload.data.length == 0) {
			throw new Exchange.Failure(400, "Missing file: " + name);
		}
		return upload;
	}
}
