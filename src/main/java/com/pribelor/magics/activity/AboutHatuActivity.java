/*
 * Shows the about screen. onCreate fills a version label with the app name and the installed
 * version name, and registers the follow button, whose tap asks ShareSDK's Sina Weibo platform to
 * follow the account named by the app_title string, with results going to AboutHatuShareListener.
 * Back presses go to finishAnim, and onResume and onPause mark the screen as a Umeng page named
 * after the class.
 */
package com.pribelor.magics.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.pribelor.magics.R;
import com.dratatec.basic.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * APP关于HATU页面
 */
public class AboutHatuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_hatu);

        TextView versionTV = (TextView) findViewById(R.id.text_view_version_number);

        setOnClickListener(R.id.focus_wb);
        startClickSleepTime(1000);

        // Starts empty so that a failed version lookup leaves the label blank rather than
        // half-built, since the concatenation never completes when getVersionName throws.
        String version = "";
        try {
            version = getString(R.string.app_name) + "：" + getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionTV.setText(version);
    }

    /**
     * Looks up this app's own package with no flags; NameNotFoundException is passed up and caught
     * in onCreate.
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed; repeat events from a held key fall through to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);

        switch (view.getId()) {
            case R.id.focus_wb:
                shareToWeibo();
                break;
        }
    }

    /**
     * 在新浪微博上关注应用账号
     */
    private void shareToWeibo() {
        final String content = getString(R.string.app_title);

        // The SDK is initialised before the platform lookup on every tap, so the follow call does
        // not depend on earlier setup.
        ShareSDK.initSDK(this);
        Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        platform.setPlatformActionListener(new AboutHatuShareListener(this));
        platform.followFriend(content);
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

    }
}
