/*
 * Lets the user pick who receives a video and then sends it: to the circle groups of all friends,
 * to individually checked friends, or to a live channel picked in ReleaseToLiveActivity. initData
 * reads the thumbnail and video paths, builds the comma-terminated toGroupIds from the user's
 * friend IM groups (or sets "-1" and schedules a friend sync when there are none) and shows the
 * thumbnail. submitRelease picks the target and a type code; when both paths are already http URLs
 * it sends the messages directly, otherwise it calls releaseVideo and continues in onResponse.
 * Messages go through sendCircleMessages in friends mode and sendChatMessages otherwise, after
 * which finishAnim runs and AppUtils.finishActivities is called for VideoPlayerActivity. The
 * friend list is refilled whenever the "friends_update_action" broadcast arrives.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FriendCheckListener;
import com.pribelor.magics.adapter.FriendSelectAdapter;
import com.pribelor.magics.api.CircleApi;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.IdEncodeException;
import com.pribelor.magics.utils.IdEncoder;
import com.pribelor.magics.utils.StringUtils;
import com.pribelor.magics.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.anim.AnimUtils;
import com.dratatec.basic.anim.AnimationDelay;
import com.dratatec.basic.anim.Animations;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.LNotBoringActionBarView2;
import com.dratatec.basic.views.TouchEventListener;
import com.dratatec.basic.views.FractionListener;
import com.dratatec.basic.views.anim.ListItemAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoReleaseActivity extends BaseActivity implements ResponseListener {
    /**
     * Animated out when the all-friends list expands and back in when the search results are
     * shown.
     */
    View selectedNode;
    View doneButton;
    FriendSelectAdapter friendsAdapter;
    ListView friendsListView;
    LinearLayout selectedFriendsList;
    EditText searchEditText = null;
    LinearLayout searchView = null;
    FriendDao friendStore;
    ImageView checkBox;
    ImageView headImage;
    /**
     * True after the all-friends node has expanded the list; it decides between circle messages
     * and chat messages.
     */
    private boolean friendsMode;
    /**
     * Set only in onActivityResult, and it takes precedence over both friend modes in
     * submitRelease.
     */
    private boolean liveMode;
    /**
     * Comma-terminated group list; groups "g1" and "g2" give "g1,g2,". Holds "-1" while the user
     * has no friend IM groups.
     */
    private String toGroupIds;
    private String liveImGroups;
    private String imagePath;
    private String videoPath;
    /**
     * Copied into every message and passed to releaseVideo along with the paths.
     */
    int videoWidth;
    int videoHeight;
    private RequestManager uploadManager;
    boolean isForward = false;

    private FractionListener stateListener = new ActionBarStateListener(this);
    FriendCheckListener friendSelectListener = new FriendSelectListener(this);
    private View.OnFocusChangeListener focusListener = new SearchFocusListener(this);
    private TouchEventListener touchListener = new TouchInterceptListener(this);
    private TextWatcher searchWatcher = new SearchTextWatcher(this);

    /**
     * Keyed by friend id; submitRelease encodes the keys into group ids, and sendChatMessages
     * builds one message per value.
     */
    Map<String,FriendBean> selectedFriends = new HashMap<>();

    private ListItemAnimator selectedAdapter;

    /**
     * Receives "friends_update_action", which the friend sync started in initData sends when it
     * ends.
     */
    public VideoReleaseActivity() {
        super("friends_update_action");
    }

    public static void start(Activity activity,String imagePath,String videoPath,boolean isForward){
        Intent intent = new Intent(activity,VideoReleaseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra:imagePath",imagePath);
        bundle.putString("extra:videoPath",videoPath);
        bundle.putBoolean("extra:isForward",isForward);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Called straight after startActivity so the new screen uses the push-in transition.
        activity.overridePendingTransition(R.anim.push_right_in,R.anim.fade_out);
    }

    /**
     * Builds one chat message per selected friend, all with the same messageId and media URLs, and
     * hands the batch to BasicService under a random UUID task key.
     */
    private void sendChatMessages(String messageId,String thumbUrl,String videoUrl){
        UserInfoBean user = PribeLorApplication.getUser(this);
        List<ChatMessageBean>messageBeans = new ArrayList<>();
        Collection<FriendBean> friends = selectedFriends.values();
        // With no selected friends no task is started at all.
        if(friends.size()<=0) return;
        for(FriendBean friend:friends){
            ChatMessageBean messageBean = new ChatMessageBean();
            try {
                // A friend whose id cannot be encoded is skipped, and the others are still sent.
                messageBean.setToId(IdEncoder.encode(friend.getId()));
            } catch (IdEncodeException e) {
                e.printStackTrace();
                continue;
            }
            messageBean.setFromAvatar(user.getUserIcon());
            messageBean.setFromName(user.getUserName());
            messageBean.setFromId(user.getId());
            messageBean.setId(messageId);
            messageBean.setVideoThumbUrl(thumbUrl);
            // The thumbnail URL is written both as the message URL and as the video thumbnail.
            messageBean.setUrl(thumbUrl);
            messageBean.setVideoPath(videoUrl);
            messageBean.setLbsLongitude(PribeLorApplication.getInstance().getLocalLongitude()+"");
            messageBean.setLbsLatitude(PribeLorApplication.getInstance().getLocalLatitude()+"");
            messageBean.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
            messageBean.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
            messageBean.setWidth(videoWidth);
            messageBean.setHeight(videoHeight);
            messageBean.setCreateTime(System.currentTimeMillis() + "");
            messageBeans.add(messageBean);

        }
        BasicService.startTask(this, UUID.randomUUID().toString(), new ChatSendCallback(this,messageBeans));

    }

    /**
     * Builds one circle message per comma-separated entry of toGroupIds, stores a copy of the
     * first one locally with full service image URLs, and then sends the batch to the server
     * unless the user's circle setting is "-1".
     */
    private void sendCircleMessages(String messageId,String thumbUrl,String videoUrl){
        UserInfoBean user = PribeLorApplication.getUser(this);
        List<CircleMessageBean>circleMessages = new ArrayList<>();
        // String.split drops trailing empty strings, so "g1,g2," gives two entries and "-1" gives
        // one.
        String[]splites = toGroupIds.split(",");
        for(String splite:splites){
            CircleMessageBean messageBean = new CircleMessageBean();
            messageBean.setFromAvatar(user.getUserIcon());
            messageBean.setFromName(user.getUserName());
            messageBean.setFromId(user.getId());
            messageBean.setToId(splite);
            messageBean.setVideoPath(videoUrl);
            messageBean.setUrl(thumbUrl);
            messageBean.setVideoThumbUrl(thumbUrl);
            messageBean.setLbsLongitude(PribeLorApplication.getInstance().getLocalLongitude() + "");
            messageBean.setLbsLatitude(PribeLorApplication.getInstance().getLocalLatitude() + "");
            messageBean.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
            messageBean.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
            messageBean.setId(messageId);
            messageBean.setCreateTime(System.currentTimeMillis() + "");
            messageBean.setWidth(videoWidth);
            messageBean.setHeight(videoHeight);
            circleMessages.add(messageBean);
        }
        // Only the first message is saved locally, as a single entry for the sender's own view,
        // followed by a broadcast announcing the new message.
        CircleMessageBean message = circleMessages.get(0);
        if(message != null){
            PribeLorApplication application = PribeLorApplication.getInstance();
            ChatMessageDao model = new ChatMessageDao(application);
            CircleMessageBean bean = new CircleMessageBean(message);
            bean.setUrl(ServiceCodes.getServiceImageUrl(message.getVideoThumbUrl()));
            bean.setVideoThumbUrl(ServiceCodes.getServiceImageUrl(message.getVideoThumbUrl()));
            bean.setVideoPath(message.getVideoPath());
            model.saveCircleMessage(bean, true);
            Intent intent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
            sendBroadcast(intent);
        }
        // "-1" means the circle is not shared
        String circle = Constant.getCircleRegionLocalKey(PribeLorApplication.getCachedUser().getId());
        // A cached region value takes precedence; without one, the user's momentPrivacy is used,
        // so a cached "0" sends the messages even if momentPrivacy is -1. The local save above
        // happens either way.
        String result = queryCache(circle);
        String ret = result == null ? PribeLorApplication.getCachedUser().getMomentPrivacy()+"":result;
        if(!"-1".equals(ret)) {
            CircleApi.send(this,circleMessages.toArray(new CircleMessageBean[circleMessages.size()]));
        }
    }

    /**
     * Inflates the list header holding the live-channel node and the all-friends node; both route
     * clicks to onViewClick, where the "-1" tag tells the all-friends node apart.
     */
    final View createHeaderView(){
        View headerView = getLayoutInflater()
                .inflate(R.layout.friends_selected_list_head_view, friendsListView, false);
        View fNode = headerView.findViewById(R.id.fNode);
        headerView.findViewById(R.id.lNode).setOnClickListener(this);
        // the tag "-1" marks the "all friends" node
        fNode.setTag("-1");
        checkBox = (ImageView) headerView.findViewById(R.id.checkBox);
        checkBox.setBackgroundResource(R.mipmap.check_off);
        fNode.setOnClickListener(this);
        return headerView;
    }

    /**
     * Enters friends mode: search is disabled and, when the adapter has items, the list animator
     * runs; friendsAdapter must already be set by showSearchResults or receiver. The
     * selected-friends strip animates out over 120 ms, and ExpandAnimationListener handles the end
     * of that animation.
     */
    private void expandFriendList(){
        checkBox.setImageResource(R.mipmap.check_on);
        friendsMode = true;
        searchEditText.setEnabled(false);
        if(friendsAdapter.getCount()>0){
            if(selectedAdapter == null){
                selectedAdapter = new ListItemAnimator(friendsListView, friendsAdapter, null);
            } else {
                selectedAdapter.setAdapter(friendsAdapter);
            }
            selectedAdapter.start();
        }
        Animation animation = Animations.createOutAnimation(120);
        animation.setAnimationListener(new ExpandAnimationListener(this));
        selectedNode.startAnimation(animation);
    }

    /**
     * Leaves friends mode and lists friends whose names match the current search text. A null
     * query result keeps the previous adapter.
     */
    private void showSearchResults(){
        checkBox.setImageResource(R.mipmap.check_off);
        friendsMode = false;
        List<FriendBean> friends = friendStore.findFriendsByName(searchEditText.getText().toString());
        if(friends!=null) {
            if(friendsAdapter!=null) {
                // The old adapter is recycled before it is replaced.
                friendsAdapter.recycle();
            }
            friendsAdapter = new FriendSelectAdapter(this, friends, this,friendSelectListener);
            friendsListView.setAdapter(friendsAdapter);
            // The list is refreshed 300 ms later through MSG_REFRESH_LIST_VIEW, handled in
            // handleMessage.
            this.securityHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST_VIEW,300);
        }
        searchEditText.setEnabled(true);
        searchEditText.requestFocus();
        AnimationSet animation = Animations.createInAnimation(120);
        selectedNode.setVisibility(View.VISIBLE);
        selectedNode.startAnimation(animation);
    }

    /**
     * Chooses targets and type: live uses the channel's IM groups (type 1), friends mode uses
     * toGroupIds (type 0), and otherwise the encoded ids of the selected friends are used (type
     * 2). An empty target string does nothing, with no feedback.
     */
    private void submitRelease(){
        String groupIds = "";
        // 1: live channel, 0: all friends' circle, 2: selected friends
        int type;
        if(liveMode){
            groupIds = liveImGroups;
            type = 1;
        }else if(friendsMode){
            // toGroupIds may still be "-1" from initData; it is rebuilt here in case the friend
            // sync has filled the user's groups since. If no groups exist yet, "-1" is sent as is.
            if("-1".equals(toGroupIds)){
                List<String> imGroups = PribeLorApplication.getUser(this).getFriendImGroups();
                if(imGroups!=null&&imGroups.size()>0){
                    toGroupIds ="";
                    for(String group:imGroups){
                        toGroupIds+=group+",";
                    }
                }
            }
            groupIds = toGroupIds;
            type = 0;
        }else {
            // Each selected id is encoded and comma-terminated, for example "a,b,". Ids that fail
            // to encode are left out.
            for(String key :selectedFriends.keySet()){
                try {
                    groupIds += IdEncoder.encode(key)+",";
                } catch (IdEncodeException e) {
                    e.printStackTrace();
                }
            }
            type = 2;
        }
        // The done button fades out and the mask and progress bar appear; onFailure and onResponse
        // restore them when an upload fails.
        if(!groupIds.equals("")) {
            AnimUtils.alpha(doneButton,1F,0F, new HideAnimationListener(this, 120));
            getView(R.id.mask).setVisibility(View.VISIBLE);
            View progress = getView(R.id.progressBar1);
            progress.setVisibility(View.VISIBLE);
            AnimUtils.alpha(progress,0F,1F,new AnimationDelay(150));

            // both files already on the server: only the messages are sent
            if (StringUtils.isHttpUrl(imagePath)&& StringUtils.isHttpUrl(videoPath)) {
                // On the direct path the cached user's id is used as the message id, because there
                // is no upload reply to supply one.
                String imgId = PribeLorApplication.getCachedUser().getId();
                if (friendsMode) {
                    sendCircleMessages(imgId, imagePath, videoPath);
                } else {
                    sendChatMessages(imgId, imagePath, videoPath);
                }
                ToastUtils.show(this,R.string.send_success_text);
                sendBroadcast(new Intent("broadcase:photo_forward_succ"));
                AppUtils.finishActivities(VideoPlayerActivity.class);
                finishAnim();
            }else {
                // The result arrives in onResponse or onFailure through the listener set in
                // initData.
                uploadManager.releaseVideo(imagePath,videoPath,type,videoWidth,videoHeight,groupIds);
            }

        }
    }

    /**
     * The mask is removed at once, while the progress bar fades out over 150 ms through
     * ProgressHideListener.
     */
    private void hideProgress(){
        getView(R.id.mask).setVisibility(View.GONE);
        View progress = getView(R.id.progressBar1);
        AnimUtils.alpha(progress,1F,0F,new ProgressHideListener(this,150,progress));
    }

    /**
     * The extras bundle is read without a null check, so start must have been used to launch this
     * activity.
     */
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        imagePath = bundle.getString("extra:imagePath");
        videoPath = bundle.getString("extra:videoPath");
        isForward = bundle.getBoolean("extra:isForward");
        List<String> imGroups = PribeLorApplication.getUser(this).getFriendImGroups();
        if(imGroups == null ||imGroups.size()==0){
            toGroupIds = "-1";
            FriendDao.scheduleFriendUpdateTask(this, null);
        }else {
            toGroupIds = "";
            for(String group:imGroups){
                toGroupIds+=group+",";
            }
        }
        uploadManager = RequestManager.getInstance(getApplicationContext());
        uploadManager.setResponseListener(this);

        String imagePath = StringUtils.isHttpUrl(this.imagePath)
                ? this.imagePath: "file://"+this.imagePath;
        ImageLoader.getInstance().displayImage(imagePath,headImage,new ImageLoadListener(this));
        startClickSleepTime(350);
        friendStore = new FriendDao(this);
        // Starts every launch with no friends selected.
        selectedFriends.clear();
    }

    @Override
    protected void initViews() {
        doneButton = setOnClickListener(R.id.doneBtn);
        friendsListView = (ListView) getView(R.id.friendsListView);
        selectedNode = getView(R.id.selectedNode);
        selectedFriendsList = (LinearLayout) getView(R.id.selFriendsList);
        LNotBoringActionBarView2 notBoringActionBarView = (LNotBoringActionBarView2) getView(R.id.friendsNode);
        notBoringActionBarView.setOnStateListener(stateListener);
        notBoringActionBarView.setOnInterceptTouchEventListener(touchListener);
        notBoringActionBarView.setHeaderHeight(0);
        notBoringActionBarView.refreshLayout();

        headImage = (ImageView) getView(R.id.headImage);

        searchView = (LinearLayout) View.inflate(this, R.layout.release_search_view, null);
        searchEditText = (EditText) searchView.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnFocusChangeListener(focusListener);
    }

    /**
     * Equals the case 3 handled in handleMessage.
     */
    private final static int MSG_REFRESH_LIST_VIEW = 3;

    @Override
    protected void handleMessage(int msg, Object data) {
        switch (msg){
            case 3:friendsAdapter.notifyDataSetChanged();break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 98 is the request code used for ReleaseToLiveActivity in onViewClick. All three extras
        // are needed before live mode is set and the video is submitted at once; otherwise an
        // error message is shown.
        if(requestCode == 98 && resultCode == Activity.RESULT_OK && data != null){
            channelId = data.getStringExtra("channel_id");
            channelName = data.getStringExtra("channel_name");
            liveImGroups = data.getStringExtra("listImGroup");
            if(channelId!=null&&liveImGroups!=null&&channelName!=null) {
                liveMode = true;
                submitRelease();
            }else {
                showShort("直播数据加载失败，请稍后重试！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
    }

    /**
     * Restores the done button and removes the progress so the user can try again.
     */
    @Override
    public void onFailure(String err, int status, int requestCode) {
        hideProgress();
        doneButton.setVisibility(View.VISIBLE);
        AnimUtils.alpha(doneButton,0F,1F,new AnimationDelay(120));
        showShort(getString(R.string.send_error_text));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finishAnim for the exit animation, and repeated key events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // The response is expected as {"entities":[{"id","url_img","url_video"}]}. A parse failure
        // restores the UI so the user can retry.
        if(response instanceof String){
            try {
                JSONObject result = new JSONObject((String) response);
                JSONObject entity = result.getJSONArray("entities").getJSONObject(0);
                String id = entity.getString("id");
                String thumbUrl = entity.getString("url_img");
                String url = entity.getString("url_video");
                // The routing here matches submitRelease's direct path: circle messages in friends
                // mode and chat messages otherwise, using the id and URLs from the server.
                if (friendsMode) {
                    sendCircleMessages(id,thumbUrl,url);
                }else {
                    sendChatMessages(id,thumbUrl,url);
                }
                // The selection is cleared before the activity closes.
                selectedFriends.clear();
                selectedFriendsList.removeAllViews();
                friendsAdapter.clearChecks();
                hideProgress();
                ToastUtils.show(this,R.string.send_success_text);
                sendBroadcast(new Intent("broadcase:photo_forward_succ"));
                finishAnim();
                AppUtils.finishActivities(VideoPlayerActivity.class);
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgress();
                doneButton.setVisibility(View.VISIBLE);
                AnimUtils.alpha(doneButton,0F,1F,new AnimationDelay(120));
                showShort(getString(R.string.send_error_text));
            }
        }else {
            // A response that is not a String counts as a failed upload, and the done button comes
            // back for a retry.
            hideProgress();
            showShort(getString(R.string.image_upload_err_text));
            doneButton.setVisibility(View.VISIBLE);
            AnimUtils.alpha(doneButton,0F,1F,new AnimationDelay(120));
        }
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()){
            case R.id.doneBtn:
                submitRelease();
                break;
            case R.id.lNode:
                startActivityForResult(new Intent(this,ReleaseToLiveActivity.class),98);
                overridePendingTransition(R.anim.scale_in_anim,R.anim.fade_out);
                break;
            case R.id.fNode:
                // The "-1" tag marks the all-friends node and switches between the two modes. Any
                // other tag is parsed as an int, with -1 when parsing fails, and the check at that
                // position is toggled.
                if("-1".equals(view.getTag())){
                    if(friendsMode){
                        showSearchResults();
                    }else {
                        expandFriendList();
                    }
                }else {
                    friendsAdapter.toggleCheck(com.dratatec.basic.util.StringUtils.toInt(String.valueOf(view.getTag()), -1));
                }
                break;
        }
    }

    private String channelId = "",channelName;

    /**
     * Synchronized so overlapping broadcasts do not interleave the clear and refill. A null name
     * loads all friends, which are sorted with FriendComparator, and a null result becomes an
     * empty list. Before any adapter exists the data is dropped.
     */
    @Override
    protected synchronized void receiver(Context context, Intent intent) {
        if("friends_update_action".equals(intent.getAction())){
            List<FriendBean> update = friendStore.findFriendsByName(null);
            if(update==null){
                update = new ArrayList<>();
            }else if(update.size()>0){
                Collections.sort(update, new FriendComparator(this));
            }
            if(friendsAdapter!=null) {
                friendsAdapter.clearData();
                friendsAdapter.setData(update);
                friendsAdapter.notifyDataSetChanged();
            }
        }
    }
}
