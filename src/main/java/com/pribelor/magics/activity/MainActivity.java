/*
 * Acts as the launch screen. onCreate runs a one-time account migration, stops other apps'
 * low-priority background processes and refreshes the stored user's state, then routes on whether
 * a user exists. With a user, a delayed message 10 opens HomeActivity3 with the launching intent's
 * extras and finishes this screen. Without one, a six-page banner is built and advanced every two
 * seconds by message 3, which reposts itself, and two buttons lead into LoginActivity. All delayed
 * work passes through securityHandler into handleMessage, and the cached version name is compared
 * with the installed one before it is overwritten.
 */
package com.pribelor.magics.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.MyDefaultUncaughtExceptionHandler;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.view.JazzyViewPager;
import com.pribelor.magics.view.TransitionEffect;
import com.easemob.chat.EMChat;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class MainActivity extends BasicActivity {
    // 验证你是否有用户
    private boolean hasUser = false;
    /**
     * Registered through setAsynchronous in onCreate before startAsyncTask(1), so it is in place
     * when that task reports back.
     */
    private AsyncCallback asyncListener = new CacheCleanCallback(this);
    /**
     * Null until initViewPager runs; handleMessage case 3 checks this before auto-advancing.
     */
    JazzyViewPager viewPager;

    /**
     * 删除过期朋友圈缓存
     */
    private void deleteExpiredCircleData() {
        SessionManager sm = SessionManager.getInstance(MainActivity.this);
        // The cutoff is 1440 hours back: 1440 × 3600 × 1000 = 5,184,000,000 ms, about 60 days.
        // 1440 * 3600 alone fits in int, and the trailing 1000L makes the final product long so it
        // does not overflow.
        long maxValue = System.currentTimeMillis() - 1440 * 3600
                * 1000L;
        // Old rows are removed from both the per-user circle history and circle message tables.
        // The cutoff is bound as a string, so createTime must hold epoch milliseconds for the
        // comparison to mean age.
        sm.delete(CircleHistoryBean.getTableNameToUser(MainActivity.this),
                "createTime < ?", new String[]{String.valueOf(maxValue)});
        sm.delete(CircleMessageBean.getTableNameToUser(MainActivity.this),
                "createTime < ?", new String[]{String.valueOf(maxValue)});
    }

    /**初始化viewpager*/
    private void initViewPager() {
        // relative_layout2 is made visible only at the end, once the pager and button listeners
        // are ready.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout2);
        viewPager = (JazzyViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        viewPager.setOffscreenPageLimit(1);

        // The six pages repeat the three drawables in the order item2, item3, item1, twice.
        // CENTER_CROP fills each page without distorting the image.
        List<ImageView> listImageView = new ArrayList<ImageView>();
        ImageView imageView;
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.login_item2);

        ImageView imageView1;
        imageView1 = new ImageView(this);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView1.setImageResource(R.drawable.login_item3);

        ImageView imageView2;
        imageView2 = new ImageView(this);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setImageResource(R.drawable.login_item1);

        ImageView imageView3;
        imageView3 = new ImageView(this);
        imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView3.setImageResource(R.drawable.login_item2);

        ImageView imageView4;
        imageView4 = new ImageView(this);
        imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView4.setImageResource(R.drawable.login_item3);

        ImageView imageView5;
        imageView5 = new ImageView(this);
        imageView5.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView5.setImageResource(R.drawable.login_item1);

        listImageView.add(imageView);
        listImageView.add(imageView1);
        listImageView.add(imageView2);
        listImageView.add(imageView3);
        listImageView.add(imageView4);
        listImageView.add(imageView5);
        MainBannerAdapter adapter = new MainBannerAdapter(this,
                listImageView);
        viewPager.setAdapter(adapter);
        // Paging is turned off again once the adapter is attached, so page changes come from the
        // message 3 loop.
        viewPager.setPagingEnabled(false);
        // Starts the auto-advance loop: message 3 fires after 2000 ms and reposts itself each time
        // it runs.
        securityHandler.sendEmptyMessageDelayed(3, 2000);
        setOnClickListener(R.id.btn_register_login);
        setOnClickListener(R.id.btn_other_login);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 结束其他后台进程
     */
    public void killOtherProcesses(Context context) {
        // Walks every running process and stops the packages of those that are neither system apps
        // nor at service importance or higher.
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
                .getRunningAppProcesses();
        if (processInfos != null) {
            try {
                for (int i = 0; i < processInfos.size(); i++) {
                    final ActivityManager.RunningAppProcessInfo amInfo = processInfos
                            .get(i);
                    final String[] pkgNameList;
                    // Processes with no packages are skipped. The copy gives an array from which
                    // the first package is read and which is then iterated.
                    if (amInfo.pkgList == null || amInfo.pkgList.length <= 0) {
                        continue;
                    } else {
                        pkgNameList = new String[amInfo.pkgList.length];
                        System.arraycopy(amInfo.pkgList, 0, pkgNameList, 0,
                                amInfo.pkgList.length);
                    }

                    String pkgName = pkgNameList[0];
                    // The flags come from the first package of the process being checked. System
                    // processes are skipped here; for others the importance test decides.
                    int flag = getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.flags;
                    if ((flag&ApplicationInfo.FLAG_SYSTEM) > 0)
                    {
                        continue;
                    }else{
                        // Importance values grow as a process becomes less important. Values up to
                        // IMPORTANCE_SERVICE (foreground, visible and service processes) are left
                        // running, so only less important ones, such as cached processes, are
                        // stopped.
                        if(amInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE){
                            continue;
                        }
                    }
                    // Every package sharing the process is stopped. killBackgroundProcesses exists
                    // from API 8; older systems use restartPackage.
                    for (String pkgToStop : pkgNameList) {
                        if (Build.VERSION.SDK_INT >= 8) {
                            activityManager.killBackgroundProcesses(pkgToStop);
                        } else {
                            activityManager.restartPackage(pkgToStop);
                        }
                    }
                }
            } catch (Exception e) {
                // The try wraps the whole loop, so one failure, such as getPackageInfo throwing
                // NameNotFoundException for a package, ends the walk for all remaining processes.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleMessage(int msgCode, Object bean) {
        // Handles the delayed messages posted through securityHandler: 3 advances the banner, 10
        // opens the home screen and 11 builds the banner.
        switch (msgCode) {
            case 3:
                // When THIS_ACTIVITY_STATE is false the message is not reposted, so the loop stops
                // until initViewPager starts it again.
                if (THIS_ACTIVITY_STATE) {
                    if (viewPager != null) {
                        // The effect depends on the page being left. From page 0 the move to 1
                        // uses FlipHorizontal, from 1 to 2 FlipVertical, and from 2 to 3 keeps the
                        // previous FlipVertical. Page 3 gives 3 % 3 = 0, so FlipHorizontal comes
                        // back.
                        int index = viewPager.getCurrentItem() % 3;
                        switch (index) {
                            case 0:
                                viewPager.setTransitionEffect(TransitionEffect.FlipHorizontal);
                                break;
                            case 1:
                                viewPager.setTransitionEffect(TransitionEffect.FlipVertical);
                                break;
                            default:
                                break;
                        }
                        // Each move animates over 1200 ms and the next is scheduled 2000 ms later,
                        // so a page rests about 800 ms after its animation.
                        viewPager.setCurrentItemWithDuration(viewPager.getCurrentItem() + 1, 1200);
                        securityHandler.sendEmptyMessageDelayed(3, 2000);
                    }
                }
                break;
            case 10:
                // Only a stored user moves on. Extras from the launching intent, when present, are
                // forwarded under the same keys.
                if (hasUser) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        map.put("targetType", bundle.getString("targetType"));
                        map.put("fromId", bundle.getString("fromId"));
                        map.put("fromName", bundle.getString("fromName"));
                        map.put("channelId", bundle.getString("channelId"));
                        map.put("channelName", bundle.getString("channelName"));
                    }
                    intent(HomeActivity3.class, map);
                    // Finishing here means going back from HomeActivity3 does not return to this
                    // screen.
                    finish();
                }
                break;
            case 11:
                initViewPager();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_register_login:
                // Only the register button checks the network, and it passes register=true to
                // LoginActivity. The other button opens LoginActivity with no extras.
                if(AppUtils.isNetworkAvailable(this)){
                    Map<String,Object> map = new HashMap<String, Object>();
                    map.put("register",true);
                    intent(LoginActivity.class,map);
                }else{
                    showShort("您的网络不稳定，请检查您的本地网络！");
                }
                break;
            case R.id.btn_other_login:
                intent(LoginActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.initDeviceInfo(this, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // EMChat is marked as initialised here and again below when a stored user exists.
        if (EMChat.getInstance() != null)
            EMChat.getInstance().setAppInited();
        // These static defaults set the enter and exit animations for every later IntentUtil
        // transition in the app.
        IntentUtil.INTENT_DEFAULT_ENTER_ANIM = R.anim.push_right_in;
        IntentUtil.INTENT_DEFAULT_EXIT_ANIM = R.anim.push_left_out;
        IntentUtil.FINISH_DEFAULT_ENTER_ANIM = R.anim.push_left_in;
        IntentUtil.FINISH_DEFAULT_EXIT_ANIM = R.anim.push_right_out;
        //设置捕获器
        Thread.setDefaultUncaughtExceptionHandler(new MyDefaultUncaughtExceptionHandler());
        // One-time migration keyed on the cache entry magics_version_3_00_0. The stored user is
        // read and then cleared, and the key is saved before any login starts, so this block runs
        // only once.
        if (!isExists("magics_version_3_00_0")){
            String userInfo = PribeLorApplication.getUserInfoFromLocal(this);
            PribeLorApplication.clearUserInfo(PribeLorApplication.getInstance());
            PribeLorApplication.setUser(null);
            saveCache("magics_version_3_00_0","1");
            String huid = null;
            String passwd = null;
            if (!StringUtils.isEmpty(userInfo)){
                try {
                    // If passwd is missing, getString throws after huid is already set. passwd
                    // then stays null and no auto-login happens.
                    JSONObject jsonObject = new JSONObject(userInfo);
                    huid = jsonObject.getString("huid");
                    passwd = jsonObject.getString("passwd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With both values present, LoginActivity logs in automatically and onCreate returns
            // early, skipping the rest of startup, the banner included.
            if (huid != null && passwd!= null){
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("username",huid);
                map.put("password",passwd);
                map.put("autoLogin",true);
                intent(LoginActivity.class,map);
                return;
            }
        }

        killOtherProcesses(this);
        PackageInfo packageInfo = AppUtils.getPackageInfo(this,getPackageName());
        final UserInfoBean user = PribeLorApplication.getUser(this);
        if (user != null) {
            if (packageInfo != null){
                String oldVersion = queryCache("VERSION:MAGICS_OLD_VERSION");
                // restoreUser runs when the installed versionName differs from the cached one, or
                // when package info is unavailable. On the first run nothing is cached, so
                // equals(null) is false and it also runs.
                if (! packageInfo.versionName.equals(oldVersion)){
                    LoginHelper.restoreUser(this);
                }
            }else{
                LoginHelper.restoreUser(this);
            }
            hasUser = true;
            //启动友盟在线参数获取
            MobclickAgent.updateOnlineConfig(this);
            //启用环信环境
            EMChat.getInstance().setAppInited();
            // Circle and friend updates, group sync and the cleanup of expired rows all start only
            // for a stored user.
            FriendDao.scheduleFriendCircleUpdate(this);
            FriendDao.scheduleFriendUpdateTask(this, null);
            FriendDao.syncFriendImGroups(this);
            //清理过期data 防止越来越庞大
            deleteExpiredCircleData();
            FriendDao.scheduleDeleteInfo(this);
            new ChatMessageDao(this).resetSendState(this);
        } else {
            hasUser = false;
        }
        // The listener must be set before startAsyncTask(1) so that it is in place when the task
        // reports back.
        setAsynchronous(asyncListener);
        startAsyncTask(1);
        // The version is saved only after the comparison above. Saving it first would make the two
        // versions always match and skip restoreUser.
        if (packageInfo != null)
        {
            saveCache("VERSION:MAGICS_OLD_VERSION",packageInfo.versionName);
        }
        //客户端初始化ArCache
        BasicService.startTask(this, "cache_ar_task", new ArLoadTask(this));
        BasicService.startTask(this, "init_contacts_to_cache", new ImageCacheCleanTask(this));

        if (hasUser) {
            // Home opens 2800 ms later, so this screen stays visible first.
            securityHandler.sendEmptyMessageDelayed(10, 2800);
        } else {
            // The first-start key exists on every launch after the first, so the banner shows at
            // once. On the very first launch the key is saved and the banner is built 2000 ms
            // later through message 11.
            if (isExists("FIRST:MAGICS_FIRST_START_APP")) {
                initViewPager();
                return;
            }else {
                saveCache("FIRST:MAGICS_FIRST_START_APP","false");
                securityHandler.sendEmptyMessageDelayed(11, 2000);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session started in onResume under the same simple class name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
}
