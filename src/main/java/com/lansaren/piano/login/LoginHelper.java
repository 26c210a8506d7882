/*
 * Exposes login to Lua scripts through static methods that delegate to one ILogin, always an
 * FBLogin here, and turns its EventBus events into calls to one registered Lua function.
 * getInstance must run first because its constructor sets the static _loginSdk, and onCreate must
 * follow to hand the activity to the login object and subscribe the handlers. Each login, logout
 * and anonymous sign-in call replaces the registered function, so only the latest caller hears
 * later events. Lua calls are made on the GL thread through runOnGLThreadWhenResume.
 */
package com.lansaren.piano.login;

import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import unnamed.EventBus;
import unnamed.EventName;
import unnamed.JsonUtil;
import unnamed.MapSerializer;
import unnamed.Subscriber;

public class LoginHelper {

    private static String TAG = "LoginHelper";
    /**
     * Static fields shared by the static methods; calls made before getInstance and onCreate find
     * them null.
     */
    private static LoginHelper _instance;
    private static AppActivity _activity;
    private static ILogin _loginSdk;

    /**
     * Lua function id from the bridge, where 0 means none registered; it is held until
     * registerCallback replaces it.
     */
    private static int _luaCallback = 0;

    public static LoginHelper getInstance() {
        if (_instance == null) {
            ILogin loginSdk = new FBLogin();
            _instance = new LoginHelper(loginSdk);
        }
        return _instance;
    }

    public static void login(int luaCallback) {
        registerCallback(luaCallback);
        _loginSdk.login();
    }

    public static void logout(int luaCallback) {
        registerCallback(luaCallback);
        _loginSdk.logout();
    }

    /**
     * Releases the previous id before storing the new one. Passing the id already held releases it
     * and then stores that same id again.
     */
    public static void registerCallback(int luaCallback) {
        if (_luaCallback != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallback);
        }
        _luaCallback = luaCallback;
    }

    public static void signInAnonymously(int luaCallback) {
        registerCallback(luaCallback);
        _loginSdk.signInAnonymously();
    }

    public static boolean isAnonymous() {
        return _loginSdk.isAnonymous();
    }

    /**
     * Releases the id and leaves none, as registerCallback(0) does.
     */
    public static void unregisterCallback() {
        registerCallback(0);
    }

    public static boolean isLogin() {
        return _loginSdk.isLogin();
    }

    public static String getUid() {
        return _loginSdk.getUid();
    }

    public static String getDisplayName() {
        return _loginSdk.getDisplayName();
    }

    public static String getPhotoUrl() {
        return _loginSdk.getPhotoUrl();
    }

    public static String getIdToken() {
        return _loginSdk.getIdToken();
    }

    public static String getGender() {
        return _loginSdk.getGender();
    }

    /**
     * callback is separate from _luaCallback and is released once it has had its answer.
     */
    public static void getFBFriendList(final int callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(
            AccessToken.getCurrentAccessToken(),
            "/me/friends",
            new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d(TAG, response.toString());
                    HttpURLConnection urlConnection = response.getConnection();

                    final Map res = new HashMap();
                    try {
                        // A response without a connection is treated as status 200, so its code
                        // becomes 0.
                        int code = (urlConnection != null ?  urlConnection.getResponseCode() : 200);
                        res.put("code", code == 200 ? 0 : code);
                        if (response.getJSONObject() != null) {
                            res.put("content", JsonUtil.parse(response.getJSONObject().toString()));
                        }

                        // Check response error
                        if (response.getError() != null) {
                            res.put("error", response.getError().toString());
                        }
                    } catch (IOException ex) {
                        res.put("code", -1);
                        ex.printStackTrace();
                    }

                    // With callback 0 nothing is delivered or released.
                    if (callback != 0) {
                        _activity.runOnGLThreadWhenResume(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, MapSerializer.serialize(res));
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                }
            }
        );
        request.executeAsync();
    }

    public static String getFbId() {
        return _loginSdk.getFbId();
    }

    /**
     * Writes the static _loginSdk, so constructing a second instance would replace it; getInstance
     * builds only one.
     */
    private LoginHelper(ILogin loginSdk) {
        _loginSdk = loginSdk;
    }

    public void onCreate(AppActivity activity) {
        _loginSdk.onCreate(activity);
        _activity = activity;
        EventBus.register(this, activity);
    }

    public void onStart() {
        _loginSdk.onStart();
    }

    public void onStop() {
        _loginSdk.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        _loginSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every handler below hops to the GL thread, then passes its event name to the current Lua
     * function, or only logs when none is set. _luaCallback is read when the runnable runs, so a
     * function registered in between receives the event.
     */
    @EventName(name = "EVENT_LOGIN")
    @Subscriber
    private void onLogin() {
        _activity.runOnGLThreadWhenResume(new Runnable() {
            @Override
            public void run() {
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogin success!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "EVENT_LOGIN");
                } else {
                    Log.w(TAG, "onLogin _luaCallback == 0");
                }
            }
        });
    }

    /**
     * Posted when the Facebook dialog is cancelled.
     */
    @EventName(name = "EVENT_LOGIN_CANCEL")
    @Subscriber
    private void onLoginCancel() {
        _activity.runOnGLThreadWhenResume(new Runnable() {
            @Override
            public void run() {
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogin cancel!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "EVENT_LOGIN_CANCEL");
                } else {
                    Log.w(TAG, "onLoginCancel _luaCallback == 0");
                }
            }
        });
    }

    /**
     * Posted for a Facebook error, a failed Firebase sign-in or token fetch, or an exception while
     * starting either.
     */
    @EventName(name = "EVENT_LOGIN_ERROR")
    @Subscriber
    private void onLoginError() {
        _activity.runOnGLThreadWhenResume(new Runnable() {
            @Override
            public void run() {
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogin error!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "EVENT_LOGIN_ERROR");
                } else {
                    Log.w(TAG, "onLoginError _luaCallback == 0");
                }
            }
        });
    }

    /**
     * Posted by the auth listener whenever it sees no signed-in user, including its first call
     * after onStart when nobody is signed in.
     */
    @EventName(name = "EVENT_LOGOUT")
    @Subscriber
    private void onLogout() {
        _activity.runOnGLThreadWhenResume(new Runnable() {
            @Override
            public void run() {
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogout success!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "EVENT_LOGOUT");
                } else {
                    Log.w(TAG, "onLogout _luaCallback == 0");
                }
            }
        });
    }

    /**
     * Posted only after an anonymous sign-in and its token fetch both succeed.
     */
    @EventName(name = "EVENT_LOGIN_ANONYMOUSLY")
    @Subscriber
    private void onLoginAnonymously() {
        _activity.runOnGLThreadWhenResume(new Runnable() {
            @Override
            public void run() {
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLoginAnonymously success!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "EVENT_LOGIN_ANONYMOUSLY");
                } else {
                    Log.w(TAG, "onLoginAnonymously _luaCallback == 0");
                }
            }
        });
    }
}
