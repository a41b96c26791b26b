/*
 * Shows a channel's live image messages full screen in a paging viewer, with a "more" panel and a
 * share panel laid over the pager. initViews asks for the message list once, and the response goes
 * to messageListener. Every click goes through onViewClick to a helper that acts on the message at
 * the pager's current position, using adapter.getMessage. The static pendingBean is cleared in
 * onCreate; if it has been set when onResume runs, the adapter is rebuilt with that bean first and
 * the slot is cleared again. Both panels share the maskBar2 cover, which the hide helpers fade out
 * before handing the rest of the work to listener objects.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.LiveMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.audio.ProgressMask;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.DepthPageTransformer;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.ShareUtils;
import com.pribelor.magics.view.DropUpLayoutView;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.SizeListener;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.FragmentBase;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播图片预览
 */
public class LiveMessagePreviewActivity extends FragmentBase implements ViewPager.OnPageChangeListener {

	/**
	 * toId is only read here: editImage sends it to the editor, and the camera button refuses to
	 * post while it is empty.
	 */
	String channelId, toId;
	private String senderId, state;
	private String channelName;
	private TextView actionButton;

	ProgressMask presenter;
	/**
	 * Static, so it outlives and is shared across instances; onResume uses a non-null value and
	 * then resets it to null.
	 */
	public static LiveMessageBean pendingBean;
	LViewPager pager;
	LiveMessageAdapter adapter;

	View moreNode, shareNode;
	DropUpLayoutView dropUpLayout;

	/**
	 * Each callback object gets this activity so it can reach its package-visible fields when a
	 * result arrives.
	 */
	private PlatformActionListener shareListener = new LiveMessageShareListener(this);
	HttpCallback messageListener = new LiveMessageLoadTask(this);

	private HttpCallback deleteListener = new LiveMessageDeleteTask(this);
	private SizeListener dropUpListener = new LiveMessagePostListener(this);

	/**
	 * The string passed to the base class names the event this screen listens for; the
	 * CameraPhotoHandler is registered as a protocol on this instance.
	 */
	public LiveMessagePreviewActivity() {
		super("MESSAGE_IMAGE_DOWNLOAD_SUCCESS");
		addProtocol(new CameraPhotoHandler(LiveMessagePreviewActivity.this));
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		setOnClickListener(R.id.button2);
		setOnClickListener(R.id.moreBtn);
		// The returned view is kept so updateDeleteText can switch its label between delete and
		// complaint.
		actionButton = (TextView) setOnClickListener(R.id.button1);

		setOnClickListener(R.id.maskBar2);
		setOnClickListener(R.id.homeCameraBtn);

		moreNode = getView(R.id.moreNode);

		setOnClickListener(R.id.button3);

		shareNode = getView(R.id.shareNode);
		setOnClickListener(R.id.shareSina);
		setOnClickListener(R.id.shareQQ);
		setOnClickListener(R.id.shareWX);
		setOnClickListener(R.id.shareWXFriend);

		setOnClickListener(R.id.shareQQFriend);
		setOnClickListener(R.id.shareCancel);
		// 仅 mark 为 "8" 的用户显示加精按钮
		if ("8".equals(PribeLorApplication.getCurrentUser().getMark())) {
			View view = getView(R.id.recommendBtn);
			view.setOnClickListener(this);
		} else {
			// For every other user the button is hidden, so addToRecommend can only be reached by
			// mark "8" users.
			getView(R.id.recommendBtn).setVisibility(View.GONE);
		}

		dropUpLayout = (DropUpLayoutView) getView(R.id.dropUpLayoutView);
		// Scrolling inside the drop-up layout is turned off; its state changes go to
		// LiveMessagePostListener, and onResume closes it if it was left open.
		dropUpLayout.setIsOpenScroll(false);
		dropUpLayout.setOnStateListener(dropUpListener);

		pager = (LViewPager) getView(R.id.jPager);
		pager.setPageTransformer(true, new DepthPageTransformer());
		// Keeps up to two pages on each side of the current one alive, so neighbouring images are
		// not reloaded on every swipe.
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(this);

		// The list request below asks for items 1 to 10000 of the channel, filtered by senderId,
		// so in practice one request fetches the whole list.
		presenter = new ProgressMask(this);

		// 加载直播图片列表
		HttpClient2.get(this,
				ServiceCodes.getLiveMessageListCode(
						PribeLorApplication.getUser(this).getAccessToken(),
						channelId, new int[] { 1, 10000 }, senderId), messageListener);
	}

