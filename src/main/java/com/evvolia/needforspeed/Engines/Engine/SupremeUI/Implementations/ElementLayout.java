/*
 * Gives subclasses the per-frame guard a layout pass uses. allowPreUpdate and allowUpdate return
 * true until the matching setPreUpdateRunned or setUpdateRunned stamps the current Engine frame
 * ID, and stay false for the rest of that frame. Subclasses supply the layout itself through
 * getLayout.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Implementations;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.SUILayout;

/**
 * Base of the components that give their object's rect a layout of their own (a list or a grid,
 * for example) for its children, in place of the rect's coordinator layout. Each layout pass
 * takes it once per frame.
 */
public abstract class ElementLayout extends Component {

    /**
     * Frame IDs of the last runs; -1 before any run.
     */
    private int preUpdateFrame = -1;
    private int updateFrame = -1;

    public ElementLayout(String serializedName) {
        super(serializedName);
    }

    public abstract SUILayout getLayout();

    public boolean allowPreUpdate() {
        return preUpdateFrame != Engine.getFrameID();
    }

    public void setPreUpdateRunned() {
        preUpdateFrame = Engine.getFrameID();
    }

    public boolean allowUpdate() {
        return updateFrame != Engine.getFrameID();
    }

    public void setUpdateRunned() {
        updateFrame = Engine.getFrameID();
    }

    @Override
    public Type getType() {
        return Type.ElementLayout;
    }
}
