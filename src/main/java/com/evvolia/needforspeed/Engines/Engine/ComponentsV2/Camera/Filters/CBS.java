package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

import JAVARuntime.FilterCBS;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.google.gson.annotations.Expose;

/** Contrast, Brightness and Saturation filter.
 * */
public class CBS extends Filter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "CBS";
    FilterCBS run;
    // OPTIONS
    public @Expose float contrast = 1f;
    public @Expose float brightness = .1f;
    public @Expose float saturation = 1f;

    // NO SERIALIZED FIELDS
    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    public CBS() { super(SERIALIZED_NAME); }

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
            fsq.load("Engine/Primitives/Models/fsq.obj", "FSQPos/cbs");
        }
        int program = fsq.getProgram();
        // All three uniforms are written to the program in use, so it must be bound first. The
        // locations are looked up by name every frame.
        glUseProgram(program);
        int con_loc = glGetUniformLocation(program, "u_con");
        glUniform1f(con_loc, contrast);
        int bri_loc = glGetUniformLocation(program, "u_bri");
        glUniform1f(bri_loc, brightness);
        int sat_loc = glGetUniformLocation(program, "u_sat");
        glUniform1f(sat_loc, saturation);
        // Draw a FSQ texture with normal blend
        setNormalBlend();
        // Renders from the camera texture into filtersFBO, since OpenGL leaves reading and writing
        // the same texture in one pass undefined.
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
        // The camera FBO is rebound so the result is copied back into it, not drawn into
        // filtersFBO.
        cameraFBO.bind();
        glClear(GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    @Override
    public FilterCBS toJAVARuntime() {
        if(run == null){
            return run = new FilterCBS(this);
        }else return run;
    }
}
