/*
 * Presents a local emoji image in an overlay, from which the user can share it to social
 * platforms, save it to the album, toggle it public or private, and publish it. start passes a
 * file path and a JSON string. initData finishes when the path is missing; otherwise it builds
 * display options and an EmojiPresenter and shows the image. GIF paths play as a movie and other
 * images show as a still. Most shares load a bitmap through ImageLoader and hand it to the
 * presenter. This class is the presenter's BitmapCallback, so onBitmapLoaded then saves a PNG and
 * dispatches to the platform chosen by shareMode. The publish step communicates through
 * broadcasts, using action names passed to the base constructor.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseOverlayActivity;
import com.pribelor.magics.callback.BitmapCallback;
import com.pribelor.magics.client.ImClient;
import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.presenter.EmojiPresenter;
import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.utils.DensityUtils;
import com.pribelor.magics.utils.ShareUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.widget.EmojiPublishPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.views.LMovieImageView;

public class EmojiPublishActivity extends BaseOverlayActivity implements BitmapCallback  {
    private ImageView chooseImageView;
    private EmojiPublishPopupWindow popupWindow;
    private String imageKey;
    private LMovieImageView imageView;
    View shadowView;
    View contentView;
    String json;
    EmojiPresenter shareController;
    private TextView describeView;
    /**
     * 0 shows the private icon and 1 the public icon once toggled, and the value travels as the
     * "data" extra of the publish broadcast.
     */
    private int publicState=0;
    /**
     * Read once in initData from settings. It decides whether album saves and Qzone share images
     * get a logo drawn on them.
     */
    private boolean addLogo;
    private DisplayImageOptions displayOptions;
 
    @Override
    protected View getShadowView() {
        return shadowView;
    }

    @Override
    protected void initViews() {
    	describeView=(TextView)getView(R.id.describe_tv);
        chooseImageView=(ImageView)getView(R.id.choose_image);
        imageView=(LMovieImageView)getView(R.id.content_image);
    	shadowView = getView(R.id.shadow_ll);
        shadowView.setOnClickListener(this);
        contentView = getView(R.id.content_view);
        contentView.setOnClickListener(this);
        setOnClickListener(R.id.share_weixin_circle_btn);
        setOnClickListener(R.id.share_qq_circle_btn);
        setOnClickListener(R.id.share_sina_weibo_btn);
        setOnClickListener(R.id.share_weixin_friend_btn);
        setOnClickListener(R.id.save_to_album_btn);
        setOnClickListener(R.id.publish_btn);
        setOnClickListener(R.id.quesition_mark_btn);
        setOnClickListener(R.id.choose_image);
        setOnClickListener(R.id.bottom_close_image);
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background is made transparent so the caller's screen shows behind the shadow
        // overlay.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_publish);
    }
    /**
     * While true, onViewClick drops every click before the base class sees it.
     */
    boolean busy = false;
    @Override
    protected void onViewClick(View v) {
        if (busy)
            return;
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.bottom_close_image:
            case R.id.shadow_ll:
                finishActivity(1);
                break;
            case R.id.share_weixin_circle_btn:
                // Each share button does nothing until imageKey holds a path.
                if (!TextUtils.isEmpty(imageKey)) {
                    // A GIF shared to WeChat Moments goes straight to ShareUtil with a thumbnail
                    // and the original path, bypassing the presenter. Other files take the mode 1
                    // path.
                    if (StringUtils2.isGifPath(imageKey)) {
                        ShareUtil.shareEmojiToWeixinCircle(this,BitmapUtils.createThumbnail(imageKey),imageKey);

                    } else {
                        loadShareImage(1);
                    }
                }
                break;
            case R.id.share_qq_circle_btn:
                if (!TextUtils.isEmpty(imageKey)) {
                    // For Qzone, a GIF is decoded by ImageLoader into one bitmap and shared as
                    // soon as it loads. A failed or cancelled load shares nothing.
                    if (StringUtils2.isGifPath(getImageUri())) {
                        ImageLoader.getInstance().loadImage(getImageUri(),new ImageLoadingListener(){
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                ShareUtil.shareImageToQzone(EmojiPublishActivity.this,loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                    } else {
                        loadShareImage(4);
                    }
                }
                break;
            case R.id.share_sina_weibo_btn:
                if (!TextUtils.isEmpty(imageKey)) {
                    // Weibo and WeChat friend always take the presenter path, GIF or not, with
                    // modes 3 and 2.
                    loadShareImage(3);
                }
                break;
            case R.id.share_weixin_friend_btn:
                if (!TextUtils.isEmpty(imageKey)) {
                    loadShareImage(2);
                }
                break;
            case R.id.save_to_album_btn:
                saveToAlbum();
                break;
            case R.id.quesition_mark_btn:
                // The popup is inflated on first use and reused afterwards. The x offset moves it
                // left by half of the text width plus 30dp: a 200-pixel label with 30dp = 90 px
                // gives -145.
                if(popupWindow==null){
                    View popView= LayoutInflater.from(EmojiPublishActivity.this).inflate(R.layout.emoji_publish_popwindow, null);
                    popupWindow=new EmojiPublishPopupWindow(EmojiPublishActivity.this,popView);
                }

                popupWindow
                        .showAsDropDown(
                                describeView,
                                -(ViewMeasureUtil.measureWidth(describeView)+ DensityUtils.dipToPx(this, 30)) / 2,
                                0);
                break;

            case R.id.publish_btn:
                // Publishing only broadcasts the public/private choice and does not finish this
                // activity.
                Intent defaultIntent=new Intent("broadcase:enoji_publish");
                defaultIntent.putExtra("data",publicState);
                sendBroadcast(defaultIntent);
                break;
            case R.id.choose_image:
              togglePublicState();
                break;
        }
    }

  
    @Override
    protected synchronized void receiver(Context context, Intent intent) {
        super.receiver(context, intent);
        if ("broadcase:modify_emoticon".equals(intent.getAction())) {
            Intent defaultIntent=new Intent("broadcase_loading_confrim_success");
            sendBroadcast(defaultIntent);
        }
    }
    /**
     * Used only for the Weibo share. Success closes the overlay, while an error or a cancel leaves
     * it open.
     */
    private PlatformActionListener shareListener=new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            finish();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };
    @Override
    protected void onDestroy() {
        // shareController stays null when initData finished early for a missing key.
        if (shareController != null)
            shareController.release();
        super.onDestroy();
    }

    
    /**
     * 1 is WeChat Moments, 2 WeChat friend, 3 Sina Weibo and 4 Qzone, as switched on in
     * onBitmapLoaded. It is kept in a field because it must survive the asynchronous load.
     */
    private int shareMode;

    private void loadShareImage(int shareMode) {
        // With an empty json no share starts. A null bitmap, a failed load or a cancelled load
        // stops the flow silently before the presenter is called.
        if (!TextUtils.isEmpty(json)) {
            this.shareMode = shareMode;
            ImageLoader.getInstance().loadImage(getImageUri(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String uri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String uri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view,
                                                      Bitmap loadedImage) {
                            if (loadedImage != null) {
                                shareController
                                        .loadShareImage(uri, loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String uri, View view) {
                        }
                    });
        }
    }

    public static void start(Activity activity, String imageKey, String json,
                             int requestCode) {
        Intent intent = new Intent(activity, EmojiPublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra:key", imageKey);
        bundle.putString("extra:json", json);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }
    public EmojiPublishActivity() {
        // These five action names go to BaseOverlayActivity. receiver reacts here only to
        // "broadcase:modify_emoticon".
        super("broadcase:modify_emoticon",
                "broadcase:loading_start_intent",
                "broadcase_loading_confrim_faild",
                "broadcase_loading_confrim_success",
                "broadcase:loading_end_intent");
    }
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without "extra:key" the activity finishes at once, leaving shareController, json and
        // displayOptions null.
        if (bundle != null && bundle.containsKey("extra:key")) {
            addLogo=DaoSharedPreferences.getInstance().isSettingsAddEmojiLogo();
            // RGB_565 uses two bytes per pixel and has no alpha channel. The same placeholder
            // shows while loading, for an empty URI and on failure. These options apply only to
            // on-screen display, not to the share or save loads.
            displayOptions=new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.mipmap.staggered_loading_default_bg)
                    .showImageOnFail(R.mipmap.staggered_loading_default_bg)
                    .showImageOnLoading(R.mipmap.staggered_loading_default_bg)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            shareController = new EmojiPresenter(this);
            shareController.setBitmapCallback(this);
            imageKey = bundle.getString("extra:key");
            json = bundle.getString("extra:json");
            loadImage();
        } else {
            finish();
        }
    }
    private void loadImage(){
        if(StringUtils2.isGifPath(getImageUri())){
            ImClient.getInstance().displayMovie(getImageUri(),imageView);
        }else{
            ImageLoader.getInstance().displayImage(getImageUri(),imageView,displayOptions);
        }
    }
    private void togglePublicState(){
        // Any value other than 0 or 1 is left unchanged.
        switch(publicState){
            case 0:
               chooseImageView.setBackgroundResource(R.mipmap.emoji_public_ic);
                publicState=1;
                break;
            case 1:
                chooseImageView.setBackgroundResource(R.mipmap.emoji_private_ic);
                publicState=0;
                break;
        }
    }

    final String getImageUri() {
        return "file://" + imageKey;
    }
    private void saveToAlbum(){
         // Loads the image with ImageLoader's default options and saves it as a new PNG under
         // FileCommon's save path, drawing a logo first when addLogo is set.
         ImageLoader.getInstance().loadImage(getImageUri(),new ImageLoadingListener(){
                             @Override
                             public void onLoadingStarted(String s, View view) {

                             }

                             @Override
                             public void onLoadingFailed(String s, View view, FailReason failReason) {

                             }

                             @Override
                             public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                 String filePath;
                                 if(addLogo) {
                                     filePath=BitmapUtils.saveBitmap(EmojiPublishActivity.this,
                                             BitmapUtils.drawLogo(EmojiPublishActivity.this, loadedImage),
                                             0,
                                             FileCommon.getInstance().getSavePath(),
                                             FileCommon.getInstance().createPngFileName(),
                                             true);
                                 }else{
                                     filePath=BitmapUtils.saveBitmap(EmojiPublishActivity.this,
                                             loadedImage,
                                             0,
                                             FileCommon.getInstance().getSavePath(),
                                             FileCommon.getInstance().createPngFileName(),
                                             true);
                                 }
                                 // The loaded bitmap is recycled only after a save that returned a
                                 // path; after a failed save it is kept.
                                 if (!TextUtils.isEmpty(filePath)) {
                                     loadedImage.recycle();
                                 }

                             }

                             @Override
                             public void onLoadingCancelled(String s, View view) {

                             }
                         });
    }

    @Override
    protected void animateIn(View shadowView, View contentView) {
        // Grows the content from 0 to 1.2 around its centre over 200 ms, decelerating. Clearing
        // the animation at the end drops the filled-after transform, so the view returns to its
        // laid-out size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EmojiPublishActivity.this.contentView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.contentView.startAnimation(scaleAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the base dismiss, the result "data" is set to 2 and delivered only once the
        // fade-out ends.
        Intent defaultIntent=new Intent();
        defaultIntent.putExtra("data",2);
        animateOut(defaultIntent, getContentView(), getShadowView());
    }

    @Override
    protected void animateOut(final Intent intent,View contentView,View shadowView) {
    	// One AlphaAnimation instance runs on both views. Its end callback sets the given result
    	// and finishes.
    	AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setResultAndFinish(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shadowView.startAnimation(alphaAnimation);
        contentView.startAnimation(alphaAnimation);
    }

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		String filePath;
		if (bitmap != null) {
			// Only the Qzone share (mode 4) gets the logo when addLogo is set. Every other mode
			// saves the bitmap as is.
			if (shareMode == 4 && addLogo) {
				filePath = BitmapUtils.saveBitmap(this, BitmapUtils.drawLogo(this, bitmap), 0, FileCommon
						.getInstance().getSavePath(), FileCommon
						.getInstance().createPngFileName(), true);
			} else {
				filePath = BitmapUtils.saveBitmap(this, bitmap, 0, FileCommon
						.getInstance().getSavePath(), FileCommon
						.getInstance().createPngFileName(), true);
			}
			if (!TextUtils.isEmpty(filePath)) {
				String fileUri = "file://" + filePath;
				// Moments and Qzone take the saved file's URI and WeChat friend takes its bare
				// path. Weibo instead takes the original image URI and the bitmap itself, together
				// with shareListener.
				switch (shareMode) {
				case 1:
					ShareUtil.shareToWeixinCircle(this, fileUri);
					break;
				case 2:
					ShareUtil.shareToWeixinFriend(this, filePath, null, " ");
					break;
				case 3:
					ShareUtil.shareToSinaWeibo(EmojiPublishActivity.this, getImageUri(),
							this.getString(R.string.app_name), " ", bitmap,shareListener);
					break;
				case 4:
					ShareUtil.shareToQzone(this, fileUri, null);
					break;
				}
				// The bitmap is recycled right after dispatch, but only when the save produced a
				// path.
				bitmap.recycle();
			}
		}
		
	}

}
