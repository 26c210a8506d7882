/*
 * Holds one Audience Network NativeAd created in the constructor, and takes its texts from the
 * advertiser name, body and call to action. bind adds a MediaView when the layout has a media
 * frame, always adds an AdChoicesView, and registers the whole ad view for interaction.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.lansaren.piano.ad.model.AdKey;

/**
 * A native ad of Facebook Audience Network.
 */
public class FBNativeAdAdapter extends NativeAdAdapter {

    private NativeAd nativeAd;

    public FBNativeAdAdapter(Activity activity, AdKey adKey) {
        super(activity, adKey);
        nativeAd = new NativeAd(activity, adKey.getKey());
        nativeAd.setAdListener(new AdListener() {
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
        });
    }

    @Override
    protected void load() {
        nativeAd.loadAd();
    }

    @Override
    protected String getTitle() {
        return nativeAd.getAdvertiserName();
    }

    @Override
    protected String getBody() {
        return nativeAd.getAdBodyText();
    }

    @Override
    protected String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    protected void bind(View adView, FrameLayout media, ImageView icon, FrameLayout choices) {
        MediaView mediaView = null;
        // Layouts without a media frame pass null, and registerViewForInteraction then gets a null
        // media view.
        if (media != null) {
            mediaView = new MediaView(activity);
            media.addView(mediaView);
        }
        // showAd empties choices before bind, so repeated shows do not stack AdChoices views.
        choices.addView(new AdChoicesView(activity, nativeAd, true));
        nativeAd.registerViewForInteraction(adView, mediaView, icon);
    }

    @Override
    public void destroy() {
        // No null check is needed, because nativeAd is set in the constructor.
        nativeAd.destroy();
    }
}
