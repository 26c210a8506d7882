/*
 * Each load creates a new AdMob RewardedAd for the key and reports success or failure to the base
 * class. show plays the current ad and maps its reward and close callbacks to notifyRewarded and
 * notifyClosed, which post events with the key id.
 */
package com.lansaren.piano.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lansaren.piano.ad.model.AdKey;

/**
 * A rewarded video of AdMob. A RewardedAd shows once, so each load takes a new one.
 */
public class AdmobRewardedVideoAdAdapter extends RewardedVideoAdAdapter {

    private RewardedAd rewardedAd;

    public AdmobRewardedVideoAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
    }

    @Override
    protected void load() {
        // Because the field is replaced here, the automatic reload that notifyClosed starts gets a
        // fresh ad object.
        rewardedAd = new RewardedAd(activity, getAdKey().getKey());
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                notifyFailedToLoad("error code " + errorCode);
            }
        });
    }

    @Override
    protected void show() {
        // show must follow a load, since rewardedAd is null before the first one.
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                notifyRewarded();
            }

            @Override
            public void onRewardedAdClosed() {
                notifyClosed();
            }
        });
    }
}
