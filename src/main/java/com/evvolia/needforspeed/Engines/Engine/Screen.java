package com.evvolia.needforspeed.Engines.Engine;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicInteger;

public class Screen {
    // Screen variables. The width and height of device
    private static final AtomicInteger width = new AtomicInteger();
    private static final AtomicInteger height = new AtomicInteger();

    public enum Orientation {Landscape,Portrait}
    // The current screen orientaion
    public static Orientation orientation;

    /**
     * Get the device density converted to DPI (density * 160).
     * @param context The main activity context.
     * @return the DPI, or 0 if the context or its display metrics are missing
     */
	public static int DPI(Context context){
       if(context!=null) {
           DisplayMetrics metrics = context.getResources().getDisplayMetrics();
           if(metrics!=null) {
               float logicalDensity = metrics.density;
               // Android's baseline density is 160 dpi, so density 2.0 gives 320, and 2.625 gives
               // 420. The int cast truncates any fraction.
               float dpi = logicalDensity * DisplayMetrics.DENSITY_DEFAULT;
               return (int) dpi;
           }else
               return 0;
       }else
           return 0;
    }

    public static int getWidth() {
        return width.get();
    }

    public static void setWidth(int pWidth){
        width.set(pWidth);
    }

    public static int getHeight() {
        return height.get();
    }

    public static void setHeight(int pHeight){
        height.set(pHeight);
    }
}
