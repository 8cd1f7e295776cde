package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.IgnoreSave;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;

import java.io.Serializable;

/**
 * Marker component with no fields of its own; the static block registers it in ComponentDictionary
 * under the "Utils" menu when the class is initialised.
 */
public class IgnoreSave extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "IgnoreSave";
    public static final Class SERIALIZED_CLASS_TYPE = IgnoreSave.class;

    static {
        ComponentDictionary.add(
                new DefaultComponentInterface() {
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
                        return "Utils";
                    }
                }
        );
    }

    public IgnoreSave() {
        super(SERIALIZED_NAME);
    }
    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
    @Override
    public Type getType() {
        return Type.IgnoreSave;
    }
    /**
     * Returns a fresh instance because there is no state to copy.
     */
    @Override
    public Component clone() {
        return new IgnoreSave();
    }
}
