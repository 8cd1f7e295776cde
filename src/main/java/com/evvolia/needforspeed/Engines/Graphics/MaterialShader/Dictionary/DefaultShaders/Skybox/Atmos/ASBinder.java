/*
 * Binder for the Atmos cubemap skybox shader; it holds no state of its own, so copy just returns a
 * new ASBinder.
 */
package com.evvolia.needforspeed.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Skybox.Atmos;

import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Graphics.Generic.ShaderBinder;

@InternalDisplayableClass
public class ASBinder extends ShaderBinder {
    @Override
    public ShaderBinder copy() {
        return new ASBinder();
    }
}
