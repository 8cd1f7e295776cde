/*
 * Single-method callback: refresh() takes no arguments and returns nothing.
 */
package com.evvolia.needforspeed.Engines.Engine.Settings;

public interface SettingsInflationListener {

    void refresh();

}
