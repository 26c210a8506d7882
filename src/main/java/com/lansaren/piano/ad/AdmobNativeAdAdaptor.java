/*
 * Loads an AdMob unified native ad through a new AdLoader on each load and keeps the delivered ad.
 * Its headline, body and call to action go to NativeAdAdapter.showAd. Only the icon is bound; the
 * media and choices frames are left as showAd cleared them.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lansaren.piano.ad.model.AdKey;

/**
 * A native ad of AdMob; the layouts have no media view of AdMob's, so only the texts and the icon
 * show.
 */
public class AdmobNativeAdAdaptor extends NativeAdAdapter {

    private UnifiedNativeAd nativeAd;

    public AdmobNativeAdAdaptor(Activity activity, AdKey adKey) {
        super(activity, adKey);
    }

    @Override
    protected void load() {
        new AdLoader.Builder(activity, getAdKey().getKey())
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is stored before notifyLoaded, so listeners of the loaded event
                        // find it in place when they show it.
                        nativeAd = unifiedNativeAd;
                        notifyLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        notifyFailedToLoad("error code " + errorCode);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected String getTitle() {
        // These getters read nativeAd, so they work only after a load has succeeded.
        return nativeAd.getHeadline();
    }

    @Override
    protected String getBody() {
        return nativeAd.getBody();
    }

    @Override
    protected String getCallToAction() {
        return nativeAd.getCallToAction();
    }

    @Override
    protected void bind(View adView, FrameLayout media, ImageView icon, FrameLayout choices) {
        icon.setImageDrawable(nativeAd.getIcon().getDrawable());
    }

    @Override
    public void destroy() {
        // nativeAd stays null until the first successful load, hence the check.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
