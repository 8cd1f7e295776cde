/*
 * Editor task callbacks that QueueCallbacks installs once the queue is empty; they show a finished
 * label and, on destroy, clear the generator's task and count through their owner.
 */
package com.evvolia.needforspeed.Engines.Engine.NormalMapGenerator;

import com.evvolia.needforspeed.Activities.Editor.Tasks.Callbacks;

class FinishCallbacks implements Callbacks {
    final QueueCallbacks owner;

    FinishCallbacks(QueueCallbacks queueCallbacks) {
        this.owner = queueCallbacks;
    }

    @Override
    public String refresh() {
        return "NormalMaps finished";
    }

    @Override
    public void onDestroy() {
        owner.generator.maxCountRegistered = -1;
        owner.generator.editorTask = null;
    }
}
