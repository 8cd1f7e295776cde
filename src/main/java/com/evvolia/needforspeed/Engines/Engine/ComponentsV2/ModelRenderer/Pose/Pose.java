/*
 * Names a pose and holds a reference to its root BonePose, which stays null until something
 * assigns it.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Pose implements Serializable
{
    @Expose public String name;
    @Expose public BonePose rootBone = null;

    public Pose(String name)
    {
        this.name = name;
    }
}
