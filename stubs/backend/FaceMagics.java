package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The face-magic catalogue of the service: categories of sticker packages, and the magic items of
 * each package. An item's sticker is a zip (holding its sticker picture) and its render picture a
 * PNG, both kept as files of the store (served under img/res/facemagic/). A new store starts with
 * a small catalogue of solid-colour stickers.
 */
public final class FaceMagics {
	static final String DIR = "facemagic";

	public static final class Category {
		public final String name;
		public final int sortOrder;
		public final String cover;

		Category(String name, int sortOrder, String cover) {
			this.name = name;
			this.sortOrder = sortOrder;
			this.cover = cover;
		}
	}

	public static final class Pack {
		public final int id;
		public final String name;
		public final Category category;

		Pack(int id, String name, Category category) {
			this.id = id;
			this.name = name;
			this.category = category;
		}
	}

	public static final class Item {
		public final int id;
		public final Pack pack;
		public final String zip;
		public final String render;
		public final String mark;
		public int downloaded;
		public final long ctime = System.currentTimeMillis();

		Item(int id, Pack pack, String zip, String render, String mark) {
			this.id = id;
			this.pack = pack;
			this.zip = zip;
			this.render = render;
			this.mark = mark;
		}
	}

	private final Store store;
	private final List<Category> categories = new ArrayList<Category>();
	private final List<Pack> packs = new ArrayList<Pack>();
	private final List<Item> items = new ArrayList<Item>();
	private int nextPackId = 301;
	private int nextItemId = 5001;

	FaceMagics(Store store) {
		this.store = store;
		Category hot = addCategory("热门", 1, 0xff6600);
		Category cute = addCategory("萌宠", 2, 0x66cc33);
		Pack ears = addPackage("兔耳朵", hot);
		addItem(ears, "白兔", 0xffffff);
		addItem(ears, "粉兔", 0xff99cc);
		Pack glasses = addPackage("墨镜", hot);
		addItem(glasses, "黑框", 0x222222);
		Pack cats = addPackage("猫咪", cute);
		addItem(cats, "橘猫", 0xff9933);
	}

	public synchronized Category addCategory(String name, int sortOrder, int rgb) {
		Category category = new Category(name, sortOrder, store.putFile(DIR, ".png", "image/png", Stickers.png(rgb)));
		categories.add(category);
		return category;
	}

	public synchronized Pack addPackage(String name, Category category) {
		Pack pack = new Pack(nextPackId++, name, category);
		packs.add(pack);
		return pack;
	}

	/** An item whose sticker and render picture are a solid colour. */
	public synchronized Item addItem(Pack pack, String mark, int rgb) {
		byte[] png = Stickers.png(rgb);
		Item item = new Item(nextItemId++, pack, store.putFile(DIR, ".zip", "application/zip", zip("sticker.png", png)),
				store.putFile(DIR, ".png", "image/png", png), mark);
		items.add(item);
		return item;
	}

	public synchronized List<Category> categories() {
		List<Category> sorted = new ArrayList<Category>(categories);
		sorted.sort((a, b) -> Integer.compare(a.sortOrder, b.sortOrder));
		return sorted;
	}

	public synchronized List<Pack> packages(Category category) {
		List<Pack> found = new ArrayList<Pack>();
		for (Pack pack : packs) {
			if (pack.category == category) {
				found.add(pack);
			}
		}
		return found;
	}

	public synchronized List<Pack> packages() {
		return new ArrayList<Pack>(packs);
	}

	public synchronized Pack pack(int id) {
		for (Pack pack : packs) {
			if (pack.id == id) {
				return pack;
			}
		}
		return null;
	}

	public synchronized List<Item> items(Pack pack) {
		List<Item> found = new ArrayList<Item>();
		for (Item item : items) {
			if (item.pack == pack) {
				found.add(item);
			}
		}
		return found;
	}

	public synchronized Item item(int id) {
		for (Item item : items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	/** Counts a download of the item. */
	public synchronized void countDownload(Item item) {
		item.downloaded++;
	}

	static String url(Exchange ex, String fileName) {
		return ex.baseUrl() + "/img/res/" + DIR + "/" + fileName;
	}

	static JsonObject toJson(Exchange ex, Category category, List<Pack> packs) {
		JsonObject json = new JsonObject();
		json.addProperty("name", category.name);
		json.addProperty("cover_url", url(ex, category.cover));
		json.addProperty("sort_order", category.sortOrder);
		JsonArray list = new JsonArray();
		for (Pack pack : packs) {
			JsonObject row = new JsonObject();
			row.addProperty("id", String.valueOf(pack.id));
			row.addProperty("name", pack.name);
			list.add(row);
		}
		json.add("packages", list);
		return json;
	}

	/** An item as model/MagicItem reads it; its zip_file_name is the zip's file name. */
	static JsonObject toJson(Exchange ex, Item item) {
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(item.id));
		json.addProperty("zip_file_name", item.zip);
		json.addProperty("pkg_id", String.valueOf(item.pack.id));
		json.addProperty("downloaded_num", String.valueOf(item.downloaded));
		json.addProperty("used_num", "0");
		json.addProperty("score", "0");
		json.addProperty("mark", item.mark);
		json.addProperty("ctime", String.valueOf(item.ctime));
		JsonObject render = new JsonObject();
		render.addProperty("name", url(ex, item.render));
		render.addProperty("width", 120);
		render.addProperty("height", 120);
		render.addProperty("ctime", String.valueOf(item.ctime));
		render.addProperty("img_server", ex.baseUrl());
		render.addProperty("id", String.valueOf(item.id));
		json.add("render_img", render);
		return json;
	}

	private static byte[] zip(String name, byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(data);
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