	/**
	 * 显示直播显示原始图片
	 */
	private void openImage(ImageView iv, View progress) {
		// 不处理自己发布的图片
		UserInfoBean userInfo = PribeLorApplication.getUser(this);
		// Works on the page being shown, not on the view that was clicked; a missing bean means
		// nothing happens.
		LiveMessageBean curMessageBean = adapter.getMessage(pager.getCurrentItem());
		if (curMessageBean == null) {
			return;
		}
		// The sender id is turned into a string before comparing, so a tap on one of your own
		// images does nothing.
		if (userInfo.getUserId().equals(curMessageBean.getSender_id() + "")) {
			return;
		}
		String imageUrl = ServiceCodes.getServiceImageUrl(curMessageBean.getSource_pic_name());
		// The cache file name comes from the image URL, so the same URL always maps to the same
		// file under IMAGE_CACHE_PATH.
		String path = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getFileName(imageUrl);
		// Opens the editor in chat-reply mode only when the original is already on disk and
		// cancelImageLoad returns false; otherwise it starts the source download, unless
		// cancelImageLoad returned true, and shows the loading toast.
		if (new File(path).exists() && ! adapter.cancelImageLoad(imageUrl, pager.getCurrentItem())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", path);
			map.put("toId", curMessageBean.getSender_id() + "");
			map.put("toName", curMessageBean.getSender_name() + "");
			map.put("channelName", channelName + "");
			map.put("toAvatar", curMessageBean.getSender_avatar() + "");
			map.put("imageUrl", imageUrl);
			map.put("gifArText", curMessageBean.getGif_meta_data());
			map.put("isReplyKey", true);
			map.put("functionState", "chat");
			intent(PhotoEditActivity.class, map);
		} else {
			if ( ! adapter.cancelImageLoad(imageUrl, pager.getCurrentItem())) {
				adapter.loadSourceImage(pager.getCurrentItem(), iv, progress, curMessageBean);
			}
			showShort(getString(R.string.image_loading_text));
		}
	}

