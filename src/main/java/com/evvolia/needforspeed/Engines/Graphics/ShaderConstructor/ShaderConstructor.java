/*
 * Builds the source text of a deferred material shader from asset files and turns it into a
 * DeferredMaterialShader or a bare RenderPass. The stage setters load a stage file and store it in
 * a private Pass holder, either as it is or spliced into a base template at its [INSERT_CODE]
 * marker. Every file read through loadFile has its precision and shared snippet markers expanded.
 * The snippet texts are cached in static fields, which the first constructed instance fills. The
 * compile methods then fill the light and platform limit markers and give the three stage sources,
 * with the condition and integer lists, to a RealtimeConditionalCompiler.
 */
package com.evvolia.needforspeed.Engines.Graphics.ShaderConstructor;

import android.content.Context;
import android.content.res.AssetManager;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Graphics.Generic.RenderPass;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;
import com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCCondition;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RTCCInt;
import com.evvolia.needforspeed.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.evvolia.needforspeed.Engines.Graphics.Utils.GPUPlatform;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Use it as a builder: pick a vertex and a fragment stage (geometry is optional), add conditions,
 * then call compile or compileRenderPass.
 */
public class ShaderConstructor {

    /**
     * The paths are relative; loadFile adds the Engine/Graphics/Shaders/Material/ folder in front
     * of each one.
     */
    private static final String PASSTHROUGH_DEFERRED_VERTEX = "PassThrough/DeferredVertexPassThrough";
    private static final String PASSTHROUGH_DEFERRED_GEOMETRY = "PassThrough/DeferredGeometryPassThrough";
    private static final String PASSTHROUGH_DEFERRED_FRAGMENT = "PassThrough/DeferredFragmentPassThrough";

    private static final String BASE_DEFERRED_VERTEX = "Base/BaseDeferredVertex";
    private static final String BASE_DEFERRED_GEOMETRY = "Base/BaseDeferredGeometry";
    private static final String BASE_DEFERRED_FRAGMENT = "Base/BaseDeferredFragment";

    private static final String DEFERRED_SKINNING_VERTEX = "Utils/VertexSkinning";
    private static final String DEFERRED_SKINNING_DEPTH_VERTEX = "Utils/VertexSkinningDepth";
    private static final String DEFERRED_TBN_VERTEX = "Utils/VertexTBN";

    private static final String HEX_COLORS = "Utils/HEXColors";

    private static final String LIGHT_MODULE = "Light/Module";

    private static final String LIGHT_EXT = "Light/LightExt";

    /**
     * These snippet caches are static, so all instances share them. Each one is loaded once, when
     * it is still null, by loadDefaults.
     */
    private static String VERTEX_SKINNING_CODE = null;
    private static String VERTEX_SKINNING_DEPTH_CODE = null;
    private static String VERTEX_TBN_CODE = null;

    private static String HEX_COLORS_CODE = null;

    private static String LIGHT_MODULE_CODE = null;

    private static String LIGHT_EXT_CODE = null;

    /**
     * Holds the finished source of each stage. Any field left unset stays null.
     */
    private static class Pass{

        String vertex, geometry, fragment;

        void setVertex(String vertex) {
            this.vertex = vertex;
        }

        void setGeometry(String geometry) {
            this.geometry = geometry;
        }

        void setFragment(String fragment) {
            this.fragment = fragment;
        }

        /**
         * Leaves the geometry stage as it was, so an earlier geometry setting survives this call.
         */
        void set(String vertex, String fragment){
            this.vertex = vertex;
            this.fragment = fragment;
        }

        void set(String vertex, String geometry, String fragment){
            this.vertex = vertex;
            this.geometry = geometry;
            this.fragment = fragment;
        }

        String buildVertex(){
            return vertex;
        }

        String buildGeometry(){
            return geometry;
        }

        String buildFragment(){
            return fragment;
        }

        /**
         * The vertex and fragment stages must both be non-empty. The geometry stage may be null.
         */
        boolean present() {
            return vertex != null && !vertex.isEmpty() && fragment != null && !fragment.isEmpty();
        }

    }

    private final Pass deferredPass;

    private final List<RTCCCondition> deferredConditions;
    private final List<RTCCInt> deferredIntegers;

    private final ShaderBinder shaderBinder;

    private String name;

    public ShaderConstructor(ShaderBinder shaderBinder) {

        this.deferredPass = new Pass();
        this.deferredConditions = new ArrayList<>();
        this.deferredIntegers = new ArrayList<>();

        // The snippets load in the order listed in loadDefaults. A snippet's own markers are
        // expanded when it is loaded, so it can only use markers for snippets loaded before it; a
        // replacement text that is still null makes String.replace throw.
        loadDefaults();

        this.shaderBinder = shaderBinder;

        // With no name, compile() throws, while compileRenderPass still works.
        this.name = null;

    }

    public ShaderConstructor(String name, ShaderBinder shaderBinder) {

        this.deferredPass = new Pass();
        this.deferredConditions = new ArrayList<>();
        this.deferredIntegers = new ArrayList<>();

        loadDefaults();

        this.shaderBinder = shaderBinder;

        this.name = name;

    }

