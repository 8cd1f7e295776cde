/*
 * Gives the engine one binder per shader, with render hooks and named parameter access. The render
 * hooks (preRender, parallelPreRender, the bind methods, afterRender) and the draw-order flags
 * default to doing nothing or to false. saveData, restoreData and copy throw unless a subclass
 * overrides them. Every find and set method scans the same lazily cached array of the runtime
 * class's declared fields, matching on exact field type and a case-insensitive name. "color" also
 * reaches a field named diffuse, and "texture" also reaches a field named albedo. A lookup with no
 * match throws EntryNotFoundException.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Texture;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Material.EntryNotFoundException;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;

import java.lang.reflect.Field;
import java.util.List;

public class ShaderBinder {

    /**
     * Final, so each binder keeps this one argument object for its whole life, though its
     * deferredPass field can still be reassigned.
     */
    public final ParallelPreRenderArgument parallelPreRenderArgument = new ParallelPreRenderArgument();

    public void preRender() {
    }

    public void parallelPreRender(ParallelPreRenderArgument args) {
    }

    /**
     * The default binds nothing and returns texRegCount as given, so 3 in gives 3 out and a caller
     * chaining binders sees the count unchanged.
     */
    public int bindDeffered(Material mat, Shader shader, int texRegCount, ShaderAttributes shaderAttributes) {
        return texRegCount;
    }

    /**
     * Same default as bindDeffered: no bindings, and texRegCount comes back unchanged.
     */
    public int bindPos(Material mat, Shader shader, int texRegCount, ShaderAttributes shaderAttributes) {
        return texRegCount;
    }

    public void afterRender() {

    }

    /**
     * Defaults to false; a subclass must override this to report true.
     */
    public boolean isDrawInFront() {
        return false;
    }

    public boolean isOrderedByZ() {
        return false;
    }

    /**
     * Throws with the subclass's simple name in the message, so any binder that reaches saving
     * must override this.
     */
    public void saveData(List<SerializableShaderEntry> out) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Throws like saveData, so a binder loaded from saved entries needs its own override.
     */
    public void restoreData(List<SerializableShaderEntry> in) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Starts null and is filled on the first find or set call, then shared by all of them.
     * getDeclaredFields returns only fields declared by the runtime class itself, so fields from a
     * superclass are never matched.
     */
    private Field[] fields = null;

    public boolean findBoolean(String key) {
        // Lazy fill; each later call reuses the same array instead of reflecting again.
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // The type must be the primitive boolean; a Boolean wrapper field does not match.
            if (field.getType() == boolean.class) {
                // A key of "Enabled" matches a field named enabled. If two fields differ only in
                // case, the first in the array wins, and getDeclaredFields gives no fixed order.
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        return field.getBoolean(this);
                    } catch (IllegalAccessException e) {
                        // On an access failure the trace is printed and the loop keeps going, so
                        // the call ends in EntryNotFoundException unless a later field matches.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when no boolean field matched the key, or every matching field failed access.
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public void setBoolean(String key, boolean value) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == boolean.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        // Returning right after the write keeps the exception below from firing on
                        // success.
                        field.setBoolean(this, value);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public float findFloat(String key) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Both a plain float field and a FloatSlider field answer to a float key.
            if (field.getType() == float.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        return field.getFloat(this);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } else if (field.getType() == FloatSlider.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        FloatSlider slider = (FloatSlider) field.get(this);
                        // A null slider is read through a temporary FloatSlider(0, 0, 1) that is
                        // not stored, so the field stays null.
                        if (slider == null) {
                            slider = new FloatSlider(0, 0, 1);
                        }
                        return slider.getValue();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public void setFloat(String key, float value) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // A plain float field takes the value directly.
            if (field.getType() == float.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        field.setFloat(this, value);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } else if (field.getType() == FloatSlider.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        FloatSlider slider = (FloatSlider) field.get(this);
                        // Unlike findFloat, a null slider here is replaced by a new one, and the
                        // set below stores it, so a later findFloat reads this value.
                        if (slider == null) {
                            slider = new FloatSlider(0, 0, 1);
                        }
                        slider.setValue(value);
                        // Writes the slider back; when it was already present, this reassigns the
                        // same object.
                        field.set(this, slider);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public ColorINT findColor(String key) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Color.class) {
                // Alias rule: findColor("Color") on a binder with a Color field named diffuse
                // returns diffuse's color.
                if (field.getName().equalsIgnoreCase(key) ||
                        (key.equalsIgnoreCase("color") && field.getName().equalsIgnoreCase("diffuse"))) {
                    try {
                        Color value = (Color) field.get(this);
                        // Returns the wrapped ColorINT held in instance, or null when the field is
                        // null.
                        return value != null ? value.instance : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public void setColor(String key, ColorINT colorINT) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Color.class) {
                if (field.getName().equalsIgnoreCase(key) ||
                        (key.equalsIgnoreCase("color") && field.getName().equalsIgnoreCase("diffuse"))) {
                    try {
                        // A non-null color is stored in its JAVARuntime form; null clears the
                        // field.
                        if (colorINT != null)
                            field.set(this, colorINT.toJAVARuntime());
                        else field.set(this, null);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public Vector2 findVector2(String key) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // The engine's own Vector2 type is returned as stored.
            if (field.getType() == Vector2.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        Vector2 value = (Vector2) field.get(this);
                        return value != null ? value : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A JAVARuntime.Vector2 field is unwrapped to its engine instance, or null when the
            // field is empty.
            if (field.getType() == JAVARuntime.Vector2.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                        return value != null ? value.instance : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public void setVector2(String key, Vector2 vector2) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Vector2.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        // The engine Vector2 reference is stored as passed, so later changes to
                        // that object show through the field.
                        if (vector2 != null)
                            field.set(this, vector2);
                        else field.set(this, null);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (field.getType() == JAVARuntime.Vector2.class) {
                if (field.getName().equalsIgnoreCase(key)) {
                    try {
                        // A JAVARuntime.Vector2 field gets the converted form of the argument.
                        if (vector2 != null)
                            field.set(this, vector2.toJAVARuntime());
                        else field.set(this, null);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public TextureInstance findTexture(String key) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                // Alias rule: findTexture("texture") also matches a Texture field named albedo.
                if (field.getName().equalsIgnoreCase(key) ||
                        (key.equalsIgnoreCase("texture") && field.getName().equalsIgnoreCase("albedo"))) {
                    try {
                        Texture tex = (Texture) field.get(this);
                        // Returns the underlying TextureInstance, or null when the field is empty.
                        return tex != null ? tex.instance : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public void setTexture(String key, TextureInstance texture) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(key) ||
                        (key.equalsIgnoreCase("texture") && field.getName().equalsIgnoreCase("albedo"))) {
                    try {
                        if (texture != null)
                            field.set(this, texture.toJAVARuntime());
                        else field.set(this, null);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public String findTextureFile(String key) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(key) ||
                        (key.equalsIgnoreCase("texture") && field.getName().equalsIgnoreCase("albedo"))) {
                    try {
                        Texture tex = (Texture) field.get(this);
                        // Only file-backed textures have a path; an empty field or another kind of
                        // texture gives null, not an exception.
                        if (tex != null)
                            if (tex.instance instanceof FileTexture) {
                                FileTexture fileTexture = (FileTexture) tex.instance;
                                return fileTexture.getFile();
                            } else return null;
                        else return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    public void setTextureFile(String key, String file) {
        if (fields == null) {
            fields = getClass().getDeclaredFields();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(key) ||
                        (key.equalsIgnoreCase("texture") && field.getName().equalsIgnoreCase("albedo"))) {
                    try {
                        Texture texture = (Texture) field.get(this);
                        // If the field already holds a FileTexture whose file equals the argument,
                        // the method returns early and nothing is reloaded.
                        if (texture != null)
                            if (texture.instance instanceof FileTexture) {
                                FileTexture fileTexture = (FileTexture) texture.instance;
                                if (fileTexture.getFile().equals(file))
                                    return;
                            }

                        // A null or empty path clears the field instead of loading.
                        if (file == null || file.isEmpty())
                            field.set(this, null);
                        else {
                            // Any other path is loaded through TextureManager and stored in its
                            // JAVARuntime form.
                            TextureInstance tex = TextureManager.loadTexture(file);
                            field.set(this, tex.toJAVARuntime());
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + key);
    }

    /**
     * Defaults to the runtime class, the same class whose declared fields every lookup above
     * scans.
     */
    public Class getInspectorClass() {
        return getClass();
    }

    /**
     * Throws unless overridden, so copying needs a subclass implementation.
     */
    public ShaderBinder copy() {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Carries the data handed to parallelPreRender; each binder owns one through its
     * parallelPreRenderArgument field.
     */
    public static class ParallelPreRenderArgument {

        /**
         * A public, non-final field, so it can be set on the shared argument object before
         * parallelPreRender is called.
         */
        public RenderPass deferredPass;

    }

    public interface InflateListener {

        void onValueChanged();

        void refresh();

    }

}
