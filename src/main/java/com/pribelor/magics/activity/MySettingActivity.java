/*
 * Settings screen. Slip switches store the silent-push, auto-praise and auto-logo flags in
 * DaoSharedPreferences, rows open other screens, and dialogs handle cache clearing, logout and
 * moment privacy. The cache size is shown through async task 1 and handleMessage case 1, and
 * message 2 runs a FileTask on the cache directory and broadcasts NEW_MESSAGE_ACTION_TYPE_1. The
 * privacy dialog maps three radio buttons to "0", "1" and "-1" and posts the choice to the
 * user-edit service. ignoreCheckChange stops that post when the dialog checks a button itself.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.dialog.ConfirmDialog;
import com.pribelor.magics.view.StandardDialog;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.http.HttpRequests;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.FileTask;
import com.dratatec.basic.views.LSlipSwitch2;
import com.dratatec.basic.views.SwitchStateListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 设置界面
 */
public class MySettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SwitchStateListener {
    /**
     * Set just before loadCircleRegion checks a button itself, so the onCheckedChanged that
     * follows only resets the flag instead of posting.
     */
    private boolean ignoreCheckChange;
    private StandardDialog circleRegionDialog;
    private RadioGroup regionGroup;
    private ConfirmDialog logoutConfirmDialog;
    /**
     * Last privacy value chosen, also handed to UserEditCallback; being static, it is shared by
     * every instance.
     */
    static String momentPrivacy;
    private AsyncCallback settingAsyncCallback = new SettingAsyncCallback(this);

    private LSlipSwitch2 silentSwitch;

    private ConfirmDialog cacheConfirmDialog;


    /**
     * Hands the base class the user-info-update action string.
     */
    public MySettingActivity() {
        super("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION");
    }

