/*
 * Bloom post-effect. Each `preDraw` renders the camera image at reduced resolution through a blur
 * shader into this filter's own framebuffer. The result is then drawn back onto the camera
 * framebuffer with additive blending. `directions` and `quality` are written as literals into the
 * shader source. `updateFSQ` recompiles the shader whenever either value differs from what was
 * last baked in. `onDestroy` frees the framebuffer and the blur program.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static com.evvolia.needforspeed.Engines.Graphics.OGL.GL.*;

import JAVARuntime.FilterBloom;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.google.gson.annotations.Expose;

/** Bloom effect.
 * */
public class Bloom extends Filter {
    public static final String SERIALIZED_NAME = "Bloom";
    FilterBloom run;
    // OPTIONS
    public @Expose float resolution = .1f;
    /**
     * Sent to the shader divided by 50, so the default of 1 becomes 0.02.
     */
    public @Expose float size = 1f;
    public @Expose float intensity = 1f;
    /**
     * Baked into the fragment source rather than sent as a uniform, so changing it forces a shader
     * rebuild.
     */
    public @Expose float directions = 4f;
    public @Expose float quality = 4f;

    // NO SERIALIZED FIELDS
    public FrameBuffer frameBuffer = null;
    /**
     * Quad carrying the blur shader that has been patched with `directions` and `quality`.
     */
    private FSQ fsq = null;
    /**
     * Plain quad used to add the blurred texture back onto the camera image.
     */
    private FSQ toCameraFSQ = null;

    /**
     * The values last written into the shader. `updateFSQ` compares them against the live options
     * to detect a change.
     */
    private transient float loadedDirections;
    private transient float loadedQuality;

    public Bloom() { super(SERIALIZED_NAME); }

    @Override
    public String getTittle() { return SERIALIZED_NAME; }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // The blur target is a fraction of the camera size. For a 1920x1080 camera at 0.1 it is
        // 192x108 pixels.
        int width = (int) (cameraFBO.getActiveWidth() * resolution);
        int height = (int) (cameraFBO.getActiveHeight() * resolution);
        // Keeps each side at least 2 pixels wide. A resolution of 0.001 on 1000 pixels gives 1,
        // which is raised to 2.
        width = Mathf.clampMin(2, width);
        height = Mathf.clampMin(2, height);
        // Created once at the first size. Later frames pass the current size to `bind`.
        if(frameBuffer == null){
            frameBuffer = new FrameBuffer(width, height);
        }
        frameBuffer.bind(width, height);
        setNormalBlend();

        // Must run before `getProgram` so the program reflects the current `directions` and
        // `quality`.
        updateFSQ(); // Initialize the FSQ if it doesn't and re-initialize when properties change.
        int program = fsq.getProgram();
        glUseProgram(program);
        int options = glGetUniformLocation(program, "u_options");
        // The shader receives the scaled size in x and the intensity in y.
        glUniform2f(options, size / 50, intensity);
        // Clears colour as well as depth, so nothing from the previous frame remains in the blur
        // target.
        glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT);
        // Draw a FSQ texture with normal blend
        fsq.draw(cameraFBO.getColorTexture(), null, 1, 1, 0, 0, null, true, program);
        GraphicsEngine.Debug.addDebug(frameBuffer.getColorTexture());
        // Unbinds the blur program before the composite pass.
        glUseProgram(0);

        // Returns blurred scene to camera fbo, using additive blending
        if(toCameraFSQ == null){
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }
        cameraFBO.bind();
        // Additive blending adds the blurred glow on top of the existing scene instead of
        // replacing it. The next draw uses this mode, and normal blending is restored right after
        // it.
        setAdditiveBlend();
        toCameraFSQ.draw(frameBuffer.getColorTexture(), 1, 1, 0, 0);
        setNormalBlend();
    }

    /**
     * Builds the blur quad on first use and rebuilds its shader code when the baked options
     * change.
     */
    private void updateFSQ(){
        if(fsq == null){
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "FSQPos/bloom");
            // Change defined vars to shader
            fsq.shaderCode = fsq.shaderCode.clone();
            // Substitutes the float's text for the placeholder, so a value of 4f becomes "4.0;".
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));
            loadedDirections = directions;
            loadedQuality = quality;
            // Drops the program built from the unpatched code, so the next `getProgram` uses the
            // patched source.
            fsq.destroyProgram();
        }
        // Exact float comparison; any edit to either option triggers a rebuild.
        if(loadedDirections != directions || loadedQuality != quality){
            fsq.destroyProgram();
            // Fetches a fresh copy of the template from the shader manager, because the current
            // code has already had its placeholders replaced.
            fsq.shaderCode = GraphicsEngine.Utils.shaderManager.getShaderV2("FSQPos/bloom").clone();
            // Change defined vars to shader
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));
            loadedDirections = directions;
            loadedQuality = quality;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees GPU resources and nulls the fields, so a later `preDraw` would create them again.
        if(frameBuffer != null) {
            frameBuffer.delete();
            frameBuffer = null;
        }
        if(fsq != null){
            fsq.destroyProgram(); // remove the program from GPU
            fsq = null;
        }
    }

    @Override
    public FilterBloom toJAVARuntime() {
        // Caches a single FilterBloom wrapper for this filter.
        if(run == null){
            return run = new FilterBloom(this);
        }else return run;
    }
}
