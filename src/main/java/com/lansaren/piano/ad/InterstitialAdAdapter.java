package com.lansaren.piano.ad;

import android.app.Activity;
import android.util.Log;

import com.lansaren.piano.ad.model.AdKey;

import unnamed.EventBus;

/**
 * One interstitial ad unit. AdPlayer builds it through reflection with (Activity, AdKey); the
 * network adapter loads and shows, reporting back through the notify methods, which post
 * AdPlayer's events with the adapter itself.
 */
public abstract class InterstitialAdAdapter extends AdAdapter {
    private static final String TAG = "InterstitialAdAdapter";


    public InterstitialAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
    }

    public void loadAd() {
        loading = true;
        load();
    }

    public void showAd() {
        loaded = false;
        show();
    }

    protected abstract void show();

    protected void notifyLoaded() {
        loading = false;
        loaded = true;
        EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", this);
    }

    protected void notifyFailedToLoad(String error) {
        Log.d(TAG, getAdKey() + " failed to load: " + error);
        loading = false;
        EventBus.post("EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD", this);
    }

    protected void notifyClosed() {
        EventBus.post("EVENT_INTERSTITIAL_AD_CLOSED", this);
    }
}
