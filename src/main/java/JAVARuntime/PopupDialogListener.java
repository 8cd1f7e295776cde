/*
 * A functional interface, so a lambda or method reference can be passed to setConfirmButton.
 */
package JAVARuntime;

/**
 * Called on the engine thread when a PopupDialog button is clicked.
 */
public interface PopupDialogListener {
    void onClicked();
}
