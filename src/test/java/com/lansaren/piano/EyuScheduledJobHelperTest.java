/*
 * Robolectric tests for the bonus-song reminder. onGameStop schedules job 1 for the next 19:00
 * when the stored count is at least 10 and the remote flag allows it. Running the job service or
 * the alarm receiver posts notification 1 and schedules the next day. A new game start clears
 * both, and a tap on the notification opens AppActivity and logs a click. The helpers read the
 * preferences file, job scheduler, notification manager and FirebaseAnalytics log tag.
 */
package com.lansaren.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EyuScheduledJobHelperTest {
    /**
     * The stored count that gates scheduling: a count of 9 schedules nothing and 10 schedules the
     * job, as the last tests show.
     */
    private static final String COUNT = "JAVA_SHOUPOXING_TOTAL_COUNT";

    private static SharedPreferences prefs(Context context) {
        // The preferences file the helper reads. commit writes synchronously, so values are in
        // place before the call under test.
        return context.getSharedPreferences("Cocos2dxPrefsFile", 0);
    }

    private static JobScheduler jobs(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The pending reminder job, checked to run at a 19:00 still to come. */
    private static JobInfo reminderAt19(Context context) {
        // Now plus the minimum latency must land on 19:00. For example, a job scheduled at 20:30
        // gets a latency of about 22.5 hours, running to 19:00 the next day.
        JobInfo job = shadowOf(jobs(context)).getPendingJob(1);
        assertNotNull(job);
        assertTrue(job.getMinLatencyMillis() > 0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(new Date().getTime() + job.getMinLatencyMillis());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        return job;
    }

    private static boolean analyticsGot(String event) {
        // Matches the whole line, so it only finds events logged without parameters.
        return Game.logged("FirebaseAnalytics").contains("logEvent " + event);
    }

    @Test
    public void gameStopSchedulesTheReminderForNext19h() {
        AppActivity activity = Game.start();
        prefs(activity).edit().putInt(COUNT, 10).commit();
        EyuScheduledJobHelper.onGameStop(activity);

        JobInfo job = reminderAt19(activity);
        assertEquals(EyuScheduledJobHelper.EyuJobService.class.getName(), job.getService().getClassName());
        // Persisted jobs survive a device reboot.
        assertTrue(job.isPersisted());
        assertTrue(analyticsGot("EVENT_SCHEDULE_BONUS_SONG_NOTI_JOB"));
    }

    @Test
    public void jobRunPostsTheReminderAndSchedulesTheNextDay() {
        AppActivity activity = Game.start();
        prefs(activity).edit().putInt(COUNT, 12).commit();
        // JobParameters has no public constructor. The shadow instance gets jobId 1 by reflection,
        // so the service treats it as the reminder job.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", 1);
        EyuScheduledJobHelper.EyuJobService service =
                Robolectric.buildService(EyuScheduledJobHelper.EyuJobService.class).create().get();
        // A false result tells the scheduler the work finished inside onStartJob.
        assertFalse(service.onStartJob(params));

        Notification notification = shadowOf(notifications(activity)).getNotification(1);
        assertEquals("Piano", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.bonus_song_notification),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        // A notification channel is required on Android 8 and later.
        assertEquals("Piano", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the notification id; the default 0 would mean it is missing.
        assertEquals(1, tap.getIntExtra(EyuScheduledJobHelper.KEY_NOTIFICATION_ID, 0));
        // The service has also scheduled the next 19:00.
        reminderAt19(activity);

        // Below API 21 an alarm broadcast runs the same job.
        notifications(activity).cancelAll();
        // Notifications were just cleared, so a new notification 1 can only come from the receiver
        // run on an empty intent.
        new EyuScheduledJobHelper.EyuJobReceiver().onReceive(activity, new Intent());
        assertNotNull(shadowOf(notifications(activity)).getNotification(1));
    }

    @Test
    public void gameStartClearsTheReminderAndCancelsTheJob() {
        AppActivity activity = Game.start();
        prefs(activity).edit().putInt(COUNT, 10).commit();
        new EyuScheduledJobHelper.EyuJobReceiver().onReceive(activity, new Intent());
        assertEquals(1, shadowOf(notifications(activity)).size());
        assertNotNull(shadowOf(jobs(activity)).getPendingJob(1));

        // A second start builds another AppActivity in the same app, which clears the notification
        // and cancels job 1.
        Game.start();
        assertEquals(0, shadowOf(notifications(activity)).size());
        assertNull(shadowOf(jobs(activity)).getPendingJob(1));
        assertTrue(analyticsGot("EVENT_CANCEL_BONUS_SONG_NOTIFICATION_JOB"));
    }

    @Test
    public void tapOnTheReminderOpensTheGame() {
        AppActivity activity = Game.start();
        // No count is stored in this test, yet the receiver still posts the notification.
        new EyuScheduledJobHelper.EyuJobReceiver().onReceive(activity, new Intent());
        Intent tap = shadowOf(shadowOf(notifications(activity)).getNotification(1).contentIntent).getSavedIntent();
        assertFalse(analyticsGot("EVENT_CLICK_BONUS_SONG_NOTIFICATION"));

        // Launching the activity with the saved tap intent is what logs the click; posting the
        // notification alone did not.
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        assertTrue(analyticsGot("EVENT_CLICK_BONUS_SONG_NOTIFICATION"));
    }

    @Test
    public void reminderIsScheduledOnlyFromTheUnlockCountWithNotificationsOn() {
        AppActivity activity = Game.start();
        prefs(activity).edit().putInt(COUNT, 9).commit();
        EyuScheduledJobHelper.onGameStop(activity);
        assertNull(shadowOf(jobs(activity)).getPendingJob(1));

        prefs(activity).edit().putInt(COUNT, 10).commit();
        EyuScheduledJobHelper.onGameStop(activity);
        reminderAt19(activity);

        // Cleared first, so the null below cannot be the job scheduled just before.
        jobs(activity).cancelAll();
        // With local_notification defaulting to false, even a count of 10 schedules nothing.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("local_notification", "false"));
        EyuScheduledJobHelper.onGameStop(activity);
        assertNull(shadowOf(jobs(activity)).getPendingJob(1));
    }

    @Test
    public void countIsReadWhateverTypeTheEngineStoredItAs() {
        AppActivity activity = Game.start();
        prefs(activity).edit().putInt("i", 12).putString("s", "34").putFloat("f", 5.9F)
                .putBoolean("t", true).putBoolean("b", false).commit();
        assertEquals(12, EyuScheduledJobHelper.getIntegerForKey(activity, "i", -1));
        assertEquals(34, EyuScheduledJobHelper.getIntegerForKey(activity, "s", -1));
        // 5.9 is cut to 5 and true gives 1, but false and a missing key both give the default -1.
        assertEquals(5, EyuScheduledJobHelper.getIntegerForKey(activity, "f", -1));
        assertEquals(1, EyuScheduledJobHelper.getIntegerForKey(activity, "t", -1));
        assertEquals(-1, EyuScheduledJobHelper.getIntegerForKey(activity, "b", -1));
        assertEquals(-1, EyuScheduledJobHelper.getIntegerForKey(activity, "none", -1));
    }
}
