/*
 * Groups hooks that mirror the activity's onCreate, onStart, onStop and onActivityResult, actions
 * that log in, log out or sign in anonymously, and getters describing the current account.
 */
package com.lansaren.piano.login;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;

/**
 * A login SDK as LoginHelper drives it.
 */
public interface ILogin {

    void onCreate(AppActivity activity);

    void onStart();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login();

    void logout();

    void signInAnonymously();

    boolean isLogin();

    boolean isAnonymous();

    String getUid();

    String getDisplayName();

    String getPhotoUrl();

    String getIdToken();

    String getGender();

    String getFbId();
}
