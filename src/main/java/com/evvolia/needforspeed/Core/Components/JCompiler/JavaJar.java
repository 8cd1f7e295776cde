/*
 * Maps each Callback constant to the matching method on a runtime script component, so all script
 * entry points pass through one method.
 */
package com.evvolia.needforspeed.Core.Components.JCompiler;

/**
 * The scripts' code base. Every script callback runs through execute, where Console cuts the
 * stacks it shows, so the engine's own frames below a script call stay hidden.
 */
public class JavaJar {

    /**
     * The script callbacks the engine calls.
     */
    public enum Callback {
        Start,
        PreRepeat,
        Repeat,
        StoppedRepeat
    }

    public static void execute(JAVARuntime.Component script, Callback callback) {
        // There is no default branch: every constant is handled, and a null callback throws
        // NullPointerException at the switch.
        switch (callback) {
            case Start:
                script.start();
                break;
            case PreRepeat:
                script.preRepeat();
                break;
            case Repeat:
                script.repeat();
                break;
            case StoppedRepeat:
                script.stoppedRepeat();
                break;
        }
    }
}
