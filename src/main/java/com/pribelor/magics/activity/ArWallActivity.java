/*
 * Shows one AR collection as a grid of square images, with a title, logo and download button. Data
 * comes either from the server by id or, in local mode, from the .ar files in a directory, chosen
 * by the isShowLoacHost extra. onCreate reads the extras, indexes files already cached for this
 * collection and builds an ArItem; setView then wires the views, and setContext loads data on a
 * worker thread. The worker thread reports to the main-thread handler through message codes (0
 * server, 1 local, 400 failure). The download button also reports through the handler, with code
 * 10, when downloadAr finishes.
 */
package com.pribelor.magics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.RestService;
import com.pribelor.magics.utils.Utils;
import com.dratatec.basic.BasicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ArWallActivity extends BasicActivity {
	private String mCtime;
	private List<ArBean> mArList;
	private GridView mArGridView;
	/**
	 * True selects local mode, where the grid shows .ar files from disk instead of server results.
	 */
	private boolean isShowLocaHost=false;
	private String mLogoUrl="";
	private String mArName="";
	private String mArId="";
	private TextView mArNameTV;
	private ImageView imageLogo;
	private ImageAsyBack imageBack = new ImageAsyBack(true);
	/**
	 * Absolute paths of the .ar files found in local mode; it is filled on the worker thread
	 * before message 1 is sent.
	 */
	private List<String> mLocaHost;
	/**
	 * Side of each square grid cell in pixels, a quarter of the screen width.
	 */
	private int arWidth = 0;
	private Button mDownload2;
	private ProgressBar mPb2;
	private DialogUpload mDup;
	private ArItem mArItem;
	/**
	 * File names already cached under mArPath; getServiceView uses it to load an item from disk
	 * instead of the network.
	 */
	private List<String> mMyArs;
	private String mArPath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ar_wall);
		Intent intent=getIntent();
		mDup = new DialogUpload(ArWallActivity.this,getResources().getString(R.string.arwalldialog));
		mDup.setCancelable(false);
		mDup.show();
		isShowLocaHost=intent.getBooleanExtra("isShowLoacHost", false);
		mLogoUrl=intent.getStringExtra("logoUrl");
		mArName=intent.getStringExtra("arName");
		mArId=intent.getStringExtra("arId");
		mCtime=intent.getStringExtra("cTime");
		Log.d("TAG", "mLogoUrl = " + mLogoUrl + ",mArName = " + mArName + ",mArId = " + mArId);
		// Cache directory for this collection, for example AR_CACHE_DIR + "/Name"; downloaded
		// items are expected there as "<id>.ar".
		mArPath=ApplicationStatic.AR_CACHE_DIR+"/"+mArName;
		File[] file=new File(mArPath).listFiles();
		mMyArs=new ArrayList<String>();
		// listFiles returns null when the directory is missing or unreadable, so mMyArs simply
		// stays empty.
		if (file!=null) {
	        for (File f : file) {
	        	mMyArs.add(f.getName());
	            Log.d("TAG", "ar = " +  f.getName());
	        }  
        }
		mArItem=new ArItem();
		mArItem.setId(mArId);
		mArItem.setName(mArName);
		// State 3 means already downloaded; arList may hold either the full cache path or the bare
		// name, so both forms are checked.
		if (ApplicationStatic.arList.contains(ApplicationStatic.AR_CACHE_DIR + "/" +mArItem.getName())|| ApplicationStatic.arList.contains(mArItem.getName())) {
			mArItem.setState(3);
		}
		if (mCtime!=null) {
			mArItem.setVtime(mCtime);
		}
		// For a 1080 px wide display each cell is 270 x 270.
		arWidth = getWindowManager().getDefaultDisplay().getWidth() / 4;
		setView();
		setContext();
	}
	
	public void setView(){
		this.imageLogo=(ImageView)findViewById(R.id.tagImage);
		this.mArNameTV=(TextView)findViewById(R.id.tagName);
		mPb2 = (ProgressBar) findViewById(R.id.progressBar2);
		mDownload2=(Button)findViewById(R.id.btn_download);
		mPb2.setVisibility(View.GONE);
		// The button starts in the downloaded look when state is 3, so a finished download cannot
		// be started again.
		if (mArItem.getState() == 3) {
			mDownload2.setFocusable(false);
			mDownload2.setText(getResources().getString(R.string.downloaded));
			mDownload2.setPressed(false);
			mDownload2.setBackgroundResource(R.drawable.download_bg);
		} else {
			mDownload2.setFocusable(true);
			mDownload2.setText(getResources().getString(R.string.download));
		}
		mDownload2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar replaces the button until the handler gets message 10.
				if (mArItem.getState()!=3) {
					mPb2.setVisibility(View.VISIBLE);
					mDownload2.setVisibility(View.GONE);
					downableAr(mArItem, mPb2, 10);
				}
			}
		});
		this.mArGridView=(GridView)findViewById(R.id.arWall);
		this.mArGridView.setSelector(new ColorDrawable(Color.parseColor("#f8f8f8")));
		this.mArList=new ArrayList<ArBean>();
		this.mLocaHost=new ArrayList<String>();
	}
	/**
	 * Checking repeatCount 0 runs finishAnim once on the first back event; returning true consumes
	 * it, so the default back handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Both branches load on a worker thread and touch views only through the handler, which runs
	 * on the main thread.
	 */
	public void setContext(){
		if (isShowLocaHost==false) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mArList.addAll(RestService.getArItemById(ArWallActivity.this, mArId));
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						// Any failure, including a network error, only produces the no-network
						// toast; the grid stays empty.
						handler.sendEmptyMessage(400);
					}
				}
			}).start();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
				   File file=new File(mArName);
				   if (file.exists()) {
					 File[] f=file.listFiles();
					 if (f!=null) 
					 for (File ar : f) {
						 // Only files ending in ".ar" are listed; other files in the directory are
						 // skipped.
						 if (ar.getAbsolutePath().endsWith(".ar")) {
							 mLocaHost.add(ar.getAbsolutePath());
						 }
					  }
				   }
				   handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can update views posted from
	 * worker threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog, whichever branch follows.
			if (mDup!=null) {
				mDup.dismiss();
			}
			if (msg.what==0) {
				mArNameTV.setText(mArName);
				ImageAsyBack back=new ImageAsyBack(true);
				imageLogo.setImageDrawable(back.loadDrawable(imageLogo,Utils.arSmallThumbUrl(mLogoUrl), new ImageAsyBack.ImageCallback() {
					@Override
					public void imageLoaded(ImageView image,String url,Drawable imageDrawable) {
						if (imageDrawable==null) {
							Log.d("TAG", "imageDrawable为空");
						}
						image.setImageDrawable(imageDrawable);
					}
				}));
				// The second argument only selects the ArBean constructor, which puts the adapter
				// in server mode.
				mArGridView.setAdapter(new MyARAdapter(mArList,null));
			}else if(msg.what==1){
				mArGridView.setAdapter(new MyARAdapter(mLocaHost));
				// In local mode mArName is a path under AR_CACHE_DIR, and the title shows the part
				// after the prefix, so AR_CACHE_DIR + "/foo" shows "foo".
				mArNameTV.setText(mArName.split(ApplicationStatic.AR_CACHE_DIR+"/")[1]);
				ImageAsyBack back=new ImageAsyBack(false);
				// The logo is the first .ar file found; if none exist the logo is left unchanged.
				if (mLocaHost.size()>0) {
					imageLogo.setImageDrawable(back.loadDrawable(imageLogo,mLocaHost.get(0).toString(), new ImageAsyBack.ImageCallback() {
						@Override
						public void imageLoaded(ImageView image,String url,Drawable imageDrawable) {
							image.setImageDrawable(imageDrawable);
						}
					}));
				}
			}else if(msg.what==10){
				// Sent from the download callback; the item is marked downloaded, then the button
				// is restored in its downloaded look.
				mArItem.setState(3);
				mPb2.setVisibility(View.GONE);
				if (mArItem.getState() == 3) {
					mDownload2.setFocusable(false);
					mDownload2.setPressed(false);
					mDownload2.setBackgroundResource(R.drawable.download_bg);
					mDownload2.setText(getResources().getString(R.string.downloaded));
				} else {
					mDownload2.setFocusable(true);
					mDownload2.setText(getResources().getString(R.string.download));
				}
				mDownload2.setVisibility(View.VISIBLE);
			}else if (msg.what==400) {
				Toast.makeText(ArWallActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Works in one of two modes fixed by the constructor: local paths (list set) or server beans
	 * (mlist set); exactly one of the two lists is non-null.
	 */
	private class MyARAdapter extends BaseAdapter{
		private List<String> list=null;
		private List<ArBean> mlist;
		ImageAsyBack back = new ImageAsyBack(false);
		public MyARAdapter(List<String> list) {
			this.list=list;
		}

		/**
		 * The tag argument is never read. It exists because List<String> and List<ArBean> erase to the
		 * same type, so the two constructors need different signatures.
		 */
		public MyARAdapter(List<ArBean> mlist, String tag) {
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			// The count comes from whichever list the constructor set.
			return list==null?mlist.size():list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the element; nothing here reads items through
			// getItem.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A null mlist means local mode.
			return mlist==null?getLocaHostView(position, convertView, parent):getServiceView(position, convertView, parent);
		}
		public View getLocaHostView(int position, View convertView,
				ViewGroup parent) {
			// Size and background are set only when a cell is inflated; recycled cells keep them,
			// so only the image is rebound below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_ar_wall_column, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.ivWallImage1);
				image.setLayoutParams(new LinearLayout.LayoutParams(arWidth,
						arWidth));
				convertView.setFocusable(false);
				convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			ImageView ar = (ImageView) convertView.findViewById(R.id.ivWallImage1);
			// The drawable returned by loadDrawable is shown at once, and the callback sets it
			// again when loading reports a result.
			ar.setImageDrawable(back.loadDrawable(ar, list.get(position), new ImageAsyBack.ImageCallback(){
				@Override
				public void imageLoaded(ImageView image, String url,
						Drawable imageDrawable) {
					image.setImageDrawable(imageDrawable);
				}
			}));
			return convertView;
		}
		
		public View getServiceView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_ar_wall_column, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.ivWallImage1);
				image.setLayoutParams(new LinearLayout.LayoutParams(arWidth, arWidth));
				convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			final ImageView ar = (ImageView) convertView.findViewById(R.id.ivWallImage1);
			// An item whose "<id>.ar" file is already cached is drawn from disk; otherwise its
			// small thumbnail URL is loaded.
			if (mMyArs.contains((mlist.get(position).getId()+".ar"))) {
				Log.d("TAGTAG","网络中的去本地魔贴"+mlist.get(position).getId());
				ar.setImageDrawable(back.loadDrawable(ar, mArPath+"/"+mlist.get(position).getId()+".ar", new ImageAsyBack.ImageCallback(){
					@Override
					public void imageLoaded(ImageView image, String url,Drawable imageDrawable) {
						image.setImageDrawable(imageDrawable);
					}
				}));
			}else{
				String url=mlist.get(position).getImage();
				String turl=Utils.arSmallThumbUrl(url);
				// Uses the activity-wide imageBack rather than the adapter's own loader.
				ar.setImageDrawable(imageBack.loadDrawable(ar, turl, new ImageAsyBack.ImageCallback(){
					@Override
					public void imageLoaded(ImageView image, String url,Drawable imageDrawable) {
						image.setImageDrawable(imageDrawable);
					}
				}));
			}
			return convertView;
		}
	}
	/**
	 * Progress arrives through start (total) and downloadIng (current), which drive pb directly.
	 */
	public void downableAr(ArItem arItem, final ProgressBar pb, final int i) {
		Utils.downloadAr(arItem, new Utils.DownloadArBack() {

			@Override
			public void start(int sum) {
				pb.setMax(sum);
			}

			@Override
			public void downloadIng(int progress) {
				pb.setProgress(progress);
			}

			@Override
			public void downloaded(String path) {
				// The path is added to the front of arList only if absent, so a repeated download
				// does not duplicate it.
				if (!ApplicationStatic.arList.contains(path))
					ApplicationStatic.arList.add(0, path);
				Message msg = new Message();
				msg.what = 10;
				msg.obj = pb;
				msg.arg1 = i;
				handler.sendMessage(msg);
			}
		});
	}
}
