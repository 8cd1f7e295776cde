/*
 * Marks the root of a UI tree and lets the layout pass run once per frame. A caller checks
 * allowLayoutCapture, lays out, then calls setLayoutCaptured, which stamps the current Engine
 * frame ID. The root layout is an SUICoordinatorWorker created on the first getLayout call and
 * kept afterward. The static block registers the component in ComponentDictionary.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components;

import android.content.Context;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;

/**
 * The root of a UI tree: a canvas the size of the game view. The rects on its object and below it
 * are laid out inside it; it is captured once per frame.
 */
public class SUIController extends Component {

    public static final String SERIALIZED_NAME = "SUIController";
    public static final Class SERIALIZED_CLASS_TYPE = SUIController.class;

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
                return "SupremeUI";
            }
        });
    }

    /**
     * Frame ID of the last capture; -1 until the first one.
     */
    private int capturedFrame = -1;
    private SUICoordinatorWorker layout;

    public SUIController() {
        super(SERIALIZED_NAME);
    }

    public boolean allowLayoutCapture() {
        // A disabled controller never allows a capture; an enabled one allows one per frame ID.
        return enabled && capturedFrame != Engine.getFrameID();
    }

    public void setLayoutCaptured() {
        capturedFrame = Engine.getFrameID();
    }

    public SUILayout getLayout(Context context) {
        // The Context is used only when the worker is first created; later calls ignore it.
        if (layout == null)
            layout = new SUICoordinatorWorker(context);
        return layout;
    }

    @Override
    public Type getType() {
        return Type.SUIController;
    }

    @Override
    public Component clone() {
        // The clone carries neither the captured frame nor the layout; both start fresh.
        return new SUIController();
    }
}
