/*
 * Creates VBOs. It gets a GL buffer name, wraps it in a VBO (which registers it for cleanup),
 * binds it to GL_ARRAY_BUFFER, uploads the data and unbinds. A null buffer returns null before any
 * name is generated. getEmptyVBO caches one shared VBO built from Mathf.getEmptyFB.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class VBOController {
    /**
     * Created on first request with that caller's idController; later callers' controllers are not
     * used.
     */
    private static VBO emptyVBO = null;

    public static VBO createVBO(VBIDController idController, NativeFloatBuffer buffer) {
        if(buffer != null) {
            int vboID = createVboID(idController);
            VBO vbo = new VBO(vboID);
            bindVBO(vbo);
            vbo.storeVertices(buffer);
            unbindVAO();
            return vbo;
        }
        return null;
    }

    public static VBO createVBO(VBIDController idController, FloatBuffer buffer) {
        if(buffer != null) {
            int vboID = createVboID(idController);
            VBO vbo = new VBO(vboID);
            bindVBO(vbo);
            vbo.storeVertices(buffer);
            unbindVAO();
            return vbo;
        }
        return null;
    }

    public static VBO createVBO(VBIDController idController, IntBuffer buffer) {
        if(buffer != null) {
            int vboID = createVboID(idController);
            VBO vbo = new VBO(vboID);
            bindVBO(vbo);
            vbo.storeVertices(buffer);
            unbindVAO();
            return vbo;
        }
        return null;
    }

    public static VBO getEmptyVBO(VBIDController idController){
        if(emptyVBO == null){
            // If this yields null, createVBO returns null and emptyVBO stays null, so the next
            // call tries again.
            emptyVBO = createVBO(idController , Mathf.getEmptyFB());
        }
        return emptyVBO;
    }

    public static void bindVBO(VBO vbo){
        GL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.getVboID());
    }

    /**
     * Binds 0 to GL_ARRAY_BUFFER, so no array buffer stays bound after an upload.
     */
    public static void unbindVAO(){
        GL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The value returned is whatever GL.glGenBuffers leaves in id[0]; the counter value from
     * generateNewID is only the array's starting content.
     */
    private static int createVboID(VBIDController idController){
        int vboID = idController.generateNewID();
        int[] id = new int[]{vboID};
        GL.glGenBuffers(1, id, 0);
        return id[0];
    }
}
