/*
 * Models one node of a scene tree, reads it from world-format JSON, and keeps its links
 * consistent. deserialize builds a tree through the Gson builder, optionally marks it as
 * editor-owned, and calls upgrade(). upgrade() then walks down the tree, setting parent and
 * masterParent on each child and attaching transforms and components to their owner. At the end of
 * its life, ghostDetach only detaches the components of the whole subtree, while turnGarbage also
 * marks every node as garbage so that ObjectUtils.notGarbage rejects it. Transform reads the
 * parent link on every refresh.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject;

import JAVARuntime.SpatialObject;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evvolia.needforspeed.Engines.Physics.ObjectPhysics;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of the world: a name, an enabled flag, a transform, components and children. In a
 * world or prefab file it is written as {"name", "enabled", "transform", "components", "children"}.
 * parent and masterParent (the top-level ancestor) are links, not saved.
 */
public class GameObject {

    @Expose
    private String name;
    @Expose
    private boolean enabled = true;
    @Expose
    public Transform transform;
    @Expose
    @SerializedName("components")
    private ObjectComponents objectComponents;
    @Expose
    private List<GameObject> children = new ArrayList<>();

    /**
     * Set by upgrade() and ObjectUtils.addToChild; Transform.refresh follows this link to build
     * the global matrix.
     */
    public GameObject parent;
    /**
     * The constructors set it to the object itself; upgrade() copies the root's value down to
     * every child.
     */
    public GameObject masterParent;

    /**
     * Not exposed, so JSON input always leaves it false; only setEditorTree sets it.
     */
    private boolean editor = false;
    /**
     * Volatile so that a garbage flag set on one thread is seen by isGarbage on another without
     * locking.
     */
    private volatile boolean garbage = false;
    private final InspectorEditor inspectorEditor = new InspectorEditor();
    private final ObjectPhysics objectPhysics = new ObjectPhysics();
    /**
     * Created lazily by toJAVARuntime, so repeated calls return the same wrapper.
     */
    private SpatialObject run;

    /**
     * For the JSON reader: the file fills the fields, upgrade() links them.
     */
    private GameObject() {
        // Gson overwrites these defaults only for keys present in the file, so an object missing
        // "transform" or "components" still has usable ones.
        this.name = "GameObject";
        this.transform = new Transform();
        this.objectComponents = new ObjectComponents(this);
    }

    public GameObject(String name) {
        this(name, new Transform(), null);
    }

    public GameObject(String name, Transform transform, Component component) {
        this.name = name;
        this.transform = transform;
        // A freshly built object is its own root until upgrade() or a parent assigns another.
        this.masterParent = this;
        this.objectComponents = new ObjectComponents(this);
        // Both links are made before addComponent, so a component added here already sees an
        // attached owner.
        transform.setGameObject(this);
        objectComponents.attach(this);
        if (component != null)
            addComponent(component);
    }

    /**
     * Reads an object (a prefab) written in the world file format. editor marks the whole tree as
     * editor objects; upgrade links it at once (see upgrade()). Null for empty input.
     */
    public static GameObject deserialize(String json, boolean editor, boolean upgrade) {
        if (json == null || json.trim().isEmpty())
            return null;
        // Returns null for JSON such as the literal null, which is why it is checked.
        GameObject object = ClassExporter.getBuilder().fromJson(json, GameObject.class);
        if (object == null)
            return null;
        if (editor)
            object.setEditorTree();
        if (upgrade)
            object.upgrade();
        return object;
    }

    private void setEditorTree() {
        editor = true;
        for (GameObject child : children)
            child.setEditorTree();
    }