	private void praise(TextView text) {
		// The clicked view's tag holds the page position; if the tag cannot be parsed it becomes
		// -1, and the null-bean check below returns.
		int position = StringUtils.parseInt(text.getTag() + "", -1);
		LiveMessageBean bean = adapter.getMessage(position);
		if (bean == null) {
			return;
		}

		// A positive praised flag means this user already liked the message, so each bean can be
		// liked only once from this screen.
		if (bean.getPraised() > 0) {
			// 已经点赞
			return;
		}

		// The count and icon are updated locally before the request is sent; PraiseMessageTask
		// gets the same bean for the server's answer.
		bean.setPraise_num(bean.getPraise_num() + 1);
		bean.setPraised(1);
		text.setText(bean.getPraise_num() + "");
		if (bean.getPraised() > 0) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_on_ic, 0, 0, 0);
		} else {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_off_ic, 0, 0, 0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("access_token", PribeLorApplication.getCurrentUser().getAccessToken());
		map.put("hmsg_id", bean.getId() + "");
		// The JSON content type is set just before posting, because the body below is serialized
		// with Gson.
		ContentTypes.setContentType("application/json");
		HttpClient2.post(ServiceCodes.getPraiseCode(), LiveMessagePreviewActivity.this,
				AppUtils.getGson().toJson(map),
				new PraiseMessageTask(LiveMessagePreviewActivity.this, bean));
	}

	/**
	 * 删除帖子
	 */
	private void deletePost(LiveMessageBean bean) {
		// The server's answer is handled by deleteListener; nothing is removed from the adapter
		// here.
		HttpClient2.delete(
				this,
				ServiceCodes.getDeleteLiveImageCode(
						PribeLorApplication.getUser(this).getAccessToken(),
						bean.getId() + ""), deleteListener);
	}

	/**
	 * 显示编辑页面
	 */
	private void editImage(String path) {
		// The bean is only checked for presence; the post goes to this channel with toId and the
		// edited file path, in "live" mode.
		LiveMessageBean bean = adapter.getMessage(pager.getCurrentItem());
		if (bean == null) {
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("channelId", channelId);
		map.put("channelName", channelName);
		map.put("functionState", "live");
		map.put("path", path);
		map.put("toId", toId);
		intent(PhotoEditActivity.class, map);
	}

	/**
	 * 隐藏 更多信息视图
	 */
	private void hideMore(boolean isNoModel) {
		// true leaves the cover visible, which showShareNode needs when it swaps the more panel
		// for the share panel.
		if ( ! isNoModel) {
			View cover = getView(R.id.maskBar2);
			ViewAnimator.animateAlpha(cover, 1f, 0f, new HideBarTask(this, 120l, cover));
		}
		Animation anim2 = AnimationFactory.createOutAnimation(150);
		// The panel's own hiding is left to SecondaryBarAnimListener, which runs when the 150 ms
		// out-animation ends.
		anim2.setAnimationListener(new SecondaryBarAnimListener(this));
		moreNode.startAnimation(anim2);
	}

	private void addToRecommend() {
		hideMore(false);
		LiveMessageBean bean = adapter.getMessage(pager.getCurrentItem());
		if (bean == null) {
			return;
		}
		// The task key includes the post id, so each post gets its own task name; the success
		// toast is shown without waiting for the result.
		BasicService.startTask(this, "recommend_post_" + bean.getId(), new RecommendPostTask(this, bean.getId() + ""));
		showShort("加精成功");
	}

	/**
	 * Compares getId with the sender id: your own message shows the delete label, anyone else's
	 * shows the complaint label.
	 */
	void updateDeleteText(LiveMessageBean bean) {
		// 判断当前图是否是自己的,决定是否删除此图
		if (!PribeLorApplication.getUser(this).getId().equals(bean.getSender_id() + "")) {
			actionButton.setText(getResources().getString(R.string.live_more_button_1_complaint));
		} else {
			actionButton.setText(getResources().getString(R.string.live_more_button_1_delete));
		}
	}

	/**
	 * 举报、删除
	 */
	private void reportOrDelete() {
		hideMore(false);
		LiveMessageBean bean = adapter.getMessage(pager.getCurrentItem());
		if (bean == null) {
			// A null bean means the current position has no message in the adapter, so the user is
			// asked to refresh.
			showShort("列表失效，请刷新后重试！");
			return;
		}

		// 判断当前图是否是自己的,决定是否删除此图
		if (PribeLorApplication.getUser(LiveMessagePreviewActivity.this).getId()
				.equals(bean.getSender_id() + "")) {
			// Own posts are deleted right away; other people's posts open the report screen with
			// the post id.
			deletePost(bean);
		} else {// 否则去举报页面
			hideMore(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("postId", bean.getId() + "");
			intent(InformAgainstActivity.class, map, R.anim.push_right_in, R.anim.fade2_out_08);
		}
	}

	/**
	 * 打开发布者个人信息
	 */
	private void openSenderProfile(int position) {
		// 防止点击自己头像进入自己的个人中心
		UserInfoBean userInfo = PribeLorApplication.getUser(LiveMessagePreviewActivity.this);
		LiveMessageBean bean = adapter.getMessage(position);
		if (bean != null && !userInfo.getUserId().equals(bean.getSender_id() + "")) {
			// A sender huid of 0 means there is no profile to open, so the tap is ignored.
			if (bean.getSender_huid() == 0) {
				return;
			}
			// Builds a FriendBean from the sender fields stored on the message, with no alias, for
			// the other-person profile screen.
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(bean.getSender_avatar());
			user.setGender(bean.getSender_gender());
			user.setName(bean.getSender_name());
			user.setHuid(bean.getSender_huid() + "");
			user.setId(bean.getSender_id() + "");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user", user);
			intent(OthersPersonCenterActivity.class, map);
		}
	}

	/**
	 * Every share helper hides the share panel first and then passes the current message's source
	 * picture name to ShareUtils; only the Weibo and QQ variants report back through
	 * shareListener.
	 */
	private void shareSina() {
		hideShareNode();
		ShareUtils.shareTextToWeibo(this,
				adapter.getMessage(pager.getCurrentItem()).getSource_pic_name(), shareListener);
	}

	private void shareQQFriend() {
		hideShareNode();
		ShareUtils.shareAppToQQ(this,
				adapter.getMessage(pager.getCurrentItem()).getSource_pic_name(), shareListener);
	}

	private void shareQQ() {
		hideShareNode();
		ShareUtils.shareAppToQZone(this,
				adapter.getMessage(pager.getCurrentItem()).getSource_pic_name(), shareListener);
	}

	private void shareWX() {
		hideShareNode();
		ShareUtils.shareImageToWeChat(this,
				adapter.getMessage(pager.getCurrentItem()).getSource_pic_name(), "");
	}

	private void shareWXFriend() {
		hideShareNode();
		ShareUtils.shareCachedImageToWeChatTimeline(this,
				adapter.getMessage(pager.getCurrentItem()).getSource_pic_name(), " ");
	}

	private void showShareNode() {
		// Passes true so the cover stays on while the share panel slides in over it.
		hideMore(true);
		AnimationSet anim = AnimationFactory.createInAnimation(150);
		shareNode.setVisibility(View.VISIBLE);
		shareNode.startAnimation(anim);
	}

	private void hideShareNode() {
		// 隐藏Cover
		View cover = getView(R.id.maskBar2);
		// Fades the cover from fully visible to transparent; HideViewTask gets the 120 ms delay
		// and the cover view.
		ViewAnimator.animateAlpha(cover, 1f, 0f, new HideViewTask(this, 120l, cover));

		Animation anim = AnimationFactory.createOutAnimation(150);
		anim.setAnimationListener(new PrimaryBarAnimListener(this));
		shareNode.startAnimation(anim);
	}

	private void showMoreNode() {
		// 展示Cover
		View cover = getView(R.id.maskBar2);
		cover.setVisibility(View.VISIBLE);
		// The cover is made visible before its alpha goes from 0 to 1, otherwise the fade would
		// not be seen.
		ViewAnimator.animateAlpha(cover, 0f, 1f, new DelayedAnimation(120l));

		AnimationSet anim = AnimationFactory.createInAnimation(150);
		moreNode.setVisibility(View.VISIBLE);
		moreNode.startAnimation(anim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 with an OK result carries a file URI whose path becomes the image to
		// edit.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			editImage(data.getData().getPath());
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AppUtils.setFullScreen(this);
		setContentView(R.layout.activity_live_message_preview);

		pendingBean = null;
		channelId = getIntentToString("channelId");
		channelName = getIntentToString("channelName");
		senderId = getIntentToString("senderId");
		state = getIntentToString("state");
		// Without a channel id the list cannot be requested, so the screen closes before initViews
		// runs.
		if (StringUtils.isEmpty(channelId)) {
			showShort(getString(R.string.data_loading_error_text));
			finish();
			return;
		}
		initViews();
		// Message 3, sent after 600 ms, makes handleMessage hide moreNode.
		securityHandler.sendEmptyMessageDelayed(3, 600l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter stays null if the list never arrived, so it is checked before its images are
		// released.
		if (adapter != null) {
			adapter.releaseImages();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Relabels the action button each time a new page settles, because ownership differs from
		// message to message.
		LiveMessageBean bean = adapter.getMessage(position);
		if (bean == null) {
			return;
		}

		// 判断当前图是否是自己的,决定是否删除此图
		updateDeleteText(bean);
	}

	@Override
	protected void handleMessage(int what, Object data) {
		if (what == 3) {
			moreNode.setVisibility(View.GONE);
		}
		super.handleMessage(what, data);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open more panel; only when it is already hidden does the screen
		// finish with its exit animation. Repeated key events are passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (moreNode != null && moreNode.getVisibility() == View.VISIBLE) {
				hideMore(false);
			}  else {	
				finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dropUpLayout.isOpen()) {
			dropUpLayout.close();
		}
		AppUtils.setFullScreen(this);

		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// 判断是否有需要添加的数据列表
		if (pendingBean != null && pager != null && adapter != null) {
			adapter.releaseImages();
			List<LiveMessageBean> temp = new ArrayList<LiveMessageBean>();
			temp.add(pendingBean);
			temp.addAll(adapter.getMessages());
			adapter = new LiveMessageAdapter(this, temp, this);
			pager.setAdapter(adapter);

			// The pending bean is first in the new list, so the label follows its owner.
			updateDeleteText(pendingBean);
			pendingBean = null;
		}
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
			break;
		case R.id.recommendBtn:
			addToRecommend();
			break;
		case R.id.praise:
			praise((TextView) view);
			break;
		case R.id.vTime:
		case R.id.name:
		case R.id.headImage:
			// The avatar, name and time views carry the page position in their tag.
			openSenderProfile(StringUtils.parseInt(view.getTag() + "", -1));
			break;

		case R.id.homeCameraBtn:
			// Posting needs toId; when it is empty the user is told this live does not accept
			// posts.
			if (StringUtils.isEmpty(toId)) {
				showShort("该直播暂不支持发帖！");
			} else {
				startProtocolTask(901);
			}
			break;
		case R.id.maskBar2:
		case R.id.button2:
		case R.id.shareCancel:
			// The cover, the cancel button and button2 close whichever panel is open, the share
			// panel first.
			if (shareNode.getVisibility() == View.VISIBLE) {
				hideShareNode();
			} else {
				hideMore(false);
			}
			break;
		case R.id.button1:
			reportOrDelete();
			break;
		case R.id.button3:
			showShareNode();
			break;
		case R.id.shareSina:
			shareSina();
			break;
		case R.id.shareQQ:
			shareQQ();
			break;
		case R.id.shareWX:
			shareWX();
			break;
		case R.id.shareQQFriend:
			shareQQFriend();
			break;
		case R.id.shareWXFriend:
			shareWXFriend();
			break;
		case R.id.moreBtn:
			showMoreNode();
			break;
		case R.id.imageNode:
			// The clicked imageNode holds the image and progress views that a source download will
			// fill.
			ImageView iv = (ImageView) view.findViewById(R.id.image1);
			View progress = view.findViewById(R.id.progress);
			openImage(iv, progress);
			break;
		default:
			break;
		}
	}
}
