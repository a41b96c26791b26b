/*
 * Shows another user's profile page: a header with avatar, name, gender, alias and account number
 * sits above one expandable list, and that list switches between the user's circle posts and the
 * live channels they joined. onCreate gets the plain user id from the intent's FriendBean, checks
 * the local friend table, then builds the views. The request methods build a service URL and hand
 * the reply to circleCallback or liveCallback. The show methods merge a page into the matching
 * adapter. Both adapters share the single list view, so tabIndex decides which one refreshList
 * binds.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyCircleMessageAdapter;
import com.pribelor.magics.adapter.MyJoinAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.ImageViewTag;
import com.pribelor.magics.view.PinnedHeaderExpandableListView;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

/**
 * Implements OnViewTapListener so that a tap on the enlarged avatar reaches onViewTap, which
 * closes it.
 */
public class OthersPersonCenterActivity extends BaseActivity implements
		OnViewTapListener {

	// 上拉下拉刷新布局
	PullToRefreshView refreshView;
	// 朋友圈消息列表
	PinnedHeaderExpandableListView expandableListView;
	// 朋友圈列表数据适配器
	MyCircleMessageAdapter circleAdapter;
	// 他加入的直播适配器
	MyJoinAdapter liveAdapter;
	// 获取朋友圈消息状态机
	Sequence circleLoadState;
	// 获取直播状态机
	Sequence liveLoadState;
	// 当前朋友对象
	FriendBean friend;
	// 当前用户ID
	String friendId;
	// 图片加载控件
	private ImageLoader imageLoader;
	// 添加好友按钮
	private ImageView addFriendButton;
	// 头部根视图对象
	View topView;
	// 是否已经是朋友
	private boolean isFriend;
	// 当前显示选项卡索引，0是朋友圈信息，1是直播列表
	int tabIndex;
	// 列表头部视图
	View headerView;
	// 标题布局
	View titleView;
	// 用户头像
	private ImageView headImageView;
	int pageNumber;

	// 头像查看器
	PhotoViewAttacher photoAttacher;

	// pull to refresh 滚动时事件
	private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
	// 加载好友信息异步任务回调
	private AsyncCallback asyncCallback = new LoadUserInfoTask(this);
	// 加载朋友圈消息回调
	private HttpCallback circleCallback = new MyCircleMessagesTask(this);
	// 加载直播消息回调
	private HttpCallback liveCallback = new LiveMessagesTask(this);

	// 顶部直播和朋友圈切换事件
	private RadioGroup.OnCheckedChangeListener radioListener = new RadioCheckListener(this);

	/**
	 * The camera photo protocol handler is registered in the constructor, so it exists before
	 * onCreate runs.
	 */
	public OthersPersonCenterActivity() {
		addProtocol(new CameraPhotoHandler(this));
	}

	private void initViews() {
		// 顶部视图
		topView = getView(R.id.level1);
		// 创建点击头像查看大图
		headImageView = (ImageView) setOnClickListener(R.id.headImageView);

		// The profile header is added to the list itself, before setAdapter as older ListView
		// versions require. It scrolls with the posts and stays in place when refreshList swaps in
		// the live adapter.
		refreshView = (PullToRefreshView) getView(R.id.lListView);
		refreshView.setHeadAnimation(new PullToRefreshTextHeader());
		// 实例化列表
		expandableListView = (PinnedHeaderExpandableListView) getView(R.id.pListView);
		// 创建头部VIEW
		expandableListView.addHeaderView(createHeaderView(), null, false);
		// 绑定朋友圈消息列表适配器
		circleAdapter = new MyCircleMessageAdapter(this, this,
				new ArrayList<MyCircleMessageBean>());
		// pull to refresh添加滚动事件
		refreshView.setOnScrollListener(circleAdapter
				.createScrollListener(scrollListener));
		// 默认显示朋友圈列表
		expandableListView.setAdapter(circleAdapter);
		// 绑定直播列表适配器
		liveAdapter = new MyJoinAdapter(this, this,
				new ArrayList<List<LiveMessageBean>>());
		// 实例化刷新事件
		refreshView.setOnRefreshAllListener(new PersonCenterRefreshListener(
				this));
		refreshView.setOnLoadPagingListener(new PersonCenterLoadMoreListener(
				this));

		// friend is non-null here because onCreate only calls initViews after its null checks
		// pass.
		titleView = getView(R.id.title);
		((TextView) titleView).setText(friend.getFriendName());

		startAsyncTask(1);
	}

	/**
	 * 打开直播观看界面 *
	 */
	private void openLiveMessage(int groupPosition, int childPosition) {
		// The bounds check below rejects the -1 that onViewClick passes when a tag is missing. It
		// also rejects a row that vanished after a reload, and shows a refresh-and-retry toast
		// instead.
		List<LiveMessageBean> temp = liveAdapter.getChildItems(groupPosition,
				childPosition);
		if (temp != null && childPosition >= 0
				&& childPosition < temp.size()) {
			LiveMessageBean cb = temp.get(childPosition);
			// The preview screen receives its ids as strings, hence the + "" conversions; from
			// this page state is always "0".
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("channelId", cb.getChannel_id() + "");
			data.put("channelName", cb.getChannel_name());
			// 状态
			data.put("state", "0");
			// 发送者ID
			data.put("senderId", cb.getSender_id() + "");
			intent(LiveMessagePreviewActivity.class, data,
					R.anim.push_left_in, R.anim.fade2_out_08);
		} else {
			showShort("列表失效，请刷新后重试！");
		}
	}

	/**
	 * 打开朋友圈消息大图 *
	 */
	private void openCircleMessage(final MyCircleMessageItemBean mb) {
		if (mb != null) {
			// The tapped picture's item carries its group position, which maps back to the whole
			// post. The full post and the tapped index go to the preview so it opens on that
			// picture, with sender name and avatar taken from this profile.
			MyCircleMessageBean cm = circleAdapter.getMessage(mb
					.getGroupPosition());
			if (cm != null) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("fromId", mb.getSender_id() + "");
				data.put("defaultPosition", mb.getCurrentPosition());
				data.put("fromName", friend.getFriendName());
				data.put("fromAvatar", friend.getAvatar());
				data.put("isCacheData", true);
				data.put("mcm", cm);
				IntentUtil.startActivity(this, CircleMessagePreviewActivity.class,
						data, R.anim.push_left_in, R.anim.fade_out);
			}
		}
	}

	/**
	 * 显示朋友圈消息 *
	 */
	void showCircleMessages(List<MyCircleMessageBean> data) {
		if (data != null) {
			// When the first value of the load sequence's current state is 1, the list is rebuilt.
			// Old rows are dropped and a placeholder post with indexDay "!" is put first, so the
			// group count is at least 1 after such a rebuild. Otherwise the page is appended.
			if (circleLoadState.peek()[0] == 1) {
				// 刷新列表数据
				circleAdapter.clear();
				MyCircleMessageBean holderMcm = new MyCircleMessageBean();
				holderMcm.setIndexDay("!");
				circleAdapter.addMessage(holderMcm);
			}
			circleAdapter.addMessages(data);
			circleAdapter.notifyDataSetChanged();
			int count = circleAdapter.getGroupCount();
			// Every group is expanded after each merge, since groups added to an
			// ExpandableListView start collapsed.
			for (int i = 0; i < count; i++) {
				expandableListView.expandGroup(i);
			}
			expandableListView.updatePinnedHeader();
		}
	}

	/**
	 * 请求朋友圈消息 *
	 */
	void requestCircleMessages(int[] param) {
		// param[0] and param[1] are passed through as the two paging values; the access token and
		// the plain friendId select whose posts are fetched.
		String url = ServiceCodes.getMyCircleMessageCode(
				PribeLorApplication.getUser(this).getAccessToken(),
				friendId,
				param[0], param[1]);
		HttpClient2.request(this, null, url,
				circleCallback);
	}

	/**
	 * 
	 * 放大显示头像 *
	 */
	private void showHeadImage() {
		// A new attacher is built on each open and dropped again in onViewTap, so zoom state does
		// not carry over between openings.
		photoAttacher = new PhotoViewAttacher(headImageView);
		photoAttacher.setOnViewTapListener(this);
		headImageView.setVisibility(View.VISIBLE);
		String key = FileNameUtil.getFileName(friend.getAvatar());
		// The cache key is the avatar file name plus "_head_image_big", separate from the "_head"
		// thumbnail key in bindHeaderInfo. Width -1 is passed for the large image instead of the
		// 68dp thumbnail width.
		ZoomImageTask task = new ZoomImageTask(this, key + "_head_image_big",
				friend.getAvatar(), headImageView, key, tabIndex);
		imageLoader.load(task.setWidth(-1));
	}

	/**
	 * 
	 * 显示直播列表 *
	 */
	void showLiveMessages(List<List<LiveMessageBean>> temp) {
		if (temp != null) {
			// Only a state value of 1 clears the rows, and no placeholder group is added. This is
			// why refreshList refreshes the live tab at a count of 0 rather than 1.
			if (liveLoadState.peek()[0] == 1) {
				liveAdapter.clearData();
			}
			// 刷新列表数据
			liveAdapter.addData(temp);
			liveAdapter.notifyDataSetChanged();
			int count = liveAdapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				expandableListView.expandGroup(i);
			}
		}
	}

	/**
	 * 
	 * 请求直播列表 *
	 */
	void requestJoinLive(int[] param) {
		// The whole param array is handed to the service code builder, unlike the circle request,
		// which picks out two values.
		String url = ServiceCodes.getHisJoinLiveCode(
				PribeLorApplication.getUser(this).getAccessToken(),
				friendId, param);
		HttpClient2.request(this, null, url, liveCallback);
	}

	/**
	 * 隐藏头像视图 *
	 */
	private void hideHeadImage() {
		headImageView.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 创建头部视图 *
	 */
	private View createHeaderView() {
		headerView = getLayoutInflater().inflate(
				R.layout.other_person_header_view2, expandableListView, false);
		TextView accountView = (TextView) headerView
				.findViewById(R.id.accountNumber);
		TextView alias = (TextView) headerView.findViewById(R.id.alias);
		// A non-empty alias shows the remark line and left-aligns the account number; without one
		// the account number is centred alone.
		if (friend.getAlias() != null && !"".equals(friend.getAlias())) {
			accountView.setGravity(Gravity.LEFT);
			alias.setVisibility(View.VISIBLE);
			alias.setText("备注：" + friend.getAlias());
		} else {
			alias.setVisibility(View.GONE);
			accountView.setGravity(Gravity.CENTER);
		}

		String hid = "";
		// Huid may arrive plain or encrypted. A numeric value is shown as is and anything else is
		// decrypted; if decryption fails, hid stays empty and only the label is shown.
		if (StringUtils2.isInteger(friend.getHuid())) {
			hid = friend.getHuid();
		} else {
			try {
				hid = TripleDesCipher
						.decrypt(friend.getHuid());
			} catch (CryptoException e) {
				e.printStackTrace();
			}
		}
		accountView.setText("示例账号：" + hid);

		// 添加好友
		addFriendButton = (ImageView) headerView
				.findViewById(R.id.addFriendBtn);
		addFriendButton.setOnClickListener(this);
		// The same button opens chat or sends a friend request, and its icon is picked once here
		// from isFriend, which onCreate sets before initViews.
		if (isFriend) {
			addFriendButton.setImageResource(R.drawable.other_person_message_ic);
		} else {
			addFriendButton
					.setImageResource(R.drawable.other_person_add_friend_ic);
		}
		RadioGroup radioGroup = (RadioGroup) headerView
				.findViewById(R.id.radioGroup1);
		radioGroup.setClickable(false);
		radioGroup.setOnCheckedChangeListener(radioListener);
		// 绑定好友数据
		bindHeaderInfo();
		return headerView;
	}

	// 绑定头部基本信息
	private void bindHeaderInfo() {
		TextView realName = (TextView) headerView.findViewById(R.id.realName);
		realName.setText(friend.getName());
		// Gender 0 gets the m icon; every other value gets the w icon.
		if (friend.getGender() == 0) {
			realName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.other_person_sex_m_ic, 0);
		} else {
			realName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.other_person_sex_w_ic, 0);
		}
		ImageView image = (ImageView) headerView.findViewById(R.id.headImage);
		image.setOnClickListener(this);
		// The thumbnail is loaded 68dp wide in pixels. handleMessage calls this method again when
		// a sync reports "ok", so the current friend fields are read anew.
		int width = (int) AppUtils.dipToPx(this, 68.0F);
		String key = FileNameUtil.getFileName(friend.getAvatar());
		BitmapLoadTask task = new BitmapLoadTask(this, key + "_head",
				friend.getAvatar(), image, key, tabIndex);
		imageLoader.load(task.setWidth(width));
	}

	// 刷新列表数据
	final void refreshList() {
		// Rebinds the adapter chosen by tabIndex and starts a pull refresh if that tab has no real
		// data. The circle tab counts its placeholder, so 1 group means empty: after a rebuild
		// with no posts, count is 1 and a refresh starts. The live tab refreshes only at 0.
		getView(R.id.notDataView).setVisibility(View.GONE);
		int count = 0;
		if (tabIndex == 0) {
			count = circleAdapter.getGroupCount();
			expandableListView.setAdapter(circleAdapter);
			if (count <= 1) {
				refreshView.autoRefresh();
			}
		} else {
			count = liveAdapter.getGroupCount();
			expandableListView.setAdapter(liveAdapter);
			if (count <= 0) {
				refreshView.autoRefresh();
			}
		}
		// Expands every group of whichever adapter was just bound, since setAdapter leaves them
		// collapsed.
		for (int j = 0; j < count; j++) {
			expandableListView.expandGroup(j);
		}
		expandableListView.updatePinnedHeader();
	}

	/**
	 * 申请好友 *
	 */
	private void applyFriend() {
		// 申请成功
		if (MessageSender
				.sendFriendRequest(this, PribeLorApplication.getUser(this),
						friend.getId(), null)) {
			// The button is hidden only when sendFriendRequest returns true, so a failed send
			// leaves it available for another try.
			addFriendButton.setVisibility(View.GONE);
			showShort("申请成功");
		}
	}

	/**
	 * 进入IM *
	 */
	private void sendMessageToFriend() {
		if (friendId != null) {
			// The plain friendId is stored as the protocol's toId before protocol task 901 starts.
			saveProtocolData("toId", friendId);
			startProtocolTask(901);
		} else {
			showShort("数据解析失败，请稍后重试！");
		}
	}

	/**
	 * 加载本地的朋友圈消息 *
	 */
	final List<MyCircleMessageBean> loadLocalCircleMessages() {
		List<MyCircleMessageBean> circleMessages = null;
		try {

			// Reads cached posts for this friend from the per-user table. Any exception is printed
			// and null is returned, the same as having no cache.
			circleMessages = DbHelper.query(this,
					MyCircleMessageBean.getTableNameToUser(this),
					MyCircleMessageBean.class, "userId = ?",
					new String[] { friendId }, null);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return circleMessages;
	}

	@Override
	protected void handleMessage(int what, Object obj) {
		// Code 1 schedules code 2 after 300 ms, and code 2 starts a pull refresh. Code 3 rebinds
		// the header only when the object is the string "ok". Every code is then passed on to the
		// base class.
		if (what == 1) {
			securityHandler.sendMessageDelayed(
					securityHandler.obtainMessage(2), 300);
		} else if (what == 2) {
			refreshView.autoRefresh();
		} else if (what == 3) {
			if ("ok".equals(obj)) {
				bindHeaderInfo();
			}
		}
		super.handleMessage(what, obj);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_person_center);
		// friend comes from the intent extra "user". Its id may be plain digits or encrypted;
		// friendId gets the plain form, or stays null if decryption fails.
		this.friend = (FriendBean) getIntent().getSerializableExtra("user");
		// 解析出明文的用户ID
		if (friend != null) {
			if (StringUtils2.isInteger(friend.getId())) {
				this.friendId = friend.getId();
			} else {
				try {
					this.friendId = TripleDesCipher
							.decrypt(friend.getId());
				} catch (CryptoException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing extra or an id that could not be decrypted ends the activity before any state
		// machine or view is built.
		if (friend == null || friendId == null) {
			showShort("数据初始化失败，请稍后重试！");
			finish();
		} else {
			// 消息列表加载状态机
			circleLoadState = Sequence.create();
			circleLoadState.setMax(50);

			liveLoadState = Sequence.create();
			liveLoadState.setMax(99);

			setAsynchronous(asyncCallback);
			startClickSleepTime(500);
			// 查询是否好友
			FriendDao friendDao = new FriendDao(this);// 好友数据库操作
			// The friend lookup uses the encrypted id form. A numeric id such as "1024" is
			// encrypted first; an id that is already encrypted is used as is.
			String accountId = friend.getId();
			if (StringUtils2.isInteger(accountId)) {
				try {
					accountId = TripleDesCipher
							.encrypt(accountId);
				} catch (CryptoException e) {
					e.printStackTrace();
				}
			}
			this.isFriend = friendDao.exists(FriendBean.getTableNameToUser(this),
					"id = ?", accountId);
			this.imageLoader = new ImageLoader(this, 1);
			// 默认显示朋友圈列表
			this.tabIndex = 0;
			initViews();
			// 同步用户信息
			startAsyncTask(3);
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers the early finish path in onCreate, where the loader is never
		// created.
		if (imageLoader != null) {
			imageLoader.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// The first back press plays the exit animation and consumes the key; repeats and other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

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
		// needRefresh is a static flag on MyCircleActivity. It is reset here and code 2 is posted
		// after 200 ms, so one pull refresh runs on return.
		if (MyCircleActivity.needRefresh) {
			MyCircleActivity.needRefresh = false;
			securityHandler.sendMessageDelayed(securityHandler
					.obtainMessage(2), 200);
		}
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		int id = view.getId();
		// headImage is the header thumbnail; it opens the full-size avatar view, not the hidden
		// headImageView itself.
		if (id == R.id.headImage) {// 查看大图
			showHeadImage();
		} else if (id == R.id.addFriendBtn) {
			if (isFriend) {
				sendMessageToFriend();
			} else {
				applyFriend();
			}
		} else if (id == R.id.image1 || id == R.id.image2 || id == R.id.image3
				|| id == R.id.image4 || id == R.id.image5 || id == R.id.image6
				|| id == R.id.image7 || id == R.id.image8 || id == R.id.image9) {// 查看大图
			// The nine picture views are ImageViewTag instances, and the cast relies on each
			// carrying a MyCircleMessageItemBean.
			ImageViewTag tag = (ImageViewTag) view;
			MyCircleMessageItemBean _tag = (MyCircleMessageItemBean) tag
					.getObj();
			openCircleMessage(_tag);
		} else if (id == R.id.joinNode1 || id == R.id.joinNode2
				|| id == R.id.joinNode3) {// 打开直播观看
			int groupPosition = 0;
			int childPosition = 0;
			// Positions come from the view tags tag1 and tag2; a missing or non-numeric tag parses
			// to -1.
			groupPosition = StringUtils
					.parseInt(String.valueOf(view.getTag(R.id.tag1)), -1);
			childPosition = StringUtils
					.parseInt(String.valueOf(view.getTag(R.id.tag2)), -1);
			openLiveMessage(groupPosition, childPosition);
		}
	}

	// 图片点击回调
	@Override
	public void onViewTap(View view, float x, float y) {
		// Any tap on the enlarged avatar hides it and drops the attacher; showHeadImage builds a
		// new one on the next open.
		hideHeadImage();
		photoAttacher.cleanup();
		photoAttacher = null;
	}
}
