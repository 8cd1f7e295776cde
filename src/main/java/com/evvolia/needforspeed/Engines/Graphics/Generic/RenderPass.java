/*
 * Owns one shader program whose source comes from a RealtimeConditionalCompiler. prepareRender
 * builds and compiles that source, then caches the Shader with a fresh ShaderAttributes and
 * ShaderCache until rtcc reports modifications. Each true result from prepareRender must be
 * followed by endRender, and bindShader binds the program between the two. parallelPreRender can
 * prebuild changed source so that the next prepareRender only compiles it. A failed stage compile
 * sets compileErrors, after which prepareRender returns false.
 */
package com.evvolia.needforspeed.Engines.Graphics.Generic;

import com.evvolia.needforspeed.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.CompileErrorListener;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.Shader;
import com.evvolia.needforspeed.Engines.Graphics.RuntimeShading.ShaderErrorListener;
import com.evvolia.needforspeed.Engines.Native.OHString.OHString;

public class RenderPass {
    /**
     * When true, compile and link failures are printed and their messages kept in the error
     * fields; otherwise those fields stay null.
     */
    public boolean DEBUG_SHADER_ERRORS = false;
    /**
     * When true, each compile attempt first prints the numbered vertex and fragment source.
     */
    public boolean DEBUG_POS_RTCC = false;

    private final RealtimeConditionalCompiler rtcc;
    /**
     * True from a prepareRender that returned true until endRender; each of the two throws if it
     * finds this flag in the wrong state.
     */
    private boolean rendering;
    private boolean compiled = false;
    private boolean compileErrors = false;
    private Shader shader = null;

    private String vertexError;
    private String geometryError;
    private String fragmentError;
    private String programError;
    private String shaderError;

    /**
     * Source prebuilt by parallelPreRender; when non-null, prepareRender compiles it instead of
     * asking rtcc again, then clears all three.
     */
    private String compiledVertex = null;
    private String compiledGeometry = null;
    private String compiledFragment = null;

    private ShaderAttributes shaderAttributes;
    private ShaderCache shaderCache;

    public RenderPass(RealtimeConditionalCompiler rtcc){
        this.rtcc = rtcc;
    }

    /**
     * Acts only on a pass that is currently compiled. On modifications it builds the new source
     * into the compiled* fields and drops the shader, so the next prepareRender compiles this
     * source instead of building its own.
     */
    public void parallelPreRender(){
        if(isCompiled()){
            if(rtcc.checkForModifications()){
                compiledVertex = rtcc.buildVertex();

                compiledGeometry = rtcc.buildGeometry();

                compiledFragment = rtcc.buildFragment();

                rtcc.setCompileUpdated(); //reset
                compiled = false;
                shader = null;
                compileErrors = false;
            }
        }
    }

    public boolean prepareRender(){
        return prepareRender(false);
    }

    /**
     * Returns true when a shader is ready to bind, whether cached or freshly compiled, and false
     * when compilation failed; dump prints the source after linking, whether or not a shader
     * resulted.
     */
    public boolean prepareRender(boolean dump){
        if(rendering){
            throw new RuntimeException("the \"endRender()\" method was not called");
        }

        // Modified source invalidates the cached shader and falls through to the rebuild below.
        if(isCompiled()){
            if(rtcc.checkForModifications()){
                compiled = false;
                shader = null;
                compileErrors = false;
                System.out.println("Invalidate by modifications");
            }
        }

        // Fast path: the cached program is reused with no compile work, and the shader is not
        // bound here.
        if(isCompiled()){
            rendering = true;

            return true;
        }

        // The modification check above only runs while compiled, so once compileErrors is set,
        // every later call returns false here.
        if(compileErrors){
            return false;
        }

        // Throws NullPointerException before any build when rtcc has no base vertex or fragment
        // code.
        validateShaders();

        String vertex = compiledVertex;
        if(vertex == null){
            vertex = rtcc.buildVertex();
        }

        if(compiledGeometry == null){
            rtcc.buildGeometry();
        }

        String fragment = compiledFragment;
        if(fragment == null){
            fragment = rtcc.buildFragment();
        }

        if(DEBUG_POS_RTCC){
            String t = "RTCC_BUILD\n";

            t += "Vertex:\n";
            t += codeToString(vertex);
            t += "\n";

            t += "Fragment:\n";
            t += codeToString(fragment);

            System.out.println(t);
        }

        Shader.Builder builder = new Shader.Builder();

        builder.setVertexCode(vertex);
        builder.setFragmentCode(fragment);

        // Prebuilt source is consumed and rtcc reset before compiling, so even a failed compile
        // will not reuse this source on the next attempt.
        compiledVertex = null;
        compiledGeometry = null;
        compiledFragment = null;
        rtcc.setCompileUpdated(); //reset

        builder.createProgram();

        if(DEBUG_SHADER_ERRORS){
            builder.compileVertex(new CompileErrorListener() {
                @Override
                public void onError(String message) {
                    System.out.println("Failed to compile vertex:"+message);
                    compileErrors = true;
                    vertexError = message;

                }
            });
        }else{
            builder.compileVertex();
        }

        if(DEBUG_SHADER_ERRORS){
            builder.compileFragment(new CompileErrorListener() {
                @Override
                public void onError(String message) {
                    System.out.println("Failed to compile fragment:"+message);
                    compileErrors = true;
                    fragmentError = message;

                }
            });
        }else{
            builder.compileFragment();
        }

        // Both stages must compile before linking; otherwise compileErrors is set below and the
        // pass stays failed.
        if(builder.isVertexCompiled() && builder.isFragmentCompiled()){
            if(DEBUG_SHADER_ERRORS){
                shader = builder.create(new ShaderErrorListener() {
                    @Override
                    public void onError(String programErrorMessage, String shaderErrorMessage) {
                        System.out.println("Program error:"+programErrorMessage);
                        System.out.println("Shader error:"+shaderErrorMessage);
                        compileErrors = true;
                        programError = programErrorMessage;
                        shaderError = shaderErrorMessage;
                    }
                });
            }else{
                shader = builder.create();
            }

            // A null shader means linking failed. Without DEBUG_SHADER_ERRORS nothing sets
            // compileErrors on this path, so the next prepareRender attempts the whole compile
            // again.
            if(shader != null){
                compiled = true;
                // Locations are read from the new program and the ShaderCache is replaced, so
                // nothing cached for an earlier program survives a recompile; the shader is
                // unbound before returning.
                shader.bind();
                shaderAttributes = newShaderAttributes(shader.getProgram());
                shaderCache = new ShaderCache();
                shader.unbind();
                rendering = true;

                programError = null;
                shaderError = null;

                vertexError = null;
                geometryError = null;
                fragmentError = null;

                if(DEBUG_SHADER_ERRORS){
                    System.out.println("Shader compile successfully");
                }

                if(dump){
                    String t = "RenderPassDump\n";
                    t += "Vertex:\n";
                    t += codeToString(vertex);
                    t += "\n";
                    t += "Fragment:\n";
                    t += codeToString(fragment);

                    System.out.println(t);
                }

                return true;
            }else{
                System.out.println("Shader compile error");

                if(dump){
                    String t = "RenderPassDump\n";

                    t += "Vertex:\n";
                    t += codeToString(vertex);
                    t += "\n";

                    t += "Fragment:\n";
                    t += codeToString(fragment);

                    System.out.println(t);
                }
            }
        }else{
            compileErrors = true;

            System.out.println("Vertex/Fragment shader was not compiled successfully");
        }

        return false;
    }

