/*
 * Stand-in for Firebase Analytics: each event and its parameters are written to the log under the tag
 * "FirebaseAnalytics"; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent " + name);
        for (String key : params.keySet()) {
            text.append(' ').append(key).append('=').append(params.getString(key));
        }
        Log.d(TAG, text.toString());
    }
}
