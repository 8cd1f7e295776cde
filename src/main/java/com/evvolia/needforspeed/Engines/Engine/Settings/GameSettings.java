/*
 * Groups the Java, physics, tag and graphics settings into one object serialized through
 * Gson-annotated fields. Each getter replaces a null section with a fresh default, which covers
 * sections missing from loaded data. onDeserialize passes the post-load hook to the physics
 * section only, and update and requestSave have empty bodies.
 */
package com.evvolia.needforspeed.Engines.Engine.Settings;

import com.evvolia.needforspeed.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.evvolia.needforspeed.Engines.Engine.TagSystem.TagSystem;
import com.evvolia.needforspeed.Engines.Engine.World.World;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GameSettings implements Serializable {

    @Expose private JavaSettings javaSettings = new JavaSettings();
    @Expose public PhysicsSettings physicsSettings = new PhysicsSettings();
    @Expose public TagSystem tagSystem = new TagSystem();
    @Expose public GraphicsSettings graphicsSettings = new GraphicsSettings();

    public GameSettings() {

    }

    /**
     * Uses the getter rather than the field, so a physics section absent from the data gets
     * defaults before its own onDeserialize runs.
     */
    public void onDeserialize() {
        getPhysicsSettings().onDeserialize();
    }

    public void update(World world) {

    }

    public JavaSettings getJavaSettings() {
        if (javaSettings == null) javaSettings = new JavaSettings();
        return javaSettings;
    }

    public PhysicsSettings getPhysicsSettings() {
        if (physicsSettings == null) physicsSettings = new PhysicsSettings();
        return physicsSettings;
    }

    public TagSystem getTagSystem() {
        if (tagSystem == null) tagSystem = new TagSystem();
        return tagSystem;
    }

    public GraphicsSettings getGraphicsSettings() {
        if (graphicsSettings == null) graphicsSettings = new GraphicsSettings();
        return graphicsSettings;
    }

    public void requestSave(){

    }



}
