/*
 * Stores the editor camera's position, zoom, pitch and yaw as Gson-exposed, serializable fields,
 * starting at zoom 7 with no pitch or yaw.
 */
package com.evvolia.needforspeed.Engines.Engine.World.Settings;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EditorCameraSettings implements Serializable {

    @Expose
    public Vector3 cameraPos = new Vector3();
    @Expose
    public float cameraZoom = 7.0f, cameraPitch = 0, cameraYaw = 0;

}
