/*
 * Keeps at most one MeshReference registered with WorldNavMesh per component, tied to the
 * renderer's current Vertex. Each update compares that Vertex by identity with registeredVertex,
 * and on a change it withdraws the old reference before adding a new one. disabledUpdate and
 * onDetach withdraw it as well. The matrix is copied at registration, so moving the object
 * afterwards does not move the registered mesh until the Vertex itself changes.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Collider;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.MatrixReference;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.MeshReference;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.WorldNavMesh;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;

/**
 * Walkable geometry for the path finder: hands the mesh of its object's ModelRenderer, with the
 * object's global matrix at that moment, to {@link WorldNavMesh}. The mesh is handed on again when
 * the renderer's mesh changes, and withdrawn while disabled or once detached.
 */
public class ColliderNavMesh extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "ColliderNavMesh";
    public static final Class SERIALIZED_CLASS_TYPE = ColliderNavMesh.class;

    static {
        // Registering in the static block lists the component under the Physics menu once the
        // class is loaded.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Physics";
            }
        });
    }

    /**
     * Transient: both are rebuilt by update rather than restored by Java serialization.
     */
    private transient MeshReference meshReference;
    private transient Vertex registeredVertex;

    public ColliderNavMesh() {
        super(SERIALIZED_NAME);
    }

    @Override
    public Type getType() {
        return Type.ColliderNavMesh;
    }

    @Override
    public Component clone() {
        // A clone copies no state and registers its own mesh on its first update.
        return new ColliderNavMesh();
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        Component c = object.findComponent(Type.ModelRenderer);
        Vertex vertex = c instanceof ModelRenderer ? ((ModelRenderer) c).getVertex() : null;
        // The same Vertex object as last time, or null both times, means there is nothing to do,
        // so most frames stop here.
        if (vertex == registeredVertex) return;
        unregister();
        // With no renderer, or a Vertex lacking vertices or triangles, nothing is registered.
        // registeredVertex stays null, so a non-null Vertex is retried every frame until its data
        // appears.
        if (vertex == null || vertex.getVertices() == null || vertex.getTriangles() == null) return;
        // The values go into a fresh array, so the MatrixReference never shares the transform's
        // live array.
        float[] matrix = new float[16];
        System.arraycopy(object.transform.getGlobalMatrix().values, 0, matrix, 0, 16);
        meshReference = new MeshReference(this, vertex.getVertices(), new MatrixReference(matrix), vertex.getTriangles());
        registeredVertex = vertex;
        WorldNavMesh.addMesh(meshReference);
    }

    @Override
    public void disabledUpdate(GameObject object, boolean isEditor) {
        // Clearing registeredVertex here means that re-enabling the component registers the mesh
        // again on the next update.
        unregister();
    }

    @Override
    public void onDetach() {
        unregister();
    }

    private void unregister() {
        // With nothing registered, this only resets the fields.
        if (meshReference != null) WorldNavMesh.removeMesh(meshReference);
        meshReference = null;
        registeredVertex = null;
    }
}
