/*
 * Implemented by view groups that measure a child view into a Rect and expose their SUIRect and
 * SUILayout.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts;

import android.graphics.Rect;
import android.view.View;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUIRect;

public interface LayoutRect {

    void measureChild(View child, Rect output);

    SUIRect getRect();
    SUILayout getLayout();

}
