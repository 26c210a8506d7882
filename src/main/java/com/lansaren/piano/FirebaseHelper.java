/*
 * Bridges the game to Firebase: analytics events go to both Firebase Analytics and AppTracker, and
 * files are uploaded to Firebase Storage with the result passed back to a Lua function. configure
 * must run on the shared instance first, because it stores the analytics handle and the activity.
 * Without it, logEvent drops events and the upload callbacks have no activity to post through.
 * Upload results reach Lua as a JSON string with a "code" field: 0 with a "url" on success, 100
 * when the upload fails, and 200 when the upload succeeds but its download URL cannot be read.
 */
package com.lansaren.piano;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

import unnamed.AppTracker;
import unnamed.JsonUtils;

public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";

    /**
     * Created when the class loads, independently of configure.
     */
    private static FirebaseStorage _storage = FirebaseStorage.getInstance();
    /**
     * Created lazily by getInstance; the static logEvent and logScreen wrappers both go through
     * it.
     */
    static FirebaseHelper instance;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static so the upload listeners created in the static uploadFile can reach it; only configure
     * sets it.
     */
    private static AppActivity _activity;

    public static FirebaseHelper getInstance() {
        if (instance == null)
            instance = new FirebaseHelper();

        return instance;
    }

    public static void logEvent(String name, String extra) {
        getInstance()._logEvent(name, extra);
    }

    public static void logScreen(String screenName) {
        getInstance()._logScreen(screenName);
    }

    /**
     * remotePath is taken relative to the storage root. A callback of 0 means no reply is wanted,
     * so the outcome is only logged.
     */
    public static void uploadFile(String remotePath, String localPath, final int callback) {
        StorageReference storageReference = _storage.getReference().child(remotePath);
        File file = new File(localPath);
        Uri uri = Uri.fromFile(file);
        // The listeners run when the upload task finishes, and this method itself returns right
        // away.
        storageReference.putFile(uri).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                android.util.Log.d(TAG, "upload onFailure" + exception);
                if (callback != 0) {
                    // The reply is passed to the activity's runOnGLThreadWhenResume rather than
                    // calling Lua directly from the listener.
                    _activity.runOnGLThreadWhenResume(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> response = new HashMap<String, Object>();
                            response.put("code", 100);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, JsonUtils.toJson(response));
                        }
                    });
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL comes from a task of its own, so it is read once that task completes.
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> task) {
                        Uri downloadUrl = null;
                        try {
                            // getResult throws if the URL task failed. Any exception leaves
                            // downloadUrl null and leads to code 200.
                            downloadUrl = task.getResult();
                        } catch (Exception e) {
                            android.util.Log.e(TAG, "downloadUrl is null", e);
                        }

                        if (downloadUrl != null) {
                            android.util.Log.d(TAG, "downloadUrl = " + downloadUrl);
                            android.util.Log.d(TAG, "downloadUrl.getPath = " + downloadUrl.getPath());
                            android.util.Log.d(TAG, "callback = " + callback);
                            // Converted to a String here so the Runnable captures a plain final
                            // value.
                            final String url = downloadUrl.toString();
                            if (callback != 0) {
                                _activity.runOnGLThreadWhenResume(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> response = new HashMap<String, Object>();
                                        response.put("code", 0);
                                        response.put("url", url);
                                        // Lua receives code 0 together with the full download URL
                                        // under "url".
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, JsonUtils.toJson(response));
                                    }
                                });
                            }
                        } else {
                            if (callback != 0) {
                                _activity.runOnGLThreadWhenResume(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> response = new HashMap<String, Object>();
                                        response.put("code", 200);
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, JsonUtils.toJson(response));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    public void configure(AppActivity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        _activity = activity;

        LogConfig config = new LogConfig();
        config.filePrefix = "main";
        // Also initialises the Log class with a file prefix of "main".
        Log.init(activity, config);
    }

    /**
     * Only writes to logcat; nothing is sent to Firebase for screens.
     */
    public void _logScreen(String screenName) {
        android.util.Log.i(TAG, "Setting screen name: " + screenName);
    }

    public void _logEvent(String name, String extra) {
        // Before configure runs, the analytics handle is null and the event is dropped without a
        // log line.
        if (mFirebaseAnalytics != null) {
            try {
                Bundle options = new Bundle();
                Map<String, Object> properties = new HashMap<String, Object>();
                if (extra != null) {
                    // extra must be a JSON object string. Each value is read back with getString,
                    // so a number such as 3 is sent as "3".
                    JSONObject jsonObj = new JSONObject(extra);
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        options.putString(key, jsonObj.getString(key));
                        properties.put(key, jsonObj.getString(key));
                    }
                }

                // A null extra still logs the event, with an empty Bundle and an empty property
                // map.
                mFirebaseAnalytics.logEvent(name, options);

                AppTracker.getInstance().logEvent(_activity, name, properties);
            } catch (Exception e) {
                // Malformed extra JSON throws before either service is called, so neither one
                // receives the event.
                android.util.Log.e(TAG, "_logEvent name Exception: ", e);
            }
        }
    }
}
