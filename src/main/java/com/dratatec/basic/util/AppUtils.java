/*
 * Static helpers for an Android app. They keep device and display values in public static fields,
 * track open activities in a shared map of weak references, and handle the keyboard, network
 * checks and app exit. initDeviceInfo (or initDevice) must run from an Activity before fields such
 * as sdkInt or screenWidth are read; until then those fields hold 0 or null, and the size getters
 * call it on demand. Methods that count or finish activities copy the map's keys under its lock.
 * Exit runs through handleBackExit, ExitResetTask and shutdown, which finishes every tracked
 * activity, runs an optional CleanupCallback and may end the process.
 */
package com.dratatec.basic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.common.AppConfig;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.image.UriUtils;
import com.dratatec.basic.cache.BaseBitmapCache;
import com.dratatec.basic.cache.BitmapCache;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 与应用程序相关的工具类
 * 
 */
public class AppUtils {
    /** 应用程序Activity */
    public static Map<String, WeakReference<Activity>> activities = new HashMap<>();
    /** 屏幕内容顶部 */
    public static int contentTop = 0;

    /**
     * Copied from Build.VERSION by initDeviceInfo. Until then sdkInt is 0, which sends getFilePath
     * to its cursor branch and makes getSettingsAction return the wireless settings action.
     */
    public static String osRelease;
    public static int sdkInt;

    /** 屏幕宽 */
    public static int screenWidth;
    /** 屏幕高 */
    public static int screenHeight;

    /** 屏幕真实宽 */
    public static int realScreenWidth;

    /** 屏幕真实高 */
    public static int realScreenHeight;

    /** 密度 */
    public static float density;

    /** dpi */
    public static int densityDpi;

    /**
     * Set in initDeviceInfo. It stays null before that call, or when the telephony lookup is
     * refused.
     */
    public static String imei;
    /**
     * Created on the first getGson call and reused for every later call.
     */
    private static Gson gson;

