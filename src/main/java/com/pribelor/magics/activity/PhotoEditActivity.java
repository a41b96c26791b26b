/*
 * Lets the user filter, doodle on, caption, decorate with AR stickers and attach a voice note to a
 * local photo, then flattens the result and routes it according to the functionState extra.
 * onCreate reads the intent extras and calls initViews, which binds the views, sizes the preview
 * and starts async tasks 1 and 2. The complete and circle buttons set sendTarget and call submit,
 * which starts task 103; handleMessage treats the object delivered with code 103 as the produced
 * image path and passes it to onImageReady. onImageReady returns the path to the caller, posts it
 * to live channels, or sends it to a circle, a chat or the release screen. Mode changes go through
 * setEditMode. Helper listener classes receive this activity and work on its package-visible
 * fields.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.ar.ArView;
import com.pribelor.magics.audio.AudioPlayer;
import com.pribelor.magics.audio.AudioRecorder;
import com.pribelor.magics.audio.RecordCallback;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.net.SendMessageTask;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.Marker;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.view.ArTextView2;
import com.pribelor.magics.view.ColorPaletteView2;
import com.pribelor.magics.view.DismissGate;
import com.pribelor.magics.view.ExpandListener;
import com.pribelor.magics.view.GraffitiButtonView;
import com.pribelor.magics.view.GraffitiView;
import com.pribelor.magics.view.OffsetListener;
import com.pribelor.magics.view.Panel;
import com.pribelor.magics.view.PreviewFilterView;
import com.pribelor.magics.view.SelectListener;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.AlphaAnimator;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.views.anim.TipAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Long clicks clear the graffiti. Audio state changes show or hide the audio panel. The
 * DismissGate methods decide whether text editing may be dismissed.
 */
public class PhotoEditActivity extends BaseActivity implements View.OnLongClickListener, ArView.OnAudioStateListener, DismissGate {
	/**
	 * Shows the name of the current filter; initViews sets it to the first filter name and leaves
	 * it invisible.
	 */
	TextView filterNameView = null;
	private static final String[] filterCurves = new String[] { "@curve R(0, 0)(71, 65)(194, 204)(255, 255)G(0, 0)(63, 63)(183, 183)(255, 255)B(0, 0)(74, 55)(81, 70)(189, 184)(255, 255)RGB(0, 0)(49, 52)(125, 162)(255, 255) @curve R(0, 0)(176, 162)(255, 255)G(0, 0)(90, 71)(197, 202)(255, 255)B(0, 0)(186, 191)(255, 255) @curve R(0, 0)(95, 62)(172, 189)(255, 255)G(0, 0)(62, 49)(89, 92)(95, 100)(186, 189)(255, 255)B(0, 0)(157, 145)(255, 255) @adjust shadowhighlight 39 -64 @adjust contrast 0.96 @curve RGB(0, 0)(89, 81)(165, 140)(211, 194)(255, 255)",
			"@curve R(0, 0)(55, 46)(199, 207)(255, 255)G(0, 0)(82, 76)(202, 196)(255, 255)B(0, 0)(70, 81)(194, 194)(255, 255)RGB(0, 0)(63, 94)(172, 219)(255, 255) @adjust colorbalance -0.2 -0.1 -0.14 @adjust level 0 0.92 1.04 @vignette 0.29 0.92 @adjust hsl 0 -0.17 0 @adjust whitebalance 0.11 0.99 ",
			"@curve R(0, 0)(210, 208)(255, 255)B(0, 0)(68, 90)(175, 194)(255, 255)RGB(0, 0)(46, 60)(160, 202)(255, 255) @vigblend mix 0 0 0 255 100 0.49 0.66 0.5 0.5 3 @adjust colorbalance -0.01 0 -0.04 @adjust shadowhighlight -1 -41 @vigblend multiply 0 0 0 255 100 0.62 0.91 0.5 0.5 3 @selcolor yellow(-17, 0, 0, 0) @vignette 0.36 1 @selcolor green(-3, 0, -9, 0) blue(11, 0, 0, 0) cyan(0, 16, 0, 0)",
			"@curve R(0, 0)(54, 49)(86, 89)(191, 194)(255, 255)G(0, 0)(60, 58)(121, 124)(204, 197)(255, 255)B(0, 0)(68, 68)(213, 200)(255, 255)RGB(0, 0)(65, 94)(175, 216)(255, 255) @adjust saturation 0.89 @adjust shadowhighlight -6 -41 @adjust colorbalance 0.08 -0.01 -0.13 @adjust saturation 0.86 @vignette 0.38 0.99 @adjust brightness 0.08 @adjust contrast 0.97",
			"@adjust monochrome 0 0 0 0 0 0 @adjust contrast 1.12 @adjust brightness 0.15 @adjust exposure -0.26 @adjust shadowhighlight 1 -45", "@beautify bilateral 10 4 1 @style haze -0.5 -0.5 1 1 1 @curve RGB(0, 0)(94, 20)(160, 168)(255, 255) @curve R(0, 0)(129, 119)(255, 255)B(0, 0)(135, 151)(255, 255)RGB(0, 0)(146, 116)(255, 255)" };
	/**
	 * Display labels for the filters; index 0 is the label shown when the screen opens.
	 */
	static final String[] filterNames = { "原图", "个性", "明亮", "蓝调", "恬淡", "黑白", "磨皮" };
	private static int counter = 0;
	/**
	 * Current editing mode; it stays null until initViews calls setEditMode(filter), so that first
	 * call runs the switch branch.
	 */
	PhotoEditMode editMode;
	View graffitiCompleteBtn, switchFilterTipView;
	View audioNode, miniAudioBar;
	private View audioMaskBar;
	View arBtn, recordBtn, recordStartBtn;
	View backBtn;
	View fontBtn;
	View graffitiBtn;
	View graffitiCtrl;
	View revocationBtn;
	View completeBtn;
	ImageView mpBtn;
	ImageView animationIV;
	TextView recordText;
	TextView recordTime;
	private View miniPlayBtn, miniDeleteBtn;
	/**
	 * Set in handleMessage code 2 once the filtered image path is available while the activity is
	 * active.
	 */
	boolean filterApplied;
	AnimationDrawable animationDrawable;
	AudioRecorder audioRecorder;
	private AudioPlayer audioPlayer;
	/**
	 * Output path for the composed image; buildSyntheticImage stores each saved path here, so
	 * later submits write to the same path.
	 */
	private String cachedImagePath;
	/**
	 * Path of the attached voice recording, or null; sendImage picks the SendMessageTask form by
	 * it, and deleteAudio removes the file and clears it.
	 */
	String audioFilePath;
	/**
	 * imagePath is the source file and must exist when onCreate runs; filterImagePath stays null
	 * until a filtered version exists, and toggleFilter refuses to switch without it.
	 */
	String imagePath, filterImagePath;
	/**
	 * Both are filled from the upload response in uploadToServer and read by sendLiveMessage.
	 */
	private String sourcePicName, imageId;
	/**
	 * toId and channelId may hold comma-separated ids; uploadToServer strips one trailing comma
	 * from each before use.
	 */
	private String toId, toName, toAvatar, channelId, channelName, imageUrl;
	/**
	 * One of "editor", "live", "circle", "chat" or "standard"; onCreate replaces null with
	 * "standard", and onImageReady dispatches on it.
	 */
	String functionState;
	/**
	 * Width and height of the image being sent; uploadToServer or sendImage must fill it before
	 * the message builders read indexes 0 and 1.
	 */
	private int[] imageSize;
	/**
	 * Set by the complete button (chat) or the circle button (circle) just before submit, and read
	 * when routing the result.
	 */
	ShareTarget sendTarget;
	public ArTextView2 arTextView;
	ColorPaletteView2 colorPaletteView;
	GraffitiButtonView graffitiButtonView;
	private ArView arView;
	GraffitiView graffitiView;
	/**
	 * Created in onCreate before initViews, so it exists when handleMessage code 2 animates the
	 * filter tip.
	 */
	private TipAnimator playPopup;
	PreviewFilterView previewFilterView;
	private Marker marker = null;
	/**
	 * True while no playback is running; toggleMiniAudio flips it only after a play or stop that
	 * took effect.
	 */
	private boolean isAudioPaused = true;
	/**
	 * Set to false in onCreate; it gates the media-scan broadcast, the delayed code-16 message and
	 * the timestamped cache file.
	 */
	private boolean scanPending;
	private Panel bottomPanel;
	View panelContent;

