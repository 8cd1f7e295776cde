/*
 * Work a script gives the engine to run later, with no arguments and no result.
 */
package JAVARuntime;

/**
 * Script-side runnable (hides java.lang.Runnable in this package), e.g. for Engine.runOnEngine.
 */
public interface Runnable {
    void run();
}
