/*
 * Builds an Android AlertDialog from the fields set on it. show copies those fields into locals,
 * then builds and sizes the dialog on the UI thread and posts the confirm click back to the
 * engine.
 */
package JAVARuntime;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Screen;

/**
 * A message dialog for scripts, shown over the game. Its width is a percentage of the screen
 * width; the confirm button's listener runs on the engine thread.
 */
public class PopupDialog {

    private final int width;
    private String title;
    private String message;
    private String confirmText;
    private PopupDialogListener confirmListener;

    public PopupDialog(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConfirmButton(String text, PopupDialogListener listener) {
        confirmText = text;
        confirmListener = listener;
    }

    public void show() {
        // The snapshot is taken before posting, so setters called after show don't change the
        // dialog already queued.
        String title = this.title;
        String message = this.message;
        String confirmText = this.confirmText;
        PopupDialogListener confirmListener = this.confirmListener;
        Main.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(Main.getActivity()).setTitle(title).setMessage(message);
            // With no confirm text there is no button at all, and the listener is ignored.
            if (confirmText != null) {
                builder.setPositiveButton(confirmText, (dialog, which) -> {
                    if (confirmListener != null)
                        Engine.postOnEngine(confirmListener::onClicked);
                });
            }
            AlertDialog dialog = builder.show();
            // Example: width 80 on a 1080-pixel screen gives 1080*80/100 = 864 px. The math is
            // integer and the percentage is not clamped.
            dialog.getWindow().setLayout(Screen.getWidth() * width / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        });
    }
}
