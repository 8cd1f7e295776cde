/*
 * Holds the world's LigthSettings object for scripts, which reach it through instance, as there
 * are no accessors here.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;

/**
 * Script view of the world's light settings.
 */
public class LightSettings {

    public final LigthSettings instance;

    public LightSettings(LigthSettings instance) {
        this.instance = instance;
    }
}
