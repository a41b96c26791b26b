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
