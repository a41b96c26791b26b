/*
 * Shows two swipeable pages, a list of posts and a list of messages, each loaded page by page
 * through a two-step background chain: async tag 11 or 21 fetches raw JSON text, handleMessage
 * passes that text to tag 12 or 22 for parsing, and the 12 or 22 branch of handleMessage puts the
 * parsed items into the list. The same handleMessage also serves delayed securityHandler messages
 * that start refreshes, switch pages, hide the more bar and load the header image. mMaxId and
 * mMaxId2 carry each list's paging cursor from the parse step to the next fetch. The first page's
 * raw text is kept in Utils so a later init can show it without a request. Per-post actions (like,
 * delete, share, comment, open profile) start in onClick, with mPost, likePost and
 * nowClickPosition recording which post a pending action concerns.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.FindNewFriendActivity;
import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.activity.SettingActivity;
import com.pribelor.magics.adapter.MyMessageAdapter;
import com.pribelor.magics.adapter.MyPostsListAdapter2;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.FooterViewController;
import com.pribelor.magics.entity.Message;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.ShareHelper;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.LViewTip;
import com.pribelor.magics.view.PullToRefreshListView;
import com.dratatec.basic.BasicFragment;
import com.dratatec.basic.adapter.BasicPagerAdapter;
import com.dratatec.basic.anim.BasicAnimUtil;
import com.dratatec.basic.dialog.Dialog;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.StringUtils;
import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileName MyMessageCenterFragment.java
 * @content 我的消息中心
 */
