/*
 * Shows two lists of circle posts in a tab pager and a full-screen detail pager that opens when a
 * post is tapped. Page 0 holds the hot list, which is seeded from a local table, and page 1 holds
 * the follow list; each sits in a pull-to-refresh view with its own paging helper. The load
 * methods issue HTTP GETs whose callback objects receive this activity and feed rows back through
 * updateFollowList, updateHotList or showDetailList. Delayed messages 1, 2, 3 and 12 on
 * securityHandler drive refreshes and the opening of the detail view in handleMessage. All clicks
 * arrive in onViewClick, and detailAdapter is rebuilt each time a post is opened.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleMessagePagerAdapter;
import com.pribelor.magics.adapter.PublicCircleAdapter;
import com.pribelor.magics.adapter.PublicCircleListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCircleToHotBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.DepthPageTransformer;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.ShareUtils;
import com.pribelor.magics.view.ChatButtonController;
import com.pribelor.magics.view.ImageOverView;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.adapter.ViewListPagerAdapter;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.CpuInfo;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公开圈<br/>
 */
public class PublicCircleActivity extends BaseActivity {
	
	/**
	 * Result listener for the Weibo and QQ shares; the WeChat shares below do not pass it.
	 */
	private PlatformActionListener shareListener = new ShareActionListener(this);
	
	/**
	 * Registered with setAsynchronous in onCreate, before initViews runs.
	 */
	private AsyncCallback asyncCallback = new PublicCircleLoadTask(this);
	
	/**
	 * 翻页的管理对象
	 */
	Sequence followPagingHelper;
	/**
	 * Page sizes are set in onCreate: 51 for the hot list and 10 for the detail pager.
	 */
	Sequence hotPagingHelper;
	Sequence detailPagingHelper;
	
	/**
	 * 上拉和刷新的管理对象
	 */
	PullToRefreshView followRefreshView;
	/**
	 * Bound to the hot tab's layout in initHotList, while followRefreshView is bound to the other
	 * inflated tab.
	 */
	PullToRefreshView hotRefreshView;
	
	/**
	 * 朋友圈列表适配器
	 */
	PublicCircleListAdapter followAdapter;
	/**
	 * 推荐列表适配器
	 */
	PublicCircleAdapter hotAdapter;
	
	/**
	 * 标签切换的view pager
	 */
	LViewPager tabPager;
	
	/**
	 * 标签切换组(热门|关注)
	 */
	RadioGroup tabGroup;
	
	/**
	 * 详细信息切换页
	 * 
	 */
	LViewPager detailPager;
	
	/**
	 * 详细信息切换适配器
	 */
	CircleMessagePagerAdapter detailAdapter;
	
	/**
	 * 更多菜单视图
	 */
	View moreMenuView;
	
	View shareMenuView;
	
	/**
	 * Set in openDetail from the tapped post and read by message 2 to load that sender's posts
	 * when the follow tab is current.
	 */
	String currentSenderId;
	
	boolean isPendingRefresh;
	
	private ChatButtonController heyChatHelper;
	
	boolean isAnimating;
	
	/**
	 * Index of the tapped row; showDetailList jumps the detail pager to it only on the hot tab,
	 * where detail rows come from the same hot data.
	 */
	private int selectedPosition;
	
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new PublicCircleTabListener(this);
	private HttpCallback userListCallback = new PublicCircleFirstPageTask(this);
	private HttpCallback recommendListCallback = new PublicCircleHotPageTask(this);
	
