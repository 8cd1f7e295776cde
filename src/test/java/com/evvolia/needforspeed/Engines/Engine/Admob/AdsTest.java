/*
 * Drives the interstitial, rewarded and rewarded-interstitial wrappers through load and show,
 * either from a script in a running game or directly, and grants rewards through AdsService by ad
 * id. A shown ad is no longer loaded and must be loaded again before it shows again. Each new
 * showing of a rewarded ad clears the last reward. Showing an ad that is not loaded sets a display
 * error with a message naming the ad.
 */
package com.evvolia.needforspeed.Engines.Engine.Admob;

import JAVARuntime.FullScreenAd;
import JAVARuntime.RewardingAd;

import com.evvolia.needforspeed.Activities.Main.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.AdsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The three ad formats, loaded and shown through the ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * A script that loads one ad of each format at start and shows each one once it is loaded.
     */
    public static class AdScript extends JAVARuntime.Component {
        /**
         * Filled from the world's fields ('id':'script' in the first test).
         */
        public String id;
        public FullScreenAd<?>[] ads;
        public int shows;

        @Override
        public void start() {
            ads = ads(id);
            for (FullScreenAd<?> ad : ads)
                ad.load();
        }

        @Override
        public void repeat() {
            for (FullScreenAd<?> ad : ads) {
                // Shown only while loaded, and showing clears that state, so each ad is shown at
                // most once unless it is loaded again.
                if (ad.isLoaded()) {
                    ad.show();
                    shows++;
                }
            }
        }
    }

    static FullScreenAd<?>[] ads(String id) {
        // The ids are the given id plus -i, -r and -ri, e.g. script-r for the rewarded ad; only
        // indexes 1 and 2 give rewards.
        return new FullScreenAd<?>[]{new Interstitial(id + "-i").toJAVARuntime(),
                new Rewarded(id + "-r").toJAVARuntime(), new RewardedInterstitial(id + "-ri").toJAVARuntime()};
    }

    @Test
    public void aScriptLoadsEachAdThenShowsItAndARewardComesWhenGranted() {
        // start has already run the script's start and its first repeat, and two more frames
        // follow, so all three loads have finished in time for the shows.
        Game.start(Game.obj("Ads", Game.comps(Game.script(AdScript.class.getName(), "'id':'script'")))).frames(2);

        AdScript script = Game.get("Ads", AdScript.class);
        // Shown once each: a displayed ad is no longer loaded.
        assertEquals(3, script.shows);
        for (FullScreenAd<?> ad : script.ads) {
            assertTrue(ad.isDisplayed());
            assertFalse(ad.isLoaded() || ad.isLoading() || ad.isLoadingError() || ad.isDisplayError());
            assertNull(ad.getError());
        }
        for (int i = 1; i < 3; i++) {
            RewardingAd<?> ad = (RewardingAd<?>) script.ads[i];
            assertFalse(ad.isOnUserEarned());
            // A reward is granted by the ad's id and read back from the wrapper.
            assertTrue(AdsService.grantReward(ad.getId(), "coins", 50));
            assertTrue(ad.isOnUserEarned());
            assertEquals("coins", ad.getRewardType());
            assertEquals(50, ad.getRewardAmount());
        }
    }

    @Test
    public void eachShowingOfARewardedAdStartsWithoutAReward() {
        FullScreenAd<?>[] ads = ads("again");
        for (int i = 1; i < 3; i++) {
            RewardingAd<?> ad = (RewardingAd<?>) ads[i];
            ad.load();
            ad.show();
            assertTrue(AdsService.grantReward(ad.getId(), "coins", 50));
            ad.load();
            ad.show();
            // The second show starts with no reward: no type and an amount of 0, until a new grant
            // sets gems and 5.
            assertFalse(ad.isOnUserEarned());
            assertNull(ad.getRewardType());
            assertEquals(0, ad.getRewardAmount());
            assertTrue(AdsService.grantReward(ad.getId(), "gems", 5));
            assertTrue(ad.isOnUserEarned());
            assertEquals("gems", ad.getRewardType());
            assertEquals(5, ad.getRewardAmount());
        }
    }

    @Test
    public void showingAnAdThatIsNotLoadedGivesADisplayError() {
        for (FullScreenAd<?> ad : ads("early")) {
            ad.show();
            assertTrue(ad.isDisplayError());
            assertFalse(ad.isDisplayed());
            // The message names the ad id, e.g. "The ad early-i is not loaded".
            assertEquals("The ad " + ad.getId() + " is not loaded", ad.getError());
            // A displayed ad must be loaded again before it shows again.
            ad.load();
            ad.show();
            assertFalse(ad.isDisplayError());
            ad.show();
            // With no load since the last show, the show fails again.
            assertTrue(ad.isDisplayError());
        }
    }
}