    private void loadDefaults(){

        if(VERTEX_SKINNING_CODE == null) {
            VERTEX_SKINNING_CODE = loadFile(DEFERRED_SKINNING_VERTEX);
        }

        if(VERTEX_SKINNING_DEPTH_CODE == null) {
            VERTEX_SKINNING_DEPTH_CODE = loadFile(DEFERRED_SKINNING_DEPTH_VERTEX);
        }

        if(VERTEX_TBN_CODE == null) {
            VERTEX_TBN_CODE = loadFile(DEFERRED_TBN_VERTEX);
        }

        if(HEX_COLORS_CODE == null) {
            HEX_COLORS_CODE = loadFile(HEX_COLORS);
        }

        if(LIGHT_MODULE_CODE == null) {
            LIGHT_MODULE_CODE = loadFile(LIGHT_MODULE);
        }

        if(LIGHT_EXT_CODE == null) {
            LIGHT_EXT_CODE = loadFile(LIGHT_EXT);
        }

    }

    public ShaderConstructor setPTDeferredVertex(){
        return setDeferredVertex(PASSTHROUGH_DEFERRED_VERTEX);
    }

    /**
     * For example, setDeferredVertex("X") loads Material/X and then the base vertex template, and
     * puts X's already expanded text at every [INSERT_CODE] in the template. Light markers stay in
     * place until compile.
     */
    public ShaderConstructor setDeferredVertex(String file){
        final String code = loadFile(file);

        final String initial = loadFile(BASE_DEFERRED_VERTEX);
        final String built = initial.replace("[INSERT_CODE]", code);

        deferredPass.setVertex(built);
        return this;
    }

    /**
     * Uses the file as the whole stage, with no base template around it.
     */
    public ShaderConstructor setBaseDeferredVertex(String file){
        final String built = loadFile(file);

        deferredPass.setVertex(built);
        return this;
    }

    public ShaderConstructor setPTDeferredGeometry(){
        return setDeferredGeometry(PASSTHROUGH_DEFERRED_GEOMETRY);
    }

    public ShaderConstructor setDeferredGeometry(String file){
        final String code = loadFile(file);

        final String initial = loadFile(BASE_DEFERRED_GEOMETRY);
        final String built = initial.replace("[INSERT_CODE]", code);

        deferredPass.setGeometry(built);
        return this;
    }

    public ShaderConstructor setPTDeferredFragment(){
        return setDeferredFragment(PASSTHROUGH_DEFERRED_FRAGMENT);
    }

    public ShaderConstructor setDeferredFragment(String file){
        final String code = loadFile(file);

        final String initial = loadFile(BASE_DEFERRED_FRAGMENT);
        final String built = initial.replace("[INSERT_CODE]", code);

        deferredPass.setFragment(built);
        return this;
    }

    public ShaderConstructor setBaseDeferredFragment(String file){
        final String built = loadFile(file);

        deferredPass.setFragment(built);
        return this;
    }

    /**
     * Each compile call passes this list through cloneConditions, so one builder can produce
     * several shaders.
     */
    public void addDeferredCondition(RTCCCondition condition){
        deferredConditions.add(condition);
    }

    public DeferredMaterialShader compile(){
        return compile(false);
    }

    /**
     * Each shader gets its own copy of the binder. If the pass is not present, the shader is
     * returned without a forwardPass.
     */
    public DeferredMaterialShader compile(boolean debug){

        try{

            // Checked inside the try, so the catch below still prints the name that is missing.
            if(name == null || name.isEmpty())throw new RuntimeException("The shader name is not present on this shader instance, material shaders require a name");
            final String name = this.name;

            final ShaderBinder shaderBinder = this.shaderBinder.copy();
            final DeferredMaterialShader shader = new DeferredMaterialShader(name, shaderBinder);

            if(deferredPass.present()){
                final String vs, gs, fs;
                vs = deferredPass.buildVertex();
                gs = deferredPass.buildGeometry();
                fs = deferredPass.buildFragment();

                // These locals shadow the fields. The compiler receives only what cloneConditions
                // and cloneIntegers return.
                final List<RTCCCondition> deferredConditions = RealtimeConditionalCompiler.cloneConditions(this.deferredConditions);
                final List<RTCCInt> deferredIntegers = RealtimeConditionalCompiler.cloneIntegers(this.deferredIntegers);

                String pvs = null, pgs = null, pfs = null;
                // Each stage gets the cached light module and light extension snippets. A null
                // stage stays null.
                pvs = vs != null ? prepareCode(vs) : null;
                pgs = gs != null ? prepareCode(gs) : null;
                pfs = fs != null ? prepareCode(fs) : null;

                final RealtimeConditionalCompiler compiler = new RealtimeConditionalCompiler(deferredConditions, deferredIntegers, pvs, pgs, pfs);
                // The deferred pass is stored in the shader's forwardPass field.
                shader.forwardPass = new RenderPass(compiler);

            }

            if(debug) {
                System.out.println("MaterialShaderConstructor:");
                System.out.println(shader);
            }

            return shader;
        }catch (Exception | Error error){
            System.out.println("SHADER NAME:"+name);
            throw error;
        }

    }

