package com.evvolia.needforspeed.Engines.Graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Renderer.TerrainRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialManager;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialReference;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Engine.Wireframe.WireframeRenderer;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.LigthSettings;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.evvolia.needforspeed.Engines.Graphics.Generic.RenderPass;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderAttributes;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderCache;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Skybox.AtmosSkyboxRenderer;
import com.evvolia.needforspeed.Engines.Graphics.Skybox.SimpleSkyboxRenderer;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;
import com.evvolia.needforspeed.Engines.Graphics.Utils.VertexAttach;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIOController;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one camera's view: into the camera's image buffer the sky that the world's LigthSettings
 * selects (atmospheric, else the simple cube or panorama sky, which also draws a solid colour
 * background), every material's renderers in its forward pass (materials ordered by Z last, each
 * renderer with its level of detail for the camera), the terrains and the wireframes; then the
 * camera's filters over that image, and the image onto the screen. It is also the sky renderers'
 * listener. Every draw adds to Engine.tempDrawCalls.
 */
public class DefaultPostRenderer implements SimpleSkyboxRenderer.Listener, AtmosSkyboxRenderer.Listener {

    static final String SCREEN_QUAD = "Engine/Primitives/Models/fsq.obj";

    private final SimpleSkyboxRenderer simpleSkybox = new SimpleSkyboxRenderer();
    private final AtmosSkyboxRenderer atmosSkybox = new AtmosSkyboxRenderer();
    private final TerrainRenderer terrainRenderer = new TerrainRenderer();
    private final List<MaterialReference> noBakedMaterials = new ArrayList<>();
    private final float[] inverseView = new float[16], inverseProjection = new float[16];
    private FSQ screenQuad;

    /**
     * GL thread, on every new context (after the post templates exist): the sky passes, meshes and
     * noise texture; the terrain passes are built again.
     */
    public void start() {
        simpleSkybox.start(this);
        atmosSkybox.start(this);
        terrainRenderer.lostContext();
        screenQuad = null;
    }

    public void lostContext() {
        simpleSkybox.lostContext();
        atmosSkybox.lostContext();
        terrainRenderer.lostContext();
        screenQuad = null;
    }

    /**
     * The terrain shaders are read only once a terrain is in the scene.
     */
    public void preRender(boolean hasTerrains) {
        if (hasTerrains) terrainRenderer.preRender();
    }

    public void render(Camera camera, World world, List<Light> lights, List<STerrain> terrains, int width, int height) {
        if (camera.imageBuffer == null) camera.imageBuffer = new FrameBuffer(width, height);
        FrameBuffer image = camera.imageBuffer;
        image.bind(width, height);
        GL.clearDepthColorBuffer();

        float[] projection = camera.getProjectionMatrix(), view = camera.getViewMatrix();
        Matrix.invertM(inverseView, 0, view, 0);
        Matrix.invertM(inverseProjection, 0, projection, 0);
        LigthSettings settings = world.getLigthSettings();
        if (camera.getBackgroundType() == Camera.BackgroundType.Skybox && settings.skyboxType == LigthSettings.SkyboxType.Atmospheric)
            atmosSkybox.render(camera, view, inverseView, projection, inverseProjection, lights, noBakedMaterials, world);
        else
            simpleSkybox.render(camera, view, inverseView, projection, inverseProjection, lights, noBakedMaterials, world);

        List<Material> materials = MaterialManager.getMaterials();
        for (int pass = 0; pass < 2; pass++) {
            for (Material material : materials) {
                DeferredMaterialShader shader = material.deferredMaterialShader;
                if (shader != null && shader.getShaderBinder().isOrderedByZ() == (pass == 1))
                    drawMaterial(material, shader, camera, lights, settings);
            }
        }
        if (!terrains.isEmpty()) terrainRenderer.render(terrains, camera, projection, view, lights);
        WireframeRenderer.onCamera((JAVARuntime.Camera) camera.toJAVARuntime(), projection, view);
        camera.preDrawFilters(image);

        image.unbind(width, height);
        if (screenQuad == null) {
            screenQuad = new FSQ();
            screenQuad.load(SCREEN_QUAD);
        }
        screenQuad.draw(image.getColorTexture());
        camera.posDrawFilters(image);
    }

