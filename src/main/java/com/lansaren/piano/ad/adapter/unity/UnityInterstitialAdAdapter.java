/*
 * Drives one Unity Ads placement, the key, with UnityAds.load and UnityAds.show. Unity reports
 * through a single listener, so the constructor registers a per-placement UnityAdListener with
 * AdPlayer. That listener turns ready into loaded, any finish into closed and any error into a
 * load failure.
 */
package com.lansaren.piano.ad.adapter.unity;

import android.app.Activity;

import com.lansaren.piano.ad.AdPlayer;
import com.lansaren.piano.ad.InterstitialAdAdapter;
import com.lansaren.piano.ad.UnityAdListener;
import com.lansaren.piano.ad.model.AdKey;
import com.unity3d.ads.UnityAds;

/**
 * An interstitial of Unity Ads. Unity reports every placement to one listener, so the adapter
 * registers with AdPlayer for its placement id, the key.
 */
public class UnityInterstitialAdAdapter extends InterstitialAdAdapter {

    public UnityInterstitialAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        AdPlayer.addUnityAdListener(adKey.getKey(), new UnityAdListener() {
            @Override
            public void onUnityAdsReady() {
                notifyLoaded();
            }

            @Override
            public void onUnityAdsStart() {
            }

            @Override
            public void onUnityAdsFinish(UnityAds.FinishState finishState) {
                // The finish state is not checked, so every finish counts as a close.
                notifyClosed();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError) {
                // The string form of the error enum becomes the logged reason.
                notifyFailedToLoad(unityAdsError.toString());
            }
        });
    }

    @Override
    protected void load() {
        UnityAds.load(getAdKey().getKey());
    }

    @Override
    protected void show() {
        UnityAds.show(activity, getAdKey().getKey());
    }
}
