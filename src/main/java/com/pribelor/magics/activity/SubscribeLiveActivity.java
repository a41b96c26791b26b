/*
 * Shows a pull-to-refresh list of live channels that can be opened or subscribed to. onCreate
 * reads the "isSubscribe" extra, then initList wires the adapter and posts message 3, which
 * handleMessage turns into the first refresh 500 ms later. onViewClick gets the row index from the
 * view tag: a liveNode tap opens the preview unless subscribe mode is on, and subscribeBtn posts a
 * subscribe request. updateList adds rows, and fetchLiveStates requests live states through
 * liveListCallback.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.SubscribeLiveListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient;
import com.dratatec.basic.http.HttpExecutor;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeLiveActivity extends BaseActivity {
	

	/**
	 * Comes from the "isSubscribe" extra, false by default; when true, row taps do not open the
	 * preview.
	 */
	private boolean subscribeMode;
	
	SubscribeLiveListAdapter adapter;
	
	PullToRefreshView refreshView;
	
	Sequence loader;
	
	/**
	 * Row index of the latest subscribe request, written just before the request is posted.
	 */
	int position;
	
	/**
	 * Both callbacks are created once with the activity and reused for every request of their
	 * kind.
	 */
	private HttpCallback subscribeCallback = new SubscribeLiveTask(this);
	
	private HttpCallback liveListCallback = new SubscribeLiveLoadTask(this) ; 
	
	private void initList(){
		refreshView = (PullToRefreshView)getView(R.id.lListView);
		refreshView.setHeadAnimation(new PullToRefreshTextHeader()) ;
		List<LiveMessageBean> list = new ArrayList<LiveMessageBean>();
		refreshView.setOnLoadPagingListener(new SubscribeLiveRefreshListener2(this));
		refreshView.setOnRefreshAllListener(new SubscribeLiveLoadMoreListener2(this));
		adapter = new SubscribeLiveListAdapter(this,list,this);
		this.refreshView.setAdapter(adapter) ;
		// start the first refresh shortly after the list is set up
		securityHandler.sendEmptyMessageDelayed(3, 500L); 
	}
	 
	private void showLiveDetail(int position){
		LiveMessageBean bean = adapter.getItem(position);
		// A null item shows a short notice instead of opening the preview.
		if(bean == null){
			showShort("列表失效，请刷新后重试！");
		}else{
			// All extras are strings: the channel id is turned into one with +"", and state is set
			// to "1".
			Map<String,String> ids = new HashMap<String,String>(); 
			ids.put("channelId",bean.getChannel_id()+"");
			ids.put("channelName",bean.getChannel_name());
			ids.put("state", "1");
			intent(LiveMessagePreviewActivity.class,ids,R.anim.push_left_in,R.anim.fade2_out_08);
		}  
	}
	 
	public void updateList(List<LiveMessageBean> subscribes){
		 // Null or empty results are ignored, so a load that returns nothing keeps the current
		 // rows.
		 if(subscribes != null && subscribes.size() != 0){
			 adapter.addItems(subscribes);
			 adapter.notifyDataSetChanged();
		 }
	}
	
	public void fetchLiveStates(int[] ids){  
		HttpExecutor.get(this, ServiceCodes.getAllLiveCode(PribeLorApplication.getUser(this).getAccessToken(),ids),
				liveListCallback);
	}
	
	@Override
	protected void handleMessage(int what, Object obj) {
		 // Only message 3 is handled: it starts the refresh.
		 switch(what){
		 	case 3 : 
		 		refreshView.startRefresh(); 
		 		break;
		 }
	}
	
	private void subscribeLive(int position){
		LiveMessageBean bean = adapter.getItem(position);
		if(bean == null){
			showShort("列表失效，请刷新后重试！");
		}else{
			this.position = position;
			String url = ServiceCodes.getLiveSubscribeCode(bean.getChannel_id()+"");
			// The JSON content type is set statically before the body, which holds only the access
			// token, is posted.
			HttpClient.setContentType("application/json");
			Map<String,String> mm = new HashMap<String,String>();
			mm.put("access_token", PribeLorApplication.getUser(this).getAccessToken());
			HttpExecutor.post(url, this, AppUtils.getGson().toJson(mm),subscribeCallback);
		}
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_subscribe_live);
		boolean mode = getIntent().getBooleanExtra("isSubscribe",false);
		this.subscribeMode = mode;
		this.startClickSleepTime(500); 
		this.loader = Sequence.create();
		this.loader.setMax(30);
		initList(); 
	}
	 
	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch(view.getId()){
		case R.id.liveNode :
			// The tag holds the row index, and a tag that cannot be parsed becomes -1. In
			// subscribe mode row taps do nothing, but the subscribe button still works.
			if(!subscribeMode){ 
				showLiveDetail(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
			}
			break;
		case R.id.subscribeBtn :
			subscribeLive(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
			break;
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, closing with the exit animation; repeated key
        // events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
           this.finishAnim();
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	

	 //=========友盟统计=========
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		}
		

		@Override
		public void onPause() {
			// Page tracking starts in onResume and ends here; both calls use the simple class
			// name, so the two are paired.
			super.onPause();
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			MobclickAgent.onPause(this);
		}



	 @Override
	protected void onDestroy() {
		// The adapter is released before super.onDestroy; it is null only if onCreate never
		// reached initList.
		if(adapter != null) adapter.release();
		super.onDestroy();
	}
}
