/*
 * Holds serializable bake options marked @Expose for Gson; its one field is the clear color.
 */
package com.evvolia.needforspeed.Engines.Engine.World.Settings;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BakeSettings implements Serializable {

    @Expose
    public ColorINT clearColor = new ColorINT(0x94, 0xCB, 0xFF);
}