    /**
     * Unlike compile, this needs no name and does not call present(). A missing stage is simply
     * passed on as null.
     */
    public RenderPass compileRenderPass(){

        final String vs, gs, fs;
        vs = deferredPass.buildVertex();
        gs = deferredPass.buildGeometry();
        fs = deferredPass.buildFragment();

        final List<RTCCCondition> deferredConditions = RealtimeConditionalCompiler.cloneConditions(this.deferredConditions);
        final List<RTCCInt> deferredIntegers = RealtimeConditionalCompiler.cloneIntegers(this.deferredIntegers);

        String pvs = null, pgs = null, pfs = null;
        // Passing null as the module skips both light markers, so [INSERT_LIGHT_EXT] and
        // [INSERT_LIGHT_MODULE] stay in the text.
        pvs = vs != null ? prepareCode(vs, null) : null;
        pgs = gs != null ? prepareCode(gs, null) : null;
        pfs = fs != null ? prepareCode(fs, null) : null;

        final RealtimeConditionalCompiler compiler = new RealtimeConditionalCompiler(deferredConditions, deferredIntegers, pvs, pgs, pfs);
        return new RenderPass(compiler);

    }

    private String prepareCode(String code){
        return prepareCode(code, LIGHT_MODULE_CODE);
    }

    /**
     * The extension is inserted before the module, so a [INSERT_LIGHT_EXT] found inside the module
     * text stays. The platform limits are filled in last, so the module text can use them too. For
     * example, if getMaxJointQuantity returned 64, "joints[[MAX_SKINNING_JOINTS]]" would become
     * "joints[64]". Null or empty code is returned unchanged.
     */
    private String prepareCode(String code, String lightModuleCode){
        if(code != null && !code.isEmpty()){
            if(lightModuleCode != null){
                code = code.replace("[INSERT_LIGHT_EXT]", LIGHT_EXT_CODE);
                code = code.replace("[INSERT_LIGHT_MODULE]", lightModuleCode);
            }
            code = code.replace("[MAX_SKINNING_JOINTS]", ""+ GPUPlatform.getMaxJointQuantity());
            code = code.replace("[MAX_NO_SHADOWS_LIGHTS]", ""+ GPUPlatform.getMaxNoShadowsLightsForward());
        }
        return code;
    }

    /**
     * Returns a fresh copy, so callers never share this builder's binder.
     */
    public ShaderBinder compileShaderBinder(){
        return shaderBinder.copy();
    }

    public String getName() {
        return name;
    }

    /**
     * When the asset is missing, this throws NullPointerException with the full path. Other read
     * errors are printed and give an empty string.
     */
    private String loadFile(String file){
        return loadFile(file, new OnErrorListener() {
            @Override
            public void onFileNotFound(String file) {
                throw new NullPointerException("The file (" + file + ") was not found!");
            }
        });
    }

    /**
     * Reads the file line by line and adds '\n' after each line, so the text always ends in a
     * newline. Precision markers take their text from the engine settings. Snippet markers take
     * their text from the static caches.
     */
    private String loadFile(String file, OnErrorListener onErrorListener){
        final Context context = Main.getContext();
        final AssetManager assetManager = context.getAssets();
        final StringBuilder txt = new StringBuilder();

        String text = "";

        // This prefixed path is also the one handed to the error listener.
        file = "Engine/Graphics/Shaders/Material/"+file;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    assetManager.open(file)
            ));
            String line;
            while ((line = br.readLine()) != null) {
                txt.append(line);
                txt.append('\n');
            }
            br.close();

            // Text is only assigned after the whole file has been read, so an IOException in the
            // middle of a read returns "" and not partial content.
            text = txt.toString();
            text = text.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            text = text.replace("[mediump]", Core.settingsController.engine.MEDIUM_PRECISION);
            text = text.replace("[lowp]", Core.settingsController.engine.LOW_PRECISION);

            // All occurrences are replaced, so a snippet marker may appear more than once in the
            // same file.
            if(text.contains("[INSERT_HEXCOLORS]"))
                text = text.replace("[INSERT_HEXCOLORS]", HEX_COLORS_CODE);

            if(text.contains("[INSERT_SKINNING]"))
                text = text.replace("[INSERT_SKINNING]", VERTEX_SKINNING_CODE);

            if(text.contains("[INSERT_SKINNING_DEPTH]"))
                text = text.replace("[INSERT_SKINNING_DEPTH]", VERTEX_SKINNING_DEPTH_CODE);

            if(text.contains("[INSERT_TBN]"))
                text = text.replace("[INSERT_TBN]", VERTEX_TBN_CODE);

        }catch (FileNotFoundException e){
            onErrorListener.onFileNotFound(file);
        }catch (IOException e){
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Lets the caller decide what a missing asset does. The default listener in loadFile(String)
     * throws.
     */
    interface OnErrorListener{
        void onFileNotFound(String file);
    }

}
