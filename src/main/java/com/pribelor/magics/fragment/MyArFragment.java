/*
 * Shows the user's downloaded AR folders as a list, each row with a thumbnail, a local/pending
 * count and update and delete buttons. On every resume the folder list is reread from
 * arfolders.json in the AR cache directory. A background thread then counts, for each folder, how
 * many item thumbnails are already cached and, when online, how many items the server lists under
 * that name. The results are written into the rows' JSON objects on the UI thread and the adapter
 * is notified. The static folderList and the requestTags string are shared by loading, deleting,
 * updating and the adapter.
 */
package com.pribelor.magics.fragment;

import com.pribelor.magics.app.ServiceCodes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.ArWallActivity;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.StreamUtils;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "DefaultLocale" }) 
public class MyArFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "MyArFragment";
    private View mView;
    private ListView mListView;
	// Both the count check and a folder update query this endpoint, passing tags and rows
	// parameters.
	private static final String URL = ServiceCodes.server("http://api.pribelor.cn/api/ar/list.json");
	// This list is static, so it is shared by all instances. The adapter holds this same list, so
	// removals show after a notify. Empty until arfolders.json is read (nothing downloaded yet).
	public static ArrayList<JSONObject> folderList = new ArrayList<JSONObject>();
	// One loader serves every row's image view; decoding is handed to Utils.loadArImage with the
	// limit below, and onPause pauses and clears it.
	private CachedBitmapLoader asyncLoader = new CachedBitmapLoader(Utils.AR_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String path) {
			int max = 24000;
			
			return Utils.loadArImage(data, max);
		}
	};
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		// setupView binds the list to whatever folderList holds now, before the folder file is
		// read in onResume.
		mView = inflater.inflate(R.layout.view_my_ar, null);
		setupView();
        return mView;
    }
	
	@Override
	public void onPause() {
		super.onPause();
	    // Stops pending thumbnail loads while the page is hidden.
	    asyncLoader.pauseAndClear();
	    
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	public void onResume() {
		// Each resume rereads the folder file and restarts the count check, so counts are fresh
		// after returning from ArWallActivity.
		loadingContent();
		super.onResume();
		
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag is the folder's JSONObject, set at the end of getView.
        JSONObject tag = (JSONObject)view.getTag();
        
        if (tag != null) {
		    Intent intent = new Intent(getActivity(), ArWallActivity.class);
            intent.putExtra("name", tag.optString("name"));
            intent.putExtra("description", tag.optString("description"));
            intent.putExtra("image", tag.optString("image"));
            boolean isLocal = true;
            // True whenever the folder object has a "downloading" key, whatever its value.
            boolean hasDownloading = tag.has("downloading");
            intent.putExtra("isLocal", isLocal);
            intent.putExtra("hasDownloading", hasDownloading);
		    getActivity().startActivity(intent);
        }
    }
    static MyArFragment newInstance(int num) {
        MyArFragment fragment = new MyArFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);
        return fragment;
    }
    private void setupView() {
    	mListView = (ListView) mView.findViewById(R.id.myarList);
        mListView.setAdapter(new LocalTagsAdapter(folderList));
        mListView.setOnItemClickListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "MyArFragment销毁");
    }

    private void loadingContent() {
    	try {
    		// The file holds {"tags":[folder objects]}, the same shape save() writes.
    		String path = Utils.AR_CACHE_DIR + "/arfolders.json";
    		JSONObject data = Utils.readJsonFromFile(path);
    		JSONArray tags = data.getJSONArray("tags");
    		// The static field gets a new list, and the adapter from setupView still holds the old
    		// one, hence the new adapter below. If reading fails, for example with no file yet,
    		// the exception is logged, the previous list is kept and the thread below still runs.
    		folderList = new ArrayList<JSONObject>(data.length());
    		int n = tags.length();
    		
    		for (int i = 0; i < n; i++) {
        		folderList.add(tags.optJSONObject(i));
    		}
    		// Must follow the rebuild, because requestTags is built from folderList's names.
    		updateRequestTags();
    	    LocalTagsAdapter adapter = new LocalTagsAdapter(folderList);
    	    mListView.setAdapter(adapter);
    	} catch (Exception ex) {
    		Log.e(TAG, "loadFolderList error, ex=" + ex);
    	}
    	
        final Activity activity = getActivity();
        // The thread walks this snapshot while a delete on the UI thread may shrink folderList.
        // The JSONObjects are shared, though, so counts written later land on the visible rows.
        final ArrayList<JSONObject> folders = new ArrayList<JSONObject>(folderList);
        new Thread() {
        	public void run() {
        		// JSONObject does not override equals or hashCode, so each folder object is its
        		// own key even when two share a name.
        		final HashMap<JSONObject, int[]> counts = new HashMap<JSONObject, int[]>();
        		if (HttpUtil.isOpenNetwork(activity)) {      
        			HashMap<String, String> params = new HashMap<String, String>();
        			params.put("tags", requestTags);
        			// A very large row count so that all matching items come back in one reply.
        			params.put("rows", "1000000");
        			String content = HttpUtil.getRequest(URL, params);
        			
        			try {
        				JSONObject reply = new JSONObject(content);
        				JSONArray all = reply.optJSONArray("items");
        				HashMap<String, ArrayList<JSONObject>> remoteMap = new HashMap<String, ArrayList<JSONObject>>();
        				int len = all.length();
        				
        				// Every item is filed under each non-empty name in its comma-separated
        				// tags; for example "cats,,dogs" counts once for cats and once for dogs,
        				// and the empty piece is skipped.
        				for (int i = len; --i >= 0; ) {
        					JSONObject item = all.optJSONObject(i);
        					String[] tagarray = item.optString("tags", "").split(",");
        					
        					for (String t: tagarray) {
        						if (t.length() > 0) {
        							mapPut(remoteMap, t, item);
        						}
        					}
        				}
        				HashSet<String> localImages = new HashSet<String>();
        				// Thumbnails are cached under the md5 of their thumbnail URL, so these
        				// file names are matched against Utils.md5(arThumbUrl(image)) below. If
        				// the directory is missing, listFiles gives null and the loop throws into
        				// the catch, leaving counts empty.
        				File[] localFiles = new File(Utils.AR_CACHE_DIR).listFiles();
        				
        				for (File f: localFiles) {
        					localImages.add(f.getName());
        				}
        				HashMap<String, ArrayList<JSONObject>> localMap = new HashMap<String, ArrayList<JSONObject>>();
        				int folderLen = folders.size();
        				
        				for (int i = folderLen; --i >= 0; ) {
        					JSONObject tag = folders.get(i);
        					String name = tag.optString("name");
        					String encName = Utils.urlEncode(name);
        					JSONObject data = Utils.readJsonFromFile(Utils.AR_CACHE_DIR + "/" + encName + ".json");
        					JSONArray items = data.optJSONArray("items");
        					int count = items.length();
        					
        					for (int j = count; --j >= 0; ) {
        						JSONObject item = items.optJSONObject(j);
        						String thumbUrl = Utils.arThumbUrl(item.optString("image"));
        						String cacheName = Utils.md5(thumbUrl);
        						
        						// Local count is the number of items in the folder's saved list
        						// whose thumbnail is on disk; remote count is the number of server
        						// items tagged with that name. With 3 and 5, the row reads 3 local
        						// and 2 pending.
        						if (localImages.contains(cacheName)) {
        							mapPut(localMap, name, item);
        						}
        					}
        					int lcnt = mapCount(localMap, name);
        					int rcnt = mapCount(remoteMap, name);
        					
        					counts.put(tag, new int[] { lcnt, rcnt });
        				}
        			} catch (Exception ex) {
        				Log.e(TAG, "check update failed, ex=" + Utils.stackTrace(ex));
        			}
        		} else if (!HttpUtil.isOpenNetwork(activity)) {
        			// Offline: only local images are counted, so nothing is shown as pending
        			HashSet<String> localImages = new HashSet<String>();
    				File[] localFiles = new File(Utils.AR_CACHE_DIR).listFiles();
    				
    				for (File f: localFiles) {
    					localImages.add(f.getName());
    				}
    				HashMap<String, ArrayList<JSONObject>> localMap = new HashMap<String, ArrayList<JSONObject>>();
    				int folderLen = folders.size();
    				
    				for (int i = folderLen; --i >= 0; ) {
    					JSONObject tag = folders.get(i);
    					String name = tag.optString("name");
    					String encName = Utils.urlEncode(name);
    					JSONObject data = Utils.readJsonFromFile(Utils.AR_CACHE_DIR + "/" + encName + ".json");
    					JSONArray items = data.optJSONArray("items");
    					int count = items.length();
    					
    					for (int j = count; --j >= 0; ) {
    						JSONObject item = items.optJSONObject(j);
    						String thumbUrl = Utils.arThumbUrl(item.optString("image"));
    						String cacheName = Utils.md5(thumbUrl);
    						
    						if (localImages.contains(cacheName)) {
    							mapPut(localMap, name, item);
    						}
    					}
    					int lcnt = mapCount(localMap, name);
    					// Local and remote are equal, so pending is 0 and the update button stays
    					// disabled.
    					int rcnt = lcnt;
    					
    					counts.put(tag, new int[] { lcnt, rcnt });
    				}
        		}
        		// The adapter reads the rows' JSON objects on the UI thread, so the counts are put
        		// into them there, before the notify.
        		activity.runOnUiThread(new Runnable() {
   				    @Override
   				    public void run() {
   				    	for (JSONObject tag : counts.keySet()) {
   				    		int lcnt = counts.get(tag)[0];
   				    		int rcnt = counts.get(tag)[1];
   				    		try {
   				    			tag.put("localCount", lcnt);
   				    			tag.put("remoteCount", rcnt);
   				    			// Formatted with the local count and the pending difference; for
   				    			// example lcnt 3 and rcnt 5 give 3 and 2.
   				    			tag.put("info", String.format(activity.getResources().getString(R.string.myar_info), lcnt, (rcnt - lcnt)));
   				    		} catch (JSONException e) {
   				    			e.printStackTrace();
   				    		}
   				    	}
   				    	((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
   				    }
        		});
        	}
        }.start();
    }
    
    // Creates the key's list on first use, then appends.
    private static void mapPut(HashMap<String, ArrayList<JSONObject>> map, String key, JSONObject value) {
    	ArrayList<JSONObject> sub = map.get(key);
    	
    	if (sub == null) {
    		map.put(key, sub = new ArrayList<JSONObject>());
    	}
    	sub.add(value);
    }
    
    // A key that was never put counts as 0.
    private static int mapCount(HashMap<String, ArrayList<JSONObject>> map, String key) {
    	ArrayList<JSONObject> sub = map.get(key);
    	return (sub != null ? sub.size() : 0);
    }
    
    // Wraps the given list without copying it, so removals from that same list show up after a
    // notify.
    class LocalTagsAdapter extends BaseAdapter {
    	private ArrayList<JSONObject> tags;
    	
    	public LocalTagsAdapter(ArrayList<JSONObject> tags) {
    		this.tags = tags;
    	}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject tag = tags.get(position);
			
			// optJSONObject yields null for an element that isn't an object, and such a row gets
			// no view.
			if (tag == null) {
				return null;
			}
			View view = convertView;
			
			// Listeners are attached only when a view is inflated. Views are reused for other
			// rows, so each listener reads its folder from v.getTag(), which is reset on every
			// bind below.
			if (view == null) {
		        LayoutInflater mInflater = LayoutInflater.from(getActivity());
				view = mInflater.inflate(R.layout.item_my_ar, null);
				
				CachedImageView im = (CachedImageView) view.findViewById(R.id.myarTagImage);
				im.setLoader(asyncLoader);
				// Square thumbnail, ApplicationStatic.width on each side.
				im.setLayoutParams(new RelativeLayout.LayoutParams(ApplicationStatic.width, ApplicationStatic.width));
				
				Button btnUpdate = (Button)view.findViewById(R.id.myarUpdate);
				btnUpdate.setTag(tag);
				btnUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject tag = (JSONObject)v.getTag();
						Log.i(TAG, "update " + tag.optString("name"));
						try {
							// localCount -1 disables both buttons through the checks below until
							// the update thread writes new counts.
							tag.put("localCount", -1);
						} catch (JSONException e) {
						}
						updateTag(tag);
					}
				});
				
				Button btnDelete = (Button)view.findViewById(R.id.myarDelete);
				btnDelete.setTag(tag);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final JSONObject tag = (JSONObject)v.getTag();
						Log.i(TAG, "delete " + tag.optString("name"));
						
						// The last remaining folder can't be deleted; a one-button notice is shown
						// instead.
						if (folderList.size() <= 1) {
			    			AlertDialog.Builder builder= new AlertDialog.Builder(getActivity())
					            .setTitle(R.string.dialog_info_title)
					            .setMessage(R.string.myar_keep_one)
					            .setPositiveButton(R.string.dialog_confirm_ok, null);
								builder.show();
						} else {
			    			AlertDialog.Builder builder= new AlertDialog.Builder(getActivity())
					            .setTitle(R.string.dialog_confirm_title).setMessage(String.format(getResources().getString(R.string.myar_confirm_delete), tag.optString("name")))
					            .setPositiveButton(R.string.myar_delete, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										removeTag(tag);
									}
					            })
					            .setNegativeButton(R.string.myar_confirm_cancel, null);
								builder.show();
						}
					}
				});
			}
			CachedImageView im = (CachedImageView) view.findViewById(R.id.myarTagImage);
			// The reused view may still show another folder's thumbnail, so it is recycled before
			// the new URL is set.
			im.recycle();
			im.setImageUrl(Utils.arThumbUrl(tag.optString("image")));
			
			TextView tvName = (TextView)view.findViewById(R.id.myarTagName);
			tvName.setText(tag.optString("name"));
			
			TextView tvInfo = (TextView)view.findViewById(R.id.myarTagInfo);
			// The "checking" text stays until the count thread has written info for this folder.
			String info = tag.optString("info", getResources().getString(R.string.myar_checking));
			tvInfo.setText(info);
			
			// With no count yet, localCount defaults to -1 and both buttons stay disabled. Update
			// is enabled only when remote exceeds local: 3 local of 5 remote enables it, 5 of 5
			// does not.
			int lcnt = tag.optInt("localCount", -1);
			int rcnt = tag.optInt("remoteCount", 0);
			
			Button btnUpdate = (Button)view.findViewById(R.id.myarUpdate);
			btnUpdate.setTag(tag);
			btnUpdate.setEnabled(lcnt >= 0 && rcnt > lcnt);
			
			Button btnDelete = (Button)view.findViewById(R.id.myarDelete);
			btnDelete.setTag(tag);
			btnDelete.setEnabled(lcnt >= 0);
			
			view.setTag(tag);
			return view;
		}
    }
    
    private void removeTag(JSONObject tag) {
		// Removal is by object identity. The list is the one the adapter holds, so the notify
		// shows it; requestTags and the file are refreshed so the next check and the next resume
		// leave the folder out.
		folderList.remove(tag);
		updateRequestTags();
		save();
	    ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
    }
    
    private void updateTag(final JSONObject tag) {
    	try {
			// The "updating" text shows at once, before any network work starts.
			tag.putOpt("info", getResources().getString(R.string.myar_updating));
		} catch (JSONException e) {
		}
	    ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
	    
	    final Activity activity = getActivity();
    	new Thread() {
    		public void run() {
    			HashMap<String, String> params = new HashMap<String, String>();
    			String tagName = tag.optString("name");
    			// The single name is wrapped in commas, the same form requestTags uses.
    			params.put("tags", "," + tagName + ",");
    			params.put("rows", "1000000");
    			String content = HttpUtil.getRequest(URL, params);
    			JSONArray all = null;

				try {
					all = new JSONObject(content).optJSONArray("items");
				} catch (Exception e) {
				}
				// A failed or unreadable answer leaves the folder's saved list as it was.
				if (all == null) {
					return;
				}
				// The raw reply becomes the folder's saved item list, which the count thread later
				// reads by the URL-encoded name.
				Utils.saveContent(Utils.AR_CACHE_DIR + "/" + Utils.urlEncode(tagName) + ".json", content);
				
				int len = all.length();
				
				for (int i = len; --i >= 0; ) {
					JSONObject item = all.optJSONObject(i);
					String image = item.optString("image");
					File out = new File(Utils.arCachePath(image));
					
					// Only thumbnails not yet on disk are fetched; a failed download is logged and
					// the loop goes on to the next item.
					if (!out.exists()) {
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							String url = Utils.arThumbUrl(image);
							is = new URL(url).openStream();
							fos= new FileOutputStream(out);
							fos.write(Utils.readStream(is));
						} catch (IOException ex) {
							Log.e(TAG, Utils.stackTrace(ex));
						} finally {
							StreamUtils.close(fos);
							StreamUtils.close(is);
						}
					}
				}
				

				try {
					// Local and remote are both set to the item count, so the row shows 0 pending,
					// update stays disabled and delete is enabled again. The values are written on
					// this thread, and only the notify is posted to the UI thread.
					tag.put("localCount", all.length());
					tag.put("remoteCount", all.length());
					tag.put("info", String.format(activity.getResources().getString(R.string.myar_info), all.length(), 0));
				} catch (JSONException e) {
				}
    		    activity.runOnUiThread(new Runnable() {
    				    @Override
    				    public void run() {
    				    	((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
    				    }
    		    });
    		}
		}.start();
    }
    
    private String requestTags;
    
    private void updateRequestTags() {
		// Folders "A" and "B" give ",A,B,", and an empty list gives ",", so every name is bounded
		// by commas.
		StringBuffer buf = new StringBuffer();
		
		buf.append(',');
		
		for (JSONObject object: folderList) {
			buf.append(object.optString("name")).append(',');
		}
		requestTags = buf.toString();
    }
    
    // Writes the shape loadingContent reads. The folder objects also carry keys added at runtime,
    // such as localCount, remoteCount and info. A failure is only logged, and the writer is closed
    // in the finally block.
    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (JSONObject t: folderList) {
            	array.put(t);
            }
            JSONObject json = new JSONObject();
            json.putOpt("tags", array);
            String path = Utils.AR_CACHE_DIR + "/arfolders.json";
            BufferedWriter writer = new BufferedWriter(new FileWriter(path));
            try {
                writer.write(json.toString());
            } finally {
                writer.close();
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "save failed, ex=" + ex);
        }
    }
}
