package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * api/comments/...: create.json?id&text (a comment on the post, noticed to its owner),
 * reply?status_id&comment_id&text (a reply, kept as "re:text" and noticed to the comment's
 * author), list.json?id (newest first, paged by maxId/rows) and delete.json?id (by the comment's
 * or the post's owner). create and reply answer with the post and the new comment in its
 * "comments".
 */
final class CommentsHandler implements Backend.Handler {
	private static final OldApi.Id<PostWall.Comment> ID = new OldApi.Id<PostWall.Comment>() {
		@Override
		public int of(PostWall.Comment row) {
			return row.id;
		}
	};

	private final Store store;

	CommentsHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		String name = path.size() == 1 ? path.get(0) : "";
		PostWall wall = store.wall;
		if (name.equals("create.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			PostWall.Status s = status(ex.require("id"));
			PostWall.Comment c = wall.addComment(s, me, text(ex), null);
			if (s.user != me) {
				wall.addNotice(s.user.id, me, PostWall.COMMENT, c.text, s, s.user.name);
			}
			created(ex, me, c);
		} else if (name.equals("reply")) {
			Store.User me = OldApi.requireCaller(store, ex);
			PostWall.Status s = status(ex.require("status_id"));
			String commentId = ex.require("comment_id").trim();
			PostWall.Comment answered = commentId.matches("\\d+") ? wall.comment(Integer.parseInt(commentId)) : null;
			if (answered == null || answered.status != s) {
				throw new Exchange.Failure(404, "No such comment: " + commentId);
			}
			PostWall.Comment c = wall.addComment(s, me, "re:" + text(ex), answered.user);
			if (answered.user != me) {
				wall.addNotice(answered.user.id, me, PostWall.COMMENT, c.text, s, answered.user.name);
			}
			created(ex, me, c);
		} else if (name.equals("list.json")) {
			PostWall.Status s = status(ex.require("id"));
			List<PostWall.Comment> page = OldApi.page(ex, wall.comments(s), ID, 20);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (PostWall.Comment c : page) {
				rows.add(wall.toJson(c));
			}
			OldApi.send(ex, OldApi.pageAnswer("comments", page, ID, rows));
		} else if (name.equals("delete.json")) {
			Store.User me = OldApi.requireCaller(store, ex);
			String id = ex.require("id").trim();
			PostWall.Comment c = id.matches("\\d+") ? wall.comment(Integer.parseInt(id)) : null;
			if (c == null) {
				throw new Exchange.Failure(404, "No such comment: " + id);
			}
			if (c.user != me && c.status.user != me) {
				throw new Exchange.Failure(403, "Not your comment!");
			}
			wall.removeComment(c);
			OldApi.send(ex, OldApi.ok());
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	private static String text(Exchange ex) {
		String text = ex.require("text");
		if (text.trim().length() == 0) {
			throw new Exchange.Failure(400, "Empty comment!");
		}
		return text;
	}

	private PostWall.Status status(String id) {
		id = id.trim();
		PostWall.Status s = id.matches("\\d+") ? store.wall.status(Integer.parseInt(id)) : null;
		if (s == null) {
			throw new Exchange.Failure(404, "No such post: " + id);
		}
		return s;
	}

	private void created(Exchange ex, Store.User me, PostWall.Comment c) throws IOException {
		JsonObject status = store.wall.toJson(c.status, me);
		JsonArray comments = new JsonArray();
		comments.add(store.wall.toJson(c));
		status.add("comments", comments);
		JsonObject answer = OldApi.ok();
		answer.add("status", status);
		OldApi.send(ex, answer);
	}
}
