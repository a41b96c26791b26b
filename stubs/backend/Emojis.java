package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The emoji maker's data of the service: the faces users saved (a picture with its eye, mouth and
 * chin points), the GIF materials (a GIF with the faces in it), the emoticons users made (private,
 * or public for the find list) and the sticker groups of the material picker. The pictures are
 * files of the store (dir "expression"). A new store starts with one sample face, two GIFs and one
 * sticker group of solid-colour pictures.
 */
public final class Emojis {
	static final String DIR = "expression";
	/** The owner of the service's own faces and GIFs. */
	static final String SYSTEM = "0";

	/** A saved face, or a GIF material (face_data then holds an array of faces). */
	public static final class Face {
		public final int id;
		public final String owner;
		public final String image;
		public final int width;
		public final int height;
		public final String faceData;
		public final long ctime = System.currentTimeMillis();

		Face(int id, String owner, String image, int width, int height, String faceData) {
			this.id = id;
			this.owner = owner;
			this.image = image;
			this.width = width;
			this.height = height;
			this.faceData = faceData;
		}
	}

	/** A made emoticon; status 1 is public. */
	public static final class Emoticon {
		public final int id;
		public final String owner;
		public final String image;
		public final int width;
		public final int height;
		public final int status;
		public final Set<String> collectors = new LinkedHashSet<String>();
		public int shares;
		public final long ctime = System.currentTimeMillis();

		Emoticon(int id, String owner, String image, int width, int height, int status) {
			this.id = id;
			this.owner = owner;
			this.image = image;
			this.width = width;
			this.height = height;
			this.status = status;
		}
	}

	/** A category of the sticker picker with its stickers. */
	public static final class Category {
		public final int id;
		public final String name;
		public final List<String> stickers = new ArrayList<String>();

		Category(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A tab of the sticker picker. */
	public static final class Group {
		public final int id;
		public final String name;
		public final List<Category> categories = new ArrayList<Category>();

		Group(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private final List<Face> faces = new ArrayList<Face>();
	private final List<Face> gifs = new ArrayList<Face>();
	private final List<Emoticon> emoticons = new ArrayList<Emoticon>();
	private final List<Group> groups = new ArrayList<Group>();
	private int nextId = 1;

	Emojis(Store store) {
		addFace(SYSTEM, store.putFile(DIR, ".png", "image/png", picture(240, 300, 0xf5d0b0, "png")), 240, 300,
				face(80, 120, 160, 120, 120, 190, 120, 250).toString());
		JsonArray oneFace = new JsonArray();
		oneFace.add(face(60, 70, 100, 70, 80, 110, 80, 140));
		gifs.add(new Face(nextId++, SYSTEM, store.putFile(DIR, ".gif", "image/gif", picture(160, 160, 0x66ccff, "gif")),
				160, 160, oneFace.toString()));
		gifs.add(new Face(nextId++, SYSTEM, store.putFile(DIR, ".gif", "image/gif", picture(160, 160, 0xffcc33, "gif")),
				160, 160, new JsonArray().toString()));
		Group group = new Group(nextId++, "贴纸");
		Category category = new Category(nextId++, "可爱");
		category.stickers.add(store.putFile(DIR, ".png", "image/png", picture(120, 120, 0xff6699, "png")));
		category.stickers.add(store.putFile(DIR, ".png", "image/png", picture(120, 120, 0x66cc66, "png")));
		group.categories.add(category);
		groups.add(group);
	}

	// ---- faces ----

	public synchronized Face addFace(String owner, String image, int width, int height, String faceData) {
		Face face = new Face(nextId++, owner, image, width, height, faceData);
		faces.add(face);
		return face;
	}

	/** The service's faces first, then the user's own, newest first. */
	public synchronized List<Face> faces(String owner) {
		List<Face> found = new ArrayList<Face>();
		for (Face face : faces) {
			if (face.owner.equals(SYSTEM)) {
				found.add(face);
			}
		}
		for (int i = faces.size() - 1; i >= 0; i--) {
			if (faces.get(i).owner.equals(owner)) {
				found.add(faces.get(i));
			}
		}
		return found;
	}

	/** Removes the user's own face; false when the user has no face of that id. */
	public synchronized boolean removeFace(String owner, int id) {
		for (Face face : faces) {
			if (face.id == id && face.owner.equals(owner)) {
				faces.remove(face);
				return true;
			}
		}
		return false;
	}

	public synchronized List<Face> gifs() {
		return new ArrayList<Face>(gifs);
	}

	// ---- emoticons ----

	public synchronized Emoticon addEmoticon(String owner, String image, int width, int height, int status) {
		Emoticon emoticon = new Emoticon(nextId++, owner, image, width, height, status);
		emoticons.add(emoticon);
		return emoticon;
	}

	/** The user's own emoticons, or with owner null the public ones; newest first. */
	public synchronized List<Emoticon> emoticons(String owner) {
		List<Emoticon> found = new ArrayList<Emoticon>();
		for (int i = emoticons.size() - 1; i >= 0; i--) {
			Emoticon e = emoticons.get(i);
			if (owner == null ? e.status == 1 : e.owner.equals(owner)) {
				found.add(e);
			}
		}
		return found;
	}

	public synchronized Emoticon emoticon(int id) {
		for (Emoticon e : emoticons) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	/** Removes the user's own emoticon; false when the user has no emoticon of that id. */
	public synchronized boolean removeEmoticon(String owner, int id) {
		Emoticon e = emoticon(id);
		if (e == null || !e.owner.equals(owner)) {
			return false;
		}
		emoticons.remove(e);
		return true;
	}

	// ---- sticker groups ----

	public synchronized List<Group> groups() {
		return new ArrayList<Group>(groups);
	}

	public synchronized Category category(int id) {
		for (Group group : groups) {
			for (Category category : group.categories) {
				if (category.id == id) {
					return category;
				}
			}
		}
		return null;
	}

	// ---- pictures ----

	static JsonObject face(float leftX, float leftY, float rightX, float rightY, float mouthX, float mouthY,
			float chinX, float chinY) {
		JsonObject json = new JsonObject();
		json.add("left_eye", point(leftX, leftY));
		json.add("right_eye", point(rightX, rightY));
		json.add("mouth", point(mouthX, mouthY));
		json.add("chin", point(chinX, chinY));
		return json;
	}

	private static JsonObject point(float x, float y) {
		JsonObject json = new JsonObject();
		json.addProperty("x", x);
		json.addProperty("y", y);
		return json;
	}

	/** A picture of one colour in the format ("png" or "gif"). */
	static byte[] picture(int width, int height, int rgb, String format) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
