package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelor.magics.utils.TripleDesCipher;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's state, in memory: users with their tokens and SNS bindings, one-key registrations
 * per device, uploaded files and picture messages. All methods are synchronized on the store.
 */
public final class Store {
	/** One-key registrations allowed per device id. */
	public static final int MAX_AUTO_REGISTER = 3;

	/** A user of the service. */
	public static final class User {
		public final String id;
		public final String huid;
		public final String accessToken;
		public String passwd;
		public String name;
		public String avatar = "";
		public int gender;
		public String mark = "";
		public int applyState;
		public int momentPrivacy;
		public int isPasswordReset;
		public String profileBackgroundImage = "";
		public final List<Integer> bindSnsTypes = new ArrayList<Integer>();
		public final List<String> imGroups = new ArrayList<String>();
		public final long ctime = System.currentTimeMillis();

		User(String id, String huid, String passwd, String accessToken) {
			this.id = id;
			this.huid = huid;
			this.passwd = passwd;
			this.accessToken = accessToken;
			this.name = huid;
		}

		/** The user as the app reads it (entity/UserInfoBean); self adds the password and token. */
		public JsonObject toJson(boolean self) {
			JsonObject json = new JsonObject();
			json.addProperty("id", id);
			json.addProperty("huid", huid);
			json.addProperty("name", name);
			json.addProperty("avatar", avatar);
			json.addProperty("gender", gender);
			json.addProperty("mark", mark);
			json.addProperty("apply_state", applyState);
			json.addProperty("moment_privacy", momentPrivacy);
			json.addProperty("profile_background_image", profileBackgroundImage);
			json.addProperty("ctime", ctime);
			if (self) {
				json.addProperty("passwd", encrypt(passwd));
				json.addProperty("access_token", accessToken);
				json.addProperty("is_password_reset", isPasswordReset);
				StringBuilder types = new StringBuilder();
				for (Integer t : bindSnsTypes) {
					types.append(types.length() > 0 ? "," : "").append(t);
				}
				json.addProperty("bind_sns_type", types.toString());
				JsonArray groups = new JsonArray();
				for (String g : imGroups) {
					groups.add(g);
				}
				json.add("list_imGroup", groups);
			}
			return json;
		}
	}

	/** An uploaded file. */
	public static final class StoredFile {
		public final String contentType;
		public final byte[] data;

