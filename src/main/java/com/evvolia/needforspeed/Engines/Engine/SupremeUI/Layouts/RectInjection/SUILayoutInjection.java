/*
 * Copies parameters generically by reflection, so a subclass needs only public fields and a
 * no-argument constructor.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection;

import java.lang.reflect.Field;

/**
 * The layout parameters a rect gives to the layout that holds it. Each layout type has its own
 * subclass; its public fields are the parameters, read and written by name through
 * InjectionReflection.
 */
public abstract class SUILayoutInjection {

    public Field[] getFields() {
        // getFields lists public fields only, inherited ones included, so non-public state is
        // neither listed nor copied.
        return getClass().getFields();
    }

    /**
     * A new injection of the same type with the same parameter values.
     */
    public SUILayoutInjection copy() {
        try {
            // A subclass without an accessible no-argument constructor makes this throw, wrapped
            // in a RuntimeException.
            SUILayoutInjection copy = getClass().getDeclaredConstructor().newInstance();
            for (Field field : getFields())
                field.set(copy, field.get(this));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
