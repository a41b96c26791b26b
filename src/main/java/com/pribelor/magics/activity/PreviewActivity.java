/*
 * Shows a swipeable full-screen preview of the PraiseInfo photos passed in the Intent, with a
 * bottom action bar that appears only for photos posted by someone other than the signed-in user.
 * Callers use the static start methods, which pack the photos, start index and flags into a Bundle
 * and may stash a transition bitmap in a static field; initData reads the Bundle back, and the
 * first window focus plays that bitmap once and recycles it. Deleting takes two steps: the confirm
 * dialog sends request id 1 through RequestManager, and onResponse or onFailure for id 1 then call
 * deletePhoto to update the pager, the local tables and other screens. Forwarding ends with the
 * "broadcase:photo_forward_succ" broadcast, the same action given to the base constructor, which
 * onBroadcast turns into a fade on the forward tip image.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.PreviewPagerAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity2;
import com.pribelor.magics.api.CircleApi;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.dialog.ConfirmDialog;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.entity.VideoShare;
import com.pribelor.magics.share.PraiseInfo;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.ImageHelper;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.util.PagerTransformer;
import com.pribelor.magics.view.BottomBarHelper;
import com.pribelor.magics.view.ImageOverView;
import com.pribelor.magics.view.LViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatec.basic.ActionListener;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewActivity
        extends BaseActivity2 implements ResponseListener {
    /**
     * 从聊天界面过来
     */
    private String fromId; // 如果是来看图片的话 必须过来fromId
    /*
     * 进去是图片索引
	 */
    private int defaultPosition;
    /** 当前显示的图片位置 */
    int currentPosition;
    /*
     * 图片数据切换数据集
	 */
    LViewPager viewPager;

    RequestManager messageManager;

    /**
     * Replaced by the list from the Intent in initData; deletePhoto removes entries from it in
     * place.
     */
    ArrayList<PraiseInfo> photos = new ArrayList<PraiseInfo>();
    /**
     * 聊天窗口编辑图片动画
     */
    ImageOverView animImage;
    /** 操作 */
    private BottomBarHelper bottomBar;
    /** 图片处理 */
    private ImageHelper imageHelper;
	
	/**转发动画 */
	ImageView forwardTipsImage;
	
	/**
	 * 是否隐藏发帖人头像
	 */
	boolean hideFavAndAvatar = false; 
	/**发送键 */
	private ImageButton editButton;
	private PagerAdapter adapter;
	/** 是否需要播放编辑动画 */
	private boolean animBitmap = false;
	/** 是否第一次获得焦点 */
	private boolean firstFocus = true;

	/**
	 * Static so that start, running in the calling activity, can hand the bitmap to this instance;
	 * it holds an RGB_565 copy and is cleared by releaseBitmap.
	 */
	static Bitmap transitionBitmap;

    /**
     * The shortcut code is ignored; the current photo is shared to chat from its disk-cache path
     * only when someone else posted it.
     */
    private ActionListener callback = new ActionListener ()
    {
		@Override
		public void onShortcutClick(String code) {
           boolean  fromSelf = PribeLorApplication.getCurrentUser().getId().equals(photos.get(viewPager.getCurrentItem()).getAbleFromUserId());
            if (!fromSelf){
				PraiseInfo photo = photos.get(viewPager.getCurrentItem());
				shareToChat(ImageLoader.getInstance().getDiskCache().get(photo.getAbleImageUrl()).getPath(), photo.getAbleFromName(),photo.getAbleFromAvatar(), photo.getAbleImageUrl(),photo.getAbleGifMeta());
			}
		}
	};
    
	public PreviewActivity() {
		// Passes the forward-success action to the base class; onBroadcast matches the same
		// string.
		super("broadcase:photo_forward_succ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
	}
	@Override
	protected void initViews() {
		bindClick(R.id.moreBtn);
        forwardTipsImage=(ImageView) findView(R.id.forword_tips_image);
        forwardTipsImage.setVisibility(View.INVISIBLE);
		animImage = (ImageOverView) findView(R.id.anim_image);
        animImage.setUseImageSrcBitmap(false);
        animImage.setCurrentAnimType(-1);
        animImage.setAnimFinishedAutoHide(true);
		
		editButton = (ImageButton) findView(R.id.edit_btn);
		editButton.setOnClickListener(this);
		
		viewPager = (LViewPager) findView(R.id.jPager);
		viewPager.setPageTransformer(true, new PagerTransformer());
		// Keeps two pages on each side of the current one alive, so swiping back and forth does
		// not rebuild them.
		viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Hides the actions first so that updateBottomBar only has to show them again for
                // photos from other users.
                bottomBar.hideActions();
                updateBottomBar(position);
            }
        });
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		imageHelper = new ImageHelper(this);
		defaultPosition = Math.max(getIntParam("defaultPosition"), 0);
		setClickInterval(800);
        Bundle bundle = getIntent().getExtras();
		fromId = bundle.getString("fromId");
		photos = (ArrayList<PraiseInfo>) bundle.getSerializable("data");
		hideFavAndAvatar = bundle.getBoolean("is_hidden_fav_and_avatar", false);
		// A missing fromId or an empty photo list is treated as a load error: a toast is shown and
		// the activity finishes, skipping all setup below.
		if (StringUtils.isEmpty(fromId) || ListUtils.isEmpty(photos)) {
			showToast(getString(R.string.data_loading_error_text));
			finish();
		} else {
            // Drops in-memory images before the full-size pages start loading.
            ImageLoader.getInstance().clearMemoryCache();
            animBitmap = bundle.getBoolean("extra:anim_bitmap", false);
			messageManager = RequestManager.getInstance(this);
			messageManager.register(this);
			bottomBar = new BottomBarHelper(findView(R.id.heyChatRootNode), new BottomBarHelper.OnShortCutClickListener() {

                @Override
                public void onClick(int type) {
                    onForwardClick();
                }
            });
			bottomBar.hideActions();
			// Sets the bar for index 0; later pages update it through onPageSelected.
			updateBottomBar(0);
			// refreshPager also decides whether the bottom bar or the edit button is visible.
			PagerAdapter adapter = refreshPager();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(defaultPosition);
            this.registerActionListener(callback);
            handler.sendMessageDelayed(handler.obtainMessage(1), 500);
            markRead();
		}

	}

    /**
     * The size check skips out-of-range positions: with 3 photos, position 3 leaves the bar as it
     * is.
     */
    private void updateBottomBar(int position){
        if (photos.size() > position){
            if (PribeLorApplication.getUser(this).getId().equals(photos.get(position).getAbleFromUserId())){
                bottomBar.hideActions();
            }else{
                bottomBar.showActions();
            }
        }
    }

	private void showDeleteConfirm() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle(R.string.you_sure_you_want_to_delete_this_circle);
		confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onDialogOK(ConfirmDialog confirmDialog) {
				// The server's answer to request 1 removes the photo here (onResponse, onFailure).
				messageManager.setRequestId(1);
				// Request id 1 tags this call so that onResponse and onFailure can tell the delete
				// result apart.
				messageManager.deleteMessage(photos.get(currentPosition).getAbleImageId());
				confirmDialog.cancel();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Storing "FALSE" makes the tip value non-empty, so onEvent no longer opens the first-time tip
	 * screen.
	 */
	private void resetCircleTip(){
		DaoSharedPreferences.getInstance().setFristCircleMessageTip("FALSE");
	}

	/**
	 * Wraps the one photo in a list and starts without a transition bitmap, so the slide-in window
	 * animation is used.
	 */
	public static void startSingle(final Activity activity,
			String fromId, PraiseInfo photo, int position, boolean isHidden_fav_and_avatar, int reqId) {
		ArrayList<PraiseInfo> datas = new ArrayList<PraiseInfo>();
		datas.add(photo);
		
		start(activity, fromId, datas, position,null, isHidden_fav_and_avatar , reqId);
	}

	public static void start(final Activity activity, String fromId, ArrayList<? extends PraiseInfo> photos, int position) {
        start(activity, fromId, photos, position, null, false, -1);
	}

    public static void start(final Activity activity, String fromId, ArrayList<? extends PraiseInfo> photos, int position, final Bitmap opBitmap) {
         start(activity, fromId, photos, position, opBitmap, false, -1);
	}
    /**
     * A reqId of -1 is negative, so Android starts the activity without delivering a result back.
     */
    public static void start(final Activity activity, String fromId, ArrayList<? extends PraiseInfo> photos, int position, final Bitmap opBitmap, boolean isHidden_fav_and_avatar , int reqId) {
		Intent intent = new Intent(activity, PreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fromId", fromId);
		bundle.putInt("defaultPosition", position);
		bundle.putSerializable("data", photos);
		bundle.putBoolean("is_hidden_fav_and_avatar", isHidden_fav_and_avatar);
		// The flag mirrors whether a bitmap was given, so the new instance knows to play the
		// copied bitmap on first focus.
		bundle.putBoolean("extra:anim_bitmap", opBitmap != null);
		intent.putExtras(bundle);
        if (opBitmap != null  ){
			// The copy is made before the activity starts, and the window animation is turned off
			// so the bitmap animation replaces it.
			transitionBitmap =opBitmap.copy(Bitmap.Config.RGB_565,true);
			activity.startActivityForResult(intent, reqId);
            activity.overridePendingTransition(0, 0);
        }else{
            activity.startActivityForResult(intent, reqId);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 3 passes the result up and closes, 2453 is the crop result, 2 is the
		// MoreActivity menu opened by openMore, and 1 is the tip screen opened from onEvent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
                case 3:
                    setResult(Activity.RESULT_OK, data);
                    closePage();
                    break;
                case 2453:
                    String path = imageHelper.handleCropResult(requestCode, resultCode,
                            data);
                    if (!TextUtils.isEmpty(path)) {
                        sendEvent(4, path);
                    }
                    break;
                case 2:
                    // A missing extra gives 0, which matches no case in handleMenuAction.
                    handleMenuAction(data.getIntExtra("data", 0));
                    break;
                case 1:
                    resetCircleTip();
                    break;
                }
            }
	}



	/**
	 * Action codes from the More menu: 2 share, 3 delete, 4 report, 5 download or play, 6 crop, 7
	 * mark as featured; other values do nothing.
	 */
	private void handleMenuAction(int action) {
		PraiseInfo photo;
		Map<String, Object> params = null;

		switch (action) {
		case 2: // 分享
			// A photo without a video URL is shared as itself; otherwise only the video URL is
			// shared.
			if(TextUtils.isEmpty(photos.get(viewPager.getCurrentItem()).getAbleVideoUrl())){
				ShareActivity.start(this, true, photos.get(viewPager.getCurrentItem()));
			}else{
				VideoShare mShareContent = new VideoShare();
				mShareContent.shareUrl = photos.get(viewPager.getCurrentItem()).getAbleVideoUrl();
				ShareActivity.start(this, true, mShareContent);
			}
			break;
		case 3: // 删除
			showDeleteConfirm();
			break;
		case 4: // 投诉
			params = new HashMap<String, Object>();
			photo = photos.get(viewPager.getCurrentItem());
			params.put("postId", photo.getAbleImageId());// 投诉图片的id
			openActivity(InformAgainstActivity.class, params, R.anim.push_right_in, R.anim.fade2_out_08);
			break;
		case 5: //下载视频
			openMedia();
			break;
		case 6: //裁剪头像
			cropImage();
			break;
        case 7://标记为精选
             markRecommended();
             break;
		}
	}


	/**
	 * Tells MoreActivity whether the current photo is the user's own and uses request code 2, so
	 * the chosen action comes back through onActivityResult.
	 */
	private void openMore() {
        final PraiseInfo  photo = photos.get(viewPager.getCurrentItem());
        MoreActivity.start(this, PribeLorApplication.getUser(this).getId().equals(photo.getAbleFromUserId()), true, 2);
	}

	final void openEdit(){
		PraiseInfo photo = photos.get(viewPager.getCurrentItem());
		boolean fromSelf = PribeLorApplication.getCurrentUser().getId()
				.equals(photo.getAbleFromUserId()); // 判断是不是自己发贴
		if (!fromSelf){
			shareToChat(ImageLoader.getInstance().getDiskCache().get(photo.getAbleImageUrl()).getPath(), photo.getAbleFromName(),photo.getAbleFromAvatar(), photo.getAbleImageUrl(),photo.getAbleGifMeta());
		}
	}

	/** 转发当前图片，图片未缓存时提示正在加载 */
	public void onForwardClick() {
		UserInfoBean user = PribeLorApplication.getUser(this);
		PraiseInfo photo = photos.get(viewPager.getCurrentItem());
		if (photo != null && !user.getId().equals(photo.getAbleFromUserId()) && !"320667".equals(photo.getAbleFromUserId())) {
			if (!ImageLoader.getInstance().getDiskCache().get(photo.getAbleImageUrl()).exists()) {
				showToast(getString(R.string.image_loading_text));
			} else {
				bottomBar.startForward();
			}
		}
	}

	private void openMedia(){
		PraiseInfo  photo = photos.get(viewPager.getCurrentItem());
		// Image posts go through postShare; posts with a video open the player instead.
		if (TextUtils.isEmpty(photo.getAbleVideoUrl())){
			postShare(ImageLoader.getInstance().getDiskCache().get(photo.getAbleImageUrl()).getPath(), null,photo.getAbleFromName(),photo.getAbleFromAvatar(), photo.getAbleImageUrl(),photo.getAbleGifMeta(),  "standard");
		}else{
			VideoPlayerActivity.start(PreviewActivity.this, photo.getAbleVideoUrl(), photo.getAbleImageUrl(), true);
		}
	}


	/**
	 * Builds a new adapter on every call and stores it in the field for onDestroy; the caller
	 * still has to set it on the pager.
	 */
	private PagerAdapter refreshPager() {
		adapter = new PreviewPagerAdapter ( this,getSupportFragmentManager() , photos) ;
		if (hideFavAndAvatar) {
			findView(R.id.heyChatRootNode).setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		} else {
			findView(R.id.heyChatRootNode).setVisibility(View.VISIBLE);
            updateBottomBar(viewPager.getCurrentItem());
			editButton.setVisibility(View.GONE);
		}

		return adapter;
	}

	private void markRead() {
        DbHelper db = DbHelper.getInstance(this);
        String sql = "update " + CircleHistoryBean.getTableNameToUser()
                + " set readState = ? where fromId = ?";
        // Sets readState to "1" on every history row for this fromId.
        db.execSQL(sql, (Object[]) new String[]{"1",  fromId});
    }
    private void markRecommended() {
		PraiseInfo  photo = photos.get(viewPager.getCurrentItem());
    	if(photo!=null){
        	// The task key includes the post id, so each post has its own task. The success toast
        	// is shown right away, without waiting for the task to finish.
        	BasicService.startTask( PreviewActivity.this,
        			"recommend_post_"+photo.getAbleImageId()
        			,new PreviewRecommendTask(new RecommendListener(""+photo.getAbleImageId()), photo.getAbleImageId()));
        	showToast("加精成功");
    	}
		
	}

	private void postShare(final String shareUrl, final String title, final String abbreviation, final String shareImageUrl, final String gifMeta, final String dataSourceId, final String giftype) {
		// Posting on the tip view sends the broadcast 30 ms later on the UI thread, and
		// onBroadcast then plays the tip fade.
		forwardTipsImage.postDelayed(new Runnable() {

			@Override
			public void run() {
                PreviewActivity.this.sendBroadcast(new Intent("broadcase:photo_forward_succ"));
			}
		}, 30);
	}

    /**
     * Runs after the server confirms the delete. It always broadcasts the removal and drops the
     * photo from each friend group; with several photos it rebuilds the pager, and with the last
     * one it cleans up the tables and closes.
     */
    private void deletePhoto() {

        PraiseInfo photo = photos.get(currentPosition);
        // 从圈子删除指定的图片
        Intent intent = new Intent("broadcase:delete_photo_action");
        intent.putExtra("data", photo.getAbleImageId());
        sendBroadcast(intent);

        final List<String> chats = PribeLorApplication.getCurrentUser().getFriendImGroups();
		if (chats != null && chats.size() > 0){
			for (String chat : chats) {
				CircleApi.removePhoto(chat, photo.getAbleImageId());
			}
		}
		// Example: 3 photos with currentPosition 2; after removal 2 remain, index clamps to 1 and
		// the pager moves there.
		if (photos.size() > 1) {
			photos.remove(currentPosition);
			// A new adapter is set instead of notifying the old one, so the pager rebuilds its
			// pages from the shortened list.
			viewPager.setAdapter(refreshPager());

			int index = currentPosition >= photos.size() ? photos
					.size() - 1 : currentPosition;
			if (index >= 0) {
				currentPosition = index;
				viewPager.setCurrentItem(index);
			}
		} else {
            // Reached only when at most one photo was left, so the list is empty after this
            // removal.
            photos.remove(currentPosition);
            adapter.notifyDataSetChanged();
            // 更新圈子列表
            DbHelper db = DbHelper.getInstance(this);
            // Removes the deleted message row by its id.
            db.delete(CircleMessageBean.getTableNameToUser(this),
                    "_id = ?", new String[]{photo.getAbleImageId()});

            if (photos.size() <= 0){
                // With no photos left, the sender's history row is removed too before the activity
                // closes.
                db.delete(CircleHistoryBean.getTableNameToUser(this),
                        "fromId = ?", new String[]{photo.getAbleFromUserId()});
                finishWithAnim(R.anim.fade2_in_08, R.anim.push_left_out);
            }else{
                PraiseInfo first = photos.get(0);
                if (first != null) {
                    String sql = "update "
                            + CircleHistoryBean.getTableNameToUser(this)
                            + " set url = ? where fromId = ?";
                    db.execSQL(sql, new Object[] { first.getAbleImageUrl(), first.getAbleFromUserId() });
                }
            }
            if (photos.size() <= 0){
                finishWithAnim(R.anim.fade2_in_08, R.anim.push_left_out);
            }
		}


	}

	private void shareToChat(final String shareUrl, final String abbreviation ,final String userId, final String shareImageUrl,final String gifMeta){
		// Uses "editor" when opened in the hidden-avatar editing mode and "chat" otherwise.
		String dataSourceId = hideFavAndAvatar ? "editor"  : "chat";
		postShare(shareUrl, fromId, abbreviation, userId, shareImageUrl, gifMeta, dataSourceId);
	}

    private void cropImage() {
        PraiseInfo photo = photos.get(viewPager.getCurrentItem());
        final File  file = ImageLoader.getInstance().getDiskCache().get(photo.getAbleImageUrl());
        // Crops to 120 by 120 only if the image is cached on disk; the path comes back in
        // onActivityResult under request 2453.
        if(file.exists()){
        imageHelper.cropImage(file.getPath(), 120, 120);
        }
    }

    @Override
    protected void onEvent(int window, Object results) {
        super.onEvent(window, results);
        switch (window) {
            // Shows the first-time tip only while no tip value is stored; the screen uses request
            // code 1, whose result calls resetCircleTip.
            case 1:
                if (TextUtils.isEmpty(DaoSharedPreferences.getInstance().getFristCircleMessageTip()))
                FristTipActivity.start(this, true,R.mipmap.circle_tip_ic,1);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down event closes the screen, so holding Back does not run
                // finishWithAnim again.
                if (event.getRepeatCount() == 0) {
                    finishWithAnim(R.anim.fade_in,R.anim.push_left_out);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
	protected void onViewClick(View view) {

		switch (view.getId()) {
		case R.id.edit_btn:
			openEdit();
			break;
		case R.id.back:
			finishWithAnim(R.anim.fade_in,R.anim.push_left_out);
			break;
		case R.id.moreBtn:
			openMore();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume, since returning from another screen can bring the system
		// bars back.
		AppUtils.setFullScreen(this);
	}

	@Override
	public void onFailure(String msg, int bizId, int pos) {
		switch (bizId) {
		case 1:
			// The server reporting the picture as already gone is treated as a successful delete.
			if("Picture message does not exist!".equals(msg)) {
				showToast(getString(R.string.delete_success_text));
				deletePhoto();
				return;
			}
			showToast(getString(R.string.delete_failure_text));
			break;
		}
	}

	@Override
	public void onResponse(Object resultObj, int what) {
		switch (what) {
		case 1:
			showToast(getString(R.string.delete_success_text));
			deletePhoto();
			break;
		}
	}

	@Override
	protected synchronized void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("broadcase:photo_forward_succ".equals(action)) {
							playFadeIn();
		}
	}

	private void playFadeIn() {
		// The alpha goes from 0 to 1 over 1000 ms and is held by fillAfter; the view is made
		// invisible when the animation ends.
		AlphaAnimation fadeOut = new AlphaAnimation(0.0f, 1.0f);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				forwardTipsImage.setVisibility(View.INVISIBLE);
			} });
		forwardTipsImage.startAnimation(fadeOut);
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus. The post with 0 delay defers the animation until after the
		// current frame, and the bitmap is released 100 ms after the animation starts.
		if (firstFocus){
			if (animBitmap && transitionBitmap != null && !transitionBitmap.isRecycled()){
                animImage.postDelayed(new Runnable() {
					@Override
					public void run() {
						animImage.startAnimation(transitionBitmap, false);
                        animImage.postDelayed(new Runnable() {
							@Override
							public void run() {
								releaseBitmap();
							}
						}, 100);

					}
				}, 0);
			}
			firstFocus = false;
		}
	}

	final void releaseBitmap(){
		if (transitionBitmap != null){
			// Clears the view's reference before recycling, so the view never draws a recycled
			// bitmap. Nulling the static field keeps a later instance from reusing it.
			animImage.setImageBitmap(null);
			transitionBitmap.recycle();
			transitionBitmap = null;
		}

	}

	@Override
	protected void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		releaseBitmap();

		PublicCircleBean.IS_EVENT = true;
		// bottomBar is null when initData finished early, hence the check.
		if (bottomBar != null){
			bottomBar.release();
		}
		if (adapter instanceof PreviewPagerAdapter ){
			((PreviewPagerAdapter)adapter).release();
		}
		super.onDestroy();
	}

    /**
     * Static nested class, so it keeps no reference to the activity.
     */
    private static class RecommendListener implements ResponseListener {
		
    	private String postId;
		@Override
		public void onResponse(Object resultObj, int taskType)
				 {
		}

		@Override
		public void onFailure(String msg, int taskType, int errorNo)
				 {
		}

		public RecommendListener(String postId) {
			this.postId=postId;
		}
    	
		
    	
	}

}
