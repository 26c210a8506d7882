/*
 * Stand-in for the Unity Ads SDK (3.x API). No network and no player: initialize keeps the
 * listener; a load answers it later on the main thread, onUnityAdsReady for a well-formed placement
 * id (letters, digits, '_'), onUnityAdsError with the placement id as message for an empty or
 * malformed one; a show plays nothing and reports its start and a completed finish.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static IUnityAdsListener sListener;

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
    }

    public static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId != null && placementId.matches("\\w+")) {
                    sListener.onUnityAdsReady(placementId);
                } else {
                    sListener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, placementId);
                }
            }
        });
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sListener.onUnityAdsStart(placementId);
                sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
