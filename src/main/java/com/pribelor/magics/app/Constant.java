package com.pribelor.magics.app;

import android.os.Environment;

import com.pribelor.magics.utils.ApplicationStatic;

/**
 * Cache paths, broadcast actions and share links of the app.
 */
public class Constant {
	public static final String APP_MAGICS_ROOT_DIRECTORY = Environment.getExternalStorageDirectory().toString()
			+ "/pribelor/magics";
	public static final String IMAGE_CACHE_PATH = APP_MAGICS_ROOT_DIRECTORY + "/images";
	public static final String TEMPORARY_IMAGE_CACHE_PATH = APP_MAGICS_ROOT_DIRECTORY + "/temp";
	public static final String AUDIO_CACHE_PATH = APP_MAGICS_ROOT_DIRECTORY + "/audio";
	/**
	 * One sub-directory per AR item; the same directory the splash screen scans.
	 */
	public static final String AR_CACHE_DIR = ApplicationStatic.AR_CACHE_DIR;
	public static final String AR_GROUP_CACHE_DIR = APP_MAGICS_ROOT_DIRECTORY + "/ar_group";

	public static final String MSG_LOGOUT_ACTION = "MESSAGE:LOGOUT_ACTION";
	public static final String LOAD_HOME_MESSAGE_LIVE_ACTION = "MESSAGE:LOAD_HOME_MESSAGE_LIVE_ACTION";

	public static final String ACTIVITIES_SHARE_DESCRIPTION = "快来看看这个活动里的精彩图片吧！";
	private static final String SHARE_URL = "http://share.example/activities/";

	public static String getActivitiesShareQQUrl(String channelId, String id) {
		return SHARE_URL + "qq?channel_id=" + channelId + "&id=" + id;
	}

	public static String getActivitiesShareWXUrl(String channelId, String id) {
		return SHARE_URL + "wx?channel_id=" + channelId + "&id=" + id;
	}

	/**
	 * Key under which a user's moments privacy choice is kept locally.
	 */
	public static String getCircleRegionLocalKey(String userId) {
		return "CIRCLE_REGION_" + userId;
	}
}
