package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

import JAVARuntime.FilterAdvancedVignette;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.google.gson.annotations.Expose;

/** Vignette with drop-off parameters.
 * */
public class AdvancedVignette extends Filter {
    /**
     * Must match the name deserialize compares against, or saved instances load as null.
     */
    public static final String SERIALIZED_NAME = "AdvancedVignette";
    FilterAdvancedVignette run;
    // OPTIONS
    public @Expose float intensity = 0.8f;
    /**
     * Both drop-off values are kept in 0..2 by the setters. preDraw halves them before sending
     * them to the shader.
     */
    public @Expose float start = .7f;
    public @Expose float fade = .5f;

    // NO SERIALIZED FIELDS
    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    public AdvancedVignette() { super(SERIALIZED_NAME); }

    @Override
    public String getTittle() { return SERIALIZED_NAME; }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);
        // With intensity at or below zero, nothing is bound or drawn, so the camera frame passes
        // through unchanged.
        if(intensity <= 0){ return; }   // Avoid doing unnecessary loops
        // Create filter's frameBuffer
        if(camera.filtersFBO == null){
            // filtersFBO belongs to the camera and is shared by filters. It is created once at the
            // camera size seen on first use, and the bind below passes the current size every
            // frame.
            camera.filtersFBO = new FrameBuffer(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        }
        camera.filtersFBO.bind(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        // Only depth is cleared here; the full-screen quad overwrites every colour pixel.
        glClear(GL_DEPTH_BUFFER_BIT);

        // Generates Full Screen Quad and set shader to it
        if(fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "FSQPos/vignette");
        }
        int program = fsq.getProgram();
        glUseProgram(program);
        int options_loc = glGetUniformLocation(program, "u_options");
        // With the defaults, u_options is (0.8, 0.35, 0.6): start 0.7 / 2 and (0.7 + 0.5) / 2.
        // Halving maps the 0..2 setter range onto 0..1.
        glUniform3f(options_loc, intensity, start/2f, (start + fade)/2f);
        // Draw a FSQ texture with normal blend
        setNormalBlend();
        // Samples the camera texture while rendering into filtersFBO. OpenGL gives undefined
        // results when a pass writes into the texture it reads, hence the round trip.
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
        // The camera FBO must be bound again before copying back. Otherwise the copy would land in
        // filtersFBO, the texture being sampled.
        cameraFBO.bind();
        glClear(GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    @Override
    public FilterAdvancedVignette toJAVARuntime() {
        if(run == null){
            return run = new FilterAdvancedVignette(this);
        }else return run;
    }

    public float getIntensity() { return intensity; }

    /** Sets the Vignette intensity
     * @param intensity  Vignette intensity.
     * */
    public void setIntensity(float intensity) { this.intensity = intensity; }

    public float getStart() { return start; }

    /** Sets the Vignette drop-off starting point
     * @param start Start point, clamped to 0..2
     * */
    public void setStart(float start) {
        // The fields are public, so direct writes or Gson loading skip this clamp.
        this.start = Mathf.clamp(0f, start, 2f);
    }

    public float getFade() { return fade; }

    /** Sets the Vignette drop-off ending point
     * @param fade Ends point, clamped to 0..2
     * */
    public void setFade(float fade) {
        this.fade = Mathf.clamp(0f, fade, 2f);
    }
}
