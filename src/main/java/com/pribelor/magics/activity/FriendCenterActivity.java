/*
 * Shows a friend's profile header and a paged feed of their posts, with a pull-to-zoom background
 * and a title bar that fades in as the list scrolls. initData resolves the friend's id, picks the
 * action button label, binds the intent's friend at once and starts background tasks 3 (cached
 * friend) and 1 (cached feed). Each task result is posted to handleMessage after 300 ms under the
 * same code. The cached feed is shown first; message 4 then asks for the first network page, which
 * replaces the list and is saved back to the cache, while load-more pages are appended.
 * userCenters is the one list shared by the adapter, the cache, picture preview and the praise
 * broadcast.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.UserCenterAdapter;
import com.pribelor.magics.api.CircleApi;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.cache.FriendRequestCache;
import com.pribelor.magics.cache.UserCenterCache;
import com.pribelor.magics.common.Common;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.UserCenter;
import com.pribelor.magics.entity.UserCenterPage;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.IdEncodeException;
import com.pribelor.magics.utils.IdEncoder;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.utils.StringUtils;
import com.pribelor.magics.view.ImageViewTag;
import com.pribelor.magics.view.circular.CircularImage;
import com.pribelor.magics.view.OnLoadMoreListener;
import com.pribelor.magics.view.pulltozoom.PullToZoomListViewEx;
import com.pribelor.magics.view.pulltozoom.PullZoomListener;
import com.google.gson.GsonBuilder;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.intent.ActivityStarter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Sequence;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友动态主页
 */
public class FriendCenterActivity extends BaseActivity implements OnScrollListener, ResponseListener ,PullZoomListener{

	/**
	 * Starts as the intent extra and may be replaced by the cached copy inside async task 3.
	 */
	FriendBean friend;
	private DisplayImageOptions displayOptions;
	/**
	 * Page size 20; firstPage() and nextPage() return the int arrays sent with each feed request.
	 */
	Sequence pageHelper;
	private RequestManager dataManager;

	private TextView nicknameView, accountView;
	private Button actionButton, backButton;
	private CircularImage avatarImage;
	private boolean isFriend;

	Bitmap defaultBitmap;
	/**
	 * Holds the network background, or after the fallback the same bitmap object as defaultBitmap.
	 */
	private Bitmap backgroundBitmap;

	private PullToZoomListViewEx listView;
	private RelativeLayout headerLayout;

	private ImageView zoomImageView;
	private TextView titleView, alphaTitleView;
	private UserCenterAdapter adapter;

	private View headerView;

	private List<UserCenter> userCenters = new ArrayList<UserCenter>();

	/**
	 * headerOffsetY is the header's window Y at first focus, the zero point for the title bar
	 * fade; selectedIndex is the feed entry last opened in preview, which the praise broadcast
	 * updates.
	 */
	private int headerOffsetY, selectedIndex;// 位置
	/**
	 * True while pulling to zoom; the fade is paused meanwhile.
	 */
	private boolean isZoomed = false;

	/**
	 * Keeps fallback task 2 from starting twice when both the empty-URL path and the failed-load
	 * path reach it.
	 */
	private boolean loadingBackground = false;

	UserCenterCache circleLoader;
	/**
	 * Numeric form of the friend's id, used for every feed and friend request.
	 */
	String friendId;

	private FriendRequestCache friendRequest;

	/**
	 * The what codes are: 1 = cached feed, 2 = fallback background bitmap, 3 = cached friend. Each
	 * result reaches handleMessage with the same code.
	 */
	private AsyncCallback asyncCallback = new AsyncCallback() {

		@Override
		public Object async(int what, Object arg) {
			Object entityBean = null;
			switch (what) {
			case 1:
				if (circleLoader.hasCache()) {
					return circleLoader.load();
				}
				// Null means there is no cached feed; handleMessage still binds the empty list and
				// asks for the first page.
				return null;
			case 2:
				// Also stored in the field, so pull-to-zoom can show it before handleMessage runs.
				defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.cs);
				return defaultBitmap;
			case 3:
				try {
					// If readFriend throws or returns something other than a FriendBean, null is
					// returned, and handleMessage treats that as having no cached friend.
					entityBean = circleLoader.readFriend();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (entityBean instanceof FriendBean) {
					friend = (FriendBean) entityBean;
				}
				break;
			}
			return entityBean;
		}

		public void callback(int what, int action, Object result, int code) {
			switch (what) {
			case 1:
				securityHandler.sendMessageDelayed(
						securityHandler.obtainMessage(1, result), 300);
				break;
			case 2:
				securityHandler.sendMessageDelayed(
						securityHandler.obtainMessage(2, result), 300);
				break;
			case 3:
				securityHandler.sendMessageDelayed(
						securityHandler.obtainMessage(3, result), 300);
				break;
			default:
				break;
			}
		}
	};

