/*
 * A thin owner of one layout controller; its only per-frame work is asking that controller to
 * calculate the layouts.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.SUILayoutController;

/**
 * The engine's UI system. Each frame, before the components update, it lays out every rect of the
 * loaded world, so touch tests and scripts see this frame's bounds.
 */
public class SupremeUI {

    /**
     * Final, so the same controller serves every frame.
     */
    private final SUILayoutController layoutController = new SUILayoutController();

    public void preUpdate() {
        layoutController.calculateLayouts();
    }
}
