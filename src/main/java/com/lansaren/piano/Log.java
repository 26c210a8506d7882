package com.lansaren.piano;

import android.content.Context;

import java.io.FileWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log: each line goes to logcat and, once init has run, to a file in the app's files
 * folder, so the ad and event history can be read back from the device.
 */
public class Log {
    private static final String TAG = "Log";

    private static File sLogFile;

    public static void init(Context context, LogConfig config) {
        sLogFile = new File(context.getFilesDir(), config.filePrefix + ".log");
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        if (sLogFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(time + " D/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.e(TAG, "write log file error", e);
        }
    }
}
