/*
 * Shows a list of sticker tag folders fetched from the server and lets the user download every
 * item of a tag for local use. onCreateView reads the rank and interest tags from the application
 * object, builds the list, then loadingContent reads the locally saved folder index into localTags
 * and fetches the remote tag list on a background thread, adding it to folderList on the main
 * thread. A row's download button calls download, which marks the tag with a "downloading" key,
 * fetches its items off the main thread, then records the tag in localTags and rewrites the index
 * through save. The adapter and the click handler both derive a row's state from localTags
 * membership and the presence of the "downloading" key.
 */
package com.pribelor.magics.fragment;

import com.pribelor.magics.app.ServiceCodes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.ArWallActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "DefaultLocale" })
public class ArRankFragment extends Fragment implements AdapterView.OnItemClickListener {
	private final static String TAG = "ArCenterFragment";
	private final static String TAGS_LIST_URL = ServiceCodes.server("http://api.stickerwall.example/api/tags/list.json");
	private final static String AR_LIST_URL = ServiceCodes.server("http://api.stickerwall.example/api/ar/list.json");
	// Picks which query loadingContent sends; mTags supplies the interest tags for the INTEREST
	// rank.
	private String mRank;
	private String mTags;
	private View mView;
	private ListView mListView;
	private LocalTagsAdapter adapter;
		
	private int i = 0;
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	// Shared with the adapter as its backing list, so it is only changed on the main thread.
	private ArrayList<JSONObject> folderList = new ArrayList<JSONObject>();
	
	// Keyed by tag name; a key here marks the tag as downloaded. It is replaced by loadingContent,
	// grown by download and written out by save.
	private HashMap<String, JSONObject> localTags = new HashMap<String, JSONObject>();
	
	// Shared by every row's CachedImageView; images are cached under the AR cache directory and
	// decoded through Utils.loadArImage instead of the loader's default decoding.
	private CachedBitmapLoader asyncLoader = new CachedBitmapLoader(Utils.AR_CACHE_DIR) {
		public Bitmap decodeBitmap(byte[] data, String url, String path) {
			return Utils.loadArImage(data, 24000);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_my_ar, null);
		mRank = ((PribeLorApplication)getActivity().getApplicationContext()).getArRank();
		mTags = ((PribeLorApplication)getActivity().getApplicationContext()).getTags();
		setupView();
		loadingContent();
		return mView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The shared image loader is paused and cleared whenever the page leaves the foreground,
		// alongside the Umeng page-end event.
		asyncLoader.pauseAndClear();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getView stores each row's JSONObject as the row view's tag, which is read back here.
		JSONObject tag = (JSONObject)view.getTag();
		if (tag != null) {
			Intent intent = new Intent(getActivity(), ArWallActivity.class);
			intent.putExtra("name", tag.optString("name"));
			intent.putExtra("description", tag.optString("description"));
			intent.putExtra("image", tag.optString("image"));
			// Computed exactly as getView does, so the wall screen receives the same local and
			// downloading state the row shows.
			boolean isLocal = localTags.containsKey(tag.optString("name"));
			boolean hasDownloading = tag.has("downloading");
			intent.putExtra("isLocal", isLocal);
			intent.putExtra("hasDownloading", hasDownloading);
			getActivity().startActivity(intent);
		}
	}
	