	/**
	 * Press-and-hold handling for the record start button lives in a helper that gets this
	 * activity.
	 */
	private View.OnTouchListener recordTouchListener = new PhotoEditRecordTouchListener(this);

	/**
	 * Acts as a toggle. Asking for the mode already active returns to filter and leaves graffiti.
	 * For example, in graffiti mode setEditMode(graffiti) yields filter, which is how the back, AR
	 * and font buttons leave graffiti mode. Asking for filter while already in filter takes the
	 * first branch as well and exits graffiti again.
	 */
	private void setEditMode(PhotoEditMode mode) {
		if (mode == editMode) {
			editMode = PhotoEditMode.filter;
			exitGraffitiMode();
		} else {
			switch (mode) {
			case filter:
				exitGraffitiMode();
				break;
			case graffiti:
				enterGraffitiMode();
				break;
			default:
				exitGraffitiMode();
				break;
			}
			// The field is updated only after the enter or exit step, so those steps run while the
			// old mode is still recorded.
			editMode = mode;
		}
	}

	/**
	 * Opens ReleaseActivity only when the target is not a circle and no receiver id exists. It
	 * passes the path, the caption and its vertical position, the AR data and any audio. Every
	 * other case sends the image at once.
	 */
	private void routeToRelease(String path) {
		if (sendTarget != ShareTarget.circle && StringUtils.isEmpty(toId)) {
			hideMask();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", path);
			map.put("textTop", arTextView.getEditTextTop() + "");
			map.put("text", arTextView.getText());
			map.put("arText", arView.getGifArInfo());
			// The audio key is added only when a recording exists, so the release screen can test
			// for its presence.
			if (!StringUtils.isEmpty(audioFilePath)) {
				map.put("audiofilepath", audioFilePath);
			}
			intent(ReleaseActivity.class, map);
		} else {
			sendImage(path);
		}
	}

	/**
	 * Builds one chat message from the user, the caption, the AR data, the app's last known
	 * location and imageSize, then hands it to MessageSender. Afterwards it makes sure a local
	 * chat history exists for toId. imageSize must already be set.
	 */
	final void sendChatMessage(String id, String url, String soundPath, UserInfoBean user, String text) {
		ChatMessageBean message = new ChatMessageBean();
		message.setFromAvatar(user.getUserIcon());
		message.setFromName(user.getUserName());
		message.setTextTop(arTextView.getEditTextTop() + "");
		message.setText(text);
		message.setFromId(user.getId());
		message.setArText(arView.getGifArInfo());
		message.setToId(toId);
		message.setUrl(url);
		message.setSource_sound_name(soundPath);
		message.setLbsLongitude(PribeLorApplication.getInstance().getLocalLongitude() + "");
		message.setLbsLatitude(PribeLorApplication.getInstance().getLocalLatitude() + "");
		message.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
		message.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
		message.setWidth(imageSize[0]);
		message.setHeight(imageSize[1]);
		message.setId(id);
		message.setCreateTime(System.currentTimeMillis() + "");
		ChatMessageBean beans[] = new ChatMessageBean[] { message };
		MessageSender.sendChatMessages(this, beans);
		// With a known name, a FriendBean carries the name and avatar so the history entry can
		// show them; otherwise the history is created from the id alone.
		if (toName != null) {
			FriendBean bean = new FriendBean();
			bean.setName(toName);
			bean.setAvatar(toAvatar);
			bean.setId(toId);
			ChatMessageDao.createHistoryIfAbsent(this, bean);
		} else {
			ChatMessageDao.createHistoryForId(this, toId);
		}
	}

