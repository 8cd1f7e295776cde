/*
 * Describes one ad slot's lifecycle: load, then show, with flags for each stage and its error.
 */
package com.evvolia.needforspeed.Engines.Engine.Admob;

/**
 * What the three ad formats share: an ad unit id, load() and show(), and the state they leave.
 */
public interface AdUnit {
    void show();

    void load();

    String getId();

    boolean isLoading();

    boolean isLoaded();

    boolean isLoadingError();

    boolean isDisplayed();

    boolean isDisplayError();

    String getError();
}
