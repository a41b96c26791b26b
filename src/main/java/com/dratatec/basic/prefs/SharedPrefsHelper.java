package com.dratatec.basic.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratatec.basic.util.Logger;

import java.util.Map;

/**
 * 基础配置信息帮助类
 * SharedPreferences{@link android.content.SharedPreferences}
 *
 */
public class SharedPrefsHelper {

    /**
     * With a null context every read returns null and every write only logs a warning.
     */
    private Context context;
    
    public SharedPrefsHelper(Context context) {
        this.context = context;
    }

    /**
     * getSharedPreferences never returns null, so this warning fires only when the context is
     * null.
     */
    private void warnMissingPrefs(String name) {
        Logger.warn("没有找到【" + name + "】指向的数据文件！！！");
    }

    public SharedPreferences.Editor edit(SharedPreferences pref) {
        return (pref == null ? null : pref.edit());
    }

    /**
     * Get all entries which name is given
     *
     * @param names fetch prefs' names
     * @return map object, null if there is no context
     */
    public Map<String, ?> getAll(String names) {
        SharedPreferences sp = getPreferences(names);
        return (sp == null ? null : sp.getAll());
    }

    public void remove(String names, String key) {
        SharedPreferences.Editor editor = edit(getPreferences(names));
        if (editor == null)
            warnMissingPrefs(names);
        else {
            editor.remove(key);
            // commit writes on the calling thread; its success result is ignored.
            editor.commit();
        }
    }

    public void putString(String names, String key, String value) {
        SharedPreferences.Editor editor = edit(getPreferences(names));
        if (editor == null)
            warnMissingPrefs(names);
        else {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * @param names  SharedPreference's file name
     * @param  value all key and values which will be put to corresponding SharedPreferences
     */
    public void putAll(String names, Map<String, String> value) {
        SharedPreferences.Editor editor = edit(getPreferences(names));
        if (editor == null)
            warnMissingPrefs(names);
        else {
            // All entries go into one editor, so the single commit applies them together.
            for (Map.Entry<String, String> entry : value.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.commit();
        }
    }


    /**
     * @param names  SharedPreference's file name
     * @return SharedPreferences
     */
    public SharedPreferences getPreferences(String names) {
        // names is the file name; files are opened in private mode.
        return (context == null ? null : context.getSharedPreferences(names, Context.MODE_PRIVATE));
    }

    /**
     * Get string value with given name and key
     *
     * @param names SharedPreference name
     * @param key   data key
     * @return value, null if entry not exist
     */
    public String getString(String names, String key) {
        SharedPreferences sp = getPreferences(names);
        // The default is null, so a missing key and a null value look the same.
        return (sp == null ? null : sp.getString(key, null));
    }


    /**
     * Remove all entries in preference. Note:it will remove all entries in it
     *
     * @param name name of preference
     */
    public void clear(String name) {
        SharedPreferences.Editor editor = edit(getPreferences(name));
        if (editor == null)
            warnMissingPrefs(name);
        else {
            editor.clear();
            editor.commit();
        }
    }

    public void put(String names, String key, String value) {
        putString(names, key, value);
    }

    public String get(String names, String key) {
        return getString(names, key);
    }
}
