/*
 * Exposes a console Log to scripts only through its final instance field.
 */
package JAVARuntime;

/**
 * Script view of a console entry.
 */
public class Log {

    public final com.evvolia.needforspeed.Core.Components.Console.Log instance;

    public Log(com.evvolia.needforspeed.Core.Components.Console.Log instance) {
        this.instance = instance;
    }
}
