/*
 * Splits a flat triangle index array into Parts of at most trianglePerChunck triangles, or wraps a
 * native buffer as a single Part. The chunk size used is recorded, so that isValideCHunkSize can
 * compare it against the current constant.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Indices implements Serializable
{
    public final int trianglePerChunck = 2048*2048*8;

    @Expose
    public int createdWithChunkSise;

    /**
     * True only when the last split used the current constant; a value never set by split stays 0
     * and gives false.
     */
    public boolean isValideCHunkSize(){return createdWithChunkSise==trianglePerChunck;}

    public void invalidateBuffers()
    {
        for (Part part :
                parts) {
            part.invalidateBuffers();
        }
    }

    public void split(int[] array)
    {
        createdWithChunkSise=trianglePerChunck;
        getParts().clear();
        // Steps three indices per triangle: for length 9, one Part of 3 triangles; length 0 leaves
        // no parts.
        for (int i = 0; i < array.length; i+=trianglePerChunck*3) {
            int end = Math.min(array.length, i+trianglePerChunck*3);

            Part part = new Part(Arrays.copyOfRange(array, i, end));
            addPart(part);
        }
    }



    public void split(NativeIntBuffer buffer)
    {
        createdWithChunkSise=trianglePerChunck;
        getParts().clear();
        Part part = new Part(buffer);
        addPart(part);
    }

    public void addPart(Part part)
    {
        getParts().add(part);
    }

    /**
     * Recreates the list when parts is null, so callers never receive null.
     */
    public List<Part> getParts()
    {
        if(parts==null){parts = new LinkedList<Part>();}
        return parts;
    }

    @Expose public List<Part> parts = new LinkedList<Part>();
}
