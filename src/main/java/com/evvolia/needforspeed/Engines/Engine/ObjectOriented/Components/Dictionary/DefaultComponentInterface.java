/*
 * Declares the three values an entry exposes; ComponentDictionary.find matches entries on
 * getSerializedName.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary;

/**
 * Registry entry of a component class: its class, the name it is saved under, and its menu.
 */
public interface DefaultComponentInterface {
    Class getClassType();

    String getSerializedName();

    String getDisplayMenu();
}
