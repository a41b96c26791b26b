/*
 * Fragment that shows the home circle list, headed by fixed "circle" and "live" entries. initViews
 * loads the kaleidoscope URL list from the per-user cache, requests a fresh one over HTTP and
 * posts handler message 1 after 1000 ms for the first list load. Each load reads circle history
 * newest first, moves the current user's entry to the front, applies friend aliases and then
 * prepends the two fixed entries. The "circle" entry's image URL comes from nextKaleidoscopeUrl,
 * and event 1 later cycles that image through refreshFirstItem. The static refreshOnResume flag
 * links onCircleClick to onResume.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleHistoryAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.FoldViewGroup;
import com.pribelor.magics.view.ImageOverView;
import com.dratatec.basic.BaseFragment;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页的活动列表Fragmetn
 * 
 */
public class HomeCircleFragment extends BaseFragment
{
	/**
	 * Static, so it is shared by all instances. onCircleClick sets it for an unread entry, and
	 * onResume clears it and reloads.
	 */
	public static boolean refreshOnResume = false;
	/**
	 * Static and replaced wholesale by loadKaleidoscope. nextKaleidoscopeUrl only returns URLs
	 * when it holds exactly 12 entries.
	 */
	public static List<String> kaleidoscopeUrls = new ArrayList<String>();
	/**
	 * Cycling counters for nextKaleidoscopeUrl. Type 0 advances leftIndex and any other type
	 * advances rightIndex.
	 */
	private int leftIndex = 0, rightIndex = 0;

	private LGridView circleGrid;
	private CircleHistoryAdapter circleAdapter;
	private FoldViewGroup foldView;

