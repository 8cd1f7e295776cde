/*
 * A ModelRenderer subclass that only changes its identity. It registers its own serialized name,
 * menu entry and component type, and supplies an instance of itself for cloning. Everything else,
 * including mesh and material loading, is inherited from ModelRenderer.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;

/**
 * Renderer of a mesh deformed by bones. It loads its mesh and material as a ModelRenderer does
 * (meshFile, materialFile), but its material lists it among its skinned renderers, so it is
 * neither batched nor drawn at a level of detail. Nothing poses bones yet: the mesh is drawn as
 * stored.
 */
public class SkinnedModelRenderer extends ModelRenderer {

    public static final String SERIALIZED_NAME = "SkinnedModelRenderer";
    public static final Class SERIALIZED_CLASS_TYPE = SkinnedModelRenderer.class;

    static {
        // Runs when the class loads and registers the class in ComponentDictionary under
        // SERIALIZED_NAME, listed in the "Model" menu.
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
                return "Model";
            }
        });
    }

    @Override
    public String getSerializedName() {
        // Overridden so a saved instance is written under this class's name rather than
        // ModelRenderer's.
        return SERIALIZED_NAME;
    }

    @Override
    public String getTittle() {
        // The title is the serialized name.
        return SERIALIZED_NAME;
    }

    @Override
    protected ModelRenderer newClone() {
        // Returns a fresh SkinnedModelRenderer, so a clone made through this hook stays skinned
        // rather than becoming a plain ModelRenderer.
        return new SkinnedModelRenderer();
    }

    @Override
    public Type getType() {
        return Type.SkinnedModelRenderer;
    }
}
