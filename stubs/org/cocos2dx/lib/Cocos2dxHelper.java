/*
 * Stand-in for the Cocos2d-x engine's helper: only the key-value calls the app makes, over the engine's
 * SharedPreferences file "Cocos2dxPrefsFile".
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static SharedPreferences sPrefs;

    static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sPrefs.getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void setBoolForKey(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }
}
