/*
 * Creates once a private SharedPreferences file named saveInfo and an editor for it, and keeps
 * both in static fields. init must be called before anything reads them, and later calls with
 * another context change nothing. The key strings for the notification, sound, vibrate and speaker
 * settings are held as instance fields.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static SettingsStore instance;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("saveInfo", context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private String notificationKey = "shared_key_setting_notification";
    private String soundKey = "shared_key_setting_sound";
    private String vibrateKey = "shared_key_setting_vibrate";
    private String speakerKey = "shared_key_setting_speaker";

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
    }
}
