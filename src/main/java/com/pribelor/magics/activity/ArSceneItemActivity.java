/*
 * Lists the AR items of one scene type in a two-column pull-to-refresh grid and opens the chosen
 * item. onCreate reads the scene type from the "intent_cmd" extra, and setupViews wires the pull
 * view and adapter and starts async code 11, whose list handleMessage passes to showArList. A tap
 * goes through onClick to openArItem: an item whose image file is already cached launches
 * ArSceneSelectedActivity at once, otherwise async code 10 runs and its result re-enters
 * openArItem through handleMessage. isBusy blocks overlapping taps until a result arrives, an
 * error is shown or the screen resumes.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.ServiceCodes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ArSceneAdapter;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArSceneTypeBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.MultiColumnListView;
import com.pribelor.magics.view.OnLoadMoreCallback;
import com.pribelor.magics.view.OnRefreshCallback;
import com.pribelor.magics.view.PullToRefreshTextHeader2;
import com.pribelor.magics.view.PullToRefreshView2;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AR场景
 */
public class ArSceneItemActivity extends BaseActivity {
    /**
     * Paging state: showArList treats peek()[0] == 1 as the first page and compares each batch
     * size with getMax().
     */
    Sequence pager;

    PullToRefreshView2 pullRefreshView;

    private ArSceneAdapter adapter;

    private OnRefreshCallback loadMoreListener = new ArSceneItemRefreshListener(this);

    private OnLoadMoreCallback refreshListener = new ArSceneItemLoadMoreListener(this);

    private HttpCallback requestCallback = new ArSceneItemLoadTask(this);

    private AsyncCallback asyncCallback = new ArSceneItemAsyncLoader(this);

    ArSceneTypeBean sceneType;

