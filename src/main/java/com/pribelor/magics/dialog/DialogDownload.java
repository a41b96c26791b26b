/*
 * Downloads, one after another, the items of the given list whose state is 0, showing a progress
 * bar and an "n / total" counter in a dialog that cannot be cancelled. The constructor collects
 * the pending items and onCreate starts the first download. Each completion callback from
 * Utils.downloadAr records the path in ApplicationStatic.arList and starts the next item. A
 * Handler then refreshes the counter or, after the last item, dismisses the dialog and calls
 * updateOk on the ArUpdate callback.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogDownload extends Dialog {
	private List<ArItem> mList;
	private Context context;
	private int index = 0;
	private List<ArItem> mUpdateAr = new ArrayList<ArItem>();
	private DialogDownload dialog;
	private ProgressBar mPb;
	private TextView tvTitle;
	private ArUpdate mArUpdate;
	public DialogDownload(Context context,List<ArItem> list,ArUpdate arUpdate){
		super(context,R.style.arDialog);
		mList = list;
		this.context = context;
		mArUpdate = arUpdate;
		// Only items with state 0 are queued; onCreate reads element 0, so at least one such item
		// must exist before the dialog is shown.
		for (ArItem arItem : mList) {
			if(arItem.getState() == 0){
				mUpdateAr.add(arItem);
			}
		}
		dialog = this;
	}
	
	
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.updatear_layout);
		 setCancelable(false);
		 setupViews();
		 setupListener();
		 downableAr(mUpdateAr.get(index), mPb);
		 tvTitle.setText("1 / " + mUpdateAr.size());
	 }
	 
	 public void downableAr(ArItem arItem,final ProgressBar pb){
		 
		 Utils.downloadAr(arItem, new Utils.DownloadArBack() {
			
			@Override
			public void start(int sum) {
				pb.setMax(sum);
			}
			
			@Override
			public void downloaded(String path) {
				// The shared path list gets no duplicate when the same path is downloaded again.
				if(!ApplicationStatic.arList.contains(path)){
					ApplicationStatic.arList.add(path);
				}
				// continue with the next pending item, or finish when all are done
				if(index < mUpdateAr.size() - 1){
					index++;
					pb.setProgress(0);
					downableAr(mUpdateAr.get(index),mPb);
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void downloadIng(int position) {
				pb.setProgress(position);
			}
		});
	 }
	 
	 /**
	  * Built without a Looper argument, so it runs on the thread that constructed the dialog; what
	  * 1 reads index when handled, and what 0 closes the dialog and reports completion.
	  */
	 Handler handler = new Handler(){
		 public void handleMessage(android.os.Message msg) {
			 if(msg.what == 0){
				 mPb.setProgress(mPb.getProgress());
				 dialog.dismiss();
				 mArUpdate.updateOk();
			 }
			 if(msg.what == 1){
				 tvTitle.setText((index + 1) + " / " + mUpdateAr.size());
			 }
		 };
	 };


	private void setupListener() {
	}


	private void setupViews() {
		tvTitle = (TextView) findViewById(R.id.progress_text);
		mPb = (ProgressBar) findViewById(R.id.ar_progressBar1);
	}
	
	public interface ArUpdate{
		void updateOk();
	}

}
