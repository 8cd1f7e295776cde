/*
 * Holds one condition's name and value; the fields are package-private, so only the compiler's
 * package reads or changes them.
 */
package com.evvolia.needforspeed.Engines.Graphics.RTCC;

/**
 * A named boolean switch of a RealtimeConditionalCompiler; false until set.
 */
public class RTCCCondition {
    final String name;
    boolean value;

    public RTCCCondition(String name) {
        this.name = name;
    }
}
