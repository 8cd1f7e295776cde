/*
 * Holds the static state that the frame steps share and runs those steps in sequence. preRender
 * zeroes the counters and rebuilds the Scene lists from the world tree. It then runs the material,
 * batching, renderer and wireframe preparation. renderScene reads those lists to draw each allowed
 * camera through the DefaultPostRenderer, and renderAllGUI hands the sorted UI rects to the
 * GUIRenderer. onSurfaceCreated and lostContext reset both renderers' GL-bound state;
 * onSurfaceCreated also rebuilds the shader manager and sets the starting blend, depth and cull
 * state.
 */
package com.evvolia.needforspeed.Engines.Graphics;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.Batching.ParallelBatchingUpdater;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Renderer.TerrainRenderer;
import com.evvolia.needforspeed.Engines.Engine.Material.MaterialManager;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIController;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Wireframe.WireframeRenderer;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Graphics.BaseShader.BaseShaderManager;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.PosTemplates;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.ShaderDictionary;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer's frame steps as Engine calls them (preRender, renderScene, drawQuadWithRender,
 * renderAllGUI, freeMemory) and the graphics state shared by the engine: shader libraries, the
 * cameras of the scene and the frame statistics.
 */
public class GraphicsEngine {

    public static class Utils {
        /**
         * Replaced on every onSurfaceCreated.
         */
        public static BaseShaderManager shaderManager;
        /**
         * Created on the first onSurfaceCreated and kept from then on, like posTemplates below.
         */
        public static ShaderDictionary shaderTemplates;
        public static PosTemplates posTemplates;
        /**
         * One updater for the whole process; preRender runs its update once per frame.
         */
        public static final ParallelBatchingUpdater parallelBatchingUpdater = new ParallelBatchingUpdater();
    }

    /**
     * Counters of the frame being drawn; preRender zeroes them.
     */
    public static class Statistic {
        public static int totalTriangles, totalVertices, metallicCount;

        /**
         * The same counters for the camera being drawn.
         */
        public static class PerCameraStatistic {
            public static int metallicCount;
        }
    }

    /**
     * The cameras, lights, terrains and UI rects (in drawing order) found in the world by the last
     * preRender. "Unsafe": no lock; a reader keeps the list it started on, since preRender replaces
     * the lists rather than changing them.
     */
    public static class Scene {
        /**
         * Volatile, so other threads see the list reference that collect swaps in.
         */
        private static volatile List<Camera> cameras = new ArrayList<>();
        private static volatile List<Light> lights = new ArrayList<>();
        private static volatile List<STerrain> terrains = new ArrayList<>();
        private static volatile List<SUIRect> rects = new ArrayList<>();

        public static int cameraCountUnsafe() {
            // Count and element are read from whichever list is current at each call, so they only
            // match while no preRender runs in between.
            return cameras.size();
        }

        public static Camera cameraAtUnsafe(int index) {
            return cameras.get(index);
        }

        private static void collect(World world) {
            // Fills new lists rather than the published ones, so readers never see a list while it
            // is being built.
            List<Camera> foundCameras = new ArrayList<>();
            List<Light> foundLights = new ArrayList<>();
            List<STerrain> foundTerrains = new ArrayList<>();
            List<SUIRect> foundRects = new ArrayList<>();
            // A null world publishes empty lists, so the GUI renderer finds no rects.
            if (world != null) {
                List<GameObject> objects = world.getObjects();
                // Only the world's top-level objects are listed here; the recursion reaches their
                // children.
                for (int i = 0; i < objects.size(); i++) collect(objects.get(i), false, foundCameras, foundLights, foundTerrains, foundRects);
            }
            // Drawing order, a stable sort: rects of one total layer keep the tree's order.
            foundRects.sort((a, b) -> Integer.compare(a.getTotalLayer(), b.getTotalLayer()));
            // Each list is published by a single reference write.
            cameras = foundCameras;
            lights = foundLights;
            terrains = foundTerrains;
            rects = foundRects;
        }

        /**
         * Disabled objects and their children are skipped. An object's first rect is taken when an
         * SUIController is on it or above it.
         */
        private static void collect(GameObject object, boolean underController, List<Camera> cameras, List<Light> lights, List<STerrain> terrains, List<SUIRect> rects) {
            // Returning before the components are read also keeps every descendant out.
            if (object == null || !object.isEnabled()) return;
            SUIRect rect = null;
            for (int i = 0; i < object.componentCountUnsafe(); i++) {
                Component component = object.componentAtUnsafe(i);
                // Disabled components are ignored, but the object's children are still visited.
                if (!component.enabled) continue;
                // The else-if chain files each component under its first matching type only.
                if (component instanceof Camera) cameras.add((Camera) component);
                else if (component instanceof Light) lights.add((Light) component);
                else if (component instanceof STerrain) terrains.add((STerrain) component);
                else if (component instanceof SUIController) underController = true;
                else if (component instanceof SUIRect && rect == null) rect = (SUIRect) component;
            }
            // The check runs after the whole loop, so a controller listed after the rect on the
            // same object still counts. Example: an object with an SUIController and a rect adds
            // that rect, and its children's first rects are added too; a rect with no controller
            // on it or above it is skipped.
            if (underController && rect != null) rects.add(rect);
            // underController is passed by value, so a controller found here marks only this
            // object's subtree.
            for (int i = 0; i < object.childrenCount(); i++) collect(object.childAt(i), underController, cameras, lights, terrains, rects);
        }
    }

