/*
 * Holds the editable settings of the infinite grid material, a diffuse color and a two-component
 * options vector, and moves them to the GPU and to storage. During deferred binding the base
 * binder runs first, then the two uniforms are uploaded if the shader declares them. saveData and
 * restoreData convert the same two values to and from named serializable entries. copy builds a
 * new binder from copies of both values.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Vector2;

import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttribute;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttributes;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@InternalDisplayableClass
public class InfinityGridBinder extends ShaderBinder {
    /**
     * Defaults to white; it is uploaded as the RGBA float uniform u_diffuseColor and stored under
     * the key "diffuse" with type "Color".
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    /**
     * Defaults to (1, 100) and is stored under the key "options" with type "Vector2".
     */
    @Order(idx = 1)
    public Vector2 options = new Vector2(1, 100);

    /**
     * Each uniform name is looked up in the current shader, and present() is checked before each
     * upload so that a shader lacking the uniform is skipped.
     */
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("u_diffuseColor");
    private final ShaderAttribute optionsAttribute = new ShaderAttribute("u_options");

    private Field[] fields = null;

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        // The base binding runs first and its returned texture count is passed back unchanged,
        // since this binder binds no textures itself.
        int bindDeffered = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);
        if(diffuseAttribute.present(shader))
            GL.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(),
                    diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        // The x component goes through Mathf.clampMin with bound 1.0 and y is sent as is, so the
        // default options upload as (1.0, 100.0).
        if(optionsAttribute.present(shader))
            GL.glUniform2f(optionsAttribute.get(), Mathf.clampMin(1.0F, options.instance.x), options.instance.y);

        return bindDeffered;
    }


    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        // Entries are collected as they are found or created so that the list can be rebuilt from
        // exactly these afterwards.
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();
        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, diffuse.instance);

        SerializableShaderEntry optionsEntry = SerializableShaderEntry.findOrCreate("options", "Vector2", dataList);
        usedEntries.add(optionsEntry);
        SerializableShaderEntry.setData(optionsEntry, options.instance);

        // Clearing only after the lookups keeps the two current entries and drops every other one.
        // For example, a list holding diffuse, options and an extra color entry ends up with only
        // diffuse and options.
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        // The "color" key is tried only when no "diffuse" entry exists. A diffuse entry whose data
        // yields no color leaves the current color in place without trying that fallback.
        SerializableShaderEntry entry = SerializableShaderEntry.find("diffuse", "Color", dataList);
        if(entry != null){
            ColorINT color = SerializableShaderEntry.colorFromData(entry);
            if(color != null)
                diffuse = color.toJAVARuntime();
        }else{
            entry = SerializableShaderEntry.find("color", "Color", dataList);
            if(entry != null){
                ColorINT color = SerializableShaderEntry.colorFromData(entry);
                if(color != null)
                    diffuse = color.toJAVARuntime();
            }
        }
        // Options are replaced only when the entry exists and its data parses to a vector;
        // otherwise the default or previous value stays.
        SerializableShaderEntry optionsEntry = SerializableShaderEntry.find("options", "Vector2", dataList);
        if(optionsEntry != null){
            // The engine vector type is written fully qualified because Vector2 in this file
            // already names the JAVARuntime type.
            com.evvolia.needforspeed.Engines.Engine.Vector.Vector2 vector2 = SerializableShaderEntry.vec2FromData(optionsEntry);
            if(vector2 != null)
                options = vector2.toJAVARuntime();
        }
    }

    @Override
    public boolean isOrderedByZ() {
        return true;
    }

    @Override
    public ShaderBinder copy() {
        // A fresh binder gets its own attribute objects from its initializers and receives the two
        // settings through their copy methods.
        InfinityGridBinder copy = new InfinityGridBinder();
        copy.diffuse = diffuse.copy();
        copy.options = options.copy();
        return copy;
    }
}
