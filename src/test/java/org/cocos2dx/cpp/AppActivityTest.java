/*
 * Tests AppActivity's lifecycle under Robolectric. The first test runs a full start through setup
 * and checks the effects the start leaves behind. The second tests runOnGLThreadWhenResume, which
 * holds runnables while the activity is paused and runs them in order on resume.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.lansaren.piano.BuildConfig;
import com.lansaren.piano.DeviceUtils;
import com.lansaren.piano.Game;
import com.lansaren.piano.R;
import com.lansaren.piano.RemoteConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The app's start: AppActivity created, started and resumed, every helper joined, then paused and stopped. */
    @Test
    public void startsWithEveryHelperJoined() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        Game.idle();

        // After the start, the package name must be the build's application id and the remote
        // config flag local_notification must be on. A notification channel must exist with the
        // app name as its id, and the cancel event for the bonus-song notification job must be
        // logged with empty parameters. main.log must exist in the files folder.
        assertEquals(BuildConfig.APPLICATION_ID, DeviceUtils.getPackageName());
        assertTrue(RemoteConfigHelper.getBoolean("local_notification"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.app_name)));
        assertTrue(Game.logged("AppTracker").contains("logEvent EVENT_CANCEL_BONUS_SONG_NOTIFICATION_JOB {}"));
        assertTrue(new File(activity.getFilesDir(), "main.log").exists());

        // Nothing is checked after pause and stop, so these steps fail the test only if they
        // throw.
        controller.pause().stop();
        Game.idle();
    }

    @Test
    public void runsLuaCallbacksOnlyWhileResumed() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        final List<String> ran = new ArrayList<>();
        controller.pause();
        for (final String name : Arrays.asList("first", "second")) {
            controller.get().runOnGLThreadWhenResume(new Runnable() {
                @Override
                public void run() {
                    ran.add(name);
                }
            });
        }
        Game.idle();
        // While paused, neither runnable ran, even after an idle.
        assertTrue(ran.isEmpty());

        controller.resume();
        Game.idle();
        // On resume both runnables ran, in the order they were queued.
        assertEquals(Arrays.asList("first", "second"), ran);

        controller.get().runOnGLThreadWhenResume(new Runnable() {
            @Override
            public void run() {
                ran.add("third");
            }
        });
        // Once resumed, a new runnable ran during the call itself, with no idle.
        assertEquals(3, ran.size());
    }
}
