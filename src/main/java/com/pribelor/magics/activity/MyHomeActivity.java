/*
 * Runs the user's own home and settings screen. It shows the profile and lets the user pick, crop
 * and upload a new avatar. It posts the circle-privacy choice made in a radio dialog, shows and
 * clears the cache size, toggles push silence and logs out. Background work runs through numbered
 * async tasks (1 cache size, 2 clear, 3 avatar upload) given to asyncListener, and results come
 * back to handleMessage by type. Saves end in the user-info-update broadcast, which receiver turns
 * into refreshUserInfo. The header background's alpha follows the scroll through
 * HeaderAlphaListener.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.StandardDialog;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LNotBoringActionBarView;
import com.dratatec.basic.views.LSlipSwitch2;
import com.dratatec.basic.views.ScrollFractionListener;
import com.dratatec.basic.views.SwitchStateListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MyHomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SwitchStateListener {
    /**
     * Built in initViews before refreshUserInfo, which uses it to load the avatar.
     */
    private ImageLoader imageLoader;
    /**
     * Holds the privacy RadioGroup as its first child, and is shown by loadRegionSetting and
     * hidden once a choice is handled.
     */
    private StandardDialog circleRegionDialog;
    private RadioGroup regionGroup;
    /**
     * Set by onCheckedChanged just before the request is posted and copied into that request's
     * callback, so onSuccess stores the choice that request sent. Values are "0", "1"
     * or "-1".
     */
    static String momentPrivacy;
    /**
     * Set only by loadRegionSetting before it checks a button in code, so onCheckedChanged drops
     * that one event and posts nothing; the handler clears it again.
     */
    private boolean suppressCheckEvent;
    /**
     * Header view whose background alpha HeaderAlphaListener sets; initViews starts it at 0, fully
     * transparent.
     */
    View level1View;
    private LSlipSwitch2 silentSwitch;

    public MyHomeActivity() {
        // The same action string is matched in receiver and sent after each successful save, so
        // every save ends in refreshUserInfo.
        super("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION");
    }

    private ScrollFractionListener stateListener = new HeaderAlphaListener(this);
    /**
     * File path of the picked album image, kept so the crop result can fall back to decoding it
     * when the crop returns no bitmap.
     */
    private String selectedImagePath;
    /**
     * Callback for the privacy POST; on success it caches the sent value per user in shared prefs,
     * writes it into the in-memory user and broadcasts the update.
     */
    final private class SaveCircleRegionTask extends HttpCallback {
        /**
         * Value this request sent, copied from momentPrivacy when the task is made, so a later
         * choice cannot change what is stored.
         */
        String privacy;

        public SaveCircleRegionTask(Context context) {
            super(context, true, false);
        }

        @Override
        public void onLoading(long count, long current) {

        }

        @Override
        public void onSuccess(Object t) {
            SharedPrefsHelper prefsHelper = new SharedPrefsHelper(MyHomeActivity.this);
            prefsHelper.put("client_info_cache_file",
                    Constant.getCircleRegionLocalKey(PribeLorApplication.getUser(MyHomeActivity.this).getId()),
                    privacy);
            // An unparsable value is stored as -9, which loadRegionSetting later maps to region2
            // since it is neither "0" nor "-1".
            PribeLorApplication.getUser(MyHomeActivity.this).setMomentPrivacy(StringUtils.parseInt(privacy, -9));

            sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
            showShort(getString(R.string.save_success));
        }

        @Override
        public void onFailure(Throwable t, String errorNo, String strMsg) {
            showShort("网络错误，请稍候重试！");
        }

        @Override
        public void onError(BindException t) {

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    private AsyncCallback asyncListener = new MyHomeAsyncWorker(this);

    /**
     * 上传头像
     */
    private void uploadHeadBitmap(Bitmap bitmap) {
        // A non-null bitmap is written to a file under IMAGE_CACHE_PATH and that path goes to task
        // 3; the mask shown here is hidden by handleMessage type 11 or 12.
        if (bitmap != null) {
            String path = BitmapUtils.saveBitmapToFile(Constant.IMAGE_CACHE_PATH, bitmap);
            showMask();
            startAsyncTask(3, path);
        } else {
            showShort(getString(R.string.image_load_error));
        }
    }

    /**
     * Order matters: imageLoader must exist before refreshUserInfo, and asyncListener is set
     * before startClearCache starts task 1.
     */
    private void initViews() {
        setOnClickListener(R.id.myCircleBtn);
        setOnClickListener(R.id.editBtn);
        setOnClickListener(R.id.buildSSO);
        setOnClickListener(R.id.feedbackBtn);
        setOnClickListener(R.id.aboutMagicsBtn);
        setOnClickListener(R.id.editPassword);
        setOnClickListener(R.id.myCircleRegion);
        setOnClickListener(R.id.myBlacklist);
        setOnClickListener(R.id.myPraiseBtn);
        setOnClickListener(R.id.clearCacheBtn);
        setOnClickListener(R.id.logout);
        setOnClickListener(R.id.silentNode);

        LNotBoringActionBarView actionBarView = (LNotBoringActionBarView) getView(R.id.notBoringActionBarView);
        actionBarView.setHeaderHeight(100);
        actionBarView.setOnStateListener(stateListener);

        //初始化背景透明
        (level1View = getView(R.id.level1)).setBackgroundColor(getResources().getColor(R.color.AppHeaderBackgroundColor));
        level1View.getBackground().setAlpha(0);

        silentSwitch = (LSlipSwitch2) getView(R.id.silentBtn);
        // Each array lists the off image first and the on image second; setState(0) below starts
        // the switch off.
        silentSwitch.setImageResources(new int[]{R.drawable.settings_slip_switch_bg_off, R.drawable.settings_slip_switch_bg_on}, new int[]{R.drawable.settings_thumb_off, R.drawable.settings_thumb_on});
        silentSwitch.setOnStateChangeListener(this);
        silentSwitch.setState(0);

        //初始化静音服务
        if (PribeLorApplication.isSysPushMessageSilent(PribeLorApplication.getInstance())) {
            // When push silence is stored as on, message 7 after 1.5 s makes handleMessage open
            // the switch, so the switch matches the stored state.
            securityHandler.sendEmptyMessageDelayed(7, 1500L);
        }

        circleRegionDialog = (StandardDialog) getView(R.id.circleRegionDialog);
        circleRegionDialog.setAnimationType(2);
        // The cast needs the layout to keep the RadioGroup as the dialog's first child.
        regionGroup = (RadioGroup) circleRegionDialog.getChildAt(0);
        regionGroup.setOnCheckedChangeListener(this);

        imageLoader = new ImageLoader(this, 1);

        refreshUserInfo();
        setAsynchronous(asyncListener);
        updatePraiseBadge();
        startClearCache();
    }

    /**
     * Only the exact cached string "true" shows the new-praise badge; null or any other value
     * hides it. onResume calls this again so it updates on return from the praise list.
     */
    private void updatePraiseBadge() {
        String s = queryCache(MyPraiseListActivity.getPraiseLocalKey());
        if ("true".equals(s)) {
            getView(R.id.newPraiseIcon).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.newPraiseIcon).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner and starts task 1; handleMessage type 1 hides the spinner and shows the
     * result as the cache size.
     */
    private void startClearCache() {
        getView(R.id.removeCacheProgress).setVisibility(View.VISIBLE);
        startAsyncTask(1);
    }

    /**
     * Runs at start and on every user-info-update broadcast, so it must be safe to repeat.
     */
    private void refreshUserInfo() {
        UserInfoBean user = PribeLorApplication.getUser(this);
        ((TextView) getView(R.id.username)).setText(user.getUserName()); //用户名称

        ((TextView) getView(R.id.accountNumber)).setText(String.valueOf("哈图账号：" + user.getHuId()));

        ImageView sexImageView = (ImageView) getView(R.id.sexImage);
        // Only gender "0" gets the male icon; any other value, null included, gets the female one.
        if ("0".equals(user.getGender())) {
            sexImageView.setImageResource(R.drawable.age_man_small_ic); //男
        } else {
            sexImageView.setImageResource(R.drawable.age_woman_small_ic); //女
        }

        //加载头像
        ImageView imageView = (ImageView) getView(R.id.headImage);
        // A tap on the avatar reaches onViewClick, which opens the album.
        imageView.setOnClickListener(this);
        int size = getResources().getDimensionPixelSize(R.dimen.home_my_head_view_size);
        String headUrl = FileNameUtil.getFileName(user.getUserIcon());

        // Loads the avatar at the home head size, and sets the service's original-image URL for
        // the same icon as the fallback source.
        imageLoader.load(new HomeAvatarLoader(this, headUrl + "_head", user.getUserIcon(), imageView, headUrl, 0)
                .setWidth(size)
                .setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(user.getUserIcon())));
    }

    /**
     * Asks any app that can open images for one with request code 131; the result goes through
     * onActivityResult to the crop step. A failure to start shows an error toast.
     */
    private void openAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 131);
        } catch (Exception e) {
            showShort(getString(R.string.open_album_error_text));
            e.printStackTrace();
        }
    }

    private void showMask() {
        getView(R.id.maskBar2).setVisibility(View.VISIBLE);
        getView(R.id.progressBar2).setVisibility(View.VISIBLE);
    }

    private void hideMask() {
        getView(R.id.maskBar2).setVisibility(View.GONE);
        getView(R.id.progressBar2).setVisibility(View.GONE);
    }

    /**
     * 清除缓存提示框
     *
     */
    private void confirmClearCache() {
        String msg = "您确定要清除缓存信息吗？";
        // The runnable starts task 2, and handleMessage type 2 then shows success, broadcasts
        // NEW_MESSAGE_ACTION_TYPE_1 and sets the shown size to 0MB.
        DialogUtil.showConfirmDialog(this, getString(R.string.operation_tips_text), msg, new Runnable() {
            @Override
            public void run() {
                startAsyncTask(2);
            }
        });
    }

    /**
     * 退出登录提示
     *
     */
    private void confirmLogout() {
        DialogUtil.showConfirmDialog(this, getString(R.string.operation_tips_text),
                getResources().getString(R.string.logout_hint), new Runnable() {
                    @Override
                    public void run() {
                        // Only when the application's logout returns true does the LogoutRunnable
                        // run, synchronously on this thread, followed by closing the screen and
                        // the logout broadcast; otherwise the screen stays open with an error.
                        if (PribeLorApplication.logout(MyHomeActivity.this)) {
                            new LogoutRunnable(MyHomeActivity.this).run();
                            finishAnim();
                            sendBroadcast(new Intent(Constant.MSG_LOGOUT_ACTION));
                        } else {
                            showLong("清除用户信息失败！");
                        }
                    }
                }
        );
    }

    @Override
    protected void handleMessage(int mType, Object msg) {
        // Results that arrive while THIS_ACTIVITY_STATE is false are dropped.
        if (THIS_ACTIVITY_STATE) {
            if (mType == 1) {
                getView(R.id.removeCacheProgress).setVisibility(View.GONE);

                // A null size shows as "0MB"; otherwise the value is shown as-is with "MB" added,
                // e.g. 12.5 gives "12.5MB".
                if (null == msg) {
                    setText(R.id.cacheNumber, "0MB");
                } else {
                    setText(R.id.cacheNumber, msg + "MB");
                }
            } else if (mType == 2) {
                showShort(getString(R.string.delete_success_text));

                sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));

                setText(R.id.cacheNumber, "0MB");
                hideMask();
            } else if (mType == 11) {
                sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));

                showShort(getString(R.string.save_success));

                hideMask();
            } else if (mType == 12) {
                showShort(getString(R.string.save_error));
                hideMask();
            }
            else if (mType == 7) {
                silentSwitch.open();
            }
        }
    }

    @Override
    protected synchronized void receiver(Context context, Intent intent) {
        if ("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION".equals(intent.getAction())) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image's path is kept for the fallback, and the image is sent to a 200x200
        // crop that answers with request code 132.
        if (resultCode == Activity.RESULT_OK && requestCode == 131) {
            if (data != null) {
                Uri iamgeUri = data.getData();
                selectedImagePath = AppUtils.getFilePath(this, iamgeUri);

                AppUtils.cropImage(this, iamgeUri,
                        200, 200, 132);
            } else {
                showShort(getString(R.string.image_load_error));
            }
        } else if (requestCode == 132) {
            Bitmap photo;
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                photo = bundle.getParcelable("data");
                // A bitmap is tried under "data" first, then under "filePath".
                if (photo == null) {
                    photo = bundle.getParcelable("filePath");
                }
            } else {
                photo = new BitmapUtils().decodeFileScaled(selectedImagePath, 200);
            }
            uploadHeadBitmap(photo);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (suppressCheckEvent) {
            suppressCheckEvent = false;
            return;
        }

        Map<String, String> item = new HashMap<>();
        item.put("access_token", PribeLorApplication.getUser(this).getAccessToken());

        // region1 sends "0", region3 "-1", and region2 or any other id "1".
        switch (checkedId) {
            case R.id.region1:
                momentPrivacy = "0";
                break;

            case R.id.region2:
            default:
                momentPrivacy = "1";
                break;


            case R.id.region3:
                momentPrivacy = "-1";
                break;
        }

        // The body comes out like {"access_token":"…","moment_privacy":"-1"}.
        item.put("moment_privacy", momentPrivacy);
        StringEntity se;
        try {
            String entity = AppUtils.getGson().toJson(item);
            se = new StringEntity(entity,
                    "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
            se = null;
        }

        // The dialog closes before sending, whether or not the body could be built.
        circleRegionDialog.hide();

        if (se == null) {
            showShort("数据编码处理异常，请稍候重试！");
        } else {
            SaveCircleRegionTask task = new SaveCircleRegionTask(this);
            task.privacy = momentPrivacy;
            HttpClient2.post(this, ServiceCodes.getUserEditCode(), task, se);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_home_activity);

        startClickSleepTime(600);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is handled; it closes the screen with the fade
        // and push-right animations and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim(R.anim.fade_in, R.anim.push_right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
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
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Refreshes the badge each time the screen comes back to the front.
        updatePraiseBadge();
    }

    @Override
    protected void onViewClick(View v) {
        // Receives the clicks registered in initViews and the avatar click set in refreshUserInfo.
        switch (v.getId()) {
            case R.id.back:
                finishAnim(R.anim.fade_in, R.anim.push_right_out);
                break;
            case R.id.headImage:
                openAlbum();
                break;
            case R.id.myPraiseBtn:
                intent(MyPraiseListActivity.class);
                break;
            case R.id.myCircleBtn:
                intent(MyCircleActivity.class);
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
                loadRegionSetting();
                break;
            case R.id.myBlacklist:
                intent(MyBlackListActivity.class);
                break;
            case R.id.clearCacheBtn:
                confirmClearCache();
                break;
            case R.id.silentNode:
                // A tap on the silence row flips the switch either way.
                if (silentSwitch.isClosed()) {
                    silentSwitch.open();
                }
                else {
                    silentSwitch.close();
                }
                break;
            case R.id.aboutMagicsBtn:
                intent(AboutHatuActivity.class);
                break;
            case R.id.feedbackBtn:
                intent(FeedbackActivity.class);
                break;
            case R.id.logout:
                confirmLogout();
                break;
        }
    }

    /**
     * 加载上次配置
     */
    private void loadRegionSetting() {
        // The per-user prefs value wins; without it the user bean's momentPrivacy is used as a
        // string.
        String oldPrivacy = new SharedPrefsHelper(this).get("client_info_cache_file", Constant.getCircleRegionLocalKey(PribeLorApplication.getUser(this).getId()));

        if (oldPrivacy == null) {
            oldPrivacy = "" + PribeLorApplication.getUser(this).getMomentPrivacy();
        }

        int i = -1, checkId = regionGroup.getCheckedRadioButtonId();

        // "0" maps to region1 and "-1" to region3; anything else, e.g. "1" or "-9", maps to
        // region2.
        if ("0".equals(oldPrivacy)) {
            i = R.id.region1;

        } else if ("-1".equals(oldPrivacy)) {
            i = R.id.region3;
        } else {
            i = R.id.region2;
        }

        // The button is checked in code only when it differs from the current one, with
        // suppressCheckEvent set so the change this causes sends no request; when it already
        // matches no event fires and the flag stays false.
        if (i != checkId) {
            suppressCheckEvent = true;

            ((RadioButton) regionGroup.findViewById(i)).setChecked(true);
        }

        circleRegionDialog.show();
    }

    @Override
    public void onSwitchChanged(int state, View view, float position) {
        switch (view.getId()) {
            case R.id.toggle1:
                if (position == 0.0F) {
                    PribeLorApplication.resetSysPushMessageSilentState(this, "0");
                } else {
                    PribeLorApplication.resetSysPushMessageSilentState(this, "1");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 标题栏背景随滚动渐变
     *
     */
    final private class HeaderAlphaListener implements ScrollFractionListener {
        /**
         * The activity whose header view this listener fades.
         */
        private final MyHomeActivity activity;

        public HeaderAlphaListener(MyHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReset() {

        }

        public void onFinishScroll() {

        }

        @Override
        public void onFraction(float currentFraction) {
            // The fraction is the part of the header still showing (1 to 0); the alpha rises
            // 0..255 as it is scrolled away, e.g. 0.5 gives 127 after the int cast.
            activity.level1View.getBackground().setAlpha((int) (255 * (1 - currentFraction)));
        }
    }
}
