/*
 * Wraps one AdMob InterstitialAd, created once with the key as unit id and reused for every load
 * and show. Its listener turns load, failure and close callbacks into the base class's notify
 * calls, which update the state and post the interstitial events.
 */
package com.lansaren.piano.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lansaren.piano.ad.model.AdKey;

/**
 * An interstitial of AdMob.
 */
public class AdmobInterstitialAdAdapter extends InterstitialAdAdapter {

    private InterstitialAd interstitialAd;

    public AdmobInterstitialAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adKey.getKey());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                notifyFailedToLoad("error code " + errorCode);
            }

            @Override
            public void onAdClosed() {
                notifyClosed();
            }
        });
    }

    @Override
    protected void load() {
        // Each load sends a fresh, empty request, and the result arrives through the listener set
        // in the constructor.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void show() {
        interstitialAd.show();
    }
}
