/*
 * Holds one chunk of triangle indices, either as an int array or as a native buffer. The buffer is
 * built lazily from the array, and it can be dropped again and rebuilt.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Native.BufferUtils;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Part implements Serializable
{
    public Part(int[] array)
    {
        this.array = array;
        this.triangleCount = array.length / 3;
    }

    public Part(NativeIntBuffer intBuffer)
    {
        this.intBuffer = intBuffer;
        this.triangleCount = intBuffer.capacity() / 3;
        // No array backs this buffer, so invalidating it would leave nothing to rebuild from.
        this.dontInvalidateBuffers = true;
    }

    public void invalidateBuffers()
    {
        if(!dontInvalidateBuffers && array != null)
        {
            // Dropped only when the array can recreate it on the next getIntBuffer call.
            intBuffer = null;
        }
    }

    public NativeIntBuffer getIntBuffer()
    {
        if(intBuffer == null)
        {
            if(array != null)
            {
                // Recomputed here because transient triangleCount is 0 after deserialization.
                triangleCount = array.length / 3;
                intBuffer = BufferUtils.createNativeIntBuffer(array);
            }
        }
        return intBuffer;
    }

    /**
     * Transient fields are skipped by Java serialization and, by default, by Gson; only array
     * persists.
     */
    public transient boolean dontInvalidateBuffers;

    public transient int triangleCount;
    public transient NativeIntBuffer intBuffer;

    @Expose
    public int[] array;
}
