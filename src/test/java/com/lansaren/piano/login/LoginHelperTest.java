/*
 * Tests LoginHelper as the Lua game calls it. Each call passes a callback id, and Game.heard(id)
 * gives the events or JSON answers reported to that id. Every test starts the game, makes its
 * calls and waits with Game.idle before checking. After each test the user is logged out and the
 * helper stopped.
 */
package com.lansaren.piano.login;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.auth.FirebaseAuth;
import com.lansaren.piano.Game;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

// Signed-in users outlive a test, as on a server: the anonymous user must be the first to meet the
// Facebook user, so the methods run in name order.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginHelperTest {

    /**
     * This runs after failing tests too. Callback 0 is never read, so the logout answer here goes
     * unchecked.
     */
    @After
    public void signOutAndStop() {
        LoginHelper.logout(0);
        LoginHelper.getInstance().onStop();
    }

    /**
     * The name makes this test sort first. The anonymous user signs in, and the Facebook login on
     * top of it must keep the same non-empty uid.
     */
    @Test
    public void anonymousSignInThenLoginKeepsTheUid() {
        Game.start();
        LoginHelper.signInAnonymously(1);
        Game.idle();
        assertEquals(asList("EVENT_LOGIN_ANONYMOUSLY"), Game.heard(1));
        assertTrue(LoginHelper.isAnonymous());
        String uid = LoginHelper.getUid();
        assertNotEquals("", uid);

        LoginHelper.login(2);
        Game.idle();
        assertEquals(asList("EVENT_LOGIN"), Game.heard(2));
        assertFalse(LoginHelper.isAnonymous());
        assertEquals(uid, LoginHelper.getUid());
    }

    @Test
    public void loginAnswersForTheFacebookUser() {
        Game.start();
        LoginHelper.login(3);
        Game.idle();
        assertEquals(asList("EVENT_LOGIN"), Game.heard(3));
        assertTrue(LoginHelper.isLogin());
        assertFalse(LoginHelper.isAnonymous());
        // The helper's uid must equal FirebaseAuth's current user id. The photo URL is the Graph
        // picture URL of the Facebook id, with height 200.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), LoginHelper.getUid());
        assertEquals("Stand-in Player", LoginHelper.getDisplayName());
        assertEquals("10000000000001", LoginHelper.getFbId());
        assertEquals("https://graph.facebook.com/10000000000001/picture?height=200", LoginHelper.getPhotoUrl());
        assertNotEquals("", LoginHelper.getIdToken());
    }

    @Test
    public void logoutSignsOut() {
        Game.start();
        LoginHelper.login(4);
        Game.idle();
        LoginHelper.logout(5);
        Game.idle();
        assertEquals(asList("EVENT_LOGOUT"), Game.heard(5));
        assertFalse(LoginHelper.isLogin());
        // After logout the getters give empty strings, not null.
        assertEquals("", LoginHelper.getUid());
        assertEquals("", LoginHelper.getIdToken());
    }

    @Test
    public void friendListComesFromGraph() throws Exception {
        Game.start();
        LoginHelper.login(6);
        Game.idle();
        LoginHelper.getFBFriendList(7);
        Game.idle();
        // Success is reported with code 0 and the Graph list under content.data. The list is empty
        // for this user.
        JSONObject answer = new JSONObject(Game.heard(7).get(0));
        assertEquals(0, answer.getInt("code"));
        assertEquals(0, answer.getJSONObject("content").getJSONArray("data").length());
    }

    @Test
    public void genderFromGraphIsKept() {
        Game.start();
        LoginHelper.login(8);
        Game.idle();
        assertEquals("male", LoginHelper.getGender());
        // Gender is also kept in the Cocos2dx key-value store under FB_GENDER_KEY.
        assertEquals("male", Cocos2dxHelper.getStringForKey("FB_GENDER_KEY", ""));
    }

    @Test
    public void errorsReachTheGame() throws Exception {
        Context activity = Game.start();
        // Graph without a Facebook token: the game gets the status and the error, no content.
        LoginHelper.getFBFriendList(9);
        Game.idle();
        JSONObject answer = new JSONObject(Game.heard(9).get(0));
        // The Graph status 400 is passed on to the game as code.
        assertEquals(400, answer.getInt("code"));
        assertTrue(answer.has("error"));
        assertFalse(answer.has("content"));

        // Offline, the Facebook login fails and nobody is signed in.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginHelper.login(10);
        Game.idle();
        assertEquals(asList("EVENT_LOGIN_ERROR"), Game.heard(10));
        assertFalse(LoginHelper.isLogin());
    }

    @Test
    public void laterCallbackReplacesAndReleasesTheEarlier() {
        Game.start();
        // Both calls are made before any idle. The login replaces callback 11, so the Lua bridge
        // is told to release it and it hears nothing. Callback 12 hears both the anonymous sign-in
        // and the login, in that order.
        LoginHelper.signInAnonymously(11);
        LoginHelper.login(12);
        Game.idle();
        assertTrue(Game.logged("Cocos2dxLuaJavaBridge").contains("releaseLuaFunction 11"));
        assertEquals(Collections.emptyList(), Game.heard(11));
        assertEquals(asList("EVENT_LOGIN_ANONYMOUSLY", "EVENT_LOGIN"), Game.heard(12));
    }
}
