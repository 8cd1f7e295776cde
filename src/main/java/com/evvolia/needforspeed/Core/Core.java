/*
 * Holds static, program-wide singletons: one settings holder and one ClassExporter instance,
 * created when the class loads.
 */
package com.evvolia.needforspeed.Core;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Components.Settings.Engine.Engine;

/**
 * The program's shared state: its settings and the JSON exporter. MainActivity fills both at start.
 */
public class Core {

    public static SettingsController settingsController = new SettingsController();
    public static ClassExporter classExporter = new ClassExporter();

    /**
     * Holds the settings blocks; engine.oglVersion is set from the GL version the platform reports.
     */
    public static class SettingsController {
        /**
         * A fresh Engine block with its own defaults until startup code fills it.
         */
        public Engine engine = new Engine();
    }
}
