/*
 * Stand-in for the Facebook Audience Network SDK's RewardedVideoAd: loads as Ad does; a show of a
 * loaded ad plays nothing and reports, later on the main thread, the impression, the completed
 * video and the close.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends Ad {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final RewardedVideoAdListener shownTo = (RewardedVideoAdListener) listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                shownTo.onLoggingImpression(RewardedVideoAd.this);
                shownTo.onRewardedVideoCompleted();
                shownTo.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
