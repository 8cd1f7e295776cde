package com.evvolia.needforspeed.Engines.Engine.Admob;

import JAVARuntime.RewardedInterstitialAd;

import com.evvolia.needforspeed.Core.Components.JCompiler.Runtime.JRTExternalMethod;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the same state as Rewarded, including reward data, for the rewarded-interstitial format.
 * Flags are atomic so cross-thread reads see the latest value.
 */
public class RewardedInterstitial {
    private final String id;
    private final AtomicBoolean loading = new AtomicBoolean();
    private final AtomicBoolean loaded = new AtomicBoolean();
    private final AtomicBoolean loadingError = new AtomicBoolean();
    private final AtomicBoolean onDisplayed = new AtomicBoolean();
    private final AtomicBoolean displayError = new AtomicBoolean();
    private final AtomicBoolean onUserEarned = new AtomicBoolean();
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
    }

    @JRTExternalMethod
    public void load() {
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
        // Null unless an error message has been assigned.
        return error;
    }

    @JRTExternalMethod
    public boolean isOnUserEarned() {
        // Read this first, since reward type and amount keep their defaults of null and 0 until
        // assigned.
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
    
    public void setRuntime(RewardedInterstitialAd run){
        this.run = run;
    }

    /**
     * Lazily creates and caches the RewardedInterstitialAd wrapper. After setRuntime(null), a new
     * one is built on the next call.
     */
    public RewardedInterstitialAd toJAVARuntime(){
        if(run==null)
            return this.run = new RewardedInterstitialAd(this);
        else
            return run;
    }
}
