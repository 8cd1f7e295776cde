/*
 * Keeps an edge-detecting pressed state for subclasses, which call setState once per frame with
 * the current reading, and holds the exposed SUIEventEntry that picks the rect they test. Only the
 * entry is serialized; the state fields start false.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.google.gson.annotations.Expose;

/**
 * Base of the components that take touches on a rect (SUIButton, SUISlideArea): where they listen,
 * and their pressed state, whose isDown and isUp are true on the frame it changes.
 */
public abstract class SUITouchComponent extends Component {

    @Expose
    protected SUIEventEntry eventEntry = new SUIEventEntry();

    private boolean pressed, down, up;

    public SUITouchComponent(String serializedName) {
        super(serializedName);
    }

    /**
     * Takes the state of this frame.
     */
    protected void setState(boolean now) {
        // Example: readings false, true, true, false give down on the second frame, neither on the
        // third and up on the fourth. Both flags compare against pressed before it is overwritten,
        // so this order matters.
        down = now && !pressed;
        up = !now && pressed;
        pressed = now;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }
}
