package JAVARuntime;

/**
 * Writes script messages to the engine console.
 */
public class Console {

    public static void log(String message) {
        com.evvolia.needforspeed.Core.Components.Console.Console.log(message);
    }
}
