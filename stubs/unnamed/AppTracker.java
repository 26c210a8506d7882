/*
 * Stand-in for the AppTracker analytics SDK: it keeps one generated id per install and writes each event
 * and its properties to the log instead of sending them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppTracker {
    private static final String TAG = "AppTracker";
    private static final String KEY_UDID = "udid";

    private static AppTracker sInstance;

    public static AppTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AppTracker();
        }
        return sInstance;
    }

    public String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    public void logEvent(Context context, String name, Map<String, Object> properties) {
        Log.d(TAG, "logEvent " + name + " " + properties);
    }
}
