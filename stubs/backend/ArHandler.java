package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The AR service (api/ar/..., api/tags/root.json and the AR forms of api/tags/list.json), read
 * from the store's {@link ArCatalogue}. Two generations of the app call it:
 * <ul>
 * <li>utils/RestService: ar/preset.json, ar/show.json?id, ar/list.json?tag_id, ar/update.json?names,
 * tags/root.json and tags/list.json?count, answered as bare arrays of entity/ArItem, ar/ArBean
 * and entity/ArRoot rows;</li>
 * <li>the AR fragments and ActivityActivity: tags/list.json?tags=sub|names[&selected][&order=use]
 * &rows -> {"tags": [AR rows]} and ar/list.json?tags=,name,...,&rows -> {"items": [picture rows,
 * each with the ",name," of its AR]}.</li>
 * </ul>
 * The pictures are served by {@link FileHandler}.
 */
final class ArHandler implements Backend.Handler {
	private final Store store;

	ArHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET");
		String name = path.size() == 1 ? path.get(0) : "";
		ArCatalogue ar = store.ar;
		if (path.isEmpty() && ex.path().endsWith("/tags/root.json")) {
			JsonArray rows = new JsonArray();
			for (ArCatalogue.Root root : ar.roots()) {
				rows.add(toJson(root));
			}
			ex.sendJson(200, rows);
		} else if (name.equals("preset.json")) {
			JsonArray rows = new JsonArray();
			for (ArCatalogue.Ar a : ar.ars()) {
				if (a.preset) {
					rows.add(toJson(ex, a));
				}
			}
			ex.sendJson(200, rows);
		} else if (name.equals("show.json")) {
			ArCatalogue.Ar a = ar.ar(AccountHandler.intParam(ex, "id", -1));
			if (a == null) {
				throw new Exchange.Failure(404, "No such AR: " + ex.param("id"));
			}
			ar.used(a);
			JsonArray rows = new JsonArray();
			for (ArCatalogue.Piece piece : ar.pieces(a.id)) {
				rows.add(toJson(ex, a, piece));
			}
			ex.sendJson(200, rows);
		} else if (name.equals("list.json") && ex.has("tag_id")) {
			JsonArray rows = new JsonArray();
			for (ArCatalogue.Ar a : ar.ars(AccountHandler.intParam(ex, "tag_id", -1))) {
				rows.add(toJson(ex, a));
			}
			ex.sendJson(200, rows);
		} else if (name.equals("list.json") && ex.has("tags")) {
			List<String> names = Arrays.asList(ex.param("tags").split(","));
			JsonArray items = new JsonArray();
			for (ArCatalogue.Ar a : ar.ars()) {
				if (names.contains(a.name)) {
					ar.used(a);
					for (ArCatalogue.Piece piece : ar.pieces(a.id)) {
						if (items.size() < rows(ex)) {
							items.add(toItemJson(ex, a, piece));
						}
					}
				}
			}
			JsonObject json = new JsonObject();
			json.addProperty("code", 200);
			json.add("items", items);
			ex.sendJson(200, json);
		} else if (name.equals("update.json")) {
			String param = ex.param("names");
			List<String> names = Arrays.asList(param == null ? new String[0] : param.split(","));
			JsonArray rows = new JsonArray();
			for (ArCatalogue.Ar a : ar.ars()) {
				if (names.contains(a.name)) {
					rows.add(toJson(ex, a));
				}
			}
			ex.sendJson(200, rows);
		} else {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
	}

	/**
	 * The AR forms of api/tags/list.json: with count, for each root tag (in the order of
	 * tags/root.json) its first count ARs; with a non-empty tags ("sub": every AR, else names of
	 * root tags or ARs), {"tags": [AR rows]}, only the selected ones with selected=1, the most
	 * downloaded first with order=use. Answers and returns true when the request is one of these;
	 * otherwise sends nothing and returns false.
	 */
	static boolean tagList(Store store, Exchange ex) throws IOException {
		ArCatalogue ar = store.ar;
		if (ex.has("count")) {
			int count = AccountHandler.intParam(ex, "count", 0);
			JsonArray lists = new JsonArray();
			for (ArCatalogue.Root root : ar.roots()) {
				JsonArray rows = new JsonArray();
				for (ArCatalogue.Ar a : ar.ars(root.id)) {
					if (rows.size() < count) {
						rows.add(toJson(ex, a));
					}
				}
				lists.add(rows);
			}
			ex.sendJson(200, lists);
			return true;
		}
		String tags = ex.param("tags");
		if (tags == null || tags.length() == 0) {
			return false;
		}
		List<String> names = Arrays.asList(tags.split(","));
		List<ArCatalogue.Ar> found = new ArrayList<ArCatalogue.Ar>();
		for (ArCatalogue.Ar a : ar.ars()) {
			boolean named = tags.equals("sub") || names.contains(a.name);
			for (ArCatalogue.Root root : ar.roots()) {
				named |= root.id == a.rootId && names.contains(root.name);
			}
			if (named && (!"1".equals(ex.param("selected")) || a.selected)) {
				found.add(a);
			}
		}
		if ("use".equals(ex.param("order"))) {
			Collections.sort(found, new Comparator<ArCatalogue.Ar>() {
				@Override
				public int compare(ArCatalogue.Ar a, ArCatalogue.Ar b) {
					return b.uses - a.uses;
				}
			});
		}
		JsonArray rows = new JsonArray();
		for (ArCatalogue.Ar a : found) {
			if (rows.size() < rows(ex)) {
				JsonObject row = toJson(ex, a);
				row.addProperty("description", a.description);
				rows.add(row);
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 200);
		json.add("tags", rows);
		ex.sendJson(200, json);
		return true;
	}

	private static int rows(Exchange ex) {
		return Math.max(0, AccountHandler.intParam(ex, "rows", 20));
	}

	static String url(Exchange ex, String fileName) {
		return ex.baseUrl() + "/img/res/" + ArCatalogue.DIR + "/" + fileName;
	}

	private static JsonObject toJson(ArCatalogue.Root root) {
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(root.id));
		json.addProperty("name", root.name);
		return json;
	}

	/** An AR as entity/ArItem reads it (and the fragments' tag rows: id, name, image). */
	private static JsonObject toJson(Exchange ex, ArCatalogue.Ar a) {
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(a.id));
		json.addProperty("name", a.name);
		json.addProperty("image", url(ex, a.image));
		json.addProperty("vtime", String.valueOf(a.vtime));
		return json;
	}

	/** A picture as ar/ArBean reads it. */
	private static JsonObject toJson(Exchange ex, ArCatalogue.Ar a, ArCatalogue.Piece piece) {
		JsonObject json = new JsonObject();
		json.addProperty("id", piece.id);
		json.addProperty("name", a.name);
		json.addProperty("image", url(ex, piece.image));
		json.addProperty("thumb_img", url(ex, piece.image));
		json.addProperty("tag_id", a.rootId);
		json.addProperty("ctime", String.valueOf(piece.ctime));
		return json;
	}

	/** A picture as the fragments read it: its link and the ",name," of its AR. */
	private static JsonObject toItemJson(Exchange ex, ArCatalogue.Ar a, ArCatalogue.Piece piece) {
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(piece.id));
		json.addProperty("image", url(ex, piece.image));
		json.addProperty("tags", "," + a.name + ",");
		return json;
	}
}
