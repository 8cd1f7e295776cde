/*
 * Serves as the base for layout implementations: most methods throw a RuntimeException asking to
 * be overridden, while init, execute and parallelUpdate do nothing by default. Subclasses supply
 * the backing view, create and compare injections, add elements and compute bounding boxes, and
 * addElement receives one of the two InsertType values.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

public class SUILayout {

    public enum InsertType {
        UseInjectionParameters,
        UseBoundingBox
    }

    public void init(Context context) {}

    public SUILayoutInjection newInjection() {
        throw new RuntimeException("Override this method!");
    }

    public boolean compareInjection(SUILayoutInjection injection) {
        throw new RuntimeException("Override this method!");
    }

    public View getView() {
        throw new RuntimeException("Override this method!");
    }

    public void addElement(SUILayout layout, SUILayoutInjection injection, InsertType insertType) {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Detaches the rect's coordinator worker view only when its direct parent is this layout's own
     * view, so a view attached elsewhere stays in place; a rect without a worker is ignored.
     * Depends on getView being overridden to return a ViewGroup.
     */
    public void removeElement(SUIRect rect) {
        ViewGroup layoutOverride = (ViewGroup) getView();

        if (rect.getCoordinatorWorker() != null) {
            ViewGroup viewGroup = (ViewGroup) rect.getCoordinatorWorker().getView();
            ViewGroup parent = (ViewGroup) viewGroup.getParent();

            if (parent != null && parent == layoutOverride) {
                layoutOverride.removeView(viewGroup);
            }
        }
    }

    public void calculateBounding(SUIRect parent, SUIRect output) {
        throw new RuntimeException("Override this method!");
    }

    public void execute(int x, int y, int outputW, int outputH) {}

    public void parallelUpdate() {}

    public void setRect(SUIRect rect) {
        throw new RuntimeException("Override this method!");
    }

    public SUIRect getRect() {
        throw new RuntimeException("Override this method!");
    }

}
