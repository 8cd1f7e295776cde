/*
 * Script handle for a Brightness filter, exposing its strength field directly with no clamping.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Brightness;

/**
 * Script-side handle of the Brightness camera filter.
 */
public class FilterBrightness extends CameraFilter {

    @IgnoreAutoComplete
    public final Brightness instance;

    @IgnoreAutoComplete
    public FilterBrightness(Brightness filter) {
        // The base keeps the filter's camera as it is at this moment; a null filter throws on
        // filter.camera.
        super(filter, filter.camera);
        this.instance = filter;
    }

    public float getStrength() {
        return instance.strength;
    }

    public void setStrength(float strength) {
        instance.strength = strength;
    }
}
