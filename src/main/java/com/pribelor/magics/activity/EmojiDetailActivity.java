/*
 * Shows one Emoticon, passed in the launch intent, as a popup card with a scale-in entrance and a
 * fade-out exit, and offers sharing, saving to the album, editing and collecting. GIF URLs are
 * displayed through ImClient and other URLs through Universal Image Loader. Non-GIF sharing goes
 * through loadImageForShare, which records shareMode before asking for the image. onBitmapLoaded
 * then saves a PNG, adding the logo only for QQ, and makes the matching ShareUtil call and share
 * report. Collecting sends request 1, whose reply hides the collect button.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.callback.BitmapCallback;
import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.entity.Emoticon;
import com.pribelor.magics.client.ImClient;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.presenter.EmojiPresenter;
import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.utils.ShareUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.c.a.a.a.b.f_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratatec.basic.views.LMovieImageView;

import org.json.JSONException;

/**
 * 表情详例页面
 */
public class EmojiDetailActivity extends BaseActivity implements BitmapCallback, ResponseListener {

	private LMovieImageView contentImage;
	EmojiPresenter presenter;
	private RequestManager requestManager;
	View shadowView;
	View contentView;
	Emoticon emoticon;
	/**
	 * While true, onViewClick drops every click, close included.
	 */
	boolean busy = false;

	private DisplayImageOptions options;

	/**
	 * Branch selector for onBitmapLoaded: 0 QQ, 1 Weibo, 2 WeChat friend, 3 WeChat circle.
	 */
	private int shareMode;

	/**
	 * Read from settings in initData; it affects only the QQ mode 0.
	 */
	private boolean addLogo;

	/**
	 * Handed only to the Weibo share call.
	 */
	private PlatformActionListener shareListener = new ShareActionListener(this);
	
	/**
	 * The mode is stored before the image request because onBitmapLoaded switches on it; with no
	 * emoticon nothing is requested and the mode stays as it was.
	 */
	private void loadImageForShare(int mode) {
		if (emoticon != null) {
			shareMode = mode;
			f_2.a().a(getImageUrl(), new DetailLoadCallback(this));
		}
	}
	
