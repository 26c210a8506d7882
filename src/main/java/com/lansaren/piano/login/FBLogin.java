/*
 * Signs the player in through the Facebook SDK and then Firebase Authentication, and keeps the
 * resulting profile in fields that the getters read. onCreate must run first, because it builds
 * the callback manager, login manager and auth-state listener that the other methods use. A
 * successful Facebook login goes to handleFacebookAccessToken, which links the credential to any
 * current Firebase user before calling signInFB, while a separate Graph request fetches gender.
 * Results reach the rest of the app only as string events posted on EventBus, and onStart/onStop
 * attach and detach the auth listener, which updates profile and token only while attached.
 */
package com.lansaren.piano.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBus;

public class FBLogin implements ILogin {

    private String TAG = "FBLogin";

    private AppActivity _activity;

    private FirebaseAuth _auth;
    private FirebaseAuth.AuthStateListener _authListener;
    private LoginManager _loginManager;
    private CallbackManager _callbackManager;

    /**
     * Set true by the auth listener and fillUserInfo, and set false only when the listener finds
     * no current user; signInAnonymously and signInFB do not touch it.
     */
    private boolean _isLogin;
    private String _displayName = "";
    /**
     * Provider uid from a facebook.com entry; it stays null until such an entry is seen, and
     * getPhotoUrl and getFbId both depend on that null.
     */
    private String _fbUid;
    private String _uid = "";
    private String _photoUrl = "";
    /**
     * Firebase ID token, filled in asynchronously after sign-in; empty while unknown, after
     * sign-out or after a failed fetch.
     */
    private String _token = "";

    /**
     * Key in the Cocos2dx key-value store, so the gender read in the constructor survives app
     * restarts.
     */
    private final String FB_GENDER_KEY = "FB_GENDER_KEY";

    /**
     * Defaults to "female" when nothing is stored, and is replaced only when a Graph response
     * carries a gender field.
     */
    private String _gender;

    public FBLogin() {
        _gender = Cocos2dxHelper.getStringForKey(FB_GENDER_KEY, "female");
    }

    @Override
    public boolean isLogin() {
        return _isLogin;
    }

    /**
     * Only starts the flow; the outcome arrives in the callback registered in onCreate, and only
     * if the activity forwards its results to onActivityResult.
     */
    @Override
    public void login() {
        // Start the Facebook login asking for the needed permissions
        _loginManager.logInWithReadPermissions(_activity, Arrays.asList("email", "public_profile", "user_friends"));
    }

