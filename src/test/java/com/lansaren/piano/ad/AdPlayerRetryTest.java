/*
 * Robolectric tests of AdPlayer's retries against a remote ad config set before each test. A
 * rewarded video that fails every try closes its waiting dialog, shows a toast and tells the game;
 * once a key has loaded, a later all-failing show plays that key as the fallback. Interstitial and
 * dialog native loads move on to the next key until the try limit, which remote values can raise.
 * Outcomes are read from the AdPlayer log and from what Lua callback ids heard.
 */
package com.lansaren.piano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lansaren.piano.Game;
import com.lansaren.piano.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The retry chains and the rewarded fallback, with a remote ad config whose "bad" keys are
 * malformed for their network, so that their loads fail. Its own class: AdPlayer keeps its config
 * in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlayerRetryTest {
    /**
     * Events a callback hears, in order, when a rewarded video is watched to the end.
     */
    private static final List<String> WATCHED = Arrays.asList("EVENT_REWARDED_VIDEO_AD_REWARDED", "EVENT_REWARDED_VIDEO_AD_CLOSED");

    @Before
    public void remoteAdConfig() throws JSONException {
        JSONArray keys = new JSONArray()
                .put(key("good", "admob", "ca-app-pub-0000000000000000/1000000001"))
                .put(key("bad1", "facebook", "")).put(key("bad2", "admob", "ca-app-pub-1")).put(key("bad3", "facebook", "1-2"))
                .put(key("badUnity", "unity", "no placement")).put(key("goodUnity", "unity", "interstitial"))
                .put(key("goodNative", "facebook", "100000000000001_200000000000003"));
        // Each cache entry names an ad slot with its key ids and the order in which keys are
        // tried; the inner lists go in as JSON text, not arrays.
        JSONArray caches = new JSONArray()
                .put(cache("reward_ad", list("good", "bad1", "bad2", "bad3"), list("bad1", "bad1", "good", "bad1", "bad1")))
                .put(cache("interstitial_ad", list("bad1", "badUnity", "bad2", "goodUnity"), list("bad1")))
                .put(cache("dialog_native_ad", list("bad1", "bad2", "goodNative"), list("bad1")));
        // Remote values, which replace the default ad config that AdPlayerTest runs on.
        FirebaseRemoteConfig.getInstance().setRemoteValue("android_ad_key_setting", keys.toString());
        FirebaseRemoteConfig.getInstance().setRemoteValue("android_ad_cache_setting", caches.toString());
    }

    @Test
    public void rewardedVideoRetriesUpToTheLimitThenFallsBack() {
        AppActivity activity = Game.start();

        // Nothing loads within three tries: the dialog closes, a toast tells, the game hears it.
        AdPlayer.showRewardedVideoAd(31);
        // The waiting dialog is up while loads are tried and closes once they have all failed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Game.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.ad_failed_to_load), ShadowToast.getTextOfLatestToast());
        // Callback 31 hears only the failure event and no reward.
        assertEquals(Collections.singletonList("EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD"), Game.heard(31));

        // The sequence's good key loads while the dialog waits and plays.
        AdPlayer.showRewardedVideoAd(32);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Game.idle();
        assertEquals(WATCHED, Game.heard(32));

        // It reloaded by itself after closing, so when every try fails again it is the fallback.
        AdPlayer.showRewardedVideoAd(33);
        Game.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WATCHED, Game.heard(33));
        // The log line names good as the fallback key.
        assertTrue(Game.logged("AdPlayer").contains("所有激励视频加载失败，播放兜底广告 good"));
    }

    @Test
    public void interstitialTriesTheNextKeyUpToTheLimit() {
        Game.start();
        AdPlayer.loadInterstitialAd(21);
        Game.idle();
        assertEquals(Collections.emptyList(), Game.heard(21));
        // With the default limit of three tries, bad1, badUnity and bad2 fail and goodUnity is
        // never reached, so callback 21 hears nothing.
        assertEquals(Arrays.asList("插屏广告加载失败 bad1", "插屏广告加载失败 badUnity", "插屏广告加载失败 bad2"), failures("插屏广告加载"));

        FirebaseRemoteConfig.getInstance().setRemoteValue("interstitial_ad_try_times", "4");
        AdPlayer.loadInterstitialAd(22);
        Game.idle();
        // A limit of 4 reaches goodUnity, and the loaded interstitial answers an empty string.
        assertEquals(Collections.singletonList(""), Game.heard(22));
    }

    @Test
    public void dialogNativeAdTriesTheNextKeyUpToTheLimit() {
        AppActivity activity = Game.start();
        AdPlayer.setDialogViewNativeAdVisible(true);
        FirebaseRemoteConfig.getInstance().setRemoteValue("native_ad_try_times", "2");
        AdPlayer.loadDialogViewNativeAd();
        Game.idle();
        // With two tries, bad1 and bad2 fail, goodNative is not reached and the title stays empty.
        assertEquals(2, failures("复活原生广告加载").size());
        assertEquals("", ((TextView) activity.findViewById(R.id.dialog_native_ad_title)).getText().toString());

        FirebaseRemoteConfig.getInstance().setRemoteValue("native_ad_try_times", "3");
        AdPlayer.loadDialogViewNativeAd();
        Game.idle();
        // With three tries the load starts over at bad1. Two more failures make 4 in all, then
        // goodNative loads and fills the title.
        assertEquals(4, failures("复活原生广告加载").size());
        assertEquals("Advertiser 100000000000001_200000000000003",
                ((TextView) activity.findViewById(R.id.dialog_native_ad_title)).getText().toString());
    }

    /**
     * AdPlayer log messages that start with the given prefix directly followed by 失败.
     */
    private static List<String> failures(String prefix) {
        List<String> failures = new java.util.ArrayList<>();
        for (String msg : Game.logged("AdPlayer")) {
            if (msg.startsWith(prefix + "失败")) {
                failures.add(msg);
            }
        }
        return failures;
    }

    private static JSONObject key(String id, String network, String key) throws JSONException {
        return new JSONObject().put("id", id).put("network", network).put("key", key);
    }

    private static JSONObject cache(String id, JSONArray keys, JSONArray sequence) throws JSONException {
        // keys and keys_sequence are stored as strings that hold JSON arrays.
        return new JSONObject().put("id", id).put("keys", keys.toString()).put("keys_sequence", sequence.toString());
    }

    private static JSONArray list(String... ids) {
        return new JSONArray(Arrays.asList(ids));
    }
}
