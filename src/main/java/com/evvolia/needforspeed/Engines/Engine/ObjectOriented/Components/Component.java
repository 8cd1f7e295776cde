/*
 * Declares the lifecycle every component shares: main-thread and parallel per-frame hooks, a
 * detach hook, async loading and deserialization hooks, all empty by default. Subclasses supply
 * their Type and clone, and may supply a script wrapper through newRuntime, which toJAVARuntime
 * creates lazily and caches.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.AWLL;

/**
 * Base of every engine component. ObjectComponents drives the main-thread callbacks, Engine the
 * parallel ones; subclasses override what they need and call super.
 */
public abstract class Component {

    /**
     * Kind tag that each concrete component returns from getType.
     */
    public enum Type {
        JavaComponent,
        ModelRenderer,
        Camera,
        Light,
        VehicleWheel,
        IgnoreSave,
        STerrain,
        ColliderNavMesh,
        SkinnedModelRenderer,
        VoxelChunk,
        VoxelChunkSpawner,
        SUIController,
        SUIRect,
        SUIButton,
        SUIProgressBar,
        SUISlideArea,
        ElementLayout
    }

    /**
     * The name this component is saved and looked up under in ComponentDictionary.
     */
    private final String serializedName;
    /**
     * Set by ObjectComponents when the component is added or its object is attached; null until
     * then.
     */
    public GameObject gameObject;
    /**
     * ObjectComponents calls the disabled variants of the hooks while this is false.
     */
    public boolean enabled = true;
    public boolean privatedComponentParallelStartRunned = false;
    private JAVARuntime.Component run;

    public Component(String serializedName) {
        this.serializedName = serializedName;
    }

    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Returns the same value as getSerializedName.
     */
    public String getTittle() {
        return serializedName;
    }

    public abstract Type getType();

    @Override
    public abstract Component clone();

    public void preUpdate(GameObject object, boolean isEditor) {
    }

    public void disabledPreUpdate(GameObject object, boolean isEditor) {
    }

    public void update(GameObject object, boolean isEditor) {
    }

    public void disabledUpdate(GameObject object, boolean isEditor) {
    }

    public void posUpdate(GameObject object, boolean isEditor) {
    }

    public void parallelStart(GameObject object, boolean isEditor) {
    }

    public void parallelUpdate(GameObject object, boolean isEditor) {
    }

    public void parallelDisabledUpdate(GameObject object, boolean isEditor) {
    }

    /**
     * Called when the component is removed from its object or the object is destroyed.
     */
    public void onDetach() {
    }

    /**
     * Number of loadAsync steps this component reports to the world loader.
     */
    public int countAsync() {
        // Zero means the loader waits for no steps from this component.
        return 0;
    }

    /**
     * Runs the steps counted by countAsync, calling listener.notifyFinish() once per step.
     */
    public void loadAsync(AWLL listener) {
    }

    /**
     * Hook after the component's @Expose fields were read from a file.
     */
    public void onDeserialized() {
    }

    /**
     * Replaces any wrapper already made; passing null makes the next toJAVARuntime call newRuntime
     * again.
     */
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    /**
     * The script wrapper, made once by newRuntime; null for a component that has none.
     */
    public JAVARuntime.Component toJAVARuntime() {
        // When newRuntime returns null nothing is cached, so every call asks newRuntime again.
        if (run == null)
            run = newRuntime();
        return run;
    }

    protected JAVARuntime.Component newRuntime() {
        return null;
    }

    /**
     * Refreshes the editor inspector; there is no inspector at run time.
     */
    public void reloadInspector() {
    }
}
