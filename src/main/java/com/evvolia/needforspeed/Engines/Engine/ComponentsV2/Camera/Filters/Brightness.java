package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

import JAVARuntime.FilterBrightness;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.google.gson.annotations.Expose;

/** Brightness filter.
 * */
public class Brightness extends Filter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "Brightness";
    FilterBrightness run;
    // OPTIONS
    public @Expose float strength = .1f;

    // NO SERIALIZED FIELDS
    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    public Brightness() { super(SERIALIZED_NAME); }

    @Override
    public String getTittle() { return SERIALIZED_NAME; }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // Create filter's frameBuffer
        if(camera.filtersFBO == null){
            camera.filtersFBO = new FrameBuffer(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        }
        camera.filtersFBO.bind(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        // Only depth is cleared; the full-screen quad overwrites every colour pixel.
        glClear(GL_DEPTH_BUFFER_BIT);

        // Generates Full Screen Quad and set shader to it
        if(fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "FSQPos/brightness");
        }
        int program = fsq.getProgram();
        // The program must be in use before glUniform1f, which writes to the current program.
        glUseProgram(program);
        int strength_loc = glGetUniformLocation(program, "u_strength");
        glUniform1f(strength_loc, strength);
        // Draw a FSQ texture with normal blend
        setNormalBlend();
        // Renders from the camera texture into filtersFBO rather than in place, since OpenGL
        // leaves sampling and writing the same texture undefined.
        fsq.draw(cameraFBO.getColorTexture(), 1, 1, 0, 0);
        // Returns filtered texture to camera fbo
        drawToCamera(cameraFBO, camera);
    }

    /** This method is used to draw the new texture into camera's frameBuffer
     * It initialize the toCameraFSQ if it doesn't
     * @param cameraFBO Camera's to update frameBuffer
     * @param camera Camera's to update frameBuffer
     * */
    private void drawToCamera(FrameBuffer cameraFBO, Camera camera){
        if(toCameraFSQ == null){
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }
        // Rebinding the camera FBO makes the copy write there, not into filtersFBO, which is being
        // sampled.
        cameraFBO.bind();
        glClear(GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    @Override
    public FilterBrightness toJAVARuntime() {
        if(run == null){
            return run = new FilterBrightness(this);
        }else return run;
    }
}
