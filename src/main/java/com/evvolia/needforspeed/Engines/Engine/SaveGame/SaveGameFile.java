/*
 * Stores named values in one list of key/value pairs per type (string, float, int, Vector3,
 * Vector2, Quaternion, color), and is the object SaveGame turns into JSON. Each type has the same
 * save, delete, search and list-getter methods. save updates the pair found by key or appends a
 * new one, so it never adds a second pair for a key it can find, while the same key can live
 * independently in different type lists. Other methods reach the lists only through the getters,
 * which create a list when the field is null.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SaveGameFile implements Serializable {

    /**
     * These fields have no initializers, so a list absent from loaded JSON stays null until its
     * getter creates it; that is why every method goes through the getters.
     */
    @Expose public List<StringPair> stringList;
    @Expose public List<FloatPair> floatList;
    @Expose public List<IntPair> intList;
    @Expose public List<Vector3Pair> vector3List;
    @Expose public List<Vector2Pair> vector2List;
    @Expose public List<QuaternionPair> quaternionList;
    @Expose public List<ColorPair> colorList;

    /**
     * Goes through the getters, so lists that are still null are created empty instead of throwing
     * a NullPointerException.
     */
    public void clear() {
        getStringList().clear();
        getFloatList().clear();
        getIntList().clear();
        getVector3List().clear();
        getVector2List().clear();
        getQuaternionList().clear();
        getColorList().clear();
    }

    /**
     * An existing pair is updated through setValue; a new pair is appended at the end only when
     * the key is not found.
     */
    public void save(String key, String value) {
        StringPair pair = searchString(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getStringList().add(new StringPair(key, value));
        }
    }

    /**
     * Deleting a key that is absent does nothing.
     */
    public void deleteString(String key) {
        StringPair pair = searchString(key);
        if (pair != null) {
            getStringList().remove(pair);
        }
    }

    /**
     * Linear scan in list order that returns the first pair whose stored key equals the argument,
     * or null; a null argument never matches.
     */
    public StringPair searchString(String key) {
        for (StringPair pair : getStringList()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    /**
     * The returned list is the live field, so anything added or removed through it changes the
     * file's contents directly.
     */
    public List<StringPair> getStringList() {
        if (stringList == null) stringList = new LinkedList<>();
        return stringList;
    }

    /**
     * Follows the same update-or-append rule as the string overload. Overloads are picked by
     * argument type, so save(key, 5) goes to the int list and save(key, 5f) to the float list.
     */
    public void save(String key, float value) {
        FloatPair pair = searchFloat(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getFloatList().add(new FloatPair(key, value));
        }
    }

    public void deleteFloat(String key) {
        FloatPair pair = searchFloat(key);
        if (pair != null) {
            getFloatList().remove(pair);
        }
    }

    public FloatPair searchFloat(String key) {
        for (FloatPair pair : getFloatList()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    public List<FloatPair> getFloatList() {
        if (floatList == null) floatList = new LinkedList<>();
        return floatList;
    }

    public void save(String key, int value) {
        IntPair pair = searchInt(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getIntList().add(new IntPair(key, value));
        }
    }

    public void deleteInt(String key) {
        IntPair pair = searchInt(key);
        if (pair != null) {
            getIntList().remove(pair);
        }
    }

    public IntPair searchInt(String key) {
        for (IntPair pair : getIntList()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    public List<IntPair> getIntList() {
        if (intList == null) intList = new LinkedList<>();
        return intList;
    }

    public void save(String key, Vector3 value) {
        Vector3Pair pair = searchVector3(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getVector3List().add(new Vector3Pair(key, value));
        }
    }

    public void deleteVector3(String key) {
        Vector3Pair pair = searchVector3(key);
        if (pair != null) {
            getVector3List().remove(pair);
        }
    }

    /**
     * Lookups scan only the Vector3 list, so a key saved with a Vector2 value is not found here.
     */
    public Vector3Pair searchVector3(String key) {
        for (Vector3Pair pair : getVector3List()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    public List<Vector3Pair> getVector3List() {
        if (vector3List == null) vector3List = new LinkedList<>();
        return vector3List;
    }

    public void save(String key, Vector2 value) {
        Vector2Pair pair = searchVector2(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getVector2List().add(new Vector2Pair(key, value));
        }
    }

    public void deleteVector2(String key) {
        Vector2Pair pair = searchVector2(key);
        if (pair != null) {
            getVector2List().remove(pair);
        }
    }

    public Vector2Pair searchVector2(String key) {
        for (Vector2Pair pair : getVector2List()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    public List<Vector2Pair> getVector2List() {
        if (vector2List == null) vector2List = new LinkedList<>();
        return vector2List;
    }

    public void save(String key, Quaternion value) {
        QuaternionPair pair = searchQuaternion(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getQuaternionList().add(new QuaternionPair(key, value));
        }
    }

    public void deleteQuaternion(String key) {
        QuaternionPair pair = searchQuaternion(key);
        if (pair != null) {
            getQuaternionList().remove(pair);
        }
    }

    public QuaternionPair searchQuaternion(String key) {
        for (QuaternionPair pair : getQuaternionList()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    public List<QuaternionPair> getQuaternionList() {
        if (quaternionList == null) quaternionList = new LinkedList<>();
        return quaternionList;
    }

    public void save(String key, ColorINT value) {
        ColorPair pair = searchColor(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getColorList().add(new ColorPair(key, value));
        }
    }

    public void deleteColor(String key) {
        ColorPair pair = searchColor(key);
        if (pair != null) {
            getColorList().remove(pair);
        }
    }

    public ColorPair searchColor(String key) {
        for (ColorPair pair : getColorList()) if (pair.getKey().equals(key)) return pair;
        return null;
    }

    /**
     * Every list getter follows the same null-to-empty rule, and clear() relies on it for each
     * list.
     */
    public List<ColorPair> getColorList() {
        if (colorList == null) colorList = new LinkedList<>();
        return colorList;
    }
}