	private void setupView() {
		mListView = (ListView) mView.findViewById(R.id.myarList);
		
		// The adapter wraps folderList itself, so adding to folderList and notifying is enough to
		// show new rows.
		adapter = new LocalTagsAdapter(folderList);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 获取网络列表内容
	 */
	private void loadingContent() {
		try {
			// Index written by save. Any failure reading or parsing it is only logged, leaving
			// localTags unchanged (empty on first load), so every tag then looks not downloaded.
			String path = Utils.AR_CACHE_DIR + "/arfolders.json";
			// 获取本地的文件夹列表
			JSONArray tags = Utils.readJsonFromFile(path).getJSONArray("tags");
			localTags = new HashMap<String, JSONObject>();
			for (int i = 0, n = tags.length(); i < n; ++i) {
				JSONObject tag = tags.optJSONObject(i);
				// With duplicate names the later entry wins.
				localTags.put(tag.optString("name"), tag);
			}
		} catch (Exception ex) {
			Log.e(TAG, "loadFolderList error, ex=" + ex);
		}
		
	    new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// For example, INTEREST with mTags null sends tags=sub and order=use; RECOMMEND
				// sends tags=sub and selected=1; any other rank, including null, sends only
				// tags=sub.
				if ("INTEREST".equals(mRank)) {
					// 假设用户有兴趣点...
					params.put("tags", mTags != null ? mTags : "sub");
					params.put("order", "use");
				} else if ("RECOMMEND".equals(mRank)) {
					params.put("tags", "sub");
					params.put("selected", "1");
				} else {
					params.put("tags", "sub");
				}
				// A very large row count asks for the whole list in one response.
				params.put("rows", "1000000");
				String content = HttpUtil.getRequest(TAGS_LIST_URL, params);
				final ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();
				try {
					// If the request fails or the body lacks "tags", the exception is logged and
					// loaded keeps whatever was parsed before it, possibly nothing.
					JSONArray all = new JSONObject(content).optJSONArray("tags");
					for (int i = 0, n = all.length(); i < n; ++i) {
						JSONObject tag = all.optJSONObject(i);
						// These entries are added to the adapter's own backing list on the UI
						// thread.
						loaded.add(tag);
					}
				} catch (Exception e) {
					Log.e(TAG, "check update failed, ex=" + Utils.stackTrace(e));
				}
				// Rows are added on the main thread because the adapter reads folderList during
				// layout.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						folderList.addAll(loaded);
						adapter.notifyDataSetChanged();
					}
				});
				// Posts a second refresh through the activity, skipped when the fragment is
				// detached.
				safeNotify();
				
				// 预先下载缩略图...
				for (int i = 0, n = loaded.size(); i < n; ++i) {
					Utils.downloadAr(loaded.get(i).optString("image"));
				}
			};
	    }.start();
	}
	
	 /**
	 * 安全地刷新当前列表
	 */
	private void safeNotify() {
		// notifyDataSetChanged is posted to the UI thread. When the fragment is detached,
		// getActivity() is null and nothing is posted.
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * 下载
	 * @param tag
	 */
	private void download(final JSONObject tag, final ProgressBar pb) {
		try {
			// Set first so the next getView hides the buttons and shows the progress bar for this
			// row.
			tag.put("downloading", true);
		} catch (JSONException e1) {}
		((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
		new Thread()  {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String name = tag.optString("name");
				// The name is wrapped in commas, so "cat" is sent as ",cat,".
				params.put("tags", "," + name + ",");
				params.put("rows", "1000000");
				String content = HttpUtil.getRequest(AR_LIST_URL, params);
				JSONArray all = null;
				try {
					all = new JSONObject(content).optJSONArray("items");
				} catch(Exception ex) {}
				// No item list: the key is removed on the main thread, returning the row to its
				// not-downloaded state.
				if (all == null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							tag.remove("downloading");
							adapter.notifyDataSetChanged();
						}
					});
					return;
				}
				
				// With 5 items the maximum is 5 and the loop's last progress value is 4.
				pb.setMax(all.length());
				for (int i = 0; i < all.length(); ++i) {
					Utils.downloadAr(all.optJSONObject(i).optString("image"));
					Log.d("TAG", "已经下载了"+i+"个魔贴");
					pb.setProgress(i);
				}
				// The item list is saved under the URL-encoded name. The tag is then recorded
				// locally on the UI thread, and arfolders.json is rewritten.
				// 保存文件
				String path = Utils.AR_CACHE_DIR + "/" + Utils.urlEncode(name) + ".json";
				Utils.saveContent(path, content);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						try {
							// The key is kept but set false, so the row shows the downloaded text
							// with no progress bar; save then strips the key, leaving localTags
							// membership to mark the tag as downloaded.
							tag.put("downloading", false);
						} catch (JSONException e) {}
						localTags.put(tag.optString("name"), tag);
						save();
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	
	/**
	 * 将信息回写
	 */
	private void save() {
		// Builds {"tags":[...]} from every localTags value, the same shape loadingContent reads
		// back.
		try {
			JSONArray array = new JSONArray();
			for ( JSONObject t : localTags.values()) {
				// The in-progress key is never written; the removal acts on the same objects the
				// list rows display.
				t.remove("downloading");
				array.put(t);
			}
			JSONObject obj = new JSONObject();
			obj.putOpt("tags", array);
			String path = Utils.AR_CACHE_DIR + "/arfolders.json";
			// The whole file is overwritten; any failure is only logged.
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			try {
				writer.write(obj.toString());
			} finally {
				writer.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "save failed, ex=" + ex);
		}
	}
	
	// Views are inflated and given click listeners only when no recycled view is passed in; every
	// bind then refreshes content and state.
	class LocalTagsAdapter extends BaseAdapter {
		private ArrayList<JSONObject> tags;
		
		public LocalTagsAdapter(ArrayList<JSONObject> tags) {
			this.tags = tags;
		}

		public int getCount() {
			return tags.size();
		}

		public Object getItem(int position) {
			return tags.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			JSONObject tag = tags.get(position);
			map.put(position, 0);
			View view = null;
			if (tag != null) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ar_tags, null);
					final CachedImageView im = (CachedImageView)convertView.findViewById(R.id.tagImage);
					im.setLoader(asyncLoader);   //加载器
					final ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progressBar1);
					final ImageView btnDownload = (ImageView) convertView.findViewById(R.id.download);
					final ImageView btnFree = (ImageView)convertView.findViewById(R.id.btn_free);
					// Tapping the free button hides it and reveals the download button, so a
					// download takes two taps.
					btnFree.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							v.setVisibility(View.GONE);
							btnDownload.setVisibility(View.VISIBLE);
						}
					});
					// The button's tag carries the row's tag and progress bar, and the click
					// handler reads them from it rather than from captured variables.
					Object[] obj = { tag, pb };
					btnDownload.setTag(obj);
					btnDownload.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Object[] obj = (Object[]) v.getTag();
							JSONObject tag = (JSONObject) obj[0];
							ProgressBar pb = (ProgressBar) obj[1];
							Log.i(TAG, "update " + tag.optString("name"));
							download(tag, pb);
						}
					});
				}
				final CachedImageView im = (CachedImageView)convertView.findViewById(R.id.tagImage);
				// Recycles the reused image view before it is given the new row's URL.
				im.recycle();
				String imageUrl = tag.optString("image");
				// Uses the full thumbnail when the image is already in the AR cache, otherwise the
				// small one.
				if (Utils.arCacheExists(imageUrl)) {
					im.setImageUrl(Utils.arThumbUrl(imageUrl));
				} else {
					im.setImageUrl(Utils.arSmallThumbUrl(imageUrl));
				}
				TextView tvName = (TextView) convertView.findViewById(R.id.tagName);
				tvName.setText(tag.optString("name"));
				TextView tvInfo = (TextView) convertView.findViewById(R.id.tagInfo);
				tvInfo.setText(tag.optString("description"));
				// 状态...
				final ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progressBar1);
				final ImageView btnDownload = (ImageView) convertView.findViewById(R.id.download);
				// Reset on every bind because a recycled view keeps the listener from its first
				// row; only this tag changes which row a click downloads.
				Object[] obj = { tag, pb };
				btnDownload.setTag(obj);
				TextView tvDownloaded = (TextView) convertView.findViewById(R.id.tvDownloaded);
				boolean isLocal = localTags.containsKey(tag.optString("name"));
				boolean hasDownloading = tag.has("downloading");
				ImageView btnFree = (ImageView)convertView.findViewById(R.id.btn_free);
				// Local or downloading: free and download buttons hidden, status text shown.
				// Otherwise the free button is shown and the status text hidden.
				btnFree.setVisibility(isLocal || hasDownloading ? View.INVISIBLE : View.VISIBLE);
				tvDownloaded.setVisibility(isLocal || hasDownloading ? View.VISIBLE : View.INVISIBLE);
				// Since btnFree was just made VISIBLE whenever the tag is neither local nor
				// downloading, this evaluates to INVISIBLE in every case at bind time; the
				// download button appears only from the free button's click.
				btnDownload.setVisibility(!isLocal && !hasDownloading && btnFree.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
				// optBoolean is true only while a download runs; false or a missing key hides the
				// bar and selects the downloaded text.
				pb.setVisibility(tag.optBoolean("downloading") ? View.VISIBLE : View.GONE);
				tvDownloaded.setText(tag.optBoolean("downloading") ? R.string.artags_downloading : R.string.artags_downloaded);
				// Read back by onItemClick.
				convertView.setTag(tag);
				view = convertView;
			}
			return view;
		}
	}
}
