/*
 * Works out the pixel size and scale percentage for UI rendering from the screen size and one of
 * three resolution modes. getImageWidth and getImageHeight each switch on the mode. In free-aspect
 * mode one side is the configured pixel count and the other is scaled from the screen to keep its
 * aspect. Each getter calls the other only in the branch where the other returns the configured
 * value directly, so the recursion stops after one step. getImageRatio and
 * determineImageResolutionPercentage build on those two getters.
 */
package com.evvolia.needforspeed.Engines.Engine.Settings;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GraphicsSettings implements Serializable {

    /**
     * Read only in Percentage mode, where determineImageResolutionPercentage returns it raised to
     * at least the computed minimum.
     */
    @Expose public int uiRenderPercentage = 50;
    @Expose public ResolutionMode uiResolutionMode = ResolutionMode.FreeAspectResolution;
    @Expose public FreeAspectResolutionSide uiFreeAspectResolutionSide = FreeAspectResolutionSide.Height;
    @Expose public int uiFixedResolutionPixelsWidth = 1280;
    @Expose public int uiFixedResolutionPixelsHeight = 720;
    @Expose public int uiFreeResolutionPixels = 720;
    @Expose public InspectorEditor uiResolutionEditor = new InspectorEditor();

    public GraphicsSettings() {

    }

    public float getImageRatio() {
        return (float) getImageWidth() / getImageHeight();
    }

    public int determineImageResolutionPercentage() {
        int percentage;
        switch (uiResolutionMode) {
            case Percentage:
                percentage = uiRenderPercentage;
                // Both image sides are at least 2 in this mode, so each 2/side term is at most 1
                // and rounds up to 1. For a 1920x1080 screen the floor is therefore 1.
                int minPercentage = (int) Mathf.max(Mathf.ceil(2f / getImageWidth()), Mathf.ceil(2f / getImageHeight()));
                percentage = Mathf.clampMin(minPercentage, percentage);
                break;
            case FixedResolution:
            // These modes return 100 because their pixel sizes come straight from getImageWidth
            // and getImageHeight.
            case FreeAspectResolution:
                percentage = 100;
                break;
            default:
                throw new RuntimeException();
        }
        return percentage;
    }

    public int getImageWidth() {
        int imageWidth;
        switch (uiResolutionMode) {
            case Percentage:
                imageWidth = Screen.getWidth();
                imageWidth = Mathf.clampMin(2, imageWidth);
                break;
            case FixedResolution:
                // Takes the smaller of the configured width and the screen width: 1280 on a
                // 1920-wide screen, 1024 on a 1024-wide one.
                imageWidth = Mathf.clampMax(uiFixedResolutionPixelsWidth, Screen.getWidth());
                break;
            case FreeAspectResolution:
                switch (uiFreeAspectResolutionSide) {
                    case Width:
                        imageWidth = uiFreeResolutionPixels;
                        break;
                    case Height:
                        // Scales the screen width by the configured height over the screen height.
                        // With 720 pixels on a 2400x1080 screen the factor is 0.667 and the width
                        // is 1600, which is then kept between 2 and the screen width.
                        int imageHeight = Screen.getHeight();
                        imageHeight = Mathf.clampMin(2, imageHeight);
                        float differenceInPercentage = (float) getImageHeight() / imageHeight;
                        imageWidth = (int) (Screen.getWidth() * differenceInPercentage);
                        imageWidth = Mathf.clampMin(2, imageWidth);
                        imageWidth = Mathf.clampMax(imageWidth, Screen.getWidth());
                        break;
                    default:
                        throw new RuntimeException();
                }
                break;
            default:
                throw new RuntimeException();
        }
        return imageWidth;
    }

    public int getImageHeight() {
        int imageHeight;
        switch (uiResolutionMode) {
            case Percentage:
                imageHeight = Screen.getHeight();
                imageHeight = Mathf.clampMin(2, imageHeight);
                break;
            case FixedResolution:
                imageHeight = Mathf.clampMax(uiFixedResolutionPixelsHeight, Screen.getHeight());
                break;
            case FreeAspectResolution:
                switch (uiFreeAspectResolutionSide) {
                    case Width:
                        int imageWidth = Screen.getWidth();
                        imageWidth = Mathf.clampMin(2, imageWidth);
                        // Mirror of the Height case: a configured width of 1280 on a 1920x1080
                        // screen gives a factor of 0.667 and a height of 720, kept between 2 and
                        // the screen height.
                        float differenceInPercentage = (float) getImageWidth() / imageWidth;
                        imageHeight = (int) (Screen.getHeight() * differenceInPercentage);
                        imageHeight = Mathf.clampMin(2, imageHeight);
                        imageHeight = Mathf.clampMax(imageHeight, Screen.getHeight());
                        break;
                    case Height:
                        imageHeight = uiFreeResolutionPixels;
                        break;
                    default:
                        throw new RuntimeException();
                }
                break;
            default:
                throw new RuntimeException();
        }
        return imageHeight;
    }

    public enum ResolutionMode {
        Percentage,
        FixedResolution,
        FreeAspectResolution
    }

    public enum FreeAspectResolutionSide {
        Width,
        Height
    }

}
