/*
 * Holds the Vertex that a gizmo outlines; setVertex only stores the reference.
 */
package JAVARuntime;

/**
 * Editor gizmo that outlines a mesh; the renderer keeps one to show its selection.
 */
public class GizmoObjectMatrix {

    private Vertex vertex;

    /**
     * Sets the mesh to outline; null clears it.
     */
    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }
}
