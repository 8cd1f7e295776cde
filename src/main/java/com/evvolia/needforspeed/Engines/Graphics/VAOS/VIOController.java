/*
 * Creates VIOs. It gets a GL buffer name, wraps it in a VIO, binds it to GL_ELEMENT_ARRAY_BUFFER,
 * uploads the indices with the triangle count, then unbinds. Unlike VBOController, neither
 * overload checks the buffer for null.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import java.nio.IntBuffer;

public class VIOController {

    public static VIO createVIO(VBIDController idController , NativeIntBuffer buffer , int triangleQuantity){
        int vioID = createVioID(idController);
        VIO vio = new VIO(vioID);
        bindVIO(vio);
        vio.storeIndices(buffer , triangleQuantity);
        unbindVIO();
        return vio;
    }

    public static VIO createVIO(VBIDController idController , IntBuffer buffer , int triangleQuantity){
        int vioID = createVioID(idController);
        VIO vio = new VIO(vioID);
        bindVIO(vio);
        vio.storeIndices(buffer , triangleQuantity);
        unbindVIO();
        return vio;
    }

    public static void bindVIO(VIO index){
        GL.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER , index.getVioID());
    }

    public static void unbindVIO(){
        // Binding 0 leaves no element buffer bound after the upload.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER , 0);
    }

    /**
     * Returns whatever GL.glGenBuffers leaves in id[0]; the counter value only fills the array
     * first.
     */
    private static int createVioID(VBIDController idController){
        int vioID = idController.generateNewID();
        int[] id = new int[]{vioID};
        GL.glGenBuffers(1, id, 0);
        return id[0];
    }
}