	public FriendCenterActivity() {
		super("broadcase:change_praise");
		addProtocol(new CameraPhotoHandler(this));
	}

	@Override
	protected void initData() {
		friend = (FriendBean) getIntent().getSerializableExtra("extra:friend_info");
		// Numeric ids are used as they are, others are decoded; if decoding fails, friendId stays
		// null and the empty check below stops setup with a toast.
		if (StringUtils.isNumeric(friend.getId())) {
			friendId = friend.getId();
		}else{
			try {
				friendId = IdEncoder.decode(friend.getId());
			} catch (IdEncodeException e) {
				e.printStackTrace();
			}
		}
		dataManager = RequestManager.getInstance((Context) FriendCenterActivity.this);
		dataManager.setResponseListener(this);
		if (friend == null || TextUtils.isEmpty(friendId)) {
			showShort("数据初始化失败，请稍后重试！");
			return;
		}

		circleLoader = new UserCenterCache(this);
		circleLoader.setUserId(friendId);
		friendRequest = new FriendRequestCache(this);
		friendRequest.setUserId(friendId);

		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.mipmap.default_header_ic)
				.showImageOnFail(R.mipmap.default_header_ic).showImageOnLoading(R.mipmap.default_header_ic)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		pageHelper = Sequence.create();
		pageHelper.setPageSize(20);
		
		FriendDao friendDao = new FriendDao(this);
		String id = friend.getId();
		// The friend table is searched by the encoded id, so a numeric id is encoded first, the
		// reverse of the conversion above.
		if (StringUtils.isNumeric(id)) {
			try {
				id = IdEncoder.encode(id);
			} catch (IdEncodeException e) {
				e.printStackTrace();
			}
		}
		isFriend = friendDao.exists(FriendBean.getTableNameToUser(this),
				"id = ?", id);
		// Three labels: send a message for friends, waiting for reply while a request is pending,
		// add friend otherwise.
		if (isFriend) {
			actionButton.setText(R.string.circle_send_message_text);
		} else {
			if (friendRequest.isRequested()) {
				actionButton.setText(R.string.wait_friend_reply_text);
			} else {
				actionButton.setText(R.string.circle_add_friend_text);
			}
		}
		// Shows the intent data at once; the background is loaded when task 3 returns, after the
		// cached friend (if any) has been bound.
		bindInfo(false);
		setAsynchronous(asyncCallback);
		// Task 3 is started before task 1, whose reply then starts the first network page.
		startAsyncTask(3);
		startAsyncTask(1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(int what, Object result) {
		switch (what) {
		case 1:
			if (result != null) {
				// Cached entries stay on screen until onResponse clears them for the first page.
				userCenters.addAll((List<UserCenter>) result);
			}
			adapter.setData(userCenters);
			// Message 4 requests the first page after a further 300 ms.
			securityHandler.sendMessageDelayed(
					securityHandler.obtainMessage(4), 300);
			break;
		case 2:
			loadingBackground = false;
			// This is the task 2 result, so from here backgroundBitmap and defaultBitmap are the
			// same object.
			backgroundBitmap = (Bitmap) result;
			zoomImageView.setImageBitmap(backgroundBitmap);
			break;
		case 3:
			// A cached friend is bound again and its background URL used; otherwise loadBackground
			// uses the intent friend's URL.
			if (result instanceof FriendBean) {
				bindInfo(true);
			} else {
				loadBackground();
			}
			break;
		case 4:
			// Type 1 marks a first-page load, which onResponse handles by replacing the list.
			updatePraise(1, pageHelper.firstPage());
			break;
		}
		super.handleMessage(what, result);
	}

	@Override
	protected void initView() {
		headerView = (View) getView(R.id.hander_ll);
		setOnClickListener(R.id.event_btn);
		avatarImage = (CircularImage) findViewById(R.id.headImage);
		nicknameView = (TextView) findViewById(R.id.nickname_tv);
		accountView = (TextView) findViewById(R.id.accountNumber_tv);
		actionButton = (Button) setOnClickListener(R.id.hander_btn);
		zoomImageView = (ImageView) getView(R.id.iv_zoom);

		accountView = (TextView) getView(R.id.accountNumber_tv);
		nicknameView = (TextView) getView(R.id.nickname_tv);
		backButton = (Button) setOnClickListener(R.id.alpha_back);
		avatarImage = (CircularImage) getView(R.id.headImage);
		avatarImage.setOnClickListener(this);
		titleView = (TextView) getView(R.id.title_tv);
		alphaTitleView = (TextView) getView(R.id.change_alpha_title_tv);
		

		adapter = new UserCenterAdapter(this,this);
		listView = (PullToZoomListViewEx) findViewById(R.id.pull_zoom_listview);
		headerLayout = (RelativeLayout) setOnClickListener(R.id.change_alpha_header_ll);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.AppHeaderBackgroundColor));
		// The header bar starts fully transparent; onScroll raises its alpha.
		headerLayout.getBackground().setAlpha(0);
		headerLayout.setVisibility(View.VISIBLE);