	/**
	 * The strings "-1" and "-2" match uploadToServer's failure and timeout codes and only show a
	 * toast. Any other value counts as success: the live cache flag is checked, the live message
	 * is sent, the AR scene screens are closed and this screen finishes. The mask is hidden in
	 * every case.
	 */
	private void handleUploadResult(String path) {
		if ("-1".equals(path)) {
			showShort(getString(R.string.send_error_retry_text));
		} else if ("-2".equals(path)) {
			showShort(getString(R.string.network_error_retry_text));
		} else {
			clearLiveCache(channelId);
			sendLiveMessage();
			AppUtils.finishActivities(ArSceneEditActivity.class);
			AppUtils.finishActivities(ArSceneSelectedActivity.class);
			AppUtils.finishActivities(ArSceneItemActivity.class);
			finishAnim();
		}
		hideMask();
	}

	/**
	 * Sends one circle message per friend IM group of the user. A null or empty group list becomes
	 * the single target "-1". The first message is also stored locally and announced with a
	 * broadcast. The network send is skipped when the privacy value is "-1".
	 */
	final void sendCircleMessage(String id, String url, String soundPath, UserInfoBean user, String text) {
		List<String> list = user.getFriendImGroups();
		if (list == null) {
			list = new ArrayList<String>();
		}
		if (list.size() <= 0) {
			list.add("-1");
		}
		List<CircleMessageBean> listMessage = new ArrayList<CircleMessageBean>();
		for (String circleId : list) {
			CircleMessageBean message = new CircleMessageBean();
			message.setFromAvatar(user.getUserIcon());
			message.setFromName(user.getUserName());
			message.setTextTop(arTextView.getEditTextTop() + "");
			message.setText(text);
			message.setUrl(url);
			message.setSource_sound_name(soundPath);
			message.setLbsLongitude(PribeLorApplication.getInstance().getLocalLongitude() + "");
			message.setLbsLatitude(PribeLorApplication.getInstance().getLocalLatitude() + "");
			message.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
			message.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
			message.setFromId(user.getId());
			message.setToId(circleId);
			message.setId(id);
			message.setWidth(imageSize[0]);
			message.setHeight(imageSize[1]);
			message.setCreateTime(System.currentTimeMillis() + "");
			listMessage.add(message);
		}
		// listMessage has at least one entry here because the group list was padded above.
		CircleMessageBean bean = listMessage.get(0);
		if (bean != null) {
			ChatMessageDao dao = new ChatMessageDao(PribeLorApplication.getInstance());
			// The locally saved message gets the full service URL from ServiceCodes, while the
			// beans sent below carry url as passed in.
			CircleMessageBean temp = new CircleMessageBean(bean);
			temp.setUrl(ServiceCodes.getServiceImageUrl(bean.getUrl()));
			dao.saveCircleMessage(temp, true);
			Intent intent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
			sendBroadcast(intent);
		}
		// The per-user cached circle region takes precedence; the user's moment privacy setting is
		// the fallback when nothing is cached.
		String result = queryCache(Constant.getCircleRegionLocalKey(PribeLorApplication.getCurrentUser().getId()));
		if (result == null) {
			result = PribeLorApplication.getCurrentUser().getMomentPrivacy() + "";
		}
		if (!"-1".equals(result)) {
			MessageSender.sendCircleMessages(this, listMessage.toArray(new CircleMessageBean[listMessage.size()]));
		}
	}

