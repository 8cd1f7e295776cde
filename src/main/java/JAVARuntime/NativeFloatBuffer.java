/*
 * A thin script handle that only carries the engine float buffer; OGLES2.attribute reads it by
 * calling toFloatBuffer.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of an engine native float buffer (instance), e.g. for OGLES attributes.
 */
public class NativeFloatBuffer {
    @IgnoreAutoComplete
    public final com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer instance;

    @IgnoreAutoComplete
    public NativeFloatBuffer(com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer instance) {
        this.instance = instance;
    }
}
