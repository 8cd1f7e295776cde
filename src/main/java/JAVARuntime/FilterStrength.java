/*
 * One handle class serves every ShaderFilter, since they share a single strength field; the
 * concrete filter kind is not recorded here.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.ShaderFilter;

/**
 * Script-side handle of a camera filter with one strength option (Contrast, Saturation,
 * GaussianBlur, ChromaticAberration, RadialFlare, Vignette, VignetteAverse and the colour
 * filters).
 */
public class FilterStrength extends CameraFilter {

    /**
     * Typed as ShaderFilter, so any subclass of it can be wrapped.
     */
    @IgnoreAutoComplete
    public final ShaderFilter instance;

    @IgnoreAutoComplete
    public FilterStrength(ShaderFilter filter) {
        super(filter, filter.camera);
        this.instance = filter;
    }

    /**
     * Read straight from the field, with no copy or clamp.
     */
    public float getStrength() {
        return instance.strength;
    }

    public void setStrength(float strength) {
        instance.strength = strength;
    }
}
