/*
 * Lays out the loaded world's UI in two recursive passes over the GameObject tree, each timed as a
 * ProfilerV2 profile when profiling is active. The pre-layout pass gives each eligible SUIRect an
 * injection matching its inherited layout and a total layer. The update pass then sets flags,
 * registers each capturing SUIController in roots and adds each rect's layout to its parent layout
 * through addElement. For each root, the compute step sizes the root view to the game view area,
 * calls execute, and copies the measured bounds into each SUIRect before emptying the view groups.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.evvolia.needforspeed.Activities.Editor.Interface.Objects.PercentageRect;
import com.evvolia.needforspeed.Activities.Editor.Panels.GameView.GameView;
import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.Profile;
import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIController;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Implementations.ElementLayout;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class SUILayoutController {

    //This class is not thread safe.

    private final Rect finalRect = new Rect();
    /**
     * Filled by insertLayouts with every SUIController that captures a layout, read by the compute
     * loop in executeLayouts and cleared at its end.
     */
    private final List<SUIController> roots = new ArrayList<>(10);

    //Calculate the layout of all elements of the world...
    public void calculateLayouts() {
        Context context = Main.getContext();
        List<GameObject> objects = WorldController.loadedWorld.getObjects();

        Profile profile = null;

        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Pre-layout");
        }

        // Must precede executeLayouts: it replaces mismatched injections, and insertLayouts later
        // hands rect.getLayoutInjection() to addElement.
        executePreLayout(objects, context);

        // pop runs whether or not a profile was pushed, receiving null when profiling is off.
        ProfilerV2.pop(profile);

        profile = null;

        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Layout update");
        }

        executeLayouts(objects, context);

        ProfilerV2.pop(profile);
    }

    private void executePreLayout(List<GameObject> gameObjects, Context context) {
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject gameObject = gameObjects.get(i);
            preUpdateObject(gameObject, null, 0, context, null);
        }
    }

    private void preUpdateObject(GameObject gameObject, SUILayout inheritedLayout, int inheritedLayer, Context context, SUILayout outputLayout) {
        SUILayout newLayout = null;

        // The first SUIController allowing capture opens a new scope: its layout becomes the
        // inherited layout and the layer count restarts at 0. This pass does not call
        // setLayoutCaptured, so the same controller can still be captured by insertLayouts.
        for (int i = 0; i < gameObject.componentCountUnsafe(); i++) {
            Component component = gameObject.componentAtUnsafe(i);

            if (component instanceof SUIController) {
                SUIController controller = (SUIController) component;
                if (controller.allowLayoutCapture()) {
                    inheritedLayout = controller.getLayout(context);
                    outputLayout = controller.getLayout(context);

                    inheritedLayer = 0;

                    break;
                }
            }
        }

        // The first ElementLayout allowing a pre-update supplies the layout the children will
        // inherit, taking priority over the rect's coordinator worker below.
        for (int i = 0; i < gameObject.componentCountUnsafe(); i++) {
            Component component = gameObject.componentAtUnsafe(i);

            if (component instanceof ElementLayout) {
                ElementLayout elementLayout = (ElementLayout) component;
                if (elementLayout.allowPreUpdate()) {
                    elementLayout.setPreUpdateRunned();
                    newLayout = elementLayout.getLayout();
                    break;
                }
            }
        }

        for (int i = 0; i < gameObject.componentCountUnsafe(); i++) {
            Component component = gameObject.componentAtUnsafe(i);

            if (component instanceof SUIRect) {
                SUIRect rect = (SUIRect) component;
                if (rect.allowPreUpdate()) {
                    rect.setPreUpdateRunned();

                    SUICoordinatorWorker coordinatorWorker = rect.getCoordinatorWorker(context);
                    SUILayoutInjection injection = rect.getLayoutInjection();

                    // When compareInjection rejects the rect's current injection, the inherited
                    // layout creates a fresh one, so the rect carries parameters of the layout it
                    // sits in.
                    if (inheritedLayout != null) {
                        if (!inheritedLayout.compareInjection(injection)) {
                            rect.inject(inheritedLayout.newInjection());
                        }
                    }

                    if (newLayout == null) {
                        newLayout = coordinatorWorker;
                    }

                    // For example, layer 2 under an inherited layer of 3 gives a total layer of 5.
                    rect.setTotalLayer(rect.getLayer() + inheritedLayer);

                    break;
                }
            }
        }

        // With neither an ElementLayout nor an eligible SUIRect, the object passes its parent's
        // layout straight to its children.
        if (newLayout == null) {
            newLayout = inheritedLayout;
        }

        // Children are offset by their index: an object reached with layer 0 passes 1, 2 and 3 to
        // its first three children, which then add their own rect layers.
        inheritedLayer++;

        for (int i = 0; i < gameObject.childrenCount(); i++) {
            GameObject child = gameObject.childAt(i);
            preUpdateObject(child, newLayout, inheritedLayer + i, context, outputLayout);
        }
    }

    private void executeLayouts(List<GameObject> gameObjects, Context context) {
        // Without GameView.staticCalls there is no target area, so neither insertion nor compute
        // runs and roots stays untouched.
        if (GameView.staticCalls == null) {
            return;
        }

        PercentageRect rect = GameView.staticCalls.getRect();

        // The game view's width and height factors scale the screen size, truncated by the cast; a
        // 1080-pixel screen with getW() of 0.5 gives 540.
        int inputWidth = (int) (Screen.getWidth() * rect.getW());
        int inputHeight = (int) (Screen.getHeight() * rect.getH());

        Profile profile = null;

        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Insert");
        }

        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject gameObject = gameObjects.get(i);
            // setupFlags is true here and passes unchanged down the recursion, so update flags are
            // set on every element this pass picks.
            insertLayouts(gameObject, null, SUILayout.InsertType.UseInjectionParameters, true, context, null);
        }

        ProfilerV2.pop(profile);

        profile = null;

        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Compute");
        }


        for (int i = 0; i < roots.size(); i++) {
            SUIController root = roots.get(i);
            SUILayout rootView = root.getLayout(context);

            // Layout params and the frame's right and bottom edges are all set first, so the root
            // view already has the game view size when execute is called with origin (0, 0).
            ViewGroup.LayoutParams params = rootView.getView().getLayoutParams();
            params.width = inputWidth;
            params.height = inputHeight;

            rootView.getView().setLayoutParams(params);
            rootView.getView().setRight(inputWidth);
            rootView.getView().setBottom(inputHeight);

            rootView.execute(0, 0, inputWidth, inputHeight);
            getResultantLayout(rootView, rootView);
        }

        ProfilerV2.pop(profile);

        // Cleared so the next call collects its roots afresh.
        roots.clear();
    }

    /**
     * Mirrors preUpdateObject, but here capturing controllers are marked, recorded as roots and
     * made the parent of this object's own rect.
     */
    private void insertLayouts(GameObject gameObject, SUILayout parentLayout, SUILayout.InsertType insertType, boolean setupFlags, Context context, SUILayout outputLayout) {
        SUILayout newLayout = null;

        for (int i = 0; i < gameObject.componentCountUnsafe(); i++) {
            Component component = gameObject.componentAtUnsafe(i);

            if (component instanceof SUIController) {
                SUIController controller = (SUIController) component;
                if (controller.allowLayoutCapture()) {
                    controller.setLayoutCaptured();
                    parentLayout = controller.getLayout(context);
                    outputLayout = controller.getLayout(context);
                    roots.add(controller);
                    break;
                }
            }
        }

        ElementLayout elementLayout = null;

        // Unlike the pre-layout pass, an ElementLayout only takes effect together with an
        // updatable SUIRect on the same object; on its own, the children keep the parent layout.
        for (int i = 0; i < gameObject.componentCountUnsafe(); i++) {
            Component component = gameObject.componentAtUnsafe(i);
            if (component instanceof ElementLayout) {
                ElementLayout layout = (ElementLayout) component;
                if (layout.allowUpdate()) {
                    if (setupFlags) {
                        layout.setUpdateRunned();
                    }
                    elementLayout = layout;
                    break;
                }
            }
        }

        for (int i = 0; i < gameObject.componentCountUnsafe(); i++) {
            Component component = gameObject.componentAtUnsafe(i);
            if (component instanceof SUIRect) {
                SUIRect rect = (SUIRect) component;
                if (rect.allowUpdate()) {
                    if (setupFlags) {
                        rect.setUpdateRunned();
                    }
                    // The rect's coordinator worker is the default element, replaced by the
                    // ElementLayout's layout when one was found, and it is added to the parent
                    // with the rect's injection.
                    newLayout = rect.getCoordinatorWorker(context);
                    if (elementLayout != null) {
                        newLayout = elementLayout.getLayout();
                    }
                    if (parentLayout != null) {
                        parentLayout.addElement(newLayout, rect.getLayoutInjection(), insertType);
                    }
                    break;
                }
            }
        }

        if (newLayout == null) {
            newLayout = parentLayout;
        }

        for (int i = 0; i < gameObject.childrenCount(); i++) {
            GameObject child = gameObject.childAt(i);
            insertLayouts(child, newLayout, insertType, setupFlags, context, outputLayout);
        }
    }

    /**
     * Depth-first walk that copies bounds from the computed views into their SUIRects.
     * outputLayout stays the root for the whole walk, and bounds are written only for children
     * whose direct parent view is also a LayoutRect.
     */
    private void getResultantLayout(SUILayout layout, SUILayout outputLayout) {
        ViewGroup viewGroup = (ViewGroup) layout.getView();
        LayoutRect parentRect = null;

        if (viewGroup instanceof LayoutRect) {
            parentRect = (LayoutRect) viewGroup;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ViewGroup target = (ViewGroup) viewGroup.getChildAt(i);

            if (target instanceof LayoutRect) {
                LayoutRect rect = (LayoutRect) target;

                SUIRect innerRect = rect.getRect();
                SUILayout innerLayout = rect.getLayout();

                if (innerRect != null && innerLayout != null) {
                    if (parentRect != null) {
                        LayoutRect root = (LayoutRect) outputLayout.getView();
                        // Measured by the root's measureChild, not the direct parent's, into the
                        // shared finalRect: left 10, top 20, right 110, bottom 70 becomes layoutX
                        // 10, layoutY 20, layoutW 100, layoutH 50.
                        root.measureChild(target, finalRect);

                        innerRect.layoutX = finalRect.left;
                        innerRect.layoutY = finalRect.top;
                        innerRect.layoutW = finalRect.right - finalRect.left;
                        innerRect.layoutH = finalRect.bottom - finalRect.top;
                    }

                    getResultantLayout(innerLayout, outputLayout);
                }
            }
        }

        // Runs after all children were visited, so each subtree is read before it is detached,
        // leaving every visited view group empty.
        viewGroup.removeAllViews();
    }

}
