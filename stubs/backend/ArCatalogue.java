package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR service's catalogue (the AR centre of the older version): root tags, the ARs filed under
 * them (an AR is a folder of pictures with a logo; the fragments' code calls an AR a "tag") and
 * the pictures of each AR. The pictures are files of the store (served under img/res/ar/). A new
 * store starts with a few ARs of solid-colour pictures, "背景" (the background AR every install
 * gets) among them.
 */
public final class ArCatalogue {
	static final String DIR = "ar";

	/** A root tag (entity/ArRoot). */
	public static final class Root {
		public final int id;
		public final String name;

		Root(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** An AR (entity/ArItem; a "tag" row of the fragments). */
	public static final class Ar {
		public final int id;
		public final int rootId;
		public final String name;
		public final String description;
		public final String image;
		public final boolean preset;
		public final boolean selected;
		public long vtime = System.currentTimeMillis();
		public int uses;

		Ar(int id, int rootId, String name, String description, String image, boolean preset, boolean selected) {
			this.id = id;
			this.rootId = rootId;
			this.name = name;
			this.description = description;
			this.image = image;
			this.preset = preset;
			this.selected = selected;
		}
	}

	/** A picture of an AR (ar/ArBean; an "item" row of the fragments). */
	public static final class Piece {
		public final int id;
		public final int arId;
		public final String image;
		public final long ctime = System.currentTimeMillis();

		Piece(int id, int arId, String image) {
			this.id = id;
			this.arId = arId;
			this.image = image;
		}
	}

	private final Store store;
	private final List<Root> roots = new ArrayList<Root>();
	private final List<Ar> ars = new ArrayList<Ar>();
	private final List<Piece> pieces = new ArrayList<Piece>();
	private int nextRootId = 1;
	private int nextArId = 101;
	private int nextPieceId = 5001;

	ArCatalogue(Store store) {
		this.store = store;
		Root dress = addRoot("自拍装扮");
		Root magic = addRoot("魔法科幻");
		Ar background = addAr(dress.id, "背景", "全屏背景", Stickers.png(0x3399cc), true, true);
		addPiece(background.id, Stickers.png(0x66ccff));
		addPiece(background.id, Stickers.png(0x99ddff));
		Ar hats = addAr(dress.id, "帽子", "各式帽子", Stickers.png(0xcc6633), false, false);
		addPiece(hats.id, Stickers.png(0xdd7744));
		addPiece(hats.id, Stickers.png(0xee8855));
		addPiece(hats.id, Stickers.png(0xff9966));
		Ar stars = addAr(magic.id, "星空", "星星与月亮", Stickers.png(0x333366), false, true);
		addPiece(stars.id, Stickers.png(0xffff66));
	}

	public synchronized Root addRoot(String name) {
		Root root = new Root(nextRootId++, name);
		roots.add(root);
		return root;
	}

	public synchronized Ar addAr(int rootId, String name, String description, byte[] logo, boolean preset,
			boolean selected) {
		Ar ar = new Ar(nextArId++, rootId, name, description, store.putFile(DIR, ".png", "image/png", logo), preset,
				selected);
		ars.add(ar);
		return ar;
	}

	/** Adds a picture to the AR; the AR's version time moves on. */
	public synchronized Piece addPiece(int arId, byte[] png) {
		Piece piece = new Piece(nextPieceId++, arId, store.putFile(DIR, ".png", "image/png", png));
		pieces.add(piece);
		Ar ar = ar(arId);
		if (ar != null) {
			ar.vtime = System.currentTimeMillis();
		}
		return piece;
	}

	public synchronized List<Root> roots() {
		return new ArrayList<Root>(roots);
	}

	public synchronized List<Ar> ars() {
		return new ArrayList<Ar>(ars);
	}

	public synchronized Ar ar(int id) {
		for (Ar ar : ars) {
			if (ar.id == id) {
				return ar;
			}
		}
		return null;
	}

	public synchronized Ar arByName(String name) {
		for (Ar ar : ars) {
			if (ar.name.equals(name)) {
				return ar;
			}
		}
		return null;
	}

	/** The ARs filed under the root tag, in the order they were added. */
	public synchronized List<Ar> ars(int rootId) {
		List<Ar> found = new ArrayList<Ar>();
		for (Ar ar : ars) {
			if (ar.rootId == rootId) {
				found.add(ar);
			}
		}
		return found;
	}

	public synchronized List<Piece> pieces(int arId) {
		List<Piece> found = new ArrayList<Piece>();
		for (Piece piece : pieces) {
			if (piece.arId == arId) {
				found.add(piece);
			}
		}
		return found;
	}

	/** Counts one more download of the AR's pictures. */
	public synchronized void used(Ar ar) {
		ar.uses++;
	}
}
