/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.evvolia.needforspeed.Engines.Engine.Material;

/**
 * Thrown when a material property is looked up or set by a name the shader does not declare.
 */
public class EntryNotFoundException extends RuntimeException {
    public EntryNotFoundException(String message) {
        super(message);
    }
}
