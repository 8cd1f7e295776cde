/*
 * Keeps one shared SaveGameFile that load() reads as JSON from SGF.config in the internal
 * directory and save() writes back. load() reads only while nothing is held, so it must run before
 * the first getSaveGameFile(). Otherwise that call creates an empty file, which load() then keeps.
 */
package com.evvolia.needforspeed.Engines.Engine.SaveGame;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Utils.Directories;

public class SaveGame {

    private static SaveGameFile saveGameFile;

    public static void load() {
        if (saveGameFile == null) saveGameFile = Core.classExporter.getBuilder().fromJson(ClassExporter.loadJsonFromRoot(Directories.internal(), "SGF.config"), SaveGameFile.class);
    }

    public static void save() {
        Core.classExporter.exportJsonToRoot(Directories.internal(), "SGF.config", Core.classExporter.getBuilder().toJson(getSaveGameFile()));
    }

    public static SaveGameFile getSaveGameFile() {
        if (saveGameFile == null) saveGameFile = new SaveGameFile();
        return saveGameFile;
    }
}
