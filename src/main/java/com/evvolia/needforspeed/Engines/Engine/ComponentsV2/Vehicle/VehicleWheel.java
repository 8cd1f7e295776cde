/*
 * A vehicle wheel component. Its role, Physics or Model, is saved; the torque and steer values
 * live only at runtime and go through the setters and getters. Scripts reach it through the
 * JAVARuntime.VehicleWheel wrapper that newRuntime creates around this instance.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Vehicle;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.google.gson.annotations.Expose;

/**
 * A wheel of a vehicle. A Physics wheel takes the drive torque and steer angle (degrees) that the
 * physics applies; a Model wheel is the visible wheel, moved by the physics each frame.
 */
public class VehicleWheel extends Component {

    public static final String SERIALIZED_NAME = "VehicleWheel";
    public static final Class SERIALIZED_CLASS_TYPE = VehicleWheel.class;

    static {
        // Runs when the class loads and registers the class in ComponentDictionary under
        // SERIALIZED_NAME, listed in the "Vehicle" menu.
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
                return "Vehicle";
            }
        });
    }

    /**
     * This nested Type hides Component.Type inside the class, which is why getType has to name
     * Component.Type in full.
     */
    public enum Type {
        Physics,
        Model
    }

    @Expose
    public Type type = Type.Physics;

    /**
     * Not exposed, so torque and steer are neither saved nor copied by clone. A new wheel starts
     * at 0 for both.
     */
    private float torque;
    private float steer;

    public VehicleWheel() {
        super(SERIALIZED_NAME);
    }

    public float getTorque() {
        return torque;
    }

    public void setTorque(float torque) {
        this.torque = torque;
    }

    public float getSteer() {
        return steer;
    }

    public void setSteer(float steer) {
        this.steer = steer;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.VehicleWheel;
    }

    @Override
    public Component clone() {
        // Copies only the role. The clone's torque and steer start at 0.
        VehicleWheel c = new VehicleWheel();
        c.type = type;
        return c;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        // The wrapper is built around this instance, so changes made through it reach this wheel.
        return new JAVARuntime.VehicleWheel(this);
    }
}