	/**
	 * The Emoticon travels as a Parcelable under extra:key, which initData requires. Zero
	 * transition animations leave the entrance to the scale animation started on first focus.
	 */
	public static void start(Activity from, Emoticon emoticon) {
		Intent intent = new Intent(from, EmojiDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra:key", emoticon);
		intent.putExtras(bundle);
		from.startActivity(intent);
		from.overridePendingTransition(0, 0);
	}

	/**
	 * GIF URLs go to ImClient; other URLs use Universal Image Loader with the placeholder options
	 * from initData, so options must be built before this runs.
	 */
	private void loadImage() {
		if (emoticon != null) {
			String url = getImageUrl();
			if (StringUtils2.isGif(url)) {
				ImClient.getInstance().display(url, contentImage);
			} else {
				ImageLoader.getInstance().displayImage(getImageUrl(), contentImage, options);
			}
		}
	}

	/**
	 * Tagged 1 so onResponse shows the success toast and hides the button; a JSONException from
	 * the call is only logged.
	 */
	private void collect() {
		if (emoticon != null) {
			try {
				requestManager.setRequestId(1);
				requestManager.collectEmoticon(emoticon.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveToAlbum() {
		f_2.a().a(getImageUrl(), new SaveAlbumCallback(this));
	}

	/**
	 * Requires a non-null emoticon with a render_img; every share path and saveToAlbum read the
	 * URL from here.
	 */
	final String getImageUrl() {
		String url = emoticon.render_img.getImageUrl();
		return url;
	}

	/**
	 * Limits the entrance animation and the first-time tip to the first focus gain.
	 */
	private boolean firstFocus = true;

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// A null bitmap, or a save that returns an empty path, shares and reports nothing.
		if (bitmap != null) {
			String savePath = "";
			// Only QQ with the logo setting on gets the logo drawn; every other case saves the
			// bitmap unchanged.
			if (shareMode == 0 && addLogo == true) {
				savePath = BitmapUtils.saveBitmap(this, BitmapUtils.addLogo(this, bitmap), 0, FileCommon.getInstance().getSavePath(), FileCommon.getInstance().createPngFileName(),
						Boolean.TRUE);
			} else {
				savePath = BitmapUtils.saveBitmap(this, bitmap, 0, FileCommon.getInstance().getSavePath(), FileCommon.getInstance().createPngFileName(), Boolean.TRUE);
			}
			if (TextUtils.isEmpty(savePath) == false) {
				String fileUrl = "file://" + savePath;
				switch (shareMode) {
				case 0:
					ShareUtil.shareToQq(this, fileUrl, null);
					requestManager.reportShare(emoticon.id, 0);
					break;
				case 1:
					ShareUtil.shareToWeibo(this, getImageUrl(), getImageUrl(), " ", bitmap, shareListener);
					requestManager.reportShare(emoticon.id, 1);
					break;
				case 2:
					ShareUtil.shareToWeixinFriend(this, savePath, null, " ");
					requestManager.reportShare(emoticon.id, 2);
					break;
				case 3:
					ShareUtil.shareToWeixinCircle(this, fileUrl);
					// The WeChat circle share is reported with type 2, the same as WeChat friend.
					requestManager.reportShare(emoticon.id, 2);
					break;

				default:
					break;
				}
				// Recycling happens only on the successful-save branch, after the share calls.
				bitmap.recycle();
			}
		}
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without the extra the activity finishes, and requestManager, options and presenter are
		// left unset.
		if (bundle == null || bundle.containsKey("extra:key") == false) {
			finish();
		} else {
			addLogo = DaoSharedPreferences.getInstance().isSettingsAddEmojiLogo();
			requestManager = RequestManager.getInstance(this);
			requestManager.setResponseListener(this);
			// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and one placeholder
			// covers an empty URI, a failure and loading.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.mipmap.staggered_loading_default_bg)
					.showImageOnFail(R.mipmap.staggered_loading_default_bg)
					.showImageOnLoading(R.mipmap.staggered_loading_default_bg)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			emoticon = (Emoticon) bundle.getParcelable("extra:key");
			presenter = new EmojiPresenter(this);
			presenter.setCallback(this);
			if (emoticon != null) {
				loadImage();
			}
		}
	}

	/**
	 * A 250 ms fade from opaque to transparent; fillAfter keeps the card invisible once the fade
	 * ends.
	 */
	public void startExitAnimation() {
		AlphaAnimation as = new AlphaAnimation(1, 0);
		as.setFillAfter(true);
		as.setDuration(250);
		as.setAnimationListener(new FadeOutListener(this));
		contentView.startAnimation(as);
	}

	@Override
	protected void initViews() {
		contentImage = (LMovieImageView) getView(R.id.content_image);
		shadowView = getView(R.id.shadow_ll);
		// Tapping the shadow closes the card; taps on the card itself reach the default branch of
		// onViewClick and do nothing.
		shadowView.setOnClickListener(this);
		contentView = getView(R.id.content_view);
		contentView.setOnClickListener(this);
		setOnClickListener(R.id.share_weixin_circle_btn);
		setOnClickListener(R.id.share_qq_circle_btn);
		setOnClickListener(R.id.share_sina_weibo_btn);
		setOnClickListener(R.id.share_weixin_friend_btn);
		setOnClickListener(R.id.save_to_album_btn);
		setOnClickListener(R.id.edit_btn);
		setOnClickListener(R.id.collect_btn);
		setOnClickListener(R.id.bottom_close_image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from EmojiDetailTipsActivity, which returns RESULT_OK when its tip
		// image is tapped; that replays the edit button click.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				onViewClick(getView(R.id.edit_btn));
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Transparent window background, so the screen underneath stays visible around the shadow
		// and card.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emoji_detail);
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}

	/**
	 * Shows the collect-failure text whatever requestId failed.
	 */
	@Override
	public void onFailure(String error, int requestId, int acctionCode) {
		showShort(getString(R.string.faild_collect));
	}

	/**
	 * Back plays the exit fade instead of finishing at once; all other keys return false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startExitAnimation();
			return true;
		}
		return false;
	}

	@Override
	public void onResponse(Object response, int requestId) {
		// 1: collect request
		if (requestId == 1) {
			showShort(getString(R.string.favorite_seccessfully));
			getView(R.id.collect_btn).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onViewClick(View v) {
		if (busy == false) {
			super.onViewClick(v);
			switch (v.getId()) {
			case R.id.shadow_ll:
			case R.id.bottom_close_image:
				startExitAnimation();
				break;
			case R.id.edit_btn:
				if (emoticon != null) {
					// Clears the stored edit page cache before the editor opens with this
					// emoticon's data.
					DaoSharedPreferences.getInstance().setEmojiEditPageCache("");
					EmojiEditActivity.startWithJson(this, emoticon.data);
					v.postDelayed(new EditDelayRunnable(this), 20);
				}
				break;
			case R.id.share_weixin_circle_btn:
				// GIFs skip loadImageForShare and its PNG save and use a dedicated callback; only
				// the WeChat circle and QQ buttons have this branch.
				if (StringUtils2.isGif(getImageUrl())) {
					f_2.a().a(getImageUrl(), new ShareWeixinCallback(this));
				}else{
					loadImageForShare(3);
				}
				break;
			case R.id.share_qq_circle_btn:
				if (StringUtils2.isGif(getImageUrl())) {
					f_2.a().a(getImageUrl(), new ShareQqCallback(this));
				} else {
					loadImageForShare(0);
				}
				break;
			case R.id.share_sina_weibo_btn:
				loadImageForShare(1);
				break;
			case R.id.share_weixin_friend_btn:
				loadImageForShare(2);
				break;
			case R.id.save_to_album_btn:
				saveToAlbum();
				break;
			case R.id.collect_btn:
				collect();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstFocus) {
			// Grows from 0 to 1.2 times size around the card's centre in 200 ms; fillAfter holds
			// the 1.2 scale, and ScaleInListener receives the animation events.
			ScaleAnimation as = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			as.setFillAfter(true);
			as.setInterpolator(new DecelerateInterpolator());
			as.setDuration(200);
			as.setAnimationListener(new ScaleInListener(this));
			contentView.startAnimation(as);
			// On the first visit only, opens the tip over the edit button with request code 1,
			// which onActivityResult handles.
			if (DaoSharedPreferences.getInstance().isFristEmojiDetail()) {
				EmojiDetailTipsActivity.start(this, getView(R.id.edit_btn), 1);
			}
			firstFocus = false;
		}
	}
}
