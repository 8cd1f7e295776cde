/*
 * Holds a fill amount and its maximum as Gson-exposed floats and gives scripts access through a
 * JAVARuntime.SUIProgressBar wrapper. The static block registers the class in ComponentDictionary
 * under the SupremeUI menu.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.google.gson.annotations.Expose;

/**
 * A bar over its object's rect, filled by value out of maxValue.
 */
public class SUIProgressBar extends Component {

    public static final String SERIALIZED_NAME = "SUIProgressBar";
    public static final Class SERIALIZED_CLASS_TYPE = SUIProgressBar.class;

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

    /**
     * With the defaults, the fill is 0 out of 100.
     */
    @Expose
    private float value = 0;
    @Expose
    private float maxValue = 100;

    public SUIProgressBar() {
        super(SERIALIZED_NAME);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Stored as given, with no clamping, so the value may lie outside 0 to maxValue.
        this.value = value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        // Stored as given; a zero or negative maximum is accepted.
        this.maxValue = maxValue;
    }

    @Override
    public Type getType() {
        return Type.SUIProgressBar;
    }

    @Override
    public Component clone() {
        // Copies both numbers, so the clone starts with the same fill and is then independent.
        SUIProgressBar c = new SUIProgressBar();
        c.value = value;
        c.maxValue = maxValue;
        return c;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        return new JAVARuntime.SUIProgressBar(this);
    }
}
