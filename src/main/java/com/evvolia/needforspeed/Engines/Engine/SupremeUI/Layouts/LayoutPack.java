/*
 * Pairs an arbitrary element object with an Android View in public fields.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts;

import android.view.View;

public class LayoutPack {

    public Object element;
    public View view;
}
