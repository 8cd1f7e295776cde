/*
 * A lazily resolved link to a GameObject. Only the name is serialized; the transient object is
 * looked up by that name through WorldController on the first getObject call and then cached.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.ComponentExtras;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.google.gson.annotations.Expose;

/**
 * A reference to another object of the world. It is saved by the object's name and found by that
 * name in the loaded world when first asked for.
 */
public class SUIObjectReference {

    @Expose
    private String objectName;
    /**
     * Transient, so it starts null after loading and getObject fills it in.
     */
    private transient GameObject object;

    public void set(GameObject object) {
        this.object = object;
        objectName = object != null ? object.getName() : null;
    }

    /**
     * The referenced object, or null when none is set or none of that name exists.
     */
    public GameObject getObject() {
        if (object == null && objectName != null)
            object = WorldController.findObject(objectName);
        return object;
    }

    /**
     * A reference to the same object (or name).
     */
    public SUIObjectReference copy() {
        SUIObjectReference copy = new SUIObjectReference();
        copy.objectName = objectName;
        // Shares the resolved object instead of looking it up again.
        copy.object = object;
        return copy;
    }
}