	private void loadKaleidoscope()
	{
		try
		{
			// The cache key includes the current user's id. A failure, including a missing current
			// user, is caught and leaves the list unchanged.
			final String kaleidoscopeStr = readCache("kaleidoscope_list_" + PribeLorApplication.getCurrentUser().getId());
			if (kaleidoscopeStr != null)
			{
				Type type = new KaleidoscopeListType(this).getType();
				kaleidoscopeUrls = AppUtils.getGson().fromJson(kaleidoscopeStr, type);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void refreshFirstItem()
	{
		if (circleAdapter == null || circleAdapter.getCount() <= 0)
		{
			return;
		}

		// rightIndex advances on every call with items present, even when the method returns early
		// below.
		String nextUrl = nextKaleidoscopeUrl(1);

		if (circleGrid.getFirstVisiblePosition() == 0)
		{
			if (nextUrl == null || circleAdapter.getItem(0) == null || circleGrid.getChildCount() <= 0)
			{
				return;
			}
			circleAdapter.getItem(0).setUrl(nextUrl);
			// The first visible position is 0, so child 0 is item 0. Its image is swapped in place
			// instead of rebinding the whole grid.
			View convertView = circleGrid.getChildAt(0);
			ImageOverView circleImage = (ImageOverView) convertView.findViewById(R.id.circleImage);
			circleAdapter.recycleImage(circleImage);
			circleAdapter.loadCircleImage(circleImage, nextUrl, 0, true);
		}
		else
		{
			circleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The result always starts with the "circle" entry and then the "live" entry, whether the
	 * query succeeds or fails.
	 */
	private List<CircleHistoryBean> loadCircleList()
	{
		List<CircleHistoryBean> tempList = null;
		try
		{
			tempList = DbHelper.queryAll(context, CircleHistoryBean.getTableNameToUser(context), CircleHistoryBean.class,
					"createTime desc");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (tempList != null)
		{
			final UserInfoBean user = PribeLorApplication.getUser(context);
			// 将自己的放在第一个位置
			for (int i = 0, size = tempList.size(); i < size; i++)
			{
				CircleHistoryBean item = tempList.get(i);
				if (item != null && item.getFromId().equals(user.getId()))
				{
					// remove then add keeps the size the same, and break stops after the first
					// match. Example: the user's entry at index 4 moves to 0, and the two fixed
					// entries prepended below push it to index 2.
					tempList.add(0, tempList.remove(i));
					break;
				}
			}
			Cursor cursor = null;
			try
			{
				SessionManager sm = SessionManager.getInstance(PribeLorApplication.getInstance());
				String sql = "select id, alias from " + FriendBean.getTableNameToUser(PribeLorApplication.getInstance()) + " where length(alias) > 0";
				cursor = sm.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					Map<String, String> map = new HashMap<String, String>();
					if (cursor.moveToFirst())
					{
						final int idINDEX = cursor.getColumnIndex("id");
						final int aliasINDEX = cursor.getColumnIndex("alias");
						do
						{
							// Ids are decrypted so they match the plain fromId values of circle
							// entries.
							map.put(TripleDesCipher.decrypt(cursor.getString(idINDEX)), cursor.getString(aliasINDEX));
						}
						while (cursor.moveToNext());
						for (CircleHistoryBean item : tempList)
						{
							if (map.containsKey(item.getFromId()))
							{
								item.setFromName(map.get("" + item.getFromId()));
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		else
		{
			tempList = new ArrayList<CircleHistoryBean>();
		}

		// 首位追加【直播】
		CircleHistoryBean live = new CircleHistoryBean();
		// Inserted at 0 before the circle entry, which then takes index 0 and pushes this one to
		// index 1.
		live.setFromId("live");
		live.setReadState(1);
		tempList.add(0, live);

		// 首位追加【公共圈】
		CircleHistoryBean circle = new CircleHistoryBean();
		circle.setFromId("circle");
		// Null unless the kaleidoscope list holds exactly 12 URLs.
		circle.setUrl(nextKaleidoscopeUrl(1));
		circle.setReadState(1);
		tempList.add(0, circle);

		return tempList;
	}

	private void fetchKaleidoscope()
	{
		// 网络请求万花筒的图片列表
		if (PribeLorApplication.getCurrentUser() != null)
		{
			String apiCode = ServiceCodes.getKaleidoscopeListCode(PribeLorApplication.getCurrentUser().getAccessToken());
			HttpClient2.request(context, apiCode, new KaleidoscopeCacheTask(this));
		}
	}

	private void setCircleList(List<CircleHistoryBean> dataList)
	{
		// Later loads replace the items through clear and setItems.
		if (circleAdapter == null)
		{
			// Created only on the first load and bound to the fold group (when the host has one) at
			// index 1; later loads replace the items.
			circleAdapter = new CircleHistoryAdapter(context, dataList, circleGrid, this);
			if (foldView != null) foldView.bindListViewWithListener(1, circleGrid, circleAdapter.createScrollListener((AbsListView.OnScrollListener) null));
			circleGrid.setAdapter(circleAdapter);
		}
		else
		{
			circleAdapter.clear();
			circleAdapter.setItems(dataList);
			circleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initViews()
	{
		registerActions(new String[] { "NEW_MESSAGE_ACTION_TYPE_1", "friends_update_action" });
		loadKaleidoscope();
		setRefreshInterval(600);
		circleGrid = (LGridView) findView(R.id.circleList);

		fetchKaleidoscope();
		// The first list load is deferred through onMessage what 1, after the cached kaleidoscope
		// list is already in place.
		handler.sendEmptyMessageDelayed(1, 1000L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return onCreateView(inflater, container, R.layout.layout_home_circle);
	}

	@Override
	public Object onEvent(int eventCode, Object params)
	{
		if (eventCode == 1)
		{
			// Posts message 2, which runs refreshFirstItem 200 ms later.
			handler.sendEmptyMessageDelayed(2, 200L);
		}
		return null;
	}

	@Override
	protected synchronized void onReceive(Context context, Intent intent)
	{
		if ("NEW_MESSAGE_ACTION_TYPE_1".equals(intent.getAction()) || "friends_update_action".equals(intent.getAction()))
		{
			setCircleList(loadCircleList());
		}
	}

	@Override
	protected void onViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.circleNode:
			onCircleClick(StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		}
	}

	public void setFoldView(FoldViewGroup foldView)
    {
	    this.foldView = foldView;
    }
	@Override
	protected void onMessage(int what, Object msg)
	{
		if (what == 1)
		{//读取首页列表
			setCircleList(loadCircleList());
		}
		else if (what == 2)
		{//起始的头像刷新
			refreshFirstItem();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (refreshOnResume)
		{
			refreshOnResume = false;
			setCircleList(loadCircleList());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Releases the adapter after the base class destroys the fragment. The check covers a fragment
	 * whose list never loaded.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (circleAdapter != null)
		{
			circleAdapter.release();
		}
	}

	/**
	 * Uses the first six URLs for type 0 and the last six for any other type. The counter is
	 * incremented before indexing, so each half wraps at 6. Example with type 1: the first call
	 * gives rightIndex 1 and index 7, and the sixth gives 6 % 6 + 6 = index 6. Any other list
	 * size, or a caught exception, returns null.
	 */
	private String nextKaleidoscopeUrl(int type)
	{
		String url = null;
		if (kaleidoscopeUrls == null)
		{
			return url;
		}
		try
		{
			if (kaleidoscopeUrls.size() == 12)
			{
				if (type == 0)
				{
					leftIndex++;
					url = kaleidoscopeUrls.get(leftIndex % 6);
				}
				else
				{
					rightIndex++;
					url = kaleidoscopeUrls.get(rightIndex % 6 + 6);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}

	private void onCircleClick(int position)
	{
		CircleHistoryBean item = circleAdapter.getItem(position);
		if (item == null)
		{
			return;
		}
		if ("live".equals(item.getFromId()))
		{// 跳转到直播活动界面
			IntentUtil.startActivity(context, OfficialActivitiesActivity.class);
		}
		else if ("circle".equals(item.getFromId()))
		{// 跳转到公共圈的界面
			IntentUtil.startActivity(context, PublicCircleActivity.class);
		}
		else
		{// 跳转到详情的预览界面
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fromId", item.getFromId());
			// readState 0 marks the entry unread, so the list is reloaded when this fragment
			// resumes.
			if (item.getReadState() == 0)
			{
				refreshOnResume = true;
			}

			IntentUtil.startActivity(context, CircleMessagePreviewActivity.class, params, R.anim.push_left_in, R.anim.fade_out);
		}
	}
}
