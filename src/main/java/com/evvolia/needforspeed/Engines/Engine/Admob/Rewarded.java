/*
 * Wraps one ad unit id and tracks its load, display and reward state in atomic flags and fields
 * that callers poll through the getters. load asks AdsService to load the unit, then marks it
 * loaded; show asks AdsService to display it, keeps any returned error, and passes earned as the
 * callback that records the reward. Every show clears the loaded flag, so load must run again
 * before the next show. toJAVARuntime lazily builds one RewardedAd around this object and caches
 * it.
 */
package com.evvolia.needforspeed.Engines.Engine.Admob;

import JAVARuntime.RewardedAd;

import com.evvolia.needforspeed.Core.Components.JCompiler.Runtime.JRTExternalMethod;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdsService;

public class Rewarded implements RewardAdUnit {
    private final String id;
    private final AtomicBoolean loading = new AtomicBoolean();
    private final AtomicBoolean loaded = new AtomicBoolean();
    private final AtomicBoolean loadingError = new AtomicBoolean();
    private final AtomicBoolean onDisplayed = new AtomicBoolean();
    private final AtomicBoolean displayError = new AtomicBoolean();
    private final AtomicBoolean onUserEarned = new AtomicBoolean();
    /**
     * Cached runtime wrapper, set by setRuntime or built on the first toJAVARuntime call.
     */
    RewardedAd run;
    private String error;
    // Reward Data
    private String rewardType = null;
    private int rewardAmount = 0;
    public Rewarded(String id) {
        this.id = id;
    }

    @JRTExternalMethod
    public  void show(){
        // A showing starts with no reward: the last showing's reward is not paid again.
        onUserEarned.set(false);
        rewardType = null;
        rewardAmount = 0;
        // A null result counts as displayed; any other string marks a display error and is kept
        // for getError.
        error = AdsService.show(id, this::earned);
        displayError.set(error != null);
        onDisplayed.set(error == null);
        // Cleared after any show attempt, successful or not.
        loaded.set(false);
    }

    @JRTExternalMethod
    public void load() {
        loading.set(true);
        AdsService.load(id);
        // Set once AdsService.load returns, without checking its outcome; isLoading is only true
        // while that call runs.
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
        rewardType = type;
        rewardAmount = amount;
        onUserEarned.set(true);
    }

    public void setRuntime(RewardedAd run){
        this.run = run;
    }

    public RewardedAd toJAVARuntime(){
        if(run==null)
            return this.run = new RewardedAd(this);
        else
            return run;
    }
}
