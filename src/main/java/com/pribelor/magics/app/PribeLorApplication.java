/*
 * Serves as the process-wide application object. On start it sets up the image cache folders, push
 * alias and tags, crash logging, the image loader and the chat and WeChat SDKs. It also holds
 * state that many screens share: the logged-in user (in memory, in the static client cache and as
 * JSON in the "PribeLorSP" preferences), recommendation paging counters, the last known location
 * and a lazily built Volley queue. Static helpers reach the running object through `instance`, so
 * `onCreate` must have run before they are used. Login state flows through `setUser`,
 * `saveUserInfoToLocal` and `getUser`, and `clearUserInfo` and `logout` undo it.
 */
package com.pribelor.magics.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.MyGlobalCacheListener;
import com.pribelor.magics.callback.BaseAccountSession;
import com.pribelor.magics.camera.CamInfo;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.GlobalParam;
import com.pribelor.magics.utils.Utils;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.easemob.chat.EMChat;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.app.BasicApplication;
import com.dratatec.basic.app.BasicRuntimeCache;
import com.dratatec.basic.utils.FileDownloadTool;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.Logger;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PribeLorApplication extends BasicApplication {
    /**
     * Set first in onCreate; static helpers such as getPreferences and startLocation read it, and
     * some return early or fall back to it when it is null.
     */
    private static PribeLorApplication instance;

    /**
     * Start of the current recommendation window; getRecommendPostT measures from it and
     * getRecommendTags restarts it.
     */
    private long recommendPostT = System.currentTimeMillis();
    /**
     * Page counter for recommendations, cycling through 0 to 19 in getRecommendPostN.
     */
    private int recommendPostN = 0;
    private int recommendSinceId = 0;
    private String recommendTags = "";

    public static boolean cacheBool;
    public static Post cachePost;
    public static Object cacheObj;

    private int mainWallHeight;
    private int bannerHeight;
    private JSONObject userInfo;
    private static UserInfoBean user;
    private String tags;
    private String arRank;
    private CamInfo camInfo;

    /**
     * Key in the default shared preferences, a different store from PREF_FILE, holding the alias
     * the push service last accepted.
     */
    private static final String PREF_PUSH_ALIAS = "com.pribelor.magics.jpush_alias";
    private static final String PREF_FILE = "PribeLorSP";
    private static final String PREF_USER_INFO = "userInfo";
    private static final String PREF_PUSH_SILENT = "sys_push_message_silent";

    private RequestQueue requestQueue;

    // last known location; empty until a location has been obtained
    private String localCity = "";
    private String localDistrict = "";
    private String localAddress = "";
    private String localLongitude = "";
    private String localLatitude = "";

	@Override
	public void onCreate() {
		super.onCreate();
        // Must come before buildCacheStructure, which calls getInstance().getApplicationContext()
        // and would get a null instance otherwise.
        instance = this;

        buildCacheStructure();

        //init jpush notification channl
        Logger.i("app", "initialize JPush Service");
        JPushInterface.init(getApplicationContext());

        //read saved alias from shared preferences
        String alias = PreferenceManager.getDefaultSharedPreferences(this).
                getString(PREF_PUSH_ALIAS, null);

        //set alias and tags
        Set<String> tags = new HashSet<String>();
        // Push tags mark the platform and the device language, e.g. "ver_and" and "loc_en" on an
        // English device; the alias is null on a first run, before any alias has been saved.
        tags.add("ver_"+"and");
        tags.add("loc_" + getResources().getConfiguration().locale.getLanguage());
        setPushAliasAndTags(alias, tags);

		// log all uncaught exceptions
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
                // Logs the stack trace of any exception no thread catches, then hands it on.
                Logger.e("Uncaught", "thread=" + thread + ",ex=" + Utils.stackTrace(ex));
                // Chaining keeps the platform's default behaviour (usually ending the process)
                // after the log line is written.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
			}
		});

        instance = this;
        GlobalParam.setmContext(this);

        // the image loader that the screens use by its own name needs its configuration first
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());

        instance = this;

        {
            // 初始化环信SDK
            Logger.d("EMChat Demo", "initialize EMChat SDK");
            EMChat.getInstance().init(this);
                Logger.d("TAG","环信初始化完成！！！！！！！！！！！！！");
        }
            WXAPIFactory.createWXAPI(getApplicationContext(), null).registerApp(
                    "YOUR_WX_APP_ID");
	}
	
	public static PribeLorApplication getInstance() {
		return instance;
	}

	@Deprecated
	public static Application getApplication() {
		return instance;
	}

    /**
     * On success (code 0 with a non-null alias) the accepted alias is saved, so the next onCreate
     * sends it again; failures are ignored and nothing is saved.
     */
    public void setPushAliasAndTags(String alias, Set<String> tags) {
        JPushInterface.setAliasAndTags(this, alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String s, Set<String> set) {
                if (responseCode == 0 && s != null) {
                    Logger.d("push", "jpush set alias successfully to:" + s);
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(PribeLorApplication.this).edit();
                    editor.putString(PREF_PUSH_ALIAS, s);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Loaded lazily from the "PribeLorSP" preferences. setTags changes only the in-memory value,
     * and null means nothing was ever stored.
     */
    public String getTags(){
    	if(tags == null){
    		tags = getSharedPreferences("PribeLorSP",Context.MODE_PRIVATE).getString("tags", null);
    	}
    	return tags;
    }
    
    public void setTags(String tags){
    	this.tags = tags;
    }
    
    public int getMainWallHeight() {
    	return mainWallHeight;
    }
    
    public void setMainWallHeight(int mainWallHeight) {
    	this.mainWallHeight = mainWallHeight;
    }
    
     @Deprecated
     public JSONObject getUserInfo(){
        // A malformed saved string is only printed and leaves userInfo null, so each later call
        // parses it again.
        if (userInfo == null) {
            String temp = getSharedPreferences("PribeLorSP",
                    Context.MODE_PRIVATE).getString("userInfo", null);
            try {
                if (temp != null)
                    userInfo = new JSONObject(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }
     
     @Deprecated
     public void setUserInfo(JSONObject userInfo){
        this.userInfo = userInfo;
    }

     /**
      * Falls back to the static CLIENT_CACHE, which setUser keeps in step with user; the cast
      * needs that field to hold a UserInfoBean or null.
      */
     public static UserInfoBean getCachedUser(){
    	 if(user == null)
    		 user = (UserInfoBean) CLIENT_CACHE;
    	 return user;
    }

    public static void setUser(UserInfoBean user){
    	 PribeLorApplication.user = user;
    	 // Writing both fields lets getCachedUser and getUser see the same object; passing null
    	 // clears both.
    	 CLIENT_CACHE = user;
    }

    public String getArRank() {
        return arRank;
    }

    public void setArRank(String arRank) {
        this.arRank = arRank;
    }

    public CamInfo getCamInfo() {
        if (camInfo == null) {
            // Worked out once by CameraActivity.initCameras and then reused for the life of the
            // process.
            camInfo = CameraActivity.initCameras(this);
        }
        return camInfo;
    }

    /**
     * Returns the milliseconds since the window started. Once 8 hours (28,800,000 ms) have passed,
     * the start is moved to now, but this call still returns the old elapsed value. E.g. after 9
     * hours it returns 32,400,000, and the next call returns close to 0.
     */
    public long getRecommendPostT() {
        long pastMs = System.currentTimeMillis() - recommendPostT;
        if (pastMs >= 1000*3600*8) {
            setRecommendPostT();
        }
        return pastMs;
    }

    public void setRecommendPostT() {
        this.recommendPostT = System.currentTimeMillis();
    }

    /**
     * Post-increment with wrap: successive calls return 0, 1, …, 19, then 0 again. At 19 the
     * counter becomes 20 and is reset to 0 before 19 is returned.
     */
    public int getRecommendPostN() {
        int t = recommendPostN;
        recommendPostN++ ;
        if (recommendPostN >= 20) {
            setRecommendPostN(0);
        }
        return t;
    }

    public void setRecommendPostN(int recommendPostN) {
        this.recommendPostN = recommendPostN;
    }

    public int getRecommendSinceId() {
        return recommendSinceId;
    }

    public void setRecommendSinceId(int recommendSinceId) {
        this.recommendSinceId = recommendSinceId;
    }

    /**
     * Returns the tags seen before this call. A different argument replaces them and restarts the
     * counter and window. E.g. stored "" and called with "a": returns "", then stores "a" with N =
     * 0. `tags` must not be null, since equals is called on it.
     */
    public String getRecommendTags(String tags) {
        String t = recommendTags;
        if (! tags.equals(recommendTags)) {
            setRecommendTags(tags);
            setRecommendPostN(0);
            setRecommendPostT();
        }
        return t;
    }

    public void setRecommendTags(String recommendTags) {
        this.recommendTags = recommendTags;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    /**
     * Needs instance set, because it starts the basic service and the async task with
     * getInstance()'s context.
     */
    public static void buildCacheStructure(){
        //	创建缓存目录
        File f = new File(Constant.IMAGE_CACHE_PATH);
        if(!f.exists()){
            // A failed mkdirs is only logged; the paths below are still pointed at the folder, so
            // image caching depends on storage permission.
            if(!f.mkdirs()){
                Logger.e("Application", Constant.IMAGE_CACHE_PATH+" 未能成功创建, 请检查内存卡使用权限");
            }
        }
        // Both downloaders share one folder with an empty file suffix, so the image index built
        // below covers files from either.
        FileDownloadTool.CACHE_IMAGES_PATH = Constant.IMAGE_CACHE_PATH ;
        com.dratatec.basic.util.ImageLoader.defaultCachePath = Constant.IMAGE_CACHE_PATH;
        com.dratatec.basic.util.ImageLoader.setCacheSuffix("");
        AppUtils.startBasicService(getInstance().getApplicationContext());
        BasicService.createAsyncTask(getInstance().getApplicationContext(), "initImageIndex", new BasicService.AsyncTaskCallback(){
            @Override
            public int asynchronous(Context service) {
                // Runs off the calling thread through BasicService and returns 0.
                BasicRuntimeCache.initImageIndex(Constant.IMAGE_CACHE_PATH);
                return 0;
            }
        });

        setGlobalCacheListener(new MyGlobalCacheListener());

        LazyImageDownloader2.setUnifiedSuffix("");
    }

    /**
     * Clears the session on log out: the AR list, the image index, the saved user and the chat login.
     */
    public static void clear(){
        ApplicationStatic.arList.clear();
        BasicRuntimeCache.clearImageIndex();
        logout(null);
    }

    /**
     * The logged-in user: the one in memory, else the one saved locally; null when nobody is
     * logged in. A null context means the application itself.
     */
    public static UserInfoBean getUser(Context context) {
        // Parse errors are only printed and leave user null, so a later call tries the saved JSON
        // again; a successful parse also fills CLIENT_CACHE through setUser.
        if (user == null) {
            String json = getUserInfoFromLocal(context);
            if (json != null) {
                try {
                    setUser(AppUtils.getGson().fromJson(json, UserInfoBean.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return user;
    }

    public static UserInfoBean getCurrentUser() {
        return getUser(instance);
    }

    public static UserInfoBean getLoginUser() {
        return getUser(instance);
    }

    private static SharedPreferences getPreferences(Context context) {
        // A null context falls back to the application. If both are null, the call throws a
        // NullPointerException.
        Context c = context != null ? context : instance;
        return c.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Saves the user as JSON under "userInfo", where UserModel.isLogin looks for a logged-in user.
     */
    public static boolean saveUserInfoToLocal(Context context, UserInfoBean userInfo) {
        if (userInfo == null) {
            return false;
        }
        // Also refreshes the in-memory JSON read by getUserInfo. The static user read by getUser
        // is left unchanged. The result is whether the preferences commit succeeded.
        String json = AppUtils.getGson().toJson(userInfo);
        if (instance != null) {
            try {
                instance.setUserInfo(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getPreferences(context).edit().putString(PREF_USER_INFO, json).commit();
    }

    /**
     * The saved user's JSON, or null when none is saved.
     */
    public static String getUserInfoFromLocal(Context context) {
        return getPreferences(context).getString(PREF_USER_INFO, null);
    }

    /**
     * Clears all three copies of the user (the JSON object, user plus CLIENT_CACHE, and the saved
     * entry) and returns whether removing the entry was committed.
     */
    public static boolean clearUserInfo(Context context) {
        if (instance != null) {
            instance.setUserInfo(null);
        }
        setUser(null);
        return getPreferences(context).edit().remove(PREF_USER_INFO).commit();
    }

    /**
     * Forgets the saved user and logs out of the chat server; false when the saved user could not
     * be removed.
     */
    public static boolean logout(Activity activity) {
        boolean cleared = clearUserInfo(activity);
        // Chat logout errors are caught so that they never change the returned result or stop the
        // caller.
        try {
            logoutEM(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleared;
    }

    /**
     * Logs out of the chat server; the chat session forgets the account's password.
     */
    public static void logoutEM(EMCallBack callback) {
        BaseAccountSession.getInstance().logout(callback);
    }

    public static boolean isSysPushMessageSilent(Context context) {
        // The default "0" means a setting that was never stored counts as not silent; any value
        // other than "1" does too.
        return "1".equals(getPreferences(context).getString(PREF_PUSH_SILENT, "0"));
    }

    /**
     * "1" silences the notification sound of pushed messages, "0" turns it back on.
     */
    public static void resetSysPushMessageSilentState(Context context, String state) {
        getPreferences(context).edit().putString(PREF_PUSH_SILENT, state).commit();
    }

    /**
     * Takes the last known position of the platform's location providers, if any, and keeps it
     * (with its address when a geocoder is present) for the getLocal* getters.
     */
    public static void startLocation() {
        if (instance == null) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            Location best = null;
            // Only enabled providers are asked, and the fix with the latest timestamp wins. E.g.
            // GPS at time 100 and network at time 250 give the network fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                return;
            }
            // Coordinates are stored before geocoding, so they are kept even if the geocoder
            // throws below.
            instance.localLongitude = String.valueOf(best.getLongitude());
            instance.localLatitude = String.valueOf(best.getLatitude());
            if (Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(instance, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    instance.localCity = address.getLocality() == null ? "" : address.getLocality();
                    instance.localDistrict = address.getSubLocality() == null ? "" : address.getSubLocality();
                    // getMaxAddressLineIndex is -1 when the address has no lines, which leaves the
                    // address empty.
                    instance.localAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                }
            }
        } catch (Exception e) {
            // no permission for the location, or the geocoder failed: the last values stay
            e.printStackTrace();
        }
    }

    public String getLocalCity() {
        return localCity;
    }

    public String getLocalDistrict() {
        return localDistrict;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getLocalLongitude() {
        return localLongitude;
    }

    public String getLocalLatitude() {
        return localLatitude;
    }

    /**
     * Keeps the chat server account that logged in in the chat session's store.
     */
    public void setUserName(String userName) {
        BaseAccountSession.getInstance().setUserName(userName);
    }

    public void setPassword(String password) {
        BaseAccountSession.getInstance().setPassword(password);
    }

    /**
     * Synchronized so that threads calling at once still share a single queue, created on first
     * use.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request<?> request) {
        getRequestQueue().add(request);
    }
}
