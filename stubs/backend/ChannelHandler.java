package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * channel/...: live channels and official activities (channels of type 0). Create (POST channel/),
 * delete one's own (DELETE channel/{id}, with its pictures), subscribe/unSubscribe/{id}, the lists
 * (public, mine, participated, hisParticipated/{uid}, subscribed, info/subscribed, official) and a
 * channel's pictures (channel/{id}/messages for the live pager, channel/{id}/hmessages for an
 * activity, newest or most praised first). A picture belongs to the channel named by its
 * channel_id (picture/message). Channel rows are in the app's LiveMessageBean form: the channel
 * with its latest picture (id -1 and no picture when it has none).
 */
final class ChannelHandler implements Backend.Handler {
	static final int OFFICIAL_TYPE = 0;

	private final Store store;

	ChannelHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String first = path.isEmpty() ? "" : path.get(0);
		if (path.isEmpty()) {
			create(ex);
		} else if (path.size() == 1 && first.equals("public")) {
			publicChannels(ex);
		} else if (path.size() == 1 && first.equals("mine")) {
			mine(ex);
		} else if (path.size() == 1 && first.equals("participated")) {
			participated(ex, AccountHandler.caller(store, ex));
		} else if (path.size() == 2 && first.equals("hisParticipated")) {
			participated(ex, requireUser(path.get(1)));
		} else if (path.size() == 1 && first.equals("subscribed")) {
			subscribed(ex);
		} else if (path.size() == 2 && first.equals("info") && path.get(1).equals("subscribed")) {
			subscribedInfo(ex);
		} else if (path.size() == 2 && (first.equals("subscribe") || first.equals("unSubscribe"))) {
			subscribe(ex, path.get(1), first.equals("subscribe"));
		} else if (path.size() == 1 && first.equals("official")) {
			official(ex);
		} else if (path.size() == 1 && ex.method().equals("DELETE")) {
			delete(ex, first);
		} else if (path.size() == 2 && path.get(1).equals("messages")) {
			messages(ex, first);
		} else if (path.size() == 2 && path.get(1).equals("hmessages")) {
			activityMessages(ex, first);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private void create(Exchange ex) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User me = AccountHandler.caller(store, ex);
		String name = ex.require("name").trim();
		if (name.length() == 0) {
			throw new Exchange.Failure(400, "Missing parameter: name");
		}
		Store.Channel channel = store.createChannel(me, name, AccountHandler.intParam(ex, "type", 1),
				AccountHandler.intParam(ex, "privacy", 0));
		JsonObject json = new JsonObject();
		json.addProperty("id", channel.id);
		json.addProperty("name", channel.name);
		json.addProperty("type", channel.type);
		json.addProperty("privacy", channel.privacy);
		json.addProperty("uid", Integer.parseInt(me.id));
		json.addProperty("uname", me.name);
		json.addProperty("avatar", me.avatar);
		json.addProperty("ctime", channel.ctime);
		json.add("list_imGroup", groups(channel));
		ex.sendJson(200, json);
	}

	private void delete(Exchange ex, String id) throws IOException {
		Store.User me = AccountHandler.caller(store, ex);
		Store.Channel channel = requireChannel(id);
		if (channel.owner != me) {
			throw new Exchange.Failure(403, "Not the owner of this channel!");
		}
		store.removeChannel(channel.id);
		JsonObject json = new JsonObject();
		json.addProperty("ok", true);
		json.addProperty("id", channel.id);
		ex.sendJson(200, json);
	}

	private void subscribe(Exchange ex, String id, boolean on) throws IOException {
		ex.requireMethod("POST", "PUT");
		Store.User me = AccountHandler.caller(store, ex);
		Store.Channel channel = requireChannel(id);
		JsonObject json = new JsonObject();
		json.addProperty("ok", store.subscribe(channel, me.id, on));
		json.addProperty("id", channel.id);
		json.addProperty("subscribe_num", channel.subscribers.size());
		ex.sendJson(200, json);
	}

	/** The users' public channels, newest first; isSelected marks the ones the caller subscribed. */
	private void publicChannels(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (Store.Channel channel : newestFirst(store.channels())) {
			if (channel.type != OFFICIAL_TYPE && channel.privacy == 0) {
				items.add(row(ex, me, channel, null));
			}
		}
		ex.sendJson(200, MomentsHandler.page(ex, items));
	}

	/** The caller's own channels, newest first (a plain array). */
	private void mine(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		JsonArray list = new JsonArray();
		for (Store.Channel channel : newestFirst(store.channels())) {
			if (channel.owner == me) {
				list.add(row(ex, me, channel, null));
			}
		}
		ex.sendJson(200, list);
	}

