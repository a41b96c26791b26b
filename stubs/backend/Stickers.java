package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The sticker catalogue of the service: sticker packages with their stickers (the editor's AR
 * picker) and the AR scene items of activity tags (a picture with a face opening, its rendering
 * and the face position). The pictures are kept as files of the store (served under
 * img/res/sticker/). A new store starts with a small catalogue of solid-colour pictures.
 */
public final class Stickers {
	static final String DIR = "sticker";

	/** A sticker package (entity/ArGroupBean). */
	public static final class Pack {
		public final int id;
		public final String name;
		public final int categoryId;
		public final String image;
		public final long ctime = System.currentTimeMillis();

		Pack(int id, String name, int categoryId, String image) {
			this.id = id;
			this.name = name;
			this.categoryId = categoryId;
			this.image = image;
		}
	}

	/** A sticker of a package, or an AR scene item of a tag (ar/ArBean). */
	public static final class Item {
		public final int id;
		public final int packageId;
		public final int tagId;
		public final String name;
		public final String image;
		public String thumbRenderingImage = "";
		public String renderingImage = "";
		public String facePosition = "";
		public final long ctime = System.currentTimeMillis();

		Item(int id, int packageId, int tagId, String name, String image) {
			this.id = id;
			this.packageId = packageId;
			this.tagId = tagId;
			this.name = name;
			this.image = image;
		}
	}

	private final Store store;
	private final List<Pack> packs = new ArrayList<Pack>();
	private final List<Item> items = new ArrayList<Item>();
	private int nextPackId = 1;
	private int nextItemId = 1001;

	Stickers(Store store) {
		this.store = store;
		Pack animals = addPackage("动物", 1, png(0x3366cc));
		addSticker(animals.id, "猫", png(0xff9900));
		addSticker(animals.id, "狗", png(0x996633));
		Pack faces = addPackage("表情", 2, png(0xcc3366));
		addSticker(faces.id, "笑", png(0xffcc00));
		addSceneItem(1, "海边", "360,300,120,0,ffcc99,720,1280", png(0x33ccff), png(0x66ddff), png(0x99eeff));
		addSceneItem(1, "雪山", "360,320,110,0,0,720,1280", png(0xeeeeee), png(0xdddddd), png(0xcccccc));
	}

	public synchronized Pack addPackage(String name, int categoryId, byte[] png) {
		Pack pack = new Pack(nextPackId++, name, categoryId, store.putFile(DIR, ".png", "image/png", png));
		packs.add(pack);
		return pack;
	}

	public synchronized Item addSticker(int packageId, String name, byte[] png) {
		Item item = new Item(nextItemId++, packageId, 0, name, store.putFile(DIR, ".png", "image/png", png));
		items.add(item);
		return item;
	}

	/** An AR scene item of the tag: its picture, the rendering's thumbnail and the rendering. */
	public synchronized Item addSceneItem(int tagId, String name, String facePosition, byte[] image, byte[] thumb,
			byte[] rendering) {
		Item item = new Item(nextItemId++, 0, tagId, name, store.putFile(DIR, ".png", "image/png", image));
		item.thumbRenderingImage = store.putFile(DIR, ".png", "image/png", thumb);
		item.renderingImage = store.putFile(DIR, ".png", "image/png", rendering);
		item.facePosition = facePosition;
		items.add(item);
		return item;
	}

	public synchronized List<Pack> packages() {
		return new ArrayList<Pack>(packs);
	}

	/** The stickers of the package, newest first. */
	public synchronized List<Item> stickers(int packageId) {
		List<Item> found = new ArrayList<Item>();
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).tagId == 0 && items.get(i).packageId == packageId) {
				found.add(items.get(i));
			}
		}
		return found;
	}

	/** The AR scene items of the tag, in the order they were added. */
	public synchronized List<Item> sceneItems(int tagId) {
		List<Item> found = new ArrayList<Item>();
		for (Item item : items) {
			if (item.tagId != 0 && item.tagId == tagId) {
				found.add(item);
			}
		}
		return found;
	}

	static String url(Exchange ex, String fileName) {
		return fileName == null || fileName.length() == 0 ? "" : ex.baseUrl() + "/img/res/" + DIR + "/" + fileName;
	}

	static JsonObject toJson(Exchange ex, Pack pack) {
		JsonObject json = new JsonObject();
		json.addProperty("id", String.valueOf(pack.id));
		json.addProperty("name", pack.name);
		json.addProperty("en_name", "");
		json.addProperty("description", "");
		json.addProperty("category_id", pack.categoryId);
		json.addProperty("image", url(ex, pack.image));
		json.addProperty("ctime", String.valueOf(pack.ctime));
		return json;
	}

	static JsonObject toJson(Exchange ex, Item item) {
		JsonObject json = new JsonObject();
		json.addProperty("id", item.id);
		json.addProperty("name", item.name);
		json.addProperty("type", "0");
		json.addProperty("image", url(ex, item.image));
		json.addProperty("thumb_img", url(ex, item.image));
		if (item.tagId != 0) {
			json.addProperty("tag_id", item.tagId);
			json.addProperty("thumb_rendering_img", url(ex, item.thumbRenderingImage));
			json.addProperty("rendering_img", url(ex, item.renderingImage));
			json.addProperty("pos_info_face_recog", item.facePosition);
		}
		json.addProperty("ctime", String.valueOf(item.ctime));
		return json;
	}

	/** A 120x120 PNG of one colour. */
	public static byte[] png(int rgb) {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
