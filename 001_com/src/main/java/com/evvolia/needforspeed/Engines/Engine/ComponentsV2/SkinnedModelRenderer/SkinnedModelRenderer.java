package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;

/**
 * Renderer of a mesh deformed by bones. Skinning is not done yet: it holds no mesh, so materials
 * list it but it never renders.
 */
public class SkinnedModelRenderer extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "SkinnedModelRenderer";
    public static final Class SERIALIZED_CLASS_TYPE = SkinnedModelRenderer.class;

    static {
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

    public boolean allowRender = false;
    private Vertex vertex;

    public SkinnedModelRenderer() {
        super(SERIALIZED_NAME);
    }

    /**
     * The skinned mesh; null while none is loaded.
     */
    public Vertex getVertex() {
        return vertex;
    }

    @Override
    public Component clone() {
        return new SkinnedModelRenderer();
    }

    @Override
    public Type getType() {
        return Type.SkinnedModelRenderer;
    }
}
