/*
 * Creates the notification channel and sets up the helpers in onCreate, then forwards lifecycle
 * callbacks to LoginHelper, AdPlayer and EyuScheduledJobHelper. Intent extras become Lua calls or
 * an analytics event. Calls into Lua go through runOnGLThreadWhenResume, which runs them on the GL
 * thread at once while resumed; otherwise it queues them in mPendingGLRunnables until onResume
 * drains the queue. sActivity lets the static openEditSong reach the running instance.
 */
package org.cocos2dx.cpp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lansaren.piano.DeviceUtils;
import com.lansaren.piano.EyuScheduledJobHelper;
import com.lansaren.piano.FirebaseHelper;
import com.lansaren.piano.R;
import com.lansaren.piano.RemoteConfigHelper;
import com.lansaren.piano.ad.AdPlayer;
import com.lansaren.piano.localsongs.EditSongActivity;
import com.lansaren.piano.login.LoginHelper;
import com.lansaren.piano.youtube.YouTubeHelper;
import com.lansaren.piano.youtube.YouTubePreviewHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity. It sets up every helper that Lua calls, and hands Lua callbacks to the GL
 * thread only while the game is resumed.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String KEY_VIEW = "view";
    private static final String LUA_OPEN_VIEW = "openView";

    /**
     * Set in onCreate; the static methods called from Lua use it, so they need an activity that
     * has been created.
     */
    private static AppActivity sActivity;

    private boolean mResumed = false;
    /**
     * Filled by runOnGLThreadWhenResume while paused and emptied by onResume, keeping the
     * runnables in the order given.
     */
    private final List<Runnable> mPendingGLRunnables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        setContentView(R.layout.activity_main);

        // EyuScheduledJobHelper posts its notifications on the channel named after the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 (O), and the app name serves as both the channel id
            // and its visible name.
            String channelId = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // Remote config before the helpers that read it; FirebaseHelper before any event is logged.
        DeviceUtils.setMainActivity(this);
        RemoteConfigHelper.initRemoteConfig(this);
        FirebaseHelper.getInstance().configure(this);
        LoginHelper.getInstance().onCreate(this);
        AdPlayer.getInstance().config(this);
        YouTubeHelper.init(this);
        YouTubePreviewHelper.init(this);

        // The launch intent is handled here, while later intents arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoginHelper.getInstance().onStart();
        EyuScheduledJobHelper.onGameStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        AdPlayer.getInstance().onResume(this);
        // The list is copied and cleared before posting, so each queued runnable is posted once,
        // in arrival order.
        List<Runnable> pending = new ArrayList<>(mPendingGLRunnables);
        mPendingGLRunnables.clear();
        for (Runnable runnable : pending) {
            runOnGLThread(runnable);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so any Lua callback given from here on waits for the next
        // onResume.
        mResumed = false;
        AdPlayer.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LoginHelper.getInstance().onStop();
        EyuScheduledJobHelper.onGameStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdPlayer.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lua may only be called while the game runs: a runnable given while paused waits for the next
     * onResume, and runnables run in the order they were given.
     */
    public void runOnGLThreadWhenResume(Runnable runnable) {
        if (mResumed) {
            runOnGLThread(runnable);
        } else {
            mPendingGLRunnables.add(runnable);
        }
    }

    /**
     * Called from Lua: opens the form that publishes the local song stored at absolutePath.
     */
    public static void openEditSong(final String absolutePath) {
        // The activity is started on the UI thread, and the path travels as the absolutePath
        // extra.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(sActivity, EditSongActivity.class);
                intent.putExtra("absolutePath", absolutePath);
                sActivity.startActivity(intent);
            }
        });
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // onCreate and onNewIntent run while the activity is not resumed, so opening the view is
        // queued until the game resumes. The extra's string becomes the argument of Lua's global
        // openView.
        final String view = intent.getStringExtra(KEY_VIEW);
        if (view != null) {
            runOnGLThreadWhenResume(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_OPEN_VIEW, view);
                }
            });
        }
        // When the notification id extra is absent, the default 0 is compared. Only a match with
        // the bonus song id logs the click event, with no parameters.
        if (intent.getIntExtra(EyuScheduledJobHelper.KEY_NOTIFICATION_ID, 0) == EyuScheduledJobHelper.NOTIFICATION_ID_BONUS_SONG) {
            FirebaseHelper.logEvent(EyuScheduledJobHelper.EVENT_CLICK_BONUS_SONG_NOTIFICATION, null);
        }
    }
}
