/*
 * Unchecked exception carrying only a message, so format errors need no throws clause.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.Data;

/**
 * Thrown while reading a file that is not in the expected format.
 */
public class UnsupportedFileException extends RuntimeException {
    public UnsupportedFileException(String message) {
        super(message);
    }
}
