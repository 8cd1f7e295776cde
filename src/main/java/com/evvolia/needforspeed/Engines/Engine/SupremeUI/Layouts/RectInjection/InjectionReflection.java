/*
 * Reads and writes named settings on a SUILayoutInjection through Java reflection, so callers can
 * address an entry by a string instead of a typed member. Every method scans the array returned by
 * injection.getFields(), compares names case-insensitively, acts on the first match and returns,
 * or throws NoSuchFieldException when nothing matches. The int and float accessors match the name
 * exactly. The unit-type accessors accept the name with or without a trailing "UnitType", and the
 * anchor accessors accept it with or without a trailing "Anchor". Anchor fields are never
 * replaced: the accessors read the anchor object already stored in the field and get or set its
 * target or constraintTarget.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.SUIAnchorObject;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils.SUIUnit;

import java.lang.reflect.Field;

public class InjectionReflection {

    /**
     * Uses Field.setInt, so the matched field must be a primitive that accepts an int by widening
     * (int, long, float or double), otherwise reflection throws IllegalArgumentException. A name
     * of "x" also matches a field named "X".
     */
    public static void setInt(SUILayoutInjection injection, String fieldName, int value) throws Exception {
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase(fieldName)) {
                field.setInt(injection, value);
                return;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Field.setFloat only widens to float or double fields, so an int field with the requested
     * name raises IllegalArgumentException rather than being rounded.
     */
    public static void setFloat(SUILayoutInjection injection, String fieldName, float value) throws Exception {
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase(fieldName)) {
                field.setFloat(injection, value);
                return;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * The endsWith test is case-sensitive while the name match is not: "width" and "widthUnitType"
     * both reach a field named widthUnitType, but "widthunittype" is searched for as
     * "widthunittypeUnitType".
     */
    public static void setUnitType(SUILayoutInjection injection, String fieldName, SUIUnit.UnitType unitValue) throws Exception {
        boolean xml = fieldName.endsWith("UnitType");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // && binds tighter than ||, so this reads (xml and exact name) or (not xml and name
            // plus suffix), and only one branch can apply for a given input.
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "UnitType")) {
                field.set(injection, unitValue);
                return;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Casts whatever the field holds to SUIAnchorObject and calls set(target) on it, so the field
     * must already contain an anchor object; a null field gives a NullPointerException and another
     * type a ClassCastException. Both "left" and "leftAnchor" address a field named leftAnchor.
     */
    public static void setAnchorObject(SUILayoutInjection injection, String fieldName, GameObject target) throws Exception {
        boolean xml = fieldName.endsWith("Anchor");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "Anchor")) {
                SUIAnchorObject object = (SUIAnchorObject) field.get(injection);
                object.set(target);
                return;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Same lookup as setAnchorObject, but the stored object must be a VerticalSUIAnchorObject, and
     * only its public constraintTarget is overwritten; the anchored GameObject is left untouched.
     */
    public static void setVerticalAnchorType(SUILayoutInjection injection, String fieldName, SUIConstraintInjection.VerticalConstraintTarget target) throws Exception {
        boolean xml = fieldName.endsWith("Anchor");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "Anchor")) {
                VerticalSUIAnchorObject object = (VerticalSUIAnchorObject) field.get(injection);
                object.constraintTarget = target;
                return;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Mirror of setVerticalAnchorType for a HorizontalSUIAnchorObject, replacing only its
     * constraintTarget.
     */
    public static void setHorizontalAnchorType(SUILayoutInjection injection, String fieldName, SUIConstraintInjection.HorizontalConstraintTarget target) throws Exception {
        boolean xml = fieldName.endsWith("Anchor");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "Anchor")) {
                HorizontalSUIAnchorObject object = (HorizontalSUIAnchorObject) field.get(injection);
                object.constraintTarget = target;
                return;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Field.getInt accepts byte, short, char and int fields; a long or float field with the
     * matching name throws IllegalArgumentException.
     */
    public static int getInt(SUILayoutInjection injection, String fieldName) throws Exception {
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase(fieldName)) {
                return field.getInt(injection);
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Field.getFloat widens any integral or float field, so an int field holding 3 comes back as
     * 3.0f.
     */
    public static float getFloat(SUILayoutInjection injection, String fieldName) throws Exception {
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase(fieldName)) {
                return field.getFloat(injection);
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Same suffix rule as setUnitType; the stored value is returned after a cast to
     * SUIUnit.UnitType.
     */
    public static SUIUnit.UnitType getUnitType(SUILayoutInjection injection, String fieldName) throws Exception {
        boolean xml = fieldName.endsWith("UnitType");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "UnitType")) {
                return (SUIUnit.UnitType) field.get(injection);
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Returns the anchor's getObject() result rather than the SUIAnchorObject itself.
     */
    public static GameObject getAnchorObject(SUILayoutInjection injection, String fieldName) throws Exception {
        boolean xml = fieldName.endsWith("Anchor");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "Anchor")) {
                SUIAnchorObject object = (SUIAnchorObject) field.get(injection);
                return object.getObject();
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Returns the constraintTarget read straight from the stored VerticalSUIAnchorObject, using
     * the same "Anchor" suffix rule.
     */
    public static SUIConstraintInjection.VerticalConstraintTarget getVerticalAnchorType(SUILayoutInjection injection, String fieldName) throws Exception {
        boolean xml = fieldName.endsWith("Anchor");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "Anchor")) {
                VerticalSUIAnchorObject object = (VerticalSUIAnchorObject) field.get(injection);
                return object.constraintTarget;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

    /**
     * Horizontal counterpart, reading constraintTarget from a HorizontalSUIAnchorObject.
     */
    public static SUIConstraintInjection.HorizontalConstraintTarget getHorizontalAnchorType(SUILayoutInjection injection, String fieldName) throws Exception {
        boolean xml = fieldName.endsWith("Anchor");
        Field[] fields = injection.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (xml && field.getName().equalsIgnoreCase(fieldName) || !xml && field.getName().equalsIgnoreCase(fieldName + "Anchor")) {
                HorizontalSUIAnchorObject object = (HorizontalSUIAnchorObject) field.get(injection);
                return object.constraintTarget;
            }
        }

        throw new NoSuchFieldException("the entry " + fieldName + " cannot be found at this SUIRect");
    }

}
