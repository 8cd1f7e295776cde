/*
 * Keeps one material's batching state and forwards each frame's work to its own
 * MaterialBatchingController. update copies the material's renderer links into a list and hands
 * that list over; disabledUpdate empties the controller. The query methods read the bakes the
 * controller holds, and the material uses them to draw.
 */
package com.evvolia.needforspeed.Engines.Engine.Batching.Native;

import com.evvolia.needforspeed.Engines.Engine.Batching.MaterialBatchingController;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evvolia.needforspeed.Engines.Engine.Material.Material;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The batching of one material, as the material sees it: hands its renderer links on to a
 * MaterialBatchingController. Every bake is drawn with the controller's identity matrix.
 */
public class MaterialBatcherController {

    private final Material material;
    private final MaterialBatchingController controller = new MaterialBatchingController();
    /**
     * A single reused list, cleared and refilled on every update instead of being allocated each
     * frame.
     */
    private final List<ModelLinkReference> links = new ArrayList<>();

    public MaterialBatcherController(Material material) {
        this.material = material;
    }

    /**
     * Regroups the material's linked renderers into bake entries.
     */
    public void update() {
        links.clear();
        for (int i = 0; i < material.linkMRCount(); i++) {
            links.add(material.linkMRAt(i));
        }
        // The controller gets the material together with the current links and decides itself how
        // the links are grouped into bakes.
        controller.update(material, links);
    }

    /**
     * Drops every bake, for a material that is not batched this frame.
     */
    public void disabledUpdate() {
        controller.updateEmpty();
    }

    public boolean hasRenderableBake() {
        return controller.hasRenderableBake();
    }

    public int bakeVertexCount() {
        return controller.bakeVertexCount();
    }

    public Vertex getRenderableBake(int index) {
        return controller.getRenderableBake(index);
    }

    public float[] getRenderableBakeMatrix(int index) {
        return controller.getRenderMatrix();
    }
}
