/*
 * Shows a one-to-one text chat with the friend whose id arrives in the "fuserid" extra, backed by
 * the chat SDK's EMConversation for that id. onCreate checks both ids, starts a background fetch
 * of the friend's profile, then setView wires the input, loads the stored conversation into mList
 * and registers a receiver for incoming messages. Results from worker threads reach the views
 * through handler, whose codes 0 to 3 append a sent message, hide or show the clear-input icon,
 * and apply the friend's name and avatar URL. mList is shared by handler, the receiver and
 * MyAdapter, and each change to it is followed by notifyDataSetChanged.
 */
package com.pribelor.magics.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dratatec.basic.BasicActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's own onClick overrides BasicActivity's and serves both mDelete and mSend;
 * OnScrollListener is implemented only to hide the keyboard when the list scroll state changes.
 */
@SuppressLint("HandlerLeak")
public class IMActivity extends BasicActivity implements OnScrollListener{
	
	private Button mSend;
	
	private EditText mEdit;
	
	private Button mBack;
	
	private TextView mTitle;
	
	private ListView mListView;
	
	private ImageView mDelete;
	
	/**
	 * MyAdapter holds this same list object, so appending here and calling notifyDataSetChanged is
	 * how a new row appears.
	 */
	private List<MyMessage> mList;
	
	private MyAdapter mAdapter;
	
	private NewMessageBroadcastReceiver receiver;
	
