/*
 * Wraps one Audience Network RewardedVideoAd made with the key as placement id. Its listener maps
 * load, error, completion and close to the base class, where completion counts as the reward and
 * close starts the automatic reload.
 */
package com.lansaren.piano.ad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.lansaren.piano.ad.model.AdKey;

/**
 * A rewarded video of Facebook Audience Network.
 */
public class FBRewardedVideoAdAdapter extends RewardedVideoAdAdapter {

    private RewardedVideoAd rewardedVideoAd;

    public FBRewardedVideoAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        rewardedVideoAd = new RewardedVideoAd(activity, adKey.getKey());
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                notifyFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Completion of the video is the reward signal, while impressions are ignored.
                notifyRewarded();
            }

            @Override
            public void onRewardedVideoClosed() {
                notifyClosed();
            }
        });
    }

    @Override
    protected void load() {
        rewardedVideoAd.loadAd();
    }

    @Override
    protected void show() {
        // show returns false when the ad cannot play; the failed-to-show event is then posted, and
        // showAd has already cleared loaded.
        if (!rewardedVideoAd.show()) {
            notifyFailedToShow();
        }
    }
}
