/*
 * Draws a sky backdrop around the camera using either a cube or a panorama mesh, scaled to the
 * camera's render distance and shaded by the simple-skybox post-processing shader. start must run
 * first: it builds that shader, loads both meshes and stores the Listener, which render later uses
 * for every matrix and vertex binding. Each render call picks the mesh and colors from the camera
 * background type or from the world lighting settings. It then rebuilds the shared model matrix,
 * sets shader conditions and uploads uniforms. Finally it hands the mesh to the Listener between
 * prepareRender and endRender.
 */
package com.evvolia.needforspeed.Engines.Graphics.Skybox;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialReference;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Texture.Manager.TextureManager;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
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

public class SimpleSkyboxRenderer {
    /**
     * Callbacks that do the GL binding for render: bindMatrixes uploads the camera matrices, then
     * bindVertex, renderVertex and unbindVertex run in that order, and the attach returned by
     * bindVertex is passed back to unbindVertex.
     */
    public interface Listener{
        void bind(FrameBuffer frameBuffer);

        void unbind(FrameBuffer frameBuffer);

        void bindMatrixes(
                float[] viewMatrix,
                float[] iViewMatrix,
                float[] projectionMatrix,
                float[] iProjectionMatrix,
                ShaderAttributes globalAttributes,
                ShaderCache shaderCache
        );

        VertexAttach bindVertex(ShaderAttributes globalAttributes, Vertex vertex);

        void renderVertex(ShaderAttributes globalAttributes, Vertex vertex, float[] modelMatrix);

        void unbindVertex(VertexAttach attach);

        void renderVertex(Vertex vertexBuffer);
    }

    /**
     * Reused model matrix, rebuilt from identity on every render call and passed to the Listener
     * for drawing.
     */
    private float[] modelMatrix = new float[16];

    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute clearColorAttribute = new ShaderAttribute("clearColor");
    private final ShaderAttribute skyboxColorAttribute = new ShaderAttribute("skyboxColor");

    /**
     * skyRot holds the composed sky rotation; skyRotTmp is scratch output for each axis-angle
     * quaternion, so no quaternion is allocated per frame.
     */
    private final Quaternion skyRot = new Quaternion();
    private final Quaternion skyRotTmp = new Quaternion();

    private Vertex panoramaVertex;
    private Vertex cubemapVertex;

    private PostProcessing skyboxShader;

    private Listener listener;

