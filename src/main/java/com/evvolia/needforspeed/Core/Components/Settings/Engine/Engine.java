/*
 * Holds engine settings as mutable public fields: the chosen OpenGL version, GLSL precision
 * qualifier strings, skybox mesh, shader and texture paths, and a Files object of texture
 * extensions. getOGLVersionFloat reads the version from the engine held by
 * Core.settingsController, not from this instance.
 */
package com.evvolia.needforspeed.Core.Components.Settings.Engine;

import com.evvolia.needforspeed.Core.Components.Settings.Engine.Files.Files;
import com.evvolia.needforspeed.Core.Core;

public class Engine {
	public Files files = new Files();
	/**
	 * Null until assigned; getOGLVersionFloat needs it set on the engine held by
	 * Core.settingsController.
	 */
	public OGLVersion oglVersion;
	public String multiplayerDeviceClient;
	public String deviceFirebaseUID;


	public enum OGLVersion {GL2,GL3,GL31}

	public String HIGH_PRECISION = "highp";
	public String MEDIUM_PRECISION = "mediump";
	public String LOW_PRECISION = "lowp";

	// Define here the Skybox Mesh full asset path.
	public String SKYBOX_MESH = "Engine/Primitives/Models/Cubemap.obj";
	public String SKYBOX_MESH_PANORAMA = "Engine/Primitives/Models/panorama_skybox.obj";
	public boolean SKYBOX_MESH_FROM_ASSETS = true;
	public String SKYBOX_SHADER = "SelfIlumin/Simple";
	public String SKYBOX_Texture = "@@ASSET@@/Engine/Textures/Defaults/DefaultSkybox 002.jpg";

    public float getOGLVersionFloat(){
        // A null oglVersion makes this switch throw NullPointerException; GL31 maps to 3.1f.
        switch (Core.settingsController.engine.oglVersion){
            case GL2:
                return 2;
            case GL3:
                return 3;
            case GL31:
                return 3.1f;

            default: {
                try {
                    throw new IllegalArgumentException("Invalid " + Core.settingsController.engine.oglVersion + " version");
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                    return 0;
                }
            }
        }
    }

	public void init() {

	}

}
