/*
 * Starts menu and pause worlds through Game, feeds them touches, named keys and frames, then
 * checks the time scale, which objects are shown, the exit dialog, world loading and the wrapping
 * of the selection.
 */
package JAVARuntime;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Engines.Engine.Time;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIProgressBar;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.evvolia.needforspeed.Activities.Main.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu and pause scripts in a loaded world, driven by touches and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScriptsTest {

    @Test
    public void pauseAndContinueButtonsSetTimeSpeedAndShowTheOverlay() {
        // The continue button is the Continue object, hidden (and so untouchable) until paused.
        Game g = Game.start(obj("Game", comps(script("Pausa", "'Black':'Black','Pause':'PauseBtn','Continue':'Continue','but':'PauseBtn','but2':'Continue'"))),
                obj("Black", "'enabled':false"),
                ui(button("PauseBtn", 0), obj("Continue", "'enabled':false", comps(rect(100, 0, 100, 100), comp("SUIButton", "")))));
        // The press lands on the hidden Continue button, so nothing changes and the scale stays 1.
        g.press(150, 670);
        assertEquals(1, Time.getTimeScale(), 0);
        g.release(150, 670);
        // PauseBtn at x 0 stops time and shows both the Black overlay and Continue.
        g.press(50, 670);
        assertEquals(0, Time.getTimeScale(), 0);
        assertTrue(find("Black").isEnabled() && find("Continue").isEnabled());
        g.release(50, 670);
        // The same spot now hits the shown Continue, which restarts time and hides both again.
        g.press(150, 670);
        assertEquals(1, Time.getTimeScale(), 0);
        assertFalse(find("Black").isEnabled() || find("Continue").isEnabled());
    }

    @Test
    public void pauseKeyTogglesTimeScaleOncePerPress() {
        Game g = Game.start(obj("Game", comps(script("pausar", "'nomeButton':'pause'"))));
        key("pause", true);
        // Held over three frames, the key leaves the scale at 0.
        g.frames(3);
        assertEquals(0, Time.getTimeScale(), 0);
        key("pause", false);
        // A frame with the key up separates the two presses.
        g.frames(1);
        key("pause", true);
        g.frames(1);
        assertEquals(1, Time.getTimeScale(), 0);
    }

    @Test
    public void exitKeyShowsTheDialogAndItsButtonQuits() {
        Game g = Game.start(obj("Game", comps(script("ExitGame", ""))));
        key("exit", true);
        g.frames(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Você Quer realmente sair do jogo ??", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The dialog window is sized to half the host width.
        assertEquals(Host.WIDTH / 2, dialog.getWindow().getAttributes().width);
        // The activity must not finish before the positive button is clicked.
        assertFalse(g.activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric's paused main looper runs the work posted by the click only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits through Game until the activity reports that it is finishing.
        g.until(g.activity::isFinishing);
    }

    @Test
    public void menuKeyLoadsTheGameWorld() {
        // The game world is written out holding one Track object, and the returned name is passed
        // to the menu script as game_scene.
        String game = write(world(obj("Track")));
        Game g = Game.start(obj("Menu", comps(script("GameMenu", "'game_scene':'" + game + "'"))));
        World menu = WorldController.loadedWorld;
        key("settings-game-btn", true);
        g.frames(1);
        // A load the press posted would have started by the next frame.
        handedOver();
        g.frames(1);
        // The settings key only logs its placeholder line and leaves the same world loaded.
        assertTrue(console().contains("TODO: settings menu"));
        assertTrue(WorldController.isLoaded());
        assertSame(menu, WorldController.loadedWorld);
        // Settings is released before start is pressed, so only one key is held at a time.
        key("settings-game-btn", false);
        key("start-game-btn", true);
        // Waits until the loaded world is no longer the menu's, then looks for Track in the new
        // one.
        g.untilWorldChanges(menu);
        assertNotNull(find("Track"));
    }

    @Test
    public void loadingBarFillsThenLoadsTheGameWorld() {
        String game = write(world(obj("Track")));
        Game g = Game.start(obj("Loader", comps(script("carrregamento", "'speed':25,'game':'" + game + "'"))),
                obj("Loading_bar", comps(comp("SUIProgressBar", ""))));
        World loading = WorldController.loadedWorld;
        g.frames(1);
        // After one frame the bar reads 50 while the game world is not yet loaded.
        assertEquals(50, ((SUIProgressBar) find("Loading_bar").findComponent(Type.SUIProgressBar)).getValue(), 0);
        assertTrue(find("Track") == null);
        // Waits for the script to replace the loading world.
        g.untilWorldChanges(loading);
        assertNotNull(find("Track"));
    }

    @Test
    public void leftAndRightKeysMoveTheSelectionAndWrap() {
        Game g = Game.start(obj("Menu", comps(script("selectionMenu", "'obj':['A','B','C']"))), obj("A"), obj("B"), obj("C"));
        assertEquals("A", enabled());
        step(g, "right");
        assertEquals("B", enabled());
        step(g, "left");
        // From B, left reaches A and then wraps round to C.
        step(g, "left");
        assertEquals("C", enabled());
    }

    /**
     * Joins the names of the enabled objects, so exactly one selection reads as a single letter.
     */
    private static String enabled() {
        String on = "";
        for (String name : new String[]{"A", "B", "C"})
            on += find(name).isEnabled() ? name : "";
        return on;
    }

    private static void step(Game g, String key) {
        // Two frames held and then one frame released make one full press for the script.
        key(key, true);
        g.frames(2);
        key(key, false);
        g.frames(1);
    }
}
