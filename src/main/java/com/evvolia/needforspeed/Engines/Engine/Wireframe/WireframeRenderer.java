/*
 * Draws registered wireframes as line lists. Registration goes through add into a scheduled list
 * of weak references, and an update module attached on each add runs update, which applies pending
 * adds and drops removed or collected entries. Each frame preRender picks the GL wrapper once from
 * engine settings, chooses the mode and builds that mode's shader lazily. onCamera then draws each
 * eligible wireframe between beginDraw and endDraw, and posRender clears their render flags. The
 * edge index lists are derived from triangle buffers and cached per buffer. All state is static
 * and shared.
 */
package com.evvolia.needforspeed.Engines.Engine.Wireframe;

import JAVARuntime.Camera;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.util.Log;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Modules.UpdateModule;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Utils.ScheduledList.ScheduledList;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Static renderer shared by all wireframes. Entries are held through weak references, so
 * registration alone doesn't keep a wireframe alive. Each frame: preRender (GL wrapper and
 * shader), onCamera for every camera (the updated wireframes' triangle edges as lines, in their
 * colour), posRender.
 */
public class WireframeRenderer {

    /**
     * Chosen on every preRender: OGL31 only when the wrapper is an OGLES31 and the GPU supports
     * geometry shaders, otherwise OGL2.
     */
    public enum Mode {
        OGL2, OGL31
    }
    /**
     * The debug environment here, only use it on debug mode.
     */
    public static final boolean DEBUG = false;

    public static final String VERTEX_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/vertex.vshader";
    public static final String FRAGMENT_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/fragment.fshader";
    public static final String GEOMETRY_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/geometry.gshader";
    public static final String VERTEX_SHADER_FILE_OGL2 = "Engine/UtilsShaders/Wireframe/ogl2/vertex.vshader";
    public static final String FRAGMENT_SHADER_FILE_OGL2 = "Engine/UtilsShaders/Wireframe/ogl2/fragment.fshader";

    /**
     * Null until the first preRender, and until then beginDraw returns false so nothing is drawn.
     */
    private static OGLES2 ogles;

    private static final UpdateModule UPDATE_MODULE = new UpdateModule() {

        @Override
        public void parallelUpdate() {
            update();
        }
    };

    /**
     * Entries of collected or removed wireframes are dropped by update.
     */
    private static final ScheduledList<Reference> wireframeList = new ScheduledList<>();
    /**
     * Weak keys, so a queued removal doesn't keep a wireframe alive; it is accessed only while
     * holding its own monitor, in remove and update.
     */
    private static final Set<Wireframe> removed = Collections.newSetFromMap(new WeakHashMap<Wireframe, Boolean>());
    /**
     * Line lists (two indices per triangle edge) by the triangle buffer they were made from.
     */
    private static final Map<NativeIntBuffer, NativeIntBuffer> lines = new WeakHashMap<>();
    /**
     * The engine instance (GL context) the shaders were built on.
     */
    private static int shaderInstance;
    /**
     * Stays null until built, or if the build fails; attachShader then returns false and the pass
     * draws nothing.
     */
    private static Shader shaderOGL31 = null;
    private static Shader shaderOGL2 = null;
    private static final float[] modelView = new float[16];
    private static Mode mode = Mode.OGL2;
    /**
     * Created once and never replaced, so a later change of the configured GL version is not
     * picked up.
     */
    private static OGLES oglesRunt = null;
    /**
     * True from attachShader until endDraw, so withShader is called once per pass rather than once
     * per wireframe.
     */
    private static boolean shaderAttached = false;

    private static void log(String ms){
        Log.d("WireFrameRenderer", ms);
    }

    private static boolean supportGeometry(){
        return GPUPlatform.isSupportGeometryShader();
    }

    public static void preRender(){
        if(oglesRunt == null)
            switch (Core.settingsController.engine.oglVersion){
                case GL2:
                    oglesRunt = new OGLES2(null);
                    break;
                case GL3:
                    oglesRunt = new OGLES3(null);
                    break;
                case GL31:
                    oglesRunt = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
            }

        if(oglesRunt instanceof OGLES31 && supportGeometry()) {
            if(DEBUG)
                log("Pre-Render with OGL31");

            preRender((OGLES31) oglesRunt);

        } else {
            if(DEBUG)
                log("Pre-Render with OGL2");

            preRender((OGLES2) oglesRunt);
        }
    }

