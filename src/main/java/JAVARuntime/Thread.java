/*
 * A single guard that scripting wrappers call before they touch engine state, so a call from the
 * wrong thread fails at once.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Engine;

/**
 * Thread rules for scripting classes (hides java.lang.Thread in this package).
 */
public class Thread {

    /**
     * Throws unless called from an engine thread (the java engine, physics, sound or transform
     * thread), where engine objects may be touched.
     */
    public static void requestEngineThread() {
        // Unchecked, so callers need not declare it.
        if (!Engine.isJavaRuntimeEngineThread())
            throw new RuntimeException("Call from engine thread!");
    }
}
