/*
 * Stand-in for the YouTube player library's player: it fetches and plays no video. It keeps its
 * state, logs each call under "YouTubePlayer" and, like the real player, reports every change to
 * its listeners later on the main thread, never inside the call that caused it.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    private static final String TAG = "YouTubePlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private int state = -1; // unstarted

    /** Made by YouTubePlayerView.initialize; tells its listeners onReady once it is handed out. */
    public YouTubePlayer() {
        handler.post(() -> {
            for (YouTubePlayerListener l : listeners) l.onReady();
        });
    }

    public boolean addListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    /** Buffers, then plays unless another call changed the state meanwhile. */
    public void loadVideo(String videoId, float startSeconds) {
        if (open("loadVideo", videoId, startSeconds, 3)) {
            handler.post(() -> {
                if (state == 3) setState(1);
            });
        }
    }

    public void cueVideo(String videoId, float startSeconds) {
        open("cueVideo", videoId, startSeconds, 5);
    }

    public void play() {
        setState(1);
    }

    public void pause() {
        setState(2);
    }

    public void seekTo(float seconds) {
        Log.d(TAG, "seekTo " + seconds);
    }

    public void setVolume(int volumePercent) {
        Log.d(TAG, "setVolume " + volumePercent);
    }

    private boolean open(String call, String videoId, float startSeconds, int newState) {
        Log.d(TAG, call + " " + videoId + " " + startSeconds);
        if (videoId != null && videoId.matches("[\\w-]{11}")) {
            setState(newState);
            return true;
        }
        // 2: the player's error for an invalid request parameter, such as a malformed video id.
        handler.post(() -> {
            for (YouTubePlayerListener l : listeners) l.onError(2);
        });
        return false;
    }

    private void setState(final int newState) {
        state = newState;
        Log.d(TAG, "state " + newState);
        handler.post(() -> {
            for (YouTubePlayerListener l : listeners) l.onStateChange(newState);
        });
    }
}
