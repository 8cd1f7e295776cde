/*
 * Forward renderer for one camera per call. render binds the camera's own FrameBuffer, draws the
 * sky, then calls drawPass three times. Each drawPass sorts every material by its ShaderBinder
 * into OPAQUE, ORDERED_BY_Z or IN_FRONT, collects visible elements into the shared queued list and
 * draws them grouped by material. drawMaterial sets uniforms through bindMatrixes, TerrainRenderer
 * and bindLights, then draws each element with bindVertex and renderVertex. Scratch fields are
 * reused across calls, so render must not run twice at once, and start or lostContext must run on
 * each new context.
 */
package com.evvolia.needforspeed.Engines.Graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Renderer.TerrainRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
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
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderCache;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Skybox.AtmosSkyboxRenderer;
import com.evvolia.needforspeed.Engines.Graphics.Skybox.SimpleSkyboxRenderer;
import com.evvolia.needforspeed.Engines.Graphics.Utils.FSQ;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;
import com.evvolia.needforspeed.Engines.Graphics.Utils.TransparentElement;
import com.evvolia.needforspeed.Engines.Graphics.Utils.VertexAttach;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VBO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIO;
import com.evvolia.needforspeed.Engines.Graphics.VAOS.VIOController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws one camera's view: into the camera's image buffer the sky that the world's LigthSettings
 * selects (atmospheric, else the simple cube or panorama sky, which also draws a solid colour
 * background), every material's renderers in its forward pass (each model renderer with its level
 * of detail for the camera), the terrains, the renderers of the materials ordered by Z far to near,
 * the wireframes (with the engine's normal blend again), and on a cleared depth buffer the
 * materials drawn in front; then the camera's filters over that image, and the image onto the
 * screen. It is also the sky renderers' listener. Every draw adds to Engine.tempDrawCalls.
 */
public class DefaultPostRenderer implements SimpleSkyboxRenderer.Listener, AtmosSkyboxRenderer.Listener {

    /**
     * Mesh for the final draw of the image onto the screen, loaded lazily in render.
     */
    static final String SCREEN_QUAD = "Engine/Primitives/Models/fsq.obj";
    /**
     * Pass ids compared in drawPass.
     */
    private static final int OPAQUE = 0, ORDERED_BY_Z = 1, IN_FRONT = 2;

    private final SimpleSkyboxRenderer simpleSkybox = new SimpleSkyboxRenderer();
    private final AtmosSkyboxRenderer atmosSkybox = new AtmosSkyboxRenderer();
    private final TerrainRenderer terrainRenderer = new TerrainRenderer();
    /**
     * Handed to both sky renderers every frame; nothing in this class fills or clears it.
     */
    private final List<MaterialReference> noBakedMaterials = new ArrayList<>();
    /**
     * Filled in render before any pass and reused by drawMaterial for every material that frame.
     */
    private final float[] inverseView = new float[16], inverseProjection = new float[16];
    /**
     * Reused across passes; drawPass clears it at its end, so each pass starts empty.
     */
    private final List<TransparentElement> queued = new ArrayList<>();
    /**
     * Scratch output of distance; it holds only the last computed centre.
     */
    private final Vector3 center = new Vector3();
    /**
     * Set to null by start and lostContext, so render rebuilds the quad on the new context.
     */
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
        // With no terrain, the terrain shaders stay unread; render also skips
        // terrainRenderer.render when the list is empty.
        if (hasTerrains) terrainRenderer.preRender();
    }

    public void render(Camera camera, World world, List<Light> lights, List<STerrain> terrains, int width, int height) {
        // Created once per camera at that frame's size; later frames pass the current size to
        // bind.
        if (camera.imageBuffer == null) camera.imageBuffer = new FrameBuffer(width, height);
        FrameBuffer image = camera.imageBuffer;
        image.bind(width, height);
        // Both buffers of the camera image are cleared before the sky.
        GL.clearDepthColorBuffer();

        float[] projection = camera.getProjectionMatrix(), view = camera.getViewMatrix();
        // Inverses are computed once per frame, for the sky and for every material's u_IVMatrix
        // and u_IPMatrix.
        Matrix.invertM(inverseView, 0, view, 0);
        Matrix.invertM(inverseProjection, 0, projection, 0);
        LigthSettings settings = world.getLigthSettings();
        // The atmospheric sky is used only when the camera asks for a skybox and the world selects
        // Atmospheric. Every other combination, such as a solid colour background, goes to the
        // simple renderer.
        if (camera.getBackgroundType() == Camera.BackgroundType.Skybox && settings.skyboxType == LigthSettings.SkyboxType.Atmospheric)
            atmosSkybox.render(camera, view, inverseView, projection, inverseProjection, lights, noBakedMaterials, world);
        else
            simpleSkybox.render(camera, view, inverseView, projection, inverseProjection, lights, noBakedMaterials, world);

        // Materials ordered by Z come after the opaque ones and the terrains, so they are drawn
        // over what those left in the image.
        drawPass(OPAQUE, camera, lights, settings);
        if (!terrains.isEmpty()) terrainRenderer.render(terrains, camera, projection, view, lights);
        drawPass(ORDERED_BY_Z, camera, lights, settings);
        // The transparent binders blend their own way; what follows has the engine's normal blend.
        GL.enableBlend();
        GL.setNormalBlend();
        WireframeRenderer.onCamera((JAVARuntime.Camera) camera.toJAVARuntime(), projection, view);
        // Last pass: drawPass clears depth first, but only when this pass has elements to draw.
        drawPass(IN_FRONT, camera, lights, settings);
        // preDrawFilters runs while the camera image is still bound; posDrawFilters runs after the
        // draw to the screen.
        camera.preDrawFilters(image);

        image.unbind(width, height);
        // Built on the first frame after each context start, here where the GL context is current.
        if (screenQuad == null) {
            screenQuad = new FSQ();
            screenQuad.load(SCREEN_QUAD);
        }
        screenQuad.draw(image.getColorTexture());
        camera.posDrawFilters(image);
    }

    /**
     * Queues the renderers the camera sees of the materials of that pass: those ordered by Z sorted
     * far to near, those drawn in front on a cleared depth buffer. Then draws the queue.
     */
    private void drawPass(int pass, Camera camera, List<Light> lights, LigthSettings settings) {
        // The eye is read once per pass and used both for the LOD choice and for the distances.
        Vector3 eye = camera.getRenderCameraPosition();
        for (Material material : MaterialManager.getMaterials()) {
            DeferredMaterialShader shader = material.deferredMaterialShader;
            // Materials without a deferred shader are skipped; a non-null renderOnlyToCamera
            // limits a material to that one camera.
            if (shader == null || (material.renderOnlyToCamera != null && material.renderOnlyToCamera != camera)) continue;
            ShaderBinder binder = shader.getShaderBinder();
            // Each material joins exactly one pass: drawn in front first, else ordered by Z, else
            // opaque. A binder that is both ordered by Z and drawn in front goes only to IN_FRONT.
            if ((binder.isDrawInFront() ? IN_FRONT : binder.isOrderedByZ() ? ORDERED_BY_Z : OPAQUE) == pass) queue(material, camera, eye);
        }
        // Descending distance, so the farthest is drawn first; the sort is stable, so equal
        // distances keep queue order, and the other passes keep material order.
        if (pass == ORDERED_BY_Z) Collections.sort(queued, (a, b) -> Float.compare(b.z, a.z));
        // Depth is cleared only when something will be drawn in front, so an empty pass leaves the
        // depth buffer as it is.
        if (pass == IN_FRONT && !queued.isEmpty()) GL.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        // Each run of one material's elements is drawn in one binding of its pass.
        for (int start = 0, end; start < queued.size(); start = end) {
            Material material = queued.get(start).material;
            // Extends end over neighbouring elements of the same material. After the Z sort,
            // materials can interleave: A, B, A gives three runs, and A's pass is bound twice.
            for (end = start + 1; end < queued.size() && queued.get(end).material == material; ) end++;
            // subList is a view of queued, used up before queued.clear below.
            drawMaterial(material, camera, lights, settings, queued.subList(start, end));
        }
        queued.clear();
    }

    /**
     * One element per renderer of the material's frame data that the camera sees (a model renderer
     * with its level of detail for the camera's distance), and per bake, with its distance from the
     * eye.
     */
    private void queue(Material material, Camera camera, Vector3 eye) {
        // Renderers in one pack share pack.vertex, but each is culled and measured on its own.
        for (int i = 0; i < material.framePackCount(); i++) {
            Material.VertexPack pack = material.framePackAt(i);
            for (int r = 0; r < pack.modelRenderers.size(); r++) {
                ModelRenderer renderer = pack.modelRenderers.get(r);
                // Culling tests the pack's full mesh, not the chosen LOD mesh.
                if (!isVisible(camera, renderer, pack.vertex)) continue;
                ModelRenderer.Lod lod = renderer.determineLodForCamera(camera, eye);
                // With no LOD, the pack's mesh is drawn; the distance below is measured on the
                // mesh actually drawn.
                Vertex vertex = lod != null ? lod.getVertex() : pack.vertex;
                queued.add(new TransparentElement(renderer, material, vertex, renderer.getRenderMatrix(), distance(vertex, renderer.getRenderMatrix(), eye), renderer.dualFaceRenderer));
            }
        }
        for (int i = 0; i < material.frameSMRCount(); i++) {
            SkinnedModelRenderer renderer = material.frameSMRAt(i);
            Vertex vertex = renderer.getVertex();
            // Skinned renderers go through the same isVisible check but have no LOD step.
            if (isVisible(camera, renderer, vertex))
                queued.add(new TransparentElement(renderer, material, vertex, renderer.getRenderMatrix(), distance(vertex, renderer.getRenderMatrix(), eye), renderer.dualFaceRenderer));
        }
        for (int i = 0; i < material.bakeVertexCount(); i++) {
            Vertex bake = material.getRenderableBake(i);
            float[] matrix = material.getRenderableBakeMatrix(i);
            // Bakes are never culled, have no renderer and are never dual-faced; the cast only
            // selects the constructor for a null renderer.
            queued.add(new TransparentElement((ModelRenderer) null, material, bake, matrix, distance(bake, matrix, eye), false));
        }
    }

    private static boolean isVisible(Camera camera, ModelRenderer renderer, Vertex vertex) {
        // Renderers with FOV testing disabled always pass; the rest are tested by the camera
        // against the mesh under the render matrix.
        return renderer.isDisableGraphicsFovTesting() || camera.isVisible(vertex, renderer.getRenderMatrix());
    }

    /**
     * From the eye to the centre of the vertex's bounding box placed by the matrix.
     */
    private float distance(Vertex vertex, float[] matrix, Vector3 eye) {
        // Writes into the shared center field and measures from it; each call overwrites the
        // previous centre.
        vertex.getBoundingBox().placeSphere(matrix, center);
        return center.distance(eye);
    }

    /**
     * The material's pass with the camera, world and light uniforms and the material's own values,
     * then the elements (each mesh bound once for the elements in a row that share it; a dual-face
     * element's back faces drawn too).
     */
    private void drawMaterial(Material material, Camera camera, List<Light> lights, LigthSettings settings, List<TransparentElement> elements) {
        DeferredMaterialShader materialShader = material.deferredMaterialShader;
        RenderPass pass = materialShader.forwardPass;
        // With no pass or a failed prepareRender, the material's elements are not drawn this
        // frame, and afterRender and endRender are not called.
        if (pass == null || !pass.prepareRender()) return;
        try {
            Shader shader = pass.bindShader();
            ShaderAttributes attributes = pass.getShaderAttributes();
            // Uses the inverses computed in render from this same camera's matrices.
            bindMatrixes(camera.getViewMatrix(), inverseView, camera.getProjectionMatrix(), inverseProjection, attributes, pass.getShaderCache());
            TerrainRenderer.bindAttributes(pass, shader, camera);
            ColorINT ambient = settings.getAmbientColor();
            // A location below zero means the shader lacks the uniform, and the set is skipped.
            if (attributes.u_ambientColor >= 0)
                GL.glUniform4f(attributes.u_ambientColor, ambient.getFRed(), ambient.getFGreen(), ambient.getFBlue(), ambient.getFAlpha());
            bindLights(shader, attributes, camera, lights);
            // The value returned by the material's binder is handed on to the atmospheric sky's
            // bindAttributes.
            int textures = materialShader.getShaderBinder().bindDeffered(material, shader, 0, attributes);
            atmosSkybox.bindAttributes(shader, textures);

            Vertex bound = null;
            VertexAttach attach = null;
            for (TransparentElement element : elements) {
                // Neighbouring elements with the same mesh share one attribute setup; four
                // renderers of one pack without LOD bind once and draw four times.
                if (element.vertex != bound) {
                    if (attach != null) unbindVertex(attach);
                    attach = bindVertex(attributes, bound = element.vertex);
                }
                // Culling is disabled just for a dual-face element and enabled again right after
                // its draw.
                if (element.dualFace) GL.glDisable(GL.GL_CULL_FACE);
                renderVertex(attributes, element.vertex, element.matrix);
                if (element.dualFace) GL.glEnable(GL.GL_CULL_FACE);
            }
            if (attach != null) unbindVertex(attach);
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
        // Stops at the platform's forward limit, and lights the camera filters out or cannot see
        // take no slot. With limit 4 and lights L0 to L5 where L1 is hidden, L0, L2, L3 and L4
        // fill slots 0 to 3.
        for (int i = 0; i < lights.size() && slot < GPUPlatform.getMaxNoShadowsLightsForward(); i++) {
            Light light = lights.get(i);
            if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;
            Vector3 direction = light.getLightDirection(), position = light.getGlobalPosition();
            // Each slot of an array is written only if the shader has that uniform at that slot.
            if (attributes.lightPos.present(shader, slot)) {
                // A sun sends its negated direction as the position and no real position.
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
        // Sent as a float: the number of filled slots, 0 when no light passed.
        if (attributes.u_lightsCount >= 0) GL.glUniform1f(attributes.u_lightsCount, slot);
    }

    // Listener of both sky renderers, also used for the materials' draws.

    @Override
    public void bind(FrameBuffer frameBuffer) {
        // No size is passed here, unlike the overload below.
        frameBuffer.bind();
    }

    @Override
    public void bind(FrameBuffer frameBuffer, float finalScale) {
        // The scaled screen size is truncated: 1920 x 1080 at 0.5 gives 960 x 540.
        frameBuffer.bind((int) (Screen.getWidth() * finalScale), (int) (Screen.getHeight() * finalScale));
    }

    /**
     * A colour buffer of the screen size times finalScale; the FrameBuffer always has one colour
     * and a depth buffer.
     */
    @Override
    public FrameBuffer createFrameBuffer(float finalScale, int numBuffers, boolean hasDepthBuffer) {
        // The int cast truncates as well: a height of 1081 at 0.5 gives 540.
        return new FrameBuffer((int) (Screen.getWidth() * finalScale), (int) (Screen.getHeight() * finalScale));
    }

    @Override
    public void unbind(FrameBuffer frameBuffer) {
        frameBuffer.unbind(Screen.getWidth(), Screen.getHeight());
    }

    @Override
    public void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, ShaderAttributes attributes, ShaderCache shaderCache) {
        // Only the matrices the shader declares are sent.
        if (attributes.u_PMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_PMatrix, 1, false, projectionMatrix, 0);
        if (attributes.u_IPMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_IPMatrix, 1, false, iProjectionMatrix, 0);
        if (attributes.u_VMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_VMatrix, 1, false, viewMatrix, 0);
        if (attributes.u_IVMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_IVMatrix, 1, false, iViewMatrix, 0);
    }

    /**
     * Points the shader's vertex attributes at the vertex's buffers (uploaded on first use).
     */
    @Override
    public VertexAttach bindVertex(ShaderAttributes attributes, Vertex vertex) {
        // Each slot of VertexAttach holds the location it enabled, or -1, so unbindVertex can
        // disable the enabled ones.
        return new VertexAttach(attribute(attributes.a_vertice, vertex.getVerticesVBO(), 3), attribute(attributes.a_uv, vertex.getUVsVBO(), 2),
                attribute(attributes.a_normal, vertex.getNormalsVBO(), 3), attribute(attributes.a_tangent, vertex.getTangentsVBO(), 3),
                attribute(attributes.a_bitangent, vertex.getBiTangentsVBO(), 3), attribute(attributes.a_color, vertex.getColorsVBO(), 4));
    }

    /**
     * -1 (nothing to release) when the shader lacks the attribute or the mesh the buffer.
     */
    private static int attribute(int location, VBO buffer, int size) {
        if (location < 0 || buffer == null) return -1;
        // The array buffer is bound only while the pointer is recorded; in GL the attribute keeps
        // that buffer after the unbind.
        GL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.getVboID());
        GL.glEnableVertexAttribArray(location);
        // Tightly packed floats with stride 0 and offset 0: 3 per vertex for positions, 2 for UVs,
        // 4 for colours.
        GL.glVertexAttribPointer(location, size, GL.GL_FLOAT, false, 0, 0);
        GL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return location;
    }

    @Override
    public void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix) {
        // The model matrix is set per element, while the mesh's attributes stay bound from
        // bindVertex.
        if (attributes.u_MMatrix >= 0) GL.glUniformMatrix4fv(attributes.u_MMatrix, 1, false, modelMatrix, 0);
        renderVertex(vertex);
    }

    /**
     * One draw of the vertex's triangles, with the model matrix already set.
     */
    @Override
    public void renderVertex(Vertex vertex) {
        VIO triangles = vertex.getTrianglesVIO();
        // A mesh with no index buffer is skipped and adds no draw call.
        if (triangles == null) return;
        VIOController.bindVIO(triangles);
        // The VIO's capacity is used as the index count, with 32-bit unsigned indices.
        GL.glDrawElements(GL.GL_TRIANGLES, triangles.getCapacity(), GL.GL_UNSIGNED_INT, 0);
        VIOController.unbindVIO();
        // Each draw adds one call, its triangles and the mesh's vertex count to the frame's
        // statistics.
        Engine.tempDrawCalls++;
        GraphicsEngine.Statistic.totalTriangles += triangles.getTriangleCount();
        GraphicsEngine.Statistic.totalVertices += vertex.getVerticesCount();
    }

    @Override
    public void unbindVertex(VertexAttach attach) {
        int[] locations = {attach.positionAttribute, attach.texCoordAttribute, attach.normalsAttribute, attach.tangentAttribute, attach.biTangentAttribute, attach.colorsAttribute};
        // A location of -1 marks an attribute that was never enabled.
        for (int location : locations)
            if (location >= 0) GL.glDisableVertexAttribArray(location);
    }
}