	/**
	 * 初始化
	 */
	private void initViews() {
		// Each id registered here is dispatched by the switch in onViewClick.
		this.setOnClickListener(R.id.closeImageView);
		this.setOnClickListener(R.id.maskBar2);
		this.setOnClickListener(R.id.button1);
		this.setOnClickListener(R.id.button2);
		this.setOnClickListener(R.id.moreBtn);
		
		moreMenuView = this.getView(R.id.moreNode);
		this.setOnClickListener(R.id.button3);
		
		
		shareMenuView = this.getView(R.id.shareNode);
		this.setOnClickListener(R.id.shareSina);
		
		this.setOnClickListener(R.id.shareQQ);
		this.setOnClickListener(R.id.shareWX);
		this.setOnClickListener(R.id.shareWXFriend);
		this.setOnClickListener(R.id.shareQQFriend);
		this.setOnClickListener(R.id.shareCancel);
		
		
		
		tabGroup = (RadioGroup) this.getView(R.id.tabView);
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
		
		// The recommend button is wired only when the current user's mark is "8"; for every other
		// user it is GONE, so recommendPost cannot be reached.
		if("8".equals(PribeLorApplication.getCurrentUser().getMark()))
		{
			this.getView(R.id.recommendBtn).setOnClickListener(this);
		}else
		{
			this.getView(R.id.recommendBtn).setVisibility(View.GONE);
		}
		
		//hey chat
		heyChatHelper = new ChatButtonController(getView(R.id.heyChatRootNode), new PublicCircleShareListener(this));
		// Hidden until showDetailList shows it, and hidden again by closeDetail.
		heyChatHelper.hide();
		
		tabPager = (LViewPager) this.getView(R.id.tagViewPager);
		tabPager.setOnPageChangeListener(new TabRadioPageChangeListener(this));
		
		// Both tabs inflate the same layout, so each init method looks up its list and refresh
		// view inside its own inflated copy.
		View tab1View = this.getLayoutInflater().inflate(R.layout.public_circle_list_view, tabPager, false);
		View tab2View = this.getLayoutInflater().inflate(R.layout.public_circle_list_view, tabPager, false);
		
		initFollowList(tab1View);
		initHotList(tab2View);
		
		List<View> viewList = new ArrayList<View>();
		
		
		// The hot view is added first, so tab index 0 means hot and 1 means follow; openDetail,
		// handleMessage, showDetailList and onKeyDown all rely on this order.
		viewList.add(tab2View);
		viewList.add(tab1View);
		
		tabPager.setAdapter(new ViewListPagerAdapter(viewList));
		//初始化显示详情时使用的信息
		detailPager = (LViewPager) this.getView(R.id.jPager);
		// Keeps two detail pages on each side of the current one alive.
		detailPager.setOffscreenPageLimit(2);
		detailPager.setPageTransformer(true, new DepthPageTransformer());
		//注册监听器
		detailPager.setOnPageChangeListener(new PublicCirclePageChangeListener(this));
		// Message 3 starts the first hot refresh one second after setup, which gives the views
		// time to lay out first.
		this.securityHandler.sendEmptyMessageDelayed(3, 1000);
		
		this.isAnimating = false;
		
	}

	/**
	 * 打开发信人的个人信息
	 */
	private void openSenderProfile(int index) {
		
		Context context = this;
		
		UserInfoBean user = PribeLorApplication.getUser(context);
		
		PublicCircleBean bean = detailAdapter.getBean(index);
		
		// Returns for a missing bean or for the user's own post; user.getUserId() is compared with
		// the sender id turned into a string.
		if(bean == null || user.getUserId().equals(bean.getSender_id()+""))
			return;
		//匿名，返回
		if(StringUtils.isEmpty(bean.getSender_huid()))
			return;
		
		FriendDao dao = new FriendDao(context);
		String id = bean.getSender_id()+"";
		// Prefers the stored friend record; when there is none, a FriendBean is built from the
		// sender fields on the post, with no alias.
		FriendBean friend = dao.findFirst(FriendBean.getTableNameToUser(context), "id = ?", FriendBean.class, id);
		if(friend == null)
		{
			friend = new FriendBean();
			friend.setAlias(null);
			friend.setAvatar(bean.getSender_avatar());
			friend.setGender(bean.getSender_gender());
			friend.setName(bean.getSender_name());
			friend.setHuid(bean.getSender_huid()+"");
			friend.setId(id);
		}
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("user", friend);
		
		
		intent(OthersPersonCenterActivity.class, args);

	}
	
