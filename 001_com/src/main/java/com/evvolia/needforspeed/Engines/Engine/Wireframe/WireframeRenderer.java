package com.evvolia.needforspeed.Engines.Engine.Wireframe;

import JAVARuntime.Camera;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.util.Log;

import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Modules.UpdateModule;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;
import com.evvolia.needforspeed.Engines.Utils.ScheduledList.ScheduledList;

import java.lang.ref.WeakReference;

/**
 * Static renderer shared by all wireframes. Entries are held through weak references, so
 * registration alone doesn't keep a wireframe alive.
 */
public class WireframeRenderer {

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

    private static OGLES2 ogles;

    private static final UpdateModule UPDATE_MODULE = new UpdateModule() {

        @Override
        public void parallelUpdate() {
            update();
        }
    };

    /**
     * A collected wireframe leaves its entry in place, and validate() returns false for it.
     */
    private static final ScheduledList<Reference> wireframeList = new ScheduledList<>();
    private static Shader shaderOGL31 = null;
    private static Shader shaderOGL2 = null;
    private static final float[] modelView = new float[16];
    /**
     * Starts in OGL2; attachShader picks the shader by this mode.
     */
    private static Mode mode = Mode.OGL2;
    private static OGLES oglesRunt = null;
    private static boolean shaderAttached = false;

    private static void log(String ms){
        Log.d("WireFrameRenderer", ms);
    }

    private static boolean supportGeometry(){
        return GPUPlatform.isSupportGeometryShader();
    }

    public static void preRender(){
        // The wrapper is built once from the configured GL version and then reused. An unlisted
        // version throws IllegalArgumentException.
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

        // The 3.1 path needs both an OGLES31 wrapper and geometry shader support. Otherwise the
        // wrapper is cast to OGLES2, so every type created above must be assignable to it.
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

    }

    private static void preRender(OGLES31 ogles){

    }


    public static void onCamera(Camera camera, float[] projection, float[] view){
        // Uses the same dispatch rule as preRender: geometry path only for OGLES31 with geometry
        // support.
        if(ogles instanceof OGLES31 && supportGeometry())
            onCamera((OGLES31) ogles, camera, projection, view);
        else
            onCamera(ogles, camera, projection, view);
    }

    private static void onCamera(OGLES2 ogles, Camera camera, float[] projection, float[] view){

    }

    private static boolean validateRenderOf(Wireframe wf, Camera camera) {
        return false;
    }

    public static boolean beginDraw(float[] projection){
        return false;
    }

    public static void drawImmediate(Vertex vertex, ColorINT color, float[] view, float[] model, int lineWidth){

    }

    public static void endDraw(){

    }

    private static boolean attachShader(OGLES2 ogles) {
        // Attaches at most once; after success later mode changes don't reattach. A missing shader
        // returns false without setting the flag, so the next call tries again.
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

    }

    public static void remove(Wireframe wireframe) {

    }

    public static void posRender(){

        // Walks by index and skips collected entries. Clearing the render flag means a wireframe
        // draws again only after its next update().
        for(int i = 0; i < wireframeList.size(); i++) {
            Reference reference = wireframeList.get(i);
            if(!reference.validate())
                continue;

            Wireframe wf = reference.get();
            wf.setRendered();
        }

    }

    public static void update(){

    }

    private static void prepareShaderOGL31() {

    }

    private static void prepareShaderOGL2() {

    }

    /**
     * Validity is judged only by whether the referent is still present.
     */
    static class Reference {
        final WeakReference<Wireframe> weakMR;

        Reference(Wireframe wireframe){
            weakMR = new WeakReference<>(wireframe);
        }

        boolean validate(){
            return weakMR.get() != null;
        }

        Wireframe get() {
            return weakMR.get();
        }
    }


}
