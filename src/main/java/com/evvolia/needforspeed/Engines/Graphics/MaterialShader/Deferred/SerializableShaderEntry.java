/*
 * Stores material properties as name, type and text so they can be saved with Gson. Binders look
 * an entry up with find or findOrCreate, write a value through the setData overload for its type
 * and read it back through the matching fromData method, so the text formats of the two sides must
 * agree. Colours and vectors are split on commas and come back null unless the number of parts is
 * exact. Texture entries are resolved by path through TextureManager.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One saved material property: a name, a type tag ("Boolean", "Float", "Color", "Vector2",
 * "Texture", "String") and the value as text. Texture entries hold the texture's file path,
 * colours "r,g,b,a" (0..255), vectors "x,y".
 */
public class SerializableShaderEntry {
    @Expose
    public String name;
    @Expose
    public String type;
    @Expose
    public String data;

    /**
     * Leaves every field null, to be filled in afterwards.
     */
    public SerializableShaderEntry() {
    }

    public SerializableShaderEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The name matches ignoring case, as the binders' property lookups do; the type must match
     * exactly. Returns null when absent.
     */
    public static SerializableShaderEntry find(String name, String type, List<SerializableShaderEntry> list) {
        for (int i = 0; i < list.size(); i++) {
            SerializableShaderEntry entry = list.get(i);
            // Null list items and nameless entries are skipped, and type.equals is called on the
            // type argument, so it must not be null. Example: find("Diffuse", "Color") matches the
            // name "diffuse" but not the type "color".
            if (entry != null && entry.name != null && entry.name.equalsIgnoreCase(name) && type.equals(entry.type)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Like find, but an absent entry is created and appended to the list.
     */
    public static SerializableShaderEntry findOrCreate(String name, String type, List<SerializableShaderEntry> list) {
        SerializableShaderEntry entry = find(name, type, list);
        if (entry == null) {
            entry = new SerializableShaderEntry(name, type);
            // Appended at the end, so repeated calls with the same key return this same entry.
            list.add(entry);
        }
        return entry;
    }

    public static void setData(SerializableShaderEntry entry, boolean value) {
        // Written as "true" or "false", which booleanFromData reads back.
        entry.data = Boolean.toString(value);
    }

    public static void setData(SerializableShaderEntry entry, float value) {
        entry.data = Float.toString(value);
    }

    public static void setData(SerializableShaderEntry entry, String value) {
        entry.data = value;
    }

    public static void setData(SerializableShaderEntry entry, ColorINT value) {
        // Example: r 255, g 128, b 0, a 255 is written as "255,128,0,255".
        entry.data = value == null ? null : value.r + "," + value.g + "," + value.b + "," + value.a;
    }

    public static void setData(SerializableShaderEntry entry, Vector2 value) {
        // Float text for each component, for example "1.0,2.5".
        entry.data = value == null ? null : value.x + "," + value.y;
    }

    /**
     * Stores the file path; null clears the entry's data.
     */
    public static void setData(SerializableShaderEntry entry, FileTexture value) {
        entry.data = value == null ? null : value.getFile();
    }

    /**
     * Only file textures can be saved; any other texture, or none, clears the entry's data.
     */
    public static void setData(SerializableShaderEntry entry, JAVARuntime.Texture value) {
        setData(entry, value != null && value.instance instanceof FileTexture ? (FileTexture) value.instance : null);
    }

    public static boolean booleanFromData(SerializableShaderEntry entry) {
        // Any text other than "true" (ignoring case), including null, reads as false.
        return Boolean.parseBoolean(entry.data);
    }

    public static float floatFromData(SerializableShaderEntry entry) {
        // Null or empty data reads as 0; any other text that is not a number throws
        // NumberFormatException.
        return entry.data == null || entry.data.isEmpty() ? 0 : Float.parseFloat(entry.data);
    }

    public static String stringFromData(SerializableShaderEntry entry) {
        return entry.data;
    }

    /**
     * Null when the data holds no colour.
     */
    public static ColorINT colorFromData(SerializableShaderEntry entry) {
        String[] parts = split(entry.data, 4);
        if (parts == null) return null;
        // The parts are integer channels; text that is not an integer throws
        // NumberFormatException.
        JAVARuntime.Color color = new JAVARuntime.Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        // Alpha is set as a fraction; for example, 128 gives about 0.502.
        color.setFloatAlpha(Integer.parseInt(parts[3]) / 255f);
        return color.instance;
    }

    /**
     * Null when the data holds no vector.
     */
    public static Vector2 vec2FromData(SerializableShaderEntry entry) {
        String[] parts = split(entry.data, 2);
        if (parts == null) return null;
        // The parts are parsed as floats; a part that is not a number throws
        // NumberFormatException.
        return new JAVARuntime.Vector2(Float.parseFloat(parts[0]), Float.parseFloat(parts[1])).instance;
    }

    /**
     * Loads (or reuses) the texture named by the entry; null when the entry names no file.
     */
    public static TextureInstance textureFromData(SerializableShaderEntry entry) {
        if (entry.data == null || entry.data.isEmpty()) return null;
        // Empty data counts as no texture rather than as a path.
        return TextureManager.loadTexture(entry.data);
    }

    private static String[] split(String data, int count) {
        if (data == null) return null;
        // Example: " 1, 2" with count 2 gives "1" and "2" after the trim, and "1,2,3" gives null.
        // String.split drops trailing empty parts, so "1,2," also counts as two parts.
        String[] parts = data.split(",");
        if (parts.length != count) return null;
        for (int i = 0; i < count; i++) parts[i] = parts[i].trim();
        return parts;
    }
}
