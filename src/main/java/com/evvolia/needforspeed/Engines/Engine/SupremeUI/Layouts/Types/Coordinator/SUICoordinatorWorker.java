/*
 * The worker owns one CoordinatorView, and addElement moves each child's view into it, tagged with
 * its injection. execute forces the view to the given bounds. The view's onMeasure then sizes
 * every child from its injection, and onLayout places each one, turning the bottom margin into
 * Android's top-down y. The rect set on the worker is shared with the view, so code that holds
 * only the view can get back to both the rect and the layout.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.Types.Coordinator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.LayoutRect;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils.SUIUnit;

/**
 * The layout of a rect (or of a controller's canvas): it places each inserted element by its
 * SUICoordinatorInjection, sized by width and height and placed by margins from its own left and
 * bottom edges.
 */
public class SUICoordinatorWorker extends SUILayout {

    /**
     * Made once in the constructor; getView always returns this same instance.
     */
    private final CoordinatorView view;
    /**
     * Set by setRect and read by both getRect methods; null until setRect is called.
     */
    private SUIRect rect;

    public SUICoordinatorWorker(Context context) {
        view = new CoordinatorView(context);
        // MATCH_PARENT lets the view fill whatever container lays it out; execute still forces its
        // size with exact specs.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public SUILayoutInjection newInjection() {
        return new SUICoordinatorInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection injection) {
        // addElement casts its injection without checking, so an injection that fails this test
        // would throw ClassCastException there.
        return injection instanceof SUICoordinatorInjection;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void addElement(SUILayout layout, SUILayoutInjection injection, InsertType insertType) {
        View child = layout.getView();
        // An Android view can have only one parent, and addView throws if the child still has one,
        // so it is detached first.
        if (child.getParent() instanceof ViewGroup)
            ((ViewGroup) child.getParent()).removeView(child);
        // Params keeps the injection object itself, so later edits to its fields take effect at
        // the next measure and layout without adding the child again.
        view.addView(child, new Params((SUICoordinatorInjection) injection));
    }

    /**
     * Lays the view tree out in the given bounds.
     */
    @Override
    public void execute(int x, int y, int outputW, int outputH) {
        // Both specs are EXACTLY, and onMeasure reads only their sizes, so the view always
        // measures to exactly outputW by outputH.
        view.measure(View.MeasureSpec.makeMeasureSpec(outputW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(outputH, View.MeasureSpec.EXACTLY));
        // Bounds are in the parent's coordinates: x 10, y 20, 300 by 200 gives left 10, top 20,
        // right 310, bottom 220.
        view.layout(x, y, x + outputW, y + outputH);
    }

    @Override
    public void setRect(SUIRect rect) {
        this.rect = rect;
    }

    @Override
    public SUIRect getRect() {
        return rect;
    }

    /**
     * Carries a child's injection. The WRAP_CONTENT sizes are never read, because CoordinatorView
     * measures children from the injection alone.
     */
    private static class Params extends ViewGroup.LayoutParams {
        final SUICoordinatorInjection injection;

        Params(SUICoordinatorInjection injection) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.injection = injection;
        }
    }

    /**
     * The view behind the layout.
     */
    public class CoordinatorView extends ViewGroup implements LayoutRect {

        public CoordinatorView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spec mode is ignored, so this view takes the full size offered.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Every child must have been added through addElement; a child with other layout
                // params throws ClassCastException here.
                SUICoordinatorInjection in = ((Params) child.getLayoutParams()).injection;
                // Percent sizes are taken of this view's width or height, and negatives are
                // clamped to 0: with w 400, width 50 Percentage gives 50 * 400 / 100 = 200.
                int cw = Math.max(0, SUIUnit.toPixels(in.width, in.widthUnitType, w));
                int ch = Math.max(0, SUIUnit.toPixels(in.height, in.heightUnitType, h));
                child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Sizes come from the layout bounds, not from the measured size, so percent margins
            // use the bounds execute passed.
            int w = r - l;
            int h = b - t;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                SUICoordinatorInjection in = ((Params) child.getLayoutParams()).injection;
                // Child coordinates are relative to this view, so x is just the left margin in
                // pixels.
                int x = SUIUnit.toPixels(in.leftMargin, in.leftMarginUnitType, w);
                // Android y grows downward, so the bottom margin becomes a top: h 600, a 50-pixel
                // margin and child height 100 give y = 600 - 50 - 100 = 450.
                int y = h - SUIUnit.toPixels(in.bottomMargin, in.bottomMarginUnitType, h) - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }

        /**
         * The child's bounds in this view's coordinates, through any views between them.
         */
        @Override
        public void measureChild(View child, Rect output) {
            // Adds each view's layout offset within its parent, walking up until this view is
            // reached. Scroll offsets and translations are not included. If the walk leaves the
            // tree without meeting this view, the sum runs to the root.
            int x = 0, y = 0;
            View v = child;
            while (v != null && v != this) {
                x += v.getLeft();
                y += v.getTop();
                ViewParent parent = v.getParent();
                v = parent instanceof View ? (View) parent : null;
            }
            // Offsets 10 and 20 with a 30-by-40 child give the rect (10, 20, 40, 60).
            output.set(x, y, x + child.getWidth(), y + child.getHeight());
        }

        @Override
        public SUIRect getRect() {
            // The outer worker's rect, so this is null until setRect runs on the worker.
            return rect;
        }

        @Override
        public SUILayout getLayout() {
            // Gives code that holds only the view a way back to the worker that lays it out.
            return SUICoordinatorWorker.this;
        }
    }
}
