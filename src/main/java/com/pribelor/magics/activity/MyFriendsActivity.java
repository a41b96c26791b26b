/*
 * Shows the user's friends as a grouped, pinned-header list with a letter index bar, a search box
 * and a pull-to-refresh header. Friend records are read from FriendDao, sorted, and bucketed by
 * groupFriends into a synthetic "!" group followed by pinyin-initial groups; showFriendGroups then
 * loads them into the adapter. Tapping or long-pressing a row stores its position in groupIndex
 * and childIndex. The card, action panel, chat, profile, alias, delete and block handlers all read
 * those two fields later, so a row must be picked first. A "friends_update_action" broadcast ends
 * the loading or refresh state and reloads the list from the local store.
 */
package com.pribelor.magics.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FriendsAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.FriendGroupBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.MyEditText;
import com.pribelor.magics.view.PinnedHeaderExpandableListView;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.pribelor.magics.view.ScaleTouchListener;
import com.pribelor.magics.view.StandardDialog;
import com.pribelor.magics.view.ToggleListener;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LFastSlideView;
import com.dratatec.basic.views.OnTouchingLetterChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表
 *
 */
public class MyFriendsActivity extends BaseActivity implements View.OnLongClickListener, ToggleListener,
        ScaleTouchListener, OnTouchingLetterChangedListener {

    /**
     * Handler for keyword changes in the search box; it is attached to keywordEdit in initViews.
     */
    private TextWatcher                                  searchWatcher  = new MyFriendsSearchWatcher(this);

    /**
     * Passed to setAsynchronous in onCreate, so it is the callback for work started with
     * startAsyncTask, such as the keyword search that handleMessage starts for code 11.
     */
    private AsyncCallback asyncCallback;

    /**
     * 刷新好友列表
     */
    PullToRefreshView                               pullToRefreshView;

    /**
     * 对好友列表进行分组显示
     */
    FriendsAdapter                                  friendAdapter;

    /**
     * 好友列表视图
     */
    private PinnedHeaderExpandableListView          friendListView;

    /**
     * 搜索关键字
     */
    MyEditText                                      keywordEdit;

    /**
     * 搜索框提示
     */
    private View                                    hintTipView;

    /**
     * 清空搜索字符视图
     */
    View                                            clearSearchView;

    /**
     * 字母索引提示
     */
    TextView                                        letterHintView;

    /**
     * 快捷偏移栏
     */
    private LFastSlideView                          fastSlideView;

    /**
     * 好友卡片
     */
    private StandardDialog                          cardDialog;

    /**
     * 存放分组索引
     */
    private Map<String, Integer>                    groupIndexMap  = new HashMap<String, Integer>();
    /**
     * Group and child position of the friend the user last tapped or long-pressed. Every action
     * handler reads the friend back from the adapter with these, so they go stale if the list is
     * reloaded in between.
     */
    int                                             groupIndex;
    int                                             childIndex;

    /**
     * 表示当前选中节点
     */
    View                                            selectedNode;

    /**
     * 本地查询接口
     */
    private FriendDao                        friendDataManager;
    /**
     * Alias input built by showRemarksDialog; it is rebuilt each time the dialog is opened.
     */
    EditText                                        remarksInput;
    /**
     * Set by onSoftInputState; while it is true, letter-bar touches are ignored.
     */
    private boolean                                 isSoftInputShown;
    private ImageLoader                             imageLoader;

    /**
     * Receives the response of the alias POST sent by saveFriendAlias.
     */
    private HttpCallback                            imageCallback  = new FriendRemarkSaveTask(this);

    /**
     * The first action string is the one receiver() checks to refresh the list. The camera handler
     * is registered here so it exists before onCreate runs.
     */
    public MyFriendsActivity() {

        super("friends_update_action", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION");
        asyncCallback = new MyFriendsBlacklistTask(this);
        addProtocol(new CameraPhotoHandler(this));
    }

    /**
     * Fills the friend card with the name, gender icon and avatar, then opens it. Gender 0 picks
     * the male icon; any other value picks the female one.
     */
    private void updateFriendItem(FriendBean friend) {

        TextView nameTv = (TextView) getView(R.id.friendName);
        nameTv.setText(friend.getFriendName());

        ImageView ai = (ImageView) getView(R.id.headImage);
        String id = FileNameUtil.getFileName(friend.getAvatar());

        ImageView sexIv = (ImageView) getView(R.id.sexImage);
        if (friend.getGender() == 0) {
            sexIv.setImageResource(R.drawable.age_man_small_ic);
        } else {
            sexIv.setImageResource(R.drawable.age_woman_small_ic);
        }

        // Avatar is requested at 65dp converted to pixels for the current screen density.
        int width = (int) AppUtils.dipToPx(this, 65);
        // The gray placeholder is set first so the view does not keep an earlier friend's avatar
        // while the new one loads. The loader key joins the avatar file name and the friend id,
        // e.g. "abc.jpg_42".
        ai.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_head_ic));
        imageLoader.load(new MyFriendsAvatarLoader(this, id + "_" + friend.getId(), friend.getAvatar(), ai, id, 0)
                .setWidth(width));

        cardDialog.show();
    }

    /**
     * 打开好友选中节点
     */
    private void openFriendFromTag(String[] params) {

        // The tag has the form "group_child", so "2_5" selects group 2, child 5. Unparsable parts
        // fall back to -1, which leaves getFriend to handle the bad index.
        if (params.length == 2) {
            groupIndex = StringUtils.parseInt(params[0], -1);
            childIndex = StringUtils.parseInt(params[1], -1);

            FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
            if (friend != null) {
                // The synthetic "新的朋友" entry that groupFriends adds opens the friend-request
                // screen instead of a card.
                if ("新的朋友".equals(friend.getName())) {

                    intent(MyFriendApplyActivity.class);

                } else {
                    // When the keyboard is up, the first tap only dismisses it, and a second tap
                    // is needed to open the card.
                    if (AppUtils.isKeyboardShown(this)) {

                        AppUtils.hideKeyboardForBinder(this, keywordEdit.getWindowToken());
                    } else {

                        updateFriendItem(friend);
                    }
                }
            }
        }
    }

    /**
     * Sends the new alias for the selected friend. The stored id is 3DES-encrypted, so it is
     * decrypted to get the target id for the URL.
     */
    void saveFriendAlias(String alias) {

        FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
        if (friend == null) {
            showShort("列表已经失效，请刷新列表后重试！");
        } else {
            UserInfoBean user = PribeLorApplication.getUser(this);

            String toId = null;
            // A decryption failure leaves toId null, which falls into the "list expired" toast
            // below rather than sending a request.
            try {

                toId = TripleDesCipher.decrypt(friend.getId());
            } catch (CryptoException e) {
                e.printStackTrace();
            }

            // 提交好友备注
            if (toId != null) {
                // The body is JSON holding the access token and the alias; the reply goes to
                // imageCallback.
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", user.getAccessToken());
                params.put("alias", alias);

                String url = ServiceCodes.getAddFriendRemarksCode(toId);
                HttpClient2.post(this, url, AppUtils.getGson().toJson(params), imageCallback);
            } else {

                showShort("列表失效，请刷新列表后重试！");
            }
        }
    }

    /**
     * 显示好友列表
     */
    void showFriendGroups(List<FriendGroupBean> groups) {

        // A null list is ignored, so the current contents stay on screen.
        if (groups != null) {
            String newFriendMsg = queryFromSharedPreferences(
                    "APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE",
                    "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY");
            if (newFriendMsg != null) {
                // The unread count of pending requests is written to child 0 of group 0, which
                // relies on groupFriends putting the "新的朋友" entry there. A stored value that does
                // not parse becomes 0.
                groups.get(0).getData().get(0).setUnreadNumber(StringUtils.parseInt(newFriendMsg, 0));
            }

            friendAdapter.clear();
            friendAdapter.addGroups(groups);
            friendAdapter.notifyDataSetChanged();

            // Every group is expanded after each load, because the adapter is refilled from
            // scratch.
            for (int i = 0; i < groups.size(); i++) {
                friendListView.expandGroup(i);
            }

            friendListView.refreshPinnedHeader();
        }
    }

    /**
     * 隐藏选定的节点
     */
    void hideSelectedNode(boolean hideDirectly) {

        // Hides the friend action panel. With hideDirectly true only the panel animates out and
        // the mask is left alone.
        if (selectedNode != null) {
            try {

                // The mask's click listener is removed before fading it, so a tap during the 200ms
                // fade cannot call this again.
                if (!hideDirectly) {
                    final View maskBar = getView(R.id.maskBar);
                    maskBar.setOnClickListener(null);
                    // 处理遮罩层
                    ViewAnimator.alpha(maskBar, 1.0f, 0.0f, new MyFriendsHideViewTask(this, 200, maskBar));
                }

                // The hide animation only runs if the panel is still visible, which avoids
                // replaying it on a panel that is already hidden.
                if (selectedNode.getVisibility() == View.VISIBLE) {

                    Animation ta = AnimationFactory.createHideAnimation(200);
                    ta.setAnimationListener(new MyFriendsPopupAnimationListener(this));

                    selectedNode.startAnimation(ta);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 加载好友分组
     */
    final List<FriendGroupBean> loadFriendGroups(String params) {

        // Reads friends from the local store, with no filter when params is null and otherwise
        // with params as the only query argument. Each friend is then sorted and grouped.
        List<FriendBean> friends;
        if (params == null) {
            friends = friendDataManager.query(FriendBean.class, new String[0]);
        } else {
            friends = friendDataManager.query(FriendBean.class, new String[]{params});
        }

        if (friends != null) {
            Collections.sort(friends, new FriendPinyinComparator(this));
        }

        // groupFriends always returns a list with at least the "!" group, even when the query gave
        // null.
        List<FriendGroupBean> groups = groupFriends(friends);
        if (groups != null) {
            Collections.sort(groups, new FriendGroupComparator(this));
        }

        return groups;
    }

    private void refreshUnreadCount() {

        if (friendAdapter != null && friendAdapter.getGroupCount() > 0) {
            // The unread count is refreshed only when PribeLorApplication.cacheBool is set. It
            // uses the same first-group, first-child slot as showFriendGroups.
            if (PribeLorApplication.cacheBool) {
                // 处理消息提醒
                String newFriendMsg = queryFromSharedPreferences(
                        "APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE",
                        "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY");
                if (newFriendMsg != null) {
                    friendAdapter.getFriendGroup(0).getData().get(0)
                            .setUnreadNumber(StringUtils.parseInt(newFriendMsg, 0));
                    friendAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Wires the buttons, refresh header, letter bar, list and search header, then fills the list
     * from the local store in the same call.
     */
    private void initViews() {

        setOnClickListener(R.id.sendMessage);
        setOnClickListener(R.id.findMessage);
        setOnClickListener(R.id.addRemarksBtn);
        setOnClickListener(R.id.deleteFriendBtn);
        setOnClickListener(R.id.addFriendToBlackBtn);

        pullToRefreshView = (PullToRefreshView) getView(R.id.pullToRefreshView);
        pullToRefreshView.setHeadAnimation(new PullToRefreshTextHeader());
        pullToRefreshView.setOnRefreshAllListener(new MyFriendsClearListener(this));

        letterHintView = (TextView) getView(R.id.fastSlideShadowView);
        cardDialog = (StandardDialog) getView(R.id.cardNode);
        cardDialog.setAnimationType(2);

        selectedNode = getView(R.id.selectedNode);

        fastSlideView = (LFastSlideView) getView(R.id.fastSlideView);
        fastSlideView.setStyle(Color.parseColor("#39414C"),
                getResources().getDimensionPixelSize(R.dimen.ah5),
                Color.argb(0, 0, 0, 0),
                Color.parseColor("#99dee9f9"));
        fastSlideView.setOnTouchingLetterChangedListener(this);

        friendListView = (PinnedHeaderExpandableListView) getView(R.id.fListView);
        friendListView.setOnInterceptTouchEventListener(this);

        // The search box lives in a list header inflated against the list. It is added before
        // setAdapter, which older ListView versions require for header views.
        View card = getLayoutInflater().inflate(R.layout.my_friends_list_header_view, friendListView, false);
        keywordEdit = (MyEditText) card.findViewById(R.id.keyword);
        keywordEdit.setOnHintStateListener(this);
        keywordEdit.addTextChangedListener(searchWatcher);

        hintTipView = card.findViewById(R.id.hintTip);
        clearSearchView = card.findViewById(R.id.clearSearchText);
        clearSearchView.setOnClickListener(this);

        friendListView.addHeaderView(card);

        friendAdapter = new FriendsAdapter(this, new ArrayList<FriendGroupBean>(), getLayoutInflater(), this, this);
        friendListView.setAdapter(friendAdapter);

        // 刷新好友列表
        reloadFriends();

        // After 500ms, handleMessage code 101 sets the action panel to GONE.
        securityHandler.sendEmptyMessageDelayed(101, 500);
    }

    private void reloadFriends() {

        showFriendGroups(loadFriendGroups(null));
    }

    /**
     * 显示进度条
     */
    private void showLoading() {

        getView(R.id.maskBar).setVisibility(View.VISIBLE);
        getView(R.id.progressBar1).setVisibility(View.VISIBLE);

        TextView pmt = (TextView) getView(R.id.progressText);
        pmt.setText("加载中...");

        // Shows the mask and progress text, then schedules the friend update. receiver() hides
        // both again when the update broadcast arrives.
        FriendDao.scheduleFriendUpdateTask(this, null);
    }

    /**
     * 打开会话框
     */
    private void startChat() {

        // Opens a chat with the selected friend by storing the decrypted id and the "chat" state,
        // then running protocol task 901.
        FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
        if (friend != null) {
            try {

                // 打开聊天页面
                saveProtocolData("toId", String.valueOf(TripleDesCipher.decrypt(friend.getId())));
                // Both values are saved before startProtocolTask, so the task can read them when
                // it runs. A decryption failure stops both steps.
                saveProtocolData("functionState", "chat");
                startProtocolTask(901);
            } catch (CryptoException e) {
                e.printStackTrace();
                showShort("好友列表失效，请刷新后重试！");
            }
        } else {
            showShort("状态失效，请重试！");
        }
    }

    /**
     * 显示选中的节点
     */
    private void showSelectedNode() {

        // An open friend card is closed first, so the card and the action panel are never shown
        // together.
        if (cardDialog.isOpen()) {
            cardDialog.hide();
        }

        FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
        if (friend == null) {
            showShort("列表已经失效，请刷新列表后重试！");
        } else {
            // 更新好友相关资料
            setText(R.id.nameTv, friend.getFriendName());

            final View maskBar = getView(R.id.maskBar);
            // The mask takes clicks while the panel is up; onViewClick uses a mask click to close
            // the panel.
            maskBar.setOnClickListener(this);
            maskBar.setVisibility(View.VISIBLE);
            ViewAnimator.alpha(maskBar, 0.0f, 1.0f, new DelayedAnimation(200));

            selectedNode.setVisibility(View.VISIBLE);
            selectedNode.startAnimation(AnimationFactory.createShowAnimation(260));
        }
    }

    /**
     * True only when the panel exists and is VISIBLE, so GONE and INVISIBLE both count as hidden.
     */
    private boolean isSelectedNodeVisible() {

        return selectedNode != null && selectedNode.getVisibility() == View.VISIBLE;
    }

    /**
     * Asks for confirmation; the listener passed here handles the answer.
     */
    private void confirmDeleteFriend() {

        DialogUtil.showConfirmDialog(this, getString(R.string.operation_tips_text),
                "您确定要删除选中的好友吗？",
                new MyFriendsRefreshTask(this));
    }

    /**
     * 删除好友
     */
    final void deleteFriend() {

        // Deletes the selected friend on the server. The panel is closed and the mask faded on
        // every path that fails before the request.
        FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
        if (friend == null) {
            hideSelectedNode(false);

            showShort("列表已经失效，请刷新列表后重试！");
        } else {
            // The panel is hidden at once while the mask stays up. If decryption then fails,
            // hideSelectedNode(false) is called to also fade the mask.
            hideSelectedNode(true);
            UserInfoBean user = PribeLorApplication.getUser(this);

            String toId = null;
            try {

                toId = TripleDesCipher.decrypt(friend.getId());
            } catch (CryptoException e) {
                e.printStackTrace();
            }

            if (toId == null) {
                hideSelectedNode(false);
                showShort("列表已经失效，请刷新列表后重试！");
            } else {
                String url = ServiceCodes.getDeleteFriendCode(user.getAccessToken(), toId);
                // The still-encrypted id goes to FriendDeleteTask, which matches the form the
                // adapter and store hold.
                HttpClient2.delete(this, url, new FriendDeleteTask(this, friend.getId()));
            }
        }
    }

    private void confirmBlockFriend() {

        DialogUtil.showConfirmDialog(this, getString(R.string.operation_tips_text),
                "您确定要屏蔽选中的好友吗？",
                new MyFriendsOpenChatTask(this));
    }

    /**
     * 显示设置备注对话框
     */
    private void showRemarksDialog() {

        // The action panel and mask are dismissed before the alias dialog opens.
        hideSelectedNode(false);

        AlertDialog.Builder ad = null;
        // The dark Holo theme constructor is used on API 14 and above; older devices get the
        // default builder.
        if (AppUtils.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        } else {

            ad = new AlertDialog.Builder(this);
        }
        View card = getLayoutInflater().inflate(R.layout.update_remarks_view, null);
        remarksInput = (EditText) card.findViewById(R.id.remarksInput);
        remarksInput.setFocusable(true);

        // If the selection is no longer valid, the method returns after a toast and the inflated
        // view is dropped without being shown.
        FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
        if (friend == null) {
            showShort("列表已经失效，请刷新列表后重试！");
            return;
        }
        remarksInput.setText(friend.getAlias());
        remarksInput.setSelection(remarksInput.getText().length());

        ad.setView(card);
        ad.setCancelable(false);
        ad.setNegativeButton("取消", new MyFriendsHideKeyboardListener(this));
        ad.setPositiveButton("确定", new MyFriendsRemarkDialogListener(this));

        ad.show();
    }

    /**
     * 打开好友资料页面
     */
    private void openFriendProfile() {

        FriendBean friend = friendAdapter.getFriend(groupIndex, childIndex);
        if (friend == null) {
            showShort("列表已经失效，请刷新列表后重试！");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user", friend);
            intent(OthersPersonCenterActivity.class, params);
        }
    }

    /**
     * 隐藏清空搜索按钮
     */
    final void hideClearButton() {

        // The fade only starts when the button is visible, so repeated calls do not restart it.
        if (clearSearchView.getVisibility() == View.VISIBLE) {

            ViewAnimator.alpha(clearSearchView, 1.0f, 0.0f, new MyFriendsHideMaskTask(this, 150));
        }
    }

    final void showClearButton() {

        // The visibility check means that calling this on a button already shown does nothing.
        if (clearSearchView.getVisibility() != View.VISIBLE) {

            clearSearchView.setVisibility(View.VISIBLE);
            ViewAnimator.alpha(clearSearchView, 0.0f, 1.0f, new DelayedAnimation(150));
        }
    }

    /**
     * 对名字进行分组
     *
     * @return 返回分组好的好友列表
     */
    public List<FriendGroupBean> groupFriends(List<FriendBean> friendList) {

        // Builds the groups in one pass. It mutates the given list by inserting the synthetic
        // "新的朋友" entry at index 0, and it refills groupIndexMap with each sort key's group
        // position.
        List<FriendGroupBean> groups = new ArrayList<FriendGroupBean>();
        if (friendList == null) {

            friendList = new ArrayList<FriendBean>();
        }
        // 加入新的朋友如果键为"!" 则默认从上到下排列
        friendList.add(0, new FriendBean("新的朋友", "!", 1));

        // "!" is always group 0, so the synthetic entry and starred friends share the top group.
        groupIndexMap.clear();
        groupIndexMap.put("!", 0);
        groups.add(new FriendGroupBean("!"));

        // Starred friends get sort key "#" and are placed in group 0, not in a "#" letter group.
        for (FriendBean friend : friendList) {

            // 常用联系人在这里处理
            if (friend.getStar() == 1) {
                friend.setSortName("#");
                groups.get(0).getData().add(friend);

                continue;
            } else {
                String name = friend.getFriendName();
                if (name != null && name.length() >= 1) {

                } else {

                    // A friend with a null or empty name gets sort key "z" but is skipped, so it
                    // is not in any group.
                    friend.setSortName("z");
                    continue;
                }
            }

            // 按拼音首字母分组，没有拼音的归入"#"
            if (StringUtils.isEmpty(friend.getPinyin())) {
                friend.setSortName("#");
            } else {
                // The key is the first pinyin character, e.g. "zhang" gives "z". Friends with no
                // pinyin go to a "#" group made after group 0.
                friend.setSortName(friend.getPinyin().substring(0, 1));
            }

            // A new key appends a group and records its index. For example, if the first named
            // friend has pinyin "li", the list becomes ["!", "l"] and the map gets l→1.
            if (!groupIndexMap.containsKey(friend.getSortName())) {

                groups.add(new FriendGroupBean(friend.getSortName()));
                groupIndexMap.put(friend.getSortName(), groups.size() - 1);
            }

            int index = groupIndexMap.get(friend.getSortName());
            // The bounds check guards the add in case a stored index no longer matches the groups
            // list.
            if (index >= 0 && index < groups.size()) {

                groups.get(index).getData().add(friend);
            }
        }

        return groups;
    }

    @Override
    public void onScaleEvent(MotionEvent ev) {

        // A touch-down on the list while the keyboard is up dismisses the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (AppUtils.isKeyboardShown(this)) {

                AppUtils.hideKeyboardForBinder(this, keywordEdit.getWindowToken());
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String letter) {

        // While the keyboard is shown the index bar is invisible, so touches are ignored.
        if (!isSoftInputShown) {

            // "-1" means the finger has left the letters: the hint is cleared and the pinned
            // header reset. Any other letter jumps to its group through groupIndexMap.
            boolean hide = "-1".equals(letter);
            letterHintView.setText(hide ? "" : letter);
            if (hide) {

                friendListView.resetPinnedHeader();
                friendListView.setSelectedGroup(-1);
            } else if (groupIndexMap.containsKey(letter)) {
                // 获取当前点击的位置
                int index = groupIndexMap.get(letter);
                // Letters with no friends are not in the map, so the view does not move for them.
                if (index >= 0) {

                    friendListView.setSelectedGroup(index);
                }
            }
        }
    }

    @Override
    public void onTouchStart() {

        letterHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onToggle(boolean hint) {

        hintTipView.setVisibility(hint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTouchEnd() {

        // The letter hint fades out over 200ms, and the listener passed here runs when the fade
        // ends.
        ViewAnimator.alpha(letterHintView, 1.0f, 0.0f, new MyFriendsHideHeaderTask(this, 200));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleMessage(int wh, Object msg) {

        // Code 10 shows a group list passed as msg, code 11 starts async task 10 with the current
        // keyword, code 21 handles a confirm result and code 101 hides the action panel.
        if (wh == 10) {
            if (msg != null) {

                showFriendGroups((List<FriendGroupBean>) msg);
            }
        } else if (wh == 11) {

            // 异步加载好友
            startAsyncTask(10, keywordEdit.getText().toString());
        } else if (wh == 21) {
            // A code 21 result of "OK" goes on to deleteFriend. An "err" result shows a failure
            // toast, and both it and any other result only remove the mask.
            if ("OK".equals(msg)) {

                deleteFriend();
            } else if ("err".equals(msg)) {

                showShort("添加失败");

                getView(R.id.maskBar).setVisibility(View.GONE);
            } else {

                getView(R.id.maskBar).setVisibility(View.GONE);
            }
        } else if (wh == 101) {

            // This is the delayed message sent at the end of initViews.
            selectedNode.setVisibility(View.GONE);
        }

        // The base class still gets every code, including the ones handled above.
        super.handleMessage(wh, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);

        startClickSleepTime(600);
        startClickSleepTime(350);

        // Set before initViews, so the callback is in place before any search can start a task.
        setAsynchronous(asyncCallback);

        friendDataManager = new FriendDao(this);

        imageLoader = new ImageLoader(this, 1);

        initViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(friendAdapter != null) {
            friendAdapter.recycle();
        }

        // The adapter and image loader are released after the base teardown.
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // The row tag is "group_child". "0_0" is the synthetic entry, which has no action panel,
        // so a long press on it does nothing.
        String[] params = String.valueOf(v.getTag()).split("_");
        if ("0".equals(params[0]) && "0".equals(params[1])) {
        } else {

            if (params.length == 2) {
                groupIndex = StringUtils.parseInt(params[0], -1);
                childIndex = StringUtils.parseInt(params[1], -1);

                showSelectedNode();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        refreshUnreadCount();

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onSoftInputState(int state) {

        // State 1 means the keyboard is shown. The index bar is made INVISIBLE rather than GONE,
        // so its space stays reserved.
        isSoftInputShown = state == 1;
        if (fastSlideView != null) {
            if (isSoftInputShown) {

                fastSlideView.setVisibility(View.INVISIBLE);
            } else {

                fastSlideView.setVisibility(View.VISIBLE);
            }
        }

        // When the keyboard closes, all groups are expanded again and the pinned header is
        // refreshed.
        if (!isSoftInputShown && friendListView != null && friendAdapter != null) {
            // 展开所有的节点
            for (int i = 0; i < friendAdapter.getGroupCount(); i++) {
                friendListView.expandGroup(i);
            }

            friendListView.refreshPinnedHeader();
        }
    }

    @Override
    protected void onViewClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.back:

                finishAnim(R.anim.fade_in, R.anim.push_right_out);

                break;

            case R.id.maskBar:
                // A mask click closes the panel only while the panel is visible. Otherwise the
                // click is ignored.
                if (isSelectedNodeVisible()) {

                    hideSelectedNode(false);
                }
                break;

            case R.id.clearSearchText:

                keywordEdit.setText("");
                break;

            case R.id.findFriends:

                this.intent(InviteFriendActivity.class);
                break;

            case R.id.friendNode:

                // Friend rows carry the same "group_child" tag as in onLongClick.
                String[] params = String.valueOf(v.getTag()).split("_");
                openFriendFromTag(params);

                break;

            case R.id.findFriendFail:

                showLoading();
                break;

            case R.id.deleteFriendBtn:

                confirmDeleteFriend();
                break;

            case R.id.addFriendToBlackBtn:

                confirmBlockFriend();
                break;

            case R.id.addRemarksBtn:

                showRemarksDialog();
                break;

            case R.id.sendMessage:

                startChat();
                break;

            case R.id.findMessage:

                openFriendProfile();
                break;
        }
    }

    @Override
    protected synchronized void receiver(Context context, Intent intent) {

        // Handles the friend-update broadcast: it clears the loading or refresh state, then
        // reloads or shows the failure view.
        if ("friends_update_action".equals(intent.getAction())) {
            if (friendAdapter != null) {
                final View maskBar = getView(R.id.maskBar);

                final View progressBar = getView(R.id.progressBar1);
                // The mask and progress bar are hidden only when the progress bar is up. A mask
                // opened by the action panel is left alone.
                if (progressBar.getVisibility() == View.VISIBLE) {

                    maskBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                if (pullToRefreshView.isRefreshing()) {

                    // 所有好友刷新完成
                    pullToRefreshView.onRefreshComplete();
                }

                // A missing "state" extra counts as 0, which means success, and the list is
                // reloaded from the local store.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {

                    getView(R.id.findFriendFail).setVisibility(View.GONE);
                    reloadFriends();
                } else {
                    // The failure view appears only when the adapter holds at most the "!" group,
                    // so an existing list is kept on screen after a failed update.
                    if (friendAdapter != null && friendAdapter.getGroupCount() <= 1) {

                        setOnClickListener(R.id.findFriendFail).setVisibility(View.VISIBLE);
                    }
                }
            }

            // The search box is enabled again after every update broadcast, whatever the result.
            if (keywordEdit != null) {

                keywordEdit.setEnabled(true);
            }
        }
    }
}