    /**
     * Position of the item whose download is in flight, so that handleMessage can reopen the same
     * item when code 10 finishes.
     */
    private int pendingPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_ar_scene_item);

        pager = Sequence.create();
        // Page size of 100; a batch shorter than this ends paging in showArList.
        pager.setMax(100);

        sceneType = (ArSceneTypeBean) getIntent().getSerializableExtra("intent_cmd");
        // Without a scene type neither the request URL nor the item tags can be built, so the
        // screen closes after a toast.
        if (sceneType == null) {

            showShort("\u573a\u666f\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");

            finish();

            return;
        }

        setAsynchronous(asyncCallback);

        setupViews();
    }

    /**
     * Reads stored items whose tag_id equals tagId; returns null when the query throws, so callers
     * must check for null.
     */
    List<ArBean> loadArsByTag(String tagId) {
        List<ArBean> ars = null;
        try {
            ars = DbHelper.queryWhere(
                    this
                    , ArBean.class
                    , "tag_id = ?"
                    , new String[] {tagId});
        } catch (Exception e) {

            e.printStackTrace();
        }
        return ars;
    }

    private void setupViews() {
        pullRefreshView = getView(R.id.lListView);

        pullRefreshView.setHeadAnimation(new PullToRefreshTextHeader2());

        pullRefreshView.setOnRefreshAllListener(loadMoreListener);
        pullRefreshView.setOnLoadPagingListener(refreshListener);

        MultiColumnListView listView = getView(R.id.mcListView);

        // The column width leaves 30dp of total margin and splits the rest in two: a 1080 px
        // screen at density 3 gives (1080 - 90) / 2 = 495 px per cell.
        int margin = (int) AppUtils.dipToPx(this, 30.0F);
        int screenWidth = AppUtils.getScreenWidth(this);

        int length = (screenWidth - margin) / 2;

        adapter = new ArSceneAdapter(
                this
                , new ArrayList<ArBean>()
                , this
                , length
                , securityHandler);

        // The adapter supplies the scroll listener so it can react to scrolling of the list it
        // fills.
        pullRefreshView.setOnScrollListener(adapter.getScrollListener());

        listView.setAdapter(adapter);

        startAsyncTask(11);
    }

    @Override
    protected void handleMessage(int what, Object obj) {
        // Results that arrive while THIS_ACTIVITY_STATE is false are dropped, so no view is
        // touched then.
        if (!THIS_ACTIVITY_STATE) { return; }

        if (what == 10) {
            isBusy = false;

            hideLoadingMask();

            // Code 10 carries the path of the fetched file; a null path or a missing file counts
            // as a failure and only a toast is shown.
            String arFilePath = (String) obj;
            if (arFilePath != null && new File(arFilePath).exists()) {
                openArItem(pendingPosition);
            }
            else {
                showShort("\u9b54\u8d34\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
            }
        }
        else if (what == 11) {
            if (obj != null) {
                showArList((List<ArBean>) obj);
            }

            // Runs for every code 11 result, null included, so the pull-to-refresh spinner always
            // stops.
            pullRefreshView.onLoadComplete();
        }
    }

    private void openArItem(int position) {
        Map<String, Object> bundle = new HashMap<>();

        // A parse failure in onClick gives position -1; a null item here resets isBusy so that
        // taps work again.
        ArBean ar = (ArBean) adapter.getItem(position);
        if (ar != null) {
            // The item takes the scene's id as its tag before the cache check and before it is
            // passed on.
            ar.setTag_id(sceneType.getId());

            // 检测这个ar是否已经缓存了
            if (isArCached(ar)) {
                ar.setChannelId(sceneType.getChannelId());
                ar.setToId(sceneType.getToId());

                // The "intent_cmd" key matches the extra ArSceneSelectedActivity reads in
                // onCreate; isBusy stays true here and is cleared in onResume when this screen
                // returns.
                bundle.put("intent_cmd", ar);
                intent(ArSceneSelectedActivity.class, bundle);
            }
            else {
                showLoadingMask();

                // Remembered so that the code 10 result reopens this item; the mask stays up and
                // isBusy stays true until then.
                pendingPosition = position;

                startAsyncTask(10, ar);
            }
        }
        else {
            isBusy = false;

            showShort("\u9b54\u8d34\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
        }
    }

    void showArList(List<ArBean> ars) {

        if (pager.peek()[0] == 1) {
            // 第一页的时候才刷新
            adapter.clear();
            // The pull view is reset together with the adapter so a refreshed first page starts
            // from an empty list.
            pullRefreshView.reset();
        }

        // With a page size of 100, a batch of 100 keeps loading enabled, while a batch of 37 turns
        // it off.
        pullRefreshView.setHasMore(ars.size() >= pager.getMax());

        adapter.addAll(ars);

        adapter.notifyDataSetChanged();
    }

    /**
     * 发起网络请求，获取魔贴数据
     */
    void requestArPage(int[] requestVal) {
        // The URL path ends in the scene id; requestVal[0] is sent as the page number and
        // requestVal[1] as the page size.
        String val = ServiceCodes.server("http://api.ar-service.example/service/item/tag/") + sceneType.getId()
                + "?page=" + requestVal[0] + "&pageSize=" + requestVal[1];

        HttpClient2.request(this, null, val, requestCallback);
    }

    private boolean isArCached(ArBean ar) {
        boolean flag;

        // Uses the thumbnail rendering URL and falls back to the full rendering URL when it is
        // empty.
        String url = !StringUtils.isEmpty(ar.getThumb_rendering_img())
                ? ar.getThumb_rendering_img()
                : ar.getRendering_img();

        // The cache name is the URL-derived file name with the item id appended, so two items with
        // the same image get separate files.
        String path = Constant.IMAGE_CACHE_PATH + "/"
                + FileNameUtil.toFileName(url)
                + ar.getId();

        flag = new File(path).exists();

        return flag;
    }

    private void showLoadingMask() {
        getView(R.id.maskBar).setVisibility(View.VISIBLE);

        View view = getView(R.id.progressBar1);

        ((TextView) view.findViewById(R.id.progressText))
                .setText("\u9b54\u8d34\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");

        view.setVisibility(View.VISIBLE);
    }

    private void hideLoadingMask() {
        getView(R.id.maskBar).setVisibility(View.GONE);

        View view = getView(R.id.progressBar1);

        view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.arSceneNode: {
                if (!isBusy) {
                    isBusy = true;

                    // Each item view carries its list position as its tag; an unreadable tag
                    // becomes -1 and fails in openArItem.
                    int position = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
                    openArItem(position);
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        // Only the first press event is handled, so holding back does not run finishAnim
        // repeatedly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishAnim();

            flag = true;
        }
        else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adapter is still null when onCreate returned early for a missing scene type.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面结束
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // 友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing isBusy here re-enables taps after returning from ArSceneSelectedActivity, since
        // the cached-item branch never clears it.
        isBusy = false;

        // 页面开始
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // 友盟
        MobclickAgent.onResume(this);
    }
}
