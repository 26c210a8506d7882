/*
 * Sends a local bonus-song notification at 19:00 each day while the game is not running, and keeps
 * that daily chain going. onGameStop works out the seconds until the next 19:00 and schedules a
 * job if remote config enables local notifications and the game's stored star count has reached
 * the remote unlock threshold. On API 21 and up the job goes through JobScheduler; below that it
 * goes through an exact AlarmManager broadcast. When the job fires, onJob dispatches by type to
 * onBonusSongNotification, which posts the notification and schedules the next run for 19:00 the
 * following day, under the same threshold check. onGameStart clears the app's notifications and
 * cancels the pending job, so nothing fires while the game is in use.
 */
package com.lansaren.piano;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import org.cocos2dx.cpp.AppActivity;

public class EyuScheduledJobHelper {
    private static final String TAG = "EyuScheduledJobHelper";

    /**
     * Intent extra that carries the job type to EyuJobReceiver on the alarm path.
     */
    private static final String KEY_JOB_TYPE = "KEY_JOB_TYPE";
    public static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";

    private static final String EVENT_SCHEDULE_BONUS_SONG_NOTIFICATION_JOB = "EVENT_SCHEDULE_BONUS_SONG_NOTI_JOB";
    private static final String EVENT_DO_BONUS_SONG_NOTIFICATION_JOB = "EVENT_DO_BONUS_SONG_NOTIFICATION_JOB";
    private static final String EVENT_CANCEL_BONUS_SONG_NOTIFICATION_JOB = "EVENT_CANCEL_BONUS_SONG_NOTIFICATION_JOB";

    public static final String EVENT_CLICK_BONUS_SONG_NOTIFICATION = "EVENT_CLICK_BONUS_SONG_NOTIFICATION";

    /**
     * This value also serves as the JobScheduler job id and as the alarm request code, so at most
     * one run per type is pending.
     */
    public static final int TYPE_BONUS_SONG_NOTIFICATION = 1;
    /**
     * Kept as a float, so the hour comparison and the delay arithmetic below are done in float
     * before the cast to int.
     */
    private static final float BONUS_SONG_HOUR = 19F;
    public static final int NOTIFICATION_ID_BONUS_SONG = 1;

    /**
     * Single entry point for both the JobService and the receiver; any type other than the bonus
     * song is ignored.
     */
    private static void onJob(Context context, int type) {
        if (type == TYPE_BONUS_SONG_NOTIFICATION) {
            onBonusSongNotification(context);
        }
    }

    private static void onBonusSongNotification(Context context) {
        FirebaseHelper.logEvent(EVENT_DO_BONUS_SONG_NOTIFICATION_JOB, null);

        sendNotification(context, NOTIFICATION_ID_BONUS_SONG, context.getString(R.string.bonus_song_notification));

        Date now = new Date();
        int second = now.getMinutes() * 60 + now.getSeconds();
        // 43 is 24 + 19, the hours from the start of this hour to 19:00 tomorrow. If the job fires
        // at 19:00:05, this gives 3600 * 24 - 5 = 86395 seconds, which lands on 19:00:00 the next
        // day.
        int delay = (int) (3600F * (43 - now.getHours())) - second;// 距离前面19点隔多少秒

        // set next alarm
        scheduleBonusSongNotificationJob(context, delay);
    }

    private static void sendNotification(Context context, int notificationId, String content) {
        android.util.Log.d(TAG, "sendNotification now = " + new Date());
        Intent intent = new Intent(context, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id travels with the intent so the launched activity can tell the tap came from this
        // notification.
        intent.putExtra(KEY_NOTIFICATION_ID, notificationId);
        // PendingIntent.FLAG_ONE_SHOT:
        // This pending intent can only be used once. If you call send() on it more than once,
        // then all subsequent attempts to use it will fail, returning a canceled error code.
        // Note: This flag cannot be combined with PendingIntent.FLAG_NO_CREATE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The app name is used as both the channel id and the title.
        String channelId = context.getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Posting again with the same id replaces an earlier bonus-song notification instead
            // of adding a second one.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    private static void scheduleJob(Context context, int time, int type) {
        // JobScheduler exists from API 21; older devices fall back to AlarmManager broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EyuJobService.scheduleJob(context, time, type);
        } else {
            EyuJobReceiver.start(context, time, type);
        }
    }

