/*
 * Callback through which Shader.Builder reports a failed stage, called once for each failure.
 */
package com.evvolia.needforspeed.Engines.Graphics.RuntimeShading;

/**
 * Told when one shader stage fails to compile; the message is the stage's info log ("" when GL
 * gives none).
 */
public interface CompileErrorListener {
    void onError(String message);
}
