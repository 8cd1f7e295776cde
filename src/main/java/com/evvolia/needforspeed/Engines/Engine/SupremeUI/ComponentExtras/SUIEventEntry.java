/*
 * Holds a touch component's listening settings, serialized through Gson @Expose fields, and
 * resolves the rect to hit-test each time it is asked. With RectObject.Self the rect comes from
 * the component's own object; with Object it comes from the object held by objectReference. The
 * two static converters map to and from the JAVARuntime STargetRect enum by constant name.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.ComponentExtras;

import JAVARuntime.STargetRect;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.google.gson.annotations.Expose;

/**
 * Where a touch component listens: whether it takes touches at all, and which rect it tests them
 * against, the one on its own object or the one on a referenced object.
 */
public class SUIEventEntry {

    public enum RectObject {
        Self,
        Object
    }

    @Expose
    private boolean clickable = true;
    @Expose
    private RectObject rectObject = RectObject.Self;
    @Expose
    private SUIObjectReference objectReference = new SUIObjectReference();

    /**
     * valueOf by name requires both enums to share constant names; a name present on only one side
     * throws IllegalArgumentException.
     */
    public static STargetRect convertToJavaRuntime(RectObject rectObject) {
        return STargetRect.valueOf(rectObject.name());
    }

    public static RectObject convertFromJavaRuntime(STargetRect targetRect) {
        return RectObject.valueOf(targetRect.name());
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public RectObject getRectObject() {
        return rectObject;
    }

    public void setRectObject(RectObject rectObject) {
        this.rectObject = rectObject;
    }

    public SUIObjectReference getObjectReference() {
        return objectReference;
    }

    /**
     * The rect touches are tested against, or null when there is none or the entry is not
     * clickable.
     */
    public SUIRect getTargetRect(GameObject own) {
        if (!clickable)
            return null;
        GameObject object = rectObject == RectObject.Self ? own : objectReference.getObject();
        // The result is not cached, so changes to the reference or to the object's components take
        // effect on the next call.
        return object != null ? (SUIRect) object.findComponent(Component.Type.SUIRect) : null;
    }

    /**
     * A copy with the same settings.
     */
    public SUIEventEntry copy() {
        SUIEventEntry copy = new SUIEventEntry();
        copy.clickable = clickable;
        copy.rectObject = rectObject;
        // The reference is copied rather than shared, so retargeting the copy leaves the original
        // alone.
        copy.objectReference = objectReference.copy();
        return copy;
    }
}
