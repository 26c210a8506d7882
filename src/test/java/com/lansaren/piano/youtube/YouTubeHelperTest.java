/*
 * Drives YouTubeHelper through its static calls using the fixed id and callback 7, and reads
 * results two ways. heard reduces each JSON report on callback 7 to status/playTime, and player
 * gives the last line logged under YouTubePlayer. loaded and played are the shared setups, and
 * YouTubePreviewHelperTest reuses ID, heard and player.
 */
package com.lansaren.piano.youtube;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lansaren.piano.Game;
import com.lansaren.piano.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's video player, called as the Lua game calls it. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeHelperTest {
    /**
     * The id has eleven letters, digits and an underscore. The ten-character a1B2c3D4e5 is refused
     * in loadBeforeReadyOrOfBadIdFails.
     */
    static final String ID = "a1B2c3D4e5_";

    /** "status/playTime" of each report the game heard on callback 7. */
    static List<String> heard() throws Exception {
        List<String> heard = new ArrayList<>();
        for (String s : Game.heard(7)) {
            JSONObject o = new JSONObject(s);
            // getInt throws when a report lacks status or playTime, so a malformed report fails
            // the test.
            heard.add(o.getInt("status") + "/" + o.getInt("playTime"));
        }
        return heard;
    }

    /** What the player stand-in logged last. */
    static String player() {
        List<String> logged = Game.logged("YouTubePlayer");
        return logged.get(logged.size() - 1);
    }

    private static View loaded() {
        AppActivity activity = Game.start();
        YouTubeHelper.loadVideo(ID, 2500, 7);
        Game.idle();
        return activity.findViewById(R.id.youtube_player_view);
    }

    private static View played() {
        View view = loaded();
        YouTubeHelper.playVideo();
        Game.idle();
        return view;
    }

    @Test
    public void loadShowsTheVideoLoadedPausedAndWaiting() throws Exception {
        assertEquals(View.VISIBLE, loaded().getVisibility());
        assertEquals(asList("3/0", "1/0"), heard());
        // The load must reach the player exactly once, with the start given in seconds: 2500 ms
        // becomes 2.5.
        assertEquals(1, Collections.frequency(Game.logged("YouTubePlayer"), "loadVideo " + ID + " 2.5"));
        assertEquals("state 2", player());
    }

    @Test
    public void playReportsResume() throws Exception {
        played();
        assertEquals(asList("3/0", "1/0", "5/0"), heard());
        assertEquals("state 1", player());
    }

    @Test
    public void pauseThenResumePlaysAgain() throws Exception {
        played();
        YouTubeHelper.pauseVideo();
        Game.idle();
        assertEquals("state 2", player());
        YouTubeHelper.resumeVideo();
        Game.idle();
        assertEquals("state 1", player());
        assertEquals(asList("3/0", "1/0", "5/0", "5/0"), heard());
    }

    @Test
    public void seekToGoesToSeconds() {
        loaded();
        YouTubeHelper.seekTo(1500);
        Game.idle();
        assertEquals("seekTo 1.5", player());
    }

    @Test
    public void volumeIsPercent() {
        loaded();
        // Volume is truncated to a percent, not rounded: 0.755 gives 75, where rounding 75.5 would
        // give 76.
        YouTubeHelper.setVideoVolume(0.755f);
        Game.idle();
        assertEquals("setVolume 75", player());
    }

    @Test
    public void stopPausesAndHides() throws Exception {
        View view = played();
        YouTubeHelper.stopVideo();
        Game.idle();
        assertEquals("state 2", player());
        assertEquals(View.GONE, view.getVisibility());
        // The stop adds no report, so only the three from load and play remain.
        assertEquals(3, heard().size());
        // A load called before the stop runs keeps its callback.
        YouTubeHelper.stopVideo();
        // Both calls come before the idle, and callback 8 still gets its two reports.
        YouTubeHelper.loadVideo(ID, 0, 8);
        Game.idle();
        assertEquals(2, Game.heard(8).size());
    }

    @Test
    public void loadBeforeReadyOrOfBadIdFails() throws Exception {
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // The activity is built without Game.start and checked without an idle, so the failure
        // 2/-1 is reported at once.
        YouTubeHelper.loadVideo(ID, 0, 7);
        assertEquals(asList("2/-1"), heard());
        Game.start();
        YouTubeHelper.loadVideo("a1B2c3D4e5", 0, 7);
        Game.idle();
        assertEquals(asList("2/-1", "2/-1"), heard());
    }

    @Test
    public void statusRules() throws Exception {
        Game.start();
        // Played before loaded: no auto-pause.
        YouTubeHelper.loadVideo(ID, 0, 7);
        YouTubeHelper.playVideo();
        Game.idle();
        // When play comes before the idle, the load's second report, 1/0, is missing.
        assertEquals(asList("3/0", "5/0"), heard());
        // Paused while buffering: reported loaded, never played.
        YouTubeHelper.loadVideo(ID, 0, 7);
        YouTubeHelper.pauseVideo();
        Game.idle();
        assertEquals(asList("3/0", "5/0", "3/0", "1/0"), heard());
        // Only one play reached the player, the one from the first part.
        assertEquals(1, Collections.frequency(Game.logged("YouTubePlayer"), "state 1"));
        // Stopped: nothing reported after.
        YouTubeHelper.stopVideo();
        YouTubeHelper.playVideo();
        Game.idle();
        // After the stop, play still reaches the player, yet no fifth report is heard.
        assertEquals("state 1", player());
        assertEquals(4, heard().size());
    }
}
