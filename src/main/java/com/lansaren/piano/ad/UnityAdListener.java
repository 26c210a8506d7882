package com.lansaren.piano.ad;

import com.unity3d.ads.UnityAds;

/**
 * The Unity Ads callbacks of one placement, which AdPlayer's single Unity listener forwards to
 * the listener registered for that placement id.
 */
public interface UnityAdListener {

    void onUnityAdsReady();

    void onUnityAdsStart();

    void onUnityAdsFinish(UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError unityAdsError);
}