    /**
     * 递归删除目录
     *
     * @param file
     *         目录
     */
    private void deleteRecursively(File file) {
        // Regular files are deleted at every depth and other children are descended into; the
        // directories themselves are left in place. A null listing (not a directory, or
        // unreadable) or an empty one ends that branch.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File child : files) {
                if (child.isFile()) {
                    child.delete();
                } else {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * 显示进度并启动异步任务
     */
    private void clearCache() {
        // The progress view made visible here is hidden again in handleMessage case 1, which
        // writes the size as "<msg>MB", or "0MB" when msg is null.
        getView(R.id.removeCacheProgress).setVisibility(View.VISIBLE);
        startAsyncTask(1);
    }

    /**
     * 显示清除缓存对话框
     */
    private void showClearCacheDialog() {
        // The dialog and its ClearCacheListener are built once on first use and then reused.
        if (cacheConfirmDialog == null) {
            cacheConfirmDialog = new ConfirmDialog(this);
            cacheConfirmDialog.setMessage("您确定要清除缓存信息吗?");
            cacheConfirmDialog.setOnConfirmListener(new ClearCacheListener(this));
        }
        cacheConfirmDialog.show();
    }

    /**
     * 显示登出对话框
     */
    private void showLogoutDialog() {
        // Same build-once pattern as the cache dialog, with LogoutListener run on confirm.
        if (logoutConfirmDialog == null) {
            logoutConfirmDialog = new ConfirmDialog(this);
            logoutConfirmDialog.setMessage("确定要退出?");
            logoutConfirmDialog.setOnConfirmListener(new LogoutListener(this));
        }
        logoutConfirmDialog.show();
    }

    private void loadCircleRegion() {
        // The value comes first from the per-user key in the "client_info_cache_file" prefs, and
        // falls back to the user's momentPrivacy turned into text.
        String moment_privacy = new SharedPrefsHelper(this).get("client_info_cache_file", Constant.getCircleRegionLocalKey(PribeLorApplication.getUser(this).getId()));
        if (moment_privacy == null) {
            moment_privacy = "" + PribeLorApplication.getUser(this).getMomentPrivacy();
        }
        // Mapping: "0" checks region1, "-1" checks region3, anything else region2; e.g. a stored
        // "-1" checks region3.
        int checkedId = R.id.region2;
        if ("0".equals(moment_privacy)) {
            checkedId = R.id.region1;
        } else if ("-1".equals(moment_privacy)) {
            checkedId = R.id.region3;
        }
        // The flag is set only on a real change, because setChecked on a button that is already
        // checked fires no callback and would leave the flag set for the user's next pick.
        if (checkedId != regionGroup.getCheckedRadioButtonId()) {
            ignoreCheckChange = true;
            ((RadioButton) regionGroup.findViewById(checkedId)).setChecked(true);
        }
        circleRegionDialog.show();
    }

    @Override
    public void onSwitchChanged(int id, View view, float value) {
        switch (view.getId()) {
            case R.id.toggle1: {
                if (value == 0.0f) {
                    DaoSharedPreferences.getInstance().resetSysPushMessageSilentState(false);
                } else {
                    DaoSharedPreferences.getInstance().resetSysPushMessageSilentState(true);
                }
                break;
            }
            // 自动点赞
            case R.id.praise_switch_toggle: {
                if (value == 0.0f) {
                    DaoSharedPreferences.getInstance().setAutoPraise(false);
                } else {
                    DaoSharedPreferences.getInstance().setAutoPraise(true);
                }
                break;
            }
            // 自动添加logo
            case R.id.emoji_add_switch_toggle: {
                if (value == 0.0f) {
                    DaoSharedPreferences.getInstance().setSettingsAddEmojiLogo(false);
                } else {
                    DaoSharedPreferences.getInstance().setSettingsAddEmojiLogo(true);
                }
                break;
            }

        }
    }

    @Override
    protected void initData() {
        startClickSleepTime(600);
        // When silent mode is stored, message 7 switches silentSwitch on 1.5 s later, after
        // initViews has already set it.
        if (DaoSharedPreferences.getInstance().isSysPushMessageSilent()) {
            securityHandler.sendEmptyMessageDelayed(7, 1500L);
        }
        circleRegionDialog = (StandardDialog) getView(R.id.circleRegionDialog);
        circleRegionDialog.setAnimationType(2);
        // The dialog's first child must be the RadioGroup, or this cast fails.
        regionGroup = (RadioGroup) circleRegionDialog.getChildAt(0);
        regionGroup.setOnCheckedChangeListener(this);
        // The async callback is registered before clearCache starts task 1 on entry.
        setAsynchronous(settingAsyncCallback);
        clearCache();
    }

    @Override
    protected void initViews() {
        // 自动点赞
        LSlipSwitch2 toggle3 = (LSlipSwitch2) getView(R.id.praise_switch_btn);
        toggle3.setImageResources(new int[]{R.mipmap.settings_slip_switch_bg_off, R.mipmap.settings_slip_switch_bg_on}, new int[]{R.mipmap.settings_thumb_off, R.mipmap.settings_thumb_on});
        // Each switch starts off and is switched on only when its stored flag is true.
        toggle3.setState(0);
        toggle3.setOnStateChangeListener(this);
        if (DaoSharedPreferences.getInstance().isAutoPraise()) {
            toggle3.switchOn();
        }
        // 自动添加logo
        LSlipSwitch2 toggle4 = (LSlipSwitch2) getView(R.id.emoji_add_logo_switch);
        toggle4.setImageResources(new int[]{R.mipmap.settings_slip_switch_bg_off, R.mipmap.settings_slip_switch_bg_on}, new int[]{R.mipmap.settings_thumb_off, R.mipmap.settings_thumb_on});
        toggle4.setState(0);
        toggle4.setOnStateChangeListener(this);
        if (DaoSharedPreferences.getInstance().isSettingsAddEmojiLogo()) {
            toggle4.switchOn();
        }
        setOnClickListener(R.id.buildSSO);
        setOnClickListener(R.id.feedbackBtn);
        setOnClickListener(R.id.aboutMagicsBtn);
        setOnClickListener(R.id.editPassword);
        setOnClickListener(R.id.myCircleRegion);
        setOnClickListener(R.id.myBlacklist);
        setOnClickListener(R.id.logout);
        setOnClickListener(R.id.clearCacheBtn);
        setOnClickListener(R.id.silentNode);
        silentSwitch = (LSlipSwitch2) getView(R.id.silentBtn);
        silentSwitch.setImageResources(new int[]{R.mipmap.settings_slip_switch_bg_off, R.mipmap.settings_slip_switch_bg_on}, new int[]{R.mipmap.settings_thumb_off, R.mipmap.settings_thumb_on});
        silentSwitch.setOnStateChangeListener(this);
        // silentSwitch is reset to 0, then given the stored state, and switchOn is also called
        // when that state is 1.
        silentSwitch.setState(0);
        int toggle = DaoSharedPreferences.getInstance().isSysPushMessageSilent() ? 1 : 0;
        silentSwitch.setState(toggle);
        if (toggle == 1) {
            silentSwitch.switchOn();
        }
    }

    @Override
    protected void handleMessage(int what, Object msg) {
        // Messages are dropped unless THIS_ACTIVITY_STATE is true.
        if (THIS_ACTIVITY_STATE) {
            switch (what) {
                case 1:
                    getView(R.id.removeCacheProgress).setVisibility(View.GONE);
                    if (msg == null) {
                        setText(R.id.cacheNumber, "0MB");
                    } else {
                        setText(R.id.cacheNumber, msg + "MB");
                    }
                    break;
                // Case 2 starts a FileTask on Constant.AR_CACHE_DIR, then shows the success toast,
                // sends the broadcast and sets "0MB" right after starting it.
                case 2:
                    // 清除缓存
                    new FileTask(this, 3, 2, Constant.AR_CACHE_DIR).execute();
                    showShort(getString(R.string.delete_success_text));
                    sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
                    setText(R.id.cacheNumber, "0MB");
                    break;
                // Case 7 is the delayed switch-on posted by initData.
                case 7:
                    silentSwitch.switchOn();
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change made by loadCircleRegion only clears the flag; changes made by the user are
        // posted.
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", PribeLorApplication.getUser(this).getAccessToken());
            // Inverse of loadCircleRegion's mapping: region1 gives "0", region3 gives "-1",
            // region2 or any other id gives "1".
            switch (checkedId) {
                case R.id.region1:
                    momentPrivacy = "0";
                    break;
                case R.id.region3:
                    momentPrivacy = "-1";
                    break;
                case R.id.region2:
                default:
                    momentPrivacy = "1";
                    break;
            }

            map.put("moment_privacy", momentPrivacy);
            StringEntity entity = null;
            try {
                // The body is the two-entry map turned into JSON by Gson and encoded as UTF-8.
                entity = new StringEntity(AppUtils.getGson().toJson(map), "UTF-8");
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            // The dialog closes before the post, so it is gone whether or not encoding worked.
            circleRegionDialog.hide();
            if (entity == null) {
                showShort("数据编码处理异常，请稍候重试！");
            } else {
                // UserEditCallback receives the chosen value along with the reply.
                HttpRequests.post(this, ServiceCodes.getUserEditCode(), new UserEditCallback(this, momentPrivacy), entity);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setting);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The first press of Back leaves with the same fade and slide as the back button; repeats
        // and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim(R.anim.fade_in, R.anim.push_right_out);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishAnim(R.anim.fade_in, R.anim.push_right_out);
                break;
            case R.id.editBtn:
                intent(EditActivity.class);
                break;
            case R.id.buildSSO:
                intent(BindSSOActivity.class);
                break;
            case R.id.editPassword:
                intent(EditPasswordActivity.class);
                break;
            case R.id.myCircleRegion:
                loadCircleRegion();
                break;
            case R.id.myBlacklist:
                intent(MyBlackListActivity.class);
                break;
            case R.id.clearCacheBtn:
                showClearCacheDialog();
                break;
            case R.id.silentNode:
                // Tapping the row flips silentSwitch: closed goes on, otherwise off.
                if (silentSwitch.isClosed()) {
                    silentSwitch.switchOn();
                } else {
                    silentSwitch.switchOff();
                }
                break;
            case R.id.aboutMagicsBtn:
                intent(AboutHatuActivity.class);
                break;
            case R.id.feedbackBtn:
                intent(FeedbackActivity.class);
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
        }
    }
}
