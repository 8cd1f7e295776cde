/*
 * A serializable settings block with no fields. Its constructor and its onDeserialize hook do
 * nothing, so writing or reading it carries no data.
 */
package com.evvolia.needforspeed.Engines.Engine.Settings.Physics;

import java.io.Serializable;

/**
 * The game's physics settings block (GameSettings.physicsSettings). The physics simulation is a
 * stand-in, so the block holds no values yet.
 */
public class PhysicsSettings implements Serializable {

    public PhysicsSettings() {
    }

    /**
     * Called once the settings were read; nothing to restore.
     */
    public void onDeserialize() {
    }
}
