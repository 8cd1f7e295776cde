/*
 * Wraps an optional Vertex, which counts as loaded once set.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

public class Model
{
    public Model(Vertex vertex)
    {
        this.vertex = vertex;
    }
    public Model(){}

    public Vertex getVertex()
    {
        return this.vertex;
    }

    public boolean isLoaded()
    {
        return vertex!=null;
    }
    public void setVertex(Vertex vertex)
    {
        this.vertex = vertex;
    }

    private Vertex vertex;

    /**
     * The copy holds the same Vertex reference, not a duplicate.
     */
    public Model copy() {return new Model(vertex);}
}
