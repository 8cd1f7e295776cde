/*
 * Checks the store that SaveGame holds, which keeps values of seven kinds in one list per kind
 * under string keys. The store is written to SGF.config in the internal directory when the
 * activity pauses, and read back when a later start finds nothing in memory. Each test calls
 * newProcess before the start or load that it then reads from.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import android.app.Instrumentation;

import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Utils.Directories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    /**
     * Forgets the store held in memory, as a new process would.
     */
    private static void newProcess() throws Exception {
        // Reflection reaches the private static field. Nulling it makes the next access rebuild
        // the store, so the later checks prove a file round trip rather than a cached object.
        Field held = SaveGame.class.getDeclaredField("saveGameFile");
        held.setAccessible(true);
        held.set(null, null);
    }

    @Test
    public void saveDataOutlivesTheActivity() throws Exception {
        MainActivity activity = Host.start(null);
        SaveGameFile store = SaveGame.getSaveGameFile();
        // Emptying the store first means the entries checked after the restart can only come from
        // this test's saves.
        store.clear();
        store.save("driver", "Ana");
        store.save("best", 61.5f);
        store.save("laps", 3);
        store.save("spawn", new Vector3(1, 2, 3));
        store.save("minimap", new Vector2(4, 5));
        Quaternion heading = new Quaternion();
        heading.w = 0.5f;
        store.save("heading", heading);
        store.save("paint", new ColorINT(200, 10, 20));
        // The file is checked right after the pause, which is the step at which the store is
        // expected on disk.
        new Instrumentation().callActivityOnPause(activity);
        assertTrue(new File(Directories.internal(), "SGF.config").isFile());

        newProcess();
        Host.start(null);
        store = SaveGame.getSaveGameFile();
        assertEquals("Ana", store.searchString("driver").getValue());
        assertEquals(61.5f, store.searchFloat("best").getValue(), 0);
        assertEquals(3, (int) store.searchInt("laps").getValue());
        assertEquals(3, store.searchVector3("spawn").getValue().z, 0);
        assertEquals(5, store.searchVector2("minimap").getValue().y, 0);
        assertEquals(0.5f, store.searchQuaternion("heading").getValue().w, 0);
        assertEquals(200, store.searchColor("paint").getValue().r);
    }

    @Test
    public void eachTypeKeepsOneEntryPerKeyInItsOwnList() {
        SaveGameFile store = new SaveGameFile();
        store.save("speed", 1f);
        store.save("speed", 2f);
        // An int under the same key goes to the int list, so it neither replaces the float nor
        // counts toward the float list's size of 1.
        store.save("speed", 7);
        assertEquals(1, store.getFloatList().size());
        assertEquals(2f, store.searchFloat("speed").getValue(), 0);
        assertEquals(7, (int) store.searchInt("speed").getValue());

        store.deleteFloat("speed");
        // Deleting a key that is not there is expected to do nothing rather than throw.
        store.deleteFloat("absent");
        assertNull(store.searchFloat("speed"));
        assertEquals(7, (int) store.searchInt("speed").getValue());
        store.clear();
        assertTrue(store.getIntList().isEmpty());
    }

    @Test
    public void aFileWithDuplicatesOrMissingListsStillWorks() throws Exception {
        Host.start(null);
        // The file holds two string entries with the same key and no other lists. It is written
        // after Host.start and before the store is dropped and loaded from it.
        Files.write(new File(Directories.internal(), "SGF.config").toPath(),
                "{\"stringList\": [{\"key\": \"k\", \"value\": \"a\"}, {\"key\": \"k\", \"value\": \"b\"}]}".getBytes(StandardCharsets.UTF_8));
        newProcess();
        SaveGame.load();
        SaveGameFile store = SaveGame.getSaveGameFile();
        // Saving to a duplicated key replaces only the first match, so index 0 becomes c. Deleting
        // then removes that one, so the b entry is still found, and the absent colour list loads
        // as empty rather than null.
        store.save("k", "c");
        assertEquals("c", store.getStringList().get(0).getValue());
        store.deleteString("k");
        assertEquals("b", store.searchString("k").getValue());
        assertTrue(store.getColorList().isEmpty());

        // With the file gone, load is expected to leave an empty store instead of failing.
        new File(Directories.internal(), "SGF.config").delete();
        newProcess();
        SaveGame.load();
        assertTrue(SaveGame.getSaveGameFile().getStringList().isEmpty());
    }
}
