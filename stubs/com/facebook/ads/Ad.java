/*
 * Stand-in for the Facebook Audience Network SDK's Ad (an interface there; here also the loading
 * the three ad kinds share). No network: a load answers later on the main thread, loaded for a
 * well-formed placement id ("<app id>_<placement id>", digits), an error for an empty or malformed
 * one. A destroyed ad answers nothing.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class Ad {
    final Handler handler = new Handler(Looper.getMainLooper());
    final String placementId;
    AdListener listener;
    boolean loaded;

    Ad(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                loaded = placementId != null && placementId.matches("\\d+_\\d+");
                if (loaded) {
                    listener.onAdLoaded(Ad.this);
                } else {
                    listener.onError(Ad.this, new AdError("Invalid placement id: " + placementId));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
