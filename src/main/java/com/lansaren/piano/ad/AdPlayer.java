/*
 * Manages rewarded video, two interstitial slots, three native-ad layouts and Unity Ads callbacks
 * for the Cocos2d-x activity, keeping all of it in static fields. config() has to run first. It
 * registers which adapter class serves each network name, reads key and cache lists from remote
 * config, builds the rewarded adapters, binds the native-ad views and starts two native preloads.
 * The public static load, show and visibility methods move onto the UI thread and pick an existing
 * adapter or create one from a cache's key sequence. Adapters report back through EventBus to the
 * @Subscriber handlers, which retry on the next key up to a remote-configured count or hand the
 * result to a stored Lua callback handle.
 */
package com.lansaren.piano.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.piano.FirebaseHelper;
import com.lansaren.piano.LoadingDialog;
import com.lansaren.piano.R;
import com.lansaren.piano.RemoteConfigHelper;
import com.lansaren.piano.ad.adapter.unity.UnityInterstitialAdAdapter;
import com.lansaren.piano.ad.model.AdCache;
import com.lansaren.piano.ad.model.AdKey;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import unnamed.JsonUtil;
import unnamed.EventBus;
import unnamed.EventName;
import unnamed.Subscriber;

public class AdPlayer {
    /**
     * Network names as they appear in each AdKey's network field. config() uses them as keys of
     * the adapter-class maps, so a key whose network has no class in the map for that ad format
     * gets no adapter.
     */
    private static final String AD_TYPE_ADMOB = "admob";
    private static final String AD_TYPE_FACEBOOK = "facebook";
    private static final String AD_TYPE_UNITY = "unity";

    /**
     * Created lazily by getInstance(). Nearly all state is static; the instance serves as the
     * EventBus subscriber and runs config() and the lifecycle hooks.
     */
    private static AdPlayer _instance;
    /**
     * Set only in config(). The reward and interstitial entry points do nothing while it is null,
     * but the native-ad entry points call runOnUiThread on it directly, so they must not run
     * before config().
     */
    private static AppActivity _activity;
    /**
     * Lua function handle for rewarded-video results, with 0 meaning none. It is replaced on each
     * showRewardedVideoAd() and never reset, so closed, rewarded and failure events all report to
     * the latest caller.
     */
    private static int _showAdCallback;
    /**
     * Handle for the regular interstitial slot and, below it, the main slot. Each is called at
     * most once when its ad loads and is set back to 0 after that call or when retries give up.
     */
    private static int _showInterstitialAdCallback;
    private static int _showMainInterstitialAdCallback;
    /**
     * Non-null only while the user waits for a rewarded video to load. hideLoadingDialog() treats
     * its presence as the signal that a show is pending, so a load that finishes with no dialog
     * open plays nothing.
     */
    private static LoadingDialog sLoadingDialog;
    private static String TAG = "AdPlayer";
    // 所有激励广告广告
    private static Map<String, List<RewardedVideoAdAdapter>> _rewardedVideoAdsPool = new HashMap<String, List<RewardedVideoAdAdapter>>();

    /**
     * Keyed by Unity placement id; a second listener for the same id replaces the first, and
     * sUnityAdsListener forwards each callback only to the listener registered for that id.
     */
    public static void addUnityAdListener(String id, UnityAdListener listener) {
        sUnityAdListenerMap.put(id, listener);
    }

    public static void removeUnityAdListener(String id) {
        sUnityAdListenerMap.remove(id);
    }

    /**
     * Lazily creates the single instance on first use; the private constructor keeps other code
     * from making more.
     */
    public static AdPlayer getInstance() {
        if (_instance == null) {
            _instance = new AdPlayer();
        }
        return _instance;
    }

