/*
 * Exit dialog with two toggles, clear cache and sign out, each kept as a 0/1 flag whose icon
 * switches between the on and off images. Quit ends the process in one of three ways. With
 * sign-out on, it signs out first. With clear-cache on, a worker thread first deletes the image
 * and AR cache folders. Otherwise the process ends at once. The worker reports back through a
 * Handler that uses this dialog as its Callback, and handleMessage ends the process. Cancel and
 * hide only close or hide the dialog.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.FileManager;

import java.io.File;

public class DialogExit extends Dialog implements android.view.View.OnClickListener,Handler.Callback {
	
	
	private Button quit,cannel,hide;
	
	private Context mContext;
	
	private ImageView ivDestoryAccount,ivClearCache;
	
	private int flagClear = 0;
	
	private int flagDestory = 0;
	
	private Handler handler = new Handler(this);
	
	private RelativeLayout rlDestoryAccount,rlClearCache;
	
	public DialogExit(Context context,int theme){
		super(context,theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quit_app);
		setupViews();
		setupListener();
	}

	private void setupListener() {
		quit.setOnClickListener(this);
		cannel.setOnClickListener(this);
		hide.setOnClickListener(this);
		rlClearCache.setOnClickListener(this);
		rlDestoryAccount.setOnClickListener(this);
	}

	private void setupViews() {
		quit = (Button) findViewById(R.id.btnQuit);
		cannel = (Button) findViewById(R.id.btnCancel);
		hide = (Button) findViewById(R.id.btnHide);
		ivDestoryAccount = (ImageView) findViewById(R.id.ivDestoryAccount);
		ivClearCache =  (ImageView) findViewById(R.id.ivClearCache);
		rlDestoryAccount = (RelativeLayout) findViewById(R.id.rlDestoryAccount);
		rlClearCache = (RelativeLayout) findViewById(R.id.rlClearCache);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == quit.getId()) {
			// Sign-out takes precedence: the process ends here, so the cache is not cleared even
			// when both toggles are on.
			if(flagDestory == 1){
				UserModel.exitLogin(mContext);
				Process.killProcess(Process.myPid());
			}
			// Disabled so that a second tap cannot start another deletion while the worker thread
			// runs.
			quit.setEnabled(false);
			if(flagClear == 1){
				quit.setText(mContext.getResources().getString(R.string.clear_cache_load));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String dir = ApplicationStatic.GEN + "/pribelor/images";
						File file = new File(dir);
						FileManager.delDirectory(file);
						
						dir = ApplicationStatic.GEN + "/pribelor/ar_cache";
						File arFile = new File(dir);
						FileManager.delDirectory(arFile);
						// The message reaches handleMessage on the thread that built the dialog,
						// so the process ends only after both folders are deleted.
						handler.sendEmptyMessage(0);
						
					}
				}).start();
			}else{
				Process.killProcess(Process.myPid());
			}
		} else if (v.getId() == cannel.getId()) {
			cancel();
		}else if (v.getId() == hide.getId()) {
			// Dialog.hide hides the window without dismissing it, so the toggle flags keep their
			// values for a later show.
			hide();
		}else if (v.getId() == rlClearCache.getId()) {
			if(flagClear != 0){
				ivClearCache.setImageResource(R.drawable.quit_off);
				flagClear = 0;
			}else{
				ivClearCache.setImageResource(R.drawable.quit_on);
				flagClear = 1;
			}
		}else if (v.getId() == rlDestoryAccount.getId()) {
			if(flagDestory != 0){
				ivDestoryAccount.setImageResource(R.drawable.quit_off);
				flagDestory = 0;
			}else{
				ivDestoryAccount.setImageResource(R.drawable.quit_on);
				flagDestory = 1;
			}
		}
	}

	// called once the cache has been cleared
	@Override
	public boolean handleMessage(Message msg) {
		Process.killProcess(Process.myPid());
		return false;
	}
	
}
