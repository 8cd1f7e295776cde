/*
 * Holds one integer's name and value, which the compiler copies, updates and writes into the built
 * text as decimal digits.
 */
package com.evvolia.needforspeed.Engines.Graphics.RTCC;

/**
 * A named integer of a RealtimeConditionalCompiler, written into the source where "[NAME]" stands.
 */
public class RTCCInt {
    final String name;
    int value;

    public RTCCInt(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
