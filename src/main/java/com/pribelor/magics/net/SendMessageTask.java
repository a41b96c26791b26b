/*
 * Sends one message in the background. submitMessage gathers the text fields, the location from
 * the application and the image and optional sound files. It posts them through
 * HttpUtil.postMultipart to messagePictureUrl and yields the JSON answer or null. handleResult
 * then runs on the main thread and turns that into onSuccess or onFailure on the UploadCallback.
 * The access token is read once in the constructor, so a user must be available when the task is
 * built.
 */
package com.pribelor.magics.net;

import android.os.AsyncTask;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageTask extends AsyncTask {

	private UploadCallback callback;
	private String imagePath, soundPath;
	private String msgText;
	private int msgType;
	private String receiverId;
	private String tags;
	private String accessToken;
	private String channelId;
	private String imageWidth, imageHeight;
	private String textPosition, gifMetaData;

	/**
	 * Leaves soundPath null, so no sound part is sent.
	 */
	public SendMessageTask(UploadCallback callback, String imagePath, String msgText, String tags, String receiverId,
                           String imageWidth, String imageHeight, int msgType, String channelId, String textPosition,
                           String gifMetaData) {
		this.callback = callback;
		this.imagePath = imagePath;
		this.channelId = channelId;
		this.msgText = msgText;
		this.tags = tags;
		// Drops one trailing comma: "12,34," becomes "12,34", while "12,," keeps one.
		this.receiverId = receiverId != null && receiverId.endsWith(",") ? receiverId.substring(0, receiverId.length()
				- 1) : receiverId;
		this.msgType = msgType;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.gifMetaData = gifMetaData;
		this.textPosition = textPosition;
		accessToken = PribeLorApplication.getUser(null).getAccessToken();
	}

	public SendMessageTask(UploadCallback callback, String imagePath, String soundPath, String msgText, String tags,
                           String receiverId, String imageWidth, String imageHeight, int msgType, String channelId,
                           String textPosition, String gifMetaData) {
		this.callback = callback;
		this.imagePath = imagePath;
		this.soundPath = soundPath;
		this.channelId = channelId;
		this.msgText = msgText;
		this.tags = tags;
		this.receiverId = receiverId != null && receiverId.endsWith(",") ? receiverId.substring(0, receiverId.length()
				- 1) : receiverId;
		this.msgType = msgType;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.gifMetaData = gifMetaData;
		this.textPosition = textPosition;
		accessToken = PribeLorApplication.getUser(null).getAccessToken();
	}

	protected String submitMessage(String... poi) {
		Map<String, String> txtMap = new HashMap<String, String>();
		txtMap.put("msg_type", "" + msgType);
		txtMap.put("msg_text", msgText);
		// Location fields are read when the task runs, not when it is built.
		txtMap.put("lbs_city", PribeLorApplication.getInstance().getLocalCity());
		txtMap.put("lbs_address", PribeLorApplication.getInstance().getLocalAddress());
		txtMap.put("lbs_district", PribeLorApplication.getInstance().getLocalDistrict());
		txtMap.put("lbs_longitude", PribeLorApplication.getInstance().getLocalLongitude() + "");
		txtMap.put("lbs_latitude", PribeLorApplication.getInstance().getLocalLatitude() + "");
		txtMap.put("text_position", textPosition);
		txtMap.put("client_platform", "0");
		txtMap.put("gif_meta_data", gifMetaData);
		txtMap.put("tags", tags);
		txtMap.put("access_token", accessToken);
		txtMap.put("receiver_id", receiverId);
		txtMap.put("channel_id", channelId);
		Map<String, File> fileMap = new HashMap<String, File>();
		fileMap.put("image0", new File(imagePath));
		// String concatenation turns a null width or height into the text "null".
		txtMap.put("image0_width", "" + imageWidth);
		txtMap.put("image0_height", "" + imageHeight);
		// The sound file goes as sound0 only when soundPath is non-empty.
		if (!StringUtils.isEmpty(soundPath)) {
			fileMap.put("sound0", new File(soundPath));
		}
		try {
			String content = HttpUtil.postMultipart(HttpUtil.messagePictureUrl, txtMap, fileMap, "POST");
			Logger.error(" content =  " + content);
			// A non-200 answer gives null; any exception, from the upload or from JSON parsing, is
			// caught below and also gives null.
			if (content != null) {
				JSONObject object = new JSONObject(content);
				String sourcePicName = object.optString("source_pic_name");
				// An answer counts as success only when it names source_pic_name; the local image
				// path is then passed to FileNameUtil with that server image URL.
				if (!StringUtils.isEmpty(sourcePicName)) {
					FileNameUtil.cacheFileForUrl(ServiceCodes.getServiceImageUrl(sourcePicName), imagePath);
					return object.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void handleResult(String content) {
		if (content == null) {
			callback.onFailure();
		} else {
			try {
				JSONObject object = new JSONObject(content);
				// optInt gives 0 for a missing id, so the id becomes "0"; missing names become
				// empty strings.
				callback.onSuccess("" + object.optInt("id"), object.optString("source_pic_name"),
						object.optString("source_sound_name"));
			} catch (JSONException e) {
				callback.onFailure();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Raw AsyncTask: the params are ignored and the result is submitMessage's String or null.
		return submitMessage();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread, so the callback may touch views.
		handleResult((String) result);
	}
}
