/*
 * Script wrapper around an engine key; isDown reads through on every call, and no state is held
 * here.
 */
package JAVARuntime;

/**
 * A named key as scripts see it. isDown is true only on the frame it went down.
 */
public class Key {

    public final com.evvolia.needforspeed.Engines.Input.VOS.Key key;

    public Key(com.evvolia.needforspeed.Engines.Input.VOS.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        return key.isDown();
    }
}
