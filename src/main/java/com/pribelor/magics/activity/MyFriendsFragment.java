/*
 * Shows the user's friends as an expandable list grouped by first pinyin letter, with a keyword
 * filter, an alphabet side bar for jumping to groups, a detail card on tap and a long-press action
 * panel (message, profile, remark, delete, blacklist). queryFriends reads the local FriendDao,
 * sorts the friends, then has groupFriends build the groups and fill groupIndexMap. Every action
 * reads the chosen friend back from the adapter through groupPosition and childPosition, which
 * click and long press set. Results come back through handleMessage codes 10, 11, 21 and 101 and
 * the friends_update_action broadcast.
 */
package com.pribelor.magics.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FriendsAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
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
import com.pribelor.magics.activity.BaseFragment;
import com.dratatec.basic.HostDataLoader;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendsFragment extends BaseFragment
        implements View.OnLongClickListener, ToggleListener, ScaleTouchListener, OnTouchingLetterChangedListener {

    /* 分组和索引集合 */
    private Map<String, Integer> groupIndexMap = new HashMap<String, Integer>();

    /* 简单好友列表 */
    private PinnedHeaderExpandableListView friendsListView;
    /* 提示当前分组信息快速跳转View */
    TextView fastSlideShadow;
    /* 快速跳转View */
    private LFastSlideView fastSlideView;
    /* 长按好友时显示的操作节点 */
    View selectedNode;
    /* 显示好友简洁名片对话框 */
    private StandardDialog cardDialog;
    /** 保存点击时的位置,用来下标 */
    int groupPosition, childPosition;
    /* 查询关键字输入框 */
    MyEditText keywordInput;
    /* 提示输入快速跳转字符的提示View */
    private View hintTipView;
    /* 清空查询关键字按钮 */
    View clearSearchView;
    /* 修改备注名的输入框 */
    EditText remarksInput;

    /**
     * Every action method fetches the chosen friend with getFriend(groupPosition, childPosition)
     * and treats a null result as a stale list, showing a refresh toast.
     */
    FriendsAdapter friendsAdapter;

    /* 控制拖动刷新的View */
    PullToRefreshView pullRefreshView;

    /* 当前是否正在检索指定关键字的项目 */
    private boolean isSearching;

    /* 好友数据存储访问对象 */
    private FriendDao friendDao;
    /* 图像加载器 */
    private ImageLoader imageLoader;

    @Override
    protected void init() {
        // The friend-sync broadcast is handled in onReceiveBroadcast; codes 600 and 350 have no
        // branch in this class's handleMessage and only reach the superclass.
        registerActions(new String[]{ "friends_update_action" });
        registerMessage(600);
        registerMessage(350);

        // Requests made with loadData are answered by FriendsMessageCallback.
        setDataLoader(messageCallback);
        friendDao = new FriendDao(context);
        imageLoader = new ImageLoader(context, 1);

        bindClick(R.id.sendMessage);
        bindClick(R.id.findMessage);
        bindClick(R.id.addRemarksBtn);
        bindClick(R.id.deleteFriendBtn);
        bindClick(R.id.addFriendToBlackBtn);
        // 初始化ui事件
        fastSlideShadow = (TextView) findView(R.id.fastSlideShadowView);
        cardDialog = (StandardDialog) findView(R.id.cardNode);
        cardDialog.setAnimationType(2);
        selectedNode = findView(R.id.selectedNode);
        fastSlideView = (LFastSlideView) findView(R.id.fastSlideView);
        fastSlideView.setStyle(Color.parseColor("#39414C"),
                getResources().getDimensionPixelSize(R.dimen.ah5),
                Color.argb(0, 0, 0, 0),
                Color.parseColor("#99dee9f9"));
        fastSlideView.setOnTouchingLetterChangedListener(this);

        friendsListView = (PinnedHeaderExpandableListView) findView(R.id.fListView);
        // Touches on the list go to onScaleEvent, which hides the soft keyboard on touch down.
        friendsListView.setOnInterceptTouchEventListener(this);
        // The search box sits in a list header, so it scrolls with the friends rather than staying
        // fixed.
        View headerView = layoutInflater.inflate(R.layout.my_friends_list_header_view, friendsListView, false);
        keywordInput = (MyEditText) headerView.findViewById(R.id.keyword);
        keywordInput.setOnHintStateListener(this);
        keywordInput.addTextChangedListener(keywordWatcher);
        hintTipView = headerView.findViewById(R.id.hintTip);
        clearSearchView = headerView.findViewById(R.id.clearSearchText);
        clearSearchView.setOnClickListener(this);
        friendsListView.addHeaderView(headerView);

        // The adapter starts empty; loadFriends fills it right away from the local store.
        friendsAdapter = new FriendsAdapter(context, new ArrayList<FriendGroupBean>(), layoutInflater, this, this);
        friendsListView.setAdapter(friendsAdapter);

        loadFriends();
        // Message 101 sets the action panel to GONE half a second after setup.
        handler.sendEmptyMessageDelayed(101, 500L);
    }

    /**
     * Back closes the action panel first, then the detail card; false is returned when neither is
     * open, so the host handles the key.
     */
    public boolean onBackPressed() {
        boolean b = true;
        if (isSelectedNodeShown()) {
            setSelectedNodeShown(false);
        } else if (cardDialog.isOpen()) {
            cardDialog.hide();
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View root = inflateView(inflater, container, R.layout.fragment_my_friends);
        pullRefreshView = (PullToRefreshView) root.findViewById(R.id.pullToRefreshView);
        pullRefreshView.setHeadAnimation(new PullToRefreshTextHeader());
        // Pulling the list runs FriendsRefreshListener, which schedules a friend sync;
        // onReceiveBroadcast stops the refresh when the sync broadcast arrives.
        pullRefreshView.setOnRefreshAllListener(new FriendsRefreshListener(this));

        return root;
    }

    /**
     * 加载好友集合
     */
    private void loadFriends() {
        // A null keyword queries every stored friend with no filter.
        updateFriendList(queryFriends(null));
    }

    /**
     * 显示加载好友信息
     */
    private void showLoading() {
        findView(R.id.maskBar).setVisibility(View.VISIBLE);
        findView(R.id.progressBar1).setVisibility(View.VISIBLE);
        ((TextView)findView(R.id.progressText)).setText("加载中...");
        // The same sync as pull-to-refresh; onReceiveBroadcast hides the mask and spinner when
        // friends_update_action arrives.
        FriendDao.scheduleFriendUpdateTask(context, null);
    }

    /**
     * 给好友发送信息
     */
    private void sendMessage() {
        FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
        if (bean != null) {
            try {
                // Bean ids are decrypted with TripleDesCipher before use, and a decryption failure
                // is reported as a stale friend list.
                String fName = TripleDesCipher.decrypt(bean.getId());
                startChat(2, fName);
            } catch (CryptoException e) {
                e.printStackTrace();
                showToast("好友列表失效，请刷新后重试！");
            }
        } else {
            showToast("状态失效，请重试！");
        }

    }

	/**
	 * 显示选中好友的操作节点
	 */
    private void showFriendCard() {
        // Any open detail card is closed first, so only the action panel is showing.
        if (cardDialog.isOpen()) {
            cardDialog.hide();
        }
        FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
        if (bean == null) {
            showToast("列表已经失效，请刷新列表后重试！");
        } else {
            setText(R.id.nameTv, bean.getFriendName());
            View mark = findView(R.id.maskBar);
            // The mask becomes clickable, so a tap outside the panel closes it through
            // onViewClick.
            mark.setOnClickListener(this);
            mark.setVisibility(View.VISIBLE);
            ViewAnimator.alpha(mark, 0.0F, 1.0F, new DelayedAnimation(200L));
            selectedNode.setVisibility(View.VISIBLE);
            selectedNode.startAnimation(AnimationFactory.createShowAnimation(260));
        }
    }

    /**
     * 判断分组节点是否已经显示
     * @return  true 已经显示，false 未显示
     */
    private boolean isSelectedNodeShown() {
        return (selectedNode != null && selectedNode.getVisibility() == View.VISIBLE);
    }

    /**
     * 提示加入黑名单
     */
    private void confirmBlacklist() {
        DialogUtil.showConfirm(context, getString(R.string.operation_tips_text), "您确定要屏蔽选中的好友吗？",
                new ValidateFriendRunnable(this));
    }

    /**
     * 提示删除好友对话框
     */
    private void confirmDeleteFriend() {
        DialogUtil.showConfirm(context, getString(R.string.operation_tips_text), "您确定要删除选中的好友吗？",
                new ReloadRunnable(this));
    }

    /**
     * 删除好友
     */
    final void deleteFriend() {
        FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
        if (bean == null) {
            setSelectedNodeShown(false);
            showToast("列表已经失效，请刷新列表后重试！");
        } else {
            // Passing true skips the mask fade in setSelectedNodeShown, so the mask stays over the
            // list while the delete runs, although the panel itself still animates out.
            setSelectedNodeShown(true);
            UserInfoBean user = PribeLorApplication.getUser(context);
            String friendId = null;
            try {
                friendId = TripleDesCipher.decrypt(bean.getId());
            } catch (CryptoException e) {
                e.printStackTrace();
            }
            if (friendId == null) {
                setSelectedNodeShown(false);
                showToast("列表已经失效，请刷新列表后重试！");
            } else {
                // The server request uses the decrypted id, while DeleteFriendTask gets the bean's
                // still-encrypted id.
                HttpClient2
                        .delete(context, ServiceCodes.getDeleteFriendCode(user.getAccessToken(),
                                friendId), new DeleteFriendTask(this, bean.getId()));
            }
        }
    }

    /**
     * 显示修备注名的dialog
     */
    private void showRemarksDialog() {
        setSelectedNodeShown(false);
        AlertDialog.Builder builder;
        // Devices whose sdkInt is 14 or higher get the dark holo theme; older ones get the default
        // builder.
        if(AppUtils.sdkInt>=14){
            builder= new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        }else{
            builder = new AlertDialog.Builder(context);
        }
        View updateView = layoutInflater.inflate(R.layout.update_remarks_view, null);
        remarksInput = (EditText) updateView.findViewById(R.id.remarksInput);
        remarksInput.setFocusable(true);
        FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
        // The bean may be gone if the list was reloaded after the long press.
        if (bean == null) {
            showToast("列表已经失效，请刷新列表后重试！");
            return;
        }
        remarksInput.setText(bean.getAlias());
        // 设置光标在文本的最后
        remarksInput.setSelection(remarksInput.getText().length());
        builder.setView(updateView);
        // The dialog is not cancelable, so it closes only through its two buttons;
        // SaveRemarkClickListener handles the confirm.
        builder.setCancelable(false);
        builder.setNegativeButton("取消",  new HideKeyboardClickListener(this));
        builder.setPositiveButton("确定", new SaveRemarkClickListener(this));
        builder.show();
    }

    /**
     * 打开好友个人详情界面
     */
    private void openPersonCenter() {
        FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
		if (bean == null) {
			showToast("列表已经失效，请刷新列表后重试！");
		} else {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("user", bean);

			openActivity(OthersPersonCenterActivity.class, temp);
		}
    }

    /**
     * 隐藏清除查询关键字工具
     */
    final void hideClearButton() {
        // Only a visible button is faded; HideViewAnimationListener sets it GONE when the 150 ms
        // fade ends, which lets the visibility check in showClearButton pass again.
        if (clearSearchView.getVisibility() == View.VISIBLE) {
            ViewAnimator.alpha(clearSearchView, 1.0F, 0.0F,
                    new HideViewAnimationListener(this, 150));
        }
    }

    /**
     * 显示清除查询关键字工具
     */
    final void showClearButton() {
        // Skipped when the button is already visible, so repeated keystrokes do not restart the
        // fade-in.
        if (clearSearchView.getVisibility() != View.VISIBLE) {
            clearSearchView.setVisibility(View.VISIBLE);
            ViewAnimator.alpha(clearSearchView, 0.0F, 1.0F, new DelayedAnimation(150L));
        }

    }

    /**
     * 显示好友名片详情
     */
    private void showFriendDetail(FriendBean friend) {
        ((TextView)findView(R.id.friendName)).setText(friend.getFriendName());
        ImageView headView = (ImageView)findView(R.id.headImage);
        // The avatar cache key joins the file name taken from the avatar URL with "_" and the
        // friend id.
        String headFileName = FileNameUtil.getFileName(friend.getAvatar());
        ImageView sexView = (ImageView)findView(R.id.sexImage);
        // Gender 0 shows the male icon, and any other value shows the female one.
        if (friend.getGender()==0) {
            sexView.setImageResource(R.drawable.age_man_small_ic);
        } else {
            sexView.setImageResource(R.drawable.age_woman_small_ic);
        }
        // The card avatar is requested at 65 dp, converted to pixels.
        int cardHeadSize = (int) AppUtils.dipToPx(context, 65);
        FriendAvatarLoader imageLoadable = new FriendAvatarLoader(this, headFileName + "_" + friend.getId(), friend.getAvatar(), headView, headFileName, 0);
        imageLoadable.setWidth(cardHeadSize);
        imageLoader.load(imageLoadable);
        cardDialog.show();

    }

    /**
     * 更新好友列表
     * @param list	好友最新列表
     */
    void updateFriendList(List<FriendGroupBean> list) {
        // A null list is ignored and the current items stay.
        if (list != null) {
            // 读取最新的账户好友申请数量
            String applyNumber = readPreference("APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY");
            // A stored apply count, parsed with default 0, is put on the first child of the first
            // group, the slot that onLongClick excludes as tag 0_0.
            if (applyNumber != null) {
                FriendBean bean = list.get(0).getData().get(0);
                bean.setUnreadNumber(StringUtils.parseInt(applyNumber, 0));
            }
            // The adapter contents are replaced in full, then every group is expanded and the
            // pinned header is refreshed for the new top group.
            friendsAdapter.clear();
            friendsAdapter.addGroups(list);
            friendsAdapter.notifyDataSetChanged();

            // 展开所有的节点
            for (int i=0; i<list.size(); i++) {
                friendsListView.expandGroup(i);
            }
            friendsListView.refreshPinnedHeader();
        }
    }

    /**
     * 当好友节点被点击时候执行的响应事件
     * @param values 分组下标和子项下标
     */
    private void onFriendNodeClick(String[] values) {
        // Node tags have the form group_child; for example "2_5" selects group 2, child 5, and an
        // unparsable part becomes -1.
        if (values.length == 2) {
            groupPosition = StringUtils.parseInt(values[0], -1);
            childPosition = StringUtils.parseInt(values[1], -1);
            FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
            if (bean != null) {
                // The entry named 新的朋友 opens the friend-request screen instead of the card.
                if("新的朋友".equals(bean.getName())){
                    openActivity(MyFriendApplyActivity.class);
                }else{
                    // 当键盘显示时，首先隐藏键盘
                    if (AppUtils.isKeyboardShown(context)) {
                        AppUtils.hideKeyboardForBinder(context, keywordInput.getWindowToken());
                    } else {
                        showFriendDetail(bean);
                    }
                }
            }
        }
    }

    /**
     * 显示或者隐藏带操作好友节点
     * @param isShown 是否显示节点(true 显示，false 隐藏)
     */
    void setSelectedNodeShown(boolean isShown) {
        try {
            // Does nothing when the panel view is missing.
            if (selectedNode == null) {
                return;
            } else if (!isShown) {
                // Hiding removes the mask's click listener and fades the mask out over 200 ms,
                // with DelayHideTask as the end callback.
                final View mark = findView(R.id.maskBar);
                mark.setOnClickListener(null);
                ViewAnimator.alpha(mark, 1.0F, 0.0F, new DelayHideTask(this, 200L, mark));
            }

            // 当操作节点显示时，隐藏操作节点
            if (selectedNode.getVisibility() == View.VISIBLE) {
                Animation an = AnimationFactory.createHideAnimation(200);
                an.setAnimationListener(new HideOnAnimationEndListener(this));
                selectedNode.startAnimation(an);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求服务器，更新好友备注名称
     * @param alias 备注名
     */
    void updateRemarks(String alias) {
        FriendBean bean = friendsAdapter.getFriend(groupPosition, childPosition);
        if (bean == null) {
            showToast("列表已经失效，请刷新列表后重试！");
        } else {
            UserInfoBean user = PribeLorApplication.getUser(context);
            String friendId = null;
            try {
                friendId = TripleDesCipher.decrypt(bean.getId());
            } catch (CryptoException e) {
                e.printStackTrace();
            }
            if (friendId != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", user.getAccessToken());
                params.put("alias", alias);
                // The body is JSON holding access_token and alias, and the reply goes to
                // requestCallback, a RemarkSaveTask.
                HttpClient2.post(context, ServiceCodes.getAddFriendRemarksCode(friendId),
                        AppUtils.getGson().toJson(params), requestCallback);
            } else {
                showToast("列表失效，请刷新列表后重试！");
            }
        }
    }

    /**
     * 从用户缓存对象中获取好友列表
     * @param keyword	关键字
     * @return	好友列表
     */
    List<FriendGroupBean> queryFriends(String keyword) {
        List<FriendBean> list = null;
        if (keyword == null) {
            // An empty argument array queries with no filter; otherwise the keyword is the only
            // query argument.
            list = friendDao.query(FriendBean.class, new String[0]);
        } else {
            list = friendDao.query(FriendBean.class, new String[]{keyword});
        }
        if (list != null) {
            // Friends are sorted before grouping, so each group gets its members in comparator
            // order; the finished groups are then sorted with FriendGroupComparator2.
            Collections.sort(list, new FriendPinyinComparator2(this));
        }
        List<FriendGroupBean> groups = groupFriends(list);
        if (groups != null) {
            Collections.sort(groups, new FriendGroupComparator2(this));
        }
        return groups;
    }

    /**
     * 把好友进行分组
     */
    public List<FriendGroupBean> groupFriends(List<FriendBean> friends) {
        List<FriendGroupBean> groups = new ArrayList<FriendGroupBean>();
        // A null input becomes an empty list, so the result still holds the "!" group with the
        // inserted entry.
        if (friends == null) {
            friends = new ArrayList<FriendBean>();
        }
		/*
		 * 这里增加一个“新的朋友”节点
		 */
        friends.add(0, new FriendBean("新的朋友", "!", 1));

        // The map is rebuilt on each call, with "!" fixed at index 0 before any friend is placed;
        // the caller's list is changed, since the 新的朋友 entry was inserted at its front.
        groupIndexMap.clear();
        groupIndexMap.put("!", 0);
        groups.add(new FriendGroupBean("!"));
        for (FriendBean bean : friends) {
            // Starred friends get sort name # but always go into the first group, never into the #
            // group.
            if (bean.getStar() == 1) {
                bean.setSortName("#");
                // 把星标节点放在第一个分组中
                groups.get(0).getData().add(bean);
                continue;
            }

            // 获取昵称
            String sectionText = bean.getFriendName();
            // A friend with no display name gets sort name z and is skipped, so it lands in no
            // group.
            if (sectionText == null || sectionText.length() < 1) {
                bean.setSortName("z");
                continue;
            }
            // With no pinyin the key is #; otherwise it is the first pinyin character, for example
            // zhang gives z.
            if (StringUtils.isEmpty(bean.getPinyin())) {
                bean.setSortName("#");
            } else {
                bean.setSortName(bean.getPinyin().substring(0, 1));
            }

            // New keys append a group and record its index; for example pinyin zhang, li, zoe
            // creates z and then l after "!", and zoe joins the existing z group.
            if (!groupIndexMap.containsKey(bean.getSortName())) {
                groups.add(new FriendGroupBean(bean.getSortName()));
                groupIndexMap.put(bean.getSortName(), groups.size() - 1);
            }
            // 获取指定分组，然后添加到此分组中
            int groupIndex = groupIndexMap.get(bean.getSortName());
            if (groupIndex >= 0 && groupIndex < groups.size()) {
                groups.get(groupIndex).getData().add(bean);
            }
        }

        return groups;
    }

    /**
     * init passes this to setDataLoader.
     */
    private HostDataLoader messageCallback = new FriendsMessageCallback(this);

    /*****************************跳转到指定的项*******************************/
    @Override
    public void onTouchingLetterChanged(final String key) {
        // Ignored while searching, when setSearchState has hidden the side bar.
        if (!isSearching) {
            // 获取到首字母追加一个蒙层显示当前的分组节点在整个列表中的位置
            boolean isNeedLocation = !"-1".equals(key);
            fastSlideShadow.setText(isNeedLocation ? key : "");
            if (isNeedLocation) {
                // A letter with no group does nothing, so the list stays where it is.
                if (groupIndexMap.containsKey(key)) {
                    int index = groupIndexMap.get(key);
                    if (index >= 0) {
                        friendsListView.setSelectedGroup(index);
                    }
                }
            } else {
                friendsListView.resetPinnedHeader();
                friendsListView.setSelectedGroup(-1);
            }
        }

    }
    @Override
    public void onTouchStart() {
        fastSlideShadow.setVisibility(View.VISIBLE);
    }
    @Override
    public void onTouchEnd() {
        // Fades the letter overlay out over 200 ms, with HideAmViewTask as the end callback.
        ViewAnimator.alpha(fastSlideShadow, 1.0F, 0.0F, new HideAmViewTask(this,
                200L));
    }

    /**
     * 切换检索状态，检索时隐藏快速跳转View
     * @param state 1 表示正在检索
     */
    public void setSearchState(int state) {
        // Only state 1 counts as searching.
        isSearching = state == 1;
        if (fastSlideView != null) {
            if (isSearching) {
                fastSlideView.setVisibility(View.INVISIBLE);
            } else {
                fastSlideView.setVisibility(View.VISIBLE);
            }
        }
        // Leaving search expands every group again and refreshes the pinned header.
        if (!isSearching && friendsListView != null && friendsAdapter != null) {
            for (int i = 0; i < friendsAdapter.getGroupCount(); i++) {
                friendsListView.expandGroup(i);
            }
            friendsListView.refreshPinnedHeader();
        }
    }

    @Override
    protected void handleMessage(int what, Object data) {
        // Code 10 matches the friend query code in FriendsMessageCallback; a null result is
        // ignored.
        if (what == 10) {
            if (data != null) {
                updateFriendList((List<FriendGroupBean>) data);
            }
        } else if (what == 11) {
            // Code 11 is the debounced keyword message from KeywordTextWatcher; it requests load
            // 10 with the current text.
            loadData(10, keywordInput.getText().toString());
        } else if (what == 21) {
            // Code 21 is the blacklist answer: "OK" goes on to deleteFriend, so the friend is also
            // removed; "err" shows a failure and hides the mask; any other value, such as null
            // while the module is loading, only hides the mask.
            if ("OK".equals(data)) {
                deleteFriend();
            } else if ("err".equals(data)) {
                showToast("添加失败");
                findView(R.id.maskBar).setVisibility(View.GONE);
            } else {
                findView(R.id.maskBar).setVisibility(View.GONE);
            }
        } else if (what == 101) {
            selectedNode.setVisibility(View.GONE);
        }
        // Every code, handled here or not, is also passed to the superclass.
        super.handleMessage(what, data);
    }

    @Override
    protected synchronized void onReceiveBroadcast(Context ctx, Intent intent) {
        if ("friends_update_action".equals(intent.getAction())) {
            if (friendsAdapter != null) {
                final View maskBar = findView(R.id.maskBar);
                View progressBar = findView(R.id.progressBar1);
                // The mask and spinner are cleared only when showLoading put the spinner up.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    maskBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                if (pullRefreshView.isRefreshing()) {
                    pullRefreshView.stopRefresh();
                }
                // State 0, also the default when the extra is missing, reloads the list from the
                // store. Any other state shows the failure view only when the list holds at most
                // one group, and tapping that view retries through showLoading.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    findView(R.id.findFriendFail).setVisibility(View.GONE);
                    loadFriends();
                } else {
                    if (friendsAdapter != null && friendsAdapter.getGroupCount() <= 1) {
                        bindClick(R.id.findFriendFail).setVisibility(View.VISIBLE);
                    }
                }
            }
            // Enables the keyword box again after FriendsRefreshListener disabled it, on every
            // friends_update_action.
            if (keywordInput != null) {
                keywordInput.setEnabled(true);
            }
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishWithAnim(R.anim.fade_in, R.anim.push_left_out);
                break;
            /* 点击好友节点 */
            case R.id.friendNode:
                onFriendNodeClick(String.valueOf(v.getTag()).split("_"));
                break;
            case R.id.findFriends:
                openActivity(InviteFriendActivity.class);
                break;
            case R.id.clearSearchText:
                // Clearing the text fires KeywordTextWatcher, which fades this button out and
                // queries again with an empty keyword.
                keywordInput.setText("");
                break;
            case R.id.maskBar:
                if (isSelectedNodeShown()) {
                    setSelectedNodeShown(false);
                }
                break;
            case R.id.findFriendFail:
                showLoading();
                break;
            case R.id.deleteFriendBtn:
                confirmDeleteFriend();
                break;
            case R.id.addFriendToBlackBtn:
                confirmBlacklist();
                break;
            case R.id.addRemarksBtn:
                showRemarksDialog();
                break;
            case R.id.sendMessage:
                sendMessage();
                break;
            case R.id.findMessage:
                openPersonCenter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onToggle(boolean isHot) {
        // Driven by the keyword box's hint state: true shows the hint tip and false removes it.
        hintTipView.setVisibility(isHot ? View.VISIBLE : View.GONE);
    }

    // 查询关键字的变化监听器
    private TextWatcher keywordWatcher = new KeywordTextWatcher(this);

    // 监听网络请求回应消息的回调
    private HttpCallback requestCallback = new RemarkSaveTask(this);

    /**
     * 更新新好友提示
     */
    private void updateUnreadNumber() {
        // Runs only when groups exist and the application's cacheBool flag is set; then, as in
        // updateFriendList, the first child of group 0 gets the stored apply count.
        if (friendsAdapter != null && friendsAdapter.getGroupCount() > 0 &&
                PribeLorApplication.cacheBool) {
            String applyNumber = readPreference("APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY");
            if (applyNumber != null) {
                FriendBean bean = friendsAdapter.getFriendGroup(0).getData().get(0);
                bean.setUnreadNumber(StringUtils.parseInt(applyNumber, 0));
                friendsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the new-friend badge each time the fragment comes back to the foreground.
        updateUnreadNumber();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The adapter and the image loader are released before the superclass teardown.
        if (friendsAdapter != null) {
            friendsAdapter.recycle();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        String[] values = String.valueOf(v.getTag()).split("_");
        // Tag 0_0 is the slot updateFriendList uses for the apply count, so it gets no action
        // panel; the long press is consumed in every case.
        if ("0".equals(values[0]) && "0".equals(values[1])) {
            return true;
        } else if (values.length == 2) {
            groupPosition = StringUtils.parseInt(values[0], -1);
            childPosition = StringUtils.parseInt(values[1], -1);
            showFriendCard();
        }
        return true;
    }

    @Override
    public void onScaleEvent(MotionEvent ev) {
        // Each touch-down on the list closes the soft keyboard if it is showing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (AppUtils.isKeyboardShown(context)) {
                AppUtils.hideKeyboardForBinder(context, keywordInput.getWindowToken());
            }
        }
    }
}
