/*
 * Stores app-wide UI flags and a few strings in one private SharedPreferences file, opened once by
 * a lazily created singleton. Each getter reads its key with a fixed default: true for the
 * first-time flags, the emoji logo and auto-praise, false for push silence, and "" for the string
 * values. Each setter writes through one shared Editor and commits right away, so the value is
 * saved when the setter returns.
 */
package com.pribelor.magics.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelor.magics.app.PribeLorApplication;

public class DaoSharedPreferences {
	private static final String HOME_TIPS_IS_FRIST = "home_tips_is_frist";
	private static final String CIRCLE_MESSAGE_FIRST_ENTER_TIP = "CIRCLE_MESSAGE_FIRST_ENTER_TIP";
	private static final String EVENT_DIALOG_IGNORE_ID = "active_hint_ignore_id";
	private static final String SETTINGS_ADD_EMOJI_LOGO = "settings:addEmojiLogo";
	private static final String EMOJI_FACE_EDIT_IS_FRIST = "emoji_face_edit_is_frist";
	private static final String EMOJI_EDIT_PAGE_CACHE = "emoji_edit_page_cache";
	private static final String EMOJI_EDIT_TIPS_IS_FRIST = "emoji_edit_tips_is_frist";
	/**
	 * Created once in the constructor and shared by every setter. Each setter commits after its
	 * put, so nothing stays pending on it between calls.
	 */
	private SharedPreferences.Editor mEditor;
	private static DaoSharedPreferences sInstance;
	private SharedPreferences mPreferences;
	/**
	 * Name of the preferences file. Renaming it makes every getter fall back to its default,
	 * because earlier values stay in the old file.
	 */
	private static final String NAME = "SYS_APP_CONFIG_CACHE_FILE";
	private static final String EMOJI_EDIT_IS_FRIST = "emoji_edit_is_frist";
	private static final String EMOJI_CROP_TIPS_IS_FRIST = "emoji_crop_tips_is_frist";
	private static final String EMOJI_DETAIL_IS_FRIST = "emoji_detail_is_frist";
	private static final String EMOJI_FIND_IS_FRIST = "emoji_find_is_frist";
	private static final String SYS_PUSH_MESSAGE_SILENT = "IS_SYS_PUSH_MESSAGE_SILENT_KEY";

	private static final String SYS_AUTO_PRAISE = "SYS_AUTO_PRAISE";

	/**
	 * The application singleton must already exist, since the file is opened through its
	 * application context.
	 */
	private DaoSharedPreferences() {
		mPreferences = PribeLorApplication.getInstance()
				.getApplicationContext()
				.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static DaoSharedPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new DaoSharedPreferences();
		}
		return sInstance;
	}

	public boolean isFristEmojiImageTips() {
		// Defaults to true, so the tip counts as unseen until setEmojiImageTipsIsFrist(false) is
		// stored. The other isFrist getters work the same way with their own keys.
		return mPreferences.getBoolean(EMOJI_EDIT_IS_FRIST, true);
	}

	public void setEmojiImageTipsIsFrist(boolean frist) {
		mEditor.putBoolean(EMOJI_EDIT_IS_FRIST, frist);
		mEditor.commit();
	}

	public boolean isFristEmojiCropTips() {
		return mPreferences.getBoolean(EMOJI_CROP_TIPS_IS_FRIST, true);
	}

	public void setEmojiCropTipsIsFrist(boolean frist) {
		mEditor.putBoolean(EMOJI_CROP_TIPS_IS_FRIST, frist);
		mEditor.commit();
	}

	public boolean isFristEmojiDetail() {
		return mPreferences.getBoolean(EMOJI_DETAIL_IS_FRIST, true);
	}

	public void setEmojiDetailIsFrist(boolean frist) {
		mEditor.putBoolean(EMOJI_DETAIL_IS_FRIST, frist);
		mEditor.commit();
	}

	public boolean isFristEmojiFind() {
		return mPreferences.getBoolean(EMOJI_FIND_IS_FRIST, true);
	}

	public void setEmojiFindIsFrist(boolean frist) {
		mEditor.putBoolean(EMOJI_FIND_IS_FRIST, frist);
		mEditor.commit();
	}

	public boolean isFristHomeTips() {
		return mPreferences.getBoolean(HOME_TIPS_IS_FRIST, true);
	}

	public void setHomeTipsIsFrist(boolean frist) {
		mEditor.putBoolean(HOME_TIPS_IS_FRIST, frist);
		mEditor.commit();
	}

	public String getFristCircleMessageTip() {
		// Returns "" when nothing has been stored yet.
		return mPreferences.getString(CIRCLE_MESSAGE_FIRST_ENTER_TIP, "");
	}

	public void setFristCircleMessageTip(String frist) {
		mEditor.putString(CIRCLE_MESSAGE_FIRST_ENTER_TIP, frist);
		mEditor.commit();
	}

	public String getIgnoreActiveId() {
		return mPreferences.getString(EVENT_DIALOG_IGNORE_ID, "");
	}

	public void setIgnoreActiveId(String id) {
		mEditor.putString(EVENT_DIALOG_IGNORE_ID, id);
		mEditor.commit();
	}

	public void setSettingsAddEmojiLogo(boolean isAdd) {
		mEditor.putBoolean(SETTINGS_ADD_EMOJI_LOGO, isAdd);
		mEditor.commit();
	}

	public boolean isSettingsAddEmojiLogo() {
		// Defaults to true, so the logo option is on until false is stored.
		return mPreferences.getBoolean(SETTINGS_ADD_EMOJI_LOGO, true);
	}

	public boolean isFristEmojiFaceEdit() {
		return mPreferences.getBoolean(EMOJI_FACE_EDIT_IS_FRIST, true);
	}

	public void setEmojiFaceEditIsFrist(boolean frist) {
		mEditor.putBoolean(EMOJI_FACE_EDIT_IS_FRIST, frist);
		mEditor.commit();
	}

	public String getEmojiEditPageCache() {
		return mPreferences.getString(EMOJI_EDIT_PAGE_CACHE, "");
	}

	public void setEmojiEditPageCache(String cache) {
		mEditor.putString(EMOJI_EDIT_PAGE_CACHE, cache);
		mEditor.commit();
	}

	public boolean isFristEmojiEditTips() {
		return mPreferences.getBoolean(EMOJI_EDIT_TIPS_IS_FRIST, true);
	}

	public void setEmojiEditTipsIsFrist(boolean frist) {
		mEditor.putBoolean(EMOJI_EDIT_TIPS_IS_FRIST, frist);
		mEditor.commit();
	}

	public void resetSysPushMessageSilentState(boolean value) {
		// Stores the flag that isSysPushMessageSilent reads.
		mEditor.putBoolean(SYS_PUSH_MESSAGE_SILENT, value);
		mEditor.commit();
	}
	
	/**
	 * 获取系统是否信息静默
	 * @return
	 */
	public boolean isSysPushMessageSilent() {
		// Defaults to false, so messages are not silent until true is stored.
		return  mPreferences.getBoolean(
				SYS_PUSH_MESSAGE_SILENT, false);
	}

	/**
	 * 是否自动帮好友点赞
	 */
	public boolean isAutoPraise() {
		// Defaults to true, so auto-praise is on until setAutoPraise(false) is stored.
		return mPreferences.getBoolean(SYS_AUTO_PRAISE, true);
	}

	/**
	 * 设置是否自动帮好友点赞
	 */
	public void setAutoPraise(boolean value) {
		mEditor.putBoolean(SYS_AUTO_PRAISE, value);
		mEditor.commit();
	}
}
