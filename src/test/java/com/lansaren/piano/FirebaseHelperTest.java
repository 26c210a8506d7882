/*
 * Robolectric tests for FirebaseHelper as the game calls it. Events with JSON parameters reach the
 * FirebaseAnalytics and AppTracker logs only after an app start has set the helper up. Screen
 * names are only logged locally. Uploads answer the given Lua callback id with a JSON code and, on
 * success, the stored file's URL.
 */
package com.lansaren.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {
    /**
     * Writes the text to song.json in the cache dir, as the local file to upload.
     */
    private static File localFile(AppActivity activity, String text) throws Exception {
        File file = new File(activity.getCacheDir(), "song.json");
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void eventsReachAnalyticsAndAppTrackerOnceConfigured() {
        // Clearing the static instance shows that an event sent before setup is dropped without
        // error.
        FirebaseHelper.instance = null;
        FirebaseHelper.logEvent("EVENT_EARLY", null);
        assertTrue(Game.logged("FirebaseAnalytics").isEmpty());

        Game.start();
        FirebaseHelper.logEvent("EVENT_PLAY", "{\"song\":\"Canon\",\"stars\":3}");
        FirebaseHelper.logEvent("EVENT_OPEN", null);
        FirebaseHelper.logScreen("MainView");

        List<String> analytics = Game.logged("FirebaseAnalytics");
        assertTrue(analytics.contains("logEvent EVENT_PLAY song=Canon stars=3"));
        assertTrue(analytics.contains("logEvent EVENT_OPEN"));
        List<String> tracked = Game.logged("AppTracker");
        // AppTracker gets the fields as a map whose printed order is not fixed, so either order
        // passes.
        assertTrue(tracked.contains("logEvent EVENT_PLAY {song=Canon, stars=3}")
                || tracked.contains("logEvent EVENT_PLAY {stars=3, song=Canon}"));
        assertTrue(tracked.contains("logEvent EVENT_OPEN {}"));
        assertTrue(Game.logged("FirebaseHelper").contains("Setting screen name: MainView"));
        // The screen name must appear neither as an analytics event nor as a tracker event.
        assertFalse(analytics.toString().contains("MainView") || tracked.toString().contains("MainView"));
    }

    @Test
    public void malformedJsonDropsTheEvent() {
        Game.start();
        // Truncated JSON drops the event from both logs rather than sending it without parameters.
        FirebaseHelper.logEvent("EVENT_BAD", "{\"song\":");
        assertFalse(Game.logged("FirebaseAnalytics").toString().contains("EVENT_BAD"));
        assertFalse(Game.logged("AppTracker").toString().contains("EVENT_BAD"));
    }

    @Test
    public void uploadAnswersTheGameWithTheStoredFileUrl() throws Exception {
        AppActivity activity = Game.start();
        File file = localFile(activity, "{\"notes\":[1,2]}");
        FirebaseHelper.uploadFile("songs/u1/song.json", file.getPath(), 7);
        // The same file again with callback id 0; the last assertion checks that nothing reaches
        // id 0.
        FirebaseHelper.uploadFile("songs/u1/song.json", file.getPath(), 0);
        Game.idle();

        List<String> heard = Game.heard(7);
        assertEquals(1, heard.size());
        JSONObject answer = new JSONObject(heard.get(0));
        assertEquals(0, answer.getInt("code"));
        // The answered URL is a file URI whose path must hold the uploaded bytes.
        File stored = new File(Uri.parse(answer.getString("url")).getPath());
        assertTrue(stored.getPath().endsWith("/songs/u1/song.json"));
        assertEquals("{\"notes\":[1,2]}", new String(Files.readAllBytes(stored.toPath())));
        assertTrue(Game.heard(0).isEmpty());
    }

    @Test
    public void uploadFailureAndMissingUrlAnswerErrorCodes() throws Exception {
        AppActivity activity = Game.start();
        FirebaseHelper.uploadFile("songs/u2/none.json", new File(activity.getCacheDir(), "none.json").getPath(), 8);
        Game.idle();
        // A local file that does not exist answers code 100.
        assertEquals(Arrays.asList("{\"code\":100}"), Game.heard(8));

        // The object is gone again by the time the upload's listener asks for its URL.
        FirebaseHelper.uploadFile("songs/u2/song.json", localFile(activity, "x").getPath(), 9);
        // Runs only the first queued main-thread task, so the upload stores the object before its
        // URL is asked for. The delete then removes it, and its true result proves the object was
        // stored there.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "firebase-storage-bucket/songs/u2/song.json").delete());
        Game.idle();
        // A missing URL answers code 200.
        assertEquals(Arrays.asList("{\"code\":200}"), Game.heard(9));
    }
}
