/*
 * Lets scripts close the game by forwarding to the core GameController's static quit.
 */
package JAVARuntime;

/**
 * Game control for scripts.
 */
public class GameController {

    /**
     * Closes the game.
     */
    public static void quit() {
        com.evvolia.needforspeed.Core.Components.GameController.GameController.quit();
    }
}
