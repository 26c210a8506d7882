/*
 * Wraps one Audience Network InterstitialAd built with the key as placement id. load and show go
 * straight to it. Its listener reports load success, errors and dismissal to the base class and
 * ignores impressions and display.
 */
package com.lansaren.piano.ad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lansaren.piano.ad.model.AdKey;

/**
 * An interstitial of Facebook Audience Network.
 */
public class FBInterstitialAdAdapter extends InterstitialAdAdapter {

    private InterstitialAd interstitialAd;

    public FBInterstitialAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        interstitialAd = new InterstitialAd(activity, adKey.getKey());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Every error the listener receives is reported as a load failure, which clears
                // the loading flag and posts the failed event with this adapter.
                notifyFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                notifyClosed();
            }
        });
    }

    @Override
    protected void load() {
        interstitialAd.loadAd();
    }

    @Override
    protected void show() {
        interstitialAd.show();
    }
}