    /**
     * Names of the shader conditions that render sets on the render pass each frame.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";

    public void start(Listener listener){
        skyboxShader = PostProcessing.build(GraphicsEngine.Utils.posTemplates.simpleSkybox);
        this.listener = listener;

        cubemapVertex = Vertex.loadPrimitive(Vertex.Primitive.CUBEMAP);
        panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
    }

    public void disabledRepeat(){

    }

    public void lostContext(){

    }

    public void render(
            Camera camera,
            final float[] viewMatrix,
            final float[] iViewMatrix,
            final float[] projectionMatrix,
            final float[] iProjectionMatrix,
            final List<Light> lights,
            final List<MaterialReference> bakedMaterials,
            World world
    ) {
        LigthSettings ligthSettings = world.getLigthSettings();
        TextureInstance skyboxTexture = null;
        ColorINT clearColor;
        ColorINT skyboxColor = null;
        float scaleMultipler;
        Vertex vertex;

        // Solid-color background: cube mesh with no rotation and the camera's solid color as clear
        // color; skyboxTexture and skyboxColor stay null, so the white fallback color is uploaded
        // further down.
        if (camera.getBackgroundType() == Camera.BackgroundType.SolidColor) {
            scaleMultipler = .57f;

            vertex = cubemapVertex;
            clearColor = camera.solidColor;

            // The model matrix is built as translate to the camera position, then rotate, then
            // scale, so the mesh stays centered on the camera. Example: a render distance of 1000
            // gives a scale of 1000 × 0.57 = 570.
            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());

            skyRot.setIdentity();

            MatrixUtils.rotate(modelMatrix, skyRot);
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * scaleMultipler);
        } else {
            skyboxTexture = ligthSettings.getTexture();
            clearColor = ligthSettings.clearColor;
            skyboxColor = ligthSettings.skyboxColor;

            // Panorama uses multiplier 0.95 and the panorama mesh; every other skybox type falls
            // back to the cube mesh with 0.57.
            switch (ligthSettings.skyboxType) {
                case Panorama:
                    scaleMultipler = .95f;

                    vertex = panoramaVertex;
                    break;
                default:
                    scaleMultipler = .57f;

                    vertex = cubemapVertex;
                    break;
            }

            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());

            // Rotations are composed in Y, X, Z order with mulLocal; quaternion multiplication
            // doesn't commute, so reordering these calls changes the resulting sky orientation.
            skyRot.setIdentity();
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0, 1, 0, ligthSettings.skyboxRotationY, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(1, 0, 0, ligthSettings.skyboxRotationX, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0, 0, 1, ligthSettings.skyboxRotationZ, skyRotTmp));

            MatrixUtils.rotate(modelMatrix, skyRot);
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * scaleMultipler);
        }

        PostProcessing postShader = skyboxShader;
        RenderPass renderPass = postShader.renderPass;
        // Conditions are derived per frame: hasAlbedo follows the texture's renderability, and the
        // three tonemap flags follow tonemapV2, so Disabled clears all three while ACES sets both
        // enableTonemap and enableACES.
        renderPass.setCondition(hasAlbedoCondition, TextureInstance.isRenderable(skyboxTexture));
        renderPass.setCondition(enableTonemapCondition, ligthSettings.tonemapV2 != LigthSettings.Tonemap.Disabled);
        renderPass.setCondition(enableUncharted2Condition, ligthSettings.tonemapV2 == LigthSettings.Tonemap.Uncharted2);
        renderPass.setCondition(enableACESCondition, ligthSettings.tonemapV2 == LigthSettings.Tonemap.ACES);

        ShaderBinder shaderBinder = postShader.shaderBinder;

        // When prepareRender returns false, drawing is skipped and only a message is logged;
        // otherwise endRender in the finally block runs even when something inside throws.
        if (renderPass.prepareRender()) {
            try{
                GL.enableBlend();
                GL.setNormalBlend();

                // Thrown inside the try, so a missing binder is printed by the catch below instead
                // of propagating, and endRender still runs.
                if(shaderBinder == null) throw new NullPointerException("Shader binder can't be null");

                Shader shader = renderPass.bindShader();
                ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                ShaderCache shaderCache = renderPass.getShaderCache();

                int textureUnit = 0;

                listener.bindMatrixes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, shaderAttributes, shaderCache);

                // Texture units start at 0; the value bindPos returns becomes the unit used for
                // the albedo texture below.
                textureUnit = shaderBinder.bindPos(null, shader, textureUnit, shaderAttributes);

                // A location below zero means the shader has no such uniform, so the upload is
                // skipped. Exposure is camera exposure times lighting exposure, e.g. 2 × 0.5 =
                // 1.0, passed through Mathf.clampMin with 0f; gamma below is the plain product.
                if(shaderAttributes.u_exposure >= 0){
                    GL.glUniform1f(
                            shaderAttributes.u_exposure,
                            Mathf.clampMin(0f, camera.getExposure() * ligthSettings.getExposure())
                    );
                }

                if(shaderAttributes.u_gamma >= 0){
                    GL.glUniform1f(
                            shaderAttributes.u_gamma,
                            camera.getGamma() * ligthSettings.getGamma()
                    );
                }

                // The curve parameters are uploaded only for ACES, and each one only when the
                // bound shader declares it.
                if(ligthSettings.tonemapV2 == LigthSettings.Tonemap.ACES){
                    if(shaderAttributes.slope.present(shader)) GL.glUniform1f(shaderAttributes.slope.get(), ligthSettings.slope);
                    if(shaderAttributes.toe.present(shader)) GL.glUniform1f(shaderAttributes.toe.get(), ligthSettings.toe);
                    if(shaderAttributes.shoulder.present(shader)) GL.glUniform1f(shaderAttributes.shoulder.get(), ligthSettings.shoulder);
                    if(shaderAttributes.blackClip.present(shader)) GL.glUniform1f(shaderAttributes.blackClip.get(), ligthSettings.blackClip);
                    if(shaderAttributes.whiteClip.present(shader)) GL.glUniform1f(shaderAttributes.whiteClip.get(), ligthSettings.whiteClip);
                }

                // When the skybox texture isn't renderable, the white texture fills the albedo
                // slot so the shader still samples a bound texture.
                if(albedoAttribute.present(shader)) {
                    if (TextureInstance.isRenderable(skyboxTexture)) {
                        GraphicsEngine.bindTexture(textureUnit, skyboxTexture, albedoAttribute.get());
                    } else {
                        GraphicsEngine.bindTexture(textureUnit, TextureManager.whiteTexture, albedoAttribute.get());
                    }
                }

                if(clearColorAttribute.present(shader)){
                    GL.glUniform4f(
                            clearColorAttribute.get(),
                            clearColor.getFRed(),
                            clearColor.getFGreen(),
                            clearColor.getFBlue(),
                            clearColor.getFAlpha()
                    );
                }

                if(skyboxColorAttribute.present(shader)) {
                    // Without a skybox color, as on a solid-color background, opaque white
                    // (1,1,1,1) is uploaded.
                    if (skyboxColor != null) {
                        GL.glUniform4f(
                                skyboxColorAttribute.get(),
                                skyboxColor.getFRed(),
                                skyboxColor.getFGreen(),
                                skyboxColor.getFBlue(),
                                skyboxColor.getFAlpha()
                        );
                    } else {
                        GL.glUniform4f(
                                skyboxColorAttribute.get(),
                                1,
                                1,
                                1,
                                1
                        );
                    }
                }

                // Vertex binding, drawing with the model matrix built above, and unbinding all go
                // through the Listener in that order.
                VertexAttach attach = listener.bindVertex(shaderAttributes, vertex);

                listener.renderVertex(shaderAttributes, vertex, modelMatrix);

                listener.unbindVertex(attach);
            }catch (Exception | Error e){
                e.printStackTrace();
            }finally {
                renderPass.endRender();
            }
        }else{
            System.out.println("Simple skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
    }
}
