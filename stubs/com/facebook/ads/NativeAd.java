/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd: loads as Ad does; its texts name the
 * placement, and registering its view puts a plain colour where the SDK would put the downloaded
 * icon and media.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class NativeAd extends Ad {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public String getAdvertiserName() {
        return "Advertiser " + placementId;
    }

    public String getAdBodyText() {
        return "Native ad of placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Install Now";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView) {
        iconView.setImageDrawable(new ColorDrawable(0xFF4267B2));
        if (mediaView != null) {
            mediaView.setBackgroundColor(0xFF90A4AE);
        }
    }
}
