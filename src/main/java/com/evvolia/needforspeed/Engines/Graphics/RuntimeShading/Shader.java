/*
 * Wraps a GL program handle and ties its deletion to Java garbage collection. Builder compiles
 * both stages and links them, and it returns a Shader only when linking succeeds. Each Shader
 * registers itself with its handle in a static list of weak references. update frees the programs
 * of collected wrappers each frame, destroyImmediate frees one early, and lostContext forgets them
 * all without GL calls.
 */
package com.evvolia.needforspeed.Engines.Graphics.RuntimeShading;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A linked GL program, made by {@link Builder}. As with FBO, a program whose Shader was
 * garbage-collected is deleted later by update() on the GL thread; destroyImmediate deletes it at
 * once.
 */
public class Shader {

    /**
     * Every access locks the list itself. Each entry stores the handle separately because the
     * Shader is already gone when its program is deleted.
     */
    private static final List<Reference> references = new ArrayList<>();

    /**
     * Deletes the programs of collected shaders. Runs on the GL thread once per frame.
     */
    public static void update() {
        synchronized (references) {
            // Walks from the end so that removing index i does not shift the entries still to be
            // visited.
            for (int i = references.size() - 1; i >= 0; i--) {
                Reference reference = references.get(i);
                if (reference.weakShader.get() == null) {
                    GL.glDeleteProgram(reference.program);
                    references.remove(i);
                }
            }
        }
    }

    /**
     * The context and its programs are gone, so entries are dropped without deletes.
     */
    public static void lostContext() {
        synchronized (references) {
            references.clear();
        }
    }

    /**
     * Set to 0 by destroyImmediate, after which bind makes GL use no program.
     */
    private int program;
    /**
     * Created lazily by toJAVARuntime and then reused, so each Shader has one wrapper.
     */
    private JAVARuntime.Shader run;

    private Shader(int program) {
        this.program = program;
        synchronized (references) {
            references.add(new Reference(this, program));
        }
    }

    public int getProgram() {
        return program;
    }

    public void bind() {
        GL.glUseProgram(program);
    }

    public void unbind() {
        GL.glUseProgram(0);
    }

    /**
     * Deletes the program now instead of waiting for collection. Later calls do nothing.
     */
    public void destroyImmediate() {
        if (program == 0) return;
        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                // Matches by identity through the weak reference, which still points here because
                // this object is reachable. Removing the entry keeps update from deleting the same
                // handle again.
                if (references.get(i).weakShader.get() == this) {
                    references.remove(i);
                    break;
                }
            }
        }
        GL.glDeleteProgram(program);
        program = 0;
    }

    public JAVARuntime.Shader toJAVARuntime() {
        if (run == null) run = new JAVARuntime.Shader(this);
        return run;
    }

    private static class Reference {
        final WeakReference<Shader> weakShader;
        final int program;

        Reference(Shader shader, int program) {
            this.weakShader = new WeakReference<>(shader);
            this.program = program;
        }
    }

    /**
     * Builds a program from vertex and fragment source. createProgram may come before or after the
     * code is set. Failures never throw: they reach the listeners, isVertexCompiled /
     * isFragmentCompiled return false and create returns null. Null info logs count as "".
     */
    public static class Builder {
        private String vertexCode, fragmentCode;
        /**
         * All three handles are 0 until created and again after create resets them, so a second
         * create starts without old handles.
         */
        private int program, vertexShader, fragmentShader;
        /**
         * Last info log of each stage, joined into the link error report; both start empty, so a
         * stage never compiled adds nothing.
         */
        private String vertexLog = "", fragmentLog = "";

        public void setVertexCode(String vertexCode) {
            this.vertexCode = vertexCode;
        }

        public void setFragmentCode(String fragmentCode) {
            this.fragmentCode = fragmentCode;
        }

        public void createProgram() {
            program = GL.glCreateProgram();
        }

        public void compileVertex() {
            compileVertex(null);
        }

        public void compileVertex(CompileErrorListener listener) {
            vertexShader = compile(vertexCode, true, listener);
        }

        public void compileFragment() {
            compileFragment(null);
        }

        public void compileFragment(CompileErrorListener listener) {
            fragmentShader = compile(fragmentCode, false, listener);
        }

        public boolean isVertexCompiled() {
            return vertexShader != 0;
        }

        public boolean isFragmentCompiled() {
            return fragmentShader != 0;
        }

        public Shader create() {
            return create(null);
        }

        /**
         * Links the compiled stages. The stages are deleted afterwards either way; on failure the
         * program is deleted too and null comes back.
         */
        public Shader create(ShaderErrorListener listener) {
            // The program is created here when createProgram was never called.
            if (program == 0) createProgram();
            String programLog = "";
            boolean linked = false;
            if (isVertexCompiled() && isFragmentCompiled() && program != 0) {
                GL.glAttachShader(program, vertexShader);
                GL.glAttachShader(program, fragmentShader);
                GL.glLinkProgram(program);
                int[] status = new int[1];
                GL.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
                // GL writes GL_TRUE (1) or GL_FALSE (0) into status[0].
                linked = status[0] != 0;
                if (!linked) programLog = orEmpty(GL.glGetProgramInfoLog(program));
                // Once detached, the stages are no longer referenced by the program, so the
                // deletes below free them at once.
                GL.glDetachShader(program, vertexShader);
                GL.glDetachShader(program, fragmentShader);
            } else {
                programLog = "The program has no compiled vertex and fragment stages";
            }
            // GL ignores a delete of 0, so a stage that never compiled needs no check here.
            GL.glDeleteShader(vertexShader);
            GL.glDeleteShader(fragmentShader);
            // Reset so that a repeated create finds no stages and reports the missing-stage
            // message rather than using deleted handles.
            vertexShader = fragmentShader = 0;
            int linkedProgram = program;
            program = 0;
            if (linked) return new Shader(linkedProgram);

            GL.glDeleteProgram(linkedProgram);
            // The joined stage logs are trimmed, so two empty logs give "" as the second argument.
            if (listener != null) listener.onError(programLog, (vertexLog + "\n" + fragmentLog).trim());
            return null;
        }

        /**
         * Returns the stage handle, or 0 after reporting the info log.
         */
        private int compile(String code, boolean vertex, CompileErrorListener listener) {
            String log;
            try {
                // A missing source is reported like a compile failure, with its own message and no
                // GL call.
                if (code == null) {
                    log = "No " + (vertex ? "vertex" : "fragment") + " code was set";
                } else {
                    int shader = vertex ? GL.loadVertexShader(code) : GL.loadFragmentShader(code);
                    int[] status = new int[1];
                    GL.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
                    log = orEmpty(GL.glGetShaderInfoLog(shader));
                    // The stage counts as compiled only when GL gave a handle and a nonzero
                    // status; the log is kept even on success, since it can hold warnings.
                    if (shader != 0 && status[0] != 0) {
                        setLog(vertex, log);
                        return shader;
                    }
                    GL.glDeleteShader(shader);
                }
            } catch (RuntimeException e) {
                // Exceptions from the load helpers end as a failed stage; String.valueOf turns a
                // null message into "null".
                log = String.valueOf(e.getMessage());
            }
            setLog(vertex, log);
            if (listener != null) listener.onError(log);
            return 0;
        }

        private void setLog(boolean vertex, String log) {
            if (vertex) vertexLog = log;
            else fragmentLog = log;
        }

        private static String orEmpty(String text) {
            return text != null ? text : "";
        }
    }
}
