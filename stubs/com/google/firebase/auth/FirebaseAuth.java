/*
 * Stand-in for Firebase Auth; no server here: users are kept in memory. An anonymous sign-in makes a new
 * user. A Facebook credential is checked, as the server would, by asking the Graph stand-in for /me with
 * its token (valid while it is Facebook's current token); it signs in the one user of that Facebook id,
 * made on first use, or links that id to a user (failing if the id has a user already). Results come
 * later on the main thread; state listeners hear the current state when added and every sign-in and
 * sign-out.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> facebookUsers = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public Task<AuthResult> signInAnonymously() {
        final Task<AuthResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.setResult(setCurrentUser(new FirebaseUser()));
            }
        });
        return task;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return facebookSignIn(credential, null);
    }

    Task<AuthResult> facebookSignIn(AuthCredential credential, final FirebaseUser linking) {
        final Task<AuthResult> task = new Task<>();
        AccessToken token = AccessToken.getCurrentAccessToken();
        GraphRequest.newMeRequest(token != null && token.getToken().equals(credential.token) ? token : null,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        if (me == null) {
                            task.setException(new Exception("Invalid Facebook credential: " + response.getError()));
                            return;
                        }
                        FirebaseUser user = facebookUsers.get(me.optString("id"));
                        if (linking != null && user != null) {
                            task.setException(new Exception("This credential is already linked to a user"));
                            return;
                        }
                        if (user == null) {
                            user = linking != null ? linking : new FirebaseUser();
                            user.addFacebook(me.optString("id"), me.optString("name"));
                            facebookUsers.put(me.optString("id"), user);
                        }
                        task.setResult(linking != null ? new AuthResult(user) : setCurrentUser(user));
                    }
                }).executeAsync();
        return task;
    }

    private AuthResult setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
        return new AuthResult(user);
    }
}
