/*
 * Lets the user pick an AR from groups and returns it to the caller as the "ar" result extra.
 * Groups are shown first from the local ArDao and then requested from the server. A tap on a group
 * marks it clicked, opens selectPanel and fills the AR grid from local data, and asks the server
 * when nothing is stored or the stored list is more than three hours old. A long press opens
 * menuPanel, whose top button updates that group's order time and reloads the groups through async
 * code 1. Picking an AR whose file exists records it in the recent table, capped at 30 rows, and
 * finishes; back closes selectPanel first and the screen only when that panel is hidden.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.GridView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ArGroupAdapter;
import com.pribelor.magics.adapter.ArListAdapter;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.dao.ArDao;
import com.pribelor.magics.entity.ArGroupBean;
import com.pribelor.magics.entity.MyArBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择魔贴界面
 */
public class ArSelectedActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * 魔贴选择
     */
    View selectPanel;

    /**
     * Menu shown by showSelectPanel after a long press on a group.
     */
    View menuPanel;

    /**
     * 数据库
     */
    ArDao database;

    /**
     * 刚点击的魔贴分类
     */
    String pendingGroupId;

    /**
     * 魔贴分类适配器
     */
    ArGroupAdapter groupAdapter;

    /**
     * 魔贴适配器
     */
    ArListAdapter arAdapter;

    /**
     * Registered with setAsynchronous in onCreate; bumpGroupOrder starts async code 1, and
     * handleMessage shows a group list for that code.
     */
    private AsyncCallback arGroupCallback = new ArSelectedGroupLoader(this);

    /**
     * 加载魔贴列表
     */
    private HttpCallback arListCallback = new ArGroupLoadTask2(this);

    /**
     * 加载魔贴分类
     */
    private HttpCallback groupListCallback = new ArGroupLoadTask(this);

    /**
     * 当前长按的index
     */
    private int longClickedGroupIndex;

    /**
     * 查询指定分类的魔贴
     */
    private List<ArBean> queryArsByGroup(String id) {
        // Passes the group id as the only query argument; a null result makes onGroupSelected ask
        // the server instead.
        List<ArBean> ars
                = database.queryList(ArBean.class, new String[]{id});

        return ars;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化v层
        setContentView(R.layout.activity_ar_selected);

        // Registered before initViews so the async handler is in place before any work starts.
        setAsynchronous(arGroupCallback);

        initViews();
    }

    private void initViews() {

        GridView groupGridView = getView(R.id.arGroupGridView);
        groupAdapter = new ArGroupAdapter(
                this
                , new ArrayList<ArGroupBean>()
                , this
                , this);
        groupGridView.setAdapter(groupAdapter);

        GridView arGridView = getView(R.id.arGridView);
        arAdapter = new ArListAdapter(
                this
                , new ArrayList<ArBean>()
                , this);
        arGridView.setAdapter(arAdapter);

        selectPanel = getView(R.id.arSelectNode);
        menuPanel = getView(R.id.menuNode);

        setOnClickListener(R.id.maskBar1);
        setOnClickListener(R.id.topBtn);
        setOnClickListener(R.id.cancelBtn);

        database = new ArDao(ArSelectedActivity.this);

        // Local groups are shown first so the grid is filled before the server request returns.
        loadGroups();

        requestGroups();
    }

    /**
     * 点击选择魔贴
     */
    private void onArSelected(int position) {
        // position is -1 when the cell's tag could not be parsed, and a null item then gives the
        // invalid toast.
        ArBean ar = (ArBean) arAdapter.getItem(position);
        if (ar != null) {
            // 检查文件, 如果不存在, 就等着文件加载完
            File privateFile = new File(ar.getArPath());
            // An AR is returned only once the file at getArPath exists; until then a wait message
            // is shown and the screen stays open.
            if (privateFile.exists()) {
                // 删除已经存在的相同魔贴.保证使用的魔贴都是最新选择的,不会重复
                database.delete(
                        MyArBean.getTableNameToUser()
                        , "id = ?"
                        , new String[] {"" + ar.getId()});
                // 更新魔贴时间
                ar.setCreateTime(System.currentTimeMillis());
                // 存入数据库
                database.insert(ar, MyArBean.getTableNameToUser());

                // Delete-then-insert keeps one row per id, so each selection adds at most one row
                // and a single deleteOldest keeps the table at 30: a 31st distinct AR gives 31
                // rows, and one is removed.
                if (database.count(
                        MyArBean.class
                        , MyArBean.getTableNameToUser()
                        , null
                        , null) > 30) {

                    database.deleteOldest(MyArBean.getTableNameToUser());
                }
                // The starting intent is reused as the result and carries the AR under "ar".
                Intent intent = getIntent();
                // put extra
                intent.putExtra("ar", ar);
                // set ok
                setResult(RESULT_OK, intent);
                // finish
                finish();
                // 关闭动画
                overridePendingTransition(R.anim.fade_in, R.anim.push_bottom_out);
            }
            else {

                showShort(getString(R.string.ar_loading_wait_text));
            }
        }
        else {

            showShort(getString(R.string.ar_invalid_wait_text));
        }
    }

    /**
     * 显示魔贴分类
     */
    void showGroups(List<ArGroupBean> list){
        // A null or empty list leaves the current groups on screen.
        if (list != null && list.size() > 0) {
            // 清理
            groupAdapter.clear();
            // 新加
            if (database.count(
                    MyArBean.class
                    , MyArBean.getTableNameToUser()
                    , null
                    , null) > 0) {
                // 常用的魔贴
                ArGroupBean pGroup = new ArGroupBean();
                // The pseudo-group with id "-1" is added only when the recent table has rows; its
                // click value of 1 keeps onGroupSelected from looking it up in the database, and
                // it goes to the front of the caller's own list.
                pGroup.setName("\u5e38\u7528");
                pGroup.setId("-1");
                pGroup.setClick(1);
                list.add(0,pGroup);
            }
            groupAdapter.addAll(list);
            // 通知变动
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载主分类
     */
    private void loadGroups() {
        List<ArGroupBean> groups = database.queryList(
                ArGroupBean.class
                , new String[0]);

        showGroups(groups);
    }

    /**
     * 魔贴类型选择
     */
    private void onGroupSelected(int position) {
        // position is -1 when the cell's tag could not be parsed.
        ArGroupBean group = (ArGroupBean) groupAdapter.getItem(position);
        if (group == null) {

            showShort(getString(R.string.ar_group_invalid_wait_text));
        }
        else {
            // 设置分类为点击完成
            if (group.getClick() == 0) {

                // The click state is saved on the stored row when one exists and is also set on
                // the shown item, so it survives a reload of the groups.
                ArGroupBean targetGroup = database.query(
                        ArGroupBean.class
                        , "id = ?"
                        , new String[] {group.getId()});
                if (targetGroup != null) {

                    targetGroup.setClick(1);

                    database.update(targetGroup);
                }

                group.setClick(1);

                groupAdapter.notifyDataSetChanged();
            }

            // Old items are cleared before the panel shows, so a previous group's ARs never appear
            // under the new group.
            if(arAdapter!=null){
                arAdapter.clear();
                arAdapter.notifyDataSetChanged();
            }
            selectPanel.setVisibility(View.VISIBLE);
            List<? extends ArBean> ars=null;
            // The "-1" pseudo-group reads the recent table instead of a group's stored ARs.
            if("-1".equals(group.getId())){
                ars = database.queryList(
                        MyArBean.class
                        ,new String[0]);
            }
            else{
                // 优先读取本地
                ars = queryArsByGroup(group.getId());
            }

            // Only a null result requests at once; otherwise the list is shown, and the time
            // stored under "ar_pid_<id>", e.g. "ar_pid_12", decides a refresh: none stored, or
            // older than 3 * 60 * 60 * 1000 = 10,800,000 ms, triggers it, and an unparsable time
            // reads as 0 and so counts as old.
            if (ars == null) {
                // 请求新数据
                requestArList(group.getId());
            }
            else {
                // 本地更新时间
                String time = queryFromSharedPreferences(
                        "ar_update_time_file"
                        , "ar_pid_" + group.getId());
                // 展示数据
                showArs(ars);

                // 检查更新
                if (time == null || System.currentTimeMillis() - StringUtils.parseLong(time, 0L) > 3 * 60 * 60 * 1000) {
                    // 更新魔帖
                    requestArList(group.getId());
                }
            }
        }
    }

    void showArs(List<? extends ArBean> ars){
        // A null or empty list leaves the grid as it is; when called from onGroupSelected the grid
        // has already been cleared.
        if (ars != null && ars.size() > 0) {
            // 清理
            arAdapter.clear();
            // 新加
            arAdapter.addItems(ars);
            // 通知变动
            arAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求指定分类的魔贴
     */
    private void requestArList(String id) {
        // Records which group the outstanding request is for; a later request replaces it, so only
        // the last requested group is held.
        pendingGroupId = id;

        String urlCode = ServiceCodes.getArFindCode(id);

        HttpClient2.request(this, null, urlCode, arListCallback);
    }

    /**
     * 显示分类菜单
     */
    private void showSelectPanel(){
        View maskBar = getView(R.id.maskBar1);
        if (maskBar.getVisibility() != View.VISIBLE) {
            maskBar.setVisibility(View.VISIBLE);
        }
        // The fade and the 150 ms show animation run only while the menu is hidden, so another
        // long press with the menu open does not restart them.
        if(menuPanel.getVisibility()!=View.VISIBLE){
            // 渐渐显示
            ViewAnimator.alpha(maskBar
                    ,0
                    ,1
                    ,  new DelayedAnimation(120L));
            AnimationSet showAnim = AnimationFactory.createShowAnimation(150);
            // 显示
            menuPanel.setVisibility(View.VISIBLE);
            // to show anim
            menuPanel.startAnimation(showAnim);
        }
    }

    /**
     * 取消选择
     */
    private void hideSelectPanel(){
        View maskBar = getView(R.id.maskBar1);
        if (maskBar.getVisibility() == View.VISIBLE) {

            // The mask fades from 1 to 0; the hide task is given the mask and a 120 ms delay.
            ViewAnimator.alpha(maskBar
                    ,1
                    ,0
                    , new ArSelectedHideTask(this
                            , 120L
                            , maskBar));
        }
        if(menuPanel.getVisibility()==View.VISIBLE){
            // The listener is attached before the 150 ms hide animation starts so it sees the
            // whole animation.
            Animation hideAnim = AnimationFactory.createHideAnimation(150);

            hideAnim.setAnimationListener(
                    new ArSelectedAnimationListener
                            (this));
            menuPanel.startAnimation(hideAnim);
        }
    }

    /**
     * 将长按的魔贴分类提前
     */
    private void bumpGroupOrder() {
        // longClickedGroupIndex comes from the last long press and is -1 after
        // resetGroupSelection.
        ArGroupBean group = groupAdapter.getItem(longClickedGroupIndex);
        if (group == null) {
            showShort(getString(R.string.ar_group_invalid_wait_text));
        }
        else {
            ArGroupBean existGroup = database.query(
                    ArGroupBean.class
                    , "id = ?"
                    , new String[] {group.getId()});
            // Only the stored row's order time changes here; async code 1 then reloads the groups
            // and handleMessage redraws them.
            if (existGroup != null) {
                // 更新顺序时间
                existGroup.setOrderTime(System.currentTimeMillis());
                // 更新数据库
                database.update(existGroup);
                // 刷新列表
                startAsyncTask(1);
            }
        }
    }

    @Override
    protected void handleMessage(int what, Object obj) {
        // Code 1 matches startAsyncTask(1) in bumpGroupOrder; a null result leaves the groups
        // unchanged.
        if (what == 1 && obj != null) {
            showGroups((List<ArGroupBean>) obj);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back : {
                handleBack();
                break;
            }
            case R.id.cancelBtn :
            case R.id.maskBar1 : {
                // 取消按钮
                hideSelectPanel();
                break;
            }
            case R.id.atGroupNotDataView : {
                // 发起加载
                requestGroups();
                break;
            }
            case R.id.topBtn : {
                // 分类提前
                bumpGroupOrder();
                // 隐藏菜单
                hideSelectPanel();
                break;
            }
            // Group and AR cells carry their grid position as the view tag; an unreadable tag
            // becomes -1.
            case R.id.arGroupNode : {
                // 选择魔贴类型
                onGroupSelected(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
                break;
            }
            case R.id.arNode : {
                // 选择魔贴
                onArSelected(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        // Only the first back event is handled, so holding the key does not step back twice.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // 关闭AR选取界面
            handleBack();

            flag = true;
        }
        else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void handleBack() {
        // 魔贴面板显示时先复位
        if (selectPanel.getVisibility() == View.VISIBLE) {
            // 复位状态
            resetGroupSelection();
        }
        else {

            finishAnim(R.anim.fade_in, R.anim.push_bottom_out);
        }
    }

    /**
     * Clears the AR grid at once and leaves hiding the panel to ArSelectedHideRunnable, posted on
     * securityHandler 100 ms later.
     */
    private void resetGroupSelection() {
        if (arAdapter != null) {
            arAdapter.clear();
            arAdapter.notifyDataSetChanged();
        }
        // 延迟一格时钟
        securityHandler.postDelayed(new ArSelectedHideRunnable(this), 100L);
        // 隐藏
        getView(R.id.atNotDataView).setVisibility(View.GONE);
        // 重设长按当前的index
        longClickedGroupIndex = -1;
    }

    /**
     * 长按显示分类菜单
     */
    @Override
    public boolean onLongClick(View v) {
        // The parsed position is kept in the field so that the top button can act on the same
        // group in bumpGroupOrder.
        longClickedGroupIndex = StringUtils.parseInt(String.valueOf(v.getTag()), -1);

        ArGroupBean group = (ArGroupBean) groupAdapter.getItem(longClickedGroupIndex);
        if (group == null) {

            showShort(getString(R.string.ar_group_invalid_wait_text));
        }
        else {
            showSelectPanel();
        }

        // Returning true consumes the long press, so no click on the same cell follows it.
        return true;
    }

    /**
     * Sent from initViews and again when the empty-groups view is tapped; results arrive through
     * groupListCallback.
     */
    private void requestGroups() {
        String urlCode = ServiceCodes.getArGroupFindCode();

        HttpClient2.request(this, null, urlCode, groupListCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (groupAdapter != null) {
            groupAdapter.release();
        }

        if (arAdapter != null) {
            arAdapter.release();
        }
    }

    @Override
    public void onPause() {
        // Ends the analytics page that onResume started, so time on this screen is measured from
        // resume to pause.
        super.onPause();
        // 页面结束
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // 友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面开始
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // 友盟
        MobclickAgent.onResume(this);
    }
}
