/*
 * Loads bubble styles from bubble.json in the assets and rebuilds sticker views from JSON, either
 * from cached JSON or from a server response that references image files. Each parse clears
 * mStickerViewDataSource, fills it, and reports it to mDelegate with a success or failure code.
 * For server data, every file in img_file_data is downloaded first; once all have completed,
 * addTemplate builds the views. Face and gif views are added from their own image-load callbacks,
 * so they may join the list after the success callback has handed it on. Bubble images in the
 * assets are decoded into nine-patch or plain drawables.
 */
package com.pribelor.magics.dto;

import com.pribelor.magics.app.ServiceCodes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.utils.StreamUtils;
import com.pribelor.magics.view.sticker.BitmapStickerView;
import com.pribelor.magics.view.sticker.StickerItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class BubbleContext {
	/**
	 * Asset folder that holds bubble.json and the bubble images. BubbleElement also uses it to
	 * build thumbnail paths.
	 */
	static final String FOLDER_NAME = "bubble";
	private static final String TAG = BubbleContext.class.getSimpleName();
	/**
	 * Bubble styles read from bubble.json, filled lazily by getBubbleList.
	 */
	private List<BubbleElement> mDataSource = new ArrayList<>();
	private Activity mContext;
	public OnEmojiParseDelegate mDelegate;
	/**
	 * Views from the latest parse. It is cleared at the start of each parse and is the same list
	 * passed to the delegate.
	 */
	List<BitmapStickerView> mStickerViewDataSource = new ArrayList<>();
	private static final String ENCODING = "UTF-8";
	public BubbleContext(Activity context) {
		mContext = context;
	}

	public List<BubbleElement> getBubbleList() {
		// Parses only while the list is empty, so a failed or empty parse is retried on the next
		// call.
		if (ListUtils.isEmpty(mDataSource)) {
			parseJson();
		}
		return mDataSource;
	}

	public void setDelegate(OnEmojiParseDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}

	/**
	 * Expects a JSON array whose objects each carry emotion_type. Type 1 builds a label view, 2 a
	 * StickerElement, 3 a GifElement and 4 a FaceElement; any other type is skipped. An empty or
	 * null result clears the list and calls no callback.
	 */
	public void getElementByCache(String result) {
		mStickerViewDataSource.clear();
		if (!TextUtils.isEmpty(result)) {
			try {

				JSONArray array = new JSONArray(result);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					int emotionType = jsonObject.getInt("emotion_type");
					EmojiElement emojiElement = null;
					BitmapStickerView stickerView;
					switch (emotionType) {
					case 1:
						mStickerViewDataSource.add(createLabelView(jsonObject));
						break;
					case 2:
					case 4:
						// Types 2 and 4 differ only in the element class; the view is built the
						// same way for both.
						if (emotionType == 4) {
							emojiElement = new FaceElement(mContext);
						} else {
							emojiElement = new StickerElement(mContext);
						}
						emojiElement.toEntity(jsonObject);
						stickerView = (BitmapStickerView) emojiElement
								.createView();
						mStickerViewDataSource.add(stickerView);
						break;
					case 3:
						GifElement element = new GifElement(mContext);
						element.toEntity(jsonObject);
						BitmapStickerView view = (BitmapStickerView) element
								.createView();
						mStickerViewDataSource.add(view);
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (mDelegate != null) {
					mDelegate
							.onEmojiParse(
									OnEmojiParseDelegate.EMOJI_PARSE_CALLBACK_CODE_FAILD,
									null);
				}
			}
			// This sits outside the try, so after a parse error the delegate gets the failure code
			// and then success with the views added before the error.
			if (mDelegate != null) {
				mDelegate
						.onEmojiParse(
								OnEmojiParseDelegate.EMOJI_PARSE_CALLBACK_CODE_SUCC,
								mStickerViewDataSource);
			}
		}
	}

	/**
	 * Shared with the download callbacks: how many files img_file_data lists, and how many of them
	 * have finished loading.
	 */
	int fileSize = 0;
	int downloadFileSize = 0;
	/**
	 * Kept in a field so the download callbacks can pass it to addTemplate.
	 */
	JSONObject fileJson = null;

	/**
	 * Expects an object whose metadata string holds a JSON array of element objects, plus an
	 * optional img_file_data object mapping image names to file names on the expression image
	 * server.
	 */
	public void getElementsForServer(String result) {
		mStickerViewDataSource.clear();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject resultJson = new JSONObject(result);
				String metadata = resultJson.getString("metadata");

				final JSONArray array = new JSONArray(metadata);
				if (!resultJson.isNull("img_file_data")) {
					fileJson = resultJson.getJSONObject("img_file_data");

					Iterator<String> it = fileJson.keys();
					fileSize = fileJson.length();
					downloadFileSize = 0;
					// With no files listed, the templates are built at once.
					if(fileSize != 0) {
					while (it.hasNext()) {
						String key = String.valueOf(it.next());
						// Each value must be a string; otherwise the cast throws, and the outer
						// catch reports failure.
						String value = (String) fileJson.get(key);
						String url = ServiceCodes.server("http://img.sticker.example/expression/") + value;
						ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										// Only successful loads count. For example, with 3 files
										// addTemplate runs once, on the third completion; if any
										// load fails it never runs for this response.
										downloadFileSize++;
										// build the stickers once every image file has been downloaded
										if (downloadFileSize >= fileSize) {
											try {
														addTemplate(array, fileJson);
										} catch (Exception e) {
													e.printStackTrace();
													if (mDelegate != null) {
														mDelegate
																.onEmojiParse(
																		OnEmojiParseDelegate.EMOJI_PARSE_CALLBACK_CODE_FAILD,
																		null);
													}
												}
										}
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										super.onLoadingFailed(imageUri, view,
												failReason);
										// Each failed image reports failure on its own, so several
										// failures give several callbacks.
										if (mDelegate != null) {
											mDelegate
													.onEmojiParse(
															OnEmojiParseDelegate.EMOJI_PARSE_CALLBACK_CODE_FAILD,
															null);
										}
									};
								});
					}
					}else {
						addTemplate(array, fileJson);
					}
				} else {
					addTemplate(array, fileJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mDelegate != null) {
					mDelegate
							.onEmojiParse(
									OnEmojiParseDelegate.EMOJI_PARSE_CALLBACK_CODE_FAILD,
									null);
				}
			}

		}
	}

	/**
	 * Label objects become views at once. Type 2 becomes a FaceElement and type 3 a GifElement,
	 * but only when fileJson maps the object's image_name, and each is added only after its image
	 * loads. Other types are ignored.
	 */
	final void addTemplate(JSONArray array, final JSONObject fileJson)
			throws JSONException {
		int length = array.length();
		for (int i = 0; i < length; i++) {
			final JSONObject jsonObject = array.getJSONObject(i);
			int emotionType = jsonObject.getInt("emotion_type");
			switch (emotionType) {
			case 1:
				mStickerViewDataSource.add(createLabelView(jsonObject));
				break;
			case 2: {
				final FaceElement element = new FaceElement(mContext);
				if (fileJson != null
						&& !fileJson.isNull(jsonObject.getString("image_name"))) {
					element.mImageUrl = ServiceCodes.server("http://img.sticker.example/expression/")
							+ fileJson.getString(jsonObject
									.getString("image_name"));
					ImageLoader.getInstance().loadImage(element.mImageUrl,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
									try {
										element.toEntity(jsonObject);
										element.bitmap = loadedImage;
										// The element keeps the path of the disc-cached copy of
										// the downloaded image.
										element.filePath = ImageLoader
												.getInstance()
												.getDiscCache()
												.get(element.mImageUrl)
												.getPath();
										BitmapStickerView stickerView = (BitmapStickerView) element
												.createView();
										mStickerViewDataSource
												.add(stickerView);
									} catch (Exception e) {
										// Errors here are only logged, so that element is simply
										// missing from the list.
										e.printStackTrace();
									}
								}
							});
				}
				break;
			}
			case 3: {
				final GifElement element = new GifElement(mContext);

				if (fileJson != null
						&& !fileJson.isNull(jsonObject.getString("image_name"))) {
					element.mImageUrl = ServiceCodes.server("http://img.sticker.example/expression/")
							+ fileJson.getString(jsonObject
									.getString("image_name"));
					ImageLoader.getInstance().loadImage(element.mImageUrl,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
									try {
										String path = ImageLoader
												.getInstance()
												.getDiscCache()
												.get(element.mImageUrl)
												.getPath();

										// Decodes the cached file as a GIF and uses its first
										// frame as the element's bitmap.
										GifDrawable gifFromAssets = new GifDrawable(path);
										Bitmap b = gifFromAssets.seekToPositionAndGet(0);
										element.toEntity(jsonObject);
										element.bitmap = b;
										element.filePath = path;
										BitmapStickerView stickerView = (BitmapStickerView) element
												.createView();
										mStickerViewDataSource
												.add(stickerView);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				break;
			}
			default:
				break;
			}
		}
		// Runs as soon as the loop ends. Face and gif views are added to this same list later,
		// from the load callbacks.
		if (mDelegate != null) {
			mDelegate.onEmojiParse(
					OnEmojiParseDelegate.EMOJI_PARSE_CALLBACK_CODE_SUCC,
					mStickerViewDataSource);
		}
	}

	private StickerItem createLabelView(JSONObject object)
			throws JSONException {
		LabelElement element = new LabelElement(mContext);
		element.toEntity(object);
		return (StickerItem) element.createView();
	}

	/**
	 * Opens FOLDER_NAME/name from the assets and returns null on any failure. A bitmap that
	 * carries a valid nine-patch chunk becomes a NinePatchDrawable; any other bitmap becomes a
	 * BitmapDrawable.
	 */
	public static Drawable getBubbleImage(Context context, String name) {
		Drawable drawable = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(
					BubbleContext.FOLDER_NAME + File.separator + name);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			byte[] chunk = bitmap.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				Rect padding = new Rect();
				// The chunk holds left, right, top and bottom padding as four consecutive
				// little-endian ints starting at byte 12.
				padding.left = getInt(chunk, 12);
				padding.right = getInt(chunk, 16);
				padding.top = getInt(chunk, 20);
				padding.bottom = getInt(chunk, 24);

				drawable = new NinePatchDrawable(context.getResources(), bitmap,
						chunk, padding, null);
			} else {
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(inputStream);
		}

		return drawable;
	}

	/**
	 * Masking each byte with 0xff stops sign extension. For example, bytes 0x10, 0x00, 0x00, 0x00
	 * give 16, and 0xff, 0x00, 0x00, 0x00 give 255, not -1.
	 */
	private static int getInt(byte[] chunk, int start) {

		// little endian
		return (((chunk[start + 3] & 0xff) << 8 | (chunk[start + 2] & 0xff)) << 8 | (chunk[start + 1] & 0xff)) << 8
				| (chunk[start + 0] & 0xff);
	}

	private void parseJson() {
		InputStream inputStream = null;
		try {
			inputStream = mContext.getAssets().open(
					FOLDER_NAME + "/" + "bubble.json");
			// The buffer is sized from available(), and one read is relied on to fill it with the
			// whole asset.
			int size = inputStream.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			inputStream.read(buffer);

			String json = EncodingUtils.getString(buffer, ENCODING);
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new GsonBuilder().create();
				// Gson maps the top-level JSON array onto BubbleElement fields that share the JSON
				// keys' names.
				Object o = gson.fromJson(json, BubbleElement[].class);
				if (o != null) {
					BubbleElement[] emojiEntities = (BubbleElement[]) o;
					// The list is replaced only when parsing yields an array; an exception leaves
					// it unchanged.
					mDataSource.clear();
					mDataSource.addAll(Arrays.asList(emojiEntities));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(inputStream);
		}
	}

	public interface OnEmojiParseDelegate {

		/**
		 * Code passed with a null list when parsing or a download fails.
		 */
		public static final int EMOJI_PARSE_CALLBACK_CODE_FAILD = 0x001;
		/**
		 * Code passed with the list of built views.
		 */
		public static final int EMOJI_PARSE_CALLBACK_CODE_SUCC = 0x002;

		public void onEmojiParse(int code,
				List<BitmapStickerView> stickerView);

	}

	/**
	 * A delegate for the bubble styles and the user's login; it takes no parsed sticker views.
	 */
	public static abstract class Delegate implements OnEmojiParseDelegate {

		public abstract void onUserLogin();

		public abstract void onElementsObtained(List<BubbleElement> elements);

		/**
		 * Left empty so subclasses implement only the login and elements callbacks; sticker
		 * results sent here are dropped.
		 */
		@Override
		public void onEmojiParse(int code, List<BitmapStickerView> stickerView) {
		}
	}
}
