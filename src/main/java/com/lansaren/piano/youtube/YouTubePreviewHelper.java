/*
 * Drives a second embedded YouTube player, the preview, for Lua code with the same callback and
 * status scheme as YouTubeHelper. init finds the view, initializes the player and registers a
 * listener that marks it ready and turns state changes into JSON status reports for the Lua
 * function stored by the last loadVideo or cueVideo. Most player commands are posted to the view
 * so they run on the UI thread, and they are skipped until init and the library's init callback
 * have set both fields. Unlike YouTubeHelper, loading neither shows the view nor pauses on first
 * play. Visibility comes from setVisible, and a full-screen listener switches between preview size
 * in portrait and full size in landscape.
 */
package com.lansaren.piano.youtube;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansaren.piano.R;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUiController;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import unnamed.JsonUtils;

public class YouTubePreviewHelper {
    private static final String TAG = "YouTubePreviewHelper";

    /**
     * Set by init; setVisible and the full-screen handlers use it without a null check.
     */
    private static AppActivity sActivity;
    private static YouTubePlayerView sYouTubePlayerView;
    /**
     * Null until onInitSuccess runs, which the posting commands check before using it.
     */
    private static YouTubePlayer sYouTubePlayer;
    /**
     * Lua function handle for status reports; 0 means none, and setCallback releases the old
     * handle before storing a new one.
     */
    private static volatile int sCallback = 0;
    /**
     * No method here sets this true, so the first branch of onStateChange is not taken and each
     * playing state is reported as STATUS_RESUME.
     */
    private static volatile boolean isAutoPause = false;
    private static volatile boolean isReady = false;
    /**
     * Start position in seconds, written by loadVideo and cueVideo and read when the posted
     * request runs.
     */
    private static volatile float sStartTime = 0;
    /**
     * Previous player state; -10 matches none, so resumeVideo does nothing before the first state
     * change.
     */
    private static int sStatus = -10;

    /**
     * Codes sent to Lua under the "status" key, shared in meaning with YouTubeHelper.
     */
    private static int STATUS_LOAD_SUCCESS = 1;
    private static int STATUS_LOAD_FAILED = 2;
    private static int STATUS_LOAD_BUFFERING = 3;
    private static int STATUS_PLAYING = 4;
    private static int STATUS_RESUME = 5;


