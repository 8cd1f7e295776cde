/*
 * Holds one exposed flag that records whether an inspector section is expanded, open by default,
 * and offers a null-tolerant copy.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Editor state of a folding section in the inspector: whether it is open. Saved with its owner.
 */
public class InspectorEditor implements Serializable {

    @Expose
    public boolean open = true;

    public InspectorEditor() {
    }

    public InspectorEditor(boolean open) {
        this.open = open;
    }

    /**
     * A copy of the state; null gives a default one.
     */
    public static InspectorEditor clone(InspectorEditor editor) {
        // The copy is a separate instance, so toggling it never changes the source.
        return editor == null ? new InspectorEditor() : new InspectorEditor(editor.open);
    }
}