public class MyMessageCenterFragment extends BasicFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Segment labels and their backgrounds; showFriends and showMessage swap their text colors and
	 * drawables to mark the selected page.
	 */
	private TextView tvTitle1,tvTitle2;
	private View tvTitle1Bar,tvTitle2Bar;
	
	/**
	 * Logged-in user's JSON, read once in init; it supplies id for ownership checks, accessToken
	 * for every request and userIcon for the header image.
	 */
	private JSONObject mUserInfo;
	
	/**
	 * Both adapters stay null until their list's first non-empty result arrives; later results are
	 * added to the same adapter.
	 */
	private MyPostsListAdapter2 fAdapter;
	private MyMessageAdapter mAdapter;
	
	/**
	 * fListView sits inside the posts page (page 0); mListView is the whole messages page (page
	 * 1).
	 */
	private PullToRefreshListView mListView,fListView;
	
	/**
	 * Adapter position of the post whose more button opened the bar; the delete result removes
	 * that row and then sets this to -1.
	 */
	private int nowClickPosition;
	/**
	 * Posts paging cursor: -1 means the next request asks for the first page; after a parse it
	 * holds the response's sinceId minus one, e.g. sinceId 57 gives 56, which is sent as maxId
	 * next time.
	 */
	private int mMaxId = -1;
	/**
	 * Same cursor for the messages list, but set with getInt, so a response without sinceId makes
	 * the whole parse fail.
	 */
	private int mMaxId2 = -1;
	/**
	 * Placeholder on the posts page, shown when that list ends up empty after a load or after the
	 * last post is deleted.
	 */
	private View listPictureNotDataView;
	
	private LazyImageDownloader2 download2;
	/**
	 * True during a pull-to-refresh of the posts list; it makes initFListView drop the old rows
	 * first and is cleared once tag 12 has been handled.
	 */
	private boolean isRefreshAll;
	private boolean isRefreshAll2;
	
	private LViewPager vPager;
	private LViewTip titleNode;
	  
	/**
	 * Loading more reuses tag 11 but keeps the current mMaxId, whereas refreshAll resets it to -1
	 * first.
	 */
	private PullToRefreshListView.LoadPaging loadPaging1 = new PullToRefreshListView.LoadPaging() {
		@Override
		public void loadPaging() {
			startAsyncTask(11);
		}
	};
	
	private PullToRefreshListView.LoadPaging loadPaging2 = new PullToRefreshListView.LoadPaging() {
		@Override
		public void loadPaging() {
			startAsyncTask(21);
		}
	};
	
	// index为2时当前列表回到顶部并刷新，其他情况继续执行默认点击
	private FooterViewController.MyClickListener myClickListener = new FooterViewController.MyClickListener() {
		@Override
		public boolean onClickBefore(int index) {
			// Tab 2 scrolls the visible page's list to the top, and 300 ms later message 61
			// refreshes whichever page is current at that moment; false is returned only for this
			// tab.
			boolean result = false;
			if (index == 2) {
				if (vPager.getCurrentItem() == 0) {
					if (fListView != null) {
						fListView.setSelection(0);
					}
				} else if (mListView != null) {
					mListView.setSelection(0);
				}
				securityHandler.sendEmptyMessageDelayed(61, 300);
			} else {
				result = true;
			}
			return result;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, R.layout.fragment_my_message_center);
	}

	@Override
	public void onDestroyView() {
		// Stops both adapters and the header downloader; each is checked for null because the
		// adapters exist only after a non-empty load.
		super.onDestroyView();
		if (fAdapter != null) {
			fAdapter.stop();
		}
		if (mAdapter != null) {
			mAdapter.stop();
		}
		if (download2 != null) {
			download2.stopAllTask();
		}
	}
	
	@Override
	public void show() {
		// Applies state left in PribeLorApplication by other screens: cacheBool asks for a posts
		// refresh via message 10, otherwise a cached post with operate 1 is removed from both
		// lists and with operate 2 has its count updated. Each is cleared so it applies once; if
		// both are set, cachePost waits for the next show.
		if (PribeLorApplication.cacheBool) {
			securityHandler.sendEmptyMessageDelayed(10, 300);
			PribeLorApplication.cacheBool = false;
		} else if (PribeLorApplication.cachePost != null) {
			if (PribeLorApplication.cachePost.getOperate() == 1) {
				if (fAdapter != null) fAdapter.remove(PribeLorApplication.cachePost);
				if (mAdapter != null) mAdapter.remove(PribeLorApplication.cachePost);
			} else if (PribeLorApplication.cachePost.getOperate() == 2) {
				if (fAdapter != null) fAdapter.updateProsCount(PribeLorApplication.cachePost);
				if (mAdapter != null) mAdapter.updateProsCount(PribeLorApplication.cachePost);
			}
			PribeLorApplication.cachePost = null;
		}
		detectUnreadNumber();
		
		// 检测是否直接显示消息列表
		if ("message".equals(getIntentToString("flag"))) {
			// The switch to the messages page goes through message 99 after 300 ms rather than
			// happening here.
			securityHandler.sendEmptyMessageDelayed(99, 300);
		}
	}

	// ###########################
	// 初始化控件
	// ###########################
	@Override
	protected void init() {
		// setAsynchronous installs the worker that every later startAsyncTask call in this
		// fragment runs.
		mUserInfo = PribeLorApplication.getInstance().getUserInfo();
		download2 = new LazyImageDownloader2(activity, 1);
		setAsynchronous(asynchronous);
		
		// 获取控件对象
		tvTitle1 = (TextView)getView(R.id.tvTitle1);
		tvTitle2 = (TextView)getView(R.id.tvTitle2);
		tvTitle1Bar = setOnClickListener(R.id.tvTitle1Bar);
		tvTitle2Bar = setOnClickListener(R.id.tvTitle2Bar);
		
		// 获取节点控件
		titleNode = (LViewTip)getView(R.id.unreadNumberView);
		
		// 绑定事件监听
		setOnClickListener(R.id.maskBar);
		setOnClickListener(R.id.cancelBtn);
		setOnClickListener(R.id.deleteBtn);
		setOnClickListener(R.id.shareWechat);
		setOnClickListener(R.id.shareWechatmoments);
		setOnClickListener(R.id.shareSinaweibo);
		setOnClickListener(R.id.shareQq);
		setOnClickListener(R.id.shareQzone);
		setOnClickListener(R.id.shareRenren);
		
		// Message 50 hides moreBar after 500 ms, so the bar starts out hidden.
		securityHandler.sendEmptyMessageDelayed(50, 500);
		
		setOnClickListener(R.id.myHeadImage);
		setOnClickListener(R.id.settingsBtn);
		
		// With an icon URL the header image loads at once; otherwise message 30 runs after 1500
		// ms, reads userIcon again and does nothing if it is still empty.
		String url = mUserInfo.optString("userIcon");
		if (!StringUtils.isEmpty(url)) {
			securityHandler.sendEmptyMessage(30);
		} else {
			securityHandler.sendEmptyMessageDelayed(30, 1500);
		}
		
		// 初始vPager
		vPager = (LViewPager)getView(R.id.vPager);
		vPager.setOnPageChangeListener(this);
		
		progressBar2 = getView(R.id.progressBar2);
		
		List<View> vs = new ArrayList<View>();
		
		// Page 0 layout: holds the posts list, the empty-data placeholder and the find-friend
		// button.
		View node1 = inflater.inflate(R.layout.my_home_list_picture_view, vPager, false);
		if (node1 != null) {
			node1.findViewById(R.id.findFriendBtn).setOnClickListener(this);
			listPictureNotDataView = node1.findViewById(R.id.listPictureNotDataView);
			fListView = (PullToRefreshListView)node1.findViewById(R.id.lListView);
			fListView.openRefreshAllFn(new PullToRefreshListView.RefreshAll() {
				@Override
				public void refreshAll() {
					isRefreshAll = true;
					mMaxId = -1;
					startAsyncTask(11);
				}
			}, R.layout.pull_to_refresh_header, R.id.pullToRefreshImage, R.id.pullToRefreshProgress, R.id.pullToRefreshText);
			fListView.openLoadPagingFn(loadPaging1);
			
			vs.add(node1);
		}
		
		mListView = (PullToRefreshListView)inflater.inflate(R.layout.message_list_view,vPager, false);
		mListView.openRefreshAllFn(new PullToRefreshListView.RefreshAll() {
			@Override
			public void refreshAll() {
				isRefreshAll2 = true;
				mMaxId2 = -1;
				startAsyncTask(21);
			}
		}, R.layout.pull_to_refresh_header, R.id.pullToRefreshImage, R.id.pullToRefreshProgress, R.id.pullToRefreshText);
		mListView.openLoadPagingFn(loadPaging2);
		vs.add(mListView);
		
		vPager.setAdapter(new BasicPagerAdapter(vs));
		
		// A cached first page in Utils.mMyFriend goes straight to tag 12 for parsing with no
		// request; otherwise tag 11 fetches the first page, since mMaxId is still -1.
		if (!StringUtils.isEmpty(Utils.mMyFriend)) {
			startAsyncTask(12,Utils.mMyFriend);
		} else {
			// 获取最后我的朋友信息列表
			startAsyncTask(11);
		}
		if (!StringUtils.isEmpty(Utils.mMyMessage)) {
			// 获取最后我的消息信息列表
			startAsyncTask(22, Utils.mMyMessage);
			// Cached messages are parsed at once, and message 20 starts a refresh of the messages
			// list 1500 ms later.
			securityHandler.sendEmptyMessageDelayed(20, 1500);
		} else {
			startAsyncTask(21);
		}
		
		detectUnreadNumber();
		// This spinner stays until the first tag 12 or tag 22 result is handled, whichever arrives
		// first.
		progressBar2.setVisibility(View.VISIBLE);
	}
	
	private View progressBar2;
	
	/**
	 * 检测未读消息个数
	 */
	private void detectUnreadNumber() {
		// The unread flag is the cached string "1"; on the messages page it is cleared at once, on
		// the posts page the tip is shown.
		if ("1".equals(queryCache("new_message_number"))) {
			if (vPager.getCurrentItem() == 1) {
				resetUnreadNumber();
			} else {
				titleNode.showTip();
			}
		}
	}
	
	/**
	 * 初始化列表
	 */
	private void initFListView(List<Post> data) {
		if (fAdapter == null) {
			fAdapter = new MyPostsListAdapter2(activity, data, this);
			fListView.setAdapter(fAdapter);
		} else {
			// isRefreshAll is still true here because handleMessage clears it only after this
			// call; otherwise refreshed rows would be appended after the old ones.
			if (isRefreshAll) {
				fAdapter.removeAll();
			}
			fAdapter.addAll(data);
			fAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化列表
	 */
	private void initMListView(List<Message> data) {
		if (mAdapter == null) {
			mAdapter = new MyMessageAdapter(activity, data, this);
			mListView.setAdapter(mAdapter);
		} else {
			// Same rule as the posts list, driven by isRefreshAll2.
			if (isRefreshAll2) {
				mAdapter.removeAll();
			}
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除对话框
	 */
	private void deleteDialog() {
		// On confirmation the mask and progressBar1 are shown and tag 32 deletes mPost, the post
		// picked through the more button; handleMessage 32 hides both again.
		Dialog.dialog(activity, "操作提示！", "您确定要删除嘛？", new Dialog.CallBack() {
			@Override
			public void execution() {
				View maskBar = getView(R.id.maskBar);
				maskBar.setVisibility(View.VISIBLE);
				BasicAnimUtil.animAlpha(maskBar, 0, 1, new BasicAnimUtil.AnimParams(260));
				
				getView(R.id.progressBar1).setVisibility(View.VISIBLE);
				startAsyncTask(32);// 删除当前文章
			}
		});
	}
	
	private void showMoreBar() {
		View maskBar = getView(R.id.maskBar);
		maskBar.setVisibility(View.VISIBLE);
		
		// The delete line and button show only when the logged-in user's id equals the post's uid;
		// mPost must already be set by moreBtn.
		if (!mUserInfo.optString("id").equals(mPost.getUid())) {
			getView(R.id.deleteLine).setVisibility(View.GONE);
			getView(R.id.deleteBtn).setVisibility(View.GONE);
		} else {
			getView(R.id.deleteLine).setVisibility(View.VISIBLE);
			getView(R.id.deleteBtn).setVisibility(View.VISIBLE);
		}
		
		BasicAnimUtil.animAlpha(maskBar, 0, 1, new BasicAnimUtil.AnimParams(260));
		
		View moreBar = getView(R.id.moreBar);
		moreBar.setVisibility(View.VISIBLE);
		BasicAnimUtil.animTranslate(moreBar, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, new BasicAnimUtil.AnimParams(260){
					@Override
					public void onAnimationEnd() {
						// isBusy is set by the caller before the slide and cleared only when it
						// ends, so moreBtn, maskBar and cancelBtn taps are ignored while it runs.
						MyMessageCenterFragment.this.isBusy = false;
					}
				});
	}
	
	private void hideMoreBar() {
		final View maskBar = getView(R.id.maskBar);
		// The mask fades out and becomes GONE at the end of the fade, while the bar slides down by
		// its own height and is hidden when that ends.
		BasicAnimUtil.animAlpha(maskBar, 1, 0, new BasicAnimUtil.AnimParams(260){
			@Override
			public void onAnimationEnd() {
				maskBar.setVisibility(View.GONE);
			}
		});
		
		final View moreBar = getView(R.id.moreBar);
		BasicAnimUtil.animTranslate(moreBar, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, new BasicAnimUtil.AnimParams(260){
					@Override
					public void onAnimationEnd() {
						MyMessageCenterFragment.this.isBusy = false;
						moreBar.setVisibility(View.GONE);
					}
				});
	}
	
	private void showFriends() {
		tvTitle1.setTextColor(0xffffffff);
		tvTitle1Bar.setBackgroundResource(R.drawable.interaction_left_selected);
		tvTitle2.setTextColor(0xff999999);
		tvTitle2Bar.setBackgroundResource(R.drawable.interaction_right_normal);
	}
	
	private void showMessage() {
		tvTitle1.setTextColor(0xff999999);
		tvTitle1Bar.setBackgroundResource(R.drawable.interaction_left_normal);
		tvTitle2.setTextColor(0xffffffff);
		tvTitle2Bar.setBackgroundResource(R.drawable.interaction_right_selected);
	}
	
	@Override
	public void onClick(View v) {
		// Handles header controls, more-bar buttons and row buttons that the adapters wire to this
		// fragment; row buttons carry a position or user id in their tag.
		switch (v.getId()) {
		case R.id.myHeadImage:
			intent(MyHomeActivity.class);
			break;
		case R.id.tvTitle1Bar:
			if (vPager.getCurrentItem() != 0) {
				vPager.setCurrentItem(0);
			}
			break;
		case R.id.tvTitle2Bar:
			if (vPager.getCurrentItem() != 1) {
				vPager.setCurrentItem(1);
			}
			break;
		case R.id.settingsBtn:
			intent(SettingActivity.class);
			break;
		case R.id.maskBar:
		case R.id.cancelBtn:
			if (!isBusy) {
				// While progressBar1 shows, a tap on the mask or cancel only hides that spinner
				// and leaves the bar in place.
				if (getView(R.id.progressBar1).getVisibility() == View.VISIBLE) {
					getView(R.id.progressBar1).setVisibility(View.GONE);
				} else {
					isBusy = true;
					hideMoreBar();
				}
			}
			break;
		case R.id.shareWechat:
			// Both WeChat shares send a small thumbnail of mPost's image together with its status
			// text.
			ShareHelper.wechat(activity,Utils.postSmallThumbUrl(mPost.getImageUrl(), 480),mPost.getStatus());
			break;
		case R.id.shareWechatmoments:
			ShareHelper.wechatMoments(activity,Utils.postSmallThumbUrl(mPost.getImageUrl(), 480),mPost.getStatus());
			break;
		case R.id.shareSinaweibo:
			// These three report back through platformActionListener, which hides the bar when
			// sharing completes.
			ShareHelper.sinaWeibo(activity,mPost,platformActionListener);
			break;
		case R.id.shareQq:
			ShareHelper.qq(activity,mPost,platformActionListener);
			break;
		case R.id.shareQzone:
			ShareHelper.qzone(activity,mPost,platformActionListener);
			break;
		case R.id.shareRenren:
			// Renren hides the bar first and reports success, failure or cancel by toast.
			hideMoreBar();
			ShareHelper.shareRenRen(activity, mPost, new RennShareComponent.SendMessageListener() {
				@Override
				public void onSendMessageSuccess(String action, Bundle bundle) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSendMessageFailed(String action, ShareMessageError error) {
					Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
					Logger.d("TAG", action + " = " + error.getMessage());
				}

				@Override
				public void onSendMessageCanceled(String action) {
					Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.deleteBtn:
			// The bar hides before the dialog opens; mPost and nowClickPosition stay set for the
			// delete.
			hideMoreBar();
			deleteDialog();
			break;
		case R.id.findFriendBtn:
			intent(FindNewFriendActivity.class);
			break;
		case R.id.photoImage:
			ImageViewTag iv = (ImageViewTag)v;
			if (iv.getObj() != null) {
				// Selection is toggled on the Post object itself, so the adapter shows the change
				// after notifyDataSetChanged.
				Post clickedPost = (Post)iv.getObj();
				if (clickedPost.isSelected()) {
					clickedPost.setSelected(false);
				} else {
					clickedPost.setSelected(true);
				}
				fAdapter.notifyDataSetChanged();
			} else {
				showShort("数据加载失败，请刷新列表后重试！");
			}
			break;
		case R.id.commentBtn:
			{
				// The tag holds the row position, parsed with -1 as the fallback; a null item
				// shows the reload hint instead.
				int position = StringUtils.parseInt(String.valueOf(v.getTag()),-1);
				Post p = (Post)fAdapter.getItem(position);
				if (p != null) {
					Map<String,Object> map = new HashMap<String, Object>();
					// PostOverActivity receives the post under intent_cmd plus the flag data
					// "true".
					map.put("data", "true");
					map.put("intent_cmd", p);
					intent(PostOverActivity.class,map);
				} else {
					showShort("数据加载失败，请刷新列表后重试！");
				}
			}
			break;
		case R.id.moreBtn:
			if (!isBusy) {
				// Position and post are stored for the later share or delete actions from the bar.
				nowClickPosition = StringUtils.parseInt(String.valueOf(v.getTag()),-1);
				mPost = (Post)fAdapter.getItem(nowClickPosition);
				if (mPost != null) {
					isBusy = true;
					showMoreBar();
				} else {
					showShort("数据加载失败，请刷新列表后重试！");
				}
			}
			break;
		case R.id.ivIcon:
		case R.id.headImage:
			{
				ImageViewTag ivt = (ImageViewTag)v;
				if (ivt.getObj() != null) {
					// The user's own avatar opens MyHomeActivity without a uid; any other user's
					// id is passed as uid.
					if (mUserInfo.optString("id").equals(ivt.getObj())) {
						intent(MyHomeActivity.class);
					} else {
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("uid", ivt.getObj());
						intent(MyHomeActivity.class,map);
					}
				}
			}
			break;
		case R.id.user_name_text:
			if (mUserInfo.optString("id").equals(v.getTag())) {
				intent(MyHomeActivity.class);
			} else {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("uid", v.getTag());
				intent(MyHomeActivity.class,map);
			}
			break;
		case R.id.likeBtn:
			{
				int position = StringUtils.parseInt(String.valueOf(v.getTag()),-1);
				Post p = (Post)fAdapter.getItem(position);
				if (p != null) {
					// likePost records the post so handleMessage 31 can flip its state; the
					// request itself carries only the id.
					likePost = p;
					getView(R.id.progressBar1).setVisibility(View.VISIBLE);
					startAsyncTask(31,p.getId());
				} else {
					showShort("数据加载失败，请刷新列表后重试！");
				}
			}
			break;
		case R.id.messageNode:
			if (v.getTag() != null) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("intent_cmd", v.getTag());
				intent(PostOverActivity.class,map);
			}
			break;
		case R.id.nameTv:
			if (v.getTag() != null) {
				if (mUserInfo.optString("id").equals(v.getTag())) {
					intent(MyHomeActivity.class);
				} else {
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("uid", v.getTag());
					intent(MyHomeActivity.class,map);
				}
			}
			break;
		default:
			break;
		}
	}
	
	// ###########################
	// 处理子线程消息
	// ###########################
	@Override
	protected void handleMessage(int tag,Object obj) {
		// Every result and delayed message is dropped unless THIS_FRAGMENT_STATE is true.
		if (THIS_FRAGMENT_STATE) {
			if (tag == 30) {
				ImageView headImage = (ImageView)getView(R.id.myHeadImage);
				String url = mUserInfo.optString("userIcon");
				if (!StringUtils.isEmpty(url)) {
					// The download task id is the URL plus a suffix and its cache key is the URL's
					// md5; the bitmap is drawn rounded.
					String pid = url+"_user_icon";
					download2.addTask(new LazyImageDownloader2.ImageRef(pid,url,headImage,Utils.md5(url)) {
						@Override
						@SuppressLint("NewApi")
						public void onDrawBitmap() {
							ImageView iv = (ImageView)view;
							iv.setImageBitmap(new BitmapUtils().getRoundBitmap(bitmap));
						}
					}.setUseBitmap(true));
				}
			} else if (tag == 11) {
				// 启动异步线程获取最后我的朋友信息列表
				startAsyncTask(12,obj);
			} else if (tag == 12) {
				progressBar2.setVisibility(View.GONE);
				
				if (isRefreshAll) {
					fListView.refreshAllCompleted();
				}
				List<Post> posts = (List<Post>)obj;
				// A null or empty list takes the else branch, which also covers a failed parse
				// because async 12 returns null then.
				if ((posts != null) && (posts.size() > 0)) {
					if (posts.size() > 0) {
						listPictureNotDataView.setVisibility(View.GONE);
						
						initFListView(posts);
						// Paging completion is reported only when mMaxId > -1. A page shorter than
						// the 20 rows requested, e.g. 13 posts, makes the same
						// loadPagingCompleted(false) call as an empty result; a full page of 20
						// calls it without an argument.
						if (mMaxId > -1) {
							if (posts.size() < 20) {
								fListView.loadPagingCompleted(false);
							} else {
								fListView.loadPagingCompleted();
							}
						}
					}
				} else {
					// An empty refresh clears the old rows; the placeholder shows only when the
					// adapter holds nothing.
					if (isRefreshAll) {
						if (fAdapter != null) {
							fAdapter.removeAll();
							fAdapter.notifyDataSetChanged();
						}
					}
					fListView.loadPagingCompleted(false);
					if (fAdapter == null || fAdapter.getData() == null || fAdapter.getData().size() <= 0) {
						listPictureNotDataView.setVisibility(View.VISIBLE);
					}
				}
				if (isRefreshAll) {
					isRefreshAll = false;
				}
			} else if (tag == 10) {
				// Messages 10 and 20 start a pull-to-refresh on the posts and messages list
				// respectively.
				fListView.startRefreshAll();
			} else if (tag == 20) {
				mListView.startRefreshAll();
			} else if (tag == 21) {
				// 启动异步线程获取最后我的消息信息列表
				startAsyncTask(22,obj);
			} else if (tag == 22) {
				progressBar2.setVisibility(View.GONE);
				
				if (isRefreshAll2) {
					mListView.refreshAllCompleted();
				}
				if (obj != null) {
					List<Message> messages = (List<Message>)obj;
					if (messages.size() > 0) {
						initMListView(messages);
						// Unlike the posts list, page length is not compared with the 30 rows
						// requested. Only an empty list ends paging, and because async 22 keeps
						// only types 3, 4 and 5, a page with none of those counts as empty.
						if (mMaxId2 > -1) {
							mListView.loadPagingCompleted();
						}
					} else {
						mListView.loadPagingCompleted(false);
					}
				} else {
					mListView.loadPagingCompleted(false);
				}
				if (isRefreshAll2) {
					isRefreshAll2 = false;
				}
			} else if (tag == 31) {
				// 点赞操作
				getView(R.id.progressBar1).setVisibility(View.GONE);
				// The like result is applied to the post whose like button was tapped when the
				// reply arrives.
				String content = (String)obj;
				if ((content != null) && content.contains("\"code\":200")) {
					Post p = likePost;
					// The state is toggled locally without reading a count from the server:
					// isPraise "1" with prosCount "5" becomes "0" and "4"; an unparsable count
					// becomes "0" on unlike and "1" on like.
					if ("1".equals(p.getIsPraise())) {
						p.setIsPraise("0");
						p.setProsCount(""+(StringUtils.parseInt(p.getProsCount(), 1)-1));
					} else {
						p.setIsPraise("1");
						p.setProsCount(""+(StringUtils.parseInt(p.getProsCount(), 0)+1));
					}
					fAdapter.notifyDataSetChanged();
				} else {
					showShort("提交失败！");
				}
			} else if (tag == 32) {
				// 执行删除操作
				getView(R.id.maskBar).setVisibility(View.GONE);
				getView(R.id.progressBar1).setVisibility(View.GONE);
				if ("1".equals(obj)) {
					showShort("删除成功");
					// The row at nowClickPosition is removed, that position goes to the adapter as
					// the animation position, and message 51 sets it to 10000 after 300 ms.
					fAdapter.remove(fAdapter.getItem(nowClickPosition));
					
					fAdapter.setAnimPosition(nowClickPosition);
					fAdapter.notifyDataSetChanged();
					nowClickPosition = -1;
					securityHandler.sendEmptyMessageDelayed(51, 300);
					
					// When the last post is gone, both placeholders are shown; notDataView is
					// checked because it may not exist in this layout.
					if ((fAdapter.getData() != null) && (fAdapter.getData().size() <= 0)) {
						listPictureNotDataView.setVisibility(View.VISIBLE);
						if (getView(R.id.notDataView) != null) {
							getView(R.id.notDataView).setVisibility(View.VISIBLE);
						}
					}
				} else {
					showShort("删除失败");
				}
			} else if (tag == 50) {
				getView(R.id.moreBar).setVisibility(View.GONE);
			} else if (tag == 51) {
				fAdapter.setAnimPosition(10000);
			} else if (tag == 61) {
				// Message 61 refreshes whichever page is current when it runs, not when the footer
				// tab was tapped.
				if (vPager.getCurrentItem() == 0) {
					fListView.startRefreshAll();
				} else {
					mListView.startRefreshAll();
				}
			} else if (tag == 99) {
				vPager.setCurrentItem(1);
			}
		}
	}
	
	// ##################
	// ShareSDK的分享
	// ##################
	private Post mPost;
	/**
	 * Post whose like request is pending, written by the like button and read by handleMessage 31.
	 */
	private Post likePost;
	/**
	 * Only completion has an effect, hiding the more bar while THIS_FRAGMENT_STATE is true; errors
	 * and cancels do nothing.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			
		}
		
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			if (MyMessageCenterFragment.this.THIS_FRAGMENT_STATE) {
				hideMoreBar();
			}
		}
	
		@Override
		public void onCancel(Platform platform, int action) {
			
		}
	};
	
	/**
	 * Background work for startAsyncTask: tags 11, 21, 31 and 32 send requests, tags 12 and 22
	 * parse. Any unmatched tag or unrecognized response reaches the final return null.
	 */
	private Asynchronous asynchronous = new Asynchronous() {
		@Override
		public Object async(int tag, Object obj) {
			if (tag == 11) {
				// 获取我的朋友信息列表
				Map<String, String> params = new HashMap<String, String>();
				// The posts request asks for 20 rows ending at maxId. A first-page fetch, with
				// mMaxId -1, also replaces the cached text in Utils.mMyFriend that init reads next
				// time.
				params.put("tags", "");// 标签
				params.put("type", "0");// 类型
				params.put("comments", "0");
				
				params.put("rows", "20");
				params.put("sinceId", "0");
				params.put("maxId", mMaxId+"");
				params.put("accessToken", mUserInfo.optString("accessToken"));
				
				String myHomePosts = PostModel.getMyHomePosts(params);
				if (mMaxId <= -1) {
					Utils.mMyFriend = myHomePosts;
				}
				return myHomePosts;
			} else if (tag == 12) {
				String data = String.valueOf(obj);
				// Success is recognized only by the exact text "code":200 in the raw response;
				// anything else falls through to return null.
				if (data.contains("\"code\":200")) {
					List<Post> list = null;
					try {
						JSONObject jo = new JSONObject(data);
						JSONArray jsonObjs = jo.getJSONArray("statuses");
						// The cursor changes before any post is read, so a failure in the loop
						// still moves it; a missing sinceId gives -1, which makes the next request
						// a first page again.
						mMaxId = jo.optInt("sinceId",0) - 1;
						JSONObject jsonObj = null;
						int length = jsonObjs.length();
						list = new ArrayList<Post>();
						for (int i=0; i<length; i++) {
							jsonObj = (JSONObject)jsonObjs.opt(i);
							list.add(new Post(jsonObj));
						}
					} catch (Exception e) {
						// A failure before the list is created returns null; one inside the loop
						// returns the posts read so far.
						e.fillInStackTrace();
					}
					return list;
				}
			} else if (tag == 21) {// 获取消息的列表
				try {
					Map<String, String> params = new HashMap<String, String>();
					// getString throws when accessToken is missing; the catch then falls through
					// to return null, which tag 22 turns into null as well.
					params.put("accessToken", mUserInfo.getString("accessToken"));
					params.put("rows", "30");
					params.put("maxId", String.valueOf(mMaxId2));
					String myHomePosts = UserModel.getUserMessage(params);
					if (mMaxId2 <= -1) {
						Utils.mMyMessage = myHomePosts;
					}
					return myHomePosts;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tag == 22) {
				if (obj == null) {
					return null;
				}
				try {
					String data = String.valueOf(obj);
					if (data.contains("\"code\":200")) {
						JSONObject jo = new JSONObject(data);
						JSONArray jsonObjs = jo.getJSONArray("messages");
						List<Message> result = new ArrayList<Message>();
						JSONObject jos;
						int type;
						// getInt throws when sinceId is missing, so the catch returns null instead
						// of a partial list.
						mMaxId2 = jo.getInt("sinceId") - 1;
						for (int i=0,len=jsonObjs.length(); i<len; i++) {
							jos = jsonObjs.getJSONObject(i);
							type = jos.optInt("type", -1);
							// 只保留类型为3、4、5的消息
							if (type == 3 || type == 4 || type == 5) {
								result.add(new Message(jos));
							}
						}
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tag == 31) {
				// 文章顶功能
				Map<String, String> params = new HashMap<String, String>();
				try {
					// The like request sends only the token and the post id; the raw response is
					// checked in handleMessage 31.
					params.put("accessToken", mUserInfo.getString("accessToken"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("id", String.valueOf(obj));
				return PostModel.commitLike(params);
			} else if (tag == 32) {
				// 执行删除操作
				Map<String, String> params = new HashMap<String, String>();
				// Deletes mPost and reduces the reply to "1" on success and "0" otherwise,
				// including a null reply, for handleMessage 32.
				params.put("id",mPost.getId());
				params.put("accessToken", mUserInfo.optString("accessToken"));
				String result = PostModel.deletePost(params);
				if (result != null && result.contains("\"code\":200")) {
					return "1";
				}
				return "0";
			}
			return null;
		}
	};
	
	// ###########################################
	// ViewPager监听事件
	// ###########################################
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Selecting the messages page also clears the unread flag.
		if (position == 0) {
			showFriends();
		} else {
			showMessage();
			resetUnreadNumber();
		}
	}
	
	/**
	 * 重置未读信息量
	 */
	private void resetUnreadNumber() {
		// Acts only when the cached flag is "1": stores "0", broadcasts an Intent with action
		// ":clear_unread_number_state" and hides the tip.
		if ("1".equals(queryCache("new_message_number"))) {
			saveCache("new_message_number","0");
			activity.sendBroadcast(new Intent(":clear_unread_number_state"));
			titleNode.hideTip();
		}
	}
}
