/* Stand-in for the Facebook Audience Network SDK's AdListener: the callbacks the stand-in ads make. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onLoggingImpression(Ad ad);
}
