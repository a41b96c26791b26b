/*
 * Counts, for each sender, the messages that meet two tests: a purely numeric channel_id that
 * names a channel of the official type, and a ctime within the last {days} days. It also totals
 * their praises, then orders senders by praises and then picture count, both descending. Senders
 * with no stored user are left out of the list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * huser/activity_daren_within_days/{days}: the users who posted pictures in official activities
 * (channels of type 0) within the last days, most praised first (then most pictures), as
 * entity/ActivitiesListTopBean with total_activity_hmsg_num and total_activity_praise_num.
 */
final class TopListHandler implements Backend.Handler {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Store store;

	TopListHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET");
		AccountHandler.caller(store, ex);
		if (path.size() != 1 || !path.get(0).matches("\\d{1,5}")) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		long since = System.currentTimeMillis() - Integer.parseInt(path.get(0)) * DAY;
		final Map<String, int[]> totals = new LinkedHashMap<String, int[]>();
		for (JsonObject m : store.messages()) {
			Store.Channel channel = channelOf(m);
			if (channel != null && channel.type == ChannelHandler.OFFICIAL_TYPE && m.get("ctime").getAsLong() >= since) {
				String sender = m.get("sender_id").getAsString();
				int[] total = totals.get(sender);
				if (total == null) {
					total = new int[2];
					totals.put(sender, total);
				}
				total[0]++;
				total[1] += store.praisers(m.get("id").getAsInt()).size();
			}
		}
		List<String> senders = new ArrayList<String>(totals.keySet());
		Collections.sort(senders, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int[] ta = totals.get(a);
				int[] tb = totals.get(b);
				return ta[1] != tb[1] ? tb[1] - ta[1] : tb[0] - ta[0];
			}
		});
		JsonArray list = new JsonArray();
		for (String id : senders) {
			Store.User user = store.userById(id);
			if (user != null) {
				JsonObject json = new JsonObject();
				json.addProperty("id", Integer.parseInt(user.id));
				json.addProperty("huid", Long.parseLong(user.huid));
				json.addProperty("name", user.name);
				json.addProperty("avatar", user.avatar);
				json.addProperty("gender", user.gender);
				json.addProperty("ctime", user.ctime);
				json.addProperty("total_activity_hmsg_num", totals.get(id)[0]);
				json.addProperty("total_activity_praise_num", totals.get(id)[1]);
				list.add(json);
			}
		}
		JsonObject json = new JsonObject();
		json.add("list", list);
		ex.sendJson(200, json);
	}

	private Store.Channel channelOf(JsonObject m) {
		String id = m.has("channel_id") ? m.get("channel_id").getAsString().trim() : "";
		return id.matches("\\d+") ? store.channel(Integer.parseInt(id)) : null;
	}
}
