/*
 * Renders an atmospheric sky by drawing a panorama mesh centred on the camera with a
 * post-processing shader whose variant and uniforms come from the world's light settings. start
 * must run before render, because it builds the shader, loads the mesh and noise texture and
 * stores the Listener that render relies on. Each render call picks a sun direction, advances a
 * time accumulator, rebuilds the model matrix, sets shader conditions, uploads uniforms and hands
 * the actual binding and drawing to the Listener. The accumulated time and the noise texture are
 * shared with bindAttributes, so another shader can sample the same animated noise the sky uses.
 */
package com.evvolia.needforspeed.Engines.Graphics.Skybox;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialReference;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Texture.FileTexture;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Time;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.Generic.PostProcessing;
import com.evvolia.needforspeed.Engines.Graphics.Generic.RenderPass;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttribute;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttributes;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderCache;
import com.evvolia.needforspeed.Engines.Graphics.GraphicsEngine;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Utils.VertexAttach;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

/**
 * Atmospheric scattering sky renderer.
 *
 * <p>Draws a panorama mesh around the camera with the atmos skybox post shader,
 * fed by the sun direction, a noise texture and the atmosphere, Rayleigh,
 * cloud and tonemap parameters exposed by {@link LigthSettings}.</p>
 */
public class AtmosSkyboxRenderer {

    /**
     * Names of render-pass conditions set on every render call; enableClouds is derived as true
     * when either the cirrus or the cumulus flag is on, so turning on one cloud type also turns on
     * the general cloud condition.
     */
    private static final String enableCloudsCondition = "enableClouds";
    private static final String enableCirrusCloudsCondition = "enableCirrusClouds";
    private static final String enableCumulusCloudsCondition = "enableCumulusClouds";
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";

    /**
     * Reused 16-float buffer, rebuilt from identity on each render call rather than allocated per
     * frame.
     */
    private float[] modelMatrix = new float[16];
    private Vertex panoramaVertex;
    private PostProcessing skyboxShader;
    private Listener listener;
    /**
     * Reset to identity on each render call before being applied, so the sky mesh ends up
     * unrotated.
     */
    private Quaternion skyRot = new Quaternion();
    private TextureInstance noiseTexture;

    /**
     * Each attribute wrapper is checked with present(shader) before its uniform is written, so a
     * compiled variant that lacks a uniform is simply skipped.
     */
    private final ShaderAttribute sunDirAttribute = new ShaderAttribute("sunDir");
    private final ShaderAttribute wetnessAttribute = new ShaderAttribute("wetness");
    private final ShaderAttribute atmosphereDensityAttribute = new ShaderAttribute("atmosphereDensity");
    private final ShaderAttribute atmosphereDensityFalloffAttribute = new ShaderAttribute("atmosphereDensityFalloff");
    private final ShaderAttribute atmosphereExtentAttribute = new ShaderAttribute("atmosphereExtent");
    private final ShaderAttribute noiseTextureAttribute = new ShaderAttribute("noiseTex");
    private final ShaderAttribute rayLeighAttribute = new ShaderAttribute("Rayleigh");
    private final ShaderAttribute timeAttribute = new ShaderAttribute("time");
    private final ShaderAttribute viewPortSizeAttribute = new ShaderAttribute("u_viewPortSize");
    /**
     * Reused per call; reset to straight up before the light search, so it never keeps the
     * previous frame's sun.
     */
    private final Vector3 sunDir = new Vector3();

    /**
     * Running sum of unscaled delta time multiplied by the simulation speed; never reset by this
     * class and read by both render and bindAttributes.
     */
    private float time = 0;

    /** Loads the sky shader, panorama mesh and noise texture. */
    public void start(Listener listener) {
        // Builds the post shader from the atmos skybox template; its renderPass and shaderBinder
        // are read on every render call.
        skyboxShader = PostProcessing.build(GraphicsEngine.Utils.posTemplates.atmosSkybox);
        this.listener = listener;
        panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
        noiseTexture = FileTexture.loadFile(
                "@@ASSET@@/Engine/Graphics/Shaders/Material/Material/Skybox/Atmos/noise.png");
    }

