/*
 * Base shared by scripts and engine-component wrappers. A script keeps engineComponent null and
 * answers getObject from myObject, while a wrapper answers from its engine component's gameObject.
 * The lifecycle methods are empty, so a subclass overrides only the ones it needs.
 */
package JAVARuntime;

/**
 * Base of every script and of the script-side wrappers of engine components. The script host
 * binds myObject and myTransform, then calls start() once, preRepeat() and repeat() each frame
 * while the game runs, and stoppedRepeat() each frame while it is stopped or paused.
 */
public class Component {

    public SpatialObject myObject;
    public Transform myTransform;
    /**
     * Fixed at construction; a null value selects the script path in getObject.
     */
    private final com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component engineComponent;

    public Component() {
        engineComponent = null;
    }

    /**
     * A wrapper of the engine component.
     */
    public Component(com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component component) {
        engineComponent = component;
    }

    public void start() {
    }

    public void preRepeat() {
    }

    public void repeat() {
    }

    public void stoppedRepeat() {
    }

    /**
     * The object this component is on, or null when it is on none.
     */
    public SpatialObject getObject() {
        // A wrapper ignores myObject entirely: the engine component's gameObject decides,
        // converted on each call.
        if (engineComponent != null)
            return engineComponent.gameObject != null ? engineComponent.gameObject.toJAVARuntime() : null;
        return myObject;
    }

    /**
     * True when both components are of the same class.
     */
    public boolean componentClassMatch(Component first, Component second) {
        // This is exact class equality, so a subclass and its parent don't match, and null for
        // either gives false.
        return first != null && second != null && first.getClass() == second.getClass();
    }

    /**
     * True when both components are of the given class.
     */
    public boolean componentClassMatch(Component first, Component second, Class type) {
        // isInstance lets subclasses of type match and gives false for null components; a null
        // type throws NullPointerException.
        return type.isInstance(first) && type.isInstance(second);
    }

    /**
     * The wrapped engine component; null for a script.
     */
    public com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return engineComponent;
    }
}
