/*
 * Callback for a failed program build, handed the program's info log and the logs of its stages.
 */
package com.evvolia.needforspeed.Engines.Graphics.RuntimeShading;

/**
 * Told when a program cannot be built: the program's info log and the info logs of its stages
 * ("" when GL gives none).
 */
public interface ShaderErrorListener {
    void onError(String programError, String shaderError);
}
