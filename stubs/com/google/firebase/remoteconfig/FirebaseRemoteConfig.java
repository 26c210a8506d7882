/*
 * Stand-in for Firebase Remote Config. There is no server here: a fetch succeeds but brings no values,
 * so every key answers with the in-app default, or as the real SDK does for a key with no value
 * ("", 0, false). Tests may set a value as the server would send it (setRemoteValue); it answers
 * before the default.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;

    private final Map<String, Object> mDefaults = new HashMap<>();
    private final Map<String, Object> mRemoteValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        mDefaults.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Task.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public void setRemoteValue(String key, Object value) {
        mRemoteValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mRemoteValues.containsKey(key) ? mRemoteValues.get(key) : mDefaults.get(key);
        return value != null ? value.toString() : "";
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
