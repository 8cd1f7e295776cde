/*
 * Queues scene changes from any thread into three static lists (pending instantiations, reparent
 * moves and deletions), each guarded by locking the list itself, and applies them in one pass in
 * makeInstantiates against WorldController.loadedWorld. That pass always handles moves first, then
 * instantiations, then deletions, draining each list from its head in FIFO order. makeMove and
 * delete first look through pending instantiations, so an object that is not yet in the scene is
 * retargeted or removed from that queue. Where locks nest, toInstantiate is only ever the inner
 * one. turnGarbage drops all pending work.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evvolia.needforspeed.Engines.Engine.Vector.Matrix4;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.Instantiates.InstantiateDic;
import com.evvolia.needforspeed.Engines.Engine.World.Instantiates.InstantiateObj;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class WorldInstantiate {

    /**
     * Per-thread scratch matrices, so each move reuses a Matrix4 instead of allocating one and
     * threads never share one.
     */
    private static final ThreadLocal<Matrix4> moveTmpMatrix4TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    }, moveTmpMatrix4TL2 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Entries are only queued here; nothing reaches the world until makeInstantiates drains them.
     */
    private static final List<InstantiateDic> toInstantiate = new ArrayList<>(100);
    private static final List<Moves> moves = new ArrayList<>(100);
    private static final List<GameObject> toDeleteObject = new ArrayList<>(100);

    //Instantiate obj on scene
    public static void instantiate(GameObject gameObject) {
        // A null parent means the object is placed in the world's root object list.
        instantiate(new InstantiateDic(gameObject, null));
    }

    public static void instantiate(GameObject gameObject, GameObject parent) {
        instantiate(new InstantiateDic(gameObject, parent));
    }

    public static void instantiate(InstantiateDic instantiateDic) {
        synchronized (toInstantiate) {
            toInstantiate.add(instantiateDic);
        }
    }

    /**
     * A null newParent means the object moves to the world root.
     */
    public static void makeMove(GameObject in, GameObject newParent) {
        synchronized (moves) {
            synchronized (toInstantiate) {
                // If the object is still waiting to be instantiated, only the first matching
                // entry's target parent is changed and no move is queued, since there is nothing
                // in the scene to detach yet.
                for (int i = 0; i < toInstantiate.size(); i++) {
                    InstantiateDic ins = toInstantiate.get(i);

                    if (ins.gameObject == in) {
                        ins.parent = newParent;
                        return;
                    }
                }
            }
            moves.add(new Moves(in, newParent));
        }
    }

    /**
     * The first pending instantiation of the object is removed so it is never added, but the
     * object is still queued below, so the delete pass will still detach it and turn it garbage.
     */
    public static void delete(GameObject object) {
        synchronized (toDeleteObject) {
            synchronized (toInstantiate) {
                for (int i = 0; i < toInstantiate.size(); i++) {
                    InstantiateDic ins = toInstantiate.get(i);

                    if (ins.gameObject == object) {
                        toInstantiate.remove(i);
                        break;
                    }
                }
            }
            toDeleteObject.add(object);
        }
    }

    /**
     * Holds each list's lock for the whole of its phase, so threads queuing work meanwhile block
     * until that phase ends; loadedWorld must be set whenever a root add or remove is reached.
     */
    public static void makeInstantiates() {
        //Move obj to another path
        synchronized (moves) {
            if (!moves.isEmpty()) {
                while (!moves.isEmpty()) {
                    Moves mo = moves.remove(0);

                    if (mo.o != null) {
                        GameObject in = mo.o;
                        GameObject lastObj = mo.o.parent;
                        GameObject fut = mo.newParent;

                        // Detaches from the old parent's children, or from the root list when
                        // there is no parent.
                        if (lastObj != null) {
                            lastObj.getChildren().remove(in);
                        } else {
                            WorldController.loadedWorld.getObjects().remove(in);
                        }

                        if(fut != null){
                            if(fut.transform != null && in.transform != null){
                                // The matrix from Transform.calculateHierarchyMatrix for in and
                                // fut is copied into in's transform before it joins fut's
                                // children; this step is skipped if either transform is null.
                                Matrix4 mat = moveTmpMatrix4TL2.get();
                                Transform.calculateHierarchyMatrix(mat, in, fut);
                                in.transform.set(mat);
                            }
                            fut.getChildren().add(in);
                        }else{
                            // Local position, rotation and scale are replaced by the global
                            // values, read while in.parent still points at the old parent, so the
                            // object keeps its world placement at the root.
                            WorldController.loadedWorld.getObjects().add(in);
                            in.transform.setPosition(in.transform.getGlobalPosition());
                            in.transform.setRotation(in.transform.getGlobalRotation());
                            in.transform.setScale(in.transform.getGlobalScale());
                            in.transform.forceInvalidateGlobalState();
                        }

                        // The parent link is changed only after the transform work above, and the
                        // global state is invalidated so cached values are recomputed from the new
                        // hierarchy.
                        in.parent = fut;
                        in.transform.forceInvalidateGlobalState();
                    }
                }
            }
        }

        //Instantiate game objects / prefabs
        synchronized (toInstantiate) {
            if (!toInstantiate.isEmpty()) {
                while (!toInstantiate.isEmpty()) {
                    InstantiateDic in = toInstantiate.remove(0);

                    // An entry carries either a ready GameObject or an InstantiateObj describing
                    // one to build.
                    if (in.gameObject != null) {
                        // A root object is its own masterParent; a child takes its parent's
                        // masterParent.
                        if (in.parent == null) {
                            WorldController.loadedWorld.getObjects().add(in.gameObject);
                            in.gameObject.masterParent = in.gameObject;
                        } else {
                            if (in.useIndex) {
                                ObjectUtils.addToChild(in.parent, in.gameObject, in.index, 0);
                            } else {
                                ObjectUtils.addToChild(in.parent, in.gameObject, 0);
                            }

                            in.gameObject.masterParent = in.parent.masterParent;
                        }

                        // After attaching: upgrade, set the parent link, bind the transform to its
                        // object, then invalidate cached global state.
                        in.gameObject.upgrade();
                        in.gameObject.parent = in.parent;
                        in.gameObject.transform.setGameObject(in.gameObject);
                        in.gameObject.transform.forceInvalidateGlobalState();
                    } else if (in.instantiateObj != null) {
                        GameObject obj = null;

                        try {
                            // OBJ builds a new object with a ModelRenderer for the path and
                            // material, placed at (0, 3, 0); PREFAB deserializes the JSON loaded
                            // from the path.
                            if (in.instantiateObj.type == InstantiateObj.Type.OBJ) {
                                String material = in.instantiateObj.material;
                                obj = new GameObject(in.instantiateObj.onSceneName, new Transform(new Vector3(0, 3, 0)),
                                        new ModelRenderer(in.instantiateObj.inProjectDirectory, material));
                            } else if (in.instantiateObj.type == InstantiateObj.Type.PREFAB) {
                                obj = GameObject.deserialize(ClassExporter.loadJson(in.instantiateObj.inProjectDirectory),
                                        false, true);
                            }

                            // It is added to the root list only if deserialization left it without
                            // a parent.
                            if (obj != null) {
                                if (obj.parent == null) {
                                    WorldController.loadedWorld.getObjects().add(obj);
                                }

                                obj.upgrade();
                                obj.transform.setGameObject(obj);
                                obj.transform.forceInvalidateGlobalState();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //Delete objects
        synchronized (toDeleteObject) {
            if (!toDeleteObject.isEmpty()) {
                while (!toDeleteObject.isEmpty()) {
                    GameObject o = toDeleteObject.remove(0);

                    // If the parent is still live, only its child link is removed; otherwise the
                    // object is taken from the root list and passed to Engine.removeGhost; either
                    // way it is turned garbage.
                    if(ObjectUtils.notGarbage(o.parent)) {
                        o.parent.getChildren().remove(o);
                    }else{
                        WorldController.loadedWorld.getObjects().remove(o);
                        Engine.removeGhost(o);
                    }
                    o.turnGarbage();
                }
            }
        }
    }

    /**
     * Returns the live queue itself, not a copy.
     */
    public static List<InstantiateDic> getToInstantiate() {
        return toInstantiate;
    }

    /**
     * Contents are copied into the same list object, so existing references to it stay valid.
     */
    public static void setToInstantiate(List<InstantiateDic> ins) {
        synchronized (toInstantiate) {
            toInstantiate.clear();
            toInstantiate.addAll(ins);
        }
    }

    /**
     * Pending instantiation entries are turned garbage before the queue is cleared; queued moves
     * and deletions are simply dropped.
     */
    public static void turnGarbage() {
        synchronized (toInstantiate) {
            for (int i = 0; i < toInstantiate.size(); i++) {
                InstantiateDic in = toInstantiate.get(i);
                in.turnGarbage();
            }
            toInstantiate.clear();
        }

        synchronized (moves){
            moves.clear();
        }

        synchronized (toDeleteObject){
            toDeleteObject.clear();
        }
    }
}
