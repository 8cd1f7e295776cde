/*
 * Starts the game on Android. onCreate sets up shared state in a fixed order: the activity,
 * settings and GL version, the exporter, the project, the save data and the queued world. Only
 * then does it create the GL surface, whose renderer drives the engine on the GL thread. Each
 * frame advances time, updates the engine, draws the loaded world and runs the after-update step,
 * in that order. Pause and resume go to the surface view and to time, and the save data is written
 * on pause.
 */
package com.evvolia.needforspeed.Activities.Main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.evvolia.needforspeed.Core.Components.Application.ActivityComunication;
import com.evvolia.needforspeed.Core.Components.Application.Application;
import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Core.Components.Console.Console;
import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;
import com.evvolia.needforspeed.Core.Components.Settings.Engine.Engine.OGLVersion;
import com.evvolia.needforspeed.Core.Core;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.SaveGame.SaveGame;
import com.evvolia.needforspeed.Engines.Engine.Scopped.ScoppedAPI;
import com.evvolia.needforspeed.Engines.Engine.Time;
import com.evvolia.needforspeed.Engines.Engine.World.LoadMode;
import com.evvolia.needforspeed.Engines.Engine.World.LoadSchedule;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Input.Input;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher activity. It fills Main and Core and runs the engine on a GLSurfaceView. The intent
 * extra "world" names the world file to load (relative to the project folder, or absolute), and
 * "project" the project folder; without a world an empty one runs. Without "project", a world given
 * by an absolute path makes its own folder the project folder; else the folder stays as it was.
 */
public class MainActivity extends Activity implements ActivityComunication {

    /**
     * Intent extra keys that onCreate reads.
     */
    public static final String EXTRA_WORLD = "world";
    public static final String EXTRA_PROJECT = "project";

    private GLSurfaceView surfaceView;
    /**
     * Only the renderer uses it, and it survives a context loss, so the next onSurfaceCreated can
     * tell a restart from the first start.
     */
    private boolean contextCreated = false;

    private final GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A second call means the EGL context was lost: every GPU object is gone.
            if (contextCreated)
                Engine.lostContext();
            // Set after the loss check, so only the first call skips lostContext.
            contextCreated = true;
            // Core start runs on every surface creation, a lost context included, and before the
            // GL setup call.
            Engine.onCoreStart();
            Engine.onSurfaceCreated(gl, config);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Called on the GL thread with the new size in pixels, such as after a rotation.
            Engine.onSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Time advances first, so this frame's update and drawing see the new delta.
            Time.addFrame();
            Engine.onFrameUpdate(MainActivity.this);
            // Reads the loaded world after the update has run, so it draws the world as it stands
            // at that point.
            Engine.onDrawFrame(WorldController.loadedWorld);
            Engine.afterFrameUpdate(MainActivity.this);
            // Console work comes last, after the frame is done.
            Console.lpUpdate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done first, so the static facade is ready for any setup step below that goes through it.
        Main.setActivity(this);

        Core.settingsController = new Core.SettingsController();
        // The version the device reports replaces the settings value before GL is switched to it,
        // and the same value later chooses the EGL client version.
        Core.settingsController.engine.oglVersion = reportedOGLVersion();
        GL.migrateToOGL(Core.settingsController.engine.oglVersion);
        Core.classExporter = new ClassExporter();
        Application.activityComunication = this;

        Intent intent = getIntent();
        String world = intent.getStringExtra(EXTRA_WORLD);
        String project = intent.getStringExtra(EXTRA_PROJECT);
        // For example, a world "/a/b/level.world" with no project sets the project to "/a/b"; a
        // relative world leaves the project folder as it was.
        if (project == null && world != null && new File(world).isAbsolute())
            project = new File(world).getParent();
        // Set before the save data and the world are loaded, so a relative world path is read
        // against this folder.
        if (project != null)
            ProjectController.setLoadedProjectLocation(project);
        SaveGame.load();

        // An empty extra counts as no world, so the empty world is loaded instead.
        if (world != null && !world.isEmpty())
            WorldController.load(new LoadSchedule(world, LoadMode.Sync));
        else
            WorldController.loadEmpty();

        surfaceView = new GLSurfaceView(this) {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Queued first, so the GL thread runs it before it lets the surface go.
                queueEvent(Engine::surfaceDestroyed);
                super.surfaceDestroyed(holder);
            }
        };
        // Only GL2 gets a version 2 context; GL3 and GL31 both ask for 3, since the EGL client
        // version takes only a major number.
        surfaceView.setEGLContextClientVersion(Core.settingsController.engine.oglVersion == OGLVersion.GL2 ? 2 : 3);
        // setRenderer starts the GL thread, so it must follow the context version call, which
        // GLSurfaceView rejects once a renderer is set.
        surfaceView.setRenderer(renderer);
        // Raw touch events go to Input, and its return value tells the view whether the event was
        // consumed.
        surfaceView.setOnTouchListener((view, event) -> Input.onTouchEvent(event));
        setContentView(surfaceView);
    }

    /**
     * The GL ES version the device reports: 3.1, 3.0 or else 2.0.
     */
    private OGLVersion reportedOGLVersion() {
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16.
        int version = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
        // 0x30001 is 3.1 and 0x30000 is 3.0, so a 3.2 device (0x30002) also gets GL31 and a 2.0
        // device (0x20000) gets GL2.
        if (version >= 0x30001)
            return OGLVersion.GL31;
        if (version >= 0x30000)
            return OGLVersion.GL3;
        return OGLVersion.GL2;
    }

    /**
     * Always the same renderer instance, the one the surface view was given in onCreate.
     */
    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Time learns of the resume before the GL thread starts drawing frames again.
        Time.onActivityResume();
        surfaceView.onResume();
    }

    @Override
    protected void onPause() {
        // GLSurfaceView.onPause waits for the GL thread to pause, so no frame runs while the save
        // is written.
        surfaceView.onPause();
        // Saved on every pause, because Android may end the process after a pause without calling
        // onDestroy.
        SaveGame.save();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Application teardown runs before the activity's own teardown.
        Application.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to ScoppedAPI, whatever the request code.
        ScoppedAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The game always runs full screen, so there is no maximized mode to enter or leave.
     */
    @Override
    public void playMaximized() {
    }

    /**
     * Does nothing, like playMaximized.
     */
    @Override
    public void stopMaximized() {
    }
}