    /**
     * Renders the atmospheric sky for the given camera view.
     *
     * @param camera            active camera
     * @param viewMatrix        view matrix
     * @param iViewMatrix       inverse view matrix
     * @param frustumViewMatrix frustum projection matrix
     * @param invFrustumViewMatrix inverse frustum projection matrix
     * @param cameraLights      active scene lights
     * @param materials         materials in the current batch
     * @param world             world (provides {@link LigthSettings})
     */
    public void render(Camera camera, float[] viewMatrix, float[] iViewMatrix,
                       float[] frustumViewMatrix, float[] invFrustumViewMatrix,
                       List<Light> cameraLights,
                       List<MaterialReference> materials, World world) {
        LigthSettings ligthSettings = world.getLigthSettings();

        // Default is straight up (0, 1, 0); the loop keeps only the first Sun light whose
        // intensity times colour alpha is above zero, for example intensity 2 with alpha 0 is
        // skipped, and stores the reversed light direction.
        sunDir.set(0, 1, 0);
        for (int i = 0; i < cameraLights.size(); i++) {
            Light light = cameraLights.get(i);
            if (light.type == Light.Type.Sun && !(light.intensity * light.color.getFAlpha() <= 0)) {
                this.sunDir.set(light.lightDirection);
                this.sunDir.mulLocal(-1);
                break;
            }
        }

        // Example: a delta of 0.016 s with skyboxSimulationSpeed 2 adds 0.032 to time; a speed of
        // 0 freezes the animation.
        time += Time.getUnscaledDeltaTime() * ligthSettings.skyboxSimulationSpeed;

        Vertex skyVertex = panoramaVertex;

        float renderDistance = camera.getRenderDistance();
        // Scales the unit panorama to 95% of the render distance, e.g. a render distance of 1000
        // gives a mesh scale of 950, keeping the sky just inside that distance.
        float scaleMultipler = 0.95f;

        // Order matters: translate to the render camera position first, then rotate and scale
        // about that point, so the sky stays centred on the camera wherever it moves.
        MatrixUtils.setIdentity(modelMatrix);
        MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
        skyRot.setIdentity();
        MatrixUtils.rotate(modelMatrix, skyRot);
        MatrixUtils.scale(modelMatrix, renderDistance * scaleMultipler);

        // Active buffer size is captured here and later sent as u_viewPortSize when the shader
        // declares it.
        int imageWidth = camera.imageBuffer.getActiveWidth();
        int imageHeight = camera.imageBuffer.getActiveHeight();

        PostProcessing postRenderer = this.skyboxShader;

        RenderPass renderPass = postRenderer.renderPass;

        // Conditions are set before prepareRender, whose false result is reported below as a
        // compile failure, so they must be in place before the pass is prepared.
        renderPass.setCondition(enableCloudsCondition, ligthSettings.enableCumulusClouds || ligthSettings.enableCirrusClouds);
        renderPass.setCondition(enableCirrusCloudsCondition, ligthSettings.enableCirrusClouds);
        renderPass.setCondition(enableCumulusCloudsCondition, ligthSettings.enableCumulusClouds);
        // Tonemap is enabled for any mode other than Disabled, while the Uncharted2 and ACES flags
        // each select one specific curve.
        renderPass.setCondition(enableTonemapCondition, ligthSettings.tonemapV2 != LigthSettings.Tonemap.Disabled);
        renderPass.setCondition(enableUncharted2Condition, ligthSettings.tonemapV2 == LigthSettings.Tonemap.Uncharted2);
        renderPass.setCondition(enableACESCondition, ligthSettings.tonemapV2 == LigthSettings.Tonemap.ACES);


        final ShaderBinder shaderBinder = postRenderer.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                // Blending is turned off and face culling disabled because the camera sits inside
                // the panorama mesh, so its inward-facing side must be drawn.
                GL.disableBlend();
                GL.glDisable(GL.GL_CULL_FACE);

                // Thrown inside the try, so a missing binder is printed by the catch below and
                // endRender still runs.
                if (shaderBinder == null)
                    throw new NullPointerException("Shader binder can't be null");

                Shader shader = renderPass.bindShader();


                ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                ShaderCache shaderCache = renderPass.getShaderCache();

                //Uniform update functions, always check if present in the shader program to avoid OpenGL Exceptions
                listener.bindMatrixes(viewMatrix, iViewMatrix, frustumViewMatrix, invFrustumViewMatrix, shaderAttributes, shaderCache);

                // Texture-unit counter threaded through bindPos and then the noise binding; each
                // bind call returns the updated count that the next one starts from.
                int allocatedTextures = 0;

                allocatedTextures = shaderBinder.bindPos(null, shader, allocatedTextures, shaderAttributes);

                if(sunDirAttribute.present(shader)){
                    ShaderAttribute a = sunDirAttribute;
                    GL.glUniform3f(a.get(), sunDir.getX(), sunDir.getY(), sunDir.getZ());
                }

                if(rayLeighAttribute.present(shader)) {
                    ShaderAttribute a = rayLeighAttribute;
                    ColorINT color = ligthSettings.rayLeigh;
                    GL.glUniform4f(a.get(), color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
                }

                if(wetnessAttribute.present(shader)) {
                    ShaderAttribute a = wetnessAttribute;
                    GL.glUniform1f(a.get(), ligthSettings.wetness);
                }

                if(atmosphereDensityAttribute.present(shader)){
                    ShaderAttribute a = atmosphereDensityAttribute;
                    GL.glUniform1f(a.get(), ligthSettings.atmosphereDensity);
                }

                if(atmosphereDensityFalloffAttribute.present(shader)){
                    ShaderAttribute a = atmosphereDensityFalloffAttribute;
                    GL.glUniform1f(a.get(), ligthSettings.atmosphereDensityFalloff);
                }

                if(atmosphereExtentAttribute.present(shader)){
                    ShaderAttribute a = atmosphereExtentAttribute;
                    GL.glUniform1f(a.get(), ligthSettings.atmosphereExtent);
                }

                if(timeAttribute.present(shader)){
                    ShaderAttribute a = timeAttribute;
                    GL.glUniform1f(a.get(), time);
                }

                if(viewPortSizeAttribute.present(shader)){
                    ShaderAttribute a = viewPortSizeAttribute;
                    GL.glUniform2f(a.get(), imageWidth, imageHeight);
                }

                // A negative location means the uniform is absent; the exposure is camera exposure
                // times world exposure with a floor of 0, e.g. 1.5 × 0.5 = 0.75, while a negative
                // product becomes 0.
                if(shaderAttributes.u_exposure >= 0){
                    GL.glUniform1f(shaderAttributes.u_exposure, Mathf.clampMin(0, camera.getExposure() * ligthSettings.getExposure()));
                }

                // Gamma is the product of camera and world gamma and, unlike exposure, is not
                // clamped.
                if(shaderAttributes.u_gamma >= 0){
                    GL.glUniform1f(shaderAttributes.u_gamma, camera.getGamma() * ligthSettings.getGamma());
                }

                // The slope, toe, shoulder and clip parameters are uploaded only when ACES is the
                // selected tonemap; other modes leave these uniforms untouched.
                if(ligthSettings.tonemapV2 == LigthSettings.Tonemap.ACES){
                    if(shaderAttributes.slope.present(shader)){
                        ShaderAttribute a = shaderAttributes.slope;
                        GL.glUniform1f(a.get(), ligthSettings.slope);
                    }

                    if(shaderAttributes.toe.present(shader)){
                        ShaderAttribute a = shaderAttributes.toe;
                        GL.glUniform1f(a.get(), ligthSettings.toe);
                    }

                    if(shaderAttributes.shoulder.present(shader)){
                        ShaderAttribute a = shaderAttributes.shoulder;
                        GL.glUniform1f(a.get(), ligthSettings.shoulder);
                    }

                    if(shaderAttributes.blackClip.present(shader)){
                        ShaderAttribute a = shaderAttributes.blackClip;
                        GL.glUniform1f(a.get(), ligthSettings.blackClip);
                    }

                    if(shaderAttributes.whiteClip.present(shader)){
                        ShaderAttribute a = shaderAttributes.whiteClip;
                        GL.glUniform1f(a.get(), ligthSettings.whiteClip);
                    }
                }

                // Falls back to the shared white texture whenever the noise texture is not
                // renderable, so the sampler is still bound to a valid texture.
                if(noiseTextureAttribute.present(shader)){
                    if(TextureInstance.isRenderable(noiseTexture)){
                        allocatedTextures = GraphicsEngine.bindTexture(allocatedTextures, noiseTexture, noiseTextureAttribute.get());
                    }else{
                        allocatedTextures = GraphicsEngine.bindTexture(allocatedTextures, TextureManager.whiteTexture, noiseTextureAttribute.get());
                    }
                }


                // The bind, draw and unbind steps go through the Listener in that order; the
                // attach object returned by bindVertex is what unbindVertex releases.
                VertexAttach vertexAttach = listener.bindVertex(shaderAttributes,skyVertex);
                listener.renderVertex(shaderAttributes,skyVertex,modelMatrix);
                listener.unbindVertex(vertexAttach);

                // Blending and culling are re-enabled unconditionally here, regardless of their
                // state before this call.
                GL.enableBlend();
                GL.glEnable(GL.GL_CULL_FACE);

            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // Runs after the try whether drawing succeeded or an exception was caught, closing the
            // pass opened by prepareRender.
            renderPass.endRender();
        } else {
            // Reached when prepareRender returns false; nothing is drawn for this frame.
            System.out.println("Atmos skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
    }

    /**
     * Binds the sky's time and noise texture uniforms on the given shader.
     *
     * @param shader                   currently bound shader program
     * @param SHANDER_TEXTURE_QUANTITY texture units already used
     * @return updated texture allocation count
     */
    public int bindAttributes(Shader shader, final int SHANDER_TEXTURE_QUANTITY) {
        // Counts from the units the caller has already used; the returned value reflects any noise
        // texture bound here, applying the same time and white-texture fallback rules as render.
        int allocatedTextures = SHANDER_TEXTURE_QUANTITY;

        if(timeAttribute.present(shader)){
            ShaderAttribute a = timeAttribute;
            GL.glUniform1f(a.get(), time);
        }

        if(noiseTextureAttribute.present(shader)){
            if(TextureInstance.isRenderable(noiseTexture)){
                allocatedTextures = GraphicsEngine.bindTexture(allocatedTextures, noiseTexture, noiseTextureAttribute.get());
            }else{
                allocatedTextures = GraphicsEngine.bindTexture(allocatedTextures, TextureManager.whiteTexture, noiseTextureAttribute.get());
            }
        }

        return allocatedTextures;
    }


    /** No-op. */
    public void disabledRepeat() {

    }

    /**
     * Drops the noise texture reference when the graphics context is lost.
     */
    public void lostContext() {
        // Only start loads the noise texture, so after this call the white-texture fallback is
        // used until start runs again.
        noiseTexture = null;
    }

    /**
     * Callbacks the renderer draws through; this class calls only bindMatrixes, bindVertex, the
     * three-argument renderVertex and unbindVertex, while the frame buffer methods are not used
     * here.
     */
    public static interface Listener {
        public void bind(FrameBuffer frameBuffer);

        public void bind(FrameBuffer frameBuffer, float finalScale);

        public FrameBuffer createFrameBuffer(float finalScale, int numBuffers, boolean hasDepthBuffer);

        public void unbind(FrameBuffer frameBuffer);

        /**
         * Returns an attach object that must be handed back to unbindVertex after the mesh is
         * drawn.
         */
        public VertexAttach bindVertex(ShaderAttributes attributes, Vertex vertex);

        public void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix);

        public void renderVertex(Vertex vertex);

        public void unbindVertex(VertexAttach vertexAttach);

        /**
         * Receives the view, inverse view, projection and inverse projection matrices along with
         * the bound shader's attributes and cache, and is called right after the shader is bound.
         */
        public void bindMatrixes(
                float[] viewMatrix,
                float[] iViewMatrix,
                float[] projMatrix,
                float[] invProjMatrix,
                ShaderAttributes shaderAttributes,
                ShaderCache shaderCache);
    }
}
