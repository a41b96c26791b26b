/*
 * Sends the app's HTTP requests and hands each answer to the listeners of the RequestManager it
 * was made through. Gets, posts and deletes go through HttpClient2 with an Answer that carries the
 * request id current at call time. File uploads run on one shared background thread and post their
 * result back to the main looper; the save methods instead upload on the caller's thread and
 * return the result without notifying anyone. Every delivery goes through targets(): the set
 * listener comes first, then the added ones. Paging arrays and the current user's access token
 * become URL parameters through paged() and withToken().
 */
package com.pribelor.magics.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.MeEventPage;
import com.pribelor.magics.entity.PraiseListBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.http.HttpUtils;
import com.dratatec.basic.http.Param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The requests of the emoji, video and user-center screens. One instance a Context: the
 * listener set (setResponseListener) or added (addResponseListener, register) on it gets every
 * answer of the requests made through it until it is removed (removeResponseListener), with the request id that was set (setRequestId and its
 * other names) when the request was made. Answers arrive on the main thread.
 */
public class RequestManager {
	/**
	 * Base of the resource URLs; each request appends its own path, such as groups or
	 * emoticons/{id}/collect.
	 */
	static final String API = ServiceCodes.SERVICE_URL + "/hatu/resource/magics/";
	/**
	 * Message given to the listeners, with status 0, when HttpClient2 reports a failure that has
	 * no status code.
	 */
	private static final String NETWORK_ERROR = "网络异常，请检查本地网络！";
	/**
	 * Context keys are weak, and the manager is held only through a WeakReference because it holds
	 * its Context strongly; a strong value would keep the key reachable, so the entry would never
	 * be dropped. A manager that nothing else refers to can be collected, and the next getInstance
	 * then makes a new one with no listeners and request id 0, so callers keep the instance they
	 * registered on.
	 */
	private static final Map<Context, WeakReference<RequestManager>> INSTANCES = new WeakHashMap<Context, WeakReference<RequestManager>>();
	/**
	 * One worker thread, so uploads queued by upload() run one after another in the order they
	 * were made; the blocking save methods do not use it.
	 */
	private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();

	private final Context context;
	/**
	 * The single set listener; it gets each answer ahead of the added ones.
	 */
	private ResponseListener responseListener;
	/**
	 * Added listeners in the order they were added, without duplicates as judged by equals.
	 */
	private final List<ResponseListener> listeners = new ArrayList<ResponseListener>();
	/**
	 * Copied into each request when it is made, so changing it later leaves answers already on
	 * their way alone. Example: setRequestId(3), requestGroups(), setRequestId(4) gives the groups
	 * answer id 3.
	 */
	private int requestId;

	private RequestManager(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads asking for the same Context get one manager; a cleared
	 * WeakReference counts as a missing entry and is replaced.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		WeakReference<RequestManager> ref = INSTANCES.get(context);
		RequestManager manager = ref == null ? null : ref.get();
		if (manager == null) {
			manager = new RequestManager(context);
			INSTANCES.put(context, new WeakReference<RequestManager>(manager));
		}
		return manager;
	}

	/**
	 * Replaces the previous set listener; null leaves only the added ones. A listener that is both
	 * set and added still hears each answer once, see targets().
	 */
	public void setResponseListener(ResponseListener listener) {
		this.responseListener = listener;
	}

