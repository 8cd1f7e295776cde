/*
 * Owns one object's component list and mirrors it onto the Engine's parallel component list:
 * attach adds them all, add and remove keep the two in step while attached, and detach removes
 * them all. Each frame, preUpdate or disabledPreUpdate must run first, because it records the
 * editor flag that update, disabledUpdate and posUpdate reuse.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The components of one GameObject. It runs their main-thread callbacks each frame and records, at
 * preUpdate, the state the parallel step reads (preUpdateObject, preUpdateIsEditor,
 * preUpdateIsActive). While attached, every component it holds is on the Engine's parallel list.
 */
public class ObjectComponents {

    /**
     * Volatile because the parallel step reads these from another thread.
     */
    public volatile GameObject preUpdateObject;
    public volatile boolean preUpdateIsEditor;
    public volatile boolean preUpdateIsActive;

    private GameObject gameObject;
    /**
     * Copy-on-write, so components may be added or removed from inside their own callbacks.
     */
    private final List<Component> components = new CopyOnWriteArrayList<>();
    /**
     * Keeps components from being put on the parallel list twice.
     */
    private boolean attached = false;

    public ObjectComponents(GameObject gameObject) {
        this.gameObject = gameObject;
        this.preUpdateObject = gameObject;
    }

    /**
     * Binds the components to their object and, the first time, puts them on the Engine's parallel
     * list; components added later are put there as they come.
     */
    public void attach(GameObject gameObject) {
        this.gameObject = gameObject;
        // Only fills in a missing recorded object; one already recorded by a preUpdate stays until
        // the next preUpdate.
        if (preUpdateObject == null)
            preUpdateObject = gameObject;
        for (Component component : components) {
            component.gameObject = gameObject;
            if (!attached)
                Engine.addParallelComponent(component);
        }
        attached = true;
    }

    /**
     * Detaches every component (onDetach, off the parallel list). Safe to call again.
     */
    public void detach() {
        if (!attached)
            return;
        // Cleared before the loop, so a remove made from inside onDetach does not call onDetach or
        // the Engine a second time.
        attached = false;
        for (Component component : components) {
            component.onDetach();
            Engine.removeParallelComponent(component);
        }
    }

    public void add(Component component) {
        component.gameObject = gameObject;
        components.add(component);
        if (attached)
            Engine.addParallelComponent(component);
    }

    public boolean remove(Component component) {
        // A component that is not in the list gets no onDetach call and is not taken off the
        // Engine's list.
        if (!components.remove(component))
            return false;
        if (attached) {
            component.onDetach();
            Engine.removeParallelComponent(component);
        }
        return true;
    }

    public int count() {
        return components.size();
    }

    public Component get(int index) {
        return components.get(index);
    }

    public List<Component> getComponents() {
        return components;
    }

    private void record(boolean isEditor, boolean isActive) {
        preUpdateObject = gameObject;
        preUpdateIsEditor = isEditor;
        preUpdateIsActive = isActive;
    }

    public void preUpdate(boolean isEditor) {
        record(isEditor, true);
        for (Component component : components) {
            if (component.enabled)
                component.preUpdate(gameObject, isEditor);
            else
                component.disabledPreUpdate(gameObject, isEditor);
        }
    }

    public void disabledPreUpdate(boolean isEditor) {
        // Records the object as inactive; every component then gets its disabled hook, whether it
        // is enabled or not.
        record(isEditor, false);
        for (Component component : components)
            component.disabledPreUpdate(gameObject, isEditor);
    }

    /**
     * Uses the editor flag recorded by the last preUpdate or disabledPreUpdate; before either has
     * run, it is false.
     */
    public void update() {
        for (Component component : components) {
            if (component.enabled)
                component.update(gameObject, preUpdateIsEditor);
            else
                component.disabledUpdate(gameObject, preUpdateIsEditor);
        }
    }

    public void disabledUpdate() {
        for (Component component : components)
            component.disabledUpdate(gameObject, preUpdateIsEditor);
    }

    /**
     * Disabled components get no posUpdate call, and there is no disabled variant of it.
     */
    public void posUpdate() {
        for (Component component : components)
            if (component.enabled)
                component.posUpdate(gameObject, preUpdateIsEditor);
    }
}