	/**
	 * Shared by the avatars in every row; each downloaded image is decoded and passed to
	 * RoundedImageView.getCroppedBitmap with the value FunctionManager.dip2px returns for 72.
	 */
	private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			bmp = RoundedImageView.getCroppedBitmap(bmp, FunctionManager.dip2px(IMActivity.this, 72));
			return bmp;
		}
	};
	
	private String mUserId = "";
	
	private String mFId = "";
	
	private String mUserURL = "";
	
	/**
	 * Empty until handler case 3 sets it, so friend rows first get an empty URL and are drawn
	 * again when case 3 calls notifyDataSetChanged.
	 */
	private String mFURL = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im);
		
		mUserId = getIntent().getStringExtra("userid");
		mFId = getIntent().getStringExtra("fuserid");

		// A null or empty id ends the activity before any view or receiver is set up; onDestroy
		// still runs with receiver null, and its try block catches whatever unregisterReceiver
		// throws.
		if(mUserId==null||mFId==null||mUserId.equals("")||mFId.equals("")){
			Log.e("TAG", "\u7528\u6237ID\u4e3a\u7a7a   mUserId = "+mUserId+"  ,  mFId == "+mFId);
			finish();
			return;
		}
		mUserURL = ((PribeLorApplication)getApplicationContext()).getUserInfo().optString("userIcon");
		Log.e("TAG", "   mUserId = "+mUserId+"  ,  mFId == "+mFId);
		// Calling this before setView works because handler belongs to the main thread, whose
		// queue is not processed until onCreate returns, so mTitle and mAdapter exist when case 3
		// runs.
		getFUser();
		
		setView();
	}
	
	/**
	 * On a new thread, sends uid = mFId and the access token to UserModel.getUserInfo and posts
	 * the raw response string as message 3; the token stays empty if user info is null or has no
	 * "accessToken".
	 */
	public void getFUser() {
		final JSONObject mUserInfo = ((PribeLorApplication)getApplicationContext()).getUserInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mFId);
				String accessToken = "";
				if (mUserInfo != null) {
					try {
						accessToken = mUserInfo.getString("accessToken");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("accessToken", accessToken);
				String mUserInfoBack = UserModel.getUserInfo(params);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = mUserInfoBack;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	public void setView(){
		mSend = (Button) findViewById(R.id.imSend);
		mEdit = (EditText) findViewById(R.id.imEdit);
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mDelete =(ImageView) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);

		mTitle.setText("\u79c1\u804a");
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdit
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断输入的内容是否超过两行
				if (mEdit.getLineCount() > 2)
					handler.sendEmptyMessage(2);
				else
					handler.sendEmptyMessage(1);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Message 0 carries no object here, so case 0 appends nothing but still refreshes
				// the list and empties the input 100 ms after focus is gained.
				if(hasFocus)
					handler.sendEmptyMessageDelayed(0, 100);
				else{
					mEdit.clearFocus();
				}
			}
		});
		mSend.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.imListView);
		// Always-scroll transcript mode moves to the bottom whenever the data changes; with the
		// setSelection call below, the history opens at its newest message.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdit
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mList = new ArrayList<MyMessage>();
		
		//获取此会话的所有消息
		EMConversation conversation = EMChatManager.getInstance().getConversation(mFId);//可以根据username获取对应的会话
		// Opening the chat zeroes this friend's unread count both in the SDK conversation and in
		// ApplicationStatic.map.
		conversation.resetUnsetMsgCount();
		ApplicationStatic.map.put(mFId, 0);
		List<EMMessage> list = conversation.getAllMessages();
		// Each stored message body is cast to TextMessageBody; the sender id kept from getFrom is
		// what getView compares with mFId to pick the side of the row.
		for(EMMessage msg:list){
			String time =String.valueOf(FunctionManager.getTime( msg.getMsgTime()));
			mList.add(new MyMessage(((TextMessageBody)msg.getBody()).getMessage(), time, msg.getFrom()));
		}
		mAdapter = new MyAdapter(mList);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mList.size());
		mEdit.clearFocus();
		
		//注册新消息广播   started
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Incoming messages arrive as an ordered broadcast; at priority 5 this receiver runs
		// before lower-priority ones, and it aborts the broadcast for messages belonging to this
		// chat.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
		System.out.println("register receiver");
		//新消息广播    end 
		EMChat.getInstance().setAppInited();
		
		// A positive failure count left in LoginActivity.errorNumber makes the chat log in again
		// before use.
		if (LoginActivity.errorNumber > 0)
		{
			resumeEMChat();
		}
		
	}
	/**
	 * Each failed login increments the shared LoginActivity.errorNumber and retries while it stays
	 * below 5. Example: starting at 1, failures raise it to 2, 3, 4 with a retry each, and the
	 * fourth failure reaches 5 and stops. Nothing here resets the counter on success.
	 */
	public void resumeEMChat(){
		try {
			EMChatManager.getInstance().login(mUserId, ApplicationStatic.getPassword(mUserId), new EMCallBack() {
				@Override
				public void onSuccess() {
					Log.d("TAG","EMChatManager ---Success");
				}
				@Override
				public void onProgress(int progress, String status) {

				}
				@Override
				public void onError(int code, String message) {
					LoginActivity.errorNumber++ ;
					Log.d("TAG","EMChatManager ----error"+message);
					if (LoginActivity.errorNumber < 5)
					{
						resumeEMChat();
					}					
				}
			});
		} catch (Exception e1) {
			Log.e("TAG","\u73af\u4fe1\u767b\u9646\u5931\u8d25");
		}		
	}
	
	/**
	 * Builds a non-cancelable alert whose only button closes the activity.
	 */
	public void dialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("\u63d0\u9192");
		dialog.setMessage("\u60a8\u7684\u7f51\u7edc\u597d\u50cf\u51fa\u95ee\u9898\u4e86\uff01\n\u8bf7\u7a0d\u540e\u91cd\u8bd5");
		dialog.setCancelable(false);
		dialog.setNegativeButton("\u8fd4\u56de", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if (msg.obj != null)
					mList.add((MyMessage) msg.obj);
				mAdapter.notifyDataSetChanged();
				mEdit.setText("");
			}else if(msg.what==1){
				mDelete.setVisibility(View.GONE);
			}else if(msg.what==2){
				mDelete.setVisibility(View.VISIBLE);
			}else if(msg.what==3){ // 好友信息
				String userInfo = (String)msg.obj;
				try {
					JSONObject jsonObjs = new JSONObject(userInfo).getJSONObject("user");
					mTitle.setText(jsonObjs.getString("name"));
					mFURL = jsonObjs.getString("avatar");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	
	/**
	 * Orders contacts by the time of their conversation's last message, newest first: returning 1
	 * when user2's message is later puts it ahead, so times 100 and 200 sort as 200, 100.
	 */
	private void sortUserByLastChatTime(List<EMContact> contactList) {
		Collections.sort(contactList, new Comparator<EMContact>() {
			@Override
			public int compare(EMContact user1, EMContact user2) {
				EMConversation conversation1 = EMChatManager.getInstance().getConversation(user1.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance().getConversation(user2.getUsername());
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage user1LastMessage = conversation1.getLastMessage();
				if (user2LastMessage.getMsgTime() == user1LastMessage.getMsgTime()) {
					return 0;
				} else if (user2LastMessage.getMsgTime() > user1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// The two checks are separate ifs, each matching one view id, so at most one branch runs
		// per click.
		if(v.getId()==mDelete.getId()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("\u63d0\u9192");
			dialog.setMessage("\u60a8\u786e\u5b9a\u8981\u6e05\u7a7a\u8f93\u5165\u7684\u5185\u5bb9\u5417\uff1f");
			dialog.setNegativeButton("\u53d6\u6d88", null);
			dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					mEdit.setText("");
				}
			});
			dialog.create().show();
		}
		// Emptiness is tested on the trimmed text, but the text is sent untrimmed, so "  hi " goes
		// out with its spaces.
		if(v.getId()==mSend.getId()&&!mEdit.getText().toString().trim().equals("")){
			// When offline, only a toast is shown and the draft stays in the input.
			if (!HttpUtil.isOpenNetwork(this)) {
				Toast.makeText(this, "\u60a8\u7684\u7f51\u7edc\u53ef\u80fd\u51fa\u95ee\u9898\u4e86", Toast.LENGTH_LONG).show();
			}else{
				// A message that sendMessage refuses is not shown, and the input keeps its text.
				// Otherwise, after 100 ms message 0 appends it to the list on the UI thread,
				// refreshes the list and clears the input.
				new Thread(new Runnable() {
					@Override
					public void run() {
						EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
						message.setChatType(ChatType.Chat);
						TextMessageBody txtBody = new TextMessageBody(mEdit.getText().toString()); // 设置消息body
						message.addBody(txtBody);
						message.setReceipt(mFId); // 设置要发给谁,用户username或者群聊groupid
						try {
							EMChatManager.getInstance().sendMessage(message);
						} catch (EaseMobException e) {
							e.printStackTrace();
							// The send failure happens on the worker thread, so the toast is
							// posted to handler to run on the main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(IMActivity.this, R.string.send_error_retry_text, Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						String time = String.valueOf(FunctionManager.getTime(message.getMsgTime()));
						handler.sendMessageDelayed(handler.obtainMessage(0, new MyMessage(((TextMessageBody)message.getBody()).getMessage(), time, message.getFrom())), 100);
					}
				}).start();
			}
		}
	}
	
	/**
	 * getItem and getItemId return placeholders; the list uses only getCount and getView.
	 */
	private class MyAdapter extends BaseAdapter implements OnClickListener{
		
		private List<MyMessage> list;
		
		public MyAdapter(List<MyMessage> list){
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every call below resets the text, time, both avatars, padding
			// and gravity instead of trusting what the reused view held.
			if(convertView==null)
				convertView = getLayoutInflater().inflate(R.layout.im_item, null);
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.im_item_layout);
			TextView tv = (TextView) convertView.findViewById(R.id.im_text_centent);
			tv.setText(list.get(position).getContent());
			
			CachedImageView ivleft =(CachedImageView) convertView.findViewById(R.id.iconleft);
			ivleft.setOnClickListener(this);
			CachedImageView ivright =(CachedImageView) convertView.findViewById(R.id.iconright);
			ivright.setOnClickListener(this);
			TextView cTime = (TextView) convertView.findViewById(R.id.cTime);
			cTime.setText(list.get(position).getTime());
			
			// Only messages whose sender is mFId go left with the friend's avatar; every other
			// sender, including the current user, goes right with mUserURL. The unused side is set
			// to a null bitmap so a reused row does not keep the previous avatar.
			if(list.get(position).getFromid().equals(mFId)){ // friend
				tv.setBackgroundResource(R.drawable.imitem_bg2);
				layout.setPadding(10, 10, 20, 10);
				ivleft.setLoader(mAsyncLoader);
				ivleft.recycle();
				ivleft.setImageUrl(mFURL); 
				ivright.setImageBitmap(null);
				layout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			}else{ // my
				tv.setBackgroundResource(R.drawable.imitem_bg);
				layout.setPadding(20, 10, 10, 10);
				ivleft.setImageBitmap(null);
				ivright.setLoader(mAsyncLoader);
				ivright.recycle();
				ivright.setImageUrl(mUserURL); 
				layout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Only the two avatar views register this listener, so one of the two branches sets
			// "uid".
			Map<String, Object> map = new HashMap<String, Object>();
			if(v.getId() == R.id.iconleft){
				map.put("uid",mFId);
			}else if(v.getId() == R.id.iconright){
				map.put("uid",mUserId);				
			}
			// Tapping either avatar opens MyHomeActivity with that user's uid.
			intent(MyHomeActivity.class, map);
		}
		
	}
	
	/**
	 * Holds what a row shows: the message text, the time string from FunctionManager.getTime, and
	 * the sender id used to pick the side.
	 */
	private class MyMessage{
		
		private String content;
		
		private String time;
		
		private String fromid;
		
		public MyMessage(){
			
		}
		public MyMessage(String content,String time,String from){
			this.content = content;
			this.time = time;
			this.fromid = from;
		}
		public String getFromid() {
			return fromid;
		}
		public void setFromid(String fromid) {
			this.fromid = fromid;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every scroll state change, including the return to idle, hides the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdit
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
			System.out.println("ondestory");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Registered without a handler, so it runs on the main thread alongside handler and
	    	// its list updates do not interleave with handler's.
	    	Log.d("TAG","\u63a5\u6536\u5230\u4e00\u6761\u65b0\u6d88\u606f");
	        String username = intent.getStringExtra("from");
	        // 消息id（每条消息都会生成唯一的一个id，目前是SDK生成）
	        String msgid = intent.getStringExtra("msgid");
	        EMMessage message = EMChatManager.getInstance().getMessage(msgid);
	        //如果是群聊消息，获取到group id
	        if (message.getChatType() == ChatType.GroupChat) {
	            username = message.getTo();
	        }
	        // Messages for other conversations are not added and not aborted, so lower-priority
	        // receivers still get them.
	        if (username.equals(mFId)) {
	            // 消息加入到当前chatActivity
	        	String time =String.valueOf(FunctionManager.getTime( message.getMsgTime()));
	        	mList.add(new MyMessage(((TextMessageBody)message.getBody()).getMessage(), time, message.getFrom()));
	            mAdapter.notifyDataSetChanged();
	            // 记得把广播给终结掉
	            abortBroadcast();
	        }
	    }
	}

}