	public void addResponseListener(ResponseListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void register(ResponseListener listener) {
		addResponseListener(listener);
	}

	/**
	 * Removes only from the added list; the set listener stays until setResponseListener replaces
	 * it.
	 */
	public void removeResponseListener(ResponseListener listener) {
		listeners.remove(listener);
	}

	/**
	 * setRequestCode, setRequestType, setRequestFlag, setType and setPage all write this same
	 * field, so whichever ran last before a request decides its id; setPage adds no paging
	 * parameter.
	 */
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setRequestCode(int requestCode) {
		this.requestId = requestCode;
	}

	public void setRequestType(int requestType) {
		this.requestId = requestType;
	}

	public void setRequestFlag(int requestFlag) {
		this.requestId = requestFlag;
	}

	public void setType(int type) {
		this.requestId = type;
	}

	public void setPage(int page) {
		this.requestId = page;
	}

	// ---- sticker groups ----

	public void requestGroups() {
		get(API + "groups", null);
	}

	public void requestGroupContents(String packageId) {
		get(API + "groups/" + packageId, null);
	}

	// ---- emoticons, faces, gifs (paging: {page, count}) ----

	public void loadEmoticons(int[] paging) {
		get(paged(API + "emoticons", paging), null);
	}

	/** The emoticons that users published as public (the emoji list's find tab). */
	public void loadPublicEmoticons(int[] paging) {
		get(paged(API + "emoticons/public", paging), null);
	}

	public void deleteEmoticon(String id) {
		HttpClient2.delete(context, withToken(API + "emoticons/" + id), new Answer(requestId, null));
	}

	/** Declared with the JSONException that its caller (EmojiDetailActivity) catches. */
	public void collectEmoticon(String id) throws JSONException {
		post(API + "emoticons/" + id + "/collect", json("access_token", token()));
	}

	public void reportShare(String id, int platform) {
		post(API + "emoticons/" + id + "/share", json("access_token", token(), "platform", String.valueOf(platform)));
	}

	public void requestFaceList(int[] paging) {
		get(paged(API + "faces", paging), null);
	}

	public void deleteFace(String id) {
		HttpClient2.delete(context, withToken(API + "faces/" + id), new Answer(requestId, null));
	}

	public void requestGifList(int[] paging) {
		get(paged(API + "gifs", paging), null);
	}

	/**
	 * Uploads a face picture with its feature points and blocks until the answer (the caller runs
	 * off the main thread).
	 */
	public BasicInternetRetBean saveEmojiFace(String accessToken, String filePath, String eyeLeftX, String eyeLeftY,
			String eyeRightX, String eyeRightY, String mouthX, String mouthY, String chinX, String chinY,
			String width, String height, int type) {
		// Each coordinate goes as a text part under its own name, and the picture goes as the file
		// part image0.
		Map<String, String> text = new HashMap<String, String>();
		text.put("access_token", accessToken);
		text.put("eye_left_x", eyeLeftX);
		text.put("eye_left_y", eyeLeftY);
		text.put("eye_right_x", eyeRightX);
		text.put("eye_right_y", eyeRightY);
		text.put("mouth_x", mouthX);
		text.put("mouth_y", mouthY);
		text.put("chin_x", chinX);
		text.put("chin_y", chinY);
		text.put("width", width);
		text.put("height", height);
		text.put("type", String.valueOf(type));
		Map<String, File> files = new HashMap<String, File>();
		files.put("image0", new File(filePath));
		// Runs on the calling thread and returns the uploader's result; no listener is notified.
		return new MultipartUploader().upload(API + "faces", text, files);
	}

	/**
	 * Uploads a made emoticon (the picture or zip at path; the stickers it was made of are
	 * already drawn into it) and blocks until the answer (the caller runs off the main thread).
	 */
	public BasicInternetRetBean saveEmoji(List<?> stickers, String path, int width, int height, int status) {
		Map<String, String> text = new HashMap<String, String>();
		text.put("access_token", token());
		text.put("width", String.valueOf(width));
		text.put("height", String.valueOf(height));
		text.put("status", String.valueOf(status));
		Map<String, File> files = new HashMap<String, File>();
		files.put("image0", new File(path));
		return new MultipartUploader().upload(API + "emoticons", text, files);
	}

	/**
	 * Uploads the picture at filePath as the user's profile background and blocks until the
	 * answer, the user (the caller runs off the main thread).
	 */
	public BasicInternetRetBean saveProfileBackground(String accessToken, String filePath) {
		Map<String, String> text = new HashMap<String, String>();
		text.put("access_token", accessToken);
		Map<String, File> files = new HashMap<String, File>();
		files.put("image0", new File(filePath));
		return new MultipartUploader().upload(API + "users/background", text, files);
	}

	// ---- videos ----

	public void uploadVideo(String videoPath) {
		Map<String, String> text = new HashMap<String, String>();
		text.put("access_token", token());
		Map<String, File> files = new HashMap<String, File>();
		files.put("video0", new File(videoPath));
		// Queued on UPLOADS; the listeners get the result later, on the main thread, with the id
		// that is current now.
		upload(API + "videos/upload", text, files);
	}

	public void releaseVideo(String imagePath, String videoPath, int type, int width, int height, String groupIds) {
		Map<String, String> text = new HashMap<String, String>();
		text.put("access_token", token());
		text.put("type", String.valueOf(type));
		text.put("width", String.valueOf(width));
		text.put("height", String.valueOf(height));
		// groupIds is sent as given under receiver_id, and the picture and the video go as two
		// file parts.
		text.put("receiver_id", groupIds);
		Map<String, File> files = new HashMap<String, File>();
		files.put("image0", new File(imagePath));
		files.put("video0", new File(videoPath));
		upload(API + "videos", text, files);
	}

	// ---- circles and user pages (paging: {page, pageSize}) ----

	public void requestHotCircles(int[] paging) {
		get(paged(API + "circles/hot", paging), null);
	}

	public void requestNewCircles(int[] paging) {
		get(paged(API + "circles/new", paging), null);
	}

	public void requestUserCenter(String userId, int[] paging) {
		get(paged(API + "users/" + userId + "/center", paging), null);
	}

	/** Answers with the MeEventPage held in the first of the answer's entities. */
	public void requestUserEvents(String userId, String accessToken, int[] paging) {
		get(HttpUtils.request(paged(API + "users/" + userId + "/events", paging), new Param("access_token", accessToken)),
				MeEventPage.class);
	}

	// ---- the account and praise service ----

	/** Answers with the name the server saved. */
	public void modifyUserName(String name, String password, String accessToken) {
		String passwd;
		try {
			// If encryption throws, the listeners get the exception message with status 0 at once,
			// on the calling thread, and no request is sent.
			passwd = TripleDesCipher.encrypt(password);
		} catch (Exception e) {
			notifyFailure(requestId, e.getMessage(), 0);
			return;
		}
		// Posts to the account service's URL from ServiceCodes rather than under API, with the
		// token in the JSON body, so withToken is not involved.
		HttpClient2.post(ServiceCodes.getUserEditCode(), context,
				json("name", name, "passwd", passwd, "access_token", accessToken), new Answer(requestId, null) {
					@Override
					public Object parseResponse(String response) {
						try {
							// optString gives an empty string when the answer has no name; a body
							// that is not a JSON object becomes an IllegalStateException.
							return new JSONObject(response).optString("name");
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}
				});
	}

	/** Answers with the PraiseListBean[] of the given message ids. */
	public void getPraiseList(String accessToken, String messageIds) {
		HttpClient2.get(context, ServiceCodes.getPraiseListCode(accessToken, messageIds),
				new Answer(requestId, null) {
					@Override
					public Object parseResponse(String response) {
						// The whole body has to be a JSON array for Gson to read it as
						// PraiseListBean[].
						return new Gson().fromJson(response, PraiseListBean[].class);
					}
				});
	}

	/** Deletes the user's own picture message. */
	public void deleteMessage(String messageId) {
		// The token is handed to ServiceCodes, which builds the whole URL.
		HttpClient2.delete(context, ServiceCodes.getDeleteLiveImageCode(token(), messageId), new Answer(requestId, null));
	}

	public void praise(String accessToken, String messageId) {
		HttpClient2.post(ServiceCodes.getPraiseCode(), context, json("access_token", accessToken, "hmsg_id", messageId),
				new Answer(requestId, null));
	}

	// ---- plumbing ----

	private void get(String url, Class<?> entityType) {
		// Each get carries the access token unless the URL already has one, as in
		// requestUserEvents.
		HttpClient2.get(context, withToken(url), new Answer(requestId, entityType));
	}

	private void post(String url, String json) {
		HttpClient2.post(url, context, json, new Answer(requestId, null));
	}

	private void upload(final String url, final Map<String, String> text, final Map<String, File> files) {
		// Copied before queueing, because the field may have changed by the time the worker runs.
		final int id = requestId;
		UPLOADS.execute(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker thread, so the next queued upload starts only after this one
				// returns.
				final BasicInternetRetBean ret = new MultipartUploader().upload(url, text, files);
				// Hands the result to the main looper so the listeners run on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Code 0 is success and passes getSuccess(); any other code passes the
						// error text and the HTTP response code.
						if (ret.getCode() == 0) {
							notifyResponse(ret.getSuccess(), id);
						} else {
							notifyFailure(id, ret.getError(), ret.getResponseCode());
						}
					}
				});
			}
		});
	}

	private static String paged(String url, int[] paging) {
		// Null or a shorter array adds nothing. Example: {2, 20} adds page=2 and pageSize=20;
		// further elements are ignored.
		if (paging == null || paging.length < 2) {
			return url;
		}
		return HttpUtils.request(url, new Param("page", String.valueOf(paging[0])),
				new Param("pageSize", String.valueOf(paging[1])));
	}

	private String withToken(String url) {
		// A plain substring check: any URL that contains access_token= is left unchanged.
		return url.contains("access_token=") ? url : HttpUtils.request(url, new Param("access_token", token()));
	}

	private static String token() {
		// Reads the logged-in user's token on each call, so requests made after a new login carry
		// the new token.
		return com.pribelor.magics.app.PribeLorApplication.getCurrentUser().getAccessToken();
	}

	private static String json(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			// Reads the arguments as key, value pairs, and an odd last element is dropped.
			// Example: json("a", "1", "b") gives {"a":"1"}. A null value leaves its key out, since
			// JSONObject.put removes the key for null.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			// Rethrown unchecked, so callers need no catch.
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	/**
	 * Built fresh for each delivery, so a listener that adds or removes listeners during its
	 * callback does not disturb the loop. The set listener is skipped among the added ones by
	 * identity, so it is called once even when it is also added.
	 */
	private List<ResponseListener> targets() {
		List<ResponseListener> targets = new ArrayList<ResponseListener>();
		if (responseListener != null) {
			targets.add(responseListener);
		}
		for (ResponseListener listener : listeners) {
			if (listener != responseListener) {
				targets.add(listener);
			}
		}
		return targets;
	}

	private void notifyResponse(Object response, int id) {
		for (ResponseListener listener : targets()) {
			listener.onResponse(response, id);
		}
	}

	private void notifyFailure(int id, String message, int status) {
		for (ResponseListener listener : targets()) {
			listener.onFailure(message, id, status);
		}
	}

	/** Hands one answer of HttpClient2 to the listeners; entityType parses entities[0]. */
	private class Answer extends HttpCallback {
		private final int id;
		private final Class<?> entityType;

		Answer(int id, Class<?> entityType) {
			this.id = id;
			this.entityType = entityType;
		}

		@Override
		public Object parseResponse(String response) {
			// With no entity type, the raw body string is the answer.
			if (entityType == null) {
				return response;
			}
			try {
				// Only the first element of entities is parsed; an empty array or a missing
				// entities key throws and becomes an IllegalStateException.
				JSONArray entities = new JSONObject(response).getJSONArray("entities");
				return new Gson().fromJson(entities.getJSONObject(0).toString(), entityType);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onSuccess(Object result) {
			notifyResponse(result, id);
		}

		@Override
		public void onNoArFound(Context context) {
			// A no-result answer reaches the listeners as a success carrying an empty string, not
			// as a failure.
			notifyResponse("", id);
		}

		@Override
		public void onFailure(Context context, int statusCode, String message) {
			notifyFailure(id, message, statusCode);
		}

		@Override
		public void onFailure(Context context) {
			// This overload has no status, so NETWORK_ERROR goes out with 0.
			notifyFailure(id, NETWORK_ERROR, 0);
		}
	}
}
