/*
 * Static helpers that answer questions about the device and the installed app, all through one
 * activity stored by setMainActivity. That call must come before getUDID, isHeadsetOn, the package
 * lookups and the dialog helpers, since each of them reads the stored activity. The package
 * lookups catch any failure and return -1 or an empty string; isHeadsetOn and the dialog path have
 * no such guard. showExplanation shows an OK dialog whose button calls requestPermission, so the
 * system permission prompt only appears after the user accepts the explanation.
 */
package com.lansaren.piano;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.v4.app.ActivityCompat;

import unnamed.AppTracker;

public class DeviceUtils {

    /**
     * Shared by every method that needs a Context; stays null until setMainActivity runs.
     */
    private static Activity mainActivity = null;

    public static String getDeviceModel() {
        // Joins brand, device and model in that order, separated by underscores.
        String model = android.os.Build.BRAND + "_" + android.os.Build.DEVICE + "_" + android.os.Build.MODEL;
        android.util.Log.d("DeviceUtils", "getDeviceModel model = " + model);
        return model;
    }

    public static void setMainActivity(Activity activity) {
        android.util.Log.d("DeviceUtils", "getDeviceModel model = " + 1);
        mainActivity = activity;
    }

    public static String getUDID() {
        android.util.Log.d("DeviceUtils", "getDeviceModel model = " + 2);
        // The identifier comes from AppTracker using the stored activity; this class keeps no copy
        // of it.
        return AppTracker.getInstance().getUdid(mainActivity);
    }

    public static boolean isHeadsetOn() {
        AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        // A wired headset settles the answer at once, and Bluetooth is only checked when none is
        // plugged in.
        if (audioManager != null && audioManager.isWiredHeadsetOn())
            return true;

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth hardware has no default adapter, so only the wired check
        // counts.
        if (bluetoothAdapter == null) {
            return false;
        }
        if (bluetoothAdapter.isEnabled()) {
            int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // Either an A2DP audio link or a headset-profile link counts; a profile that is still
            // connecting or disconnecting does not.
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                return true;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                return true;
            } else {
                return false;
            }
        }
        // With Bluetooth turned off no profile can be connected, so the result is false.
        return false;
    }

    public static int getVersionCode() {
        try {
            Context context = mainActivity;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            android.util.Log.e("VersionInfo", "Exception", e);
        }
        // -1 means the lookup failed, which includes the case where no activity has been stored
        // yet.
        return -1;
    }

    public static String getVersionName() {
        try {
            Context context = mainActivity;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            android.util.Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }

    public static String getPackageName() {
        try {
            Context context = mainActivity;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            android.util.Log.e("VersionInfo", "Exception", e);
        }
        // An empty string marks failure, the same convention getVersionName uses.
        return "";
    }

    private static void showExplanation(String title,
                                        String message,
                                        final String permission,
                                        final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs only on the positive button, so dismissing the dialog any other way
                        // requests nothing.
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private static void requestPermission(String permissionName, int permissionRequestCode) {
        // The request code is returned to the activity's permission result callback, which lets it
        // tell requests apart.
        ActivityCompat.requestPermissions(mainActivity,
                new String[]{permissionName}, permissionRequestCode);
    }
}