		StoredFile(String contentType, byte[] data) {
			this.contentType = contentType;
			this.data = data;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> byHuid = new HashMap<String, User>();
	private final Map<String, User> byToken = new HashMap<String, User>();
	private final Map<String, String> snsBindings = new HashMap<String, String>();
	private final Map<String, Integer> registrations = new HashMap<String, Integer>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private int nextUserId = 10001;
	private long nextHuid = 80000001L;
	private int nextMessageId = 1;
	/** The sticker catalogue (after files: it stores its pictures there). */
	public final Stickers stickers = new Stickers(this);
	/** The face-magic catalogue (after files: it stores its zips and pictures there). */
	public final FaceMagics faceMagics = new FaceMagics(this);
	/** The emoji maker's faces, GIFs, emoticons and sticker groups (after files, like stickers). */
	public final Emojis emojis = new Emojis(this);
	/** The AR service's catalogue (after files, like stickers). */
	public final ArCatalogue ar = new ArCatalogue(this);
	/** The older post-wall service's posts, follows, notices, tags and events. */
	public final PostWall wall = new PostWall(this);

	// ---- users ----

	/** Creates a user with a new id, HUid and token; a null password gets a random 6-digit one. */
	public synchronized User createUser(String passwd) {
		String id = String.valueOf(nextUserId++);
		String huid = String.valueOf(nextHuid++);
		if (passwd == null) {
			passwd = String.format("%06d", random.nextInt(1000000));
		}
		User user = new User(id, huid, passwd, UUID.randomUUID().toString().replace("-", ""));
		users.put(id, user);
		byHuid.put(huid, user);
		byToken.put(user.accessToken, user);
		return user;
	}

	public synchronized User userById(String id) {
		return users.get(id);
	}

	public synchronized User userByHuid(String huid) {
		return byHuid.get(huid);
	}

	public synchronized User userByToken(String token) {
		return token == null ? null : byToken.get(token);
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/** Counts one one-key registration of the device; false once the device is over its quota. */
	public synchronized boolean countRegistration(String deviceId) {
		Integer count = registrations.get(deviceId);
		int next = (count == null ? 0 : count) + 1;
		if (next > MAX_AUTO_REGISTER) {
			return false;
		}
		registrations.put(deviceId, next);
		return true;
	}

	// ---- SNS bindings (platform type and the platform's user id) ----

	public synchronized User snsUser(int platType, String platUid) {
		String id = snsBindings.get(platType + ":" + platUid);
		return id == null ? null : users.get(id);
	}

	public synchronized void bindSns(User user, int platType, String platUid) {
		snsBindings.put(platType + ":" + platUid, user.id);
		if (!user.bindSnsTypes.contains(platType)) {
			user.bindSnsTypes.add(platType);
		}
	}

	/** Removes the user's binding on the platform; false when there was none. */
	public synchronized boolean unbindSns(User user, int platType) {
		boolean removed = false;
		for (Iterator<Map.Entry<String, String>> it = snsBindings.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			if (e.getValue().equals(user.id) && e.getKey().startsWith(platType + ":")) {
				it.remove();
				removed = true;
			}
		}
		user.bindSnsTypes.remove(Integer.valueOf(platType));
		return removed;
	}

	// ---- files ----

	/** Stores the bytes under dir/name (name: a new unique name with the given extension). */
	public synchronized String putFile(String dir, String extension, String contentType, byte[] data) {
		String name = UUID.randomUUID().toString().replace("-", "") + extension;
		files.put(dir + "/" + name, new StoredFile(contentType, data));
		return name;
	}

	public synchronized StoredFile file(String dir, String name) {
		return files.get(dir + "/" + name);
	}

	/** Removes the file; false when there was none. */
	public synchronized boolean removeFile(String dir, String name) {
		return files.remove(dir + "/" + name) != null;
	}

	// ---- friendships (each side keeps its own alias; a pair shares one chat group) ----

	/** One side of a friendship: the friend as the owner sees them. */
	public static final class Friend {
		public final User user;
		public final String imGroup;
		public final long ctime = System.currentTimeMillis();
		public String alias = "";

		Friend(User user, String imGroup) {
			this.user = user;
			this.imGroup = imGroup;
		}
	}

	private final Map<String, Map<String, Friend>> friends = new HashMap<String, Map<String, Friend>>();
	private final Map<String, List<String>> removedFriends = new HashMap<String, List<String>>();
	private long nextGroupId = 140000000000001L;

	private Map<String, Friend> friendsOf(String ownerId) {
		Map<String, Friend> map = friends.get(ownerId);
		if (map == null) {
			map = new LinkedHashMap<String, Friend>();
			friends.put(ownerId, map);
		}
		return map;
	}

	/** Makes the two users friends (both sides, one new chat group) and returns their group id. */
	public synchronized String befriend(User a, User b) {
		Friend existing = friendsOf(a.id).get(b.id);
		if (existing != null) {
			return existing.imGroup;
		}
		String group = String.valueOf(nextGroupId++);
		friendsOf(a.id).put(b.id, new Friend(b, group));
		friendsOf(b.id).put(a.id, new Friend(a, group));
		a.imGroups.add(group);
		b.imGroups.add(group);
		removed(a.id).remove(b.id);
		removed(b.id).remove(a.id);
		return group;
	}

	/** Ends the friendship on both sides, noting it in both users' removal history. */
	public synchronized boolean unfriend(User owner, String friendId) {
		Friend gone = friendsOf(owner.id).remove(friendId);
		if (gone == null) {
			return false;
		}
		friendsOf(friendId).remove(owner.id);
		owner.imGroups.remove(gone.imGroup);
		gone.user.imGroups.remove(gone.imGroup);
		removed(owner.id).add(friendId);
		removed(friendId).add(owner.id);
		return true;
	}

	/** The owner's friends, in the order they were made. */
	public synchronized List<Friend> friends(User owner) {
		return new ArrayList<Friend>(friendsOf(owner.id).values());
	}

	public synchronized Friend friend(User owner, String friendId) {
		return friendsOf(owner.id).get(friendId);
	}

	/** Ids of the users whose friendship with the owner has ended. */
	public synchronized List<String> removedFriends(String ownerId) {
		return new ArrayList<String>(removed(ownerId));
	}

	private List<String> removed(String ownerId) {
		List<String> ids = removedFriends.get(ownerId);
		if (ids == null) {
			ids = new ArrayList<String>();
			removedFriends.put(ownerId, ids);
		}
		return ids;
	}

	// ---- suggestions (feedback) ----

	private final List<JsonObject> suggestions = new ArrayList<JsonObject>();

	/** Keeps the user's suggestion with the next id and the time, and returns it. */
	public synchronized JsonObject addSuggestion(User user, String text) {
		JsonObject suggestion = new JsonObject();
		suggestion.addProperty("id", suggestions.size() + 1);
		suggestion.addProperty("user_id", user.id);
		suggestion.addProperty("suggestion", text);
		suggestion.addProperty("ctime", System.currentTimeMillis());
		suggestions.add(suggestion);
		return suggestion;
	}

	public synchronized List<JsonObject> suggestions() {
		return new ArrayList<JsonObject>(suggestions);
	}

	// ---- picture messages ----

	/** Adds the message, giving it the next id, and returns that id. */
	public synchronized int addMessage(JsonObject message) {
		int id = nextMessageId++;
		message.addProperty("id", id);
		messages.add(message);
		return id;
	}

	public synchronized List<JsonObject> messages() {
		return new ArrayList<JsonObject>(messages);
	}

	// ---- live channels and official activities (type 0), with their chat group and subscribers ----

	/** A channel; an official activity is a channel of type 0 without an owner. */
	public static final class Channel {
		public final int id;
		public final User owner;
		public final int type;
		public final String imGroup;
		public final long ctime = System.currentTimeMillis();
		public final List<String> subscribers = new ArrayList<String>();
		public String name;
		public int privacy;
		public int mark;
		public String description = "";
		public String coverImageUrl = "";
		public String stickerPackages = "";
		public long startTime;
		public long expireTime;

		Channel(int id, User owner, String name, int type, int privacy, String imGroup) {
			this.id = id;
			this.owner = owner;
			this.name = name;
			this.type = type;
			this.privacy = privacy;
			this.imGroup = imGroup;
			this.startTime = ctime;
		}
	}

	private final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
	private int nextChannelId = 501;

	/** A new channel with its own chat group (owner null: an official activity). */
	public synchronized Channel createChannel(User owner, String name, int type, int privacy) {
		Channel channel = new Channel(nextChannelId++, owner, name, type, privacy, String.valueOf(nextGroupId++));
		channels.put(channel.id, channel);
		return channel;
	}

	public synchronized Channel channel(int id) {
		return channels.get(id);
	}

	public synchronized List<Channel> channels() {
		return new ArrayList<Channel>(channels.values());
	}

	/** Removes the channel and the picture messages posted in it; false when there was none. */
	public synchronized boolean removeChannel(int id) {
		if (channels.remove(id) == null) {
			return false;
		}
		for (JsonObject m : messages()) {
			if (m.has("channel_id") && String.valueOf(id).equals(m.get("channel_id").getAsString())) {
				removeMessage(m.get("id").getAsInt());
			}
		}
		return true;
	}

	/** Subscribes (true) or unsubscribes the user; false when that changed nothing. */
	public synchronized boolean subscribe(Channel channel, String userId, boolean on) {
		if (on == channel.subscribers.contains(userId)) {
			return false;
		}
		if (on) {
			channel.subscribers.add(userId);
		} else {
			channel.subscribers.remove(userId);
		}
		return true;
	}

	// ---- praises, recommendations and reports of picture messages ----

	private final Map<Integer, List<String>> praises = new HashMap<Integer, List<String>>();
	private final Map<Integer, Long> recommended = new HashMap<Integer, Long>();
	private final List<JsonObject> accusations = new ArrayList<JsonObject>();

	public synchronized JsonObject message(int id) {
		for (JsonObject m : messages) {
			if (m.get("id").getAsInt() == id) {
				return m;
			}
		}
		return null;
	}

	/** Removes the message with its praises and recommendation; false when there was none. */
	public synchronized boolean removeMessage(int id) {
		JsonObject m = message(id);
		if (m == null) {
			return false;
		}
		messages.remove(m);
		praises.remove(id);
		recommended.remove(id);
		return true;
	}

	/** Adds the user's praise of the message; false when the user had praised it already. */
	public synchronized boolean praise(int messageId, String userId) {
		List<String> users = praises.get(messageId);
		if (users == null) {
			users = new ArrayList<String>();
			praises.put(messageId, users);
		}
		if (users.contains(userId)) {
			return false;
		}
		users.add(userId);
		return true;
	}

	/** The ids of the users who praised the message, in order. */
	public synchronized List<String> praisers(int messageId) {
		List<String> users = praises.get(messageId);
		return users == null ? new ArrayList<String>() : new ArrayList<String>(users);
	}

	/** Marks the message as recommended now (again: the time moves on). */
	public synchronized void recommend(int messageId) {
		recommended.put(messageId, System.currentTimeMillis());
	}

	/** When the message was recommended, or null. */
	public synchronized Long recommendedAt(int messageId) {
		return recommended.get(messageId);
	}

	public synchronized void addAccusation(JsonObject accusation) {
		accusations.add(accusation);
	}

	public synchronized List<JsonObject> accusations() {
		return new ArrayList<JsonObject>(accusations);
	}

	static String encrypt(String plain) {
		try {
			return TripleDesCipher.encrypt(plain);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String encrypted) {
		try {
			return TripleDesCipher.decrypt(encrypted);
		} catch (Exception e) {
			throw new Exchange.Failure(400, "Undecryptable value");
		}
	}
}