	/**
	 * 初始热门列表
	 */
	private void initHotList(View view) {
		
		this.hotRefreshView = (PullToRefreshView) view.findViewById(R.id.lListView);
		
		this.hotRefreshView.setHeadAnimation(new PullToRefreshTextHeader());
		
		initHotAdapter(view);
		
		// The adapter's image cache also serves as the list's scroll listener.
		hotRefreshView.setOnScrollListener(hotAdapter.getImageCache());
		
		this.hotRefreshView.setOnRefreshAllListener(new PublicCircleRefreshListener(this));
		
		this.hotRefreshView.setOnLoadPagingListener(new PublicCircleLoadMoreListener(this));
		
	}
	
	/**
	 * 点击图像的操作
	 */
	private void handleImageClick(ImageView imageView, View indicatorNode) {
		// Image taps are meaningful only while the detail pager has an adapter.
		if(detailAdapter == null)
		{
			return;
		}
		UserInfoBean user = PribeLorApplication.getUser(this);
		
		PublicCircleBean bean = detailAdapter.getBean(detailPager.getCurrentItem());
		
		//已删除的帖子,显示Toast
		if("404".equals(imageView.getTag(R.id.tag1)))
		{
			this.showShort(this.getString(R.string.this_circle_has_been_deleted_text));
			return;
		}
		
		// Own posts are ignored here; note that this check uses user.getId(), not getUserId() as
		// openSenderProfile does.
		if(bean == null || user.getId().equals(bean.getSender_id()+""))
			return;
		
		// Local cache path of the full image, built from the configured cache directory and the
		// cache name derived from source_pic_name.
		String url = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getCacheFileName(bean.getSource_pic_name());
		
		File file = new File(url);
		
		// The chat panel opens only once the image file exists and no load for it is running at
		// the current page.
		if(file.exists() && !this.detailAdapter.isLoading(bean.getSource_pic_name(), this.detailPager.getCurrentItem()))
		{
			this.heyChatHelper.open();
		}else
		{
			
			// Avoids starting a second load of the same image while one is already in flight; the
			// loading toast shows either way.
			if(!this.detailAdapter.isLoading(bean.getSource_pic_name(), this.detailPager.getCurrentItem()))
			{
				this.detailAdapter.loadImage(detailPager.getCurrentItem(), imageView, indicatorNode, bean);
			}
			this.showShort(this.getString(R.string.image_loading_text));
		}
		
	}

