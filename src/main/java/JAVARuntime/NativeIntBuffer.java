/*
 * A thin script handle that carries the engine int buffer; OGLES2.drawLines takes its capacity as
 * the index count and toIntBuffer as the data.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of an engine native int buffer (instance), e.g. for OGLES attributes.
 */
public class NativeIntBuffer {
    @IgnoreAutoComplete
    public final com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer instance;

    @IgnoreAutoComplete
    public NativeIntBuffer(com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer instance) {
        this.instance = instance;
    }
}
