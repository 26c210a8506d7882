/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd: loads as Ad does; a show of a
 * loaded ad plays nothing and reports, later on the main thread, that it was displayed and
 * dismissed.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener shownTo = (InterstitialAdListener) listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                shownTo.onInterstitialDisplayed(InterstitialAd.this);
                shownTo.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