    /**
     * Signs out of both the Facebook SDK and Firebase and drops WebView cookies. The Firebase
     * sign-out is what makes an attached auth listener post EVENT_LOGOUT.
     */
    @Override
    public void logout() {
        _loginManager.logOut();
        FirebaseAuth.getInstance().signOut();
        CookieSyncManager.createInstance(_activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public String getUid() {
        return _uid;
    }

    @Override
    public String getPhotoUrl() {
        // Built from _fbUid once a facebook.com provider entry is seen; until then _fbUid is null
        // and the stored _photoUrl is returned.
        return _fbUid == null ? _photoUrl : "https://graph.facebook.com/" + _fbUid + "/picture?height=200";
    }

    /**
     * Must run before login, logout, onActivityResult or signInAnonymously, since they dereference
     * the objects created here.
     */
    @Override
    public void onCreate(AppActivity activity) {
        _activity = activity;
        _callbackManager = CallbackManager.Factory.create();

        _auth = FirebaseAuth.getInstance();

        _loginManager = LoginManager.getInstance();
        _loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;
        // Clear the behavior's internal flag "k" by reflection
        try {
            // If the field does not exist or cannot be written, the exception is only printed and
            // the behavior is still applied below.
            Field k = LoginBehavior.class.getDeclaredField("k");
            k.setAccessible(true);
            // NATIVE_WITH_FALLBACK is a shared enum constant, so this write stays in effect for
            // every later use of that constant in the process.
            k.setBoolean(behavior, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        _loginManager.setLoginBehavior(behavior);
        // This callback receives results only when onActivityResult passes them through
        // _callbackManager.
        _loginManager.registerCallback(_callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    Log.d(TAG, "facebook:onSuccess:" + loginResult);

                    // All three permissions must be granted. If any is missing the dialog is shown
                    // again, and that retry's result comes back into this same onSuccess.
                    Set<String> permissions = loginResult.getAccessToken().getPermissions();
                    if (!permissions.contains("email")
                            || !permissions.contains("public_profile")
                            || !permissions.contains("user_friends")) {
                        // Ask again for the missing permissions
                        _loginManager.logInWithReadPermissions(_activity, Arrays.asList("email", "public_profile", "user_friends"));
                    } else {
                        // Firebase sign-in and the Graph profile request start independently and
                        // neither waits for the other, so gender may be stored before or after
                        // EVENT_LOGIN is posted.
                        handleFacebookAccessToken(loginResult.getAccessToken());

                        GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    if (object != null) {
                                        Log.v("_loginManager", response.toString());
                                        Log.d("_loginManager", object.toString());

                                        // A response without gender keeps the earlier or default
                                        // value, and a parse failure is only printed.
                                        if (object.has("gender")) {
                                            try {
                                                _gender = object.getString("gender");
                                                Cocos2dxHelper.setStringForKey(FB_GENDER_KEY, _gender);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        Log.w(TAG, "GraphRequest object is null");
                                    }
                                }
                            });
                        Bundle parameters = new Bundle();
                        // Asks for gender and location, but the callback above reads only gender.
                        parameters.putString("fields", "gender, location");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "facebook:onCancel");
                    EventBus.post("EVENT_LOGIN_CANCEL");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "facebook:onError", error);
                    EventBus.post("EVENT_LOGIN_ERROR");
                }
            }
        );

        _auth.getCurrentUser();

        // Built here but attached only in onStart. On each auth change it refreshes the profile
        // and token, or clears uid and token and posts EVENT_LOGOUT when nobody is signed in.
        _authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    _isLogin = true;

                    fillUserInfo(user);

                    try {
                        // getIdToken(false) may return a cached token, and the result arrives
                        // later, so getIdToken() can still return the old or empty value just
                        // after sign-in.
                        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    _token = task.getResult().getToken();
                                    Log.d(TAG, "token = " + _token);
                                } else {
                                    _token = "";
                                    Log.w(TAG, "getIdToken failed");
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "getIdToken error", e);
                    }

