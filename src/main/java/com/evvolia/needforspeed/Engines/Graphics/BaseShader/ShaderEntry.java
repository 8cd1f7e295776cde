/*
 * Describes one configurable shader input: its kind, the identifier used in shader code
 * (codeName), a display name and a default value. The type field says which default field is
 * meaningful. The single-default constructors set type from the argument's Java type, while the
 * two general constructors take it explicitly.
 */
package com.evvolia.needforspeed.Engines.Graphics.BaseShader;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

public class ShaderEntry {
    public Type type;
    public String codeName;
    public String name;
    public String defaultTexture    = null;
    public ColorINT defaultColor    = null;
    public Vector2 defaultVector2   = null;
    public Vector3 defaultVector3   = null;
    public float defaultFloat       = 0;

    public enum Type{
        Texture, Color, Vector2, Vector3, Notetext, Float
    }

    /**
     * Leaves every default at null or 0 whatever the type, so a Texture entry made this way has no
     * default texture.
     */
    public ShaderEntry(Type type, String codeName, String name){
        this.type       = type;
        this.codeName   = codeName;
        this.name       = name;
    }

    public ShaderEntry(Type type, String codeName, String name, String defaultTexture, ColorINT defaultColor, Vector2 defaultVector2, Vector3 defaultVector3, float defaultFloat){
        this.type           = type;
        this.codeName       = codeName;
        this.name           = name;
        this.defaultTexture = defaultTexture;
        this.defaultColor   = defaultColor;
        this.defaultVector2 = defaultVector2;
        this.defaultVector3 = defaultVector3;
        this.defaultFloat   = defaultFloat;
    }

    /**
     * These overloads differ only in the third parameter type, so a literal null there is
     * ambiguous and will not compile; cast it to pick the overload.
     */
    public ShaderEntry(String codeName, String name, String defaultTexture){
        this.codeName       = codeName;
        this.name           = name;
        this.defaultTexture = defaultTexture;
        this.type           = Type.Texture;
    }

    public ShaderEntry(String codeName, String name, ColorINT defaultColor){
        this.codeName       = codeName;
        this.name           = name;
        this.defaultColor   = defaultColor;
        this.type           = Type.Color;
    }

    public ShaderEntry(String codeName, String name, Vector2 defaultVector2){
        this.codeName       = codeName;
        this.name           = name;
        this.defaultVector2 = defaultVector2;
        this.type           = Type.Vector2;
    }

    public ShaderEntry(String codeName, String name, Vector3 defaultVector3){
        this.codeName       = codeName;
        this.name           = name;
        this.defaultVector3 = defaultVector3;
        this.type           = Type.Vector3;
    }

    public ShaderEntry(String codeName, String name, float defaultFloat){
        this.codeName       = codeName;
        this.name           = name;
        this.defaultFloat   = defaultFloat;
        this.type           = Type.Float;
    }

    /**
     * Notetext entries carry no default; every default field keeps its initial null or 0.
     */
    public ShaderEntry(String codeName, String name){
        this.codeName       = codeName;
        this.type           = Type.Notetext;
        this.name           = name;
    }

    public boolean isSendOnShadowMap(){
        return false;
    }

    public ShaderEntry setSendOnShadowMap(boolean sendOnShadowMap){
        return this;
    }

    /**
     * Copies field references, so the clone shares the same ColorINT, Vector2 and Vector3 objects
     * as the original, not copies of them.
     */
    @Override
    public ShaderEntry clone(){
        return new ShaderEntry(this.type, this.codeName, this.name, this.defaultTexture, this.defaultColor, this.defaultVector2, this.defaultVector3, this.defaultFloat);
    }
}
