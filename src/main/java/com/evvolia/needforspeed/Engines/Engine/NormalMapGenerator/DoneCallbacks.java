/*
 * Editor task callbacks that show a fixed finished label and, when the task is destroyed, reset
 * the generator's count to -1 and drop its task reference.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import com.evvolia.needforspeed.Activities.Editor.Tasks.Callbacks;

class DoneCallbacks implements Callbacks {
    final NMGenerator generator;

    DoneCallbacks(NMGenerator generator) {
        this.generator = generator;
    }

    @Override
    public String refresh() {
        return "NormalMaps finished";
    }

    @Override
    public void onDestroy() {
        generator.maxCountRegistered = -1;
        generator.editorTask = null;
    }
}
