/*
 * Callbacks that Application forwards maximized play and stop requests to.
 */
package com.evvolia.needforspeed.Core.Components.Application;

public interface ActivityComunication{
    void playMaximized();
    void stopMaximized();
}
