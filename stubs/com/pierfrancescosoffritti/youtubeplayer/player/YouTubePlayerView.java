/*
 * Stand-in for the YouTube player library's view: a FrameLayout that fetches and draws no video.
 * It holds a blank child for the player's controls, hands out a YouTubePlayer later on the main
 * thread, and has the full-screen control a viewer's tap works (toggleFullScreen).
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private final View controls;
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private boolean interceptTouchEvent;
    private boolean fullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controls = new View(context);
        addView(controls);
    }

    /** When true, touches stop at this view and never reach the controls. */
    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouchEvent;
    }

    /** The real view builds its web player here; this one has none to build. */
    public void setup() {
    }

    /** handleNetworkEvents: the real view reloads after a lost connection; no network here. */
    public void initialize(final YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        post(() -> listener.onInitSuccess(new YouTubePlayer()));
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public PlayerUiController getPlayerUIController() {
        return enabled -> controls.setVisibility(enabled ? VISIBLE : GONE);
    }

    /** What a tap on the full-screen button does: enters or leaves full screen. */
    public void toggleFullScreen() {
        fullScreen = !fullScreen;
        for (YouTubePlayerFullScreenListener l : fullScreenListeners) {
            if (fullScreen) l.onYouTubePlayerEnterFullScreen();
            else l.onYouTubePlayerExitFullScreen();
        }
    }
}
