/*
 * Holds process-wide static state that any screen can read and change: message lists, category tag
 * names, refresh flags, AR name lists and external-storage cache paths. It also has two helpers,
 * one that gives a short vibration and one that turns a string into an MD5 hex digest.
 */
package com.pribelor.magics.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.Message;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationStatic{

	public static List<Message> mPriMsg = new ArrayList<Message>();
	public static List<Message> mComment = new ArrayList<Message>();
	public static List<Message> mFavour = new ArrayList<Message>();
	/**
	 * Index 0 is the catch-all category and the rest are content categories.
	 */
	public static String[] mAllTags = {
			"全部分类", "自拍装扮",
			"魔法科幻","摄影旅行", "生活时尚", "卡通动漫", "亲子萌宠","影视明星",
			"休闲游戏","整蛊搞笑"};

	public static List<String> FriendGroupListView = new ArrayList<String>();
	public static int width = 0;
	public static String ARCOUNTURL = ServiceCodes.server("http://api.photoar.example/api/ar/count?");
	public static Map<String, Integer> map = new HashMap<String, Integer>();
	public static boolean friendGroupRefresh = true;
	public static boolean productionRefresh = true;
	public static final List<String> arList = new ArrayList<String>();
	public static final List<String> preloadedArList = new ArrayList<String>();
	public static String fullBackground = "背景";
	/**
	 * This is read once when the class loads, and FileCache and AR_CACHE_DIR are built from that
	 * value.
	 */
	public static final String GEN= Environment.getExternalStorageDirectory().toString();
	public static final String FileCache=GEN+"/pribelor/files";
	public static final String AR_CACHE_DIR =GEN+ "/pribelor/ar_cache";

	/* 信息提示震动 */
	public static void myVibrator(Context con) {
		Vibrator mVibrator = null;
		// 获取系统服务Vibrator震动
		mVibrator = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		// 等待5毫秒后震动100毫秒，不重复
		mVibrator.vibrate(new long[] { 5, 100 }, -1);
	}
	
	/**
	 * 将用户名转换为密码，采用不可逆转的MD5加密算法 加密后的16进制数值采用小写保存
	 */
	public static String getPassword(String s) {
		String result = "";

		try {
			// 创建具有指定算法名称的信息摘要。
			MessageDigest md = MessageDigest.getInstance("MD5");

			// 使用指定的 byte 数组更新摘要。
			md.update(s.getBytes());

			// 完成摘要计算，得到小写的16进制字符串
			result = new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the input string itself is returned instead of a digest.
			result = s;
		}
		return result;
	}
}
