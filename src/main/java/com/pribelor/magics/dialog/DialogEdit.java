/*
 * Asks for a text and, on commit, adds it under the key "text" to the caller's parameter map, then
 * passes that map to UserModel.createMessages on a background thread. Blank or whitespace-only
 * input shows a toast and leaves the dialog open. The worker thread sends MyHandler one message
 * before that call and one after it. The first shows a DialogUpload progress dialog, and the
 * second dismisses it with a success toast.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.model.UserModel;

import java.util.Map;

public class DialogEdit extends Dialog implements
		android.view.View.OnClickListener {

	private Map<String, String> mParams;
	
	private Button mBtnCommit;

	private Button mBtnCannel;

	private EditText mETContent;
	
	private Context mContext;
	
	private MyHandler mHandler = new MyHandler();
	
	private DialogUpload mDup;
	
	public DialogEdit(Context context,int theme,Map<String, String> params){
		super(context,theme);
		
		mContext = context;
		
		mParams = params;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_form);
		setupViews();
		setupListener();
	}

	private void setupListener() {
		mBtnCommit.setOnClickListener(this);
		mBtnCannel.setOnClickListener(this);
	}

	private void setupViews() {
		mBtnCommit = (Button) findViewById(R.id.btnCommit);
		mBtnCannel = (Button) findViewById(R.id.btnCancel);
		mETContent = (EditText) findViewById(R.id.etContent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBtnCommit.getId()) {
			String value = mETContent.getText().toString();
			if(value == null || value.trim().equals("")){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.input_not_empty), 1000).show();
			}else{
				dismiss();
				// The caller's own map is changed, so any earlier "text" entry is overwritten.
				mParams.put("text", mETContent.getText().toString());
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Both messages go to the same handler in send order, so message 0 creates
						// mDup before message 1 is handled, even when the upload finishes quickly.
						mHandler.sendEmptyMessage(0);
						UserModel.createMessages(mParams);
						mHandler.sendEmptyMessage(1);
					}
				}).start();
			}
		} else if(v.getId() == mBtnCannel.getId()) {
			cancel();
		}
	}
	
	/**
	 * Created by a field initializer, so it handles messages on the looper of the thread that
	 * constructed the dialog.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				mDup = new DialogUpload(mContext,R.string.commint_str);
				mDup.show();
			}else if(msg.what==1){
				if(mDup!=null&&mDup.isShowing()){
					mDup.dismiss();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.commit_success), 1000).show();
				}
			}
		}
	}

}