		((ListView) listView.getPullRootView()).setDivider(null);
		((ListView) listView.getPullRootView()).setVerticalScrollBarEnabled(false);
		((ListView) listView.getPullRootView()).setHorizontalScrollBarEnabled(false);

		listView.setAdapter(adapter);
		listView.setHasMore(false);
		listView.setOnScrollListener(this);
		listView.setOnPullZoomListener(this);
		listView.setParallax(false);// 大头贴无视差滚动效果（默认为带视差）
		addFooter();
		listView.setHasMore(true);
		listView.setLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Null when initData stopped early; the loading footer is just closed.
				if (pageHelper == null) {
					listView.loadMoreComplete();
					return;
				}
				// Type 2 marks a load-more, which onResponse appends.
				updatePraise(2, pageHelper.nextPage());
			}
		});
	}

	private void updatePraise(int clazz,int[] ids){
		// clazz picks how the reply is used: onResponse replaces the list for 1 and appends for 2.
		dataManager.setRequestType(clazz);
		dataManager.requestUserCenter(friendId,ids);
	}
	
	private void refreshList(List<UserCenter> list) {
		// Only non-empty lists are saved, so an empty reply never overwrites the cached feed.
		if (!ListUtils.isEmpty(list)) {
			circleLoader.save(list);
		}
	}

	public static void start(Activity activity, FriendBean friend) {
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("extra:friend_info", friend);
		ActivityStarter.start(activity, FriendCenterActivity.class, extras);
	}

	@SuppressWarnings("deprecation")
	private void bindInfo(boolean isLoadBackground) {
		nicknameView.setText(friend.getName());
		accountView.setText(String.format(
				getString(R.string.format_accountnumber), getAccountNumber()));
		Drawable drawable = null;
		// Gender -1, 0 and 1 pick the unknown, male and female icons; any other value leaves the
		// nickname without an icon.
		switch (friend.getGender()) {
		case -1:
			drawable = getResources().getDrawable(
					R.mipmap.me_center_gender_unknown);
			break;
		case 0:
			drawable = getResources().getDrawable(R.mipmap.me_center_gender_man);
			break;
		case 1:
			drawable = getResources().getDrawable(R.mipmap.me_center_gender_woman);
			break;
		}
		if (drawable != null) {
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nicknameView.setCompoundDrawables(null, null, drawable, null);
		}
		ImageLoader.getInstance().displayImage(friend.getAvatar(), avatarImage, displayOptions);
		if (isLoadBackground) {
			loadBackground();
		}

	}

	private void showEmptyTip(int code) {
		TextView emptyTip = (TextView) getView(R.id.notDataView);
		if (code == 400) { // 该用户未开启朋友圈权限
			userCenters.clear();
			adapter.setData(userCenters);
			emptyTip.setVisibility(View.VISIBLE);
			emptyTip.setText(getResources().getString(R.string.circle_not_permission_tip));
		} else {
			// Any code other than 400 shows the no-data tip only when nothing is listed, so a
			// failed load-more keeps the entries already shown.
			if (ListUtils.isEmpty(userCenters)) {
				emptyTip.setVisibility(View.VISIBLE);
				emptyTip.setText(getResources().getString(R.string.circle_not_data_tip));
			}
		}
	}

	private String getAccountNumber() {
		String response = null;
		// Same conversion as friendId in initData; returns null if decoding fails.
		if (StringUtils.isNumeric(friend.getHuid())) {
			response = friend.getHuid();
		}else{
			try {
				response = IdEncoder.decode(friend.getHuid());
			} catch (IdEncodeException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	private void addFooter(){
		// Adds a 15 dp spacer in the app background colour below the last item.
		int height = (int) AppUtils.dipToPx(this, 15.0f);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		View footView = new View(this);
		footView.setLayoutParams(params);
		footView.setBackgroundColor(getResources().getColor(R.color.common_app_bg));
		((ListView)listView.getPullRootView()).addFooterView(footView);
	}
	
	/**
	 * 优先从网络加载背景图片
	 */
	private void loadBackground() {
		String url = friend.getProfileBackgroundImage();
		// With no URL, the bundled bitmap is decoded once by task 2, unless a background is
		// already set or already loading.
		if (TextUtils.isEmpty(url)) {
			if (backgroundBitmap == null) {
				if (!loadingBackground) {
					loadingBackground = true;
					startAsyncTask(2);
				}
			}
		} else {
			ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// A loaded network image replaces any fallback already shown.
					backgroundBitmap = loadedImage;
					zoomImageView.setImageBitmap(backgroundBitmap);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					if (backgroundBitmap == null) {
						if (!loadingBackground) {
							loadingBackground = true;
							startAsyncTask(2);
						}
					}
				}


			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		int[] locations = new int[2];
		headerView.getLocationInWindow(locations);

		if (!isZoomed) { // 没放大才执行渐变效果
			// Example: header first at Y 300 and now at 200, header top 400, gives 255 × 100 / 400
			// = 63; the result is then clamped to 0..255.
			int alpha = (int) (255.0f * (headerOffsetY - locations[1])
					/ headerView.getTop());
			alpha = Math.max(0, Math.min(alpha, 255));
			headerLayout.getBackground().setAlpha(alpha);
			backButton.getBackground().setAlpha(alpha);
		} else {
			// While zoomed, the bar becomes fully opaque only after the header has scrolled above
			// the window top.
			if (locations[1] < 0) {
				headerLayout.getBackground().setAlpha(255);
				backButton.getBackground().setAlpha(255);
			}
		}

		if (listView.isZooming()) { // 如果上滚回顶部导致放大，这时将渐变底色放弃掉
			headerLayout.getBackground().setAlpha(0);
			backButton.getBackground().setAlpha(0);
		}

		// The nickname becomes the title once the scroll distance reaches the avatar's bottom; for
		// example, avatar top 100 and height 80 means after 180 px.
		if (headerOffsetY - locations[1] >= avatarImage.getTop()
				+ avatarImage.getHeight()) {
			titleView.setText(nicknameView.getText().toString().trim());
			alphaTitleView.setText(nicknameView.getText().toString().trim());
		} else {
			titleView.setText("");
			alphaTitleView.setText("");
		}

	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.headImage:
			if (friend != null) {
				AvatarLargeActivity.start(this, friend.getAvatar());
			}
			break;
		case R.id.imageView:
			ImageViewTag imageViewTag = (ImageViewTag) v;
			// An image whose object is "camear" starts protocol task 901 for the circle; any other
			// image carries the feed position as tag and the picture index as object.
			if (String.valueOf("camear").equals(imageViewTag.getObj())) {
				saveProtocolData("functionState","circle");
				startProtocolTask(901);
			} else {
				previewPicture((Integer) imageViewTag.getTag(),(Integer) imageViewTag.getObj());
			}
			break;
		case R.id.hander_btn:
			if (friend == null) { // 数据初始化失败后禁止参加聊天等操作
				return;
			}
			if (isFriend) {
				if (!TextUtils.isEmpty(friendId)) {
					saveProtocolData("toId",friendId);
					startProtocolTask(901);
				} else {
					showShort("数据解析失败，请稍后重试！");
				}
			} else {
				// Applies only once: a pending request blocks it, and success saves the request
				// and changes the label; if applyFriend returns false, nothing changes.
				if (!friendRequest.isRequested()	&& CircleApi.applyFriend(this,PribeLorApplication.getUser(this),friend.getId(),null)) {
					friendRequest.saveRequest(friend.getId());
					actionButton.setText(R.string.wait_friend_reply_text);
					showShort("申请成功");
				}
			}
			break;
		case R.id.alpha_back:
			finishAnim();
			break;
		case R.id.event_btn:
			if (!TextUtils.isEmpty(friendId)) {
				MeEventActivity.launch(this, friendId);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_center);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; held-key repeats go to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFailure(String msg, int clazz, int code) {
		// Any failure turns off load-more and may show an empty tip.
		listView.loadMoreComplete();
		listView.setHasMore(false);
		showEmptyTip(code);
	}

	@Override
	public void onResponse(Object result, int clazz) {
		listView.loadMoreComplete();
		if (result instanceof String) {
			try {
				// The page is the first element of the reply's "entities" array; a JSONException
				// leaves the list unchanged.
				JSONArray array = new JSONObject(String.valueOf(result)).
						getJSONArray("entities");
				JSONObject jsonObject = array.getJSONObject(0);
				Object object = new GsonBuilder().create().fromJson(jsonObject.toString(), UserCenterPage.class);
				if (object != null) {
					UserCenterPage page = (UserCenterPage) object;
					// hasNextPage turns load-more on or off for the next scroll.
					listView.setHasMore(page.hasNextPage);
					switch (clazz) {
					case 1:
						userCenters.clear();
						userCenters.addAll(page.list);
						if(ListUtils.isEmpty(userCenters)){
							// An empty first page shows the no-data tip through the non-400
							// branch.
							showEmptyTip(1);
						}
						refreshList(page.list);
						adapter.setData(userCenters);
						break;
					case 2:
						userCenters.addAll(page.list);
						adapter.setData(userCenters);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	private void previewPicture(int position, int index) {
		// Both the feed position and the picture index are bounds-checked; out-of-range clicks do
		// nothing.
		if (adapter.getCount() > position) {
			if (((UserCenter) adapter.getItem(position)).list_hMsg.size() > index) {
				MyCircleMessageItemBean item = ((UserCenter) adapter
						.getItem(position)).list_hMsg.get(index);
				// Remembered so a praise broadcast sent after the preview updates this same entry.
				selectedIndex = position;
				if (item != null) {
					PreviewActivity.start(FriendCenterActivity.this,
							String.valueOf(item.getSender_id()),
							(ArrayList<MyCircleMessageItemBean>) ((UserCenter) adapter
									.getItem(selectedIndex)).list_hMsg, index);
				}
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (firstFocus) {
			// Done on first focus, when layout has placed the header, so the recorded Y is its
			// real resting position.
			listView.setLoadMoreView(getView(R.id.load_more_view));
			int[] locations = new int[2];
			headerView.getLocationInWindow(locations); 
			headerOffsetY = locations[1];
			firstFocus = false;
		}

	}
	private boolean firstFocus = true;
	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		String action = intent.getAction();
		// Applies a praise change to the entry last previewed; an empty result leaves it as it
		// was, otherwise the whole list is shown again and saved to the cache.
		if ("broadcase:change_praise".equals(action) && selectedIndex < userCenters.size()) {
			List<MyCircleMessageItemBean> items = userCenters.get(selectedIndex).list_hMsg;
			items = Common.handlePraise((ArrayList<MyCircleMessageItemBean>) items, intent);
			if (!ListUtils.isEmpty(items)) {
				userCenters.get(selectedIndex).list_hMsg = items;
				adapter.setData(userCenters);
				refreshList(userCenters);
			}
		}
	}

	@Override
	public void onPullZooming(int state) {
		isZoomed = true;
		// The default image, once loaded, is shown while pulling; onPullZoomEnd restores the real background.
		if (defaultBitmap != null) {
			zoomImageView.setImageBitmap(defaultBitmap);
		}
	}

	@Override
	public void onPullZoomEnd() {
		isZoomed = false;
		if (backgroundBitmap != null) {
			zoomImageView.setImageBitmap(backgroundBitmap);
		} else {
			// defaultBitmap is still null here if task 2 never ran, which leaves the image empty.
			zoomImageView.setImageBitmap(defaultBitmap);
		}
	}

}
