/*
 * Copies a float or int array into a new native buffer of exactly that length, rewound so it reads
 * or writes from the start.
 */
package com.evvolia.needforspeed.Engines.Native;

import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

/**
 * Native buffers filled from Java arrays.
 */
public class BufferUtils {

    public static NativeFloatBuffer createNativeFloatBuffer(float[] values) {
        NativeFloatBuffer buffer = new NativeFloatBuffer(values.length);
        buffer.toFloatBuffer().put(values);
        // The bulk put leaves the position at the end; this rewind lets the next put or upload
        // start at 0.
        buffer.position(0);
        return buffer;
    }

    public static NativeIntBuffer createNativeIntBuffer(int[] values) {
        NativeIntBuffer buffer = new NativeIntBuffer(values.length);
        buffer.toIntBuffer().put(values);
        buffer.position(0);
        return buffer;
    }
}
