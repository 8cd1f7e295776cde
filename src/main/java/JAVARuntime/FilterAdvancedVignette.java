/*
 * Script handle for an AdvancedVignette filter. Every getter and setter forwards to the engine
 * filter's own accessors, with no change to the values here.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette;

/**
 * Script-side handle of the AdvancedVignette camera filter.
 */
public class FilterAdvancedVignette extends CameraFilter {

    /**
     * The same object as the base filter field, kept with its concrete type so the accessors need
     * no cast.
     */
    @IgnoreAutoComplete
    public final AdvancedVignette instance;

    @IgnoreAutoComplete
    public FilterAdvancedVignette(AdvancedVignette filter) {
        // The camera is taken from the filter itself, so a null filter throws here.
        super(filter, filter.camera);
        this.instance = filter;
    }

    public float getIntensity() {
        return instance.getIntensity();
    }

    public void setIntensity(float intensity) {
        instance.setIntensity(intensity);
    }

    public float getStart() {
        return instance.getStart();
    }

    public void setStart(float start) {
        instance.setStart(start);
    }

    public float getFade() {
        return instance.getFade();
    }

    public void setFade(float fade) {
        instance.setFade(fade);
    }
}
