package com.dratatec.basic.util;

import android.util.Log;

import com.dratatec.basic.common.AppConfig;

/**
 * 日志输出
 */
public class Logger {

	/**
	 * Public and mutable; changing it affects every later call that uses the default tag.
	 */
	public static String TAG = "BASIC_FRAME_LOG";
	/**
	 * Send a debug log
	 * 
	 * @param content debug information
	 */
	public static void debug(String content) {
		debugWithTag(TAG,content);
	}
	
	/**
	 * Send a debug log
	 * 
	 * @param tag tag information
	 * @param content debug information
	 */
	public static void debugWithTag(String tag,String content) {
		// All output is suppressed unless AppConfig.IS_DEBUG is true.
		if (AppConfig.IS_DEBUG) {
			Log.d(tag, content);
		}
	}


	/**
	 * Send a warn log
	 * 
	 * @param tag This is information tag
	 * @param content warning information
	 * @param tr Throwable
	 */
	public static void warnWithTrace(String tag,String content, Throwable tr) {
		if (AppConfig.IS_DEBUG) {
			// A null throwable logs the message alone.
			if(tr==null){
				Log.w(tag, content);
			}else{
				Log.w(tag, content,tr);
			}
		}
	}
	
	/**
	 * Send a warn log
	 * @param content warning information
	 */
	public static void warn(String content) {
		warnWithTrace(TAG,content, null);
	}
	
	/**
	 * Send a warn log
	 *
	 * @param tag tag information
	 * @param content warning information
	 */
	public static void warnWithTag(String tag,String content) {
		warnWithTrace(tag,content, null);
	}
	
	
	/**
	 * Send a error
	 * 
	 * @param content error information
	 */
	public static void error(String content) {
		errorWithTag(TAG,content);
	}
	
	/**
	 * Send a error 
	 * 
	 * @param tag This is information tag
	 * @param content error information
	 */
	public static void errorWithTag(String tag,String content) 
	{
		if(AppConfig.IS_DEBUG)
			Log.e(tag, content);
	}

	public static void e(String content) {
		error(content);
	}

	public static void e(String tag, String content) {
		errorWithTag(tag, content);
	}

	public static void d(String tag, String content) {
		debugWithTag(tag, content);
	}

	public static void i(String tag, String content) {
		if (AppConfig.IS_DEBUG)
			Log.i(tag, content);
	}
}
