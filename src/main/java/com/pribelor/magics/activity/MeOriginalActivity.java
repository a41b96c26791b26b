/*
 * Shows the signed-in user's own emoticons in a pull-to-refresh grid, first from the local
 * EmoticonStore cache and then from the server through RequestManager. The request code set before
 * each call steers onResponse: 1 replaces and re-caches the list, 2 appends the next page, and 4
 * confirms a delete. A tap returns the emoticon's image URL to the caller as the result. A long
 * press remembers the emoticon and opens DeleteActivity, and its answer in onActivityResult starts
 * the delete. The delayed message 1 and the emoticon-modified broadcast both end in
 * pullRefresh.refresh().
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.EmoticonAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.entity.Emoticon;
import com.pribelor.magics.entity.EmoticonPage;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.store.EmoticonStore;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.HeadAnimation;
import com.pribelor.magics.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.views.LGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的原创
 */
public class MeOriginalActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResponseListener {
    private PullToRefreshView pullRefresh;
    private EmoticonAdapter emoticonAdapter;
    private RequestManager requestManager;
    /**
     * Single backing list handed to the adapter after every change and saved to the store after a
     * refresh; it is only cleared and refilled, never reassigned.
     */
    private List<Emoticon> emoticons = new ArrayList<>();
    /**
     * 当前选中表情
     */
    private Emoticon selectedEmoticon;
    /**
     * Per-user cache of the emoticon list, read in initData and written by saveEmoticons.
     */
    private EmoticonStore emoticonStore;
    private View emptyView;
    Sequence userLoader;

    /**
     * Hands the base class the same broadcast action that receiver() below matches before
     * refreshing.
     */
    public MeOriginalActivity() {
        super("broadcase:modify_emoticon");
    }

