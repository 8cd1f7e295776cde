/*
 * Callback contract for applying a blend mode given an Android Context.
 */
package com.evvolia.needforspeed.Engines.Graphics.BaseShader;

import android.content.Context;

public interface ChangeBlend {
    void SetBlendMode(Context context);
}