    private static void preRender(OGLES2 ogles){
        WireframeRenderer.ogles = ogles;
        mode = Mode.OGL2;
        // Builds only when something is registered, and rebuilds when the engine instance id
        // differs from the one recorded at the last build.
        if (wireframeList.size() > 0 && (shaderOGL2 == null || shaderInstance != Engine.engineInstanceID))
            prepareShaderOGL2();
    }

    private static void preRender(OGLES31 ogles){
        WireframeRenderer.ogles = ogles;
        mode = Mode.OGL31;
        if (wireframeList.size() > 0 && (shaderOGL31 == null || shaderInstance != Engine.engineInstanceID))
            prepareShaderOGL31();
    }


    public static void onCamera(Camera camera, float[] projection, float[] view){
        if(ogles instanceof OGLES31 && supportGeometry())
            onCamera((OGLES31) ogles, camera, projection, view);
        else
            onCamera(ogles, camera, projection, view);
    }

    private static void onCamera(OGLES2 ogles, Camera camera, float[] projection, float[] view){
        // Returns before drawing when the list is empty or no shader could be bound, so endDraw is
        // not reached in those cases.
        if (wireframeList.size() == 0 || !beginDraw(projection))
            return;
        for (int i = 0; i < wireframeList.size(); i++) {
            // The referent can be collected after update ran, hence the null check.
            Wireframe wf = wireframeList.get(i).get();
            if (wf != null && validateRenderOf(wf, camera))
                drawImmediate(wf.getVertex(), wf.getColorINT(), view, wf.getRenderMatrix(), wf.getLineWidth());
        }
        endDraw();
    }

    /**
     * Updated since the last posRender, for this camera, outside editor-only mode, with a mesh
     * that has triangles.
     */
    private static boolean validateRenderOf(Wireframe wf, Camera camera) {
        Vertex vertex = wf.getVertex();
        // The camera's component is what gets compared with the wireframe's allowed camera.
        return wf.allowRender() && !wf.isRenderOnlyEditorMode() && wf.filterCamera(camera.component)
                && vertex != null && vertex.getVertices() != null && vertex.getTrianglesCount() > 0;
    }

    /**
     * Uses the wireframe shader with the projection; false when there is none to use.
     */
    public static boolean beginDraw(float[] projection){
        if (ogles == null || !attachShader(ogles))
            return false;
        ogles.uniformMatrix4("u_PMatrix", projection);
        return true;
    }

    /**
     * Draws each triangle edge of the mesh as a line, between beginDraw and endDraw.
     */
    public static void drawImmediate(Vertex vertex, ColorINT color, float[] view, float[] model, int lineWidth){
        // View, model, colour and width are set for every wireframe, because the program and its
        // uniforms are shared across the whole pass.
        ogles.uniformMatrix4("u_VMatrix", view);
        ogles.uniformMatrix4("u_MMatrix", model);
        ogles.uniformColor("u_color", color.toJAVARuntime());
        GL.glLineWidth(lineWidth);
        ogles.attributeVector3("a_vertice", vertex.getVertices().toJAVARuntime());
        // Positions come from the vertex buffer and the edges from the cached line list built from
        // its triangles.
        ogles.drawLines(linesOf(vertex.getTriangles()).toJAVARuntime());
        // Counts one draw call per wireframe drawn.
        Engine.tempDrawCalls++;
    }

    public static void endDraw(){
        // Releases only if this pass bound the shader, but always clears the flag so the next
        // beginDraw binds again.
        if (ogles != null && shaderAttached)
            ogles.releaseShader();
        shaderAttached = false;
    }

