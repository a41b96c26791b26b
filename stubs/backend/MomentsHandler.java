package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moments (the circle posts: picture messages of type 0, stored by {@link PictureHandler}):
 * huser/{id}/moments/day_index (a user's posts grouped by day, paged by days),
 * huser/{id}/moments/withinDays/{n}, hmessage/moments/{recently|latest|recommended|
 * sortedRecommended|public/{id}} (paged lists), hmessage/kaleidoscope/latest (the latest 12
 * public posts), hmessage/recommend/{id} (recommend a post), and on hmessage/{ids} the praise state
 * of messages (GET) or the deletion of one's own message (DELETE).
 * <p>
 * Who sees a post follows the sender's moment_privacy (the circle region of huser/edit):
 * 0 everyone, 1 friends, -1 only the sender. The public lists hold the posts of senders whose
 * circle is open to everyone; a user's own lists answer 400 to a caller who may not see them.
 */
final class MomentsHandler implements Backend.Handler {
	static final int CIRCLE_TYPE = 0;
	private static final long DAY = 24L * 3600 * 1000;
	/** The pictures of hmessage/kaleidoscope/latest. */
	private static final int KALEIDOSCOPE_SIZE = 12;

	private final Store store;

	MomentsHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		List<String> all = ex.segments();
		int hmessage = all.indexOf("hmessage");
		int huser = all.indexOf("huser");
		if (huser >= 0 && all.size() > huser + 2 && all.get(huser + 2).equals("moments")) {
			userMoments(ex, all.get(huser + 1), all.subList(huser + 3, all.size()));
		} else if (hmessage >= 0 && all.size() > hmessage + 1) {
			List<String> rest = all.subList(hmessage + 1, all.size());
			String first = rest.get(0);
			if (first.equals("moments") && rest.size() >= 2) {
				publicMoments(ex, rest.subList(1, rest.size()));
			} else if (first.equals("kaleidoscope") && rest.size() == 2 && rest.get(1).equals("latest")) {
				kaleidoscope(ex);
			} else if (first.equals("recommend") && rest.size() == 2) {
				recommend(ex, rest.get(1));
			} else if (rest.size() == 1 && ex.method().equals("DELETE")) {
				delete(ex, first);
			} else if (rest.size() == 1 && ex.method().equals("GET")) {
				praiseStates(ex, first);
			} else {
				throw new Exchange.Failure(404, "No such resource: " + ex.path());
			}
		} else if (hmessage >= 0 && all.size() == hmessage + 1) {
			new TextMessageHandler(store).handle(ex, path);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	// ---- a user's own moments ----

	private void userMoments(Exchange ex, String userId, List<String> rest) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		Store.User owner = store.userById(userId);
		if (owner == null) {
			throw new Exchange.Failure(400, "User does not exist!");
		}
		if (!maySee(me, owner)) {
			throw new Exchange.Failure(400, "No permission to see the moments of this user!");
		}
		List<JsonObject> posts = postsOf(owner.id);
		if (rest.size() == 1 && rest.get(0).equals("day_index")) {
			dayIndex(ex, me, posts);
		} else if (rest.size() == 2 && rest.get(0).equals("withinDays")) {
			long since = System.currentTimeMillis() - parseDays(rest.get(1)) * DAY;
			List<JsonObject> recent = new ArrayList<JsonObject>();
			for (JsonObject post : posts) {
				if (post.get("ctime").getAsLong() >= since) {
					recent.add(post);
				}
			}
			sendPage(ex, me, recent);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	/** The posts grouped by day (newest first), one page of days. */
	private void dayIndex(Exchange ex, Store.User me, List<JsonObject> posts) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		for (JsonObject post : posts) {
			String day = format.format(new Date(post.get("ctime").getAsLong()));
			JsonArray list = days.get(day);
			if (list == null) {
				list = new JsonArray();
				days.put(day, list);
			}
			list.add(view(ex, me, post));
		}
		List<JsonElement> groups = new ArrayList<JsonElement>();
		for (Map.Entry<String, JsonArray> e : days.entrySet()) {
			JsonObject group = new JsonObject();
			group.addProperty("index_day", e.getKey());
			group.add("list_hMsg", e.getValue());
			groups.add(group);
		}
		ex.sendJson(200, page(ex, groups));
	}

	// ---- the public lists ----

	private void publicMoments(Exchange ex, List<String> rest) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		String kind = rest.get(0);
		List<JsonObject> posts = new ArrayList<JsonObject>();
		if (kind.equals("public") && rest.size() == 2) {
			Store.User owner = store.userById(rest.get(1));
			if (owner != null && owner.momentPrivacy == 0) {
				posts = postsOf(owner.id);
			}
		} else if (rest.size() == 1 && (kind.equals("recently") || kind.equals("latest"))) {
			long since = System.currentTimeMillis() - AccountHandler.intParam(ex, "days", 7) * DAY;
			for (JsonObject post : publicPosts()) {
				if (post.get("ctime").getAsLong() >= since) {
					posts.add(post);
				}
			}
		} else if (rest.size() == 1 && kind.equals("recommended")) {
			// the recommended posts, the latest recommendation first
			for (JsonObject post : publicPosts()) {
				if (store.recommendedAt(post.get("id").getAsInt()) != null) {
					posts.add(post);
				}
			}
			Collections.sort(posts, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return store.recommendedAt(b.get("id").getAsInt())
							.compareTo(store.recommendedAt(a.get("id").getAsInt()));
				}
			});
		} else if (rest.size() == 1 && kind.equals("sortedRecommended")) {
			// recommended posts first, then by praises, then newest
			posts = publicPosts();
			Collections.sort(posts, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					boolean ra = store.recommendedAt(a.get("id").getAsInt()) != null;
					boolean rb = store.recommendedAt(b.get("id").getAsInt()) != null;
					if (ra != rb) {
						return ra ? -1 : 1;
					}
					int pa = store.praisers(a.get("id").getAsInt()).size();
					int pb = store.praisers(b.get("id").getAsInt()).size();
					if (pa != pb) {
						return pb - pa;
					}
					return Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong());
				}
			});
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		sendPage(ex, me, posts);
	}

	/** The latest public posts (with their pictures' full URLs), at most 12. */
	private void kaleidoscope(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		JsonArray posts = new JsonArray();
		for (JsonObject post : publicPosts()) {
			if (posts.size() < KALEIDOSCOPE_SIZE) {
				posts.add(view(ex, me, post));
			}
		}
		ex.sendJson(200, posts);
	}

	private void recommend(Exchange ex, String id) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User me = AccountHandler.caller(store, ex);
		if (!"8".equals(me.mark)) {
			throw new Exchange.Failure(403, "No permission to recommend!");
		}
		JsonObject post = requireMessage(id);
		store.recommend(post.get("id").getAsInt());
		ex.sendJson(200, view(ex, me, post));
	}

	private void delete(Exchange ex, String id) throws IOException {
		Store.User me = AccountHandler.caller(store, ex);
		JsonObject post = requireMessage(id);
		if (!me.id.equals(post.get("sender_id").getAsString())) {
			throw new Exchange.Failure(403, "Not the sender of this picture message!");
		}
		store.removeMessage(post.get("id").getAsInt());
		JsonObject json = new JsonObject();
		json.addProperty("id", post.get("id").getAsInt());
		ex.sendJson(200, json);
	}

	/** ids: comma separated (a trailing comma is allowed); the known ones with their praises. */
	private void praiseStates(Exchange ex, String ids) throws IOException {
		Store.User me = AccountHandler.caller(store, ex);
		JsonArray list = new JsonArray();
		for (String id : ids.split(",")) {
			JsonObject post = id.trim().matches("\\d+") ? store.message(Integer.parseInt(id.trim())) : null;
			if (post != null) {
				int postId = post.get("id").getAsInt();
				List<String> praisers = store.praisers(postId);
				JsonObject state = new JsonObject();
				state.addProperty("id", postId);
				state.addProperty("hpic_id", postId);
				state.addProperty("sender_id", intOf(post, "sender_id"));
				state.addProperty("praise_num", praisers.size());
				state.addProperty("praised", praisers.contains(me.id) ? 1 : 0);
				list.add(state);
			}
		}
		ex.sendJson(200, list);
	}

	// ---- helpers ----

	/** Whether me may see the moments of owner (the owner's moment_privacy). */
	boolean maySee(Store.User me, Store.User owner) {
		return me == owner || owner.momentPrivacy == 0 || (owner.momentPrivacy == 1 && store.friend(me, owner.id) != null);
	}

	/** The sender's circle posts, newest first. */
	List<JsonObject> postsOf(String senderId) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject m : store.messages()) {
			if (isCirclePost(m) && senderId.equals(m.get("sender_id").getAsString())) {
				posts.add(m);
			}
		}
		Collections.reverse(posts);
		return posts;
	}

	/** The circle posts of senders whose circle is open to everyone, newest first. */
	List<JsonObject> publicPosts() {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject m : store.messages()) {
			Store.User sender = store.userById(m.get("sender_id").getAsString());
			if (isCirclePost(m) && sender != null && sender.momentPrivacy == 0) {
				posts.add(m);
			}
		}
		Collections.reverse(posts);
		return posts;
	}

	private static boolean isCirclePost(JsonObject m) {
		return m.has("msg_type") && m.get("msg_type").getAsInt() == CIRCLE_TYPE;
	}

	private JsonObject requireMessage(String id) {
		JsonObject post = id.matches("\\d+") ? store.message(Integer.parseInt(id)) : null;
		if (post == null) {
			throw new Exchange.Failure(400, "Picture message does not exist!");
		}
		return post;
	}

	private void sendPage(Exchange ex, Store.User me, List<JsonObject> posts) throws IOException {
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (JsonObject post : posts) {
			items.add(view(ex, me, post));
		}
		ex.sendJson(200, page(ex, items));
	}

	/** One page of the items: {"list", "totalPage", "currentPage"}. */
	static JsonObject page(Exchange ex, List<JsonElement> items) {
		JsonArray rows = new JsonArray();
		for (JsonElement item : items) {
			rows.add(item);
		}
		return StickerHandler.page(ex, rows);
	}

	/** A post as the app reads it (PublicCircleBean, MyCircleMessageItemBean), seen by me. */
	JsonObject view(Exchange ex, Store.User me, JsonObject post) {
		int id = post.get("id").getAsInt();
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("hpic_id", id);
		json.addProperty("msg_type", post.get("msg_type").getAsInt());
		for (String field : new String[] { "msg_text", "text_position", "gif_meta_data", "receiver_id", "lbs_city",
				"lbs_district", "lbs_latitude", "lbs_longitude" }) {
			if (post.has(field)) {
				json.addProperty(field, post.get(field).getAsString());
			}
		}
		json.addProperty("channel_id", intOf(post, "channel_id"));
		json.addProperty("ctime", post.get("ctime").getAsLong());
		json.addProperty("image_width", intOf(post, "image_width"));
		json.addProperty("image_height", intOf(post, "image_height"));
		json.addProperty("source_pic_name", pictureUrl(ex, post));
		if (post.has("source_sound_name")) {
			json.addProperty("source_sound_name", ex.baseUrl() + "/img/res/" + PictureHandler.MESSAGE_DIR + "/"
					+ post.get("source_sound_name").getAsString());
		}
		Store.User sender = store.userById(post.get("sender_id").getAsString());
		json.addProperty("sender_id", intOf(post, "sender_id"));
		if (sender != null) {
			json.addProperty("sender_huid", sender.huid);
			json.addProperty("sender_name", sender.name);
			json.addProperty("sender_avatar", sender.avatar);
			json.addProperty("sender_gender", sender.gender);
		}
		List<String> praisers = store.praisers(id);
		json.addProperty("praise_num", praisers.size());
		json.addProperty("praised", praisers.contains(me.id) ? 1 : 0);
		return json;
	}

	private static String pictureUrl(Exchange ex, JsonObject post) {
		return ex.baseUrl() + "/img/res/" + PictureHandler.MESSAGE_DIR + "/" + post.get("source_pic_name").getAsString();
	}

	private static int intOf(JsonObject json, String field) {
		try {
			return json.has(field) ? (int) Double.parseDouble(json.get(field).getAsString().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int parseDays(String days) {
		try {
			return Integer.parseInt(days);
		} catch (NumberFormatException e) {
			throw new Exchange.Failure(400, "Not a number: days");
		}
	}
}
