/*
 * Script handle for a CBS filter. Contrast, brightness and saturation are plain fields of the
 * engine filter, read and written directly with no range check.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.CBS;

/**
 * Script-side handle of the CBS camera filter.
 */
public class FilterCBS extends CameraFilter {

    /**
     * A typed reference to the same filter held by the base class.
     */
    @IgnoreAutoComplete
    public final CBS instance;

    @IgnoreAutoComplete
    public FilterCBS(CBS filter) {
        // The camera is captured from the filter at construction.
        super(filter, filter.camera);
        this.instance = filter;
    }

    public float getContrast() {
        return instance.contrast;
    }

    public void setContrast(float contrast) {
        instance.contrast = contrast;
    }

    public float getBrightness() {
        return instance.brightness;
    }

    public void setBrightness(float brightness) {
        instance.brightness = brightness;
    }

    public float getSaturation() {
        return instance.saturation;
    }

    public void setSaturation(float saturation) {
        instance.saturation = saturation;
    }
}
