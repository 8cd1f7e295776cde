/*
 * Script handle for a Bloom filter. Its getters and setters read and write the engine filter's
 * public fields directly, with no range check, so a change is seen by anything else holding that
 * Bloom.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;

/**
 * Script-side handle of the Bloom camera filter.
 */
public class FilterBloom extends CameraFilter {

    @IgnoreAutoComplete
    public final Bloom instance;

    @IgnoreAutoComplete
    public FilterBloom(Bloom filter) {
        // filter.camera is read once here; the final base field does not follow later changes to
        // it.
        super(filter, filter.camera);
        this.instance = filter;
    }

    public float getIntensity() {
        return instance.intensity;
    }

    public void setIntensity(float intensity) {
        instance.intensity = intensity;
    }

    public float getSize() {
        return instance.size;
    }

    public void setSize(float size) {
        instance.size = size;
    }

    public float getResolution() {
        return instance.resolution;
    }

    public void setResolution(float resolution) {
        instance.resolution = resolution;
    }
}
