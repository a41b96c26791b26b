package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the handlers of the older post-wall service (api/..., {@link PostWall}) share: the caller
 * by the "accessToken" parameter, the answer wrapper {"code":200, ...} that the app looks for,
 * and the paging of newest-first lists by "maxId" (inclusive; -1: the newest) and "rows", whose
 * answer names the lowest id of the page as "sinceId".
 */
final class OldApi {
	/** Gives a row's paging id. */
	interface Id<T> {
		int of(T row);
	}

	private OldApi() {
	}

	/** The user of the request's accessToken, or null for a guest. */
	static Store.User caller(Store store, Exchange ex) {
		return store.userByToken(ex.param("accessToken"));
	}

	static Store.User requireCaller(Store store, Exchange ex) {
		Store.User user = caller(store, ex);
		if (user == null) {
			throw new Exchange.Failure(401, "Invalid access token!");
		}
		return user;
	}

	static Store.User requireUser(Store store, Exchange ex, String name) {
		Store.User user = store.userById(ex.require(name).trim());
		if (user == null) {
			throw new Exchange.Failure(404, "No such user: " + ex.param(name));
		}
		return user;
	}

	static JsonObject ok() {
		JsonObject json = new JsonObject();
		json.addProperty("code", 200);
		return json;
	}

	static void send(Exchange ex, JsonObject answer) throws IOException {
		ex.sendJson(200, answer);
	}

	/** The page of the newest-first rows with id at most maxId (all when maxId < 0). */
	static <T> List<T> page(Exchange ex, List<T> newestFirst, Id<T> id, int defaultRows) {
		int maxId = AccountHandler.intParam(ex, "maxId", -1);
		int rows = Math.max(0, AccountHandler.intParam(ex, "rows", defaultRows));
		List<T> page = new ArrayList<T>();
		for (T row : newestFirst) {
			if (page.size() >= rows) {
				break;
			}
			if (maxId < 0 || id.of(row) <= maxId) {
				page.add(row);
			}
		}
		return page;
	}

	/** {"code":200, name: rows, "sinceId": lowest id of the page (1 for an empty page)}. */
	static <T> JsonObject pageAnswer(String name, List<T> page, Id<T> id, List<? extends JsonElement> rows) {
		JsonObject answer = ok();
		JsonArray array = new JsonArray();
		for (JsonElement row : rows) {
			array.add(row);
		}
		answer.add(name, array);
		int since = Integer.MAX_VALUE;
		for (T row : page) {
			since = Math.min(since, id.of(row));
		}
		answer.addProperty("sinceId", page.isEmpty() ? 1 : since);
		return answer;
	}
}
