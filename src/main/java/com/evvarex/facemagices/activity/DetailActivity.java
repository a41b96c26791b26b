/*
 * Shows the stickers of one StickerPackage in a three-column grid and downloads or opens the one
 * tapped. start() puts the package in the intent under "extra:data". initData reads it back
 * (finishing if absent), sets the title, starts the packManager load, and sends a type-1 MagicApi
 * request for the package id. onMagicsLoaded turns a successful type-1 reply into the grid's list
 * and saves the raw body through packManager. onItemClick opens FaceMagicCameraActivity for an
 * item already in MagicManager's downloaded map; otherwise it queues a DownloadTask on downloader.
 * The activity binds to DownloadService in initData and unbinds in onDestroy.
 */
package com.evvarex.facemagices.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvarex.facemagices.adapter.MagicItemAdapter;
import com.evvarex.facemagices.api.MagicApi;
import com.evvarex.facemagices.base.BaseActivity;
import com.evvarex.facemagices.download.DownloadService;
import com.evvarex.facemagices.download.DownloadStateListener;
import com.evvarex.facemagices.download.DownloadTask;
import com.evvarex.facemagices.download.Downloader;
import com.evvarex.facemagices.manager.MagicManager;
import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.model.StickerPackage;
import com.evvarex.facemagices.net.callback.RequestCallback;
import com.evvarex.facemagices.net.entity.NetRequest;
import com.evvarex.facemagices.net.entity.NetResponse;
import com.evvarex.facemagices.presenter.StickerPackagePresenter;
import com.evvarex.facemagices.utils.AssetUtils;
import com.evvarex.facemagices.utils.DensityUtils;
import com.evvarex.facemagices.utils.JsonUtils;
import com.evvarex.facemagices.utils.NetworkUtil;
import com.evvarex.facemagices.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RequestCallback {

    private TextView titleView;
    // 特效列表
    private GridView gridView;
    /**
     * One MagicApi instance serves both request types: type 1 loads the package's item list in
     * initData, and type 2 is set just before requestItem in onItemClick.
     */
    private MagicApi reporter;
    private StickerPackagePresenter packManager;
    MagicItemAdapter magicAdapter;
    /**
     * The list object is never reassigned, only cleared and refilled or updated per position, and
     * the same list is passed to magicAdapter.setData each time.
     */
    List<MagicItem> items = new ArrayList<>();
    /**
     * Not assigned by this class's own methods; onItemClick reads it without a check, so it must
     * be set before a tap reaches the download step.
     */
    Downloader downloader;
    private ServiceConnection serviceConnection = new DetailServiceConnection(this);
    DownloadStateListener downloadListener = new DetailDownloadListener(this);

    // 按 id 的 hashCode 查找列表中的位置,找不到时返回 0
    static int findItemIndex(DetailActivity activity, int idHash) {
        int size = activity.items.size();
        int index;
        // Items with an empty id are skipped. Example: with ids "a" and "b", an idHash equal to
        // "b".hashCode() returns 1, while an unknown hash returns 0, the same result as a hit on
        // the first item.
        for (index = 0; index < size; index++) {
            if (!TextUtils.isEmpty(activity.items.get(index).id) && idHash == activity.items.get(index).id.hashCode()) {
                return index;
            }
        }
        index = 0;
        return index;
    }

    /**
     * The key "extra:data" must match the one initData checks, or the new activity finishes at
     * once.
     */
    public static void start(Activity context, StickerPackage pack) {
        Intent intent = new Intent(context, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:data", pack);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public final void onMagicsLoaded(NetRequest request, NetResponse response) {
        // Failure and success are tested separately. Only a successful type-1 reply changes the
        // list; type-2 replies triggered from onItemClick get at most the failure toast.
        if (response.isFailed()) {
            ToastUtils.show(this,"网络请求失败,请稍后再试");
        }

        if (response.isSuccess()) {
            if (request.type == 1) {
                final List<MagicItem> items = JsonUtils.parseMagicItems(String.valueOf(response.body));
                this.items.clear();
                this.items.addAll(items);
                magicAdapter.setData(this.items);
                // packManager receives the raw body string, not the parsed list.
                packManager.saveResponse(String.valueOf(response.body));
            }
        }
    }

    @Override
    protected final void initView() {
        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout toolbarContainer = new RelativeLayout(this);
        // The RelativeLayout rules below refer to these view ids: toolbar 1, back button 2
        // (matched in onClick) and divider 4. Changing a setId value breaks the BELOW rules or the
        // back click.
        toolbarContainer.setId(1);
        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 50));
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbarContainer.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
        toolbarContainer.setLayoutParams(contentParams);
        container.addView(toolbarContainer);

        titleView = new TextView(this);
        final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setTextColor(Color.parseColor("#FF323232"));
        titleView.setText("魔贴商店");
        titleView.setTextSize(DensityUtils.dp2px(this, 6));
        titleView.setLayoutParams(titleParams);
        toolbarContainer.addView(titleView);

        ImageButton backButton = new ImageButton(this);
        backButton.setId(2);
        backButton.setOnClickListener(this);
        final RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.leftMargin = DensityUtils.dp2px(this, 5);
        backButton.setLayoutParams(backParams);
        final Drawable drawable = AssetUtils.loadDrawable(this, "magic_back_ic.png");
        backButton.setBackgroundDrawable(drawable);
        toolbarContainer.addView(backButton);

        final View bottomLine = new View(this);
        bottomLine.setId(4);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 0.5f));
        bottomLine.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        // The 0.5dp divider sits below the toolbar (id 1), and the grid is placed below the
        // divider (id 4).
        bottomParams.addRule(RelativeLayout.BELOW, 1);
        bottomLine.setLayoutParams(bottomParams);
        container.addView(bottomLine);

        gridView = new GridView(this);
        final RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParams.addRule(RelativeLayout.BELOW, 4);
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(android.R.color.transparent);
        gridView.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        gridView.setHorizontalSpacing(DensityUtils.dp2px(this, 10));
        gridView.setVerticalSpacing(DensityUtils.dp2px(this, 10));
        gridView.setClipToPadding(false);
        gridView.setPadding(DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 8));
        container.addView(gridView);

        this.setContentView(container);
    }

    @Override
    protected final void initAdapter() {
        // gridView comes from initView, and the reply started in initData uses magicAdapter. The
        // hooks must therefore run as initView, then initAdapter, then initData.
        magicAdapter = new MagicItemAdapter(getApplicationContext());
        gridView.setAdapter(magicAdapter);
    }

    @Override
    protected final void initData() {
        final Bundle bundle = this.getIntent().getExtras();
        // Without the package extra, the activity neither loads data nor binds to the download
        // service.
        if (bundle == null || !bundle.containsKey("extra:data")) {
            finish();
            return;
        }
        packManager = new StickerPackagePresenter(this.getApplicationContext());
        packManager.setCallback(new DetailLoadCallback(this));
        final StickerPackage pack = bundle.getParcelable("extra:data");
        // A null package skips both loads and keeps the default title, but the service is still
        // bound below.
        if (pack != null) {
            titleView.setText(pack.name);
            packManager.packageId = pack.id;
            packManager.load();
            // The network reply comes back to onMagicsLoaded because this activity is reporter's
            // callback; packManager reports to DetailLoadCallback instead.
            reporter = new MagicApi();
            reporter.setCallback(this);
            reporter.setRequestType(1);
            reporter.request(pack.id);
        }
        DownloadService.bindToService(this, serviceConnection);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2:// 返回按钮
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The service is unbound and downloadListener removed before super.onDestroy, so
		// downloader no longer holds this activity's listener afterwards.
		DownloadService.markStopped();
		DownloadService.unbindFromService(this, serviceConnection);
		if (downloader != null && downloadListener != null) {
			downloader.removeListener(downloadListener);
		}
		super.onDestroy();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MagicItem item = (MagicItem) parent.getItemAtPosition(position);
        if (item == null || TextUtils.isEmpty(item.id)) {
            return;
        }

        // Downloaded items are keyed by the decimal string of the id's hashCode; for example, id
        // "abc" gives key "96354". A hit opens the camera screen with the stored item and closes
        // this one, with no download.
        if (MagicManager.getInstance().getDownloadedItems().containsKey(String.valueOf(item.id.hashCode()))) {
            FaceMagicCameraActivity.start2(this, (MagicItem) MagicManager.getInstance().getDownloadedItems().get(String.valueOf(item.id.hashCode())));
            finish();
            return;
        }

		if (!NetworkUtil.isConnected(this.getApplicationContext())) {
            ToastUtils.show(this, "请检查您的网络");
            return;
        }

        // If this item's zip is already downloading, the tap does nothing, so repeated taps do not
        // queue a second task.
        if (downloader.isDownloading(item.zipFileName)) {
            return;
        }

        // 创建下载任务并加入下载队列
        final DownloadTask downloadTask = new DownloadTask(this.getApplicationContext(), item.zipFileName);
        downloadTask.setId(item.id.hashCode());
        downloadTask.setItem(item);
        downloadTask.setFileName(item.zipFileName);
        MagicManager.getInstance();
        // The save name is derived from the current time in milliseconds, so each task gets its
        // own name even for the same zip.
        downloadTask.setSaveName(MagicManager.createFileName(String.valueOf(System.currentTimeMillis())));

        // The type is set to 2 before requestItem, so onMagicsLoaded leaves the list untouched for
        // this reply.
        reporter.setRequestType(2);
        reporter.requestItem(item.id);

        downloader.addTask(downloadTask, item.zipFileName);
        // The item is written back at its position and the list handed to the adapter again,
        // refreshing the grid after the task is queued.
        items.set(position, item);
        magicAdapter.setData(items);
    }
}