    private static NativeIntBuffer linesOf(NativeIntBuffer triangles) {
        // Built once per triangle buffer and reused while that buffer is a key; entries drop out
        // when the buffer is collected.
        NativeIntBuffer out = lines.get(triangles);
        if (out == null) {
            IntBuffer t = triangles.toIntBuffer();
            // Rounds down to whole triangles: a capacity of 10 gives 10 / 3 * 3 = 9 indices, so 3
            // triangles and 18 line indices.
            int count = triangles.capacity() / 3 * 3;
            out = new NativeIntBuffer(count * 2);
            for (int i = 0; i < count; i += 3) {
                int a = t.get(i), b = t.get(i + 1), c = t.get(i + 2);
                // Each triangle becomes three lines a-b, b-c, c-a, so indices 0,1,2 give
                // 0,1,1,2,2,0, and shared edges are drawn twice.
                out.put(a); out.put(b); out.put(b); out.put(c); out.put(c); out.put(a);
            }
            lines.put(triangles, out);
        }
        return out;
    }

    private static boolean attachShader(OGLES2 ogles) {
        if(!shaderAttached){
            if(mode == Mode.OGL2){
                if(shaderOGL2 == null)
                    return false;

                ogles.withShader(shaderOGL2.toJAVARuntime());
            } else if(mode == Mode.OGL31) {
                if (shaderOGL31 == null)
                    return false;

                ogles.withShader(shaderOGL31.toJAVARuntime());
            }

            shaderAttached = true;
        }


        return ogles != null;
    }

    public static void add(Wireframe wireframe){
        // The entry only becomes visible after update applies the scheduled add.
        wireframeList.add(new Reference(wireframe));
        UPDATE_MODULE.attach();
    }

    public static void remove(Wireframe wireframe) {
        synchronized (removed) {
            // Only marks the wireframe; update drops its entry and clears the mark.
            removed.add(wireframe);
        }
    }

    public static void posRender(){

        // Clearing the flags means a wireframe must call update again to be drawn in the next
        // frame.
        for(int i = 0; i < wireframeList.size(); i++) {
            Reference reference = wireframeList.get(i);
            if(!reference.validate())
                continue;

            // Collection may clear the reference after validate.
            Wireframe wf = reference.get();
            if (wf != null)
                wf.setRendered();
        }

    }

    /**
     * Applies the adds and removes since the last update. Engine thread, once per frame.
     */
    public static void update(){
        // The first update makes pending adds visible to the loop, so removes issued right after
        // an add still match; the second applies the removes the loop scheduled.
        wireframeList.update();
        synchronized (removed) {
            for (int i = 0; i < wireframeList.size(); i++) {
                Reference reference = wireframeList.get(i);
                Wireframe wf = reference.get();
                // Removing from the set both tests the mark and clears it, so a wireframe added
                // again later is not dropped.
                if (wf == null || removed.remove(wf))
                    wireframeList.remove(reference);
            }
        }
        wireframeList.update();
    }

    /**
     * Shader.Builder links vertex and fragment stages only, so the geometry stage is left out: the
     * 3.1 program draws the same line lists as the GL ES 2 one.
     */
    private static void prepareShaderOGL31() {
        shaderOGL31 = build(VERTEX_SHADER_FILE_OGL31, FRAGMENT_SHADER_FILE_OGL31);
    }

    private static void prepareShaderOGL2() {
        shaderOGL2 = build(VERTEX_SHADER_FILE_OGL2, FRAGMENT_SHADER_FILE_OGL2);
    }

    private static Shader build(String vertexFile, String fragmentFile) {
        Shader.Builder builder = new Shader.Builder();
        // Both stages are read from assets through ClassExporter.loadJson with the asset prefix.
        builder.setVertexCode(ClassExporter.loadJson("@@ASSET@@" + vertexFile));
        builder.setFragmentCode(ClassExporter.loadJson("@@ASSET@@" + fragmentFile));
        builder.compileVertex();
        builder.compileFragment();
        // Records the instance and clears the bound flag so the next beginDraw binds the new
        // program; if create returns null, preRender tries again every frame because the shader
        // field stays null.
        shaderInstance = Engine.engineInstanceID;
        shaderAttached = false;
        Shader shader = builder.create();
        if (shader == null)
            Log.e("WireFrameRenderer", "The wireframe shader could not be built");
        return shader;
    }

    static class Reference {
        final WeakReference<Wireframe> weakWireframe;

        Reference(Wireframe wireframe){
            weakWireframe = new WeakReference<>(wireframe);
        }

        boolean validate(){
            return weakWireframe.get() != null;
        }

        Wireframe get() {
            return weakWireframe.get();
        }
    }


}
