/*
 * Robolectric tests that drive AdPlayer's static calls after a normal app start with no remote ad
 * values. Rewarded videos play through and report reward, then close. Both interstitial slots
 * answer their callback with an empty string once loaded and log their closing. Each native ad
 * slot fills its layout's title and icon. The checks read Lua callbacks, the AdPlayer and
 * AppTracker logs, and the views themselves.
 */
package com.lansaren.piano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaren.piano.Game;
import com.lansaren.piano.R;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad jobs as the game calls them, with the default ad config of the remote config. */
@RunWith(RobolectricTestRunner.class)
public class AdPlayerTest {

    @Test
    public void rewardedVideoPlaysAndTheGameHearsRewardAndClose() {
        Game.start();
        AdPlayer.showRewardedVideoAd(7);
        Game.idle();
        assertEquals(Arrays.asList("EVENT_REWARDED_VIDEO_AD_REWARDED", "EVENT_REWARDED_VIDEO_AD_CLOSED"), Game.heard(7));

        // After destroy, a second show still loads and plays, with the same two events.
        AdPlayer.destroyRewardedVideoAd("level");
        AdPlayer.showRewardedVideoAd(8);
        Game.idle();
        assertEquals(Arrays.asList("EVENT_REWARDED_VIDEO_AD_REWARDED", "EVENT_REWARDED_VIDEO_AD_CLOSED"), Game.heard(8));
    }

    @Test
    public void interstitialsLoadShowAndCloseForANewOne() {
        Game.start();
        AdPlayer.loadInterstitialAd(11);
        AdPlayer.loadMainInterstitialAd(12);
        Game.idle();
        // Each slot answers only its own callback id, with an empty string.
        assertEquals(Collections.singletonList(""), Game.heard(11));
        assertEquals(Collections.singletonList(""), Game.heard(12));

        AdPlayer.showInterstitialAd();
        AdPlayer.showMainInterstitialAd();
        Game.idle();
        // Each slot logs its close with the id of the key it showed.
        assertTrue(Game.logged("AdPlayer").contains("关闭插屏广告 unity_interstitial"));
        assertTrue(Game.logged("AdPlayer").contains("关闭插屏广告 fb_interstitial"));

        AdPlayer.loadInterstitialAd(13);
        Game.idle();
        assertEquals(Collections.singletonList(""), Game.heard(13));
        // The reload after closing logs success under another key id.
        assertTrue(Game.logged("AdPlayer").contains("插屏广告加载成功 admob_interstitial"));
    }

    @Test
    public void nativeAdsShowInTheirLayouts() {
        AppActivity activity = Game.start();
        // Shown with no explicit load, so the play-result ad is already loaded once the app has
        // started.
        AdPlayer.setPlayResultNativeAdVisible(true);
        assertShown(activity, R.id.native_ad_layout, R.id.native_ad_title, R.id.native_ad_icon);

        AdPlayer.setPlayResultNativeAdVisible(false);
        AdPlayer.setMVResultNativeAdVisible(true);
        AdPlayer.loadMVResultNativeAd();
        Game.idle();
        // Showing the MV result ad leaves the play-result layout hidden, as set just before.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_layout).getVisibility());
        assertShown(activity, R.id.mv_native_ad_layout, R.id.mv_native_ad_title, R.id.mv_native_ad_icon);

        AdPlayer.setMainViewNativeAdVisible(true);
        assertShown(activity, R.id.mainview_ad_layout, R.id.cell_title, R.id.cell_icon);
        // After the close button, setting the layout visible again keeps it gone until a new ad
        // has loaded.
        activity.findViewById(R.id.cell_close).performClick();
        AdPlayer.setMainViewNativeAdVisible(true);
        assertEquals(View.GONE, activity.findViewById(R.id.mainview_ad_layout).getVisibility());
        AdPlayer.loadMainViewNativeAd();
        Game.idle();
        AdPlayer.setMainViewNativeAdVisible(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainview_ad_layout).getVisibility());
    }

    @Test
    public void dialogNativeAdShowsWhenVisibleAndLoaded() {
        AppActivity activity = Game.start();
        AdPlayer.loadDialogViewNativeAd();
        Game.idle();
        AdPlayer.setDialogViewNativeAdVisible(true);
        assertShown(activity, R.id.dialog_native_ad_layout, R.id.dialog_native_ad_title, R.id.dialog_native_ad_icon);
        // The first dialog load gives a title of Advertiser plus its key, and the next load below
        // uses another key whose title is Ad plus the key.
        assertEquals("Advertiser 100000000000001_200000000000003", text(activity, R.id.dialog_native_ad_title));
        assertEquals("Native ad of placement 100000000000001_200000000000003", text(activity, R.id.dialog_native_ad_desc));

        AdPlayer.loadDialogViewNativeAd();
        Game.idle();
        assertEquals("Ad ca-app-pub-0000000000000000/1000000003", text(activity, R.id.dialog_native_ad_title));
        // A finished dialog-ad load is tracked with an empty parameter map.
        assertTrue(Game.logged("AppTracker").contains("logEvent NATIVE_AD_LOAD_FINISH_REVIVE {}"));
        AdPlayer.setDialogViewNativeAdVisible(false);
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_native_ad_layout).getVisibility());
    }

    /** The layout is visible with an ad's title and icon in it. */
    private static void assertShown(AppActivity activity, int layout, int title, int icon) {
        assertEquals(View.VISIBLE, activity.findViewById(layout).getVisibility());
        assertFalse(text(activity, title).isEmpty());
        assertNotNull(((ImageView) activity.findViewById(icon)).getDrawable());
    }

    private static String text(AppActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
