/*
 * The two callbacks an EditorTask holds: one gives its text, one is told of its removal.
 */
package com.evvolia.needforspeed.Activities.Editor.Tasks;

/**
 * Feeds an EditorTask: refresh gives the text to show, onDestroy runs when the task is removed.
 */
public interface Callbacks {
    String refresh();

    void onDestroy();
}