                    Log.d(TAG, "onAuthStateChanged user login? " + user.getDisplayName() +  " uid = " + _uid + " provider id = " + user.getProviderId());
                } else {
                    // User is signed out
                    _isLogin = false;
                    _token = "";
                    _uid = "";
                    Log.d(TAG, "onAuthStateChanged user logout?");
                    EventBus.post("EVENT_LOGOUT");
                }
            }
        };
    }

    /**
     * Copies the Firebase user's profile, then lets the first facebook.com provider entry replace
     * display name and photo and set _fbUid. Example: for providers [firebase, facebook.com] the
     * name comes from the facebook.com entry, and the break means any later entry is ignored.
     */
    private void fillUserInfo(FirebaseUser user) {
        _isLogin = true;

        _displayName = user.getDisplayName();
        _uid = user.getUid();
        // A null photo leaves the previous _photoUrl in place rather than clearing it.
        if (user.getPhotoUrl() != null) {
            _photoUrl = user.getPhotoUrl().toString();
        }

        // The loop runs over a copy of the provider list, not over the list returned by
        // getProviderData itself.
        List<? extends UserInfo> providerInfoList = new ArrayList<>(user.getProviderData());

        for (UserInfo info : providerInfoList) {
            if (info == null) continue;

            Log.d(TAG, "info getDisplayName " + info.getDisplayName());
            Log.d(TAG, "info getUid " + info.getUid());
            Log.d(TAG, "info getProviderId " + info.getProviderId());

            if (info.getProviderId().equals("facebook.com")) {
                _fbUid = info.getUid();
                _displayName = info.getDisplayName();
                if (info.getPhotoUrl() != null) {
                    _photoUrl = info.getPhotoUrl().toString();
                }
                break;
            }
        }

        // Only logs; the anonymous state is read again each time through isAnonymous.
        if (isAnonymous()) {
            Log.d(TAG, "Anonymous");
        } else {
            Log.d(TAG, "not Anonymous");
        }
    }

    /**
     * Firebase also calls a listener once when it is added, so the cached fields are refreshed
     * from the current user at each start.
     */
    @Override
    public void onStart() {
        if (_auth != null && _authListener != null) {
            _auth.addAuthStateListener(_authListener);
        }
    }

    /**
     * While detached, sign-in and sign-out still happen but the cached fields and _isLogin are not
     * updated by the listener.
     */
    @Override
    public void onStop() {
        if (_auth != null && _authListener != null) {
            _auth.removeAuthStateListener(_authListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getIdToken() {
        return _token;
    }

    /**
     * Posts EVENT_LOGIN_ANONYMOUSLY only after both the sign-in and the token fetch succeed; a
     * failure at either step, or an exception while starting, posts EVENT_LOGIN_ERROR. Because it
     * sets the token before posting, Lua can read a token when that event arrives.
     */
    @Override
    public void signInAnonymously() {
        try {
            _auth.signInAnonymously().addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInAnonymously:success");
                        FirebaseUser user = task.getResult().getUser();
                        _uid = user.getUid();
                        _displayName = user.getDisplayName();
                        // Empty string rather than null when the account has no photo.
                        _photoUrl = (user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    _token = task.getResult().getToken();
                                    EventBus.post("EVENT_LOGIN_ANONYMOUSLY");
                                } else {
                                    _token = "";
                                    EventBus.post("EVENT_LOGIN_ERROR");
                                }
                            }
                        });
                    } else {
                        Log.w(TAG, "signInAnonymously:failure", task.getException());
                        EventBus.post("EVENT_LOGIN_ERROR");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "sign in anonymously", e);
            EventBus.post("EVENT_LOGIN_ERROR");
        }
    }

    /**
     * Asks Firebase for the current user on every call instead of using the cached fields, and
     * returns false when nobody is signed in.
     */
    @Override
    public boolean isAnonymous() {
        FirebaseUser user = _auth.getCurrentUser();
        if (user != null) {
            return user.isAnonymous();
        }
        return false;
    }

    @Override
    public String getGender() {
        return _gender;
    }

    @Override
    public String getFbId() {
        return _fbUid;
    }

    /**
     * Signs in to Firebase with the Facebook credential and posts EVENT_LOGIN or
     * EVENT_LOGIN_ERROR. Unlike fillUserInfo this loop does not stop at the first facebook.com
     * entry and leaves the photo alone, and the token is left to the auth listener, so it may
     * still be empty when EVENT_LOGIN arrives.
     */
    private void signInFB(AuthCredential credential) {
        try {
            _auth.signInWithCredential(credential).addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser user = task.getResult().getUser();
                        Log.d(TAG, user.getProviderData().toString());
                        _uid = user.getUid();
                        _displayName = user.getDisplayName();

                        for (UserInfo info : user.getProviderData()) {
                            Log.d(TAG, "info getDisplayName " + info.getDisplayName());
                            Log.d(TAG, "info getUid " + info.getUid());
                            Log.d(TAG, "info getProviderId " + info.getProviderId());

                            if (info.getProviderId().equals("facebook.com")) {
                                _fbUid = info.getUid();
                                _displayName = info.getDisplayName();
                            }
                        }

                        Log.d(TAG, "display name = " + _displayName + "; uid = " + _uid);

                        EventBus.post("EVENT_LOGIN");
                    } else {
                        Log.w(TAG, "signInWithCredential:failure", task.getException());

                        EventBus.post("EVENT_LOGIN_ERROR");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "sign in facebook by firebase", e);
            EventBus.post("EVENT_LOGIN_ERROR");
        }
    }

    /**
     * With a current Firebase user, for example an anonymous one, the credential is first linked
     * to that account; whether linking succeeds or fails, signInFB runs next. With no user it
     * signs in directly.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        FirebaseUser user = _auth.getCurrentUser();
        if (user != null) {
            try {
                user.linkWithCredential(credential).addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "link failed");
                        } else {
                            Log.d(TAG, "link successful");
                        }
                        signInFB(credential);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "linkWithCredential error " + e);
            }
        } else {
            signInFB(credential);
        }
    }
}
