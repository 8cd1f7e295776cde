/*
 * Stores a triangle as three corner vectors plus a normal. All four are exposed for Gson, and
 * cloning copies each vector.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Triangle implements Serializable
{
    @Expose
    public Vector3 v0;

    @Expose
    public Vector3 v1;

    @Expose
    public Vector3 v2;

    @Expose
    public Vector3 normal;

    public Triangle()
    {
        // Every field gets its own Vector3, so later edits to one corner don't touch another.
        v0 = new Vector3();
        v1 = new Vector3();
        v2 = new Vector3();
        normal = new Vector3();
    }

    public Triangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 normal)
    {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        this.normal = normal;
    }

    @Override
    public String toString()
    {
        return "tri "+v0.toString(2)+" | "+v1.toString(2)+" | "+v2.toString(2)+" | "+normal.toString(2);
    }

    @Override
    public Triangle clone()
    {
        // Calls clone on each vector rather than reusing the original references.
        return new Triangle(v0.clone(), v1.clone(), v2.clone(), normal.clone());
    }
}
