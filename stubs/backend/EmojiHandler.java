package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The emoji maker's paths (net/RequestManager, under hatu/resource/magics/):
 * faces (GET: the faces the caller may use, paged; POST multipart: save a face picture with its
 * eye, mouth and chin points), faces/{id} (DELETE one's own face), gifs (GET: the GIF materials,
 * paged), emoticons (GET: the caller's own emoticons, paged; POST multipart: save a made
 * emoticon, status 1 public), emoticons/public (GET: the public emoticons, paged),
 * emoticons/{id} (DELETE one's own), emoticons/{id}/collect and emoticons/{id}/share (POST),
 * groups (GET: the sticker picker's groups) and groups/{category} (GET: the stickers of a
 * category). Lists answer {"entities": [page]} with the page as entity/EmojiFacePage and
 * entity/EmoticonPage read it. Pictures are served at expression/{name} (the face and GIF host of
 * entity/EmojiFace) and, like every stored file, at img/res/expression/{name}.
 */
final class EmojiHandler implements Backend.Handler {
	private final Store store;

	EmojiHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		List<String> all = ex.segments();
		int magics = all.indexOf("magics");
		if (magics < 0) {
			picture(ex, path);
			return;
		}
		List<String> rest = all.subList(magics + 1, all.size());
		String family = rest.get(0);
		if (family.equals("faces") && rest.size() == 1) {
			if (ex.method().equals("POST")) {
				saveFace(ex);
			} else {
				ex.requireMethod("GET");
				faces(ex);
			}
		} else if (family.equals("faces") && rest.size() == 2) {
			ex.requireMethod("DELETE");
			Store.User user = AccountHandler.caller(store, ex);
			if (!store.emojis.removeFace(user.id, id(rest.get(1)))) {
				throw new Exchange.Failure(400, "Face does not exist!");
			}
			ex.sendJson(200, new JsonObject());
		} else if (family.equals("gifs") && rest.size() == 1) {
			ex.requireMethod("GET");
			JsonArray list = new JsonArray();
			for (Emojis.Face gif : store.emojis.gifs()) {
				list.add(toJson(gif));
			}
			ex.sendJson(200, entities(page(ex, list)));
		} else if (family.equals("emoticons")) {
			emoticons(ex, rest.subList(1, rest.size()));
		} else if (family.equals("groups") && rest.size() == 1) {
			ex.requireMethod("GET");
			groups(ex);
		} else if (family.equals("groups") && rest.size() == 2) {
			ex.requireMethod("GET");
			category(ex, rest.get(1));
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	// ---- faces ----

	private void faces(Exchange ex) throws IOException {
		Store.User user = AccountHandler.caller(store, ex);
		JsonArray list = new JsonArray();
		for (Emojis.Face face : store.emojis.faces(user.id)) {
			list.add(toJson(face));
		}
		ex.sendJson(200, entities(page(ex, list)));
	}

	private void saveFace(Exchange ex) throws IOException {
		Store.User user = AccountHandler.caller(store, ex);
		Exchange.Upload image = requireUpload(ex, "image0");
		JsonObject points = Emojis.face(number(ex, "eye_left_x"), number(ex, "eye_left_y"), number(ex, "eye_right_x"),
				number(ex, "eye_right_y"), number(ex, "mouth_x"), number(ex, "mouth_y"), number(ex, "chin_x"),
				number(ex, "chin_y"));
		String name = store.putFile(Emojis.DIR, extension(image, ".webp"), "image/webp", image.data);
		Emojis.Face face = store.emojis.addFace(user.id, name, (int) number(ex, "width"), (int) number(ex, "height"),
				points.toString());
		JsonArray entities = new JsonArray();
		entities.add(toJson(face));
		JsonObject json = new JsonObject();
		json.add("entities", entities);
		ex.sendJson(200, json);
	}

	private static JsonObject toJson(Emojis.Face face) {
		JsonObject source = new JsonObject();
		source.addProperty("id", String.valueOf(face.id));
		source.addProperty("name", face.image);
		source.addProperty("width", face.width);
		source.addProperty("height", face.height);
		source.addProperty("ctime", face.ctime);
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(face.id));
		json.addProperty("owner", face.owner);
		json.addProperty("face_data", face.faceData);
		json.add("source_img", source);
		json.addProperty("ctime", String.valueOf(face.ctime));
		return json;
	}

	// ---- emoticons ----

	private void emoticons(Exchange ex, List<String> rest) throws IOException {
		if (rest.isEmpty() && ex.method().equals("POST")) {
			Store.User user = AccountHandler.caller(store, ex);
			Exchange.Upload image = requireUpload(ex, "image0");
			String ext = extension(image, ".png");
			String name = store.putFile(Emojis.DIR, ext, ext.equals(".gif") ? "image/gif" : "image/png", image.data);
			Emojis.Emoticon emoticon = store.emojis.addEmoticon(user.id, name, (int) number(ex, "width"),
					(int) number(ex, "height"), (int) number(ex, "status"));
			JsonArray entities = new JsonArray();
			entities.add(toJson(ex, emoticon));
			JsonObject json = new JsonObject();
			json.add("entities", entities);
			ex.sendJson(200, json);
		} else if (rest.isEmpty() || (rest.size() == 1 && rest.get(0).equals("public"))) {
			ex.requireMethod("GET");
			Store.User user = AccountHandler.caller(store, ex);
			JsonArray list = new JsonArray();
			for (Emojis.Emoticon e : store.emojis.emoticons(rest.isEmpty() ? user.id : null)) {
				list.add(toJson(ex, e));
			}
			ex.sendJson(200, entities(page(ex, list)));
		} else if (rest.size() == 1) {
			ex.requireMethod("DELETE");
			Store.User user = AccountHandler.caller(store, ex);
			if (!store.emojis.removeEmoticon(user.id, id(rest.get(0)))) {
				throw new Exchange.Failure(400, "Emoticon does not exist!");
			}
			ex.sendJson(200, new JsonObject());
		} else if (rest.size() == 2 && (rest.get(1).equals("collect") || rest.get(1).equals("share"))) {
			ex.requireMethod("POST");
			Store.User user = AccountHandler.caller(store, ex);
			Emojis.Emoticon e = store.emojis.emoticon(id(rest.get(0)));
			if (e == null) {
				throw new Exchange.Failure(400, "Emoticon does not exist!");
			}
			synchronized (store.emojis) {
				if (rest.get(1).equals("collect")) {
					e.collectors.add(user.id);
				} else {
					e.shares++;
				}
			}
			ex.sendJson(200, toJson(ex, e));
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private static JsonObject toJson(Exchange ex, Emojis.Emoticon e) {
		JsonObject render = new JsonObject();
		render.addProperty("id", String.valueOf(e.id));
		render.addProperty("name", ex.baseUrl() + "/img/res/" + Emojis.DIR + "/" + e.image);
		render.addProperty("width", e.width);
		render.addProperty("height", e.height);
		render.addProperty("ctime", e.ctime);
		render.addProperty("img_server", ex.baseUrl());
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(e.id));
		json.addProperty("owner", e.owner);
		json.addProperty("data", "");
		json.add("render_img", render);
		json.addProperty("privacy", String.valueOf(e.status));
		json.addProperty("count", String.valueOf(e.collectors.size()));
		json.addProperty("score", String.valueOf(e.shares));
		json.addProperty("ctime", e.ctime);
		return json;
	}

	// ---- sticker groups ----

	private void groups(Exchange ex) throws IOException {
		JsonArray groups = new JsonArray();
		for (Emojis.Group group : store.emojis.groups()) {
			JsonArray categories = new JsonArray();
			for (Emojis.Category category : group.categories) {
				JsonObject c = new JsonObject();
				c.addProperty("id", String.valueOf(category.id));
				c.addProperty("name", category.name);
				c.addProperty("type", 0);
				c.add("subPackages", new JsonArray());
				categories.add(c);
			}
			JsonObject g = new JsonObject();
			g.addProperty("id", String.valueOf(group.id));
			g.addProperty("name", group.name);
			g.add("subCategories", categories);
			groups.add(g);
		}
		JsonObject content = new JsonObject();
		content.addProperty("en_v_content", groups.toString());
		JsonArray entities = new JsonArray();
		entities.add(content);
		JsonObject json = new JsonObject();
		json.add("entities", entities);
		ex.sendJson(200, json);
	}

	private void category(Exchange ex, String categoryId) throws IOException {
		Emojis.Category category = store.emojis.category(id(categoryId));
		if (category == null) {
			throw new Exchange.Failure(400, "Category does not exist!");
		}
		JsonArray list = new JsonArray();
		int index = 0;
		for (String sticker : category.stickers) {
			JsonObject item = new JsonObject();
			item.addProperty("id", category.id + "-" + index++);
			item.addProperty("image", ex.baseUrl() + "/img/res/" + Emojis.DIR + "/" + sticker);
			list.add(item);
		}
		JsonObject content = new JsonObject();
		content.add("list", list);
		JsonArray entities = new JsonArray();
		entities.add(content);
		JsonObject json = new JsonObject();
		json.add("entities", entities);
		ex.sendJson(200, json);
	}

	// ---- pictures ----

	private void picture(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET", "HEAD");
		Store.StoredFile file = path.size() == 1 ? store.file(Emojis.DIR, path.get(0)) : null;
		if (file == null) {
			throw new Exchange.Failure(404, "No such file: " + ex.path());
		}
		ex.send(200, file.contentType, file.data);
	}

	// ---- helpers ----

	/** The page that the page and pageSize parameters ask for (page 0 is the first page too). */
	private static JsonObject page(Exchange ex, JsonArray rows) {
		JsonObject json = StickerHandler.page(ex, rows);
		int page = json.get("currentPage").getAsInt();
		int totalPage = json.get("totalPage").getAsInt();
		json.addProperty("pageSize", Math.max(1, AccountHandler.intParam(ex, "pageSize", 20)));
		json.addProperty("allRow", rows.size());
		json.addProperty("firstPage", page == 1);
		json.addProperty("lastPage", page >= totalPage);
		json.addProperty("hasPreviousPage", page > 1);
		json.addProperty("hasNextPage", page < totalPage);
		return json;
	}

	private static JsonObject entities(JsonObject page) {
		JsonArray entities = new JsonArray();
		entities.add(page);
		JsonObject json = new JsonObject();
		json.add("entities", entities);
		return json;
	}

	private static int id(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(400, "Not an id: " + value);
		}
	}

	private static float number(Exchange ex, String name) {
		String value = ex.require(name);
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(400, "Not a number: " + name);
		}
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
}
