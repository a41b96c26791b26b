/*
 * Lists AR content grouped by tag, one row per tag with its name, thumbnails and a more link.
 * onCreateView sizes thumbnails into the shared ApplicationStatic.width and attaches the adapter
 * to the empty mListItem. A worker thread then fetches the tag roots and item groups and appends
 * them on the UI thread before refreshing. mTagRoots and mListItem are read side by side by row
 * position. A thumbnail tap opens ArWallActivity for that item, the more link opens ArRankActivity
 * for its tag, and a failed fetch shows a toast.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.ArRankActivity;
import com.pribelor.magics.activity.ArWallActivity;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.entity.ArRoot;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.RestService;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ValidFragment", "DefaultLocale" })
public class ArCenterFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private ListView mListView;
	private MyArLVAdapter mAdapter;
	// Tag entries, matched to mListItem by index: getView reads mTagRoots.get(position) for each
	// row, so both lists must grow together.
	private List<ArRoot>mTagRoots = new ArrayList<ArRoot>();
	// One inner list per row; the adapter holds this same list object, so appending to it and
	// notifying is enough to show new rows.
	private List<List<ArItem>>mListItem = new ArrayList<List<ArItem>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_ar_center, null);
		// Thumbnail side in pixels: a quarter of the screen width minus 30, e.g. 720 / 4 - 30 =
		// 150. It is stored statically and read by getView.
		ApplicationStatic.width = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth() / 4-30;
		setupView();
		loadingContent();
		return mView;
	}

	static ArCenterFragment newInstance(int num) {
		ArCenterFragment f = new ArCenterFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/*
	 * 界面加载
	 */
	private void setupView() {
		mAdapter = new MyArLVAdapter(mListItem);
		mListView = (ListView) mView.findViewById(R.id.ar_center_listview);
		// A fully transparent selector, so pressing a row shows no highlight.
		mListView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		mListView.setAdapter(mAdapter);
	}

	/*
	 * 查询数据
	 */
	private void loadingContent() {
		// Offline, no request is made and the list stays empty.
		if (!HttpUtil.isOpenNetwork(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.not_network), Toast.LENGTH_LONG).show();
		} else {
			new Thread() {
				public void run() {
					try {
						// Both calls run before anything is posted, so a failure in either leaves
						// the lists untouched.
						final List<ArRoot> roots = new ArrayList<ArRoot>(
								RestService.getArRoot(getActivity()));
						final List<List<ArItem>> tags = new ArrayList<List<ArItem>>(
								RestService.getArTags(getActivity(), 3));
						// Any exception sends 400 instead. The lists the adapter shows change only
						// on the UI thread, right before the refresh.
						handler.post(new Runnable() {
							public void run() {
								mTagRoots.addAll(roots);
								mListItem.addAll(tags);
								mAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						handler.sendEmptyMessage(400);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Fragment-level click: opens ArRankActivity with no tag extras.
		startActivity(new Intent(getActivity(), ArRankActivity.class));
	}

	private class MyArLVAdapter extends BaseAdapter implements View.OnClickListener {
		private List<List<ArItem>>list;
		/**
		 * One loader shared by every row's thumbnails.
		 */
		ImageAsyBack back = new ImageAsyBack(true);
		
		public MyArLVAdapter(List<List<ArItem>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			  List<ArItem> item = list.get(position);
			  ViewHolder holder;
			  if (convertView == null) {
				  // Square thumbnails of the computed side with 10 px margins; built only when a
				  // new row view is inflated, and recycled rows keep theirs.
				  LinearLayout.LayoutParams layParam=new LinearLayout.LayoutParams(ApplicationStatic.width, ApplicationStatic.width);
		          layParam.setMargins(10, 10, 10, 10);
		          convertView = getActivity().getLayoutInflater().inflate(R.layout.ar_center_item, null);
		          holder = new ViewHolder();
		          holder.imageAr1 = (CachedImageView) convertView.findViewById(R.id.image_ar1); 
		          holder.imageAr2 = (CachedImageView) convertView.findViewById(R.id.image_ar2);
		          holder.imageAr3 = (CachedImageView) convertView.findViewById(R.id.image_ar3);
		          
		          // The adapter handles thumbnail taps itself, reading the ArItem stored in each
		          // view's tag.
		          holder.imageAr1.setOnClickListener(this);
		          holder.imageAr2.setOnClickListener(this);
		          holder.imageAr3.setOnClickListener(this);
		          holder.text_more= (TextView) convertView.findViewById(R.id.text_morear);
		          holder.imageAr1.setLayoutParams(layParam);
		          holder.imageAr2.setLayoutParams(layParam);
		          holder.imageAr3.setLayoutParams(layParam);
		          holder.text_more.setLayoutParams(layParam);
		          holder.text_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is the row's ArRoot, set on every getView; null skips the
							// launch.
							ArRoot arItem = (ArRoot)v.getTag();
							if (arItem != null){
								Intent intent = new Intent(getActivity(),ArRankActivity.class);
								intent.putExtra("tagId", arItem.getId());
								intent.putExtra("tagName", arItem.getName());
								getActivity().startActivity(intent);
							}
						}
					});
		          holder.text_tagname = (TextView) convertView.findViewById(R.id.text_tagname);
		          convertView.setTag(holder);
		        } else {
		          holder = (ViewHolder) convertView.getTag();
		        }
			  // Recycled rows may come back in any state, so every cell is made visible again.
			  holder.imageAr1.setVisibility(View.VISIBLE);
			  holder.imageAr2.setVisibility(View.VISIBLE);
			  holder.imageAr3.setVisibility(View.VISIBLE);
			  holder.text_more.setVisibility(View.VISIBLE);
			  if (item == null){
				  return null;
			  }else {
				  CachedImageView []image = {holder.imageAr1, holder.imageAr2, holder.imageAr3};
				// All three cells are cleared first so a recycled row with fewer items shows no
				// stale image and opens no stale item.
				for (int i = 0; i < image.length; i++) {
						image[i].setTag(null);
						image[i].setImageBitmap(null);
				}
				for (int i = 0; i < item.size(); i++) {
					image[i].setTag(null);
					image[i].setImageBitmap(null);
					if (i < 3) {
						loadImage(image[i], item.get(i).getImage());
						// The tag lets onClick recover the item behind a tapped thumbnail.
						image[i].setTag(item.get(i));
					}
				}
				Log.d("item.size()",mTagRoots.get(position).getName());
				// The more link and the title use the tag at the same position as this row's item
				// list.
				holder.text_more.setTag(mTagRoots.get(position));
				holder.text_tagname.setText(mTagRoots.get(position).getName());
				return convertView;
			  }
		}

		private void loadImage(CachedImageView iv, String url) { 
        	// Requests the small-thumbnail URL derived from the item image, not the full image.
        	String turl = Utils.arSmallThumbUrl(url);  
            // Whatever loadDrawable returns is shown at once; the callback sets a drawable only
            // when it is non-null.
            iv.setImageDrawable(back.loadDrawable(iv, turl,  
            		new ImageAsyBack.ImageCallback() { 
                @Override  
                public void imageLoaded(ImageView image, String url, Drawable imageDrawable) {  
                    if (imageDrawable != null) {  
                    	image.setImageDrawable(imageDrawable);  
                    } 
                }  
            }));  
        } 
		
		@Override
		public void onClick(View v) {
			// Views without an item tag, such as cleared cells, open nothing.
			ArItem arItem = (ArItem)v.getTag();
			Intent intent = new Intent(getActivity(), ArWallActivity.class);
			if (arItem != null) {
				intent.putExtra("arName", arItem.getName());
				intent.putExtra("logoUrl", arItem.getImage());
				intent.putExtra("arId", arItem.getId());
				intent.putExtra("cTime", arItem.getVtime());
				// Any state other than 0 is passed as downloaded.
				intent.putExtra("isDownload", arItem.getState() != 0);
				intent.putExtra("isShowLoacHost", false);
				getActivity().startActivity(intent);
			}
		}
		
		/**
		 * Caches the row's child views in the row's tag so findViewById runs only on inflation.
		 */
		class ViewHolder {
			CachedImageView imageAr1;
			CachedImageView imageAr2;
			CachedImageView imageAr3;
			TextView text_more;
			TextView text_tagname;
		}

	}

	// Created on the main thread with the fragment. While the fragment is added, codes: 0 adds
	// obj[1] to the layout in obj[0], 1 refreshes the list, and 400 shows the network toast.
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (!isAdded()) return;
			if (msg.what == 0) {
				Object[] obj = (Object[])msg.obj;
				RelativeLayout linear = (RelativeLayout)obj[0];
				View v = (View)obj[1];
				linear.addView(v);
				getActivity().peekWallpaper();
			}else if (msg.what == 1) {
				mAdapter.notifyDataSetChanged();
			}else if (msg.what == 400) {
				Toast.makeText(getActivity() , R.string.not_network, Toast.LENGTH_LONG).show();
				}
		};
	};
}
