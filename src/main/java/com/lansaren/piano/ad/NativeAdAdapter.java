package com.lansaren.piano.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaren.piano.ad.model.AdKey;

import unnamed.EventBus;

/**
 * One native ad unit. AdPlayer builds it through reflection with (Activity, AdKey); the network
 * adapter loads it, reporting back through the notify methods, which post AdPlayer's events with
 * the adapter itself, and hands its texts and views to showAd.
 */
public abstract class NativeAdAdapter extends AdAdapter {
    private static final String TAG = "NativeAdAdapter";

    private boolean showed;

    public NativeAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
    }

    public boolean isShowed() {
        return showed;
    }

    public void loadAd() {
        loading = true;
        load();
    }

    /**
     * Fills the ad's views from the loaded ad; media and button may be null where the layout has
     * none.
     */
    public void showAd(View layout, RelativeLayout bg, FrameLayout media, TextView title, TextView desc,
                       ImageView icon, FrameLayout choices, Button button) {
        title.setText(getTitle());
        desc.setText(getBody());
        if (button != null) {
            button.setText(getCallToAction());
        }
        if (media != null) {
            media.removeAllViews();
        }
        choices.removeAllViews();
        bind(bg, media, icon, choices);
        showed = true;
    }

    public abstract void destroy();

    protected abstract String getTitle();

    protected abstract String getBody();

    protected abstract String getCallToAction();

    /** Puts the network's icon, media and choices views in place and registers the ad's view. */
    protected abstract void bind(View adView, FrameLayout media, ImageView icon, FrameLayout choices);

    protected void notifyLoaded() {
        loading = false;
        loaded = true;
        EventBus.post("EVENT_NATIVE_AD_LOADED", this);
    }

    protected void notifyFailedToLoad(String error) {
        Log.d(TAG, getAdKey() + " failed to load: " + error);
        loading = false;
        EventBus.post("EVENT_NATIVE_AD_FAILED_TO_LOAD", this);
    }
}
