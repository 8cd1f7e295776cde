/*
 * Holds one view, reached through the static instance, whose rect is fixed at full screen.
 */
package com.evvolia.needforspeed.Activities.Editor.Panels.GameView;

import com.evvolia.needforspeed.Activities.Editor.Interface.Objects.PercentageRect;

/**
 * The panel the game is shown in. The game runs full screen, so its rect covers the whole screen
 * and the UI is laid out at screen size.
 */
public class GameView {

    /**
     * The view the UI is laid out for; null lays out nothing.
     */
    public static GameView staticCalls = new GameView();

    /**
     * Both fractions are 1, so on a 1080 by 1920 screen the rect is 1080 by 1920 pixels.
     */
    private final PercentageRect rect = new PercentageRect(1, 1);

    public PercentageRect getRect() {
        return rect;
    }
}
