/*
 * Shows a bottom share sheet over a transparent window for one ShareContent. start packs the
 * content and a full-screen flag into the Intent, and initData reads them back, dismissing when
 * the content is missing. Each platform button dispatches on getShareType(): 1 for an image only,
 * 2 for text with an image, 3 for a link. Most branches go through ShareUtil with
 * platformListener, which finishes the activity on completion. dismiss slides the sheet down by
 * bottomHeight, measured on first focus, while fading it and the shadow, and finishes when the
 * animation ends.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.model.ShareContent;
import com.pribelor.magics.utils.ShareUtil;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;

public class ShareActivity extends BaseActivity {

    /**
     * shadowLayout is the dimmed area behind the sheet; tapping it dismisses, like the cancel
     * button.
     */
    View bottomLayout, shadowLayout;
    /**
     * Measured on the first window focus; until then it is 0, so dismiss only fades the sheet
     * without sliding it.
     */
    int  bottomHeight;
	/**
	 * 需要分享的内容
	 */
    private ShareContent shareContent;
    private boolean firstFocus = true;
	
	/**
	 * The -1 request code means Android delivers no result to the caller.
	 */
	public static void start(Activity activity,boolean fullScreen,ShareContent shareContent){
		start(activity,fullScreen,shareContent,-1);
	}
    public static void start(Activity activity, boolean fullScreen, ShareContent shareContent ,int reqId)  {
        Intent intent = new Intent(activity, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra:shareContent", shareContent);
        bundle.putBoolean("extra:fullScreen", fullScreen);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,reqId);
        activity.overridePendingTransition(R.anim.share_enter_anim, 0);
	}

	@Override
	protected void initViews() {
        shadowLayout = findViewById(R.id.shadow_ll);
        bottomLayout = findViewById(R.id.bottom_ll);
        setOnClickListener(R.id.cancel_btn);
        setOnClickListener(R.id.shareWXFriend_btn);
        setOnClickListener(R.id.shareWX_btn);
        setOnClickListener(R.id.shareQQ_btn);
        setOnClickListener(R.id.shareQzone_btn);
        setOnClickListener(R.id.shareSina_btn);
        shadowLayout.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the calling screen shows through behind the shadow.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
	}

	@Override
	protected void onDestroy() {
		closing = false;
		firstFocus = true;
		   super.onDestroy();
	}


	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		// Without the content extra nothing can be shared, so the sheet closes at once.
		if(extras!=null&&extras.containsKey("extra:shareContent")){
			boolean full_screen = extras.getBoolean("extra:fullScreen");
			if(full_screen){
				AppUtils.setFullScreen(this);
			}
			shareContent = (ShareContent) extras.getSerializable("extra:shareContent");
		}else{
			dismiss();
		}
	}

    /**
     * Set when the dismiss animation starts; dismiss calls made after that are ignored.
     */
    boolean closing =false;
	public void dismiss() {
		if (!closing){
            AnimationSet animationSet = new AnimationSet(true);
            // Moves the sheet down by its own height over 120 ms while the alpha fades from 1 to
            // 0. fillAfter keeps it hidden until finish runs.
            android.view.animation.TranslateAnimation translateAnimation = new android.view.animation.TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, bottomHeight);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillAfter(true);
            animationSet.setDuration(120);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
            	@Override
            	public void onAnimationStart(Animation animation) {
            		closing = true;
            	}

            	@Override
            	public void onAnimationRepeat(Animation animation) {
            	}

            	@Override
            	public void onAnimationEnd(Animation animation) {
            		// Finishes only after the slide ends and swaps in the exit animation for the
            		// window.
            		finish();
            		overridePendingTransition(0, R.anim.share_exit_anim);
            	}
            });
            AlphaAnimation shadowAnim = new AlphaAnimation(1, 0);
            shadowAnim.setFillAfter(true);
            shadowAnim.setDuration(120);

            shadowLayout.startAnimation(shadowAnim);
            bottomLayout.startAnimation(animationSet);
        }
	}

	/**
	 * Only onComplete finishes the activity; onError and onCancel just log.
	 */
	private PlatformActionListener platformListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Log.d("", "onError");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			Log.d("", "onComplete");
			finish();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.d("", "onCancel");
		}
	};


	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		// Every click starts dismissing before the switch, so the sheet closes while the chosen
		// share call runs.
		dismiss();
		switch (view.getId()) {
            case R.id.cancel_btn:
            case R.id.shadow_ll:
                dismiss();
                break;
            case R.id.shareWXFriend_btn://微信朋友圈
                shareToWeChatFriend();
                break;
            case R.id.shareWX_btn://微信朋友
                shareToWeChat();
                break;
            case R.id.shareQzone_btn://qq空间
                shareToQzone();
                break;
            case R.id.shareQQ_btn://qq
                shareToQQ();
                break;
            case R.id.shareSina_btn://share to weibo
                shareToSina();
                break;
		}
	}

	/**分享直接到sina */
	private void shareToSina() {
		String pictureUrl = null;
		String lanDingUrl = null;
		String likeWord = null;
		
		switch (shareContent.getShareType()) {
        	case 1:// 如果是仅需要分享图片
                // For an image-only share, the image URL is both the picture and the link, with a
                // single space as text.
                ShareUtil.shareToSina(this, shareContent.getShareImageUrl(), shareContent.getShareImageUrl(), " ",  platformListener);
                break;
        	case 2:// 文字+图片
        		pictureUrl =  shareContent.getShareImageUrl();
                // The landing link falls back to the image URL when no share URL is set. Example:
                // an empty share URL with image URL "a.jpg" links to "a.jpg".
                lanDingUrl = TextUtils.isEmpty(shareContent.getShareUrl()) ? shareContent.getShareImageUrl() : shareContent.getShareUrl();
                likeWord = shareContent.getShareContent();
                ShareUtil.shareToSina(this,pictureUrl ,lanDingUrl, likeWord,  platformListener);
        		break;
        	case 3:// 文字+图片+链接
                lanDingUrl = shareContent.getShareUrl();
                likeWord = shareContent.getShareContent();
                // Link shares send only the URL and text, with no picture.
                ShareUtil.shareLinkToSina(
                        this, lanDingUrl, likeWord, platformListener);
                break;
         default:
             break;
		}
	}
	/**分享到qq */
	private void shareToQQ() {
		
		String pictureUrl = null;
		String lanDingUrl = null;
		String likeWord = null;
		
		switch (shareContent.getShareType()) {
        	case 1:// 如果是仅需要分享图片
        		ShareUtil.shareImageToQQ(this, shareContent.getShareImageUrl() ,platformListener);
        		break;
        	case 2:// 如果是文字加图片
        		pictureUrl =  shareContent.getShareImageUrl();
                lanDingUrl = TextUtils.isEmpty(shareContent.getShareUrl()) ? shareContent.getShareImageUrl() : shareContent.getShareUrl();
                likeWord = shareContent.getShareContent();
                // The app name is the title; types 2 and 3 differ only in the landing-link
                // fallback.
                ShareUtil.shareToQQ(this, getResources().getString(R.string.app_name),pictureUrl ,lanDingUrl, likeWord,  platformListener);
                break;
        	case 3:// 如果是文字加图片+链接
        		pictureUrl =  shareContent.getShareImageUrl();
                lanDingUrl = shareContent.getShareUrl();
                likeWord = shareContent.getShareContent();
                ShareUtil.shareToQQ(this, getResources().getString(R.string.app_name),pictureUrl ,lanDingUrl, likeWord,  platformListener);
            default:
                break;
        	}
	}
	/**分享到空间 */
	private void shareToQzone() {

		String lanDingUrl = null;
		String likeWord = null;
		
		
		// A single space is the text for image-only Qzone posts.
		String friendLikeString = " ";
		
		switch (shareContent.getShareType()) {
        	case 1:// 如果是仅需要分享图片
        		ShareUtil.shareToQzone(this, shareContent.getShareImageUrl(), "", friendLikeString,  platformListener);
        		break;
        	case 2:// 如果是文字加图片
                lanDingUrl = shareContent.getShareUrl();
                // 文字加图片
                likeWord = shareContent.getShareContent();
                ShareUtil.shareToQzone(this, shareContent.getShareImageUrl(), lanDingUrl, likeWord,  platformListener);
                break;
        	case 3:// 如果是文字加图片+链接
                lanDingUrl = shareContent.getShareUrl();
                likeWord = shareContent.getShareContent();
                // The link variant adds the app name as the title.
                ShareUtil.shareLinkToQzone(this, getString(R.string.app_name), shareContent.getShareImageUrl(), lanDingUrl, likeWord,  platformListener);
                break;
        }
	}

	/**分享到朋友 */
	private void shareToWeChat() {
	
		switch (shareContent.getShareType()) {
        	case 1:// 如果是仅需要分享图片
        		ShareUtil.shareImageToWeChat(this, shareContent.getShareImageUrl(), " ");
        		break;
        	case 2:// 如果是文字加图片
        		// Type 2 uses the separate WX share URL rather than getShareUrl.
        		ShareUtil.shareToWeChat(this , shareContent.getShareImageUrl(), shareContent.getWXShareUrl(), shareContent.getShareContent());
            	break;
        	case 3:// 如果是文字加图片+链接
        		// The last argument is false here and true in shareToWeChatFriend; it is the only
        		// difference between the two link shares.
        		ShareUtil.shareWebPageToWeChat(this,shareContent.getShareUrl(),shareContent.getShareContent(),false);
            	break;

        }
	}
  
	/**分享到微信朋友圈 */
	private void shareToWeChatFriend() {
		switch (shareContent.getShareType()) {
        	case 1:// 如果是仅需要分享图片
        		ShareUtil.shareToWeChatMoments(this, shareContent.getShareImageUrl() ,null," ");
        		break;
        	case 2:// 如果是文字加图片
        		ShareUtil.shareToWeChatMoments(this, shareContent.getShareImageUrl() ,shareContent.getWXShareUrl(),shareContent.getShareContent());
        		break;
        	case 3:// 如果是文字加图片+链接
        		ShareUtil.shareWebPageToWeChat(this,shareContent.getShareUrl(),shareContent.getShareContent(),true);
                break;
        }
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result =  false ;
        switch (keyCode) {
            // 4 is KeyEvent.KEYCODE_BACK; Back plays the dismiss animation instead of closing at
            // once. Other keys return false without calling super.
            case 4:
                dismiss();
                result =  true ;
                break;
        }
        return result;
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The 1 ms post runs after layout, so getHeight returns the measured sheet height that
		// dismiss later uses as its slide distance.
		if (firstFocus) {
            bottomLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					 android.view.animation.TranslateAnimation translateAnimation = new android.view.animation.TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
							 Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
					 translateAnimation.setDuration(300);
					 translateAnimation.setFillAfter(true);
					 bottomHeight = bottomLayout.getHeight();
					 bottomLayout.startAnimation(translateAnimation);
					
				}
			}, 1);
			
			
			firstFocus = false;
		}
	}

}
