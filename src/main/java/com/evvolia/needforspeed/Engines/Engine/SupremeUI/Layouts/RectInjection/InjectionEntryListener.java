/*
 * Declares a single refresh callback for an injection entry.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection;

public interface InjectionEntryListener {

    void refresh();

}
