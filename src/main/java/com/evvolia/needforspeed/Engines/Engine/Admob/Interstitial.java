/*
 * Interstitial tracks one ad unit id and reports its load and show state to scripts through
 * getters marked JRTExternalMethod. load calls AdsService.load and then marks the unit loaded.
 * show passes no reward callback, keeps any error message that comes back, and clears loaded.
 */
package com.evvolia.needforspeed.Engines.Engine.Admob;

import JAVARuntime.InterstitialAd;

import com.evvolia.needforspeed.Core.Components.JCompiler.Runtime.JRTExternalMethod;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdsService;

public class Interstitial implements AdUnit {
    private final String id;
    /**
     * These flags are atomic so that getters called on other threads see each update.
     */
    private final AtomicBoolean loading = new AtomicBoolean();
    private final AtomicBoolean loaded = new AtomicBoolean();
    private final AtomicBoolean loadingError = new AtomicBoolean();
    private final AtomicBoolean onDisplayed = new AtomicBoolean();
    private final AtomicBoolean displayError = new AtomicBoolean();
    InterstitialAd run;
    private String error;
    public Interstitial(String id){
        this.id = id;
    }

    @JRTExternalMethod
    public void show(){
        // A null result counts as success; any other value is kept as the error text, sets
        // displayError and clears onDisplayed.
        error = AdsService.show(id, null);
        displayError.set(error != null);
        onDisplayed.set(error == null);
        loaded.set(false);
    }

    @JRTExternalMethod
    public void load(){
        // loading is true only while AdsService.load runs; loaded is set as soon as that call
        // returns.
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
        // Null unless an error message has been assigned.
        return error;
    }

    public void setRuntime(InterstitialAd run){
        this.run = run;
    }

    /**
     * Builds the runtime wrapper lazily and caches it, so repeated calls return the same object.
     * After setRuntime(null), the next call builds a new one.
     */
    public InterstitialAd toJAVARuntime(){
        if(run==null)
            return this.run = new InterstitialAd(this);
        else
            return run;
    }
}