	/**
	 * 赞
	 * @param view
	 */
	private void praisePost(TextView view) {
		// The praise view's grandparent is taken as the post's node, and its image1 tag is checked
		// for the deleted marker.
		ViewParent postNode = view.getParent().getParent();
		
		if(postNode != null)
		{
			ViewGroup parent = (ViewGroup) postNode;
			
			View imageView = parent.findViewById(R.id.image1);
			if(imageView != null && "404".equals(imageView.getTag(R.id.tag1)))
			{
				this.showShort(this.getString(R.string.this_circle_has_been_deleted_text));
				return;
			}
			
		}
		
		Object tag = view.getTag();
		// The view's tag carries the adapter position; a missing or non-numeric tag becomes -1.
		int position = StringUtils.toInt(String.valueOf(tag), -1);
		
		PublicCircleBean item = detailAdapter.getBean(position);
		
		if(item != null)
		{
			
			// A post can be praised only once: the count, flag and label are updated locally
			// before the request is sent, and SavePraiseTask gets the same item.
			if(item.getPraised() <= 0)
			{
				item.setPraise_num(item.getPraise_num() + 1);
				item.setPraised(1);
				view.setText(item.getPraise_num() +"");
				
				
				if(item.getPraised() > 0)
				{
					view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_on_ic, 0, 0, 0);
				}else
				{
					view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_off_ic, 0, 0, 0);
				}
				
				// Request body: access token and post id, serialised with Gson into one JSON
				// string and posted to the praise service code.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("access_token", PribeLorApplication.getCurrentUser().getAccessToken());
				
				params.put("hmsg_id", item.getId()+"");
				
				ContentTypes.setContentType("application/json");
				
				HttpClient2.post(ServiceCodes.getPraiseCode(), this, AppUtils.getGson().toJson(params), new SavePraiseTask(this, item));
			}
		}
		
	}
	
	/**
	 * Opens the photo editor in chat mode for the given recipient; when replyKey is non-null, it
	 * also passes the reply image url, its gif text and a reply flag.
	 */
	final void openChat(String toId,String toName,String toAvatar,String filePath,
			String replyKey,String gifArtext)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("path",filePath);
		args.put("toName", toName);
		args.put("toAvatar", toAvatar);
		args.put("functionState", "chat");
		args.put("toId", toId);
		if(replyKey != null)
		{
			args.put("imageUrl", replyKey);
			args.put("gifArText", gifArtext);
			args.put("isReplyKey", true);
		}
		this.intent(PhotoEditActivity.class, args);
	}

	/**
	 * 取详细的朋友圈列表
	 */
	void loadCircleDetail(String key, int[] paging)
	{
		// key is a sender id here; message 2 passes currentSenderId with the detail helper's
		// initial paging, and detailListCallback handles the response.
		HttpClient2.get(this, ServiceCodes.getPublicCircleListToDetailsCode(PribeLorApplication.getUser(this).getAccessToken(), key, paging), this.detailListCallback);
		
	}
	
	private HttpCallback detailListCallback = new PublicCircleDetailsTask(this);
	
	/**
	 * 刷新朋友圈列表
	 */
	void updateFollowList(List<PublicCircleBean> list)
	{
		// An empty or null result leaves the current rows untouched, so a refresh that returns
		// nothing keeps the old list.
		if(list == null || list.size() == 0)
		{
			return;
		}
		
		// When the current page starts at 1, the rows are replaced; later pages are appended. For
		// example, paging [1, …] clears and then adds, while page 2 only adds.
		if(this.followPagingHelper.getCurrentPaging()[0] == 1)
			this.followAdapter.clear();
		
		this.followAdapter.addAll(list);
		this.followAdapter.notifyDataSetChanged();
	}
	
	

	private void hideMoreMenu(boolean keepTab) {
		
		// keepTab true leaves the dim mask (maskBar2) showing; showShareMenu uses this so the mask
		// stays behind the share menu.
		if (!keepTab) {
			View maskBar2 = getView(R.id.maskBar2);
			// The mask fades from 1 to 0, and PublicCircleHideTask receives it together with a 120
			// delay.
			DelayedAnimation delayedAnimation = new PublicCircleHideTask(this, 120, maskBar2);
			ViewAnimator.animateAlpha(maskBar2, 1.0f, 0.0f, delayedAnimation);
		}
		
		Animation animation = AnimationFactory.createHideAnimation(150);
		
		animation.setAnimationListener(new PublicCircleAnimEndListener(this));
		
		moreMenuView.startAnimation(animation);
		
		
	}
	
	/**
	 * 
	 * 取好友的朋友圈列表
	 */
	void loadFollowList(int[] paging){
		
		// Results arrive in userListCallback.
		HttpClient2.get(this, ServiceCodes.getPublicCircleListToUserCode(PribeLorApplication.getUser(this).getAccessToken(), paging), this.userListCallback);
		
	}
	
	//加精
	private void recommendPost()
	{
		// The more menu is closed before the current detail post is read.
		hideMoreMenu(false);
		PublicCircleBean item = detailAdapter.getBean(detailPager.getCurrentItem());
		if(item == null)
			return;
		
		// The task key includes the post id, so each post gets its own task name.
		String task = "recommend_post_"+item.getId();
		
		BasicService.startTask(this, task, new PostRecommendTask(this, item.getId()+""));
		// The success toast is shown as soon as the task starts; it does not wait for the task's
		// result.
		this.showShort("加精成功");
	}
	
	/**
	 * 打开详细信息
	 */
	private void openDetail(int index) {
		
		Bitmap bitmap = null;
		
		// Each open starts with a fresh detail adapter, and the previous one is released first.
		if (detailAdapter != null) {
			detailAdapter.release();
			detailAdapter = null;
		}
		
		PublicCircleBean item = null;
		
		// Tab 0 reads the tapped row from the hot adapter and tab 1 from the follow adapter.
		if(tabPager.getCurrentItem() == 0)
		{   
			item = hotAdapter.getItem(index);
		}else
		{
			item = followAdapter.getItem(index);
		}
		
		if (item != null) {
			
			this.selectedPosition = index;
			
			ImageOverView moveView = (ImageOverView) getView(R.id.moveView);
			moveView.setUseImageSrcBitmap(false);
			moveView.setCurrentAnimType(-1);
			moveView.setAnimFinishedAutoHide(true);
			
			View rootView = getView(R.id.rootNode);
			
			// Only on devices with four or more cores is the root view snapshotted through its
			// drawing cache and copied as RGB_565 into moveView, which then animates for 350 ms;
			// slower devices just switch to full screen.
			if (CpuInfo.getCoreCount() >= 4) {
				try {
					rootView.buildDrawingCache();
					bitmap = rootView.getDrawingCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				AppUtils.setFullScreen(this);
				
				if (bitmap != null && !bitmap.isRecycled()) {
					moveView.setBitmap(bitmap.copy(Bitmap.Config.RGB_565, true));
					moveView.setVisibility(View.VISIBLE);
					moveView.startAnim(350);
				}
			}else {
				AppUtils.setFullScreen(this);
			}
			
			currentSenderId = item.getSender_id()+"";
			
			// Message 2 runs 300 ms later and either shows the hot rows directly or loads the
			// sender's posts.
			securityHandler.sendEmptyMessageDelayed(2, 300);
			
		}
		
		// Shown even when no item was found at the index, such as a -1 tag.
		getView(R.id.maskBar3).setVisibility(View.VISIBLE);
		getView(R.id.closeImageView).setVisibility(View.VISIBLE);
		
		
	}

	/**
	 * 初始朋友圈列表
	 */
	private void initFollowList(View view) {
		
		followRefreshView = (PullToRefreshView) view.findViewById(R.id.lListView);
		
		this.followRefreshView.setHeadAnimation(new PullToRefreshTextHeader());
		
		initFollowAdapter(view);
		
		followRefreshView.setOnScrollListener(followAdapter.getImageCache());
		
		// The follow view is wired with the listener classes named Hot, and initHotList with the
		// plain-named ones; the names are kept as they are.
		this.followRefreshView.setOnRefreshAllListener(new PublicCircleHotRefreshListener(this));
		
		this.followRefreshView.setOnLoadPagingListener(new PublicCircleHotLoadMoreListener(this));
		
	}
	/**
	 * 刷新推荐列表
	 */
	void updateHotList(List<PublicCircleBean> list)
	{
		if(list == null || list.size() == 0)
		{
			return;
		}
		// Uses the same page-1 replace rule as updateFollowList.
		if(this.hotPagingHelper.getCurrentPaging()[0] == 1)
			this.hotAdapter.clear();
		
		this.hotAdapter.addAll(list);
		
		// An open detail pager is refreshed as well, because on the hot tab it was filled from
		// this adapter's data.
		if(this.detailPager.getVisibility() == View.VISIBLE && detailAdapter!=null)
		{
			this.detailAdapter.refresh();
		}
		this.hotAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 取加精列表
	 */
	void loadRecommendList(int[] paging)
	{
		// Results arrive in recommendListCallback, which is distinct from the follow-list
		// callback.
		HttpClient2.get(this, ServiceCodes.getSortedRecommendedCircleListCode(PribeLorApplication.getUser(this).getAccessToken(), paging), this.recommendListCallback);
	}
	
	/**
	 * 检举
	 */
	private void reportPost()
	{
		// The more menu is closed first; when no bean is found at the current page, a toast
		// reports the invalid data.
		hideMoreMenu(false);
		
		PublicCircleBean item = detailAdapter.getBean(detailPager.getCurrentItem());
		
		if(item == null)
		{
			this.showShort(this.getString(R.string.list_data_invalid_text));
		}else
		{
			hideMoreMenu(false);
			
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put("postId", item.getId()+ "");
			
			// Opens the report screen with the post id as a string, using a push-in and fade-out
			// transition.
			this.intent(InformAgainstActivity.class, params, R.anim.push_right_in, R.anim.fade2_out_08);
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initFollowAdapter(View view) {
		
		// The follow list starts empty, and its rows come only from network loads or message 12.
		ArrayList<PublicCircleBean> list = new ArrayList<PublicCircleBean>();
		
		LGridView listView = (LGridView) view.findViewById(R.id.circleList);
		
		followAdapter = new PublicCircleListAdapter(this, list, this, listView);
		
		listView.setAdapter(followAdapter);
	}
	
	/**
	 * 显示详细的朋友圈列表
	 */
	void showDetailList(List<PublicCircleBean> beans)
	{
		// Shows the detail pager and the chat button before filling it.
		this.detailPager.setVisibility(View.VISIBLE);
		this.heyChatHelper.show();
		
		// The first call builds the adapter; later calls append pages, resetting to page 0 first
		// if the adapter had no rows.
		if(this.detailAdapter == null)
		{
			this.detailAdapter = new CircleMessagePagerAdapter(this, beans, this);
			this.detailPager.setAdapter(detailAdapter);
		}else
		{
			if(detailAdapter.getItems().size() <= 0)
			{
				this.detailPager.setCurrentItem(0, false);
			}
			this.detailAdapter.addItems(beans);
			this.detailAdapter.refresh();
		}
		
		// On the hot tab, the detail list lines up with the tapped row, so the pager jumps to
		// selectedPosition when it is in range (e.g. row 3 of 10 → page 3).
		if(this.tabPager.getCurrentItem() == 0 && selectedPosition<beans.size()){
			this.detailPager.setCurrentItem(selectedPosition, false);
		}
		// The loading mask shown by openDetail is removed once content is present.
		getView(R.id.maskBar3).setVisibility(View.GONE);
		getView(R.id.closeImageView).setVisibility(View.VISIBLE);
		getView(R.id.moreBtn).setVisibility(View.VISIBLE);
		
	}

	/**
	 * 分享到微博
	 */
	private void shareToSina() {
		// Every share method assumes detail is open and has a bean at the current page, and closes
		// the share menu first.
		this.hideShareMenu();
		
		ShareUtils.shareTextToWeibo(this, this.detailAdapter.getBean(detailPager.getCurrentItem()).getSource_pic_name(), shareListener);
	}


	
	/**
	 * 初始化适配器
	 */
	private void initHotAdapter(View view) {
		
		List<PublicCircleBean> list =null;
		try {
			// Seeds the hot list from the user's locally stored hot table; a read failure or null
			// result falls back to an empty list.
			list = DbHelper.findAll(this, PublicCircleToHotBean.getTableNameToUser(this), PublicCircleBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(list == null)
			list = new ArrayList<PublicCircleBean>();
		
		LGridView listView = (LGridView) view.findViewById(R.id.circleList);
		
		hotAdapter = new PublicCircleAdapter(this, list, this, listView);
		
		listView.setAdapter(hotAdapter);
	}
	/**
	 * 分享到qq好友
	 */
	private void shareToQQFriend() {
		this.hideShareMenu();
		ShareUtils.shareAppToQQ(this, this.detailAdapter.getBean(detailPager.getCurrentItem()).getSource_pic_name(), shareListener);
	}
	/**
	 * 分享到QQ空间
	 */
	private void shareToQQ() {
		this.hideShareMenu();
		ShareUtils.shareAppToQZone(this, this.detailAdapter.getBean(detailPager.getCurrentItem()).getSource_pic_name(), shareListener);
	}
	/**
	 * 分享到微信好友
	 */
	private void shareToWeChat() {
		this.hideShareMenu();
		// The WeChat shares pass no result listener, unlike Weibo and QQ.
		ShareUtils.shareImageToWeChat(this, this.detailAdapter.getBean(detailPager.getCurrentItem()).getSource_pic_name(),"");
	}
	
	/**
	 * 分享到微信朋友圈
	 */
	private void shareToWeChatMoments() {
		this.hideShareMenu();
		ShareUtils.shareCachedImageToWeChatTimeline(this, this.detailAdapter.getBean(detailPager.getCurrentItem()).getSource_pic_name(), " ");
	}

	/**
	 * 显示分享菜单
	 */
	private void showShareMenu() {
		
		// Closes the more menu but keeps the mask, then animates the share menu in over 150 ms.
		hideMoreMenu(true);
		
		AnimationSet animation = AnimationFactory.createShowAnimation(150);
		
		this.shareMenuView.setVisibility(View.VISIBLE);
		this.shareMenuView.startAnimation(animation);
		
	}
	
	/**
	 * 隐藏分享菜单
	 */
	private void hideShareMenu() {
		
		// Fades out the mask and plays the hide animation on the share menu;
		// HideViewAnimationListener3 runs at the animation's end.
		View maskBar2 = getView(R.id.maskBar2);
		
		DelayedAnimation delayedAnimation = new PublicCircleHideTask(this, 120, maskBar2);
		
		ViewAnimator.animateAlpha(maskBar2, 1.0f, 0.0f, delayedAnimation);
		
		Animation animation = AnimationFactory.createHideAnimation(150);
		
		animation.setAnimationListener(new HideViewAnimationListener3(this));
		
		this.shareMenuView.startAnimation(animation);
		
	}
	
	
	/**
	 * 显示更多菜单
	 */
	private void showMoreMenu() {
		
		View maskBar2 = getView(R.id.maskBar2);
		
		// The mask is made visible before its alpha animates from 0 to 1, so the fade is seen.
		maskBar2.setVisibility(View.VISIBLE);
	
		DelayedAnimation delayedAnimation = new DelayedAnimation(120);
		
		ViewAnimator.animateAlpha(maskBar2, 0.0f, 1.0f, delayedAnimation);
		
		AnimationSet animation = AnimationFactory.createShowAnimation(150);
		
		this.moreMenuView.setVisibility(View.VISIBLE);
		this.moreMenuView.startAnimation(animation);
		
	}

	/**
	 * Reverses openDetail: it hides the pager, controls and progress views and clears system UI
	 * flags to leave full screen.
	 */
	final void closeDetail() {
		
		detailPager.setVisibility(View.GONE);
		heyChatHelper.hide();
		
		getView(R.id.closeImageView).setVisibility(View.GONE);
		getView(R.id.moreBtn).setVisibility(View.GONE);
		getView(R.id.maskBar1).setVisibility(View.GONE);
		getView(R.id.progress2).setVisibility(View.GONE);
		getView(R.id.progressBar1).setVisibility(View.GONE);
		
		getWindow().getDecorView().setSystemUiVisibility(0);
		
		// PublicCircleRefreshTask runs 300 ms after closing.
		this.securityHandler.postDelayed(new PublicCircleRefreshTask(this), 300);
		
	}

	/*
	 * 处理发送过来的message
	 */
	@Override
	protected void handleMessage(int what,Object obj) {
		
		// 1: refresh follow list; 2: fill the detail view; 3: refresh hot list; 12: replace follow
		// rows with obj, then send 1.
		if (what == 1) {
			
			this.followRefreshView.startRefresh();
			
		}else if(what == 2)
		{
			if(this.tabPager.getCurrentItem() == 0)
			{
				// On the hot tab, no request is made: the hot adapter's rows are handed straight
				// to the detail pager and the progress views are hidden.
				this.showDetailList(hotAdapter.getData());
				View maskBar1 =  getView(R.id.maskBar1);
				maskBar1.setVisibility(View.GONE);
				getView(R.id.progress2).setVisibility(View.GONE);
				getView(R.id.progressBar1).setVisibility(View.GONE);
			}else
			{
				loadCircleDetail(currentSenderId, detailPagingHelper.getInitialPaging());
			}
		}else if(what == 3)
		{
			this.hotRefreshView.startRefresh();
		}else if(what == 12)
		{
			// obj must be a List of PublicCircleBean; a null list skips the replace, but the
			// follow refresh is still scheduled 300 ms later.
			List<PublicCircleBean> tmpList = (List<PublicCircleBean>) obj;
			
			if(tmpList != null)
			{
				this.followAdapter.clear();
				
				this.followAdapter.addAll(tmpList);

				this.followAdapter.notifyDataSetChanged();
			}
			this.securityHandler.sendEmptyMessageDelayed(1, 300);
			
		}
		
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_circle);
        
        // Starts a 500 ms click sleep; its effect is defined in BaseActivity.
        this.startClickSleepTime(500);
        
        //朋友圈分页
        followPagingHelper = Sequence.create();
        followPagingHelper.setPageSize(51);
        
        //推荐分页
        hotPagingHelper = Sequence.create();
        hotPagingHelper.setPageSize(51);
        
        //详细信息分页
        detailPagingHelper = Sequence.create();
        detailPagingHelper.setPageSize(10);
        
        this.setAsynchronous(asyncCallback);
        
      //初始化
        this.initViews();
    }

   
	@Override
	protected void onDestroy() {
		// Releases the chat helper and every adapter that was created; the null checks cover
		// adapters never built, such as detail before any post was opened.
		super.onDestroy();
		
		//清除资源
		if(this.heyChatHelper != null)
		{
			heyChatHelper.release();
		}
		
		if(this.followAdapter != null)
		{
			this.followAdapter.release();
		}
		
		
		if(this.hotAdapter != null)
		{
			this.hotAdapter.release();
		}
		
		if(this.detailAdapter != null)
		{
			this.detailAdapter.release();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			// Only the first back event is handled: it closes detail, else goes from follow (1)
			// back to hot (0), else finishes with animation. Repeated events go to super.
			if (event.getRepeatCount() == 0) {
				
				if(detailPager.getVisibility() == View.VISIBLE)
				{
					closeDetail();
				}else if(tabPager != null)
				{
					if(this.tabPager.getCurrentItem() == 1)
					{
						this.tabPager.setCurrentItem(0);
					}else
					{
						finishAnim();
					}
				}else
				{
					finishAnim();
				}
			}else
			{
				result = super.onKeyDown(keyCode, event);
			}
			
			break;
	
			default:
			
				result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
		
		
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		// On low memory, this asks AppUtils to kill background apps.
		AppUtils.killBackgroundApps((Context) this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page record under the class's simple name and pauses the session.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapplies full screen when the activity returns while detail is still open.
		if(detailPager.getVisibility() == View.VISIBLE)
		{
			AppUtils.setFullScreen(this);
		}
		
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onViewClick(View view) {
		
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.headImage:
			case R.id.name:
			case R.id.vTime:
				// Head image, name and time views carry the detail position as their tag; a bad
				// tag becomes -1.
				openSenderProfile(StringUtils.toInt(String.valueOf(view.getTag()), -1));
				break;
			case R.id.imageNode:
				this.handleImageClick((ImageView) view.findViewById(R.id.image1),view.findViewById(R.id.progress));
				break;
			case R.id.moreBtn:
				showMoreMenu();
				break;
			case R.id.maskBar2:
			case R.id.shareCancel:
			case R.id.button2:
				// Mask, cancel and button2 close whichever menu is up: the share menu if visible,
				// otherwise the more menu with its mask.
				if(shareMenuView.getVisibility() == View.VISIBLE)
				{
					this.hideShareMenu();
				}else
				{
					this.hideMoreMenu(false);
				}
				break;
			case R.id.shareWX:
				//分享到微信好友
				this.shareToWeChat();
				break;
			case R.id.shareWXFriend:
				//分享到微信朋友圈
				this.shareToWeChatMoments();
				break;
			case R.id.shareQQ:
				//分享到QQ空间
				this.shareToQQ();
				break;
			case R.id.shareQQFriend:
				//分享到qq好友
				this.shareToQQFriend();
				break;
			case R.id.shareSina:
				//分享到微博
				this.shareToSina();
				break;
			case R.id.button1:
				this.reportPost();
				break;
				
			case R.id.praise:
				this.praisePost((TextView) view);
				break;
				
			case R.id.closeImageView:
				this.closeDetail();
				break;
			case R.id.circleNode:
				// List rows carry their row index as tag; the current tab picks which adapter it
				// indexes.
				this.openDetail(StringUtils.toInt(String.valueOf(view.getTag()), -1));
				break;
			case R.id.recommendBtn:
				this.recommendPost();
				break;
			case R.id.button3:
				showShareMenu();
				break;
				
			default:
				break;
		}
	}

	
}
