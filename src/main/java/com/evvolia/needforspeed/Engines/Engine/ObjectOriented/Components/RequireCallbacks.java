/*
 * Callbacks ComponentRequired.attach receives to show a message, reach the target GameObject and
 * add components.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface RequireCallbacks {
	void showMessage(String title,String description);
	GameObject getObjet();
	boolean addComponent(Component handler);
}