    /**
     * This takes the same branch as scheduleJob, because each mechanism can only cancel what it
     * scheduled itself.
     */
    private static void cancelJob(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EyuJobService.cancelJob(context, type);
        } else {
            EyuJobReceiver.stop(context, type);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class EyuJobService extends JobService {

        @Override
        public boolean onStartJob(JobParameters params) {
            // getJobInfo set the job id to the type, so the id maps straight back to the type.
            int type = params.getJobId();
            android.util.Log.i(TAG, "onStartJob type = " + type);

            // Runs before onJob, whose path calls RemoteConfigHelper.getInt to read the unlock
            // threshold.
            RemoteConfigHelper.initRemoteConfig(this);
            // The job is reported finished first; the notification work then runs synchronously
            // within this call.
            jobFinished(params, /* needsReschedule */ false);

            onJob(this, type);

            // false：job已在此处完成
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            int type = params.getJobId();

            android.util.Log.i(TAG, "onStopJob type = " + type);

            jobFinished(params, /* needsReschedule */ false);
            // false：不重新调度
            return false;
        }

        private static void scheduleJob(Context context, int time, int type) {
            android.util.Log.i(TAG, "scheduleJob type = " + type + " time = " + time);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Cancelling first drops any pending job with the same id, so repeated calls leave
                // only one scheduled run.
                jobScheduler.cancel(type);
                jobScheduler.schedule(getJobInfo(context, time, type));
            }
        }

        private static JobInfo getJobInfo(Context context, int time, int type) {
            android.util.Log.i(TAG, "getJobInfo type = " + type + " time = " + time + " type = " + type);

            // service(类型：JobService)一定要permission = "android.permission.BIND_JOB_SERVICE"

            JobInfo.Builder builder = new JobInfo.Builder(type, new ComponentName(context, EyuJobService.class));

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // A persisted job survives a reboot, which requires the app to hold the
            // RECEIVE_BOOT_COMPLETED permission.
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            builder.setRequiresDeviceIdle(false);

            // Minimum latency and deadline are equal, so the job falls due time seconds from now;
            // for example, 17400 becomes 17,400,000 ms.
            builder.setMinimumLatency(time * 1000);
            builder.setOverrideDeadline(time * 1000);
            return builder.build();
        }

        private static void cancelJob(Context context, int type) {
            android.util.Log.i(TAG, "cancelJob type = " + type);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(type);
            }
        }
    }

    public static class EyuJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the type extra is missing, the bonus-song type is used.
            int type = intent.getIntExtra(KEY_JOB_TYPE, TYPE_BONUS_SONG_NOTIFICATION);

            android.util.Log.i(TAG, "EyuJobReceiver onReceive type = " + type);

            onJob(context, type);
        }

        private static void start(Context context, int time, int type) {
            android.util.Log.i(TAG, "start EyuJobReceiver alarm service, time = " + time + " type = " + type);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                android.util.Log.e(TAG, "failed to get alarm service");
                return;
            }

            Intent broadcastReceiverIntent = new Intent(context, EyuJobReceiver.class);
            broadcastReceiverIntent.putExtra(KEY_JOB_TYPE, type);
            // Using the type as the request code keeps one alarm per type, and FLAG_CANCEL_CURRENT
            // replaces any earlier PendingIntent so the new extras take effect.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, broadcastReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // From API 19 plain set may be deferred and batched by the system, so setExact is used
            // to keep the trigger time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//18之后用方法 setExact
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
                android.util.Log.i(TAG, "send alarm again in exact, trigger = " + (System.currentTimeMillis() + time * 1000));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
            }
        }

        private static void stop(Context context, int type) {
            android.util.Log.i(TAG, "stop EyuJobReceiver alarm service type = " + type);

            if (context == null) {
                return;
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                android.util.Log.i(TAG, "failed to get alarm service");
            } else {
                Intent intent = new Intent(context, EyuJobReceiver.class);
                // This intent has no type extra, but PendingIntent matching ignores extras, so the
                // same component and request code find the alarm made in start. FLAG_NO_CREATE
                // returns null when no such alarm was set, and then nothing is cancelled.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_NO_CREATE);
                if (null != pendingIntent) {
                    alarmManager.cancel(pendingIntent);
                    // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup
                    // will not find it.
                    pendingIntent.cancel();
                }
            }
        }
    }

    private static void scheduleBonusSongNotificationJob(Context context, int delay) {
        // Reads a counter the game keeps in its preferences; a missing key counts as 0.
        int current = getIntegerForKey(context, "JAVA_SHOUPOXING_TOTAL_COUNT", 0);
        int unlockCount = RemoteConfigHelper.getInt("bonus_song_unlock_stars");
        // Below the remote unlock threshold nothing is scheduled, which also ends the daily chain
        // that onBonusSongNotification continues.
        if (current < unlockCount) {
            android.util.Log.d(TAG, "首破星数未到宝箱歌曲解锁数");
            return;
        }

        scheduleJob(context, delay, TYPE_BONUS_SONG_NOTIFICATION);
        FirebaseHelper.logEvent(EVENT_SCHEDULE_BONUS_SONG_NOTIFICATION_JOB, null);
    }

    public static void onGameStop(Context context) {
        // With the remote switch off, no job is scheduled at all.
        boolean localNotificationOn = RemoteConfigHelper.getBoolean("local_notification");
        if (!localNotificationOn) {
            android.util.Log.d(TAG, "local notification is off");
            return;
        }

        Date now = new Date();
        int second = now.getMinutes() * 60 + now.getSeconds();
        int hours = now.getHours();
        android.util.Log.d(TAG, "onGameStop hours = " + hours + " seconds = " + second);

        int delay;

        if (hours <= BONUS_SONG_HOUR) { //当前时间不晚于晚上7点
            // Example at 14:10:00: 3600 * 5 - 600 = 17400 seconds, which is 19:00 today.
            delay = (int) (3600F * (BONUS_SONG_HOUR - hours)) - second;// 距离前面19点隔多少秒
            // At 19:20:00 the result is 0 - 1200 = -1200, a time already past, so one day is added
            // to give 85200 seconds, which is 19:00 tomorrow.
            if (delay <= 0) {
                delay += 24 * 60 * 60;
            }
        } else {
            // From 20:00 onward the target is tomorrow. At 21:30:00 this gives 3600 * 22 - 1800 =
            // 77400 seconds.
            delay = (int) (3600F * (43 - hours)) - second;// 距离前面19点隔多少秒
        }

        scheduleBonusSongNotificationJob(context, delay);
    }

    public static void onGameStart(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                // Clears every notification this app has posted, not just the bonus-song one.
                notificationManager.cancelAll();
            } catch (Exception e) {
                android.util.Log.e(TAG, "cancel all notifications error" + e);
            }
        }

        FirebaseHelper.logEvent(EVENT_CANCEL_BONUS_SONG_NOTIFICATION_JOB, null);

        // Cancels the pending run so no notification arrives while the game is in use; onGameStop
        // schedules a new one.
        cancelJob(context, TYPE_BONUS_SONG_NOTIFICATION);
    }

    public static int getIntegerForKey(Context context, String key, int defaultValue) {
        // Reads the same preference file the Cocos2d-x side writes.
        final SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        int ret = defaultValue;
        try {
            // getInt throws when the stored value has a different type, which sends control to the
            // fallbacks below.
            ret = settings.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(key);
            if (value instanceof String) {
                // A numeric string such as "12" is parsed; a non-numeric string makes parseInt
                // throw, and that exception leaves this method.
                ret = Integer.parseInt(value.toString());
            } else if (value instanceof Float) {
                // A float is truncated toward zero, so 2.9 becomes 2.
                ret = ((Float) value).intValue();
            } else if (value instanceof Boolean && (Boolean) value) {
                // True counts as 1. False, and any other type such as Long, leaves the default
                // value.
                ret = 1;
            }
        }
        return ret;
    }
}