    /**
     * The material's pass with the camera, world and light uniforms and the material's own values,
     * then each renderer of its frame data that the camera sees, and its bakes.
     */
    private void drawMaterial(Material material, DeferredMaterialShader materialShader, Camera camera, List<Light> lights, LigthSettings settings) {
        RenderPass pass = materialShader.forwardPass;
        if (pass == null || (material.renderOnlyToCamera != null && material.renderOnlyToCamera != camera)) return;
        if (material.framePackCount() == 0 && !material.hasRenderableBake()) return;
        if (!pass.prepareRender()) return;
        try {
            Shader shader = pass.bindShader();
            ShaderAttributes attributes = pass.getShaderAttributes();
            bindMatrixes(camera.getViewMatrix(), inverseView, camera.getProjectionMatrix(), inverseProjection, attributes, pass.getShaderCache());
            TerrainRenderer.bindAttributes(pass, shader, camera);
            ColorINT ambient = settings.getAmbientColor();
            if (attributes.u_ambientColor >= 0)
                GL.glUniform4f(attributes.u_ambientColor, ambient.getFRed(), ambient.getFGreen(), ambient.getFBlue(), ambient.getFAlpha());
            bindLights(shader, attributes, camera, lights);
            int textures = materialShader.getShaderBinder().bindDeffered(material, shader, 0, attributes);
            atmosSkybox.bindAttributes(shader, textures);

            Vector3 eye = camera.getRenderCameraPosition();
            for (int i = 0; i < material.framePackCount(); i++) {
                Material.VertexPack pack = material.framePackAt(i);
                Vertex bound = null;
                VertexAttach attach = null;
                for (int r = 0; r < pack.modelRenderers.size(); r++) {
                    ModelRenderer renderer = pack.modelRenderers.get(r);
                    if (!renderer.isDisableGraphicsFovTesting() && !camera.isVisible(pack.vertex, renderer.getRenderMatrix())) continue;
                    // The renderer's level of detail for the camera's distance, else its mesh.
                    ModelRenderer.Lod lod = renderer.determineLodForCamera(camera, eye);
                    Vertex vertex = lod != null ? lod.getVertex() : pack.vertex;
                    if (vertex != bound) {
                        if (attach != null) unbindVertex(attach);
                        attach = bindVertex(attributes, bound = vertex);
                    }
                    renderVertex(attributes, vertex, renderer.getRenderMatrix());
                }
                if (attach != null) unbindVertex(attach);
            }
            for (int i = 0; i < material.bakeVertexCount(); i++) {
                Vertex bake = material.getRenderableBake(i);
                VertexAttach attach = bindVertex(attributes, bake);
                renderVertex(attributes, bake, material.getRenderableBakeMatrix(i));
                unbindVertex(attach);
            }
        } finally {
            materialShader.getShaderBinder().afterRender();
            pass.endRender();
        }
    }

