package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the older post-wall service (model/*'s api/... host): posts ("statuses") with
 * their praises and comments, who follows whom, the users' notices ("messages": letters,
 * comments, praises, follows, game scores), the tag catalogue and the users' chosen tags, the
 * users' descriptions, the events ("activities") and the game scores. Its users are the store's.
 * All methods are synchronized on this object.
 */
public final class PostWall {
	/** Notice types, as the message screens read them. */
	public static final int LETTER = 2;
	public static final int FOLLOW = 3;
	public static final int COMMENT = 4;
	public static final int PRAISE = 5;
	public static final int GAME = 9;

	/** A post: a picture with its text and tags; a non-"image" type also carries a game package. */
	public static final class Status {
		public final int id;
		public final Store.User user;
		public final String text;
		public final String tags;
		public final String type;
		public final String imageUrl;
		public final String zipUrl;
		public final long ctime = System.currentTimeMillis();
		public final List<String> praisers = new ArrayList<String>();
		public int clickCount;
		public int repostCount;
		public int favoriteCount;

		Status(int id, Store.User user, String text, String tags, String type, String imageUrl, String zipUrl) {
			this.id = id;
			this.user = user;
			this.text = text;
			this.tags = tags;
			this.type = type;
			this.imageUrl = imageUrl;
			this.zipUrl = zipUrl;
		}
	}

	/** A comment on a post; a reply names the user it answers. */
	public static final class Comment {
		public final int id;
		public final Status status;
		public final Store.User user;
		public final String text;
		public final Store.User replyTo;
		public final long ctime = System.currentTimeMillis();

		Comment(int id, Status status, Store.User user, String text, Store.User replyTo) {
			this.id = id;
			this.status = status;
			this.user = user;
			this.text = text;
			this.replyTo = replyTo;
		}
	}

	/** One user following another; seq orders the lists. */
	public static final class Follow {
		public final int seq;
		public final String followerId;
		public final String followeeId;
		public final long ctime = System.currentTimeMillis();

		Follow(int seq, String followerId, String followeeId) {
			this.seq = seq;
			this.followerId = followerId;
			this.followeeId = followeeId;
		}
	}

	/** A notice for a user (uid) from another (from). */
	public static final class Notice {
		public final int id;
		public final String uid;
		public final Store.User from;
		public final int type;
		public final String text;
		public final Status status;
		public final String uName;
		public final long ctime = System.currentTimeMillis();

		Notice(int id, String uid, Store.User from, int type, String text, Status status, String uName) {
			this.id = id;
			this.uid = uid;
			this.from = from;
			this.type = type;
			this.text = text;
			this.status = status;
			this.uName = uName;
		}
	}

	/** An event: a themed call for posts under a tag. */
	public static final class Event {
		public final int id;
		public final String title;
		public final String description;
		public final String image;
		public final String tags;
		public final int mark;
		public final long ctime = System.currentTimeMillis();

		Event(int id, String title, String description, String image, String tags, int mark) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.image = image;
			this.tags = tags;
			this.mark = mark;
		}
	}

	/** A game score a user made on a (game) post. */
	public static final class Score {
		public final int id;
		public final Status status;
		public final Store.User user;
		public final int score;
		public final long ctime = System.currentTimeMillis();

		Score(int id, Status status, Store.User user, int score) {
			this.id = id;
			this.status = status;
			this.user = user;
			this.score = score;
		}
	}

	private final Store store;
	private final List<Status> statuses = new ArrayList<Status>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Follow> follows = new ArrayList<Follow>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Event> events = new ArrayList<Event>();
	private final List<Score> scores = new ArrayList<Score>();
	private final List<String> tagCatalogue = new ArrayList<String>(Arrays.asList("自拍装扮", "魔法科幻", "摄影旅行",
			"生活时尚", "卡通动漫", "亲子萌宠", "影视明星", "休闲游戏", "整蛊搞笑", "精品原创"));
	private final Map<String, String> userTags = new HashMap<String, String>();
	private final Map<String, String> descriptions = new HashMap<String, String>();
	private final Map<String, String> snsLogins = new LinkedHashMap<String, String>();
	private int nextId = 1;

	PostWall(Store store) {
		this.store = store;
	}

	// ---- posts ----

	public synchronized Status addStatus(Store.User user, String text, String tags, String type, String imageUrl,
			String zipUrl) {
		Status status = new Status(nextId++, user, text, tags, type, imageUrl, zipUrl);
		statuses.add(status);
		return status;
	}

	public synchronized Status status(int id) {
		for (Status s : statuses) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	/** All posts, newest first. */
	public synchronized List<Status> statuses() {
		List<Status> list = new ArrayList<Status>(statuses);
		Collections.reverse(list);
		return list;
	}

	/** Removes the post with its comments; false when there was none. */
	public synchronized boolean removeStatus(int id) {
		Status s = status(id);
		if (s == null) {
			return false;
		}
		statuses.remove(s);
		for (Comment c : new ArrayList<Comment>(comments)) {
			if (c.status == s) {
				comments.remove(c);
			}
		}
		return true;
	}

	/** Praises the post, or takes the praise back when the user had given it; true: praised now. */
	public synchronized boolean togglePraise(Status status, String userId) {
		if (status.praisers.remove(userId)) {
			return false;
		}
		status.praisers.add(userId);
		return true;
	}

	// ---- comments ----

	public synchronized Comment addComment(Status status, Store.User user, String text, Store.User replyTo) {
		Comment comment = new Comment(nextId++, status, user, text, replyTo);
		comments.add(comment);
		return comment;
	}

	public synchronized Comment comment(int id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public synchronized boolean removeComment(Comment comment) {
		return comments.remove(comment);
	}

	/** The post's comments, newest first. */
	public synchronized List<Comment> comments(Status status) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.status == status) {
				list.add(0, c);
			}
		}
		return list;
	}

	// ---- following ----

	/** The follower follows the followee; false when they did already. */
	public synchronized boolean follow(String followerId, String followeeId) {
		if (follows(followerId, followeeId)) {
			return false;
		}
		follows.add(new Follow(nextId++, followerId, followeeId));
		return true;
	}

	/** Ends the following; false when there was none. */
	public synchronized boolean unfollow(String followerId, String followeeId) {
		for (Follow f : follows) {
			if (f.followerId.equals(followerId) && f.followeeId.equals(followeeId)) {
				follows.remove(f);
				return true;
			}
		}
		return false;
	}

	public synchronized boolean follows(String followerId, String followeeId) {
		for (Follow f : follows) {
			if (f.followerId.equals(followerId) && f.followeeId.equals(followeeId)) {
				return true;
			}
		}
		return false;
	}

	/** Whom the user follows (followers false) or who follows the user (true), newest first. */
	public synchronized List<Follow> follows(String userId, boolean followers) {
		List<Follow> list = new ArrayList<Follow>();
		for (Follow f : follows) {
			if ((followers ? f.followeeId : f.followerId).equals(userId)) {
				list.add(0, f);
			}
		}
		return list;
	}

	// ---- notices ----

	public synchronized Notice addNotice(String uid, Store.User from, int type, String text, Status status, String uName) {
		Notice notice = new Notice(nextId++, uid, from, type, text, status, uName);
		notices.add(notice);
		return notice;
	}

	/** The user's notices, newest first. */
	public synchronized List<Notice> notices(String uid) {
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.uid.equals(uid)) {
				list.add(0, n);
			}
		}
		return list;
	}

	// ---- tags and profile ----

	public synchronized List<String> tagCatalogue() {
		return new ArrayList<String>(tagCatalogue);
	}

	public synchronized void setTags(String userId, String tags) {
		userTags.put(userId, tags);
	}

	/** The tags the user chose, or null. */
	public synchronized String tags(String userId) {
		return userTags.get(userId);
	}

	public synchronized void setDescription(String userId, String description) {
		descriptions.put(userId, description);
	}

	public synchronized String description(String userId) {
		String d = descriptions.get(userId);
		return d == null ? "" : d;
	}

	/** The user signed in through the platform account, or null. */
	public synchronized Store.User snsUser(String platType, String platUid) {
		String id = snsLogins.get(platType + ":" + platUid);
		return id == null ? null : store.userById(id);
	}

	public synchronized void bindSns(Store.User user, String platType, String platUid) {
		snsLogins.put(platType + ":" + platUid, user.id);
	}

	// ---- events and scores ----

	public synchronized Event addEvent(String title, String description, String image, String tags, int mark) {
		Event event = new Event(nextId++, title, description, image, tags, mark);
		events.add(event);
		return event;
	}

	/** The events, newest first. */
	public synchronized List<Event> events() {
		List<Event> list = new ArrayList<Event>(events);
		Collections.reverse(list);
		return list;
	}

	/** Records the score, with a game notice to the post's owner. */
	public synchronized Score addScore(Status status, Store.User user, int score) {
		Score s = new Score(nextId++, status, user, score);
		scores.add(s);
		if (!status.user.id.equals(user.id)) {
			addNotice(status.user.id, user, GAME, String.valueOf(score), status, status.user.name);
		}
		return s;
	}

	/** The post's scores, in the order they were made. */
	public synchronized List<Score> scores(Status status) {
		List<Score> list = new ArrayList<Score>();
		for (Score s : scores) {
			if (s.status == status) {
				list.add(s);
			}
		}
		return list;
	}

	// ---- the answers' rows ----

	/** A post as the wall screens read it (entity/Post); isPraise for the viewer (may be null). */
	public synchronized JsonObject toJson(Status s, Store.User viewer) {
		JsonObject json = new JsonObject();
		json.addProperty("id", s.id);
		json.addProperty("uid", s.user.id);
		json.addProperty("userName", s.user.name);
		json.addProperty("avatar", s.user.avatar);
		json.addProperty("status", s.text);
		json.addProperty("repostCount", s.repostCount);
		json.addProperty("favoriteCount", s.favoriteCount);
		json.addProperty("prosCount", s.praisers.size());
		json.addProperty("clickCount", s.clickCount);
		json.addProperty("commentCount", comments(s).size());
		json.addProperty("ctime", s.ctime);
		json.addProperty("tags", s.tags);
		json.addProperty("type", s.type);
		json.addProperty("isPraise", viewer != null && s.praisers.contains(viewer.id) ? "1" : "0");
		JsonArray attachments = new JsonArray();
		JsonObject attachment = new JsonObject();
		attachment.addProperty("url", s.zipUrl);
		attachment.addProperty("imageUrl", s.imageUrl);
		attachments.add(attachment);
		json.add("attachments", attachments);
		return json;
	}

	/** A comment as entity/Comment reads it. */
	public JsonObject toJson(Comment c) {
		JsonObject json = new JsonObject();
		json.addProperty("id", c.id);
		json.addProperty("oid", c.status.id);
		json.addProperty("cid", c.user.id);
		json.addProperty("cName", c.user.name);
		json.addProperty("cAvatar", c.user.avatar);
		json.addProperty("text", c.text);
		json.addProperty("ctime", c.ctime);
		json.addProperty("uid", c.replyTo == null ? c.status.user.id : c.replyTo.id);
		json.addProperty("uName", c.replyTo == null ? c.status.user.name : c.replyTo.name);
		return json;
	}

	/** A notice as entity/Message reads it. */
	public synchronized JsonObject toJson(Notice n, Store.User viewer) {
		JsonObject json = new JsonObject();
		Store.User to = store.userById(n.uid);
		json.addProperty("id", n.id);
		json.addProperty("oid", n.status == null ? "" : String.valueOf(n.status.id));
		json.addProperty("mark", 0);
		json.addProperty("type", n.type);
		json.addProperty("ctime", n.ctime);
		json.addProperty("text", n.text);
		json.addProperty("uid", n.uid);
		json.addProperty("fid", n.from.id);
		json.addProperty("fAvatar", n.from.avatar);
		json.addProperty("fName", n.from.name);
		json.addProperty("uAvatar", to == null ? "" : to.avatar);
		json.addProperty("uName", n.uName != null ? n.uName : to == null ? "" : to.name);
		json.addProperty("pid", "");
		if (n.status != null && status(n.status.id) != null) {
			json.add("status", toJson(n.status, viewer));
		} else {
			json.add("status", JsonNull.INSTANCE);
		}
		return json;
	}

	/** A user as the old user screens read them (entity/User); friendship: the viewer follows them. */
	public synchronized JsonObject toJson(Store.User u, Store.User viewer) {
		JsonObject json = new JsonObject();
		json.addProperty("id", u.id);
		json.addProperty("name", u.name);
		json.addProperty("avatar", u.avatar);
		json.addProperty("description", description(u.id));
		json.addProperty("ctime", u.ctime);
		json.addProperty("friendship", viewer != null && follows(viewer.id, u.id) ? 1 : 0);
		return json;
	}

	/** The user's page: the row with the counts of followers, followed users and posts. */
	public synchronized JsonObject profile(Store.User u, Store.User viewer) {
		JsonObject json = toJson(u, viewer);
		json.addProperty("followerCount", follows(u.id, true).size());
		json.addProperty("friendCount", follows(u.id, false).size());
		int posts = 0;
		for (Status s : statuses) {
			if (s.user == u) {
				posts++;
			}
		}
		json.addProperty("postCount", posts);
		String tags = userTags.get(u.id);
		json.addProperty("tags", tags == null ? "" : tags);
		return json;
	}

	public JsonObject toJson(Event e) {
		JsonObject json = new JsonObject();
		json.addProperty("id", e.id);
		json.addProperty("title", e.title);
		json.addProperty("description", e.description);
		json.addProperty("image", e.image);
		json.addProperty("tags", e.tags);
		json.addProperty("mark", e.mark);
		json.addProperty("ctime", e.ctime);
		return json;
	}

	public JsonObject toJson(Score s) {
		JsonObject json = new JsonObject();
		json.addProperty("id", s.id);
		json.addProperty("uid", s.user.id);
		json.addProperty("userName", s.user.name);
		json.addProperty("userAvatar", s.user.avatar);
		json.addProperty("score", s.score);
		json.addProperty("type", 0);
		json.addProperty("ctime", s.ctime);
		return json;
	}
}
