/*
 * Tracks one rewarded interstitial ad unit, identified by id, through load, display and reward
 * stages, exposing each stage as an atomic flag or field read by the getters. load delegates to
 * AdsService.load and then flags the unit loaded; show delegates to AdsService.show with earned as
 * the reward callback and records the returned error. Because show always clears the loaded flag,
 * each show needs a fresh load first. toJAVARuntime creates one RewardedInterstitialAd wrapping
 * this object on first use and returns that same instance afterwards.
 */
package com.evvolia.needforspeed.Engines.Engine.Admob;

import JAVARuntime.RewardedInterstitialAd;

import com.evvolia.needforspeed.Core.Components.JCompiler.Runtime.JRTExternalMethod;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdsService;

public class RewardedInterstitial implements RewardAdUnit {
    private final String id;
    private final AtomicBoolean loading = new AtomicBoolean();
    private final AtomicBoolean loaded = new AtomicBoolean();
    private final AtomicBoolean loadingError = new AtomicBoolean();
    private final AtomicBoolean onDisplayed = new AtomicBoolean();
    private final AtomicBoolean displayError = new AtomicBoolean();
    private final AtomicBoolean onUserEarned = new AtomicBoolean();
    /**
     * Null until setRuntime or the first toJAVARuntime call supplies it.
     */
    RewardedInterstitialAd run;
    private String error;
    // Reward Data
    private String rewardType = null;
    private int rewardAmount = 0;

    public RewardedInterstitial(String id) {
        this.id = id;
    }

    @JRTExternalMethod
    public void show() {
        // A showing starts with no reward: the last showing's reward is not paid again.
        onUserEarned.set(false);
        rewardType = null;
        rewardAmount = 0;
        // Null means the ad was displayed; a non-null message sets displayError and stays readable
        // through getError.
        error = AdsService.show(id, this::earned);
        displayError.set(error != null);
        onDisplayed.set(error == null);
        // Reset on every show attempt, whether it succeeded or failed.
        loaded.set(false);
    }

    @JRTExternalMethod
    public void load() {
        loading.set(true);
        AdsService.load(id);
        loaded.set(true);
        loading.set(false);
    }

    @JRTExternalMethod
    public String getId() {
        return id;
    }

    @JRTExternalMethod
    public boolean isLoading() {
        return loading.get();
    }

    @JRTExternalMethod
    public boolean isLoaded() {
        return loaded.get();
    }

    @JRTExternalMethod
    public boolean isLoadingError() {
        return loadingError.get();
    }

    @JRTExternalMethod
    public boolean isDisplayed() {
        return onDisplayed.get();
    }

    @JRTExternalMethod
    public boolean isDisplayError() {
        return displayError.get();
    }

    @JRTExternalMethod
    public String getError() {
        return error;
    }

    @JRTExternalMethod
    public boolean isOnUserEarned() {
        return onUserEarned.get();
    }

    @JRTExternalMethod
    public String getRewardType() {
        return rewardType;
    }

    @JRTExternalMethod
    public int getRewardAmount() {
        return rewardAmount;
    }

    /**
     * The ads service's answer when the user earned the reward.
     */
    private void earned(String type, int amount) {
        // These stay in place until the next show resets them to null and 0.
        rewardType = type;
        rewardAmount = amount;
        onUserEarned.set(true);
    }
    
    public void setRuntime(RewardedInterstitialAd run){
        this.run = run;
    }

    public RewardedInterstitialAd toJAVARuntime(){
        if(run==null)
            return this.run = new RewardedInterstitialAd(this);
        else
            return run;
    }
}
