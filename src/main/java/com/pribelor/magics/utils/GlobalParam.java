/*
 * Static accessors for app and device details: the channel from manifest metadata, the version
 * name prefixed with "and/", the locale language, and brand plus model. All but getMobileType read
 * the static Context, so setmContext must be called first.
 */
package com.pribelor.magics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class GlobalParam {
    private static Context mContext;

    /**
     * 获取渠道
     */
    public static String getChn() {
        String chn = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Only NameNotFoundException falls back to the empty string; missing metadata or a
            // missing key throws NullPointerException.
            chn = appInfo.metaData.get("UMENG_CHANNEL").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return chn;
    }

    /**
     * 获取版本号
     */
    public static String getVer() {
        String ver = "";
        try {
            ver = "and/" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static String getLoc() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    /**
     * 型号
     */
    public static String getMobileType() {
        String mtyb = Build.BRAND;
        String mtype = Build.MODEL;
        // Joined with no separator, so brand "Brand" and model "M1" give "BrandM1".
        return mtyb + mtype;
    }

    public static void setmContext(Context mContext) {
        GlobalParam.mContext = mContext;
    }

    public static Context getmContext() {
        return mContext;
    }
}