    /**
     * Converts dp to pixels using the context's display metrics, e.g. 16 dp at density 2.0 gives
     * 32.0 px; the result is not rounded.
     */
    public static float dipToPx(Context context, float f) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics());
    }

    /**
     * 统计Activity的个数
     * 
     * @param activityClass 指定的Activity
     * @return
     */
    public static int countActivities(Class<? extends Activity> activityClass) {
        // Counts tracked activities whose map key starts with the class name and whose weak
        // reference still holds an activity, so collected entries are skipped; an empty map gives
        // 0.
        int count = 0;
        if (activities != null && activities.size() > 0) {
            String[] names;
            synchronized (activities) {
                // Keys are copied while holding the map's lock, so the loop below walks a fixed
                // array even if entries are added or removed meanwhile.
                names = activities.keySet().toArray(new String[activities.size()]);
            }
            String name = activityClass.getName();
            for (String n : names) {
                // Matching is by prefix, so any key that begins with the class name is counted.
                if (n.startsWith(name)) {
                    WeakReference<Activity> wr = activities.get(n);
                    if (wr != null && wr.get() != null) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 获取包信息
     * 
     * @param context
     * @param pkgName
     * @return
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        // Returns null when there is no package manager or the lookup throws, e.g. for a package
        // that is not installed; the exception is only printed.
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                packageInfo = pm.getPackageInfo(pkgName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 获取Uri对应的文件路径
     * 
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePath(Context context, Uri uri) {
        // Returns null when the uri is null, the query yields no row, or any step throws.
        String filePath = null;
        try {
            // From API 19 UriUtils resolves the path; lower levels read the MediaStore DATA column
            // of the first row.
            if (sdkInt >= 19) {
                filePath = UriUtils.getPath(context, uri);
            } else {
                ContentResolver cr = context.getContentResolver();
                if (uri != null) {
                    Cursor cursor = cr.query(uri, new String[] { Media.DATA }, null, null, null);
                    if (cursor != null) {
                        final String pathName = Media.DATA;
                        int colMedaData = cursor.getColumnIndex(pathName);
                        if (cursor.moveToFirst()) {
                            filePath = cursor.getString(colMedaData);
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 调用此方法初始显示数据,不是调试模式
     * 
     * @param activity
     */
    public static void initDevice(Activity activity) {
        // Same as initDeviceInfo with debug mode off, so calling it also switches AppConfig out of
        // debug mode.
        initDeviceInfo(activity, false);
    }

    /**
     * 图片裁剪
     * 
     * @param activity
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    public static void cropImage(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
        // Launches the system crop action for an image uri with a fixed 1:1 aspect ratio, the
        // given output size and JPEG format, and asks for the data in the result; the result
        // reaches the activity's onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化显示
     * 
     * @param activity
     * @param debugMode 是否开启调试模式
     */
    public static void initDeviceInfo(Activity activity, boolean debugMode) {
        // The ordinary screen size comes from getMetrics, which may leave out system bars; the
        // real size below comes from getRealMetrics.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        AppUtils.osRelease = Build.VERSION.RELEASE;
        AppUtils.sdkInt = Build.VERSION.SDK_INT;

        AppUtils.screenWidth = dm.widthPixels;
        AppUtils.screenHeight = dm.heightPixels;

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; without access imei stays null.
        try {
            AppUtils.imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            AppUtils.imei = null;
        }

        AppUtils.density = dm.density;
        AppUtils.densityDpi = dm.densityDpi;

        /** 计算真实的屏幕 */
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // getRealMetrics is found by reflection. If it is missing or the call fails, the real
            // size falls back to the ordinary screen size, so both pairs of fields end up equal.
            Method mGetRawW = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
            DisplayMetrics dmp = new DisplayMetrics();
            mGetRawW.invoke(display, dmp);
            AppUtils.realScreenWidth = dmp.widthPixels;
            AppUtils.realScreenHeight = dmp.heightPixels;
        } catch (Exception e) {
            AppUtils.realScreenWidth = AppUtils.screenWidth;
            AppUtils.realScreenHeight = AppUtils.screenHeight;
        }
        // 是否开启调试模块
        AppConfig.setModeToDebug(debugMode);

        // Marks the client as started; shutdown sets this back to false.
        AppConfig.CLIENT_START_STATE = true;

        // 设置屏幕内容顶部的位置
        AppUtils.getContentTop(activity);
    }

    /**
     * Starts BasicService only while BasicService.getInstance() returns null, so calls made while
     * it is running send no new start request. A failure to start is printed and ignored.
     */
    public static void startBasicService(Context context) {
        if (BasicService.getInstance() == null) {
            try {
                Intent service = new Intent(context, BasicService.class);
                service.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示软键盘
     * 
     * @param context
     * @param focusedView
     */
    public static void showKeyboard(Context context, View focusedView) {
        // Makes the view focusable and focused, then tries up to three ways to open the keyboard
        // and stops at the first that reports success; the last attempt's result is not checked.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        focusedView.setFocusable(true);
        focusedView.requestFocus();
        boolean show = imm.showSoftInput(focusedView, 0);
        // 未显示时以强制方式再试一次
        if (!show) {
            show = imm.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
        }
        // 强制显示软键盘
        if (!show) {
            imm.showSoftInputFromInputMethod(focusedView.getWindowToken(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * True for 2 seconds after the first back press: handleBackExit sets it and ExitResetTask
     * clears it.
     */
    static boolean exitPending = false;

    /**
     * 点击返回键,退出应用程序,是否真正退出
     */
    public static void handleBackExit(final Context context, final CleanupCallback action, final boolean exit) {
        // A call made while exitPending is true goes straight to shutdown. Otherwise a toast is
        // shown and a new Timer clears the flag after 2000 ms, so both presses must fall inside
        // that window.
        if (exitPending) {
            shutdown(action, exit);
        } else {
            Toast.makeText(context, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u5e94\u7528", Toast.LENGTH_SHORT).show();
            exitPending = true;
            Timer timer = new Timer();
            timer.schedule(new ExitResetTask(), 2000L);
        }
    }

    /**
     * 真正退出应用程序
     * 
     * @param exit
     */
    public static void shutdown(CleanupCallback action, boolean exit) {
        // Finishes every tracked activity first, since null matches none of them. Then the
        // callback runs, the started flag is reset and the session is cleared. An exception from
        // the callback is printed and skips all later steps, the process kill included.
        AppUtils.finishOtherActivities(null);
        try {
            if (action != null)
                action.cleanup();
            AppConfig.CLIENT_START_STATE = false;
            SessionManager.clear();
            if (exit) {
                // killProcess ends this process; System.exit(0) follows as a second way out.
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除Activity
     * 
     * @param activityName
     */
    public static void removeActivity(String activityName) {
        // Removes the entry under the map's lock; an absent name or an empty map changes nothing.
        if (activities != null && activities.size() > 0) {
            synchronized (activities) {
                if (activities.containsKey(activityName)) {
                    activities.remove(activityName);
                }
            }
        }
    }

    /**
     * 退出应用程序
     * 
     * @param exit
     */
    public static void exitApp(boolean exit) {
        // Same as shutdown with no cleanup callback.
        shutdown(null, exit);
    }

    /**
     * 关闭输入法
     * 
     * @param context
     * @param windowToken
     */
    public static boolean hideKeyboardForBinder(Context context, IBinder windowToken) {
        // Acts only while the input method is active. It first hides for the given token; if that
        // hid nothing and the context is an Activity, it retries with the token of the focused
        // view. Returns whether either call reported success, and false on any exception.
        boolean ok = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            if (imm.isActive()) {
                if (windowToken != null) {
                    ok = imm.hideSoftInputFromWindow(windowToken, 0);
                }
                if (!ok && context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.getCurrentFocus() != null) {
                        ok = imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * 屏幕中容器的顶部位置
     * 
     * @param activity
     * 
     * @return
     */
    public static int getContentTop(Activity activity) {
        // Stores the content view's y position within the window in contentTop. If that view is
        // not found, the previous value is returned unchanged.
        Window window = activity.getWindow();
        View v = window.findViewById(Window.ID_ANDROID_CONTENT);
        if (v != null) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            contentTop = location[1];
        }
        return contentTop;
    }

    /**
     * 显示设置
     * 
     * @return
     */
    public static String getSettingsAction() {
        // Returns the wireless settings action at API 10 and below and the general settings action
        // above. Before initDeviceInfo runs, sdkInt is 0, so the wireless action is returned.
        return sdkInt <= 10 ? Settings.ACTION_WIRELESS_SETTINGS : Settings.ACTION_SETTINGS;
    }

    /**
     * 判断当前的网络连接是否可用
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Defaults to true when there is no context or connectivity manager. Otherwise it is true
        // only for an active network that reports itself available.
        boolean available = true;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                available = activeNetwork != null && activeNetwork.isAvailable();
            }
        }
        return available;
    }

    /**
     * 是否存在指定类型的Activity
     * 
     * @param clazz
     * @return
     */
    public static boolean hasActivity(Class<? extends Activity> clazz) {
        // Uses the same prefix match as countActivities.
        return countActivities(clazz) > 0;
    }

    /**
     * 获取屏幕宽
     * 
     * @param activity
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        // Runs initDevice on demand when the width is still unset and an activity is given. With a
        // null activity it returns the current value, which is 0 before initialization.
        if (screenWidth <= 0 && activity != null) {
            initDevice(activity);
        }
        return screenWidth;
    }

    /**
     * 销毁所有的Activity
     */
    public static void finishAllActivities() {
        // Passing null to finishOtherActivities excludes nothing, so every tracked activity is
        // finished.
        AppUtils.finishOtherActivities(null);
    }

    /**
     * 获取屏幕高
     * 
     * @param activity
     * @return
     */
    public static int getScreenHeight(Activity activity) {
        // Same on-demand initialization as getScreenWidth, for the height.
        if (screenHeight <= 0 && activity != null) {
            initDevice(activity);
        }
        return screenHeight;
    }

    /**
     * 获取真实的屏幕宽
     * 
     * @param activity
     * @return
     */
    public static int getRealWidth(Activity activity) {
        // Initializes on demand like getScreenWidth, and falls back to screenWidth while the real
        // width is still 0.
        if (realScreenWidth <= 0 && activity != null) {
            initDevice(activity);
        }
        return realScreenWidth <= 0 ? screenWidth : realScreenWidth;
    }

    /**
     * 获取真实屏幕高
     * 
     * @param activity
     * @return
     */
    public static int getRealHeight(Activity activity) {
        // Same as getRealWidth, for the height.
        if (realScreenHeight <= 0 && activity != null) {
            initDevice(activity);
        }
        return realScreenHeight <= 0 ? screenHeight : realScreenHeight;
    }

    /**
     * 只杀后台进程。
     * 
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void killBackgroundApps(Context context) {
        // Goes through the running processes. For each one less important than a service (a larger
        // importance value), it asks the system to stop every package in it except
        // com.android.providers, and logs each name.
        ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcs = actMgr.getRunningAppProcesses();
        if (appProcs != null) {
            for (int i = 0; i < appProcs.size(); i++) {
                RunningAppProcessInfo appProcInfo = appProcs.get(i);
                if (appProcInfo.pkgList != null && appProcInfo.pkgList.length > 0) {
                    String[] packages = new String[appProcInfo.pkgList.length];
                    System.arraycopy(appProcInfo.pkgList, 0, packages, 0, appProcInfo.pkgList.length);

                    if (appProcInfo.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                        for (String pkgName : packages) {
                            if ("com.android.providers".equals(pkgName)) {
                                continue;
                            }
                            if (densityDpi >= 8) {
                                actMgr.killBackgroundProcesses(pkgName);
                            } else {
                                actMgr.restartPackage(pkgName);
                            }
                            Logger.error("kill " + pkgName);
                        }
                    }
                }
            }
        }
    }

    /**
     * 关闭输入法
     * 
     * @param context
     */
    public static void hideKeyboard(Context context) {
        // Same as hideKeyboardForBinder with no token, so only the focused view of an Activity
        // context can be used.
        hideKeyboardForBinder(context, null);
    }

    /**
     * 点击返回键,退出应用程序,需要进项2次点击
     */
    public static void exitOnDoubleBack(final Context context) {
        // Double-back exit that runs no cleanup callback and does not kill the process.
        handleBackExit(context, null, false);
    }

    /**
     * 设置全屏
     * 
     * @param activity
     */
    @SuppressLint("NewApi")
    public static void setFullScreen(final Activity activity) {
        // From API 19 it hides the status and navigation bars in sticky immersive mode and lets
        // the layout extend under them; lower levels only set the window's fullscreen flag.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 判断是否显示软键盘
     * 
     * @param activity
     * @return
     */
    public static boolean isKeyboardShown(final Activity activity) {
        Rect r = new Rect();
        View v = activity.getWindow().getDecorView();
        v.getWindowVisibleDisplayFrame(r);
        // A gap between root height and the visible frame's bottom larger than the navigation bar
        // counts as a shown keyboard.
        int keyboardHeight = v.getRootView().getHeight() - r.bottom;
        int navId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navBarHeight = navId > 0 ? activity.getResources().getDimensionPixelSize(navId) : 0;
        // Example: root height 2000, visible bottom 1200 and a 96 px navigation bar give a gap of
        // 800, which is above 96, so the keyboard counts as shown; with bottom 1904 the gap of 96
        // is not greater, so it does not.
        return (keyboardHeight > navBarHeight);
    }

    /**
     * 判断是否处于wifi连接状态
     * 
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // True only when the active network's type is Wi-Fi; its connected or available state is
        // not checked.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 销毁除activity以外的其它Activity
     * 
     * @param activity
     */
    public static void finishOtherActivities(Activity activity) {
        // Finishes every live tracked activity except the given one, using the same key copy as
        // countActivities. This method does not remove entries from the map.
        Activity localActivity;
        WeakReference<Activity> wr;
        if (activities != null && activities.size() > 0) {
            String[] names;
            synchronized (activities) {
                names = activities.keySet().toArray(new String[activities.size()]);
            }
            for (String key : names) {
                wr = activities.get(key);
                if (wr != null) {
                    localActivity = wr.get();
                    if (localActivity != null && !localActivity.equals(activity)) {
                        localActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * 销毁指定类型的Activity
     * 
     * @param activityClass
     */
    public static void finishActivities(Class<? extends Activity> activityClass) {
        // Finishes each live activity whose key starts with the class name, using the same key
        // copy and prefix rule as countActivities.
        Activity activity;
        WeakReference<Activity> wr;
        if (activities != null && activities.size() > 0) {
            String name = activityClass.getName();
            String[] names;
            synchronized (activities) {
                names = activities.keySet().toArray(new String[activities.size()]);
            }
            for (String key : names) {
                if (key.startsWith(name)) {
                    wr = activities.get(key);
                    if (wr != null) {
                        activity = wr.get();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Height of the status bar in pixels, 0 when the system has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 显示软键盘 for the view that has the focus.
     *
     * @param activity
     */
    public static void showSoftInput(Activity activity) {
        // With a focused view it uses showKeyboard's escalating attempts. Without one it toggles
        // the input method in forced mode, which hides the keyboard if it is already shown.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            showKeyboard(activity, focused);
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Empties the image memory cache shared by the image loaders.
     */
    public static void clearMemoryCache(Context context) {
        // Clears the cache only when ImageLoader.getMemoryCache returns a BaseBitmapCache; any
        // other type, or null, is left untouched.
        BitmapCache cache = ImageLoader.getMemoryCache();
        if (cache instanceof BaseBitmapCache) {
            ((BaseBitmapCache) cache).clear();
        }
    }
}
