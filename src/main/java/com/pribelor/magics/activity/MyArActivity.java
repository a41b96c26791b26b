/*
 * Shows the AR content folders already downloaded, one row per path in ApplicationStatic.arList
 * except the full background entry, with a delete and an update button on each row. Opening or
 * resuming the screen builds a fresh adapter over those paths and a shared map of server update
 * records keyed by path. A background thread fills that map, and the copy is applied on the UI
 * thread through the handler, which then refreshes the rows. Update buttons read the map, so they
 * stay disabled until the fetch has landed; after a download finishes the map is fetched again and
 * a success toast is shown.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.dialog.DialogView;
import com.pribelor.magics.entity.ArItem;
import com.pribelor.magics.fragment.MyArFragment;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.RestService;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载Ar
 *
 */
public class MyArActivity extends BasicActivity {
    /**
     * Update records from RestService.getArUpdate(), keyed by AR path; the adapter holds this same
     * instance, so clear/putAll here is seen by the rows without a new adapter.
     */
    private Map<String, ArItem> mCTime;
    private ListView mListView;
    private MyAdapter adapter;

    /**
     * Any message refreshes the list; 400 also shows the no-network toast, 100 the update-success
     * toast, and 0 only refreshes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 400) {
                Toast.makeText(MyArActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
            }
            if (msg.what == 100) {
                Toast.makeText(MyArActivity.this, R.string.updatesuccess, Toast.LENGTH_LONG).show();
            }
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_my_ar);
        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * The list is rebuilt on every resume, so deletions or downloads made on other screens show up
     * when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        List<String> mMyAr = new ArrayList<String>();
        for (String path : ApplicationStatic.arList) {
            // Each path must contain AR_CACHE_DIR followed by "/", because element [1] of the
            // split is the part after it, compared with the background name.
            if (ApplicationStatic.fullBackground
                    .equals(path.split(ApplicationStatic.AR_CACHE_DIR + "/")[1])) {
                // 如果是背景，那么不加入显示了，背景的时候处理了
                continue;
            } else {
                mMyAr.add(path);
            }
        }
        loadingContent(mMyAr);
    }

    /**
     * Builds a MyArFragment whose arguments carry the given index under the key "num".
     */
    static MyArFragment newInstance(int num) {
        MyArFragment array = new MyArFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        array.setArguments(args);
        return array;
    }

