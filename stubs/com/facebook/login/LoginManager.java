/*
 * Stand-in for the Facebook login SDK's LoginManager; no Facebook server or app here. A login needs a
 * network connection: it signs in the one stand-in Facebook user (its Graph data kept in memory below),
 * grants the permissions asked for and hands the result to the registered callback later on the main
 * thread; offline, the callback gets an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String USER =
            "{\"id\":\"10000000000001\",\"name\":\"Stand-in Player\",\"gender\":\"male\",\"friends\":[]}";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setDefaultAudience(DefaultAudience audience) {
        // No posts are made here, so the audience changes nothing.
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        // There is no Facebook app to go through; every behaviour logs in the same way.
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final AccessToken token = network != null && network.isConnected()
                ? new AccessToken(UUID.randomUUID().toString(), permissions, USER) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onError(new FacebookException("No network connection"));
                } else {
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
