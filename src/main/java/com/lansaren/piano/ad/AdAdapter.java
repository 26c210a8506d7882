package com.lansaren.piano.ad;

import android.app.Activity;

import com.lansaren.piano.ad.model.AdKey;

/**
 * What every ad adapter holds: the activity, its ad unit and the load state that AdPlayer asks
 * for. AdPlayer builds the adapters through reflection with (Activity, AdKey).
 */
public abstract class AdAdapter {

    protected final Activity activity;
    private final AdKey adKey;
    protected boolean loading;
    protected boolean loaded;

    public AdAdapter(Activity activity, AdKey adKey) {
        this.activity = activity;
        this.adKey = adKey;
    }

    public AdKey getAdKey() {
        return adKey;
    }

    public boolean isAdLoading() {
        return loading;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    protected abstract void load();
}