    /**
     * Debug views of textures; the game shows none.
     */
    public static class Debug {
        public static void addDebug(TextureInstance texture) {
        }
    }

    /**
     * One renderer of each kind for the process; their GL state is reset on context events rather
     * than the objects being rebuilt.
     */
    private static final DefaultPostRenderer renderer = new DefaultPostRenderer();
    private static final GUIRenderer guiRenderer = new GUIRenderer();

    /**
     * GL thread, on every new GL context: the engine's shader library, the material and post
     * templates (kept across contexts: they hold only source text), the skies and the start GL
     * state.
     */
    public static void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Replaced on each new context and initialised before the renderers start.
        Utils.shaderManager = new BaseShaderManager();
        Utils.shaderManager.onSurfaceCreated();
        if (Utils.shaderTemplates == null) Utils.shaderTemplates = new ShaderDictionary();
        if (Utils.posTemplates == null) Utils.posTemplates = new PosTemplates();
        renderer.start();
        // The GUI renderer drops its quad, so its next render loads the shader in this context.
        guiRenderer.lostContext();

        // A new context has blending off with factors (ONE, ZERO). Passing through that state
        // brings GL's blend cache in line with it before the engine's normal blend is set.
        GL.disableBlend();
        GL.setBlend(GLES20.GL_ONE, GLES20.GL_ZERO);
        GL.enableBlend();
        GL.setNormalBlend();
        // LEQUAL lets a fragment at the same depth as one already drawn still pass.
        GL.glEnable(GL.GL_DEPTH_TEST);
        GL.glDepthFunc(GL.GL_LEQUAL);
        // Back faces (clockwise on screen) are not drawn, except where a draw turns culling off.
        GL.glEnable(GL.GL_CULL_FACE);
    }

    /**
     * Before drawing: zeroes the statistics, finds the cameras, then runs the materials' frame
     * updates, the batching updates and the wireframes' preRender.
     */
    public static void preRender(World world) {
        // The counters restart before anything of this frame is prepared.
        Statistic.totalTriangles = 0;
        Statistic.totalVertices = 0;
        Statistic.metallicCount = 0;
        Statistic.PerCameraStatistic.metallicCount = 0;
        // Collected first, because the renderer's preRender below is told whether any terrain
        // exists.
        Scene.collect(world);

        MaterialManager.preRender();
        MaterialManager.parallelPreRender();
        Utils.parallelBatchingUpdater.update();
        // True when the collected scene has at least one enabled terrain.
        renderer.preRender(!Scene.terrains.isEmpty());
        WireframeRenderer.preRender();
    }

    /**
     * Clears the screen and draws each enabled camera's view onto it (see DefaultPostRenderer).
     */
    public static void renderScene(World world) {
        int width = Screen.getWidth(), height = Screen.getHeight();
        // The viewport and clear cover the whole screen before any camera draws, so even with no
        // world the frame is opaque black.
        GL.glViewport(0, 0, width, height);
        GL.glClearColor(0, 0, 0, 1);
        GL.clearDepthColorBuffer();
        if (world == null) return;
        // The list reference is read once, so the loop keeps one list even if collect swaps it.
        List<Camera> cameras = Scene.cameras;
        for (int i = 0; i < cameras.size(); i++) {
            // Cameras draw in tree order; one with allowRender false is skipped but stays in the
            // Scene lists.
            if (cameras.get(i).allowRender) renderer.render(cameras.get(i), world, Scene.lights, Scene.terrains, width, height);
        }
        // Runs after all cameras, and not at all when world is null.
        WireframeRenderer.posRender();
    }

    /**
     * The game draws no debug textures over its render.
     */
    public static void drawQuadWithRender() {
    }

    /**
     * Draws the SupremeUI over the scene (see GUIRenderer).
     */
    public static void renderAllGUI() {
        // Uses the rects of the last preRender, already in drawing order.
        guiRenderer.render(Scene.rects);
    }

    /**
     * End of frame: nothing is held past the frame.
     */
    public static void freeMemory() {
    }

    /**
     * The context is gone: the renderer's GL objects went with it.
     */
    public static void lostContext() {
        renderer.lostContext();
        guiRenderer.lostContext();
    }

    /**
     * Binds the texture on the given unit for the sampler at location and returns the next free
     * unit.
     */
    public static int bindTexture(int unit, TextureInstance texture, int location) {
        // Delegates to the terrain renderer, so material and terrain textures are bound through
        // one unit-counting routine.
        return TerrainRenderer.bindTexture(unit, texture, location);
    }
}