    /**
     * Shows the regular interstitial only when its adapter reports loaded; otherwise the call is
     * silently dropped and no callback fires.
     */
    public static void showInterstitialAd() {
        Log.d(TAG, "showInterstitialAd");
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sInterstitialAdAdapter != null && sInterstitialAdAdapter.isAdLoaded()) {
                        sInterstitialAdAdapter.showAd();
                    }
                }
            });
        }
    }

    /**
     * Stores the callback, then reuses the current slot adapter if there is one, or else creates
     * one from the interstitial cache. Success reaches onInterstitialAdLoaded, which calls the
     * stored handle once and clears it.
     */
    public static void loadInterstitialAd(final int callback) {
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "loadInterstitialAd");
                    _showInterstitialAdCallback = callback;
                    if(sInterstitialAdAdapter != null) {
                        // Re-posting the loaded event for an already loaded adapter makes
                        // onInterstitialAdLoaded fire the newly stored callback right away instead
                        // of waiting for a load that will not come.
                        if (sInterstitialAdAdapter.isAdLoaded()) {
                            EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", sInterstitialAdAdapter);
                        } else if (sInterstitialAdAdapter.isAdLoading()) {
                            // just wait
                        }

                    } else {
                        // An empty slot means nothing is loading or loaded (closing or failing
                        // clears it), so a fresh adapter is built from the cache's next sequence
                        // key. With no cache entry nothing loads and the callback is never called.
                        AdCache adCache = sAdCacheMap.get(CACHE_INTERSTITIAL_AD);

                        if (adCache != null) {
                            sInterstitialAdAdapter = getInterstitialAdAdapter(adCache, null);
                            if (sInterstitialAdAdapter != null) {
                                // Counts this as attempt 1. With interstitial_ad_try_times = 3,
                                // the failure handler retries at counter 1 and 2 and gives up when
                                // the third load fails.
                                sTryLoadInterstitialAdCounter = 1;
                                sInterstitialAdAdapter.loadAd();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as loadInterstitialAd but for the main interstitial slot, with its own cache id,
     * adapter, try counter and callback handle. Both slots post the same loaded event, and the
     * handler tells them apart by adapter identity.
     */
    public static void loadMainInterstitialAd(final int callback) {
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "loadMainInterstitialAd");
                    _showMainInterstitialAdCallback = callback;
                    if(sMainInterstitialAdAdapter != null) {
                        if (sMainInterstitialAdAdapter.isAdLoaded()) {
                            EventBus.post("EVENT_INTERSTITIAL_AD_LOADED", sMainInterstitialAdAdapter);
                        } else if (sMainInterstitialAdAdapter.isAdLoading()) {
                            // just wait
                        }
                    } else {
                        AdCache adCache = sAdCacheMap.get(CACHE_MAIN_INTERSTITIAL_AD);

                        if (adCache != null) {
                            sMainInterstitialAdAdapter = getInterstitialAdAdapter(adCache, null);
                            if (sMainInterstitialAdAdapter != null) {
                                sTryLoadMainInterstitialAdCounter = 1;
                                sMainInterstitialAdAdapter.loadAd();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the main interstitial only if loaded; a call before loading finishes is dropped.
     */
    public static void showMainInterstitialAd() {
        Log.d(TAG, "showMainInterstitialAd");
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sMainInterstitialAdAdapter != null && sMainInterstitialAdAdapter.isAdLoaded()) {
                        sMainInterstitialAdAdapter.showAd();
                    }
                }
            });
        }
    }

    /**
     * sNativeAdAdapter is the ad on screen in the play-result or MV layout. sBackupNativeAdAdapter
     * is the one preloading or preloaded for the next showing, and it is promoted into
     * sNativeAdAdapter when a layout becomes visible. Both layouts share these two references.
     */
    private static NativeAdAdapter sNativeAdAdapter;
    private static NativeAdAdapter sBackupNativeAdAdapter;
    private static RelativeLayout sNativeAdBgLayout;
    private static FrameLayout sNativeAdMediaLayout;
    private static ImageView sNativeAdIcon;
    private static TextView sNativeAdTitle;
    private static TextView sNativeAdDesc;
    private static FrameLayout sNativeAdChoicesLayout;
    private static View sNativeAdLayout;
    private static Button sNativeAdBtn;
    private static long sMaxTryLoadNativeAd = 3;
    /**
     * Load attempts made by the current play-result preload chain; reset to 1 on each fresh load
     * and compared with native_ad_try_times on failure.
     */
    private static int sTryLoadNativeAdCounter = 0;

    /**
     * Views of the MV result layout. It has no adapter fields of its own and is filled from the
     * same backup adapter as the play-result layout.
     */
    private static RelativeLayout sMVNativeAdBgLayout;
    private static FrameLayout sMVNativeAdMediaLayout;
    private static ImageView sMVNativeAdIcon;
    private static TextView sMVNativeAdTitle;
    private static TextView sMVNativeAdDesc;
    private static FrameLayout sMVNativeAdChoicesLayout;
    private static View sMVNativeAdLayout;
    private static Button sMVNativeAdBtn;

    // 首页广告
    private static NativeAdAdapter sMainViewAdAdapter;
    /**
     * Preloading counterpart of sMainViewAdAdapter: a load starts here, and the adapter moves into
     * sMainViewAdAdapter when the main-view layout is visible and it has loaded.
     */
    private static NativeAdAdapter sLoadingMainViewAdAdapter;
    private static View sMainViewNativeAdLayout;
    private static RelativeLayout sMainViewNativeAdBgLayout;
    private static ImageView sMainViewNativeAdIcon;
    private static TextView sMainViewNativeAdTitle;
    private static TextView sMainViewNativeAdDesc;
    private static FrameLayout sMainViewNativeAdChoicesLayout;
    private static Button sMainViewNativeAdBtn;
    private static ImageView sMainViewNativeAdClose;
    /**
     * Try counter for the main-view preload chain, reset to 1 on each fresh load and compared with
     * native_ad_try_times on failure.
     */
    private static long sMaxTryLoadMainViewNativeAd = 3;
    private static int sTryLoadMainViewNativeAdCounter = 0;
    /**
     * Set by the main-view close button. While true, setMainViewNativeAdVisible(true) leaves the
     * layout hidden; a fresh load, or finding a ready unshown ad, clears it.
     */
    private static boolean closeMainViewNativeAd = false;

    // Dialog广告
    private static NativeAdAdapter sDialogNativeAdAdapter;
    /**
     * The dialog slot keeps a single adapter with no backup: the same sDialogNativeAdAdapter is
     * loaded and then shown in these views.
     */
    private static View sDialogNativeAdLayout;
    private static RelativeLayout sDialogNativeAdBgLayout;
    private static ImageView sDialogNativeAdIcon;
    private static TextView sDialogNativeAdTitle;
    private static TextView sDialogNativeAdDesc;
    private static FrameLayout sDialogNativeAdMediaLayout;
    private static FrameLayout sDialogNativeAdChoicesLayout;
    private static long sMaxTryLoadDialogNativeAd = 3;
    private static int sTryLoadDialogNativeAdCounter = 0;

    /**
     * Analytics event names logged through FirebaseHelper for each native slot's load request,
     * load success, load failure and the main-view close.
     */
    private static String NATIVE_AD_LOAD_PLAY_RESULT = "NATIVE_AD_LOAD_PLAY_RESULT";
    private static String NATIVE_AD_LOAD_FINISH_PLAY_RESULT = "NATIVE_AD_LOAD_FINISH_PLAY_RESULT";
    private static String NATIVE_AD_LOAD_FAILED_PLAY_RESULT = "NATIVE_AD_LOAD_FAILED_PLAY_RESULT";
    private static String NATIVE_AD_LOAD_MAIN_VIEW = "NATIVE_AD_LOAD_MAIN_VIEW";
    private static String NATIVE_AD_LOAD_FINISH_MAIN_VIEW = "NATIVE_AD_LOAD_FINISH_MAIN_VIEW";
    private static String NATIVE_AD_LOAD_FAILED_MAIN_VIEW = "NATIVE_AD_LOAD_FAILED_MAIN_VIEW";
    private static String NATIVE_AD_CLOSE_MAIN_VIEW = "NATIVE_AD_CLOSE_MAIN_VIEW";
    private static String NATIVE_AD_LOAD_REVIVE = "NATIVE_AD_LOAD_REVIVE";
    private static String NATIVE_AD_LOAD_FINISH_REVIVE = "NATIVE_AD_LOAD_FINISH_REVIVE";
    private static String NATIVE_AD_LOAD_FAILED_REVIVE = "NATIVE_AD_LOAD_FAILED_REVIVE";

    /****************************************************************************************
     *   ADS BEGIN
     ****************************************************************************************/
    private static Map<String, AdKey> sAdKeyMap = new HashMap<String, AdKey>();

    /**
     * Cache entries keyed by the ids below. Each holds a list of key ids and a sequence that
     * decides which AdKey to try next, and the AdKey map above resolves those ids to network and
     * key. Both are filled by loadAdConfig().
     */
    private static Map<String, AdCache> sAdCacheMap = new HashMap<String, AdCache>();

    /**
     * Cache ids looked up by each ad path: rewarded video, dialog native, main-view (cell) native,
     * play-result and MV native, and the two interstitial slots.
     */
    private static String CACHE_REWARD_VIDEO_AD = "reward_ad";
    private static String CACHE_DIALOG_NATIVE_AD = "dialog_native_ad";
    private static String CACHE_CELL_NATIVE_AD = "cell_native_ad";
    private static String CACHE_LAYOUT_NATIVE_AD_AD = "layout_native_ad";
    private static String CACHE_INTERSTITIAL_AD = "interstitial_ad";
    private static String CACHE_MAIN_INTERSTITIAL_AD = "main_interstitial_ad";

    /**
     * Rewarded adapters are built once, in initRewardVideoAdAdapterList(). The map finds them by
     * key id, and the list keeps cache order for scans that pick the first loaded one.
     */
    private static HashMap<String, Class<? extends RewardedVideoAdAdapter>> sRVAdAdapterClsMap = new HashMap<>();
    private static HashMap<String, RewardedVideoAdAdapter> sRVAdAdapterMap = new HashMap<>();
    private static ArrayList<RewardedVideoAdAdapter> sRVAdAdapterList = new ArrayList<>();
    /**
     * Key id of the rewarded adapter most recently asked to load; show and load check it before
     * scanning the list.
     */
    private static String sCurAdKeyId = null;
    /**
     * True while a rewarded load chain is running. It stops _loadRewardedVideoAd() from starting a
     * second chain, and onRewardedVideoAdFailedToLoad ignores failures while it is false.
     */
    private static boolean sIsRewardAdLoading = false;
    private static int sTryLoadRewardAdCounter = 0;

    /**
     * Interstitial classes per network. Unlike the rewarded and native maps, this one also has a
     * unity entry.
     */
    private static HashMap<String, Class<? extends InterstitialAdAdapter>> sInterstitialAdapterClassMap = new HashMap();
    private static InterstitialAdAdapter sInterstitialAdAdapter = null;
    private static int sTryLoadInterstitialAdCounter = 0;
    private static InterstitialAdAdapter sMainInterstitialAdAdapter = null;
    private static int sTryLoadMainInterstitialAdCounter = 0;

    private static HashMap<String, Class<? extends NativeAdAdapter>> sNativeAdapterClassMap = new HashMap();


    /**
     * Listeners that adapters register per placement id, so the single Unity Ads listener can
     * route callbacks to them.
     */
    private static Map<String, UnityAdListener> sUnityAdListenerMap = new HashMap<>();
    /**
     * Passed to UnityAds.initialize. Each callback looks up the listener for its placement id and
     * forwards; ids with no registered listener are only logged.
     */
    private static IUnityAdsListener sUnityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            Log.d(TAG, "sUnityAdsListener onRewardedVideoAdLoaded s = " + s);
            UnityAdListener listener = sUnityAdListenerMap.get(s);
            if (listener != null) {
                listener.onUnityAdsReady();
            }
        }

        @Override
        public void onUnityAdsStart(String s) {
            Log.d(TAG, "sUnityAdsListener onUnityAdsStart s = " + s);
            UnityAdListener listener = sUnityAdListenerMap.get(s);
            if (listener != null) {
                listener.onUnityAdsStart();
            }
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            Log.d(TAG, "sUnityAdsListener onUnityAdsFinish s = " + s + " finishState = " + finishState);
            UnityAdListener listener = sUnityAdListenerMap.get(s);
            if (listener != null) {
                listener.onUnityAdsFinish(finishState);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.d(TAG, "sUnityAdsListener onUnityAdsError s = " + s + " unityAdsError = " + unityAdsError);
            UnityAdListener listener = sUnityAdListenerMap.get(s);
            if (listener != null) {
                listener.onUnityAdsError(unityAdsError);
            }
        }
    };

    /****************************************************************************************
     *   ADS END
     ****************************************************************************************/

    public static void loadPlayResultNativeAd() {
        // Preloads the play-result native ad into the backup slot. A loaded, unshown backup is
        // re-announced so onNativeAdLoaded can place it if a layout is visible. A backup that is
        // still loading is left alone, and one that was shown or has failed is destroyed and
        // replaced.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The branch order matters. Loading returns first so two loads never overlap, and
                // an unshown loaded ad is kept because it is still usable.
                if(sBackupNativeAdAdapter != null) {
                    if(sBackupNativeAdAdapter.isAdLoading()) {
                        return;
                    } else if(sBackupNativeAdAdapter.isAdLoaded()) {
                        if(!sBackupNativeAdAdapter.isShowed()) {
                            EventBus.post("EVENT_NATIVE_AD_LOADED", sBackupNativeAdAdapter);
                            return;
                        } else {
                            sBackupNativeAdAdapter.destroy();
                            sBackupNativeAdAdapter = null;
                        }
                    } else {
                        sBackupNativeAdAdapter.destroy();
                        sBackupNativeAdAdapter = null;
                    }
                }

                // Each new chain starts at the cache's next sequence key with counter 1;
                // onNativeAdFailedToLoad continues it on failure. With no cache entry
                // getNativeAdAdapter returns null and nothing loads.
                AdCache adCache = sAdCacheMap.get(CACHE_LAYOUT_NATIVE_AD_AD);
                sBackupNativeAdAdapter = getNativeAdAdapter(adCache, null);
                if(sBackupNativeAdAdapter != null) {
                    sTryLoadNativeAdCounter = 1;
                    sBackupNativeAdAdapter.loadAd();
                    FirebaseHelper.logEvent(NATIVE_AD_LOAD_PLAY_RESULT, null);
                }
            }
        });
    }

    /**
     * Showing promotes a ready backup into the on-screen slot and binds it to the play-result
     * views; hiding preloads a replacement so the next showing has an ad ready. Nothing happens
     * before config() has bound sNativeAdLayout.
     */
    public static void setPlayResultNativeAdVisible(final boolean visible) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sNativeAdLayout == null) {
                    return;
                }

                if(visible) {
                    if(sBackupNativeAdAdapter != null) {
                        if(sBackupNativeAdAdapter.isAdLoaded() && !sBackupNativeAdAdapter.isShowed()) {
                            // The previous on-screen ad is destroyed before being replaced, since
                            // only one adapter per layout pair is kept.
                            if (sNativeAdAdapter != null) {
                                sNativeAdAdapter.destroy();
                            }
                            sNativeAdAdapter = sBackupNativeAdAdapter;
                            sBackupNativeAdAdapter = null;
                            sNativeAdAdapter.showAd(sNativeAdLayout, sNativeAdBgLayout, sNativeAdMediaLayout, sNativeAdTitle
                                    , sNativeAdDesc, sNativeAdIcon, sNativeAdChoicesLayout, sNativeAdBtn);
                        }
                    }
                    // The layout becomes visible even without a ready ad, so an ad that loads
                    // later is shown at once by onNativeAdLoaded, which checks this visibility.
                    sNativeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    // After hiding, the same keep-or-replace checks as loadPlayResultNativeAd
                    // decide whether a new preload is needed.
                    sNativeAdLayout.setVisibility(View.GONE);

                    if(sBackupNativeAdAdapter != null) {
                        if(sBackupNativeAdAdapter.isAdLoading()) {
                            return;
                        } else if(sBackupNativeAdAdapter.isAdLoaded()) {
                            if(!sBackupNativeAdAdapter.isShowed()) {
                                return;
                            } else {
                                sBackupNativeAdAdapter.destroy();
                                sBackupNativeAdAdapter = null;
                            }
                        } else {
                            sBackupNativeAdAdapter.destroy();
                            sBackupNativeAdAdapter = null;
                        }


                    }

                    AdCache adCache = sAdCacheMap.get(CACHE_LAYOUT_NATIVE_AD_AD);
                    sBackupNativeAdAdapter = getNativeAdAdapter(adCache, null);
                    if(sBackupNativeAdAdapter != null) {
                        sTryLoadNativeAdCounter = 1;
                        sBackupNativeAdAdapter.loadAd();
                        FirebaseHelper.logEvent(NATIVE_AD_LOAD_PLAY_RESULT, null);
                    }
                }
            }
        });
    }

    /**
     * Same logic as loadPlayResultNativeAd and the same backup slot, counter, cache id and
     * analytics event. A preload from either entry point can end up in either layout.
     */
    public static void loadMVResultNativeAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sBackupNativeAdAdapter != null) {
                    if(sBackupNativeAdAdapter.isAdLoading()) {
                        return;
                    } else if(sBackupNativeAdAdapter.isAdLoaded()) {
                        if(!sBackupNativeAdAdapter.isShowed()) {
                            EventBus.post("EVENT_NATIVE_AD_LOADED", sBackupNativeAdAdapter);
                            return;
                        } else {
                            sBackupNativeAdAdapter.destroy();
                            sBackupNativeAdAdapter = null;
                        }
                    } else {
                        sBackupNativeAdAdapter.destroy();
                        sBackupNativeAdAdapter = null;
                    }
                }

                AdCache adCache = sAdCacheMap.get(CACHE_LAYOUT_NATIVE_AD_AD);
                sBackupNativeAdAdapter = getNativeAdAdapter(adCache, null);
                if(sBackupNativeAdAdapter != null) {
                    sTryLoadNativeAdCounter = 1;
                    sBackupNativeAdAdapter.loadAd();
                    FirebaseHelper.logEvent(NATIVE_AD_LOAD_PLAY_RESULT, null);
                }
            }
        });
    }

    /**
     * MV counterpart of setPlayResultNativeAdVisible. It promotes the shared backup into
     * sNativeAdAdapter, so showing here takes over the adapter the play-result layout would
     * otherwise use.
     */
    public static void setMVResultNativeAdVisible(final boolean visible) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sMVNativeAdLayout == null) {
                    return;
                }

                if(visible) {
                    if(sBackupNativeAdAdapter != null) {
                        if(sBackupNativeAdAdapter.isAdLoaded() && !sBackupNativeAdAdapter.isShowed()) {
                            if (sNativeAdAdapter != null) {
                                sNativeAdAdapter.destroy();
                            }
                            sNativeAdAdapter = sBackupNativeAdAdapter;
                            sBackupNativeAdAdapter = null;
                            sNativeAdAdapter.showAd(sMVNativeAdLayout, sMVNativeAdBgLayout, sMVNativeAdMediaLayout, sMVNativeAdTitle
                                    , sMVNativeAdDesc, sMVNativeAdIcon, sMVNativeAdChoicesLayout, sMVNativeAdBtn);
                        }
                    }
                    sMVNativeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    sMVNativeAdLayout.setVisibility(View.GONE);

                    if(sBackupNativeAdAdapter != null) {
                        if(sBackupNativeAdAdapter.isAdLoading()) {
                            return;
                        } else if(sBackupNativeAdAdapter.isAdLoaded()) {
                            if(!sBackupNativeAdAdapter.isShowed()) {
                                return;
                            } else {
                                sBackupNativeAdAdapter.destroy();
                                sBackupNativeAdAdapter = null;
                            }
                        } else {
                            sBackupNativeAdAdapter.destroy();
                            sBackupNativeAdAdapter = null;
                        }
                    }

                    AdCache adCache = sAdCacheMap.get(CACHE_LAYOUT_NATIVE_AD_AD);
                    sBackupNativeAdAdapter = getNativeAdAdapter(adCache, null);
                    if(sBackupNativeAdAdapter != null) {
                        sTryLoadNativeAdCounter = 1;
                        sBackupNativeAdAdapter.loadAd();
                        FirebaseHelper.logEvent(NATIVE_AD_LOAD_PLAY_RESULT, null);
                    }
                }
            }
        });
    }

    /**
     * Preloads the main-view (cell) native ad into sLoadingMainViewAdAdapter, following the same
     * keep, wait or replace rules as the play-result preload, but with its own cache id, counter
     * and analytics event.
     */
    public static void loadMainViewNativeAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sLoadingMainViewAdAdapter != null) {
                    if (sLoadingMainViewAdAdapter.isAdLoading()) {
                        return; // wait loading
                    }else if (sLoadingMainViewAdAdapter.isAdLoaded()) {
                        if (!sLoadingMainViewAdAdapter.isShowed()) {
                            // A ready, unshown ad counts as a fresh ad for the main view, so an
                            // earlier close by the user no longer suppresses it.
                            closeMainViewNativeAd = false;
                            EventBus.post("EVENT_NATIVE_AD_LOADED", sLoadingMainViewAdAdapter);
                            return;
                        } else {
                            sLoadingMainViewAdAdapter.destroy();
                            sLoadingMainViewAdAdapter = null;
                        }
                    } else {
                        sLoadingMainViewAdAdapter.destroy();
                        sLoadingMainViewAdAdapter = null;
                    }
                }

                AdCache adCache = sAdCacheMap.get(CACHE_CELL_NATIVE_AD);
                sLoadingMainViewAdAdapter = getNativeAdAdapter(adCache, null);
                if(sLoadingMainViewAdAdapter != null) {
                    sTryLoadMainViewNativeAdCounter = 1;
                    sLoadingMainViewAdAdapter.loadAd();
                    closeMainViewNativeAd = false;
                    FirebaseHelper.logEvent(NATIVE_AD_LOAD_MAIN_VIEW, null);
                }
            }
        });
    }

    /**
     * Showing is skipped entirely while the user's close is in effect. Otherwise a ready preloaded
     * ad is promoted and bound, and the layout is shown. Hiding starts a new preload unless one is
     * running or one is ready.
     */
    public static void setMainViewNativeAdVisible(final boolean visible) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sMainViewNativeAdLayout == null) {
                    return;
                }

                if(visible) {
                    if (!closeMainViewNativeAd) {
                        if (sLoadingMainViewAdAdapter != null && !sLoadingMainViewAdAdapter.isShowed()
                                && sLoadingMainViewAdAdapter.isAdLoaded()) {
                            if (sMainViewAdAdapter != null) {
                                sMainViewAdAdapter.destroy();
                            }

                            sMainViewAdAdapter = sLoadingMainViewAdAdapter;
                            sLoadingMainViewAdAdapter = null;
                            // The main-view layout has no media container, so null is passed for
                            // it.
                            sMainViewAdAdapter.showAd(sMainViewNativeAdLayout, sMainViewNativeAdBgLayout, null, sMainViewNativeAdTitle
                                    , sMainViewNativeAdDesc, sMainViewNativeAdIcon, sMainViewNativeAdChoicesLayout, sMainViewNativeAdBtn);
                        }
                        sMainViewNativeAdLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    sMainViewNativeAdLayout.setVisibility(View.GONE);

                    if(sLoadingMainViewAdAdapter != null) {
                        if(sLoadingMainViewAdAdapter.isAdLoading()) {
                            return;
                        } else if(sLoadingMainViewAdAdapter.isAdLoaded()) {
                            if(!sLoadingMainViewAdAdapter.isShowed()) {
                                // The ready preloaded ad stays for the next showing and also lifts
                                // the close suppression.
                                closeMainViewNativeAd = false;
                                return;
                            } else {
                                sLoadingMainViewAdAdapter.destroy();
                                sLoadingMainViewAdAdapter = null;
                            }
                        } else {
                            sLoadingMainViewAdAdapter.destroy();
                            sLoadingMainViewAdAdapter = null;
                        }
                    }

                    AdCache adCache = sAdCacheMap.get(CACHE_CELL_NATIVE_AD);
                    sLoadingMainViewAdAdapter = getNativeAdAdapter(adCache, null);
                    if(sLoadingMainViewAdAdapter != null) {
                        sTryLoadMainViewNativeAdCounter = 1;
                        sLoadingMainViewAdAdapter.loadAd();
                        closeMainViewNativeAd = false;
                        FirebaseHelper.logEvent(NATIVE_AD_LOAD_MAIN_VIEW, null);
                    }
                }
            }
        });
    }

    /**
     * The dialog slot reuses one adapter. A loading one is left alone, and a loaded unshown one is
     * re-announced. Any other state (already shown, or not loaded and not loading) is destroyed
     * and replaced by a fresh load from the dialog cache.
     */
    public static void loadDialogViewNativeAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sDialogNativeAdAdapter != null) {
                    if (sDialogNativeAdAdapter.isAdLoading()) {
                        return;
                    } else if (sDialogNativeAdAdapter.isAdLoaded() && !sDialogNativeAdAdapter.isShowed()) {
                        EventBus.post("EVENT_NATIVE_AD_LOADED", sDialogNativeAdAdapter);
                        return;
                    }
                    sDialogNativeAdAdapter.destroy();
                    sDialogNativeAdAdapter = null;
                }

                AdCache adCache = sAdCacheMap.get(CACHE_DIALOG_NATIVE_AD);
                sDialogNativeAdAdapter = getNativeAdAdapter(adCache, null);
                if(sDialogNativeAdAdapter != null) {
                    sTryLoadDialogNativeAdCounter = 1;
                    sDialogNativeAdAdapter.loadAd();
                    FirebaseHelper.logEvent(NATIVE_AD_LOAD_REVIVE, null);
                }
            }
        });
    }

    /**
     * Binds the loaded, unshown dialog ad, or leaves the views untouched, and then shows the
     * layout. A later load is placed by onNativeAdLoaded. Hiding only hides and starts no preload.
     */
    public static void setDialogViewNativeAdVisible(final boolean visible) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sDialogNativeAdLayout == null) {
                    return;
                }

                if(visible) {
                    if(sDialogNativeAdAdapter != null && sDialogNativeAdAdapter.isAdLoaded() && !sDialogNativeAdAdapter.isShowed()) {
                        // The dialog passes null for the button; a click listener on the
                        // background layout set in config() acts as its button.
                        sDialogNativeAdAdapter.showAd(sDialogNativeAdLayout, sDialogNativeAdBgLayout, sDialogNativeAdMediaLayout, sDialogNativeAdTitle
                                , sDialogNativeAdDesc, sDialogNativeAdIcon, sDialogNativeAdChoicesLayout, null);
                    }
                    sDialogNativeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    sDialogNativeAdLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Drops the pool entry for the name on the UI thread; removing an absent name changes nothing.
     */
    public static void destroyRewardedVideoAd(final String name) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_rewardedVideoAdsPool.containsKey(name)) {
                    _rewardedVideoAdsPool.remove(name);
                }
            }
        });
    }

    /**
     * Stores the Lua handle that later reward events will call, then asks _showRewardedVideoAd to
     * play a loaded ad or start loading one.
     */
    public static void showRewardedVideoAd(final int showAdCallback) {
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _showAdCallback = showAdCallback;
                    com.lansaren.piano.Log.d(TAG, "用户点击激励视频按钮");
                    AdPlayer._showRewardedVideoAd();
                }
            });
            // Runs on the caller's thread right away, not inside the posted Runnable.
            setUserWatchedAD(true);
        }
    }

    /**
     * Announces a loaded rewarded ad if one exists; otherwise, when no chain is running, it starts
     * loading the cache's next sequence key. It runs at startup, after a close and after a failed
     * show, so an ad is usually ready before the user asks.
     */
    private static void _loadRewardedVideoAd() {
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdCache adCache = sAdCacheMap.get(CACHE_REWARD_VIDEO_AD);

                    if (adCache != null) {
                        RewardedVideoAdAdapter rvAdAdapter = null;
                        // The most recently loaded key is preferred; the map lookup cannot be null
                        // here because containsKey was checked first.
                        if (sCurAdKeyId != null && sRVAdAdapterMap.containsKey(sCurAdKeyId)) {
                            RewardedVideoAdAdapter adAdapter = sRVAdAdapterMap.get(sCurAdKeyId);
                            if (adAdapter.isAdLoaded()) {
                                rvAdAdapter = adAdapter;
                            }
                        }

                        if (rvAdAdapter == null) {
                            // Adapters reporting isAuto() are skipped here and in
                            // _showRewardedVideoAd. They are picked only by the fallback scan in
                            // hideLoadingDialog(false).
                            for (RewardedVideoAdAdapter adapter : sRVAdAdapterList) {
                                if (!adapter.isAuto() && adapter.isAdLoaded()) {
                                    rvAdAdapter = adapter;
                                    break;
                                }
                            }
                        }

                        if (rvAdAdapter != null) {
                            // The event reaches onRewardedVideoAdLoaded, which plays the ad only
                            // if a loading dialog is open.
                            EventBus.post("EVENT_REWARDED_VIDEO_AD_LOADED", rvAdAdapter.getAdKey().getId());
                        } else if (!sIsRewardAdLoading) {
                            // Starting a chain sets the flag, current key and counter together,
                            // because onRewardedVideoAdFailedToLoad reads all three to decide
                            // whether to retry.
                            String keyId = adCache.getNextSequenceKeyId();
                            RewardedVideoAdAdapter adapter = sRVAdAdapterMap.get(keyId);
                            if (adapter != null) {
                                sCurAdKeyId = keyId;
                                sIsRewardAdLoading = true;
                                sTryLoadRewardAdCounter = 1;
                                adapter.loadAd();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Plays a loaded rewarded ad at once if there is one. Otherwise it opens the loading dialog
     * and starts a load; when that load finishes, onRewardedVideoAdLoaded closes the dialog and
     * calls this method again, and the ad then plays.
     */
    private static void _showRewardedVideoAd() {
        if (_activity != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdCache adCache = sAdCacheMap.get(CACHE_REWARD_VIDEO_AD);

                    if (adCache != null) {
                        RewardedVideoAdAdapter rvAdAdapter = null;
                        if (sCurAdKeyId != null && sRVAdAdapterMap.containsKey(sCurAdKeyId)) {
                            RewardedVideoAdAdapter adAdapter = sRVAdAdapterMap.get(sCurAdKeyId);
                            if (adAdapter.isAdLoaded()) {
                                rvAdAdapter = adAdapter;
                            }
                        }

                        if (rvAdAdapter == null) {
                            for (RewardedVideoAdAdapter adapter : sRVAdAdapterList) {
                                if (!adapter.isAuto() && adapter.isAdLoaded()) {
                                    rvAdAdapter = adapter;
                                    break;
                                }
                            }
                        }

                        if (rvAdAdapter != null) {
                            com.lansaren.piano.Log.d(TAG, "开始播放激励视频 " + rvAdAdapter.getAdKey().getId());
                            rvAdAdapter.showAd();
                        } else {
                            // The dialog has to open before the load starts: a load that finishes
                            // without an open dialog is not played.
                            showLoadingDialog();
                            AdPlayer._loadRewardedVideoAd();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens at most one non-cancelable dialog; calls while it is up do nothing, so repeated taps
     * do not stack dialogs.
     */
    private static void showLoadingDialog() {
        if (sLoadingDialog == null) {
            sLoadingDialog = new LoadingDialog(_activity);
            sLoadingDialog.show();
            sLoadingDialog.setCancelable(false);
        }
    }

    /**
     * With isShowAd true, it closes the dialog and retries the show now that an ad has loaded.
     * With false, it tries any loaded adapter, including isAuto() ones, and if none exists it
     * shows a toast and reports failure to Lua. With no dialog open it does nothing.
     */
    private static void hideLoadingDialog(boolean isShowAd) {
        if (sLoadingDialog != null) {
            if (_activity != null) {
                // Dismiss is wrapped because the dialog's window may already be gone; the
                // reference is cleared either way so a later wait can open a new one.
                try {
                    sLoadingDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "hideLoadingDialog Exception", e);
                }
                sLoadingDialog = null;
                if (!isShowAd) {
                    RewardedVideoAdAdapter rvAdAdapter = null;
                    // Takes the first loaded adapter in cache order, with no isAuto() filter, as
                    // the last option before reporting failure.
                    for (RewardedVideoAdAdapter adapter : sRVAdAdapterList) {
                        if (adapter.isAdLoaded()) {
                            rvAdAdapter = adapter;
                            break;
                        }
                    }
                    if (rvAdAdapter != null) {
                        com.lansaren.piano.Log.d(TAG, "所有激励视频加载失败，播放兜底广告 " +  rvAdAdapter.getAdKey().getId());
                        rvAdAdapter.showAd();
                    } else {
                        Toast.makeText(_activity, _activity.getString(R.string.ad_failed_to_load), Toast.LENGTH_SHORT).show();
                        if (_activity != null) {
                            if (_showAdCallback != 0) {
                                _activity.runOnGLThreadWhenResume(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Lua receives the load-failure string; the handle is not
                                        // cleared.
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_showAdCallback, "EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD");
                                    }
                                });
                            }
                        }
                    }
                } else {
                    _showRewardedVideoAd();
                }
            }
        }
    }

    private static void setUserWatchedAD(boolean watched) {
        // Persists the flag through Cocos2dxHelper's key-value storage, so the game side can read
        // it under HAS_USER_WATCHED_AD.
        Cocos2dxHelper.setBoolForKey("HAS_USER_WATCHED_AD", watched);
    }

    private static boolean hasUserWatchedAD() {
        return true;
    }

    private AdPlayer() {
    }

    /**
     * Reads the JSON lists of ad keys (id, network, key) and caches (id, keys, keys_sequence) from
     * remote config. The bundled default string is used only when the remote parse left a map
     * empty.
     */
    private void loadAdConfig() {
        try {
            String value = RemoteConfigHelper.getString("android_ad_key_setting");
            List<Map> jsonList = (List<Map>) (List) JsonUtil.parseList(value);
            // One exception stops the rest of the list, but entries already put remain; because
            // the map is then non-empty, the default list is not consulted. A repeated id
            // overwrites the earlier entry.
            for (Map json : jsonList) {
                sAdKeyMap.put((String) json.get("id"), new AdKey((String) json.get("id"), (String) json.get("network"), (String) json.get("key")));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        if (sAdKeyMap.isEmpty()) {
            try {
                String value = RemoteConfigHelper.getDefaultString("android_ad_key_setting");
                List<Map> jsonList = (List<Map>) (List) JsonUtil.parseList(value);
                for (Map json : jsonList) {
                    sAdKeyMap.put((String) json.get("id"), new AdKey((String) json.get("id"), (String) json.get("network"), (String) json.get("key")));
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        Log.d(TAG, "sAdKeyMap " + sAdKeyMap.toString());

        try {
            String value = RemoteConfigHelper.getString("android_ad_cache_setting");
            List<Map> jsonList = (List<Map>) (List) JsonUtil.parseList(value);
            for (Map json : jsonList) {

                Log.d(TAG, json.toString());

                // The keys and keys_sequence strings are passed to AdCache unchanged; AdCache
                // itself turns them into the id list and the order used by getNextSequenceKeyId.
                sAdCacheMap.put((String) json.get("id"), new AdCache((String) json.get("id"),
                        (String) json.get("keys"), (String) json.get("keys_sequence")));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        if (sAdCacheMap.isEmpty()) {
            try {
                String value = RemoteConfigHelper.getDefaultString("android_ad_cache_setting");
                List<Map> jsonList = (List<Map>) (List) JsonUtil.parseList(value);
                for (Map json : jsonList) {

                    Log.d(TAG, json.toString());

                    sAdCacheMap.put((String) json.get("id"), new AdCache((String) json.get("id"),
                            (String) json.get("keys"), (String) json.get("keys_sequence")));
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        Log.d(TAG, "sAdCacheMap " + sAdCacheMap.toString());
    }

    /**
     * The class maps must be filled before loadAdConfig and initRewardVideoAdAdapterList, since
     * adapter creation looks classes up by network. The views must be bound before the native
     * preloads at the end, because onNativeAdLoaded reads their visibility.
     */
    public void config(AppActivity activity) {
        sRVAdAdapterClsMap.put(AD_TYPE_FACEBOOK, FBRewardedVideoAdAdapter.class);
        sRVAdAdapterClsMap.put(AD_TYPE_ADMOB, AdmobRewardedVideoAdAdapter.class);

        sInterstitialAdapterClassMap.put(AD_TYPE_FACEBOOK, FBInterstitialAdAdapter.class);
        sInterstitialAdapterClassMap.put(AD_TYPE_ADMOB, AdmobInterstitialAdAdapter.class);
        sInterstitialAdapterClassMap.put(AD_TYPE_UNITY, UnityInterstitialAdAdapter.class);

        sNativeAdapterClassMap.put(AD_TYPE_FACEBOOK, FBNativeAdAdapter.class);
        sNativeAdapterClassMap.put(AD_TYPE_ADMOB, AdmobNativeAdAdaptor.class);

        _activity = activity;
        // Registers this instance with the activity so the @Subscriber handlers below receive
        // adapter events.
        EventBus.register(this, activity);
        loadAdConfig();

        String unityAds = RemoteConfigHelper.getString("unity_client_id");
        // Unity Ads is initialized only when remote config supplies a non-empty client id; without
        // it, adapters relying on sUnityAdsListener get no callbacks.
        if (unityAds != null && !unityAds.isEmpty()) {
            UnityAds.initialize(_activity, unityAds, sUnityAdsListener);
        }

        // Assumes a reward_ad cache entry exists, since getKeyIdArray is called on it without a
        // check.
        initRewardVideoAdAdapterList();

        if (hasUserWatchedAD()) {
            _loadRewardedVideoAd();
        }

        // Each native layout is found by id and hidden, so that nothing shows until a visibility
        // call or a loaded ad makes it visible.
        sNativeAdMediaLayout = _activity.findViewById(R.id.native_ad_media_layout);
        sNativeAdBgLayout = _activity.findViewById(R.id.native_ad_bg_layout);
        sNativeAdLayout = _activity.findViewById(R.id.native_ad_layout);
        sNativeAdLayout.setVisibility(View.GONE);
        sNativeAdIcon = _activity.findViewById(R.id.native_ad_icon);
        sNativeAdTitle = _activity.findViewById(R.id.native_ad_title);
        // Selecting a TextView is what lets a marquee ellipsize setting scroll, if the layout uses
        // one.
        sNativeAdTitle.setSelected(true);
        sNativeAdDesc = _activity.findViewById(R.id.native_ad_desc);
        sNativeAdDesc.setSelected(true);
        sNativeAdChoicesLayout = _activity.findViewById(R.id.native_ad_choices_layout);
        sNativeAdBtn = _activity.findViewById(R.id.native_ad_btn);
        // The button opens a store details page with ACTION_VIEW; the catch covers devices where
        // no activity can handle that intent.
        sNativeAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=org.example.promoone"));
                try {
                    _activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "call market error", e);
                }
            }
        });

        sMVNativeAdMediaLayout = _activity.findViewById(R.id.mv_native_ad_media_layout);
        sMVNativeAdBgLayout = _activity.findViewById(R.id.mv_native_ad_bg_layout);
        sMVNativeAdLayout = _activity.findViewById(R.id.mv_native_ad_layout);
        sMVNativeAdLayout.setVisibility(View.GONE);
        sMVNativeAdIcon = _activity.findViewById(R.id.mv_native_ad_icon);
        sMVNativeAdTitle = _activity.findViewById(R.id.mv_native_ad_title);
        sMVNativeAdTitle.setSelected(true);
        sMVNativeAdDesc = _activity.findViewById(R.id.mv_native_ad_desc);
        sMVNativeAdDesc.setSelected(true);
        sMVNativeAdChoicesLayout = _activity.findViewById(R.id.mv_native_ad_choices_layout);
        sMVNativeAdBtn = _activity.findViewById(R.id.mv_native_ad_btn);
        sMVNativeAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=org.example.promoone"));
                try {
                    _activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "call market error", e);
                }
            }
        });

        sMainViewNativeAdBgLayout = _activity.findViewById(R.id.cell_bg);
        sMainViewNativeAdIcon = _activity.findViewById(R.id.cell_icon);
        sMainViewNativeAdTitle = _activity.findViewById(R.id.cell_title);
        sMainViewNativeAdLayout = _activity.findViewById(R.id.mainview_ad_layout);
        sMainViewNativeAdLayout.setVisibility(View.GONE);
        sMainViewNativeAdDesc = _activity.findViewById(R.id.cell_desc);
        sMainViewNativeAdChoicesLayout = _activity.findViewById(R.id.cell_choices);
        sMainViewNativeAdBtn = _activity.findViewById(R.id.cell_btn);
        sMainViewNativeAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=org.example.promotwo"));
                try {
                    _activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "call market error", e);
                }
            }
        });
        sMainViewNativeAdClose = _activity.findViewById(R.id.cell_close);
        // Closing hides the main-view ad and sets the flag that keeps later show requests from
        // bringing it back until a new ad is ready.
        sMainViewNativeAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sMainViewNativeAdLayout.setVisibility(View.GONE);
                closeMainViewNativeAd = true;
                FirebaseHelper.logEvent(NATIVE_AD_CLOSE_MAIN_VIEW, null);
            }
        });

        sDialogNativeAdBgLayout = _activity.findViewById(R.id.dialog_native_ad_bg_layout);
        sDialogNativeAdChoicesLayout = _activity.findViewById(R.id.dialog_native_ad_choices_layout);
        sDialogNativeAdDesc = _activity.findViewById(R.id.dialog_native_ad_desc);
        sDialogNativeAdIcon = _activity.findViewById(R.id.dialog_native_ad_icon);
        sDialogNativeAdMediaLayout = _activity.findViewById(R.id.dialog_native_ad_media_layout);
        sDialogNativeAdTitle = _activity.findViewById(R.id.dialog_native_ad_title);
        sDialogNativeAdLayout = _activity.findViewById(R.id.dialog_native_ad_layout);
        sDialogNativeAdLayout.setVisibility(View.GONE);
        sDialogNativeAdBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=org.example.promotwo"));
                try {
                    _activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "call market error", e);
                }
            }
        });
        // The dialog close control only hides the layout; the adapter stays and can be shown again
        // if still unshown.
        _activity.findViewById(R.id.dialog_native_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sDialogNativeAdLayout.setVisibility(View.GONE);
            }
        });

        // Preloads both shared slots at startup so ads are ready when the main view or a result
        // screen first asks.
        loadMainViewNativeAd();
        loadPlayResultNativeAd();
    }

    public void onResume(AppActivity activity) {
        // 激励广告
        for (Map.Entry<String, List<RewardedVideoAdAdapter>> e : _rewardedVideoAdsPool.entrySet()) {
            for (RewardedVideoAdAdapter ad : e.getValue()) {
                ad.onResume(_activity);
            }
        }
    }

    public void onPause(AppActivity activity) {
        for (Map.Entry<String, List<RewardedVideoAdAdapter>> e : _rewardedVideoAdsPool.entrySet()) {
            for (RewardedVideoAdAdapter ad : e.getValue()) {
                ad.onPause(_activity);
            }
        }
    }

    /**
     * Besides the pool adapters, only the on-screen play-result/MV native adapter is destroyed;
     * the other native slots and both interstitial slots keep their references.
     */
    public void onDestroy(AppActivity activity) {
        for (Map.Entry<String, List<RewardedVideoAdAdapter>> e : _rewardedVideoAdsPool.entrySet()) {
            for (RewardedVideoAdAdapter ad : e.getValue()) {
                ad.onDestroy(_activity);
            }
        }

        if(sNativeAdAdapter != null) {
            sNativeAdAdapter.destroy();
            sNativeAdAdapter = null;
        }
    }

    private void initRewardVideoAdAdapterList() {
        // Builds one adapter per key id of the reward cache, in cache order, and removes the ids
        // that got none from the lists the cache returns. Example: ids [a, b, c], where b's
        // network is unity (no rewarded class), leave list and map with a and c only.
        AdCache adCache = sAdCacheMap.get(CACHE_REWARD_VIDEO_AD);

        List<String> keyIdArray = adCache.getKeyIdArray();
        List<String> tempIds = new ArrayList<>();
        for (String keyId : keyIdArray) {
            AdKey adKey = getAdKey(keyId);
            RewardedVideoAdAdapter rvAdAdapter = getRewardVideoAdAdapter(adKey);
            if (rvAdAdapter != null) {
                sRVAdAdapterList.add(rvAdAdapter);
                sRVAdAdapterMap.put(keyId, rvAdAdapter);
            } else {
                tempIds.add(keyId);
            }
        }
        // Failed ids are collected first and removed after the loop, because removing from
        // keyIdArray while iterating it would throw ConcurrentModificationException.
        keyIdArray.removeAll(tempIds);
        tempIds.clear();

        // The sequence can hold ids beyond the key list, so it is filtered against the adapter map
        // and not against tempIds.
        List<String> sequenceIds = adCache.getKeyIdSequence();
        for (String keyId : sequenceIds) {
            if (!sRVAdAdapterMap.containsKey(keyId)) {
                tempIds.add(keyId);
            }
        }
        sequenceIds.removeAll(tempIds);
        tempIds.clear();
    }

    private AdKey getAdKey(String keyId) {
        return sAdKeyMap.get(keyId);
    }

    private RewardedVideoAdAdapter getRewardVideoAdAdapter(AdKey adKey){
        if (adKey != null) {
            // Returns null for a missing key, an unmapped network or a reflection failure. The
            // adapter class must declare an (Activity, AdKey) constructor.
            Class<? extends RewardedVideoAdAdapter> cls = sRVAdAdapterClsMap.get(adKey.getNetwork());
            if (cls != null) {
                try {
                    Constructor<?> cst = cls.getDeclaredConstructor(Activity.class, AdKey.class);
                    return (RewardedVideoAdAdapter)cst.newInstance(_activity, adKey);
                } catch (Exception e) {
                    Log.e(TAG, "getRewardVideoAdAdapter error", e);
                }
            }
        }
        return null;
    }

    private static InterstitialAdAdapter getInterstitialAdAdapter(AdCache adCache, InterstitialAdAdapter curInterstitialAdAdapter) {
        // Creates an interstitial adapter for the next key, starting the sequence when
        // curInterstitialAdAdapter is null and otherwise asking the cache for the key to try after
        // the current one. Keys with no AdKey, no class or a failing constructor are skipped.
        Log.d(TAG, "getInterstitialAdAdapter adCache = " + adCache + " oldAdapter = " + curInterstitialAdAdapter);

        String keyId = null;
        AdKey adKey = null;
        InterstitialAdAdapter interstitialAdAdapter = null;

        int tryCounter = 0;
        // The post-increment allows three attempts: the checks 0<3, 1<3 and 2<3 pass and 3<3
        // stops, after which null is returned.
        while (interstitialAdAdapter == null && tryCounter++ < 3) {
            if (curInterstitialAdAdapter == null) {
                keyId = adCache.getNextSequenceKeyId();
            } else {
                // Every attempt in one call passes the same current id; whether successive
                // attempts get different keys depends on AdCache.
                keyId = adCache.getNextTryKeyId(curInterstitialAdAdapter.getAdKey().getId());
            }

            Log.d(TAG, "getInterstitialAdAdapter keyId = " + keyId);

            adKey = sAdKeyMap.get(keyId);
            if (adKey != null) {

                Class<? extends InterstitialAdAdapter> cls = sInterstitialAdapterClassMap.get(adKey.getNetwork());

                if (cls != null) {
                    try {
                        // getDeclaredConstructor finds a constructor of any visibility, but it
                        // must take exactly (Activity, AdKey).
                        Constructor<?> cst = cls.getDeclaredConstructor(Activity.class, AdKey.class);
                        interstitialAdAdapter = (InterstitialAdAdapter) cst.newInstance(_activity, adKey);
                    } catch (Exception e) {
                        Log.e(TAG, "getInterstitialAdAdapter error", e);
                    }
                }
            }
        }

        Log.d(TAG, "getInterstitialAdAdapter interstitialAdAdapter = " + interstitialAdAdapter);

        return interstitialAdAdapter;
    }

    private static NativeAdAdapter getNativeAdAdapter(AdCache adCache, NativeAdAdapter preAdapter) {
        String keyId = null;
        AdKey adKey = null;
        NativeAdAdapter nativeAdAdapter = null;

        // A null cache returns null at once, so native callers can pass the map lookup unchecked.
        if (adCache != null) {
            Log.d(TAG, "getNativeAdAdapter adCache = " + adCache + " curAdapter = " + preAdapter);

            int tryCounter = 0;
            // Two attempts here (0<2, 1<2) against three for interstitials; otherwise key choice
            // and construction match getInterstitialAdAdapter.
            while (nativeAdAdapter == null && tryCounter++ < 2) {
                if (preAdapter == null) {
                    keyId = adCache.getNextSequenceKeyId();
                } else {
                    keyId = adCache.getNextTryKeyId(preAdapter.getAdKey().getId());
                }

                adKey = sAdKeyMap.get(keyId);
                Log.d(TAG, "getNativeAdAdapter keyId = " + keyId);
                if (adKey != null) {

                    Class<? extends NativeAdAdapter> cls = sNativeAdapterClassMap.get(adKey.getNetwork());
                    if (cls != null) {
                        try {
                            Constructor<?> cst = cls.getDeclaredConstructor(Activity.class, AdKey.class);
                            nativeAdAdapter = (NativeAdAdapter) cst.newInstance(_activity, adKey);
                        } catch (Exception e) {
                            Log.e(TAG, "getNativeAdAdapter error", e);
                        }
                    }
                }
            }

            Log.d(TAG, "getNativeAdAdapter NativeAdAdapter = " + nativeAdAdapter);
        }

        return nativeAdAdapter;
    }

    /*
    激励视频广告
     */
    @EventName(name="EVENT_REWARDED_VIDEO_AD_LOADED")
    @Subscriber
    private void onRewardedVideoAdLoaded(String adId) {
        // Ends the load chain and, if the user is waiting behind the loading dialog, closes it and
        // plays the ad; with no dialog open the ad just stays loaded for later.
        if (_activity != null) {
            com.lansaren.piano.Log.d(TAG, "激励视频加载成功 " + adId);
            sIsRewardAdLoading = false;
            hideLoadingDialog(true);
            Log.d(TAG, "onRewardedVideoAdLoaded adId = " + adId);
        }
    }

    @EventName(name="EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD")
    @Subscriber
    private void onRewardedVideoAdFailedToLoad(String adId) {
        if (_activity != null) {
            Log.d(TAG, "onRewardedVideoAdFailedToLoad adId = " + adId);
            com.lansaren.piano.Log.d(TAG, "激励视频加载失败 " + adId);
            // Failures outside a running chain are ignored. Example with
            // rewarded_video_ad_try_times = 3: the first load runs at counter 1; failures at 1 and
            // 2 move to the next key, and the failure at 3 ends the chain with
            // hideLoadingDialog(false).
            if (sIsRewardAdLoading) {
                if (sTryLoadRewardAdCounter >= RemoteConfigHelper.getInt("rewarded_video_ad_try_times")) {
                    sIsRewardAdLoading = false;
                    hideLoadingDialog(false);
                } else {
                    sTryLoadRewardAdCounter++;
                    // The next key is looked up in the reward cache, whose key ids all have adapters.
                    AdCache adCache = sAdCacheMap.get(CACHE_REWARD_VIDEO_AD);
                    if (adCache != null) {
                        String keyId = adCache.getNextTryKeyId(adId);
                        RewardedVideoAdAdapter adapter = sRVAdAdapterMap.get(keyId);
                        if (adapter != null) {
                            sCurAdKeyId = keyId;
                            adapter.loadAd();
                        }
                    } else {
                        Log.e(TAG, "onRewardedVideoAdFailedToLoad no cache");
                    }
                }
            }
        }
    }

    @EventName(name="EVENT_REWARDED_VIDEO_AD_CLOSED")
    @Subscriber
    private void onRewardedVideoAdClosed(String adId) {
        if (_activity != null) {
            // The next rewarded ad starts loading right after a close, so a later show can play at
            // once.
            _loadRewardedVideoAd();
            Log.d(TAG, "onRewardedVideoAdClosed adId = " + adId);
            com.lansaren.piano.Log.d(TAG, "关闭激励视频 " + adId);
            // Lua callbacks are handed to the activity's GL-thread runner, not invoked on the UI
            // thread; a handle of 0 only logs.
            _activity.runOnGLThreadWhenResume(new Runnable() {
                @Override
                public void run() {
                    if (_showAdCallback != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_showAdCallback, "EVENT_REWARDED_VIDEO_AD_CLOSED");
                    } else {
                        Log.d(TAG, "onRewardedVideoAdClosed _showAdCallback == 0");
                    }
                }
            });
        }
    }

    @EventName(name="EVENT_REWARDED_VIDEO_AD_REWARDED")
    @Subscriber
    private void onRewardedVideoAdRewarded(String adId) {
        if (_activity != null) {
            Log.d(TAG, "onRewardedVideoAdRewarded adId = " + adId);
            // Reports the reward to the stored Lua handle. It is a separate event from the close,
            // so Lua sees both when a user finishes an ad.
            _activity.runOnGLThreadWhenResume(new Runnable() {
                @Override
                public void run() {
                    if (_showAdCallback != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_showAdCallback, "EVENT_REWARDED_VIDEO_AD_REWARDED");
                    } else {
                        Log.d(TAG, "onRewardedVideoAdRewarded _showAdCallback == 0");
                    }
                }
            });
        }
    }

    @EventName(name="EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW")
    @Subscriber
    private void onRewardedVideoAdFailedToShow(String adId) {
        if (_activity != null) {
            // The toast is shown, and a new load is started so the next attempt may have an ad.
            Toast toast = Toast.makeText(_activity, R.string.ad_failed_to_load, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.CENTER, 0, 0);
            com.lansaren.piano.Log.d(TAG, "激励视频播放失败 " + adId);

            _loadRewardedVideoAd();

            if (_activity != null) {
                if (_showAdCallback != 0) {
                    _activity.runOnGLThreadWhenResume(new Runnable() {
                        @Override
                        public void run() {
                            // Lua receives the same string as for a load failure, so the game
                            // cannot tell a failed show from a failed load.
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_showAdCallback, "EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD");
                        }
                    });
                }
            }
        }
    }


    /*
    原生广告
     */
    @EventName(name="EVENT_NATIVE_AD_LOADED")
    @Subscriber
    private void onNativeAdLoaded(NativeAdAdapter adAdapter) {
        Log.d(TAG, "onNativeAdLoaded");
        // The slot is found by identity against the three preloading references; an adapter that
        // matches none, such as one already replaced, is ignored.
        if(adAdapter == sBackupNativeAdAdapter) {
            com.lansaren.piano.Log.d(TAG, "结算原生广告加载成功 " + adAdapter.getAdKey().getId());
            // The play-result layout is checked before the MV layout, so when both are visible the
            // play-result layout gets the ad. When neither is visible the ad stays in the backup
            // slot until a visibility call promotes it.
            if(sNativeAdLayout.getVisibility() == View.VISIBLE) {
                if(sNativeAdAdapter != null) {
                    sNativeAdAdapter.destroy();
                }
                sNativeAdAdapter = sBackupNativeAdAdapter;
                sBackupNativeAdAdapter = null;
                sNativeAdAdapter.showAd(sNativeAdLayout, sNativeAdBgLayout, sNativeAdMediaLayout, sNativeAdTitle
                        , sNativeAdDesc, sNativeAdIcon, sNativeAdChoicesLayout, sNativeAdBtn);
            } else if(sMVNativeAdLayout.getVisibility() == View.VISIBLE) {
                if(sNativeAdAdapter != null) {
                    sNativeAdAdapter.destroy();
                }
                sNativeAdAdapter = sBackupNativeAdAdapter;
                sBackupNativeAdAdapter = null;
                sNativeAdAdapter.showAd(sMVNativeAdLayout, sMVNativeAdBgLayout, sMVNativeAdMediaLayout, sMVNativeAdTitle
                        , sMVNativeAdDesc, sMVNativeAdIcon, sMVNativeAdChoicesLayout, sMVNativeAdBtn);
            }
            FirebaseHelper.logEvent(NATIVE_AD_LOAD_FINISH_PLAY_RESULT, null);
        } else if(adAdapter == sLoadingMainViewAdAdapter) {
            com.lansaren.piano.Log.d(TAG, "首页原生广告加载成功 " + adAdapter.getAdKey().getId()
                    + " sMainViewAdAdapter = " + sMainViewAdAdapter + " sLoadingMainViewAdAdapter = " + sLoadingMainViewAdAdapter);

            // Placed only while the main-view layout is visible; the close button hides it, so a
            // closed main view does not get the ad back here.
            if(sMainViewNativeAdLayout.getVisibility() == View.VISIBLE) {
                if (sMainViewAdAdapter != null) {
                    sMainViewAdAdapter.destroy();
                }

                sMainViewAdAdapter = sLoadingMainViewAdAdapter;
                sLoadingMainViewAdAdapter = null;
                sMainViewAdAdapter.showAd(sMainViewNativeAdLayout, sMainViewNativeAdBgLayout, null, sMainViewNativeAdTitle
                        , sMainViewNativeAdDesc, sMainViewNativeAdIcon, sMainViewNativeAdChoicesLayout, sMainViewNativeAdBtn);
            }
            FirebaseHelper.logEvent(NATIVE_AD_LOAD_FINISH_MAIN_VIEW, null);
        } else if(adAdapter == sDialogNativeAdAdapter) {
            com.lansaren.piano.Log.d(TAG, "复活原生广告加载成功 " + adAdapter.getAdKey().getId());
            // The dialog adapter is shown in place, with no promotion, because that slot has no
            // backup.
            if(sDialogNativeAdLayout.getVisibility() == View.VISIBLE) {
                sDialogNativeAdAdapter.showAd(sDialogNativeAdLayout, sDialogNativeAdBgLayout, sDialogNativeAdMediaLayout, sDialogNativeAdTitle
                        , sDialogNativeAdDesc, sDialogNativeAdIcon, sDialogNativeAdChoicesLayout, null);
            }
            FirebaseHelper.logEvent(NATIVE_AD_LOAD_FINISH_REVIVE, null);
        }
    }

    @EventName(name="EVENT_NATIVE_AD_FAILED_TO_LOAD")
    @Subscriber
    private void onNativeAdFailedToLoad(NativeAdAdapter adAdapter) {
        // Each slot retries on the next key until its counter reaches native_ad_try_times. Example
        // with 3: the first load is counter 1; failures at 1 and 2 load replacements, and a
        // failure at 3 destroys the adapter and leaves the slot empty.
        if(adAdapter == sBackupNativeAdAdapter) {
            com.lansaren.piano.Log.d(TAG, "结算原生广告加载失败 " + adAdapter.getAdKey().getId());
            FirebaseHelper.logEvent(NATIVE_AD_LOAD_FAILED_PLAY_RESULT, null);
            if(sTryLoadNativeAdCounter < RemoteConfigHelper.getInt("native_ad_try_times")) {
                sTryLoadNativeAdCounter++;
                AdCache adCache = sAdCacheMap.get(CACHE_LAYOUT_NATIVE_AD_AD);
                // The replacement is chosen from the failed adapter's key id before that adapter
                // is destroyed and the slot is cleared.
                NativeAdAdapter tempAdAdapter = getNativeAdAdapter(adCache, adAdapter);
                sBackupNativeAdAdapter.destroy();
                sBackupNativeAdAdapter = null;
                if(tempAdAdapter != null) {
                    sBackupNativeAdAdapter = tempAdAdapter;
                    sBackupNativeAdAdapter.loadAd();
                }
            } else {
                sBackupNativeAdAdapter.destroy();
                sBackupNativeAdAdapter = null;
            }
        } else if(adAdapter == sLoadingMainViewAdAdapter) {
            com.lansaren.piano.Log.d(TAG, "首页原生广告加载失败 " + adAdapter.getAdKey().getId());
            FirebaseHelper.logEvent(NATIVE_AD_LOAD_FAILED_MAIN_VIEW, null);
            if(sTryLoadMainViewNativeAdCounter < RemoteConfigHelper.getInt("native_ad_try_times")) {
                sTryLoadMainViewNativeAdCounter++;
                AdCache adCache = sAdCacheMap.get(CACHE_CELL_NATIVE_AD);
                NativeAdAdapter tempAdAdapter = getNativeAdAdapter(adCache, adAdapter);
                sLoadingMainViewAdAdapter.destroy();
                sLoadingMainViewAdAdapter = null;
                if(tempAdAdapter != null) {
                    sLoadingMainViewAdAdapter = tempAdAdapter;
                    sLoadingMainViewAdAdapter.loadAd();
                }
            } else {
                sLoadingMainViewAdAdapter.destroy();
                sLoadingMainViewAdAdapter = null;
            }
        } else if(adAdapter == sDialogNativeAdAdapter) {
            com.lansaren.piano.Log.d(TAG, "复活原生广告加载失败 " + adAdapter.getAdKey().getId());
            FirebaseHelper.logEvent(NATIVE_AD_LOAD_FAILED_REVIVE, null);
            NativeAdAdapter tempAdAdapter = null;
            // Dialog failure always destroys the failed adapter. The slot then holds the
            // replacement, or null when retries are used up or no adapter could be built.
            if(sTryLoadDialogNativeAdCounter < RemoteConfigHelper.getInt("native_ad_try_times")) {
                sTryLoadDialogNativeAdCounter++;
                tempAdAdapter = getNativeAdAdapter(sAdCacheMap.get(CACHE_DIALOG_NATIVE_AD), adAdapter);
            }
            sDialogNativeAdAdapter.destroy();
            sDialogNativeAdAdapter = tempAdAdapter;
            if(sDialogNativeAdAdapter != null) {
                sDialogNativeAdAdapter.loadAd();
            }
        }
    }

    /*
    插屏广告
     */
    @EventName(name="EVENT_INTERSTITIAL_AD_LOADED")
    @Subscriber
    private void onInterstitialAdLoaded(InterstitialAdAdapter adAdapter) {
        if (_activity != null) {
            com.lansaren.piano.Log.d(TAG, "插屏广告加载成功 " + (adAdapter != null ? adAdapter.getAdKey().getId() : ""));
            // Only the slot the adapter belongs to fires its callback. The callback is cleared
            // after it runs, so a repeated loaded event for the same adapter calls Lua only once.
            if (adAdapter == sInterstitialAdAdapter) {
                if (_showInterstitialAdCallback != 0) {
                    _activity.runOnGLThreadWhenResume(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_showInterstitialAdCallback, "");
                            _showInterstitialAdCallback = 0;
                        }
                    });
                }
            } else if (adAdapter == sMainInterstitialAdAdapter) {
                if (_showMainInterstitialAdCallback != 0) {
                    _activity.runOnGLThreadWhenResume(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_showMainInterstitialAdCallback, "");
                            _showMainInterstitialAdCallback = 0;
                        }
                    });
                }
            }
        }
    }

    @EventName(name="EVENT_INTERSTITIAL_AD_FAILED_TO_LOAD")
    @Subscriber
    private void onInterstitialAdFailedToLoad(InterstitialAdAdapter adAdapter) {
        if (_activity != null) {
            com.lansaren.piano.Log.d(TAG, "插屏广告加载失败 " + (adAdapter != null ? adAdapter.getAdKey().getId() : ""));

            // The failed slot is cleared first, so the adapter stays available as old for choosing
            // the next key. If no retry is possible the callback is cleared, and that Lua handle
            // is never called.
            if (adAdapter == sInterstitialAdAdapter) {
                InterstitialAdAdapter old = sInterstitialAdAdapter;
                sInterstitialAdAdapter = null;
                // Same counting as the native slots: with interstitial_ad_try_times = 3, loads run
                // at counters 1, 2 and 3, and the third failure ends with the callback cleared.
                if (sTryLoadInterstitialAdCounter < RemoteConfigHelper.getInt("interstitial_ad_try_times")) {
                    AdCache adCache = sAdCacheMap.get(CACHE_INTERSTITIAL_AD);
                    if (adCache != null) {
                        sInterstitialAdAdapter = getInterstitialAdAdapter(adCache, old);
                        if (sInterstitialAdAdapter != null) {
                            sTryLoadInterstitialAdCounter++;
                            sInterstitialAdAdapter.loadAd();
                        } else {
                            _showInterstitialAdCallback = 0;
                        }
                    } else {
                        _showInterstitialAdCallback = 0;
                    }
                } else {
                    _showInterstitialAdCallback = 0;
                }
            } else if (adAdapter == sMainInterstitialAdAdapter) {
                InterstitialAdAdapter old = sMainInterstitialAdAdapter;
                sMainInterstitialAdAdapter = null;
                if (sTryLoadMainInterstitialAdCounter < RemoteConfigHelper.getInt("interstitial_ad_try_times")) {
                    AdCache adCache = sAdCacheMap.get(CACHE_MAIN_INTERSTITIAL_AD);
                    if (adCache != null) {
                        sMainInterstitialAdAdapter = getInterstitialAdAdapter(adCache, old);
                        if (sMainInterstitialAdAdapter != null) {
                            sTryLoadMainInterstitialAdCounter++;
                            sMainInterstitialAdAdapter.loadAd();
                        } else {
                            _showMainInterstitialAdCallback = 0;
                        }
                    } else {
                        _showMainInterstitialAdCallback = 0;
                    }
                } else {
                    _showMainInterstitialAdCallback = 0;
                }
            }
        }
    }

    @EventName(name="EVENT_INTERSTITIAL_AD_CLOSED")
    @Subscriber
    private void onInterstitialAdClosed(InterstitialAdAdapter adAdapter) {
        if (_activity != null) {
            com.lansaren.piano.Log.d(TAG, "关闭插屏广告 " + (adAdapter != null ? adAdapter.getAdKey().getId() : ""));
            // Clearing the slot after a close makes the next load call build a fresh adapter, not
            // re-announce the one already shown.
            if (adAdapter == sInterstitialAdAdapter) {
                sInterstitialAdAdapter = null;
            } else if (adAdapter == sMainInterstitialAdAdapter) {
                sMainInterstitialAdAdapter = null;
            }
        }
    }
}