    /**
     * Binds and returns the cached shader; with no shader, as before a successful prepareRender,
     * this throws NullPointerException.
     */
    public Shader bindShader(){
        shader.bind();
        return shader;
    }

    /**
     * Throws unless the last prepareRender returned true; the unbind also undoes any bindShader
     * made since then.
     */
    public void endRender(){
        if(!rendering){
            throw new RuntimeException("the \"prepareRender()\" method was not called");
        }

        rendering = false;
        shader.unbind();
    }

    private void validateShaders(){
        if(rtcc.getBaseVertexCode() == null){
            throw new NullPointerException("Can't build a null vertex shader");
        }

        if(rtcc.getBaseFragmentCode() == null){
            throw new NullPointerException("Can't build a null fragment shader");
        }
    }

    public ShaderAttributes newShaderAttributes(int program){
        return new ShaderAttributes(program);
    }

    private boolean isCompiled(){
        return compiled && shader != null && !compileErrors;
    }

    /**
     * Unchecked cast: assigning the result to the wrong subtype throws ClassCastException at the
     * caller; it returns null before the first successful compile.
     */
    public <T extends ShaderAttributes> T getShaderAttributes(){
        return (T)shaderAttributes;
    }

    public <T extends ShaderCache> T getShaderCache(){
        return (T)shaderCache;
    }

    public String getVertexError() {
        return vertexError;
    }

    public String getGeometryError() {
        return geometryError;
    }

    public String getFragmentError() {
        return fragmentError;
    }

    public String getProgramError() {
        return programError;
    }

    public String getShaderError() {
        return shaderError;
    }

    public static String toString(RenderPass renderPass) {
        return (renderPass != null) ? renderPass.toString() : "";
    }

    /**
     * Shows rtcc's base code, not the source that was actually compiled; a null stage appears as
     * the text null.
     */
    @Override
    public String toString() {
        String t = "";

        t += "Vertex:\n";
        t += codeToString(rtcc.getBaseVertexCode());
        t += "\n";

        t += "Geometry:\n";
        t += codeToString(rtcc.getBaseGeometryCode());
        t += "\n";

        t += "Fragment:\n";
        t += codeToString(rtcc.getBaseFragmentCode());

        return t;
    }

    public static String codeToString(OHString code){
        if(code != null){
            StringBuilder t = new StringBuilder();
            String[] lines = code.splitToString("\n");
            for(int i = 0;i < lines.length;i++){
                String line = lines[i];
                t.append("[").append(i).append("]:").append(line).append("\n");
            }
            return t.toString();
        }

        return null;
    }

    /**
     * Prefixes each line with its zero-based index, so "a\nb" becomes "[0]:a\n[1]:b\n".
     * String.split drops trailing empty lines, so "a\n\n" gives only "[0]:a\n"; null returns null.
     */
    public static String codeToString(String code){
        if(code != null){
            StringBuilder t = new StringBuilder();
            String[] lines = code.split("\n");
            for(int i = 0;i < lines.length;i++){
                String line = lines[i];
                t.append("[").append(i).append("]:").append(line).append("\n");
            }
            return t.toString();
        }

        return null;
    }

    public void setCondition(String name, boolean value){
        rtcc.setCondition(name, value);
    }

    public void setInteger(String name, int value){
        rtcc.setInteger(name, value);
    }

    /**
     * Copies only the conditional compiler through its clone, so the new pass starts with no
     * shader and debug flags off, and compiles on its own first prepareRender.
     */
    public static RenderPass clone(RenderPass renderPass){
        if(renderPass == null){
            return null;
        }

        return new RenderPass(renderPass.rtcc.clone());
    }
}
