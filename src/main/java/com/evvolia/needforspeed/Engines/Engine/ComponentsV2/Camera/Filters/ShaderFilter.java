/*
 * Draws the camera image through one shader into the camera's shared filtersFBO, then draws that
 * back into cameraFBO. Because the result lands back in cameraFBO, a later pass that reads
 * cameraFBO sees this filter's output. Both quads are loaded lazily on the first preDraw. The
 * filtersFBO is created on first use and then shared on the camera.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

import JAVARuntime.FilterStrength;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.google.gson.annotations.Expose;

/**
 * A filter of one full-screen pass: the camera image is drawn through an FSQPos shader into the
 * camera's filtersFBO, then copied back into the camera image. setUniforms sends the options; by
 * default the strength as u_strength.
 */
public abstract class ShaderFilter extends Filter {
    private static final String QUAD = "Engine/Primitives/Models/fsq.obj";

    public @Expose float strength;

    private final String shaderName;
    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;
    FilterStrength run;

    protected ShaderFilter(String serialisedType, String shaderName, float strength) {
        super(serialisedType);
        this.shaderName = shaderName;
        this.strength = strength;
    }

    @Override
    public String getTittle() { return serialisedType; }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);
        int width = cameraFBO.getActiveWidth(), height = cameraFBO.getActiveHeight();
        // The buffer is created once, at the size in effect when the first filter draws, and from
        // then on it is bound with the current active size every frame.
        if (camera.filtersFBO == null) camera.filtersFBO = new FrameBuffer(width, height);
        camera.filtersFBO.bind(width, height);
        // Only depth is cleared; the colour buffer is not cleared before the draw.
        glClear(GL_DEPTH_BUFFER_BIT);
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load(QUAD, shaderName);
        }
        // setUniforms must run after glUseProgram, because glUniform calls write to the program
        // currently in use.
        int program = fsq.getProgram();
        glUseProgram(program);
        setUniforms(program);
        setNormalBlend();
        fsq.draw(cameraFBO.getColorTexture(), 1, 1, 0, 0);

        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            // The copy-back quad is loaded without a shader name, unlike fsq.
            toCameraFSQ.load(QUAD);
        }
        // Rebinding cameraFBO after drawing into filtersFBO is what puts the filtered image back
        // where the camera reads it.
        cameraFBO.bind();
        glClear(GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    /**
     * Sends the options to the program, which is in use.
     */
    protected void setUniforms(int program) {
        glUniform1f(glGetUniformLocation(program, "u_strength"), strength);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fsq != null) {
            fsq.destroyProgram();
            // Clearing fsq makes the next preDraw load the shader again.
            fsq = null;
        }
    }

    @Override
    public FilterStrength toJAVARuntime() {
        // The wrapper is made once and cached in run, so scripts always get the same
        // FilterStrength object for this filter.
        if (run == null) return run = new FilterStrength(this);
        return run;
    }
}