    /**
     * The lights the camera sees, up to GPUPlatform's forward limit, in the slots of the light
     * arrays: position (a sun sends its negated direction), the spot direction, settings (range or
     * radius, the spot's angle cosines, type 0 sun, 0.25 spot, 0.5 point) and the colour with the
     * intensity in its alpha. Shadows are not drawn.
     */
    private void bindLights(Shader shader, ShaderAttributes attributes, Camera camera, List<Light> lights) {
        int slot = 0;
        for (int i = 0; i < lights.size() && slot < GPUPlatform.getMaxNoShadowsLightsForward(); i++) {
            Light light = lights.get(i);
            if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;
            Vector3 direction = light.getLightDirection(), position = light.getGlobalPosition();
            if (attributes.lightPos.present(shader, slot)) {
                if (light.type == Light.Type.Sun)
                    GL.glUniform3f(attributes.lightPos.get(slot), -direction.x, -direction.y, -direction.z);
                else
                    GL.glUniform3f(attributes.lightPos.get(slot), position.x, position.y, position.z);
            }
            if (attributes.lightDirection.present(shader, slot))
                GL.glUniform3f(attributes.lightDirection.get(slot), direction.x, direction.y, direction.z);
            if (attributes.lightSettings.present(shader, slot)) {
                if (light.type == Light.Type.Spot)
                    GL.glUniform4f(attributes.lightSettings.get(slot), light.getDistance(), light.getMinAngleInDotScalar(), light.getMaxAngleInDotScalar(), 0.25f);
                else if (light.type == Light.Type.Point)
                    GL.glUniform4f(attributes.lightSettings.get(slot), light.getDiameter() / 2f, 0, 0, 0.5f);
                else
                    GL.glUniform4f(attributes.lightSettings.get(slot), 0, 0, 0, 0);
            }
            if (attributes.lightColor.present(shader, slot))
                GL.glUniform4f(attributes.lightColor.get(slot), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), light.color.getFAlpha() * light.intensity);
            slot++;
        }
        if (attributes.u_lightsCount >= 0) GL.glUniform1f(attributes.u_lightsCount, slot);
    }

    // Listener of both sky renderers, also used for the materials' draws.

    @Override
    public void bind(FrameBuffer frameBuffer) {
        frameBuffer.bind();
    }

    @Override
    public void bind(FrameBuffer frameBuffer, float finalScale) {
        frameBuffer.bind((int) (Screen.getWidth() * finalScale), (int) (Screen.getHeight() * finalScale));
    }

    /**
     * A colour buffer of the screen size times finalScale; the FrameBuffer always has one colour
     * and a depth buffer.
     */
    @Override
    public FrameBuffer createFrameBuffer(float finalScale, int numBuffers, boolean hasDepthBuffer) {
        return new FrameBuffer((int) (Screen.getWidth() * finalScale), (int) (Screen.getHeight() * finalScale));
    }

    @Override
    public void unbind(FrameBuffer frameBuffer) {
        frameBuffer.unbind(Screen.getWidth(), Screen.getHeight());
    }

    @Override
    public void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, ShaderAttributes attributes, ShaderCache shaderCache) {
        if (attributes.u_PMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_PMatrix, 1, false, projectionMatrix, 0);
        if (attributes.u_IPMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_IPMatrix, 1, false, iProjectionMatrix, 0);
        if (attributes.u_VMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_VMatrix, 1, false, viewMatrix, 0);
        if (attributes.u_IVMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_IVMatrix, 1, false, iViewMatrix, 0);
    }

    /**
     * Points the position, normal and uv attributes at the vertex's buffers (uploaded on first use).
     */
    @Override
    public VertexAttach bindVertex(ShaderAttributes attributes, Vertex vertex) {
        return new VertexAttach(attribute(attributes.a_vertice, vertex.getVerticesVBO(), 3), attribute(attributes.a_uv, vertex.getUVsVBO(), 2),
                attribute(attributes.a_normal, vertex.getNormalsVBO(), 3), -1, -1, -1);
    }

    /**
     * -1 (nothing to release) when the shader lacks the attribute or the mesh the buffer.
     */
    private static int attribute(int location, VBO buffer, int size) {
        if (location < 0 || buffer == null) return -1;
        GL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.getVboID());
        GL.glEnableVertexAttribArray(location);
        GL.glVertexAttribPointer(location, size, GL.GL_FLOAT, false, 0, 0);
        GL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return location;
    }

    @Override
    public void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix) {
        if (attributes.u_MMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_MMatrix, 1, false, modelMatrix, 0);
        renderVertex(vertex);
    }

    /**
     * One draw of the vertex's triangles, with the model matrix already set.
     */
    @Override
    public void renderVertex(Vertex vertex) {
        VIO triangles = vertex.getTrianglesVIO();
        if (triangles == null) return;
        VIOController.bindVIO(triangles);
        GL.glDrawElements(GL.GL_TRIANGLES, triangles.getCapacity(), GL.GL_UNSIGNED_INT, 0);
        VIOController.unbindVIO();
        Engine.tempDrawCalls++;
        GraphicsEngine.Statistic.totalTriangles += triangles.getTriangleCount();
        GraphicsEngine.Statistic.totalVertices += vertex.getVerticesCount();
    }

    @Override
    public void unbindVertex(VertexAttach attach) {
        int[] locations = {attach.positionAttribute, attach.texCoordAttribute, attach.normalsAttribute};
        for (int location : locations)
            if (location >= 0) GL.glDisableVertexAttribArray(location);
    }
}
