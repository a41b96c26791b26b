/*
 * Shows the signed-in user's own profile page: a header with nickname, gender icon, avatar, and
 * friend and praise counts over a zoomable background, above a paged list of photos grouped by
 * day. initData reads the user and sets up the cache, request manager and pager, then starts async
 * task 1. handleMessage case 1 fills the shared userCenters list from the list it receives, then
 * schedules message 2, which requests the first page. onResponse parses each page with Gson and
 * either replaces (flag 1) or appends (flag 2) userCenters, re-inserting today's placeholder in
 * both cases. Broadcasts from other screens keep the list, counts and profile up to date.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.UserCenterAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.cache.UserCenterCache;
import com.pribelor.magics.common.Common;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserCenter;
import com.pribelor.magics.entity.UserCenterPage;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.ImageViewTag;
import com.pribelor.magics.view.circular.CircularImage;
import com.pribelor.magics.view.pulltozoom.PullToZoomListViewEx;
import com.pribelor.magics.view.pulltozoom.PullZoomListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.util.Sequence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeCenterActivity extends BaseActivity implements
        AbsListView.OnScrollListener, ResponseListener, PullZoomListener {

	/**
	 * Opens the photo viewer on photo index2 of day row index; onViewClick takes both indices from
	 * the ImageViewTag. currentIndex is remembered so later delete and praise broadcasts edit that
	 * same day's list. Out-of-range indices do nothing.
	 */
	private void openPreview(int index, int index2) {
		if (userCenters.size() > index && userCenters.get(index).list_hMsg.size() > index2) {
			MyCircleMessageItemBean entry = ((UserCenter) adapter.getItem(index)).list_hMsg.get(index2);
			currentIndex = index;
			if (entry != null) {
				PreviewActivity.start(this, String.valueOf(entry.getSender_id()), (ArrayList<MyCircleMessageItemBean>) ((UserCenter) adapter.getItem(index)).list_hMsg, index2);
			}
		}
	}

	private PullToZoomListViewEx listView;
	private UserCenterAdapter adapter;
	private RequestManager circleLoader;
	private RelativeLayout headerBar;
	private TextView titleView;
	private TextView alphaTitleView;

	ImageView zoomImageView;

	private TextView nicknameView;
	private TextView accountNumberView;
	private TextView friendCountView;
	private TextView praiseCountView;

	private UserInfoBean userInfo;
	private View headerView;
	/**
	 * Window Y of headerView, recorded on first focus; onScroll measures scroll distance as this
	 * value minus the header's current Y.
	 */
	private int headerScreenY;
	private boolean headerPinned = false;
	private CircularImage headImageView;
	/**
	 * One entry per day, with today's entry kept at index 0 by addTodayEntry; the adapter is given
	 * this same list.
	 */
	private List<UserCenter> userCenters = new ArrayList<UserCenter>();
	private DisplayImageOptions displayOptions;
	/**
	 * Page cursor with page size 20: firstPage is used for refresh (flag 1) and nextPage for
	 * load-more (flag 2).
	 */
	Sequence pager;
	/**
	 * Background image set by message 3, restored by onPullZoomEnd and recycled in onDestroy.
	 */
	Bitmap loadedBitmap;
	Bitmap defaultBitmap;

	UserCenterCache userCache;
	private FriendDao friendDao;

	public MeCenterActivity() {
		// Passes the broadcast actions this screen listens for to BaseActivity; each one is
		// handled in receiver.
		super("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION", "friends_update_action", "broadcase:delete_photo_action",
				"broadcase:update_photo_action", "broadcase:change_praise");
		addProtocol(new CameraPhotoHandler(this));
	}

	private void loadPage(int requestType, int[] pageNumber) {
		// The flag set here comes back as flag_request in onResponse, where 1 replaces the list
		// and 2 appends to it.
		circleLoader.setRequestFlag(requestType);
		circleLoader.requestUserCenter(userInfo.getId(), pageNumber);
	}


	private void removePhoto(String id) {
		// Searches only the day at currentIndex, which is the day last opened in the preview. The
		// first photo with a matching able image id is removed, then the adapter and cache are
		// refreshed; an unknown id changes nothing.
		if (currentIndex < userCenters.size() && !ListUtils.isEmpty(userCenters.get(currentIndex).list_hMsg)) {
			if (!TextUtils.isEmpty(id)) {
				List<MyCircleMessageItemBean> photos = userCenters.get(currentIndex).list_hMsg;
				for (int i = 0; i < photos.size(); i++) {
					if (id.equals(photos.get(i).getAbleImageId())) {
						photos.remove(i);
						userCenters.get(currentIndex).list_hMsg = photos;
						adapter.setData(userCenters);
						saveCache(userCenters);
						break;
					}
				}
			}
		}
	}


	private void saveCache(List<UserCenter> dataList) {
		// Empty lists are skipped, so an emptied list never overwrites the cached copy.
		if (!ListUtils.isEmpty(dataList)) {
			userCache.save(dataList);
		}
	}


	/**
	 * 日期占位
	 */
	private UserCenter createPlaceholder(String dateAsLong) {
		// The single item with id "camear" is the marker onViewClick checks to start the camera
		// flow instead of a preview.
		List<MyCircleMessageItemBean> dateHolder = new ArrayList<MyCircleMessageItemBean>();
		MyCircleMessageItemBean photo = new MyCircleMessageItemBean();
		photo.set_id("camear");
		dateHolder.add(photo);
		UserCenter dateEntry = new UserCenter();
		dateEntry.index_day = (dateAsLong);
		dateEntry.list_hMsg = (dateHolder);
		return dateEntry;
	}

	/**
	 * 确保今日是第一个
	 */
	private void addTodayEntry(List<UserCenter> userCenters) {
		// The yyyy-MM-dd text is compared with index_day of the first row. For an empty list,
		// today is added first, the check below then finds a match, and no duplicate is added. If
		// the first row holds an older day, a placeholder for today is inserted at 0. The list
		// must not be null.
		String currentDate = TimeFormat.formatCurrentDate("yyyy-MM-dd");
		if (ListUtils.isEmpty(userCenters)) {
			userCenters.add(0, createPlaceholder(currentDate));
		}
		if (!currentDate.equals(userCenters.get(0).index_day)) {
			userCenters.add(0, createPlaceholder(currentDate));
		}
		adapter.setData(userCenters);
	}

	/**
	 * Day row last opened through openPreview; receiver uses it for delete and praise updates.
	 */
	private int currentIndex;

	private boolean firstFocus = true;

	private void addFooterView2() {
		// Adds a 15dp blank footer in the app background colour below the last row.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) AppUtils.dipToPx(this, 15.0F));
		View footer = new View(this);
		footer.setLayoutParams(layoutParams);
		footer.setBackgroundColor(getResources().getColor(R.color.common_app_bg));
		((ListView) listView.getPullRootView()).addFooterView(footer);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_center);
	}

	private void updateFriendCount() {
		friendCountView.setText(String.valueOf(getFriendCount()));
	}

	private void updateUserInfo() {
		nicknameView.setText(userInfo.getUserName());
		accountNumberView.setText(String.format(getString(R.string.format_accountnumber), userInfo.getHuId()));
		// Gender "0", "1" and "-1" pick the man, woman and unknown icons; any other value leaves
		// the nickname's current drawable in place.
		if ("0".equals(userInfo.getGender())) {
			Drawable manIcon = getResources().getDrawable(R.mipmap.me_center_gender_man);
			if (manIcon != null) {
				// 这一步必须要做,否则不会显示.
				manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
				nicknameView.setCompoundDrawables(null, null, manIcon, null);
			}

		} else if ("1".equals(userInfo.getGender())) {
			Drawable manIcon = getResources().getDrawable(R.mipmap.me_center_gender_woman);
			if (manIcon != null) {
				// 这一步必须要做,否则不会显示.
				manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
				nicknameView.setCompoundDrawables(null, null, manIcon, null);
			}
		} else if ("-1".equals(userInfo.getGender())) {
			Drawable manIcon = getResources().getDrawable(R.mipmap.me_center_gender_unknown);
			if (manIcon != null) {
				// 这一步必须要做,否则不会显示.
				manIcon.setBounds(0, 0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
				nicknameView.setCompoundDrawables(null, null, manIcon, null);
			}
		}

		ImageLoader.getInstance().displayImage(userInfo.getUserIcon(), headImageView, displayOptions);

		String backgroundUrl = userInfo.getProfileBackgroundImage();
		// With no background URL, async task 3 is started, and handleMessage case 3 shows the
		// bitmap it delivers; otherwise the URL is loaded through ProfileBackgroundLoadListener.
		if (TextUtils.isEmpty(backgroundUrl)) {
			startAsyncTask(3);
		} else {
			ImageLoader.getInstance().loadImage(backgroundUrl, new ProfileBackgroundLoadListener(this));
		}
	}

	private Button alphaBackButton;
	private Button alphaDoneButton;

	@Override
	protected void handleMessage(int msg_id, Object obj) {
		switch (msg_id) {
			case 1:
				// Replaces the list only when the delivered list is non-empty, so an empty result
				// keeps what is shown.
				List<UserCenter> cacheData = (List<UserCenter>) obj;
				if (!ListUtils.isEmpty(cacheData)) {
					userCenters.clear();
					userCenters.addAll(cacheData);
					addTodayEntry(userCenters);
				}
				// The network load is scheduled in every case, so server data follows the local
				// data after 600 ms.
				scheduleLoad();
				break;
			case 2:
				loadPage(1, pager.firstPage());
				break;
			case 3:
				loadedBitmap = (Bitmap) obj;
				zoomImageView.setImageBitmap(loadedBitmap);
				break;

			default:
				break;
		}
		super.handleMessage(msg_id, obj);
	}

	@Override
	protected void initViews() {
		headerView = findViewById(R.id.hander_ll);
		setOnClickListener(R.id.event_btn);
		setOnClickListener(R.id.edit_profile_btn);
		zoomImageView = (ImageView) findViewById(R.id.iv_zoom);
		friendCountView = (TextView) setOnClickListener(R.id.friend_number_tv);
		praiseCountView = (TextView) setOnClickListener(R.id.praise_number_tv);
		zoomImageView = (ImageView) getView(R.id.iv_zoom);
		accountNumberView = (TextView) getView(R.id.accountNumber_tv);
		nicknameView = (TextView) getView(R.id.nickname_tv);
		alphaBackButton = (Button) setOnClickListener(R.id.alpha_back);
		alphaDoneButton = (Button) getView(R.id.alpha_doneBtn);
		alphaDoneButton.setOnClickListener(this);
		findViewById(R.id.doneBtn).setOnClickListener(this);
		headImageView = (CircularImage) getView(R.id.headImage);
		headImageView.setOnClickListener(this);
		titleView = (TextView) getView(R.id.title_tv);
		alphaTitleView = (TextView) getView(R.id.change_alpha_title_tv);
		adapter = new UserCenterAdapter(this, this);
		listView = (PullToZoomListViewEx) findViewById(R.id.pull_zoom_listview);
		headerBar = (RelativeLayout) setOnClickListener(R.id.change_alpha_header_ll);
		headerBar.setBackgroundColor(getResources().getColor(R.color.AppHeaderBackgroundColor));
		// The header bar starts fully transparent; onScroll fades it in as the list scrolls.
		headerBar.getBackground().setAlpha(0);

		headerBar.setVisibility(View.VISIBLE);
		((ListView) listView.getPullRootView()).setDivider(null);
		((ListView) listView.getPullRootView()).setVerticalScrollBarEnabled(false);
		((ListView) listView.getPullRootView()).setHorizontalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setHasMore(false);

		listView.setOnScrollListener(this);
		listView.setOnPullZoomListener(this);
		listView.setParallax(false);
		addFooterView2();
		listView.setHasMore(true);
		// Load-more asks for the next page with flag 2, so onResponse appends it.
		listView.setLoadMoreListener(new PullToZoomListViewEx.LoadMoreListener() {

			@Override
			public void loadMore() {
				loadPage(2, pager.nextPage());
			}
		});

	}

	private int getPraiseCount() {
		int num = 0;
		try {
			// Counts rows in the per-user praise table; any exception is logged and gives 0.
			num = DbHelper.count(this, PraiseMessageBean.getTableNameToUser(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	private int getFriendCount() {
		int num = 0;

		// The friend count is the size of the full friend query; a null result gives 0.
		List<FriendBean> list = (List<FriendBean>) friendDao.query(FriendBean.class, new String[0]);
		if (list != null) {
			num = list.size();
		}
		return num;
	}

	private AsyncCallback asyncCallback = new UserCenterAsyncCallback(this);

	@Override
	protected void initData() {
		userInfo = PribeLorApplication.getUser(this);
		// With no logged-in user the screen closes and none of the fields below are set up.
		if (userInfo == null) {
			finish();
		} else {
			userCache = new UserCenterCache(this);
			userCache.setUserId(userInfo.getId());
			circleLoader = RequestManager.getInstance(this);
			circleLoader.setResponseListener(this);
			friendDao = new FriendDao(this);
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.default_header_ic)
					.showImageOnFail(R.mipmap.default_header_ic).showImageOnLoading(R.mipmap.default_header_ic)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			pager = Sequence.create();
			pager.setPageSize(20);
			// The async callback is set before startAsyncTask(1), so the task's result reaches it.
			setAsynchronous(asyncCallback);
			startClickSleepTime(500);
			startAsyncTask(1);
			praiseCountView.setText(String.valueOf(getPraiseCount()));
			updateFriendCount();
			updateUserInfo();
		}
	}

	private void scheduleLoad() {
		// Posts message 2 after 600 ms; handleMessage then requests the first page with flag 1.
		// Used after the first list load and after photo delete or update broadcasts.
		Message m = securityHandler.obtainMessage(2);
		securityHandler.sendMessageDelayed(m, 600);
	}

	@Override
	public void onPullZoomEnd() {
		// Unpins the header so onScroll resumes fading it, and restores the loaded background, or
		// the default bitmap if none was loaded.
		headerPinned = false;
		if (loadedBitmap != null) {
			zoomImageView.setImageBitmap(loadedBitmap);
		} else {
			zoomImageView.setImageBitmap(defaultBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		// The bitmap is detached from the view before recycling, so the ImageView is not left
		// holding a recycled bitmap.
		zoomImageView.setImageBitmap(null);
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
		}
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onFailure(String str, int code, int flag_request) {
		// Ends the loading footer, turns off load-more, and still inserts today's placeholder so
		// the camera entry appears even without data.
		listView.loadComplete();
		listView.setHasMore(false);
		addTodayEntry(userCenters);
		showShort(str);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is consumed, and it closes the screen with the exit
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResponse(Object obj, int flag_request) {
		listView.loadComplete();
		if (obj instanceof String) {
			try {
				// Expects a JSON object whose "entities" array holds the page as its first
				// element; a missing key or an empty array throws JSONException, which is only
				// logged and leaves the list unchanged.
				JSONObject json = new JSONObject(String.valueOf(obj));
				JSONArray entities = json.getJSONArray("entities");
				JSONObject entity = entities.getJSONObject(0);
				Gson gson = new GsonBuilder().create();
				Object pageObj = gson.fromJson(entity.toString(), UserCenterPage.class);
				if (pageObj != null) {
					UserCenterPage page = (UserCenterPage) pageObj;
					// hasNextPage decides whether load-more stays enabled.
					listView.setHasMore(page.hasNextPage);
					switch (flag_request) {
						case 1:
							userCenters.clear();
							userCenters.addAll(page.list);
							// Only the raw page is cached; today's placeholder is added afterwards
							// and is not stored.
							userCache.save(page.list);
							addTodayEntry(userCenters);
							break;
						case 2:
							// Appended pages are not cached here; they are saved only when a later
							// delete or praise change saves the whole list.
							userCenters.addAll(page.list);
							addTodayEntry(userCenters);
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		int[] location = new int[2];
		headerView.getLocationInWindow(location);
		if (!headerPinned) {
			// Alpha is 255 times the distance scrolled divided by the header's top, capped at 255.
			// For example, start Y 400, current Y 250 and top 300 give 255*150/300, which is 127.
			int alpha = Math.min((int) (255.0F * (headerScreenY - location[1]) / headerView.getTop()), 255);
			headerBar.getBackground().setAlpha(alpha);
			alphaBackButton.getBackground().setAlpha(alpha);
			alphaDoneButton.getBackground().setAlpha(alpha);
		}
		// While zooming, the bar and buttons are forced fully transparent, whatever was set above.
		if (listView.isZooming()) {
			headerBar.getBackground().setAlpha(0);
			alphaBackButton.getBackground().setAlpha(0);
			alphaDoneButton.getBackground().setAlpha(0);
		}
		// The title shows the nickname only once the scroll distance passes the bottom edge of the
		// avatar.
		if (headerScreenY - location[1] >= (headImageView.getTop() + headImageView.getHeight())) {
			titleView.setText(nicknameView.getText().toString().trim());
			alphaTitleView.setText(nicknameView.getText().toString().trim());
		} else {
			titleView.setText("");
			alphaTitleView.setText("");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.headImage:
				if (userInfo != null) {
					AvatarLargeActivity.start(this, userInfo.getUserIcon());
				}
				break;
			case R.id.doneBtn:
			case R.id.alpha_doneBtn:
				intent(MySettingActivity.class, R.anim.push_right_in, R.anim.fade_out);
				break;

			// For a photo cell, obj "camear" marks today's placeholder and starts protocol task
			// 901 with function state "circle". Otherwise the tag holds the day index and obj the
			// photo index.
			case R.id.imageView:
				ImageViewTag tag = (ImageViewTag) view;
				if (String.valueOf("camear").equals(tag.getObj())) {
					saveProtocolData("functionState", "circle");
					startProtocolTask(901);
				} else {
					openPreview((Integer) tag.getTag(), (Integer) tag.getObj());
				}
				break;

			case R.id.alpha_back:
				finishAnim();
				break;

			case R.id.event_btn:
				if(userInfo != null && !TextUtils.isEmpty(userInfo.getId())){
					MeEventActivity.launch(this, userInfo.getUserId());
				}

				break;

			case R.id.friend_number_tv:
				intent(MyFriendsActivity.class, R.anim.push_right_in, R.anim.fade_out);
				break;
			case R.id.praise_number_tv:
				intent(MyPraiseListActivity.class, R.anim.push_right_in, R.anim.fade_out);
				break;
			case R.id.edit_profile_btn:
				intent(EditProfileActivity.class, R.anim.push_right_in, R.anim.fade_out);
				break;
		}

	}

	/**
	 * Pinning stops onScroll from changing the header alpha until onPullZoomEnd runs.
	 */
	@Override
	public void onPullZooming(int distance) {
		headerPinned = true;
		if (defaultBitmap != null) {
			zoomImageView.setImageBitmap(defaultBitmap);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once, on first focus, after the window has been laid out, so the header's window
		// position is real; that start Y is the baseline onScroll measures from.
		if (firstFocus) {
			listView.setLoadMoreView(getView(R.id.load_more_view));
			int[] location = new int[2];
			headerView.getLocationInWindow(location);
			headerScreenY = location[1];
			firstFocus = false;
		}
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		if ("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION".equals(intent.getAction())) {
			// Re-reads the user before redrawing the header, so the new profile data is shown.
			userInfo = PribeLorApplication.getUser(this);
			updateUserInfo();
		} else if ("friends_update_action".equals(intent.getAction())) {
			updateFriendCount();
		} else if ("broadcase:delete_photo_action".equals(intent.getAction())) {
			// The "data" extra is the able image id: it is removed locally at once, and a reload
			// from the server follows.
			String ableImageId = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(ableImageId)) {
				removePhoto(ableImageId);
			}
			scheduleLoad();
		} else if ("broadcase:update_photo_action".equals(intent.getAction())) {
			scheduleLoad();
		} else if ("broadcase:change_praise".equals(intent.getAction()) && currentIndex < userCenters.size()) {
			// Common.handlePraise applies the broadcast's praise change to the current day's
			// photos; a non-empty result replaces that day's list and is cached.
			List<MyCircleMessageItemBean> lis = Common.handlePraise((ArrayList<MyCircleMessageItemBean>) userCenters.get(currentIndex).list_hMsg, intent);
			if (!ListUtils.isEmpty(lis)) {
				userCenters.get(currentIndex).list_hMsg = lis;
				adapter.setData(userCenters);
				saveCache(userCenters);
			}
		}

	}

}