    /**
     * Uses pullRefresh and emoticonAdapter at once, so initViews must already have created them.
     */
    @Override
    protected void initData() {
        pullRefresh.setOnLoadPagingListener(new PagingLoadListener(this));
        pullRefresh.setOnRefreshAllListener(new RefreshAllListener2(this));
        pullRefresh.onAttachedToWindow();

        // The instance from getInstance gets this activity as its listener, so replies for every
        // request code below arrive in onResponse or onFailure.
        requestManager = RequestManager.getInstance(this);
        requestManager.setResponseListener(this);

        userLoader = Sequence.create();
        userLoader.setMax(50);

        emoticonStore = new EmoticonStore(this);
        emoticonStore.setUserId(PribeLorApplication.getCurrentUser().getUserId());
        emoticonStore.getEmoticons();
        // The cached list from the last refresh is shown before any network call; an empty cache
        // leaves the grid empty until the server answers.
        List<Emoticon> list = emoticonStore.getEmoticons();
        if (!ListUtils.isEmpty(list)) {
            emoticons.addAll(list);
            emoticonAdapter.setData(emoticons);
        }
        // 加载数据
        securityHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void initViews() {
        emptyView = getView(R.id.empty_rl);
        pullRefresh = (PullToRefreshView) getView(R.id.pull_refresh_view);
        pullRefresh.setHeadAnimation(new HeadAnimation());

        LGridView gridView = (LGridView) getView(R.id.gridView);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        emoticonAdapter = new EmoticonAdapter(this);
        gridView.setAdapter(emoticonAdapter);

        setOnClickListener(R.id.hander_btn);
    }

    /**
     * Message 1, posted one second after initData, starts the pull-to-refresh; other codes are
     * left to the base class.
     */
    @Override
    protected void handleMessage(int what, Object msg) {
        super.handleMessage(what, msg);
        switch (what) {
            case 1:
                pullRefresh.refresh();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Request code 1 is the one onItemLongClick passes to DeleteActivity. Only its
                // delete answer (3 in "data") deletes, and the emoticon removed is the one picked
                // on the long press.
                case 1:
                    // 删除当前表情
                    if (selectedEmoticon != null && data != null && data.getIntExtra("data", 234243) == 3) {
                        // Code 4 tells onResponse to drop selectedEmoticon from the list instead
                        // of parsing pages.
                        requestManager.setRequestCode(4);
                        requestManager.deleteEmoticon(selectedEmoticon.id);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_original);
    }

    /**
     * A failed request leaves the list as it was; only the spinner stops and the empty view is
     * re-evaluated.
     */
    @Override
    public void onFailure(String error, int statusCode, int responseCode) {
        updateEmptyView();
        pullRefresh.onRefreshComplete();
    }

    /**
     * Answers the caller with the emoticon's render image URL under the "data" extra and closes; a
     * null item at that position does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emoticon emoticon = (Emoticon) parent.getItemAtPosition(position);
        if (emoticon != null) {
            Intent data = new Intent();
            data.putExtra("data", emoticon.render_img.getImageUrl());
            setResult(RESULT_OK, data);
            finishAnim();
        }
    }

    /**
     * Returns true even when no item is found, which consumes the long press so onItemClick does
     * not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedEmoticon = (Emoticon) parent.getItemAtPosition(position);
        if (selectedEmoticon != null) {
            DeleteActivity.launch(this, 1);
        }
        return true;
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        // The spinner is stopped first for every reply, whether delete or load.
        pullRefresh.onRefreshComplete();
        if (requestCode == 4) {
            // The success toast is shown after a delete reply even when the emoticon was no longer
            // in the list.
            if (emoticons.contains(selectedEmoticon)) {
                emoticons.remove(selectedEmoticon);
                emoticonAdapter.setData(emoticons);
            }
            showShort(getString(R.string.delete_success_text));
        } else {
            try {
                // Any other code is parsed as JSON whose "entities" holds an EmoticonPage array,
                // and only the first page is used. A missing key, an empty array or a parse error
                // leaves the list unchanged, and the exception is only printed.
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                // 加载原创表情
                if (!jsonObject.isNull("entities")) {
                    Gson gson = new GsonBuilder().create();
                    // 解析数据
                    Object obj = gson.fromJson(jsonObject.getString("entities"), EmoticonPage[].class);
                    if (obj != null) {
                        EmoticonPage[] pages = (EmoticonPage[]) obj;
                        // Paging follows the first page, e.g. pages[0].lastPage true gives
                        // setHasMorePage(false).
                        if (pages.length > 0) {
                            // 设置分页
                            pullRefresh.setHasMorePage(!pages[0].lastPage);
                            // 成功回调
                            switch (requestCode) {
                                case 1:
                                    // 刷新
                                    emoticons.clear();
                                    // 保存表情列表
                                    saveEmoticons(emoticons);
                                    // A refresh replaces the whole list and only then caches it,
                                    // so the store holds the newest first page for the next
                                    // initData.
                                    emoticons.addAll(pages[0].list);
                                    // 保存表情列表
                                    saveEmoticons(emoticons);
                                    break;
                                // Next-page results are appended but not written to the store, so
                                // the cache keeps only what the last refresh loaded.
                                case 2:
                                    // 加载下一页
                                    emoticons.addAll(pages[0].list);
                                    break;
                            }
                            emoticonAdapter.setData(emoticons);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both success and parse failure, so the empty view always matches the
            // list.
            updateEmptyView();
        }
    }

    /**
     * 保存表情列表数据
     */
    private void saveEmoticons(List<Emoticon> list) {
        // An empty list is not written, so the store keeps its previous contents.
        if (!ListUtils.isEmpty(list)) {
            emoticonStore.saveEmoticons(list);
        }
    }

    /**
     * 更新emptyView显示状态
     */
    private void updateEmptyView() {
        // The grid is hidden with INVISIBLE rather than GONE, so it keeps its layout space while
        // the empty view shows.
        if (ListUtils.isEmpty(emoticons)) {
            emptyView.setVisibility(View.VISIBLE);
            pullRefresh.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            pullRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.hander_btn:
                // The header button opens the emoticon editor.
                EmojiEditActivity.start(this);
                break;
        }
    }


    @Override
    protected synchronized void receiver(Context context, Intent intent) {
        super.receiver(context, intent);
        // Only the emoticon-modified action reloads from the server; any other action goes only to
        // the base class.
        if ("broadcase:modify_emoticon".equals(intent.getAction())) {
            pullRefresh.refresh();
        }
    }

    /**
     * Package-private way to start a load: type is set as the request code onResponse switches on
     * (1 refresh, 2 next page), and params go straight to loadEmoticons.
     */
    final void requestEmoticons(int type, int[] params) {
        requestManager.setRequestCode(type);
        requestManager.loadEmoticons(params);
    }
}
