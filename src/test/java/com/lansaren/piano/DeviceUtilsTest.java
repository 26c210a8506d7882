/*
 * Robolectric tests for DeviceUtils after a full app start. Build fields set through ShadowBuild
 * appear in the device model, and package data matches the build. The headset check follows the
 * AudioManager wired flag and the Bluetooth adapter's A2DP and HEADSET connection states.
 */
package com.lansaren.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void gameReadsDeviceAndPackageInfo() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setDevice("dev1");
        ShadowBuild.setModel("Model X");
        Game.start();

        // Brand, device and model joined by underscores.
        assertEquals("Acme_dev1_Model X", DeviceUtils.getDeviceModel());
        String udid = DeviceUtils.getUDID();
        assertTrue(udid.length() > 0);
        // The UDID must be the same on every call.
        assertEquals(udid, DeviceUtils.getUDID());
        assertEquals(1001000, DeviceUtils.getVersionCode());
        assertEquals("1.1.0", DeviceUtils.getVersionName());
        assertEquals(BuildConfig.APPLICATION_ID, DeviceUtils.getPackageName());
    }

    @Test
    public void headsetIsOnWhenWiredOrBluetoothAudioConnected() {
        AppActivity activity = Game.start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // The adapter is enabled, so that with nothing connected the baseline must still be false.
        bluetooth.setEnabled(true);
        assertFalse(DeviceUtils.isHeadsetOn());

        audio.setWiredHeadsetOn(true);
        assertTrue(DeviceUtils.isHeadsetOn());
        audio.setWiredHeadsetOn(false);

        bluetooth.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        assertTrue(DeviceUtils.isHeadsetOn());
        // A2DP is dropped first, so the next true comes from the HEADSET profile alone.
        bluetooth.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        bluetooth.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        assertTrue(DeviceUtils.isHeadsetOn());

        // HEADSET is still connected here, so the disabled adapter alone must make the result
        // false.
        bluetooth.setEnabled(false);
        assertFalse(DeviceUtils.isHeadsetOn());
        // With no Bluetooth support at all, the check must still answer false rather than fail.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(DeviceUtils.isHeadsetOn());
    }
}