    /**
     * Brings the tree's links up to date after it was read or moved: each child's parent and
     * masterParent, each transform's and component's object; read components go on the Engine's
     * parallel list. Safe to call again.
     */
    public void upgrade() {
        // A masterParent that is already set is kept. Children never reach this derivation because
        // the loop below assigns their masterParent first.
        if (masterParent == null)
            masterParent = parent == null ? this : parent.masterParent;
        // A file can carry explicit nulls for these keys, which would replace the constructor
        // defaults, so they are rebuilt here.
        if (transform == null)
            transform = new Transform();
        if (objectComponents == null)
            objectComponents = new ObjectComponents(this);
        if (children == null)
            children = new ArrayList<>();
        transform.setGameObject(this);
        objectComponents.attach(this);
        for (GameObject child : children) {
            // The links are set before recursing, so each child's own upgrade() uses them and
            // grandchildren inherit the same root. For example, a three-level tree read from JSON
            // ends with all three nodes pointing at the top one.
            child.parent = this;
            child.masterParent = masterParent;
            child.upgrade();
        }
    }

    /**
     * Once a frame, before the components' update.
     */
    public void update() {
        // Counts only non-editor objects, so editor ghosts don't inflate the per-frame object
        // count.
        if (!editor)
            Engine.tempObjCount.incrementAndGet();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True for the editor's own objects (none in the game).
     */
    public boolean isEditor() {
        return editor;
    }

    /**
     * The object's inspector state.
     */
    public InspectorEditor getEditor() {
        return inspectorEditor;
    }

    public boolean isGarbage() {
        return garbage;
    }

    public ObjectPhysics getObjectPhysics() {
        return objectPhysics;
    }

    // ---- components ----

    public ObjectComponents getComponentsEngine() {
        return objectComponents;
    }

    public int componentCountUnsafe() {
        return objectComponents.count();
    }

    public Component componentAtUnsafe(int index) {
        return objectComponents.get(index);
    }

    public void addComponent(Component component) {
        objectComponents.add(component);
    }

    public void removeComponent(Component component) {
        objectComponents.remove(component);
    }

    /**
     * The first component of the type, or null.
     */
    public Component findComponent(Component.Type type) {
        for (Component component : objectComponents.getComponents())
            if (component.getType() == type)
                return component;
        return null;
    }

    /**
     * The first component whose serialized name, or script class name, equals the name ignoring
     * case; null when none does.
     */
    public Component findComponent(String name) {
        if (name == null)
            return null;
        // The two passes give serialized-name matches priority. If component A's script class is
        // "Car" and a later B is serialized as "car", findComponent("car") returns B.
        for (Component component : objectComponents.getComponents())
            if (name.equalsIgnoreCase(component.getSerializedName()))
                return component;
        for (Component component : objectComponents.getComponents()) {
            // Components with no runtime wrapper are skipped in this pass.
            JAVARuntime.Component runtime = component.toJAVARuntime();
            if (runtime != null && name.equalsIgnoreCase(runtime.getClass().getSimpleName()))
                return component;
        }
        return null;
    }

    // ---- children ----

    public List<GameObject> getChildren() {
        return children;
    }

    public int childrenCount() {
        return children.size();
    }

    public GameObject childAt(int index) {
        return children.get(index);
    }

    // ---- life ----

    /**
     * Detaches the components of this tree (an editor ghost, or a deleted object). Safe to call again.
     */
    public void ghostDetach() {
        // Unlike turnGarbage, this leaves the garbage flag unchanged, so the objects still pass
        // notGarbage.
        objectComponents.detach();
        for (GameObject child : children)
            child.ghostDetach();
    }

    /**
     * Destroys this tree: its components are detached and every object is marked as garbage.
     */
    public void turnGarbage() {
        // The flag is set before detaching, so code that checks isGarbage while the detach runs
        // already sees the object as destroyed. Children stay in the list.
        garbage = true;
        objectComponents.detach();
        for (GameObject child : children)
            child.turnGarbage();
    }

    /**
     * The script wrapper, made once.
     */
    public SpatialObject toJAVARuntime() {
        if (run == null)
            run = new SpatialObject(this);
        return run;
    }
}
