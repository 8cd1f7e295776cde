/*
 * Checked exception thrown by the shader dictionary's lookups; its message names the requested
 * shader.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary;

/**
 * No material shader template answers to the requested name.
 */
public class ShaderNotFoundException extends Exception {
    public ShaderNotFoundException(String message) {
        super(message);
    }
}
