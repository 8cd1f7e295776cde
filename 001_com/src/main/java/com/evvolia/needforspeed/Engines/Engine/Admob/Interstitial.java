package com.evvolia.needforspeed.Engines.Engine.Admob;

import JAVARuntime.InterstitialAd;

import com.evvolia.needforspeed.Core.Components.JCompiler.Runtime.JRTExternalMethod;

import java.util.concurrent.atomic.AtomicBoolean;

public class Interstitial {
    private final String id;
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
    }

    @JRTExternalMethod
    public void load(){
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
