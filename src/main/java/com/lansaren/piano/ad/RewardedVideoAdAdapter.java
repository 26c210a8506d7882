package com.lansaren.piano.ad;

import android.app.Activity;
import android.util.Log;

import com.lansaren.piano.ad.model.AdKey;

import unnamed.EventBus;

/**
 * One rewarded video ad unit. AdPlayer builds it through reflection with (Activity, AdKey) and
 * asks for its state; the network adapter loads and shows, reporting back through the notify
 * methods, which post AdPlayer's events with the key id.
 *
 * After its ad closes, the adapter loads the next one by itself ("auto"). Such a load was not
 * asked for, so it posts nothing, and AdPlayer plays it only as the fallback; a loadAd call makes
 * the adapter AdPlayer's again.
 */
public abstract class RewardedVideoAdAdapter extends AdAdapter {
    private static final String TAG = "RewardedVideoAdAdapter";

    private boolean auto;

    public RewardedVideoAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
    }

    public boolean isAuto() {
        return auto;
    }

    public void loadAd() {
        auto = false;
        if (!loading) {
            startLoad();
        }
    }

    public void showAd() {
        loaded = false;
        show();
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    protected abstract void show();

    protected void notifyLoaded() {
        loading = false;
        loaded = true;
        if (!auto) {
            post("EVENT_REWARDED_VIDEO_AD_LOADED");
        }
    }

    protected void notifyFailedToLoad(String error) {
        Log.d(TAG, getAdKey() + " failed to load: " + error);
        loading = false;
        if (!auto) {
            post("EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD");
        }
    }

    protected void notifyRewarded() {
        post("EVENT_REWARDED_VIDEO_AD_REWARDED");
    }

    protected void notifyClosed() {
        post("EVENT_REWARDED_VIDEO_AD_CLOSED");
        if (!loading) {
            auto = true;
            startLoad();
        }
    }

    protected void notifyFailedToShow() {
        post("EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW");
    }

    private void startLoad() {
        loading = true;
        loaded = false;
        load();
    }

    private void post(String event) {
        EventBus.post(event, getAdKey().getId());
    }
}