	/**
	 * Dispatches the composed image path by functionState. A local file (not an image URL) is
	 * first announced to the media scanner so galleries can see it.
	 */
	private void onImageReady(String path) {
		if (!scanPending && !StringUtils2.isImageUrl(path)) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(path)));
			sendBroadcast(intent);
		}
		if ("editor".equals(functionState)) {
			// In editor mode the launching intent is reused as the result, so its original extras
			// travel back together with the edit results.
			Intent intent = getIntent();
			intent.putExtra("path", path);
			intent.putExtra("textTop", arTextView.getEditTextTop() + "");
			intent.putExtra("text", arTextView.getText());
			intent.putExtra("arText", arView.getGifArInfo());
			if (!StringUtils.isEmpty(audioFilePath)) {
				intent.putExtra("audiofilepath", audioFilePath);
			}
			setResult(RESULT_OK, intent);
			finishAnim();
		} else if ("live".equals(functionState)) {
			handleUploadResult(path);
		} else if ("circle".equals(functionState)) {
			sendImage(path);
		} else if ("chat".equals(functionState) || "standard".equals(functionState)) {
			routeToRelease(path);
		}
	}

	/**
	 * Reads the current user's cached live message as JSON. If its channel id equals id,
	 * MyLiveActivity.needRefresh is set; for example, cached channel_id 42 and id "42" set the
	 * flag. An empty cache or a parse failure changes nothing.
	 */
	private void clearLiveCache(String id) {
		String key = MyLiveActivity.liveCacheKey(PribeLorApplication.getCurrentUser().getId());
		String liveCache = queryCache(key);
		if (!StringUtils.isEmpty(liveCache)) {
			LiveMessageBean bean = null;
			try {
				bean = AppUtils.getGson().fromJson(liveCache, LiveMessageBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bean == null) {
				return;
			}
			String oldId = bean.getChannel_id() + "";
			if (oldId.equals(id)) {
				MyLiveActivity.needRefresh = true;
			}
		}
	}

	/**
	 * Joins each receiver group, then posts the image as a multipart upload with the caption,
	 * location, size and channel fields. It returns 0 on success. It returns -1 when toId is null,
	 * the group join fails, the response is null or any other error occurs. It returns -2 when the
	 * exception text names a socket timeout. As side effects it normalizes toId and channelId,
	 * sets imageSize, and stores imageId and sourcePicName from the response.
	 */
	final int uploadToServer(String path) {
		// 0: success, -1: failure, -2: timeout
		int result = -1;
		int ret = 0;
		if (toId != null) {
			// Only one trailing comma is removed: "12,34," becomes "12,34", and the groups joined
			// are 12 and 34.
			if (toId.endsWith(",")) {
				toId = toId.substring(0, toId.length() - 1);
			}
			try {
				String ids[] = toId.split(",");
				for (String id : ids) {
					EMGroupManager.getInstance().joinGroup(id);
				}
				Map<String, String> parameter = new HashMap<String, String>();
				UserInfoBean user = PribeLorApplication.getUser(PribeLorApplication.getInstance());
				parameter.put("msg_type", "1");
				parameter.put("msg_text", arTextView.getText());
				parameter.put("client_platform", "0");
				parameter.put("tags", "");
				parameter.put("text_position", arTextView.getEditTextTop() + "");
				parameter.put("access_token", user.getAccessToken());
				parameter.put("gif_meta_data", arView.getGifArInfo() == null ? "" : arView.getGifArInfo());
				parameter.put("lbs_city", PribeLorApplication.getInstance().getLocalCity());
				parameter.put("lbs_address", PribeLorApplication.getInstance().getLocalAddress());
				parameter.put("lbs_district", PribeLorApplication.getInstance().getLocalDistrict());
				parameter.put("lbs_longitude", PribeLorApplication.getInstance().getLocalLongitude() + "");
				parameter.put("lbs_latitude", PribeLorApplication.getInstance().getLocalLatitude() + "");
				parameter.put("receiver_id", toId);
				Map<String, File> files = new HashMap<String, File>();
				// imageSize is set here and is what sendLiveMessage later copies into the group
				// messages.
				imageSize = BitmapUtils.getImageSize(path);
				files.put("image" + 0, new File(path));
				parameter.put("image" + 0 + "_width", imageSize[0] + "");
				parameter.put("image" + 0 + "_height", imageSize[1] + "");
				//获取频道id
				if (channelId != null && channelId.endsWith(",")) {
					channelId = channelId.substring(0, channelId.length() - 1);
				}
				parameter.put("channel_id", channelId == null ? "" : channelId);
				String value = HttpUtil.postMultipart(ServiceCodes.getUploadPostCode(), parameter, files, "POST");
				if (value != null) {
					JSONObject json = new JSONObject(value);
					imageId = json.optString("id");
					sourcePicName = json.optString("source_pic_name");
					// When the server names its stored picture, that picture is downloaded to the
					// same path, replacing the local file.
					if (!StringUtils.isEmpty(sourcePicName)) {
						String url = ServiceCodes.getServiceImageUrl(sourcePicName);
						FileNameUtil.downloadImage(url, path);
					}
				} else {
					ret = -1;
				}
				// result stays -1 until the post completes, so an exception thrown earlier keeps
				// the failure code unless it is a timeout.
				result = ret;
			} catch (EaseMobException e) {
				e.printStackTrace();
			} catch (Exception e) {
				String error = e.toString();
				// Timeouts are recognized by matching the exception's text, because all other
				// exceptions fall through the same catch.
				if (error.contains("java.net.SocketTimeoutException")) {
					result = -2;
				}
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Binds views and listeners. If the preview cannot load imagePath, it shows a toast and
	 * finishes. Otherwise it scales the preview to the screen width with the image's aspect ratio,
	 * starts async tasks 1 and 2 and enters filter mode.
	 */
	private void initViews() {
		backBtn = getView(R.id.back);
		recordBtn = getView(R.id.recordBtn);
		recordStartBtn = getView(R.id.recordStartBtn);
		setOnClickListener(R.id.recordBtn);
		recordStartBtn.setOnTouchListener(recordTouchListener);
		recordText = (TextView) getView(R.id.recordText);
		audioNode = getView(R.id.audioNode);
		audioMaskBar = setOnClickListener(R.id.audioMaskBar);
		arBtn = setOnClickListener(R.id.arBtn);
		mpBtn = (ImageView) setOnClickListener(R.id.mpBtn);
		mpBtn.setVisibility(View.GONE);
		arTextView = (ArTextView2) getView(R.id.arTextView);
		completeBtn = setOnClickListener(R.id.completeBtn);
		fontBtn = setOnClickListener(R.id.fontBtn);
		graffitiBtn = setOnClickListener(R.id.graffitiBtn);
		graffitiButtonView = (GraffitiButtonView) getView(R.id.graffitiBtn2);
		graffitiButtonView.setBgBitmap(BitmapUtils.getBitmapFromResource(getResources(), R.drawable.graffiti_selected_color_show));
		revocationBtn = setOnClickListener(R.id.revocation);
		revocationBtn.setOnLongClickListener(this);
		graffitiCtrl = getView(R.id.graffitiCtrl);
		arView = (ArView) getView(R.id.arView);
		arView.setOnAudioStateListener(this);
		arView.addGifAr(this, getIntentToString("gifArText"));
		graffitiView = (GraffitiView) getView(R.id.graffiti);
		graffitiView.setOnTouchStateListener(graffitiTouchListener);
		graffitiView.setOnGraffitiChangeListener(graffitiChangeListener);
		colorPaletteView = (ColorPaletteView2) getView(R.id.colorPaletteView);
		colorPaletteView.setPalette(BitmapUtils.getBitmapFromResource(getResources(), R.drawable.palette_view_ic));
		colorPaletteView.setGraffitiView(graffitiView);
		colorPaletteView.setColorBack(colorPickListener);
		previewFilterView = (PreviewFilterView) getView(R.id.previewImage);
		filterNameView = (TextView) getView(R.id.filterName);
		graffitiCompleteBtn = getView(R.id.graffitiCompleteBtn);
		graffitiCompleteBtn = setOnClickListener(R.id.graffitiCompleteBtn);
		// The error branch finishes the screen without binding the mini audio views below.
		if (!previewFilterView.loadBitmap(imagePath)) {
			showShort(getString(R.string.load_image_error_text));
			finishAnim();
		} else {
			previewFilterView.setArTextInterface(this);
			filterNameView.setText(filterNames[0]);
			previewFilterView.setFilterNameChangeListener(new PhotoEditFilterListener(this));
			switchFilterTipView = getView(R.id.switchFilterTipView);
			colorPaletteView.setPaleteSelectedColorCompleteListner(new PhotoEditSeekListener(this));
			filterNameView.setVisibility(View.INVISIBLE);
			bottomPanel = (Panel) findViewById(R.id.bottomPanel);
			bottomPanel.setOnClickListener(this);
			bottomPanel.setExpanded(true, false);
			panelContent = (LinearLayout) findViewById(R.id.panelContent);
			int[] size = BitmapUtils.getImageSize(imagePath);
			// A 1080x1440 image on a 720-pixel-wide screen gives rate 0.667, so the preview
			// becomes 720x960.
			float rate = AppUtils.getScreenWidth(this) * 1.0f / size[0];
			int w = AppUtils.getScreenWidth(this);
			int h = (int) (size[1] * rate);
			ViewMeasureUtil.setSize(previewFilterView, w, h);
			startAsyncTask(1);
			startAsyncTask(2);
			// This must follow the binding of graffitiCtrl, arTextView, the palette and the
			// graffiti views, because exitGraffitiMode touches all of them.
			setEditMode(PhotoEditMode.filter);
			if (scanPending) {
				securityHandler.sendEmptyMessageDelayed(16, 1200);
			}
			miniAudioBar = getView(R.id.miniaudiobar);
			miniPlayBtn = getView(R.id.miniPlayBtn);
			miniDeleteBtn = getView(R.id.miniDeleteBtn);
			recordTime = (TextView) getView(R.id.recordTime);
			animationIV = (ImageView) getView(R.id.animationIV);
			// The layout must give animationIV an AnimationDrawable background, or this cast
			// throws.
			animationDrawable = (AnimationDrawable) animationIV.getBackground();
			setOnClickListener(R.id.miniPlayBtn);
			setOnClickListener(R.id.miniDeleteBtn);
		}
	}

	/**
	 * Starts or stops the voice note and swaps the mini bar icon. A failed start keeps the play
	 * icon and returns before the paused flag flips.
	 */
	final void toggleMiniAudio() {
		if (isAudioPaused) {
			if (playAudio()) {
				miniPlayBtn.setBackgroundResource(R.drawable.minibar_audio_stop);
			} else {
				miniPlayBtn.setBackgroundResource(R.drawable.play_audio_ic_bk);
				return;
			}
		} else {
			stopAudio();
			miniPlayBtn.setBackgroundResource(R.drawable.play_audio_ic_bk);
		}
		isAudioPaused = !isAudioPaused;
	}

	/**
	 * Needs a network connection and a non-null result. A chat target in standard or chat mode
	 * sends to toId with type 2; every other case sends type 0 to all friend groups. A URL result
	 * is posted as JSON that refers to the existing image; a local file goes through
	 * SendMessageTask with its data uploaded.
	 */
	private void sendImage(String result) {
		if (!AppUtils.isNetworkAvailable(this)) {
			hideMask();
			showShort(getString(R.string.network_error_checking_text));
		} else {
			if (result != null) {
				String text = arTextView.getText();
				int type = 0;
				String sendId = "";
				if (sendTarget == ShareTarget.chat && ("standard".equals(functionState) || "chat".equals(functionState))) {
					type = 2;
					sendId = toId;
				} else {
					// Groups are joined with a trailing comma, so [a, b] gives "a,b,". With no
					// groups, a friend refresh is scheduled and "-1" is used.
					List<String> list = PribeLorApplication.getUser(this).getFriendImGroups();
					if (list == null || list.size() == 0) {
						FriendDao.scheduleFriendUpdateTask(this, null);
						sendId = "-1";
					} else {
						for (String id : list) {
							sendId = sendId + id + ",";
						}
					}
				}

				// sendId can be empty only on the chat branch when toId is empty.
				if (!StringUtils.isEmpty(sendId)) {
					if (StringUtils2.isImageUrl(result)) {
						// For a URL result the size comes from the original local file, since
						// there is no local copy of the edited image.
						imageSize = BitmapUtils.getImageSize(imagePath);
						UserInfoBean user = PribeLorApplication.getUser(PribeLorApplication.getInstance());
						Map<String, String> parameter = new HashMap<String, String>();
						parameter.put("sender_id", user.getUserId() + "");
						parameter.put("msg_type", type + "");
						parameter.put("msg_text", arTextView.getText());
						parameter.put("text_position", arTextView.getEditTextTop() + "");
						parameter.put("access_token", user.getAccessToken());
						parameter.put("receiver_id", sendId);
						parameter.put("img_url", result);
						parameter.put("client_platform", "0");
						parameter.put("gif_meta_data", arView.getGifArInfo());
						parameter.put("image0_width", imageSize[0] + "");
						parameter.put("image0_height", imageSize[1] + "");
						ContentTypes.setContentType("application/json");
						HttpClient2.postJsonAsync(ServiceCodes.getUploadPostNotImageCode(), this, AppUtils.getGson().toJson(parameter), postCallback);
					} else {
						imageSize = BitmapUtils.getImageSize(result);
						// The two SendMessageTask calls differ only in whether the voice recording
						// is included.
						if (audioFilePath != null) {
							new SendMessageTask(sendCallback, result, audioFilePath, text, "", sendId, imageSize[0] + "", imageSize[1] + "", type, "", arTextView.getEditTextTop() + "", arView.getGifArInfo()).execute();
						} else {
							new SendMessageTask(sendCallback, result, text, "", sendId, imageSize[0] + "", imageSize[1] + "", type, "", arTextView.getEditTextTop() + "", arView.getGifArInfo()).execute();
						}
					}
				} else {
					hideMask();
					showShort(getString(R.string.send_error_retry_edit_image));
				}
			} else {
				hideMask();
				showShort(getString(R.string.image_create_error_text));
			}
		}
	}

	/**
	 * Shows the filter-switch tip once, then records "FALSE" in the cache so later calls hide it.
	 * It advances the preview to the next filter only when a filtered image exists.
	 */
	private void toggleFilter() {
		String filterTip = queryCache("SwitchFilterTips");
		if (!"FALSE".equals(filterTip)) {
			getView(R.id.switchFilterTipView).setVisibility(View.VISIBLE);
			saveCache("SwitchFilterTips", "FALSE");
		} else {
			getView(R.id.switchFilterTipView).setVisibility(View.GONE);
		}
		if (filterImagePath == null) {
			showShort("图像美化失败！");
		} else {
			previewFilterView.shiftIndex(1);
			previewFilterView.refreshBitmaps();
			Log.i("TEST", "swithc filter");
		}
	}

	/**
	 * Does nothing when no recording is attached; otherwise it deletes the file and hides the mini
	 * audio bar.
	 */
	private void deleteAudio() {
		if (!StringUtils.isEmpty(audioFilePath)) {
			FileHelper.deleteFile(audioFilePath);
			audioFilePath = null;
			miniAudioBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on arTextView's state code: 1 resets it, 0 and 3 leave edit mode, 2 enters edit
	 * mode.
	 */
	private void toggleFontPanel() {
		if (arTextView.getState() == 1) {
			arTextView.resetState();
		} else if (arTextView.getState() == 0 || arTextView.getState() == 3) {
			arTextView.exitEditMode();
		} else if (arTextView.getState() == 2) {
			arTextView.enterEditMode();
		}
	}

	/**
	 * In graffiti mode the toggle call returns to filter mode instead of closing the screen.
	 */
	private void onBackPressedAction() {
		if (editMode == PhotoEditMode.graffiti) {
			setEditMode(PhotoEditMode.graffiti);
		} else {
			finishAnim();
		}
	}

	/**
	 * Switches touch input from the filter preview to the graffiti layer. It hides the caption,
	 * puts the AR layer into graffiti mode and shows the palette. The control bar fades in only if
	 * it was not already visible.
	 */
	private void enterGraffitiMode() {
		AppUtils.setFullScreen(this);
		arTextView.setVisibility(View.GONE);
		previewFilterView.disableTouch();
		arView.setGraffitiMode(true);
		graffitiView.enableTouch();
		graffitiView.resetLayer();
		hideGraffitiButton();
		if (graffitiCtrl.getVisibility() != View.VISIBLE) {
			graffitiCtrl.setVisibility(View.VISIBLE);
			if (graffitiButtonView.getVisibility() == View.VISIBLE) {
				graffitiButtonView.setVisibility(View.INVISIBLE);
			}
			AlphaAnimator.animateAlpha(graffitiCtrl, 0, 1, new DelayedAnimation(350));
		}
	}

	/**
	 * The network is checked before the mask appears; the composition itself runs as async task
	 * 103.
	 */
	private void submit() {
		if (!AppUtils.isNetworkAvailable(this)) {
			showShort(getString(R.string.network_error_retry_text));
		} else {
			showProgress();
			startAsyncTask(103);
		}
	}

	/**
	 * Returns the original image URL untouched when editing a chat image with no graffiti, no AR
	 * on the canvas and no earlier filter. Otherwise it draws the preview at its on-screen y
	 * offset onto a black screen-sized canvas, paints graffiti and AR on top, limits the width to
	 * 720 pixels and saves WebP. It returns null if no preview bitmap is available.
	 */
	final String buildSyntheticImage() {
		String result = null;
		if (imageUrl != null && !graffitiView.canUndo() && !arView.isArAttachedToCanvas() && !previewFilterView.hasPreviousFilter()) {
			result = imageUrl;
		} else {
			Bitmap previewBitmap = previewFilterView.getSyntheticBitmap();
			if (previewBitmap != null) {
				int[] locations = new int[2];
				previewFilterView.getLocationInWindow(locations);
				int y = locations[1];
				int realW = AppUtils.getRealWidth(this);
				int realH = AppUtils.getRealHeight(this);
				Bitmap bitmap = Bitmap.createBitmap(realW, realH, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(previewBitmap, 0, y, new Paint());
				// The draw filter is set after the preview is drawn, so anti-aliasing and bitmap
				// filtering apply to the graffiti and AR layers.
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				graffitiView.draw(canvas);
				arView.drawArs(canvas);
				if (bitmap.getWidth() > 720) {
					Matrix matrix = new Matrix();
					matrix.reset();
					// A 1080x1920 canvas gets scale 0.667 and becomes 720x1280, keeping the aspect
					// ratio.
					float scale = 720 * 1.0f / bitmap.getWidth();
					matrix.setScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				if (scanPending && cachedImagePath == null) {
					FileHelper.createDir(Constant.TEMPORARY_IMAGE_CACHE_PATH);
					result = FileNameUtil.saveWebp(bitmap, Constant.TEMPORARY_IMAGE_CACHE_PATH + "/" + new Date().getTime() + ".webp");
					cachedImagePath = result;
				} else {
					result = FileNameUtil.saveWebp(bitmap, cachedImagePath);
					cachedImagePath = result;
				}
			} else {
				postShowShort("图像生成失败！");
			}
		}
		return result;
	}

	private void hideProgress() {
		getView(R.id.maskBar).setVisibility(View.GONE);
		getView(R.id.progressBar1).setVisibility(View.GONE);
	}

	/**
	 * Shows the dimming mask, the spinner and the processing text; hideProgress and hideMask hide
	 * the mask and the spinner again.
	 */
	private void showProgress() {
		getView(R.id.maskBar).setVisibility(View.VISIBLE);
		getView(R.id.progressBar1).setVisibility(View.VISIBLE);
		setText(R.id.progressText, getString(R.string.current_processing_text));
	}

	final void hideMask() {
		getView(R.id.maskBar).setVisibility(View.GONE);
		getView(R.id.progressBar1).setVisibility(View.GONE);
	}

	/**
	 * Graffiti mode makes the small graffiti button invisible and brings up the palette.
	 */
	private void hideGraffitiButton() {
		graffitiButtonView.setVisibility(View.INVISIBLE);
		colorPaletteView.show();
	}

	/**
	 * Leaving graffiti mode removes the graffiti button from the layout and hides the palette.
	 */
	private void showGraffitiButton() {
		graffitiButtonView.setVisibility(View.GONE);
		colorPaletteView.hide();
	}

	private OffsetListener colorPickListener = new PhotoEditColorListener(this);

	/**
	 * Returns true only when playback started. The shared player is fetched and given the
	 * completion listener on first use. A "play error" message shows a playback toast; any other
	 * failure shows the invalid-file toast.
	 */
	private boolean playAudio() {
		boolean isPlaying = false;
		if (audioFilePath != null) {
			if (audioPlayer == null) {
				audioPlayer = AudioPlayer.getInstance(this);
				audioPlayer.setOnCompletionListener(playCompletionListener);
			}
			try {
				audioPlayer.play(audioFilePath);
				isPlaying = true;
			} catch (Exception e) {
				if ("play error".equals(e.getMessage())) {
					showShort(getString(R.string.play_record_error));
				} else {
					showShort(getString(R.string.record_file_invalid));
				}
			}
		}
		return isPlaying;
	}

	/**
	 * Fetches the shared player if needed so stop can be called even before anything has played.
	 */
	private void stopAudio() {
		if (audioPlayer == null) {
			audioPlayer = AudioPlayer.getInstance(this);
		}
		audioPlayer.stop();
	}

	private MediaPlayer.OnCompletionListener playCompletionListener = new PhotoEditCompletionListener(this);

	private SelectListener graffitiChangeListener = new PhotoEditToolbarListener(this);

	private ExpandListener graffitiTouchListener = new PhotoEditPanelListener(this);

	/**
	 * Must run after a successful uploadToServer, which sets imageId, sourcePicName, imageSize and
	 * a non-null, normalized toId. It stores a preview bean for LiveMessagePreviewActivity and
	 * sends a circle message. It then sends one group-chat message per id in toId, using that id
	 * as both receiver and channel.
	 */
	private void sendLiveMessage() {
		UserInfoBean user = PribeLorApplication.getUser(PribeLorApplication.getInstance());
		LiveMessageBean bean = new LiveMessageBean();
		// Ids that fail to parse become 0, while the message id falls back to -1.
		bean.setSender_id(StringUtils.parseInt(user.getId(), 0));
		bean.setSender_name(user.getUserName());
		bean.setSender_huid(StringUtils.parseInt(user.getHuId(), 0));
		bean.setSender_avatar(user.getUserIcon());
		bean.setChannel_id(StringUtils.parseInt(channelId, 0));
		bean.setCtime(System.currentTimeMillis());
		bean.setMsg_text(arTextView.getText());
		bean.setText_position(arTextView.getEditTextTop() + "");
		bean.setSource_pic_name(sourcePicName);
		bean.setId(StringUtils.parseInt(imageId, -1));
		LiveMessagePreviewActivity.pendingBean = bean;
		sendCircleMessage(imageId, sourcePicName, "", PribeLorApplication.getCurrentUser(), arTextView.getText());
		String ids[] = toId.split(",");
		List<GroupChatHistoryBean> listMessage = new ArrayList<GroupChatHistoryBean>();
		for (String id : ids) {
			GroupChatHistoryBean message = new GroupChatHistoryBean();
			message.setFromAvatar(user.getUserIcon());
			message.setFromName(user.getUserName());
			message.setGender(user.getGender());
			message.setHuid(user.getHuId());
			message.setText(arTextView.getText());
			message.setTextTop(arTextView.getEditTextTop() + "");
			message.setFromId(user.getId());
			message.setToId(id);
			message.setId(imageId);
			message.setGroupStyle("0");
			message.setLbsLongitude(PribeLorApplication.getInstance().getLocalLongitude() + "");
			message.setLbsLatitude(PribeLorApplication.getInstance().getLocalLatitude() + "");
			message.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
			message.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
			message.setUrl(sourcePicName);
			message.setArText(arView.getGifArInfo() == null ? "" : arView.getGifArInfo());
			message.setWidth(imageSize[0]);
			message.setHeight(imageSize[1]);
			message.setChannelName(channelName);
			message.setChannelId(id);
			message.setCreateTime(System.currentTimeMillis() + "");
			message.setSendState(0);
			listMessage.add(message);
		}
		MessageSender.sendGroupChatMessages(this, listMessage.toArray(new GroupChatHistoryBean[ids.length]));
	}

	/**
	 * Each callback is a helper class holding this activity, so it can reach the package-visible
	 * fields and methods.
	 */
	RecordCallback uploadListener = new PhotoEditRecordCallback(this);
	private UploadCallback sendCallback = new PhotoEditSendCallback(this);
	private HttpCallback postCallback = new PhotoEditUploadCallback(this);
	private AsyncCallback asyncListener = new PhotoEditFilterTask(this);

	/**
	 * Dismissal is allowed only while the caption is being edited.
	 */
	@Override
	public boolean canDismiss() {
		return arTextView.isEditing();
	}

	/**
	 * Ends caption editing and collapses the panel that the graffiti touch listener expanded.
	 */
	@Override
	public void onDismissed() {
		arTextView.exitEditMode();
		if (graffitiTouchListener != null) {
			graffitiTouchListener.onCollapse();
		}
	}

	/**
	 * Reverses enterGraffitiMode: the system UI is visible again, the caption returns and touch
	 * goes back to the preview. The control bar fades out over 350 ms with a task that hides it,
	 * and only if it is showing.
	 */
	public void exitGraffitiMode() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		arTextView.setVisibility(View.VISIBLE);
		previewFilterView.enableTouch();
		graffitiView.disableTouch();
		arView.setGraffitiMode(false);
		showGraffitiButton();
		if (graffitiCtrl.getVisibility() == View.VISIBLE) {
			AlphaAnimator.animateAlpha(graffitiCtrl, 1, 0, new PhotoEditHideTask(this, 350));
		}
	}

	/**
	 * Code 1 clears the progress view and resets to filter mode. Code 2 marks the filter as ready
	 * and, in filter mode, animates the tip on the filter button. Code 103 carries the composed
	 * path, or null when saving failed. Code 16 opens caption editing.
	 */
	@Override
	protected void handleMessage(int what, Object obj) {
		if (what == 1) {
			hideProgress();
			setEditMode(PhotoEditMode.filter);
			showGraffitiButton();
		} else if (what == 2) {
			// THIS_ACTIVITY_STATE guards against touching views once the screen is no longer
			// active.
			if (THIS_ACTIVITY_STATE && filterImagePath != null) {
				filterApplied = true;
				if (editMode == PhotoEditMode.filter) {
					playPopup.startAnimation(mpBtn, 0, 2);
				}
			}
		} else if (what == 103) {
			if (obj == null) {
				showShort(getString(R.string.image_save_error_check_sd_text));
				hideMask();
			} else {
				onImageReady(String.valueOf(obj));
			}
		} else if (what == 16) {
			arTextView.enterEditMode();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100001 matches the AR picker that arBtn starts; the chosen AR is added to
		// the AR layer.
		if (requestCode == 100001 && resultCode == RESULT_OK && data != null) {
			ArBean bean = (ArBean) data.getSerializableExtra("ar");
			if (bean != null) {
				arView.addAr(this, bean.getArPath(), bean, true);
			}
		}
	}

	/**
	 * Taps are consumed in priority order. First comes ending caption editing in state 3, with the
	 * keyboard hidden. Next comes releasing a selected movie AR, then undo on the revoke button.
	 * Only otherwise does the base class handle the click.
	 */
	@Override
	public void onClick(View v) {
		if (arTextView.getState() == 3) {
			AppUtils.hideKeyboardForBinder(this, arTextView.getWindowToken());
			arTextView.exitEditMode();
		} else if (arView.isSelectedMovieAr()) {
			arView.releaseSelectedMovieAr();
		} else if (v.getId() == R.id.revocation) {
			graffitiView.undo();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Reads the extras and keeps imageUrl only for chat with a real image URL. If the source file
	 * is missing, it finishes before any view is bound. setAsynchronous and playPopup must come
	 * before initViews, because initViews starts async tasks whose messages use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_edit);
		toId = getIntentToString("toId");
		toName = getIntentToString("toName");
		imagePath = getIntentToString("path");
		imageUrl = getIntentToString("imageUrl");
		toAvatar = getIntentToString("toAvatar");
		channelId = getIntentToString("channelId");
		channelName = getIntentToString("channelName");
		scanPending = false;
		functionState = getIntentToString("functionState");
		if (!"chat".equals(functionState) || !StringUtils2.isImageUrl(imageUrl)) {
			imageUrl = null;
		}
		if (functionState == null) {
			functionState = "standard";
		}
		if (imagePath == null || !new File(imagePath).exists()) {
			showShort(getString(R.string.load_image_error_text));
			finish();
		} else {
			PribeLorApplication.startLocation();
			cachedImagePath = null;
			// The first-start tip appears until it is tapped, which stores a value under this key.
			String first = queryCache("PhotoEditActivityFirstStart");
			if (first == null) {
				setOnClickListener(R.id.firstTipView).setVisibility(View.VISIBLE);
			} else {
				getView(R.id.firstTipView).setVisibility(View.GONE);
			}
			setAsynchronous(asyncListener);
			startClickSleepTime(350);
			setSoftInputStateListener(true);
			playPopup = new TipAnimator();
			initViews();
		}
	}

	/**
	 * Handles only the first back press, not key repeats. A non-filter mode returns to filter;
	 * filter mode closes the screen. Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (editMode != PhotoEditMode.filter) {
				setEditMode(PhotoEditMode.filter);
			} else {
				finishAnim();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A long press on the revoke button wipes all graffiti, while a normal tap undoes one step.
	 * True is returned for every view.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.revocation:
			graffitiView.clear();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Reacts only while the activity is active: it shows an out-of-memory toast and asks other
		// background apps to be killed.
		if (THIS_ACTIVITY_STATE) {
			showShort(getString(R.string.out_of_memory_text));
			AppUtils.killBackgroundApps(this);
		}
	}

	/**
	 * Page-end and pause analytics pair with the page-start and resume calls in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

		MobclickAgent.onResume(this);
	}

	/**
	 * State 1 passes the keyboard height to the caption and expands the panel. Any other state
	 * ends caption editing, unless text was entered or graffiti mode is active.
	 */
	@Override
	protected void onSoftInputState(int softViewState) {
		if (arTextView != null) {
			if (softViewState == 1) {
				arTextView.setSoftHeight(softInputHeight);
				if (graffitiTouchListener != null) {
					graffitiTouchListener.onExpand();
				}
			} else if (!arTextView.isTextEdited() && editMode != PhotoEditMode.graffiti) {
				onDismissed();
			}
		}
	}

	/**
	 * State 0 hides the audio mask and plays the exit animation on the audio panel if it is
	 * showing. Any other state shows the mask and animates the panel in if it was not visible.
	 */
	@Override
	public void onStateChange(int state) {
		if (state == 0) {
			audioMaskBar.setVisibility(View.GONE);
			if (audioNode.getVisibility() != View.GONE) {
				Animation animation = AnimationFactory.createAnimation(80);
				animation.setAnimationListener(new PhotoEditAnimEndListener(this));
				audioNode.startAnimation(animation);
			}
		} else {
			audioMaskBar.setVisibility(View.VISIBLE);
			if (audioNode.getVisibility() != View.VISIBLE) {
				audioNode.setVisibility(View.VISIBLE);
				AnimationSet set = AnimationFactory.createSetAnimation(100);
				audioNode.startAnimation(set);
			}
		}
	}

	/**
	 * Most buttons first leave graffiti mode through the toggling setEditMode(graffiti) call. The
	 * complete button and the circle button set the share target before submit. The graffiti
	 * buttons and the graffiti-complete button toggle graffiti mode.
	 */
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressedAction();
			break;
		case R.id.arBtn:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			startActivityForResult(new Intent(PhotoEditActivity.this, ArSelectedActivity.class), 100001);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
			break;
		case R.id.firstTipView:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			saveCache("PhotoEditActivityFirstStart", "FALSE");
			v.setVisibility(View.GONE);
			break;
		case R.id.completeBtn:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			sendTarget = ShareTarget.chat;
			submit();
			break;
		case R.id.circleBtn:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			sendTarget = ShareTarget.circle;
			submit();
			break;
		case R.id.switchFilterTipView:
			v.setVisibility(View.GONE);
			break;
		case R.id.audioMaskBar:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			onStateChange(0);
			break;
		case R.id.graffitiBtn2:
		case R.id.graffitiBtn:
			setEditMode(PhotoEditMode.graffiti);
			break;
		case R.id.fontBtn:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			toggleFontPanel();
			break;
		case R.id.recordBtn:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			v.setVisibility(View.VISIBLE);
			recordStartBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.mpBtn:
			if (editMode == PhotoEditMode.graffiti) {
				setEditMode(PhotoEditMode.graffiti);
			}
			toggleFilter();
			break;
		case R.id.miniPlayBtn:
			toggleMiniAudio();
			break;
		case R.id.miniDeleteBtn:
			deleteAudio();
			break;
		case R.id.graffitiCompleteBtn:
			setEditMode(PhotoEditMode.graffiti);
			break;

		default:
			break;
		}
	}

	/**
	 * Delegates to the base class, which returns the bound view so initViews can register a
	 * listener and keep the view in one step.
	 */
	@Override
	protected View setOnClickListener(int id) {
		return super.setOnClickListener(id);
	}
}
