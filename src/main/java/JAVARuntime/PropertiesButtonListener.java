/*
 * A single-method interface, so a lambda can serve as the listener.
 */
package JAVARuntime;

/**
 * Called when a PropertiesButton is clicked.
 */
public interface PropertiesButtonListener {
    void onClicked();
}
