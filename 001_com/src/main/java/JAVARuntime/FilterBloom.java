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
        super(filter, filter.camera);
        this.instance = filter;
    }
}