	/** The channels the user has posted in, each with the user's latest picture there. */
	private void participated(Exchange ex, Store.User sender) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (Store.Channel channel : newestFirst(store.channels())) {
			if (channel.type != OFFICIAL_TYPE && !pictures(channel, sender.id).isEmpty()) {
				items.add(row(ex, me, channel, sender.id));
			}
		}
		ex.sendJson(200, MomentsHandler.page(ex, items));
	}

	private void subscribed(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (Store.Channel channel : subscribedBy(me)) {
			items.add(row(ex, me, channel, null));
		}
		ex.sendJson(200, MomentsHandler.page(ex, items));
	}

	/** The subscribed channels as the send-to-live list reads them: id, name and chat groups. */
	private void subscribedInfo(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (Store.Channel channel : subscribedBy(me)) {
			JsonObject json = new JsonObject();
			json.addProperty("id", channel.id);
			json.addProperty("name", channel.name);
			json.add("list_imGroup", groups(channel));
			items.add(json);
		}
		ex.sendJson(200, MomentsHandler.page(ex, items));
	}

	/** The official activities, newest first, as entity/OfficialActivitiesBean. */
	private void official(Exchange ex) throws IOException {
		ex.requireMethod("GET");
		AccountHandler.caller(store, ex);
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (Store.Channel channel : newestFirst(store.channels())) {
			if (channel.type == OFFICIAL_TYPE) {
				List<JsonObject> pictures = pictures(channel, null);
				JsonObject json = new JsonObject();
				json.addProperty("id", channel.id);
				json.addProperty("name", channel.name);
				json.addProperty("description", channel.description);
				json.addProperty("cover_image_url", channel.coverImageUrl);
				json.addProperty("start_time", channel.startTime);
				json.addProperty("expire_time", channel.expireTime);
				json.addProperty("mark", channel.mark);
				json.addProperty("type", channel.type);
				json.addProperty("privacy", channel.privacy);
				json.addProperty("msg_num", pictures.size());
				json.addProperty("participate_num", senders(pictures).size());
				json.addProperty("sticker_packages", channel.stickerPackages);
				JsonArray groups = new JsonArray();
				groups.add(channel.imGroup);
				json.add("list_imGroup", groups);
				items.add(json);
			}
		}
		ex.sendJson(200, MomentsHandler.page(ex, items));
	}

	/**
	 * The pictures of a channel for the live pager, newest first (only the sender's with
	 * sender_id), with the channel's chat groups that a new picture is sent to.
	 */
	private void messages(Exchange ex, String id) throws IOException {
		ex.requireMethod("GET");
		Store.User me = AccountHandler.caller(store, ex);
		Store.Channel channel = requireChannel(id);
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (JsonObject picture : pictures(channel, ex.param("sender_id"))) {
			items.add(view(ex, me, channel, picture));
		}
		JsonObject json = MomentsHandler.page(ex, items);
		json.add("imGroup_list", groups(channel));
		ex.sendJson(200, json);
	}

	/** An activity's pictures, newest first or (sortBy=praise_num) most praised first. */
	private void activityMessages(Exchange ex, String id) throws IOException {
		ex.requireMethod("GET");
		final Store.User me = AccountHandler.caller(store, ex);
		Store.Channel channel = requireChannel(id);
		List<JsonObject> pictures = pictures(channel, null);
		if ("praise_num".equals(ex.param("sortBy"))) {
			Collections.sort(pictures, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return store.praisers(b.get("id").getAsInt()).size() - store.praisers(a.get("id").getAsInt()).size();
				}
			});
		}
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (JsonObject picture : pictures) {
			items.add(view(ex, me, channel, picture));
		}
		JsonObject json = MomentsHandler.page(ex, items);
		json.addProperty("firstPage", json.get("currentPage").getAsInt() == 1);
		json.addProperty("hasNextPage", json.get("currentPage").getAsInt() < json.get("totalPage").getAsInt());
		ex.sendJson(200, json);
	}

	// ---- helpers ----

	private List<Store.Channel> subscribedBy(Store.User me) {
		List<Store.Channel> list = new ArrayList<Store.Channel>();
		for (Store.Channel channel : newestFirst(store.channels())) {
			if (channel.subscribers.contains(me.id)) {
				list.add(channel);
			}
		}
		return list;
	}

	/** The channel's pictures (only the sender's when senderId is set), newest first. */
	private List<JsonObject> pictures(Store.Channel channel, String senderId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : store.messages()) {
			if (m.has("channel_id") && String.valueOf(channel.id).equals(m.get("channel_id").getAsString().trim())
					&& (senderId == null || senderId.equals(m.get("sender_id").getAsString()))) {
				list.add(m);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private static Set<String> senders(List<JsonObject> pictures) {
		Set<String> senders = new LinkedHashSet<String>();
		for (JsonObject m : pictures) {
			senders.add(m.get("sender_id").getAsString());
		}
		return senders;
	}

	/** A channel as entity/LiveMessageBean: its latest picture (of senderId, when set). */
	private JsonObject row(Exchange ex, Store.User me, Store.Channel channel, String senderId) {
		List<JsonObject> pictures = pictures(channel, senderId);
		JsonObject json = pictures.isEmpty() ? new JsonObject() : view(ex, me, channel, pictures.get(0));
		if (pictures.isEmpty()) {
			json.addProperty("id", -1);
			json.addProperty("channel_id", channel.id);
			json.addProperty("channel_name", channel.name);
			json.addProperty("source_pic_name", "");
			json.addProperty("ctime", channel.ctime);
			if (channel.owner != null) {
				sender(json, channel.owner);
			}
		}
		json.addProperty("channel_type", channel.type);
		json.addProperty("receiver_id", channel.imGroup);
		json.addProperty("listImGroup", channel.imGroup);
		json.addProperty("subscribe_num", channel.subscribers.size());
		json.addProperty("participate_num", senders(pictures(channel, null)).size());
		json.addProperty("isSelected", channel.subscribers.contains(me.id));
		return json;
	}

	/** A picture as entity/LiveMessageBean and PublicCircleBean read it, seen by me. */
	private JsonObject view(Exchange ex, Store.User me, Store.Channel channel, JsonObject picture) {
		int id = picture.get("id").getAsInt();
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("hpic_id", id);
		json.addProperty("msg_type", picture.has("msg_type") ? picture.get("msg_type").getAsInt() : 0);
		for (String field : new String[] { "msg_text", "text_position", "gif_meta_data", "receiver_id", "lbs_city",
				"lbs_district", "lbs_latitude", "lbs_longitude" }) {
			if (picture.has(field)) {
				json.addProperty(field, picture.get(field).getAsString());
			}
		}
		json.addProperty("channel_id", channel.id);
		json.addProperty("channel_name", channel.name);
		json.addProperty("ctime", picture.get("ctime").getAsLong());
		json.addProperty("source_pic_name", fileUrl(ex, picture.get("source_pic_name").getAsString()));
		if (picture.has("source_sound_name")) {
			json.addProperty("source_sound_name", fileUrl(ex, picture.get("source_sound_name").getAsString()));
		}
		Store.User sender = store.userById(picture.get("sender_id").getAsString());
		json.addProperty("sender_id", Integer.parseInt(picture.get("sender_id").getAsString()));
		if (sender != null) {
			sender(json, sender);
		}
		List<String> praisers = store.praisers(id);
		json.addProperty("praise_num", praisers.size());
		json.addProperty("praised", praisers.contains(me.id) ? 1 : 0);
		return json;
	}

	private static void sender(JsonObject json, Store.User user) {
		json.addProperty("sender_id", Integer.parseInt(user.id));
		json.addProperty("sender_huid", Long.parseLong(user.huid));
		json.addProperty("sender_name", user.name);
		json.addProperty("sender_avatar", user.avatar);
		json.addProperty("sender_gender", user.gender);
	}

	private static String fileUrl(Exchange ex, String name) {
		return ex.baseUrl() + "/img/res/" + PictureHandler.MESSAGE_DIR + "/" + name;
	}

	private static JsonArray groups(Store.Channel channel) {
		JsonArray groups = new JsonArray();
		groups.add(Long.parseLong(channel.imGroup));
		return groups;
	}

	private static List<Store.Channel> newestFirst(List<Store.Channel> channels) {
		Collections.reverse(channels);
		return channels;
	}

	private Store.Channel requireChannel(String id) {
		Store.Channel channel = id.matches("\\d+") ? store.channel(Integer.parseInt(id)) : null;
		if (channel == null) {
			throw new Exchange.Failure(400, "Channel does not exist!");
		}
		return channel;
	}

	private Store.User requireUser(String id) {
		Store.User user = store.userById(id);
		if (user == null) {
			throw new Exchange.Failure(400, "User does not exist!");
		}
		return user;
	}
}
