/*
 * Loads in-app defaults from an XML resource, hands them to Firebase Remote Config and starts a
 * fetch whose values are activated once it succeeds. The typed getters read the live config, so
 * until activation they answer from the defaults or from values activated earlier.
 * getDefaultString reads only the parsed defaults map. Both static fields are filled by
 * initRemoteConfig, which AppActivity calls in onCreate.
 */
package com.lansaren.piano;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Remote config with the in-app defaults of res/xml/remote_config_defaults.xml. initRemoteConfig must
 * run before the getters.
 */
public class RemoteConfigHelper {
    private static final String TAG = "RemoteConfigHelper";
    /**
     * A fetch within one hour of the last successful fetch is served from the cache rather than
     * from the server.
     */
    private static final long CACHE_EXPIRATION_SECONDS = 3600;

    private static FirebaseRemoteConfig sRemoteConfig;
    private static Map<String, Object> sDefaults = new HashMap<>();

    public static void initRemoteConfig(Context context) {
        sDefaults = readDefaults(context);
        sRemoteConfig = FirebaseRemoteConfig.getInstance();
        sRemoteConfig.setDefaults(sDefaults);
        sRemoteConfig.fetch(CACHE_EXPIRATION_SECONDS).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values the ones the getters return; a failed
                    // fetch is only logged, and the earlier values stay.
                    sRemoteConfig.activateFetched();
                } else {
                    android.util.Log.w(TAG, "fetch failed", task.getException());
                }
            }
        });
    }

    public static String getString(String key) {
        return sRemoteConfig.getString(key);
    }

    public static String getDefaultString(String key) {
        Object value = sDefaults.get(key);
        // A key that is missing from the XML yields an empty string, never null.
        return value != null ? value.toString() : "";
    }

    public static int getInt(String key) {
        // The config stores a long, and this narrows it to int.
        return (int) sRemoteConfig.getLong(key);
    }

    public static boolean getBoolean(String key) {
        return sRemoteConfig.getBoolean(key);
    }

    private static Map<String, Object> readDefaults(Context context) {
        Map<String, Object> defaults = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults);
        try {
            String tag = null;
            String key = null;
            // Tracks the open tag so that a text node counts only inside key or value. For
            // example, <key>a</key><value>1</value> puts a → "1", and every value is stored as a
            // string. END_TAG resets the tag, so whitespace between elements is ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            // On a parse error, the entries read so far are kept and returned.
            android.util.Log.e(TAG, "read defaults error", e);
        } finally {
            parser.close();
        }
        return defaults;
    }
}
