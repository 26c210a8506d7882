/*
 * Runs the same checks as YouTubeHelperTest against YouTubePreviewHelper, reusing its ID, heard
 * and player. The differences tested here are these: a load plays at once, while a cue waits and
 * reports nothing. A load leaves visibility as it is, and setVisible changes it. The preview view
 * can also toggle full screen.
 */
package com.lansaren.piano.youtube;

import static com.lansaren.piano.youtube.YouTubeHelperTest.ID;
import static com.lansaren.piano.youtube.YouTubeHelperTest.heard;
import static com.lansaren.piano.youtube.YouTubeHelperTest.player;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.lansaren.piano.Game;
import com.lansaren.piano.R;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.Collections;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The song preview player, called as the Lua game calls it. */
@RunWith(RobolectricTestRunner.class)
public class YouTubePreviewHelperTest {
    /**
     * Set by played, by setVisibleShowsAndHides and by the full-screen test. view reads it, so
     * tests that only call Game.start never use view.
     */
    private AppActivity activity;

    private YouTubePlayerView view() {
        return activity.findViewById(R.id.youtube_preview);
    }

    /** Loads, which plays at once. */
    private void played() {
        activity = Game.start();
        // The 2500 ms start is expected at the player as 2.5 seconds.
        YouTubePreviewHelper.loadVideo(ID, 2500, 7);
        Game.idle();
    }

    @Test
    public void loadPlaysAndLeavesVisibility() throws Exception {
        played();
        assertEquals(asList("3/0", "5/0"), heard());
        assertEquals(1, Collections.frequency(Game.logged("YouTubePlayer"), "loadVideo " + ID + " 2.5"));
        // The load does not show the view, which stays gone.
        assertEquals(View.GONE, view().getVisibility());
    }

    @Test
    public void cueWaitsCued() throws Exception {
        Game.start();
        YouTubePreviewHelper.cueVideo(ID, 1000, 7);
        Game.idle();
        // The 1000 ms start reaches the player as 1.0, and the cue reports nothing to callback 7.
        assertEquals(1, Collections.frequency(Game.logged("YouTubePlayer"), "cueVideo " + ID + " 1.0"));
        assertEquals("state 5", player());
        assertEquals(0, heard().size());
    }

    @Test
    public void playReportsResume() throws Exception {
        Game.start();
        YouTubePreviewHelper.cueVideo(ID, 0, 7);
        Game.idle();
        YouTubePreviewHelper.playVideo();
        Game.idle();
        // Play after a cue reports only 5/0.
        assertEquals(asList("5/0"), heard());
    }

    @Test
    public void pauseThenResumePlaysAgain() throws Exception {
        played();
        YouTubePreviewHelper.pauseVideo();
        Game.idle();
        assertEquals("state 2", player());
        YouTubePreviewHelper.resumeVideo();
        Game.idle();
        // The resume adds one more 5/0, making three reports in all.
        assertEquals(asList("3/0", "5/0", "5/0"), heard());
    }

    @Test
    public void seekToGoesToSeconds() {
        played();
        YouTubePreviewHelper.seekTo(1500);
        Game.idle();
        assertEquals("seekTo 1.5", player());
    }

    @Test
    public void volumeIsPercent() {
        played();
        YouTubePreviewHelper.setVideoVolume(0.755f);
        Game.idle();
        assertEquals("setVolume 75", player());
    }

    @Test
    public void setVisibleShowsAndHides() {
        activity = Game.start();
        // This is checked without an idle, so setVisible changes visibility at once.
        YouTubePreviewHelper.setVisible(true);
        assertEquals(View.VISIBLE, view().getVisibility());
        YouTubePreviewHelper.setVisible(false);
        assertEquals(View.GONE, view().getVisibility());
    }

    @Test
    public void stopPausesHidesAndSilences() throws Exception {
        played();
        YouTubePreviewHelper.setVisible(true);
        YouTubePreviewHelper.stopVideo();
        Game.idle();
        assertEquals("state 2", player());
        assertEquals(View.GONE, view().getVisibility());
        YouTubePreviewHelper.playVideo();
        Game.idle();
        // The view was shown before the stop, which hides it. Play after the stop adds no report
        // to the two from the load.
        assertEquals(2, heard().size());
        // A load called before the stop runs keeps its callback.
        YouTubePreviewHelper.stopVideo();
        YouTubePreviewHelper.loadVideo(ID, 0, 8);
        Game.idle();
        assertEquals(2, Game.heard(8).size());
    }

    @Test
    public void loadBeforeReadyOrCueOfBadIdFails() throws Exception {
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // Before Game.start, the load fails at once, without an idle, and reports 2/-1.
        YouTubePreviewHelper.loadVideo(ID, 0, 7);
        assertEquals(asList("2/-1"), heard());
        Game.start();
        // The id with a trailing ! fails the same way on cue.
        YouTubePreviewHelper.cueVideo("a1B2c3D4e5!", 0, 7);
        Game.idle();
        assertEquals(asList("2/-1", "2/-1"), heard());
    }

    @Test
    public void pausedWhileBufferingIsLoaded() throws Exception {
        Game.start();
        YouTubePreviewHelper.loadVideo(ID, 0, 7);
        YouTubePreviewHelper.pauseVideo();
        Game.idle();
        // Pausing before the idle gives 3/0 then 1/0 with no 5/0, and the player ends at state 2.
        assertEquals(asList("3/0", "1/0"), heard());
        assertEquals("state 2", player());
    }

    @Test
    public void fullScreenFillsInLandscapeAndLeavingRestores() {
        activity = Game.start();
        view().toggleFullScreen();
        MarginLayoutParams params = (MarginLayoutParams) view().getLayoutParams();
        // Full screen sets width and height to -1, which is MATCH_PARENT, drops the top margin and
        // asks for landscape.
        assertEquals(asList(-1, -1, 0), asList(params.width, params.height, params.topMargin));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        view().toggleFullScreen();
        Resources res = activity.getResources();
        params = (MarginLayoutParams) view().getLayoutParams();
        // The second toggle restores the sizes from the dimension resources, cut to int, and asks
        // for portrait.
        assertEquals(asList((int) res.getDimension(R.dimen.youtube_preview_width),
                (int) res.getDimension(R.dimen.youtube_preview_height),
                (int) res.getDimension(R.dimen.youtube_preview_layout_margin_top)),
                asList(params.width, params.height, params.topMargin));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
