/*
 * A drawable wireframe: the mesh, line colour, line width, optional single camera, editor-only
 * flag and a 16-float model matrix that WireframeRenderer reads when drawing. The constructor
 * registers the object with the renderer, which holds it only weakly, so the caller must keep its
 * own reference. The render flag is a per-frame handshake: update() sets it and the renderer's
 * posRender clears it through setRendered. A wireframe is therefore drawn only in frames where
 * update() was called, and removeFromController queues its removal for the renderer's next update.
 */
package com.evvolia.needforspeed.Engines.Engine.Wireframe;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.Vector.Matrix4;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.MatrixUtils;

/**
 * The basic primitive wireframe object for 3D rendering.
 */
public class Wireframe {
    private Vertex vertex;
    /**
     * Starts non-null and setColorINT rejects null, so the renderer can call toJAVARuntime on it
     * without a check.
     */
    private ColorINT colorINT = new ColorINT();
    /**
     * Null lets every camera draw this wireframe.
     */
    private Camera allowedCamera = null;
    private int lineWidth = 1;
    private boolean render;
    private boolean renderOnlyEditorMode = false;
    /**
     * The array is never replaced: both setters copy into it, and the getter hands out this same
     * array, so edits to it show in the next draw.
     */
    private final float[] renderMatrix = new float[16];

    /**
     * Instantiate a wireframe.
     */
    public Wireframe(){
        // The registration is weak and is only applied at the renderer's next update, so this
        // object may not be drawn until then.
        WireframeRenderer.add(this);
    }

    /**
     * Must be called every frame the wireframe should be drawn, since posRender clears the flag
     * after each frame.
     */
    public void update(){
        render = true;
    }

    public boolean filterCamera(Camera camera) {
        return allowedCamera == null || allowedCamera == camera;
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    public void setRenderMatrix(float[] renderMatrix) {
        MatrixUtils.copy(renderMatrix, this.renderMatrix);
    }

    public void setRenderMatrix(Matrix4 renderMatrix){
        renderMatrix.fillFloatArray(this.renderMatrix, true);
    }

    public Vertex getVertex() { return vertex; }

    /**
     * A null vertex, or one with no vertices or triangles, is skipped by the renderer.
     */
    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public ColorINT getColorINT() {
        return colorINT;
    }

    public void setColorINT(ColorINT colorINT) {
        if(colorINT == null)
            throw new NullPointerException("color can't be null");
        this.colorINT = colorINT;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isRenderOnlyEditorMode() {
        return renderOnlyEditorMode;
    }

    public void setRenderOnlyEditorMode(boolean renderOnlyEditorMode) {
        this.renderOnlyEditorMode = renderOnlyEditorMode;
    }

    public Camera getAllowedCamera() {
        return allowedCamera;
    }

    /**
     * Just render by this camera.
     * @param camera The camera to allow-render.
     */
    public void setAllowedCamera(Camera camera){
        allowedCamera = camera;
    }

    public boolean allowRender() {
        return render;
    }

    public void setRendered(){
        render = false;
    }

    public void removeFromController(){
        // Only queues the removal; the entry stays in the renderer's list until its next update.
        WireframeRenderer.remove(this);
    }

}
