/*
 * Profile and settings tab. initViews binds the buttons, the push-silence switch and the
 * circle-region dialog, shows the user's name, account, gender icon and round avatar, and starts
 * measuring the cache. Background tasks go through CacheSizeCallback as the data loader: task 1
 * reports the size, task 2 clears the cache, and onRemoteResult updates the screen for each.
 * Choosing a region radio button posts the new privacy through the shared CircleRegionSaver, and
 * the static selectedPrivacy carries the value to it. The other buttons open screens or confirm
 * dialogs.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.CompletionListener;
import com.pribelor.magics.view.StandardDialog;
import com.dratatec.basic.BaseFragment;
import com.dratatec.basic.HostDataLoader;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.views.LSlipSwitch2;
import com.dratatec.basic.views.SwitchStateListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MyProfileFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, SwitchStateListener {
    /**
     * Shared by every privacy save; it is built once in the constructor with this fragment as
     * owner.
     */
    private HttpCallback regionSaveCallback;
    private LSlipSwitch2 silentSwitch;
    private ImageLoader loader;
    private CompletionListener dialogListener;
    private StandardDialog circleRegionDialog;
    private RadioGroup regionGroup;
    private HostDataLoader cacheCallback;
    /**
     * One-shot flag: set before a programmatic radio check so that the next onCheckedChanged skips
     * the network request, and cleared by that call.
     */
    private boolean ignoreCheckChange;
    /**
     * Privacy code of the last radio choice: "0" for region1, "-1" for region3, "1" for any other.
     * It is static so that CircleRegionSaver can persist it after the request.
     */
    static String selectedPrivacy;

    public MyProfileFragment() {
        super();
        this.regionSaveCallback = new CircleRegionSaver(this);
        this.dialogListener = new CircleRegionDialogListener(this);
        this.cacheCallback = new CacheSizeCallback(this);
    }

    /**
     * Does nothing until rootView exists, so an event arriving before inflation changes nothing.
     * The badge shows only when the stored praise flag is exactly "true"; a missing value hides
     * it.
     */
    private void updatePraiseBadge() {
        if(this.rootView != null) {
            if("true".equals(this.getPreference(MyPraiseListActivity.getPraiseLocalKey()))) {
                this.findView(R.id.newPraiseIcon).setVisibility(View.VISIBLE);
            }
            else {
                this.findView(R.id.newPraiseIcon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The spinner stays visible until onRemoteResult receives the result of task 1, the formatted
     * size from CacheSizeCallback.
     */
    private void showCacheProgress() {
        this.findView(R.id.removeCacheProgress).setVisibility(View.VISIBLE);
        this.runTask(1);
    }

    /**
     * Runs from initViews and again on every user-info update broadcast; it needs loader, which
     * initViews creates first.
     */
    private void loadUserInfo() {
        UserInfoBean user = PribeLorApplication.getUser(this.context);
        ((TextView)this.findView(R.id.username)).setText(user.getUserName());
        ((TextView)this.findView(R.id.accountNumber)).setText(String.valueOf("\u54c8\u56fe\u8d26\u53f7\uff1a" + user.getHuId()));
        ImageView sexImage = (ImageView)this.findView(R.id.sexImage);
        // Gender "0" selects the male icon; any other value, including null, selects the female
        // one.
        if("0".equals(user.getGender())) {
            sexImage.setImageResource(R.drawable.age_man_small_ic);
        }
        else {
            sexImage.setImageResource(R.drawable.age_woman_small_ic);
        }

        ImageView headImage = (ImageView)this.findView(R.id.headImage);
        // A tap on the avatar reaches handleClick, which sends message 21.
        headImage.setOnClickListener(this);
        int headSize = this.context.getResources().getDimensionPixelSize(R.dimen.home_my_head_view_size);
        String baseName = FileNameUtil.getBaseName(user.getUserIcon());
        // The request is keyed by the icon's base name plus "_head", decoded at the
        // home_my_head_view_size width, and carries the original-image service URL as its
        // fallback.
        this.loader.load(new HeadImageLoader(this, baseName + "_head", user.getUserIcon(), headImage, baseName, 0).setWidth(headSize).setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(user.getUserIcon())));
    }

    /**
     * onEvent handles message 21 by requesting data for case 3, but only while the fragment is
     * resumed.
     */
    private void requestAvatarUpdate() {
        this.sendMessage(21, null);
    }

    /**
     * Confirming hands off to ClearCacheConfirmListener, which starts deletion task 2.
     */
    private void confirmClearCache() {
        DialogUtil.showConfirm(this.context, this.getString(R.string.operation_tips_text), "\u60a8\u786e\u5b9a\u8981\u6e05\u9664\u7f13\u5b58\u4fe1\u606f\u5417\uff1f", new ClearCacheConfirmListener(this));
    }

    private void confirmLogout() {
        DialogUtil.showConfirm(this.context, this.getString(R.string.operation_tips_text), this.context.getResources().getString(R.string.logout_hint), new LogoutConfirmListener(this));
    }

    /**
     * Falls back to the user's momentPrivacy when no choice has been saved locally. For example, a
     * stored "-1" selects region3, while "1" or any unknown value selects region2. If the target
     * is already checked, the flag stays unset because no change event will follow.
     */
    private void showCircleRegionDialog() {
        String privacy = new SharedPrefsHelper(this.context).getString("client_info_cache_file", Constant.getCircleRegionLocalKey(PribeLorApplication.getUser(this.context).getId()));
        if(privacy == null) {
            privacy = "" + PribeLorApplication.getUser(this.context).getMomentPrivacy();
        }

        int checkedId = this.regionGroup.getCheckedRadioButtonId();
        int targetId = "0".equals(privacy) ? R.id.region1 : ("-1".equals(privacy) ? R.id.region3 : R.id.region2);
        if(targetId != checkedId) {
            // the programmatic check must not trigger a save request
            this.ignoreCheckChange = true;
            ((RadioButton)this.regionGroup.findViewById(targetId)).setChecked(true);
        }

        // The dialog opens whether or not the selection changed; message 11 follows.
        this.circleRegionDialog.show();
        this.sendMessage(11, null);
    }

    @Override
    protected void initViews() {
        // The action registered here is the one onReceive checks before reloading user info.
        this.registerActions(new String[]{"MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"});
        this.setRefreshInterval(600);
        this.bindClickById(R.id.myCircleBtn);
        this.bindClickById(R.id.editBtn);
        this.bindClickById(R.id.buildSSO);
        this.bindClickById(R.id.feedbackBtn);
        this.bindClickById(R.id.aboutMagicsBtn);
        this.bindClickById(R.id.editPassword);
        this.bindClickById(R.id.myCircleRegion);
        this.bindClickById(R.id.myBlacklist);
        this.bindClickById(R.id.myPraiseBtn);
        this.bindClickById(R.id.clearCacheBtn);
        this.bindClickById(R.id.logout);
        this.bindClickById(R.id.silentNode);
        this.silentSwitch = (LSlipSwitch2)this.findView(R.id.silentBtn);
        this.silentSwitch.setDrawables(new int[]{R.drawable.settings_slip_switch_bg_off, R.drawable.settings_slip_switch_bg_on}, new int[]{R.drawable.settings_thumb_off, R.drawable.settings_thumb_on});
        this.silentSwitch.setOnStateChangeListener(this);
        // The switch starts off; when push messages are silenced, message 7 is posted 1500 ms
        // later, and onRemoteResult turns the switch on for a 7.
        this.silentSwitch.setState(0);
        if(PribeLorApplication.isSysPushMessageSilent(PribeLorApplication.getInstance())) {
            this.handler.sendEmptyMessageDelayed(7, 1500);
        }

        this.circleRegionDialog = (StandardDialog)this.findView(R.id.circleRegionDialog);
        this.circleRegionDialog.setAnimationType(2);
        this.circleRegionDialog.setOnStateListener(this.dialogListener);
        // The region RadioGroup is taken as the dialog's first child view.
        this.regionGroup = (RadioGroup)this.circleRegionDialog.getChildAt(0);
        this.regionGroup.setOnCheckedChangeListener(this);
        // The order below matters: loader must exist before loadUserInfo, and the data loader must
        // be set before showCacheProgress runs task 1.
        this.loader = new ImageLoader(this.context, 1);
        this.loadUserInfo();
        this.setDataLoader(this.cacheCallback);
        this.updatePraiseBadge();
        this.showCacheProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.inflate(inflater, container, R.layout.layout_home_my);
    }

    @Override
    public Object onEvent(int what, Object data) {
        // Message 1 refreshes the praise badge; every path returns null.
        if(what == 1) {
            this.updatePraiseBadge();
        }
        else if((what == 21) && (this.isResumed)) {
            this.requestData(3, data);
        }

        return null;
    }

    @Override
    public void onSwitchChanged(int state, View view, float position) {
        switch(view.getId()) {
            case R.id.toggle1:{
                // A switch position of exactly 0 stores the silent state "0"; any other position
                // stores "1".
                if(position == 0f) {
                    PribeLorApplication.resetSysPushMessageSilentState(this.context, "0");
                }
                else {
                    PribeLorApplication.resetSysPushMessageSilentState(this.context, "1");
                }

                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    protected synchronized void onReceive(Context context, Intent intent) {
        // Only the user-info update action is handled; it redraws the name, account, gender icon
        // and avatar.
        if("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION".equals(intent.getAction())) {
            this.loadUserInfo();
        }
    }

    @Override
    protected void handleClick(View view) {
        switch(view.getId()) {
            case R.id.headImage:{
                this.requestAvatarUpdate();
                break;
            }
            case R.id.myPraiseBtn:{
                IntentUtil.startActivity(this.context, MyPraiseListActivity.class);
                break;
            }
            case R.id.myCircleBtn:{
                IntentUtil.startActivity(this.context, MyCircleActivity.class);
                break;
            }
            case R.id.editBtn:{
                IntentUtil.startActivity(this.context, EditActivity.class);
                break;
            }
            case R.id.buildSSO:{
                IntentUtil.startActivity(this.context, BindSSOActivity.class);
                break;
            }
            case R.id.editPassword:{
                IntentUtil.startActivity(this.context, EditPasswordActivity.class);
                break;
            }
            case R.id.myCircleRegion:{
                this.showCircleRegionDialog();
                break;
            }
            case R.id.myBlacklist:{
                IntentUtil.startActivity(this.context, MyBlackListActivity.class);
                break;
            }
            case R.id.clearCacheBtn:{
                this.confirmClearCache();
                break;
            }
            case R.id.silentNode:{
                // Tapping the whole row flips the switch to the opposite of its checked state.
                if(this.silentSwitch.isChecked()) {
                    this.silentSwitch.setOff();
                }
                else {
                    this.silentSwitch.setOn();
                }

                break;
            }
            case R.id.aboutMagicsBtn:{
                IntentUtil.startActivity(this.context, AboutHatuActivity.class);
                break;
            }
            case R.id.feedbackBtn:{
                IntentUtil.startActivity(this.context, FeedbackActivity.class);
                break;
            }
            case R.id.logout:{
                this.confirmLogout();
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    protected void onRemoteResult(int what, Object result) {
        // Results that arrive while the fragment is not resumed are ignored.
        if(this.isResumed) {
            if(what == 1) {
                this.findView(R.id.removeCacheProgress).setVisibility(View.GONE);
                // Task 1 yields null for an empty cache, shown as "0MB"; otherwise the two-decimal
                // string gets the suffix, e.g. "5.00MB".
                if(result == null) {
                    this.setTextById(R.id.cacheNumber, "0MB");
                }
                else {
                    this.setTextById(R.id.cacheNumber, result + "MB");
                }
            }
            else if(what == 2) {
                this.showToast(this.getString(R.string.delete_success_text));
                // CircleHistoryView.onData reloads on this action, so the circle list reflects the
                // deleted tables.
                this.context.sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
                this.setTextById(R.id.cacheNumber, "0MB");
                this.sendMessage(99, null);
            }
            else if(what == 7) {
                this.silentSwitch.setOn();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A pending flag means this change came from showCircleRegionDialog, so it is consumed
        // without sending anything.
        if(this.ignoreCheckChange) {
            this.ignoreCheckChange = false;
        }
        else {
            Map<String, Object> params = new HashMap();
            params.put("access_token", PribeLorApplication.getUser(this.context).getAccessToken());
            // This mapping is the inverse of the one in showCircleRegionDialog, so region1,
            // region2 and region3 round-trip as "0", "1" and "-1".
            switch(checkedId) {
                case R.id.region1:{
                    MyProfileFragment.selectedPrivacy = "0";
                    break;
                }
                case R.id.region3:{
                    MyProfileFragment.selectedPrivacy = "-1";
                    break;
                }
                default:{
                    MyProfileFragment.selectedPrivacy = "1";
                    break;
                }
            }

            // The body is a JSON object; e.g. region3 sends moment_privacy "-1" alongside the
            // user's access_token.
            params.put("moment_privacy", MyProfileFragment.selectedPrivacy);
            StringEntity entity = null;
            try {
                entity = new StringEntity(AppUtils.getGson().toJson(params), "UTF-8");
            }
            catch(java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }

            // The dialog closes before the outcome is known, so a failed save shows only as a
            // toast.
            this.circleRegionDialog.hide();
            // If the UTF-8 entity could not be built, no request is sent and only the fixed error
            // toast appears.
            if(entity == null) {
                Toast.makeText(this.context, "\u6570\u636e\u7f16\u7801\u5904\u7406\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
            }
            else {
                HttpClient2.post(this.context, ServiceCodes.getUserEditCode(), this.regionSaveCallback, entity);
            }
        }
    }
}
