/*
 * Holds a rect's layout parameters (a coordinator injection), its layer and its rotation, and
 * receives the computed bounds and total layer from the layout pass. Frame stamps let the pass run
 * preUpdate and update at most once per frame even when a rect is reached more than once: check
 * allowPreUpdate or allowUpdate, then mark the step with setPreUpdateRunned or setUpdateRunned.
 * The rect's own coordinator layout for its children is created on the first request that supplies
 * a Context. contains hit-tests touch points against the bounds.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components;

import android.content.Context;

import com.evvolia.needforspeed.Engines.Engine.Engine;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.Quaternion.Quaternion;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;
import com.google.gson.annotations.Expose;

/**
 * A UI rectangle. Its injection holds its size and place in the parent's layout; the layout pass
 * writes the resulting bounds into layoutX/Y/W/H, in pixels of the game view with the origin at
 * the top-left.
 */
public class SUIRect extends Component {

    public static final String SERIALIZED_NAME = "SUIRect";
    public static final Class SERIALIZED_CLASS_TYPE = SUIRect.class;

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

    @Expose
    private SUICoordinatorInjection layoutInjection = new SUICoordinatorInjection();
    /**
     * Drawing layer among its siblings; the layout pass adds the depth in the tree (totalLayer).
     */
    @Expose
    private int layer = 0;
    @Expose
    private Quaternion rotation = new Quaternion();

    /**
     * Public outputs of the layout pass, written directly and 0 until the first pass.
     */
    public int layoutX, layoutY, layoutW, layoutH;
    /**
     * Not serialized; set by the layout pass through setTotalLayer.
     */
    private int totalLayer;
    /**
     * Frame IDs of the last preUpdate and update; -1 before the first.
     */
    private int preUpdateFrame = -1;
    private int updateFrame = -1;
    private SUICoordinatorWorker coordinatorWorker;

    public SUIRect() {
        super(SERIALIZED_NAME);
    }

    public SUILayoutInjection getLayoutInjection() {
        return layoutInjection;
    }

    /**
     * Takes the parameters of the layout the rect sits in.
     */
    public void inject(SUILayoutInjection injection) {
        // Throws ClassCastException for an injection of any other layout type.
        layoutInjection = (SUICoordinatorInjection) injection;
    }

    /**
     * The rect's own layout, or null before the first layout pass.
     */
    public SUICoordinatorWorker getCoordinatorWorker() {
        return coordinatorWorker;
    }

    public SUICoordinatorWorker getCoordinatorWorker(Context context) {
        if (coordinatorWorker == null) {
            // setRect links the worker back to this rect, once, at creation.
            coordinatorWorker = new SUICoordinatorWorker(context);
            coordinatorWorker.setRect(this);
        }
        return coordinatorWorker;
    }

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

    public int getLayer() {
        return layer;
    }

    public void setTotalLayer(int totalLayer) {
        this.totalLayer = totalLayer;
    }

    /**
     * The drawing order: rects of higher total layers are drawn over lower ones.
     */
    public int getTotalLayer() {
        return totalLayer;
    }

    /**
     * The live rotation of the rect's drawing.
     */
    public Quaternion getRotation() {
        return rotation;
    }

    /**
     * True when the point (game view pixels) lies in the last computed bounds.
     */
    public boolean contains(float x, float y) {
        // Bounds are half-open: the left and top edges are inside, the right and bottom edges
        // outside. Example: layoutX 10 and layoutW 20 accept x from 10 up to, but not including,
        // 30. A rect of width or height 0 contains no point.
        return x >= layoutX && x < layoutX + layoutW && y >= layoutY && y < layoutY + layoutH;
    }

    @Override
    public Type getType() {
        return Type.SUIRect;
    }

    @Override
    public Component clone() {
        // Bounds, total layer, frame stamps and worker are not copied; the clone is laid out anew.
        SUIRect c = new SUIRect();
        // The copy is built reflectively by SUILayoutInjection.copy.
        c.layoutInjection = (SUICoordinatorInjection) layoutInjection.copy();
        c.layer = layer;
        // Components are copied one by one, so the clone keeps its own Quaternion instead of
        // sharing this one.
        c.rotation.x = rotation.x;
        c.rotation.y = rotation.y;
        c.rotation.z = rotation.z;
        c.rotation.w = rotation.w;
        return c;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        return new JAVARuntime.SUIRect(this);
    }
}
