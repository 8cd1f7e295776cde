/*
 * Callbacks asking a renderer to save its scene and refresh camera properties.
 */
package com.evvolia.needforspeed.Core.Components.Application;

public interface RendererComunication {
    void saveScene();
    void refreshCameraProperties();
}