    private void setupView() {
        mListView = (ListView) findViewById(R.id.myarList);
        // A fully transparent selector, so tapping a row shows no highlight.
        mListView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        mCTime = new HashMap<String, ArItem>();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAnim();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens ArWallActivity for the tapped path; the flags mark the content as already
                // downloaded and local.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("arName", adapter.getItem(position));
                map.put("logoUrl", "0");
                map.put("isDownload", true);
                map.put("isShowLoacHost", true);
                intent(ArWallActivity.class, map);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) closes with finishAnim and is consumed;
        // held-key repeats and other keys go to the base class.
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    private void loadingContent(final List<String> data) {
        // Emptied at once so that the new adapter, created below before the thread returns, starts
        // with every update button disabled.
        mCTime.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The network call runs off the UI thread into a private copy; the shared map
                    // is only swapped inside the posted runnable.
                    final Map<String, ArItem> fresh = new HashMap<String, ArItem>(RestService.getArUpdate());
                    Log.d("TAGTAG", "mCTime.toString() = " + fresh.toString());
                    // The shared map is only changed on the UI thread, where rows read it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCTime.clear();
                            mCTime.putAll(fresh);
                            handler.sendEmptyMessage(0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed fetch leaves the map empty, so rows keep update disabled; message
                    // 400 shows the no-network toast and refreshes.
                    handler.sendEmptyMessage(400);
                }
            }

        }).start();

        // Created right after the thread starts, not after it ends; the rows show at once and gain
        // update state when message 0 arrives.
        adapter = new MyAdapter(mCTime, data);

        mListView.setAdapter(adapter);
    }

    /**
     * Starts the download of the given record; only the finished callback is used, and it
     * re-fetches the update map so the row compares against the new data.
     */
    private void updateAr(ArItem arItem) {
        Utils.downloadAr(arItem, new Utils.DownloadArBack() {

            @Override
            public void start(int length) {

            }

            @Override
            public void downloadIng(int position) {
            }

            @Override
            public void downloaded(String arName) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as loadingContent: fetch on a worker thread, then replace
                        // the shared map on the UI thread and send 100 for the success toast.
                        final Map<String, ArItem> fresh = new HashMap<String, ArItem>(RestService.getArUpdate());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCTime.clear();
                                mCTime.putAll(fresh);
                                handler.sendEmptyMessage(100);
                            }
                        });

                    }
                }).start();
            }

        });// 下载Ar

    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView arName;
        TextView arNumber;
        CachedImageView arIcon;
        Button arUpdate;
        Button arDelete;
    }

    /**
     * My ListView Adapter
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMyArList.size();
        }

        @Override
        public String getItem(int position) {
            return mMyArList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The map and list are kept by reference, not copied: the activity's later changes to
         * mCTime and the removals in deleteAr act on this adapter's data directly.
         */
        public MyAdapter(Map<String, ArItem> cTime, List<String> myArList) {
            this.cTime = cTime;
            this.mMyArList = myArList;
        }

        private Map<String, ArItem> cTime = null;
        private List<String> mMyArList = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_my_ar, null);
                viewHolder = new ViewHolder();
                viewHolder.arName = (TextView) convertView.findViewById(R.id.myarTagName);
                viewHolder.arNumber = (TextView) convertView.findViewById(R.id.myarTagInfo);
                viewHolder.arIcon = (CachedImageView) convertView.findViewById(R.id.myarTagImage);
                viewHolder.arDelete = (Button) convertView.findViewById(R.id.myarDelete);
                viewHolder.arUpdate = (Button) convertView.findViewById(R.id.myarUpdate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.arName.setText(getArName(position));
            viewHolder.arNumber.setText(getArNumber(position) + "");
            viewHolder.arIcon.setImageBitmap(getArIcon(position));
            // Each button stores its row position in its tag; the click listeners read it back, so
            // a recycled button acts on the row it now shows.
            viewHolder.arDelete.setTag(position);
            viewHolder.arUpdate.setTag(position);
            File file = new File(mMyArList.get(position));

            // Reset to enabled first because a recycled row may have been disabled for a preloaded
            // item.
            viewHolder.arDelete.setEnabled(true);
            if (ApplicationStatic.preloadedArList.contains(getArName(position))) {
                viewHolder.arDelete.setEnabled(false);
            }

            // Without an update record for this path the row cannot be updated.
            if (cTime.containsKey(mMyArList.get(position))) {

                // Enabled only when the record's vtime lies outside the window one hour before to
                // one hour after the folder's lastModified. With lastModified 10,000,000 and vtime
                // 8,000,000, neither 6,400,000 > 8,000,000 nor 13,600,000 <= 8,000,000 holds, so
                // the button stays off; a vtime of 14,000,000 turns it on.
                viewHolder.arUpdate.setEnabled(file.lastModified() - 60 * 60 * 1000 > Long
                        .parseLong(cTime.get(mMyArList.get(position)).getVtime())
                        || file.lastModified() + 60 * 60 * 1000 <= Long.parseLong(cTime.get(mMyArList.get(position))
                        .getVtime()));

            } else {
                viewHolder.arUpdate.setEnabled(false);
            }

            viewHolder.arDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteAr((Integer) v.getTag());
                }
            });
            viewHolder.arUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAr(cTime.get(mMyArList.get((Integer) v.getTag())));// 下载Ar
                    Toast.makeText(MyArActivity.this, "正在后台更新。。。", Toast.LENGTH_LONG).show();
                    // Disabled at once so the same row cannot start a second download; the next
                    // refresh works out the state again from the map.
                    v.setEnabled(false);
                }
            });
            return convertView;
        }

        /**
         * Last segment of the path: "a/b/foo" gives "foo".
         */
        public String getArName(int position) {
            String[] parts = mMyArList.get(position).split("/");
            return parts[parts.length - 1];

        }

        /**
         * Entry count minus one, floored at 0: a folder with 4 entries shows 3.
         */
        public int getArNumber(int position) {
            File file = new File(mMyArList.get(position));
            return file.listFiles().length == 0 ? 0 : file.listFiles().length - 1;

        }

        /**
         * Folders with at most one entry get no icon; otherwise the first listed entry is used if
         * it ends in ".ar", else the second.
         */
        public Bitmap getArIcon(int position) {
            File file = new File(mMyArList.get(position));
            if (file.listFiles().length <= 1) {
                return null;
            } else if (file.listFiles()[0].getAbsolutePath().endsWith(".ar")) {
                return Utils.loadArImage(file.listFiles()[0].getAbsolutePath(), 24000);

            } else {
                return Utils.loadArImage(file.listFiles()[1].getAbsolutePath(), 24000);

            }

        }

        /**
         * Asks for confirmation in a dialog; nothing is deleted unless the confirm button is
         * pressed.
         */
        public void deleteAr(final int position) {
            View view = getLayoutInflater().inflate(R.layout.dialog_giveup, null);
            final DialogView delDialog = new DialogView(MyArActivity.this, view);
            delDialog.show();
            ((TextView) view.findViewById(R.id.title)).setText("你确定要删除吗？");
            Button mDel = (Button) view.findViewById(R.id.btn_giveup);
            mDel.setText("确定");
            mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    File file = new File(mMyArList.get(position));
                    deleteFile(file);
                    // The name is read before the list removal below; afterwards the position
                    // would point at the next row.
                    Toast.makeText(MyArActivity.this, getArName(position) + "  删除成功", Toast.LENGTH_LONG).show();
                    // The path is kept before removal so the same entry can be taken out of the
                    // global arList, and the next onResume won't show it again.
                    String path = mMyArList.get(position);
                    mMyArList.remove(position);
                    ApplicationStatic.arList.remove(path);
                    handler.sendEmptyMessage(0);
                    delDialog.dismiss();
                }
            });

            Button mCencle = (Button) view.findViewById(R.id.btn_cancle);
            mCencle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    delDialog.dismiss();
                }
            });

        }

    }

    /**
     * Depth-first delete: the contents of each directory are removed before the directory itself,
     * and oldPath is deleted last.
     */
    public void deleteFile(File oldPath) {
        File[] files = oldPath.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFile(file);
                file.delete();
            } else {
                file.delete();
            }
        }
        oldPath.delete();
    }

}
