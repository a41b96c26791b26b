/*
 * Lists the AR items of one tag, lets the user unlock and download each one, and opens the
 * selected item's wall screen. The tag id and name arrive as Intent extras. Each ArItem carries a
 * state: 0 shows the free button, 1 the download button, 2 a progress bar, and 3 the downloaded
 * label. Clicks in the adapter and download callbacks change that state, and the handler refreshes
 * the list. Each onResume either fetches the list once on a worker thread or marks the already
 * loaded items whose files appear in the shared ApplicationStatic.arList.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.RestService;
import com.pribelor.magics.utils.Utils;
import com.dratatec.basic.BasicActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ArRankActivity extends BasicActivity {

	private ImageAsyBack mBack = new ImageAsyBack(true);
	private ListView mListView;
	private MyMoreArAdapter mAdapter;
	/**
	 * The same list object is given to the adapter, so it is only changed in place and never
	 * reassigned after setView.
	 */
	private List<ArItem> mTagList = null;

	private String mTagsName;
	private String mTagsId;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 comes from a finished download, and arg1 is the row position to mark as
			// downloaded. Message 1 only asks for a redraw.
			if (msg.what == 0) {
				// 下载完成，显示已下载
				mTagList.get(msg.arg1).setState(3);
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ar_rank);
		mTagsId = getIntent().getStringExtra("tagId");
		mTagsName = getIntent().getStringExtra("tagName");
		setView();
	}

	public void setView() {
		// 设置标题
		TextView titleView = (TextView) findViewById(R.id.ar_tags_name);
		titleView.setText(mTagsName);
		// 返回
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 列表
		mListView = (ListView) findViewById(R.id.myarList);
		// A fully transparent selector, so rows show no highlight when pressed.
		mListView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		mTagList = new ArrayList<ArItem>();
		mAdapter = new MyMoreArAdapter(mTagList);
		mListView.setAdapter(mAdapter);
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 发送所打开的ar的数据
				Intent intent = new Intent(ArRankActivity.this,
						ArWallActivity.class);
				intent.putExtra("arName", mTagList.get(position).getName());
				intent.putExtra("logoUrl", mTagList.get(position).getImage());
				intent.putExtra("arId", mTagList.get(position).getId());
				intent.putExtra("cTime", mTagList.get(position).getVtime());
				// True for every state except 0.
				intent.putExtra("isDownload", mTagList.get(position).getState() != 0);
				intent.putExtra("isShowLoacHost", false);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setContent();
	}

	public void setContent() {
		// 请求网络及加载本地数据并展示
		new Thread(new Runnable() {
			public void run() {
				// On a later resume the list is already loaded, so it is not fetched again; only
				// the download marks are updated from arList.
				if (mTagList.size() > 0) {
					// 查看下载状态，但列表内容可能发生变动，应比对下载列表。
					for (int i = 0; i < mTagList.size(); i++) {
						// Files are identified by AR_CACHE_DIR + "/" + item name, the same form as
						// the entries in arList.
						if (ApplicationStatic.arList
								.contains(ApplicationStatic.AR_CACHE_DIR + "/"
										+ mTagList.get(i).getName())) {
							mTagList.get(i).setState(3);
						}
					}
					handler.sendEmptyMessage(1);
				} else {
					final List<ArItem> items = new ArrayList<ArItem>(
							RestService.getArTagsById(ArRankActivity.this, mTagsId));
					// The fetched items are added on the main thread. The isEmpty check keeps two
					// overlapping resumes from adding the list twice.
					handler.post(new Runnable() {
						public void run() {
							if (mTagList.isEmpty()) {
								mTagList.addAll(items);
							}
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Ar下载
	 * 
	 * @param arItem
	 * @param pb
	 * @param position
	 */
	public void downableAr(ArItem arItem, final ProgressBar pb,
			final int position) {
		// The progress bar is the one bound when the button was clicked. start sets its maximum
		// and downloadIng sets its current value.
		Utils.downloadAr(arItem, new Utils.DownloadArBack() {

			@Override
			public void start(int sum) {
				pb.setMax(sum);
			}

			@Override
			public void downloaded(String path) {
				// New paths go to the front of the shared list, and duplicates are skipped, so a
				// repeated download does not add a second entry.
				if (!ApplicationStatic.arList.contains(path)) {
					ApplicationStatic.arList.add(0, path);
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = pb;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}

			@Override
			public void downloadIng(int progress) {
				pb.setProgress(progress);
			}
		});
	}

	/**
	 * 适配器
	 * 
	 */
	private class MyMoreArAdapter extends BaseAdapter {

		private List<ArItem> mList;

		public MyMoreArAdapter(List<ArItem> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the ArItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolde mView;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_ar_tags,
						parent, false);
				mView = new MyViewHolde();
				mView.mArLogo = (ImageView) convertView
						.findViewById(R.id.tagImage);
				mView.mArName = (TextView) convertView.findViewById(R.id.tagName);
				mView.mDownload = (ImageView) convertView
						.findViewById(R.id.download);
				mView.mFree = (ImageView) convertView.findViewById(R.id.btn_free);
				mView.mDownloaded = (TextView) convertView
						.findViewById(R.id.tvDownloaded);
				mView.mPb = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				convertView.setTag(mView);
			} else {
				mView = (MyViewHolde) convertView.getTag();
			}
			mView.mArLogo.setImageDrawable(mBack.loadDrawable(mView.mArLogo,
					Utils.arSmallThumbUrl(mList.get(position).getImage()),
					new ImageAsyBack.ImageCallback() {
						@Override
						public void imageLoaded(ImageView image, String url,
								Drawable imageDrawable) {
							image.setImageDrawable(imageDrawable);
						}
					}));
			mView.mArName.setText(mList.get(position).getName());

			// Storing the position in the tag lets the shared click listeners find the row's
			// current item after the view is recycled.
			mView.mFree.setTag(position);
			mView.mDownload.setTag(position);
			mView.mFree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Free moves the item to state 1, and the redraw in isShow then shows the
					// download button in its place.
					mList.get((Integer) v.getTag()).setState(1);
					notifyDataSetChanged();
				}
			});

			final ProgressBar mPb = mView.mPb;
			mView.mDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is set to 2 before the download starts, so the progress bar is
					// visible when progress arrives.
					mList.get((Integer) v.getTag()).setState(2);
					notifyDataSetChanged();
					downableAr(mList.get((Integer) v.getTag()),
							mPb, (Integer) v.getTag());
				}
			});
			isShow(mList.get(position).getState(), mView);
			return convertView;
		}

		/**
		 * 页面显示定义
		 * 
		 * @param state
		 * @param holde
		 */
		public void isShow(int state, MyViewHolde holde) {
			// Each state shows exactly one of the four controls and hides the other three. A value
			// outside 0 to 3 hides all four.
			if (state == 0) {
				holde.mFree.setVisibility(View.VISIBLE);
			} else {
				holde.mFree.setVisibility(View.GONE);
			}
			if (state == 1) {
				holde.mDownload.setVisibility(View.VISIBLE);
			} else {
				holde.mDownload.setVisibility(View.GONE);
			}
			if (state == 2) {
				holde.mPb.setVisibility(View.VISIBLE);
			} else {
				holde.mPb.setVisibility(View.GONE);
			}
			if (state == 3) {
				holde.mDownloaded.setVisibility(View.VISIBLE);
			} else {
				holde.mDownloaded.setVisibility(View.GONE);
			}
		}

		private class MyViewHolde {
			ImageView mArLogo;
			TextView mArName;

			ImageView mDownload;
			ImageView mFree;
			ProgressBar mPb;
			TextView mDownloaded;
		}
	}
}
