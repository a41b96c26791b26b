package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * api/scores/list.json?id&page&rows&order: the game scores made on a post, by score ("asc": the
 * lowest first), a page at a time ({"scores":[...],"page","totalPages"}).
 */
final class ScoresHandler implements Backend.Handler {
	private final Store store;

	ScoresHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!(path.size() == 1 && path.get(0).equals("list.json"))) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		String id = ex.require("id").trim();
		PostWall.Status s = id.matches("\\d+") ? store.wall.status(Integer.parseInt(id)) : null;
		if (s == null) {
			throw new Exchange.Failure(404, "No such post: " + id);
		}
		List<PostWall.Score> scores = new ArrayList<PostWall.Score>(store.wall.scores(s));
		final boolean asc = "asc".equalsIgnoreCase(ex.param("order"));
		Collections.sort(scores, new Comparator<PostWall.Score>() {
			@Override
			public int compare(PostWall.Score a, PostWall.Score b) {
				return asc ? Integer.compare(a.score, b.score) : Integer.compare(b.score, a.score);
			}
		});
		int page = Math.max(1, AccountHandler.intParam(ex, "page", 1));
		int rows = Math.max(1, AccountHandler.intParam(ex, "rows", 20));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * rows; i < Math.min(scores.size(), page * rows); i++) {
			list.add(store.wall.toJson(scores.get(i)));
		}
		JsonObject answer = OldApi.ok();
		answer.add("scores", list);
		answer.addProperty("page", page);
		answer.addProperty("totalPages", (scores.size() + rows - 1) / rows);
		OldApi.send(ex, answer);
	}
}
