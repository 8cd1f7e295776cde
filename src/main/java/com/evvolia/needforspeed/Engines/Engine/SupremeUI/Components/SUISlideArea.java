/*
 * Tracks one finger at a time by its touch id across frames. While idle, it adopts a touch that
 * began this frame inside the rect; once tracking, it follows that id wherever the finger moves,
 * even outside the rect, until the touch ends. Each preUpdate then writes the drag offset to the
 * named axis or sets it to zero, and disabledPreUpdate drops the touch and zeroes the axis.
 * Registered in ComponentDictionary under the SupremeUI menu.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Input.Input;
import com.evvolia.needforspeed.Engines.Input.VOS.Axis;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.google.gson.annotations.Expose;

/**
 * A drag area over a rect, like a virtual stick. A finger that goes down inside the rect is
 * followed until it is lifted; its offset from where it went down, over half the rect's size, is
 * written to the Input axis named axisName (x to the right, y up, each within -1..1, 0 at rest).
 */
public class SUISlideArea extends SUITouchComponent {

    public static final String SERIALIZED_NAME = "SUISlideArea";
    public static final Class SERIALIZED_CLASS_TYPE = SUISlideArea.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "SupremeUI";
            }
        });
    }

    @Expose
    private String axisName = "";

    /**
     * -1 means no finger is being tracked.
     */
    private int touchId = -1;

    public SUISlideArea() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void preUpdate(GameObject object, boolean isEditor) {
        SUIRect rect = eventEntry.getTargetRect(object);
        Input.Touch touch = null;
        if (rect != null) {
            for (Input.Touch t : Input.getTouches()) {
                // While idle, only a touch that began this frame with its start point inside the
                // rect counts, so a finger sliding in from outside is ignored. While tracking, the
                // touch is matched by id regardless of position.
                if (touchId == -1 ? t.began && rect.contains(t.startX, t.startY) : t.id == touchId) {
                    touch = t;
                    break;
                }
            }
        }
        // On the frame a touch ends it is still used once, and then the id is released. Tracking
        // also stops when the tracked touch is no longer listed or there is no rect.
        touchId = touch != null && !touch.ended ? touch.id : -1;
        // Pressed whenever a touch matched this frame, including the touch's final, ended frame.
        setState(touch != null);

        Axis axis = getAxis();
        if (axis != null) {
            // A rect of zero width or height writes 0 instead of dividing by zero.
            if (touch != null && rect.layoutW > 0 && rect.layoutH > 0)
                axis.setValue(Mathf.clamp(-1, (touch.x - touch.startX) / (rect.layoutW / 2f), 1),
                        Mathf.clamp(-1, (touch.startY - touch.y) / (rect.layoutH / 2f), 1));
            else
                axis.setValue(0, 0);
        }
    }

    @Override
    public void disabledPreUpdate(GameObject object, boolean isEditor) {
        // Forgets the finger, so after re-enabling a new touch must begin inside the rect.
        touchId = -1;
        setState(false);
        Axis axis = getAxis();
        if (axis != null)
            axis.setValue(0, 0);
    }

    /**
     * The Input axis the area writes, or null without an axis name.
     */
    public Axis getAxis() {
        // Looked up by name on every call, not cached.
        return axisName == null || axisName.isEmpty() ? null : Input.getAxis(axisName);
    }

    public void setAxis(Axis axis) {
        // A null axis clears the name, which turns axis output off.
        axisName = axis != null ? axis.getName() : "";
    }

    public String getAxisName() {
        return axisName;
    }

    public void setAxisName(String axisName) {
        this.axisName = axisName;
    }

    @Override
    public Type getType() {
        return Type.SUISlideArea;
    }

    @Override
    public Component clone() {
        SUISlideArea c = new SUISlideArea();
        c.eventEntry = eventEntry.copy();
        c.axisName = axisName;
        return c;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        return new JAVARuntime.SUISlideArea(this);
    }
}