    /**
     * Unlike YouTubeHelper, this does not call setup before initialize, turns the library's
     * controls off, and adds a full-screen listener that resizes the view and rotates the screen.
     */
    public static void init(AppActivity activity) {
        sActivity = activity;
        // A new view makes a new player: not ready until its onReady.
        isReady = false;

        sYouTubePlayerView = sActivity.findViewById(R.id.youtube_preview);
        sYouTubePlayerView.setVisibility(View.GONE);
        sYouTubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer youTubePlayer) {
                // sYouTubePlayerListener is a static field set when the class loads, so it is
                // already non-null here.
                youTubePlayer.addListener(sYouTubePlayerListener);
                sYouTubePlayer = youTubePlayer;
            }
        }, true);

        // Both handlers cast the view's layout params to RelativeLayout.LayoutParams, so the view
        // must sit in a RelativeLayout.
        sYouTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Zero margins and MATCH_PARENT on both sides make the player fill its parent, and
                // the screen is then forced to landscape.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sYouTubePlayerView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                sYouTubePlayerView.setLayoutParams(layoutParams);

                sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Restores the preview size and top margin from dimension resources, which
                // getDimension returns in pixels and the casts truncate, then forces portrait.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sYouTubePlayerView.getLayoutParams();
                float density = sActivity.getResources().getDisplayMetrics().density;
                layoutParams.height = (int)sActivity.getResources().getDimension(R.dimen.youtube_preview_height);
                layoutParams.width = (int)sActivity.getResources().getDimension(R.dimen.youtube_preview_width);
                layoutParams.setMargins(0,
                        (int)sActivity.getResources().getDimension(R.dimen.youtube_preview_layout_margin_top),
                        0, 0);
                sYouTubePlayerView.setLayoutParams(layoutParams);
                sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // With the library's controls off, playback is driven through this class's static methods.
        final PlayerUiController controller = sYouTubePlayerView.getPlayerUIController();
        controller.setUiEnabled(false);
    }

    /**
     * Works like YouTubeHelper.loadVideo except that isAutoPause is left alone, so the video plays
     * on once loaded, and the view's visibility is not changed; setVisible handles that.
     */
    public static void loadVideo(final String id, final int startTime, int callback) {
        Log.d(TAG, "loadVideo id = " + id + " startTime = " + startTime + " callback = " + callback);

        setCallback(callback);
        sStartTime = startTime / 1000.0f;

        if (isReady) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "loadVideo 2222 id = " + id + " startTime = " + startTime);
                    sYouTubePlayer.setVolume(100);
                    sYouTubePlayer.loadVideo(id, sStartTime);
                }
            });
        } else {
            // The player has not reported onReady, so nothing is requested and Lua gets
            // STATUS_LOAD_FAILED with playTime -1.
            notifyVideoStatusChange(STATUS_LOAD_FAILED, -1);
        }
    }

    /**
     * Shares loadVideo's callback and start-time handling, but cues the video, preparing it at
     * sStartTime without starting playback until playVideo.
     */
    public static void cueVideo(final String id, final int startTime, int callback) {
        Log.d(TAG, "loadVideo id = " + id + " startTime = " + startTime + " callback = " + callback);

        setCallback(callback);
        sStartTime = startTime / 1000.0f;

        if (isReady) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "loadVideo 2222 id = " + id + " startTime = " + startTime);
                    sYouTubePlayer.setVolume(100);
                    sYouTubePlayer.cueVideo(id, sStartTime);
                }
            });
        } else {
            notifyVideoStatusChange(STATUS_LOAD_FAILED, -1);
        }
    }



    /**
     * Posts to the UI thread through the activity rather than the view and checks neither field,
     * so init must have run first.
     */
    public static void setVisible(final boolean visible) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(visible) {
                    sYouTubePlayerView.setVisibility(View.VISIBLE);
                } else {
                    sYouTubePlayerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posted to the view, so it runs on the UI thread after commands posted earlier, such as a
     * pending load.
     */
    public static void playVideo() {
        isAutoPause = false;
        if (sYouTubePlayerView != null && sYouTubePlayer != null) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "playVideo sYouTubePlayer.play()");
                    sYouTubePlayer.play();
                }
            });
        }
    }

    /**
     * Plays only when the last recorded state was paused; buffering or any other state is left as
     * it is.
     */
    public static void resumeVideo() {
        isAutoPause = false;
        if (sYouTubePlayerView != null && sYouTubePlayer != null) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "resumeVideo sYouTubePlayer.play() sStatus = " + sStatus);
                    // player state 2: paused
                    if (sStatus == 2) {
                        Log.d(TAG, "resumeVideo 2222222222222 sYouTubePlayer.play() sStatus = " + sStatus);
                        sYouTubePlayer.play();
                    }
                }
            });
        }
    }


    public static void pauseVideo() {
        if (sYouTubePlayerView != null && sYouTubePlayer != null) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "pauseVideo sYouTubePlayer.pause()");
                    sYouTubePlayer.pause();
                }
            });
        }
    }

    /**
     * Stops by pausing and hiding. A later load here does not show the view again, so
     * setVisible(true) is needed.
     */
    public static void stopVideo() {
        if (sYouTubePlayerView != null && sYouTubePlayer != null) {
            // Released and cleared now, before the pause below, so neither it nor any later state
            // change is reported to Lua, while a loadVideo called before the stop runs keeps its
            // own callback.
            setCallback(0);
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "stopVideo sYouTubePlayer.pause()");
                    sYouTubePlayer.pause();
                    sYouTubePlayerView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Milliseconds to seconds, e.g. 1250 gives 1.25f.
     */
    public static void seekTo(final int time) {
        if (sYouTubePlayerView != null && sYouTubePlayer != null) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "seekTo sYouTubePlayer.seekTo() time = " + time);
                    sYouTubePlayer.seekTo(time / 1000f);
                }
            });
        }
    }

    /**
     * The 0 to 1 fraction is scaled to 0 to 100 and truncated, e.g. 0.5 gives 50.
     */
    public static void setVideoVolume(final float volumePercent) {
        if (sYouTubePlayerView != null && sYouTubePlayer != null) {
            sYouTubePlayerView.post(new Runnable() {
                @Override
                public void run() {
                    int volume = (int) (volumePercent * 100);
                    Log.d(TAG, "seekTo sYouTubePlayer.setVolume() volume = " + volume);
                    sYouTubePlayer.setVolume(volume);
                }
            });
        }
    }

    /**
     * Releases the previous Lua function before it is replaced; 0 leaves none.
     */
    private static void setCallback(int callback) {
        if (sCallback != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(sCallback);
        }
        sCallback = callback;
    }

    /**
     * Nothing is sent when init has not run or no callback is set.
     */
    private static void notifyVideoStatusChange(final int status, final float playTime) {
        Log.d(TAG, "notifyVideoStatusChange sCallback = " + sCallback + " sActivity = " + sActivity);
        // Reports reach Lua on the GL thread as JSON with status and playTime; playTime is -1 on
        // failure, otherwise 0. The handle is read now, so the report goes to the callback that
        // was current when it was raised.
        final int callback = sCallback;
        if (sActivity != null && callback != 0) {
            sActivity.runOnGLThreadWhenResume(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", status);
                    map.put("playTime", playTime);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, JsonUtils.toJson(map));
                }
            });
        }
    }

    /**
     * Created when the class loads and added to the player in init; it sets isReady and turns
     * player states into status reports.
     */
    private static YouTubePlayerListener sYouTubePlayerListener = new YouTubePlayerListener() {
        @Override
        public void onReady() {
            Log.d(TAG, "onReady ");
            isReady = true;
        }

        // Trace: 3 reports STATUS_LOAD_BUFFERING and a following 1 reports STATUS_RESUME.
        // Buffering followed by any state other than 1, e.g. 3 then 2, sends STATUS_LOAD_SUCCESS,
        // since sStatus still holds 3.
        @Override
        public void onStateChange(int state) {
            Log.d(TAG, "onStateChange state = "+state + " sStartTime = "+ sStartTime);

            // player states: 1 playing, 3 buffering
            if (isAutoPause && state == 1) {
                isAutoPause = false;
                sYouTubePlayer.pause();
                notifyVideoStatusChange(STATUS_LOAD_SUCCESS, 0);
            } else if (state == 3) {
                notifyVideoStatusChange(STATUS_LOAD_BUFFERING, 0);
            } else if (state == 1) {
                notifyVideoStatusChange(STATUS_RESUME, 0);
            } else {
                if (sStatus == 3 && state != 3) {
                    notifyVideoStatusChange(STATUS_LOAD_SUCCESS, 0);
                }
            }
            // Saved after the branches so that the next call compares against this state.
            sStatus = state;
        }

        @Override
        public void onPlaybackQualityChange(String playbackQuality) {
            Log.d(TAG, "onPlaybackQualityChange playbackQuality = "+playbackQuality);
        }

        @Override
        public void onPlaybackRateChange(String rate) {
            Log.d(TAG, "onPlaybackRateChange rate = "+rate);

        }

        // Each error code is reported the same way, as STATUS_LOAD_FAILED with playTime -1.
        @Override
        public void onError(int error) {
            Log.d(TAG, "onError error = "+error);

            notifyVideoStatusChange(STATUS_LOAD_FAILED, -1);
        }

        @Override
        public void onApiChange() {
        }

        @Override
        public void onCurrentSecond(float second) {
        }

        @Override
        public void onVideoDuration(float duration) {
        }

        @Override
        public void onVideoLoadedFraction(float v) {
        }

        @Override
        public void onVideoId(String id) {
        }
    };
}
