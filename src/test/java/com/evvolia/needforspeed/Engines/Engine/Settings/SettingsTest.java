/*
 * Checks that GameSettings are read once per process from PROJECT/settings.config beside the
 * opened world, with defaults when that file is missing or broken. It also checks how
 * ClassExporter.loadJson tells asset paths from project paths, how GraphicsSettings sizes the UI
 * image in each mode, and what intent Application.openLink starts. startWith clears the cached
 * settings before every start, so each call reads its own folder.
 */
package com.evvolia.needforspeed.Engines.Engine.Settings;

import android.content.Intent;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Activities.Main.ProjectFiles;
import com.evvolia.needforspeed.Core.Components.Application.Application;
import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.Settings.GraphicsSettings.FreeAspectResolutionSide;
import com.evvolia.needforspeed.Engines.Engine.Settings.GraphicsSettings.ResolutionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts the program on an empty world in a new project folder holding PROJECT/settings.config
     * (none when settings is null), as a first start of the process would.
     */
    private static GameSettings startWith(String settings) throws Exception {
        // Engine caches the settings in this static field. Nulling it makes the following start
        // read the file again instead of reusing what an earlier test loaded.
        Field cached = Engine.class.getDeclaredField("gameSettings");
        cached.setAccessible(true);
        cached.set(null, null);
        File project = Files.createTempDirectory("project").toFile();
        if (settings != null) {
            File file = new File(project, "PROJECT/settings.config");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), settings.getBytes());
        }
        File world = new File(project, "world.json");
        Files.write(world.toPath(), "{}".getBytes());
        Host.start(world.getPath());
        return Engine.getGameSettings();
    }

    @Test
    public void gameSettingsAreReadOnceFromTheProjectFolder() throws Exception {
        GameSettings settings = startWith("{\"graphicsSettings\": {\"uiRenderPercentage\": 80, \"uiResolutionMode\": \"Percentage\"}}");
        assertEquals(80, settings.getGraphicsSettings().uiRenderPercentage);
        assertEquals(ResolutionMode.Percentage, settings.getGraphicsSettings().uiResolutionMode);
        // Values the file leaves out keep their defaults, here a five second Java thread timeout.
        assertEquals(5, settings.getJavaSettings().getJavaThreadTimeOutSeconds(), 0);

        // A second start with another world must give back settings equal to the first, so the
        // file is not read again.
        Host.start(Game.write("{}"));
        assertEquals(settings, Engine.getGameSettings());
    }

    @Test
    public void aMissingOrBadSettingsFileGivesTheDefaults() throws Exception {
        assertEquals(50, startWith(null).getGraphicsSettings().uiRenderPercentage);
        // Truncated JSON and the literal null both fall back to the defaults: 50 percent and the
        // FreeAspectResolution mode.
        assertEquals(50, startWith("{\"graphicsSettings\": [").getGraphicsSettings().uiRenderPercentage);
        assertEquals(ResolutionMode.FreeAspectResolution, startWith("null").getGraphicsSettings().uiResolutionMode);
    }

    @Test
    public void pathsReadAssetsOrProjectFiles() throws Exception {
        MainActivity activity = Game.start().activity;
        String asset = "Engine/Graphics/Shaders/Material/Utils/HEXColors";
        // The @@ASSET@@ prefix reads from the app's assets, with or without a slash and with or
        // without the activity passed. A name without the prefix is looked up in the project
        // folder, where this asset is not, so the result is null.
        String read = ClassExporter.loadJson("@@ASSET@@/" + asset, activity);
        assertTrue(read.length() > 0);
        assertEquals(read, ClassExporter.loadJson("@@ASSET@@" + asset));
        assertNull(ClassExporter.loadJson(asset));
        ProjectFiles.write("notes/lap.txt", "in the project");
        assertEquals("in the project", ClassExporter.loadJson("notes/lap.txt"));
        // A project file named with the asset prefix is looked for among the assets and is not
        // found.
        assertNull(ClassExporter.loadJson("@@ASSET@@notes/lap.txt"));
    }

    @Test
    public void theUiResolutionFollowsItsMode() {
        // On a 2400 by 1080 screen the default image keeps the screen's aspect at 720 high, so its
        // width is 2400 * 720 / 1080 = 1600.
        GraphicsSettings g = new GraphicsSettings();
        Screen.setWidth(2400);
        Screen.setHeight(1080);
        assertEquals(1600, g.getImageWidth());
        assertEquals(720, g.getImageHeight());
        assertEquals(100, g.determineImageResolutionPercentage());

        Screen.setWidth(1080);
        Screen.setHeight(2400);
        // On the portrait 1080 by 2400 screen with the width side fixed, the ratio is 1080 / 2400
        // = 0.45, and the height follows as 720 / 0.45 = 1600.
        g.uiFreeAspectResolutionSide = FreeAspectResolutionSide.Width;
        assertEquals(1600, g.getImageHeight());
        assertEquals(0.45f, g.getImageRatio(), 1e-6);

        // FixedResolution does not follow the portrait screen's shape here: the image is 1080 by
        // 720.
        g.uiResolutionMode = ResolutionMode.FixedResolution;
        assertEquals(1080, g.getImageWidth());
        assertEquals(720, g.getImageHeight());

        g.uiResolutionMode = ResolutionMode.Percentage;
        // A render percentage of 0 comes back as 1, and the height checked after it is the
        // screen's full 2400.
        g.uiRenderPercentage = 0;
        assertEquals(1, g.determineImageResolutionPercentage());
        assertEquals(2400, g.getImageHeight());
        // Screen size is static, so it is restored to Host's size for the tests that follow.
        Screen.setWidth(Host.WIDTH);
        Screen.setHeight(Host.HEIGHT);
    }

    @Test
    public void openLinkViewsTheHttpsAddress() {
        MainActivity activity = Host.start(null);
        // The http link keeps its scheme and the schemeless one gets https. getNextStartedActivity
        // returns the latest intent first, so the second link comes out before the first.
        Application.openLink("http://example.org/old", activity);
        Application.openLink("example.org/track", activity);
        Intent last = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        assertEquals("https://example.org/track", last.getDataString());
        assertEquals("http://example.org/old", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
