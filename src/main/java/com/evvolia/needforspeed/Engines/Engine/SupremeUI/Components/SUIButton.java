/*
 * Each frame, preUpdate asks the event entry for the target rect and reports pressed when any
 * current touch lies inside it. Any finger counts, including one that slid in after going down
 * elsewhere. When the component is disabled or detached the state is forced to false, so a bound
 * key is released. The static block registers the class in ComponentDictionary under the SupremeUI
 * menu.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Input.Input;
import com.google.gson.annotations.Expose;

/**
 * A touch button over a rect. It is pressed while a finger lies on the rect; isDown and isUp are
 * true on the frame that changes. With a keyName, it also holds the Input key of that name, so
 * scripts can read it as a key; the key takes the button's state at the next frame.
 */
public class SUIButton extends SUITouchComponent {

    public static final String SERIALIZED_NAME = "SUIButton";
    public static final Class SERIALIZED_CLASS_TYPE = SUIButton.class;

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
    public String keyName = "";

    public SUIButton() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void preUpdate(GameObject object, boolean isEditor) {
        boolean touched = false;
        SUIRect rect = eventEntry.getTargetRect(object);
        if (rect != null) {
            // Tests each touch's current position, not where it began.
            for (Input.Touch touch : Input.getTouches()) {
                if (rect.contains(touch.x, touch.y)) {
                    touched = true;
                    break;
                }
            }
        }
        setState(touched);
    }

    @Override
    public void disabledPreUpdate(GameObject object, boolean isEditor) {
        // Releasing here keeps a bound key from staying pressed while the component is disabled.
        setState(false);
    }

    @Override
    public void onDetach() {
        setState(false);
    }

    @Override
    protected void setState(boolean now) {
        super.setState(now);
        if (keyName != null && !keyName.isEmpty())
            Input.getKey(keyName).setPressed(now);
    }

    @Override
    public Type getType() {
        return Type.SUIButton;
    }

    @Override
    public Component clone() {
        SUIButton c = new SUIButton();
        // The event entry is deep-copied, so the clone's target can change independently; the
        // clone's pressed state starts cleared.
        c.eventEntry = eventEntry.copy();
        c.keyName = keyName;
        return c;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        return new JAVARuntime.SUIButton(this);
    }
}
