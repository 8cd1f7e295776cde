/*
 * Holds a listener that is fixed at construction; the class keeps no other state.
 */
package JAVARuntime;

/**
 * A button field shown by the inspector; a click calls its listener.
 */
public class PropertiesButton {

    private final PropertiesButtonListener listener;

    public PropertiesButton(PropertiesButtonListener listener) {
        this.listener = listener;
    }
}
