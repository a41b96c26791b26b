/*
 * Each route checks the HTTP method and the caller first. center and events also need the owner to
 * exist and to pass the moments visibility check. center groups the owner's posts by yyyy-MM-dd
 * creation day, in the order postsOf gives, and pages the day groups. events walks the stored
 * messages from last to first. VideoHandler reuses paged and sendEntity for its answers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user centers of the emoji generation (net.RequestManager): magics/users/{id}/center (the
 * user's circle posts grouped by day, a page of days), magics/users/{id}/events (the user's
 * pictures in live channels and official activities, newest first) and magics/users/background
 * (a multipart upload, image0, of the caller's profile background). Pages come as
 * {"entities":[page]}.
 */
final class UserCenterHandler implements Backend.Handler {
	static final String BACKGROUND_DIR = "background";

	private final Store store;
	private final MomentsHandler moments;

	UserCenterHandler(Store store) {
		this.store = store;
		this.moments = new MomentsHandler(store);
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (path.size() == 1 && path.get(0).equals("background")) {
			background(ex);
		} else if (path.size() == 2 && path.get(1).equals("center")) {
			center(ex, path.get(0));
		} else if (path.size() == 2 && path.get(1).equals("events")) {
			events(ex, path.get(0));
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private Store.User visibleOwner(Exchange ex, Store.User me, String userId) {
		Store.User owner = store.userById(userId);
		if (owner == null) {
			throw new Exchange.Failure(400, "User does not exist!");
		}
		if (!moments.maySee(me, owner)) {
			throw new Exchange.Failure(400, "No permission to see the moments of this user!");
		}
		return owner;
	}

	private void center(Exchange ex, String userId) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		Store.User owner = visibleOwner(ex, me, userId);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		for (JsonObject post : moments.postsOf(owner.id)) {
			String day = format.format(new Date(post.get("ctime").getAsLong()));
			JsonArray list = days.get(day);
			if (list == null) {
				list = new JsonArray();
				days.put(day, list);
			}
			list.add(moments.view(ex, me, post));
		}
		List<JsonElement> groups = new ArrayList<JsonElement>();
		for (Map.Entry<String, JsonArray> e : days.entrySet()) {
			JsonObject group = new JsonObject();
			group.addProperty("index_day", e.getKey());
			group.add("list_hMsg", e.getValue());
			groups.add(group);
		}
		sendEntity(ex, paged(ex, groups));
	}

	private void events(Exchange ex, String userId) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		Store.User owner = visibleOwner(ex, me, userId);
		List<JsonElement> items = new ArrayList<JsonElement>();
		List<JsonObject> all = store.messages();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject m = all.get(i);
			Store.Channel channel = channelOf(m);
			if (channel != null && m.has("source_pic_name") && owner.id.equals(m.get("sender_id").getAsString())) {
				JsonObject event = moments.view(ex, me, m);
				event.addProperty("channel_name", channel.name);
				event.addProperty("channel_type", channel.type);
				event.addProperty("url_img", event.get("source_pic_name").getAsString());
				items.add(event);
			}
		}
		sendEntity(ex, paged(ex, items));
	}

	private Store.Channel channelOf(JsonObject m) {
		if (!m.has("channel_id")) {
			return null;
		}
		try {
			// A channel_id written as a decimal, such as "3.0", becomes channel 3, and an
			// unparseable one gives no channel.
			return store.channel((int) Double.parseDouble(m.get("channel_id").getAsString().trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void background(Exchange ex) throws IOException {
		ex.requireMethod("POST");
		Store.User user = AccountHandler.caller(store, ex);
		Exchange.Upload image = ex.upload("image0");
		if (image == null || image.data.length == 0) {
			throw new Exchange.Failure(400, "Missing file: image0");
		}
		String name = store.putFile(BACKGROUND_DIR, ".jpg",
				image.contentType == null || image.contentType.length() == 0 ? "image/jpeg" : image.contentType, image.data);
		synchronized (store) {
			user.profileBackgroundImage = ex.baseUrl() + "/img/res/" + BACKGROUND_DIR + "/" + name;
		}
		ex.sendJson(200, user.toJson(true));
	}

	/** A page of the items with the paging fields the app's page classes read. */
	static JsonObject paged(Exchange ex, List<JsonElement> items) {
		JsonObject page = MomentsHandler.page(ex, items);
		int current = page.get("currentPage").getAsInt();
		int total = page.get("totalPage").getAsInt();
		page.addProperty("pageSize", Math.max(1, AccountHandler.intParam(ex, "pageSize", 20)));
		page.addProperty("allRow", items.size());
		page.addProperty("hasNextPage", current < total);
		page.addProperty("hasPreviousPage", current > 1);
		page.addProperty("firstPage", current == 1);
		page.addProperty("lastPage", current >= total);
		return page;
	}

	static void sendEntity(Exchange ex, JsonElement entity) throws IOException {
		JsonArray entities = new JsonArray();
		entities.add(entity);
		JsonObject json = new JsonObject();
		json.add("entities", entities);
		ex.sendJson(200, json);
	}
}
