/*
 * Runs a Listener callback once a permission check passes or fails. requirePermission calls
 * onPermissionGranted at once when checkPermission succeeds. When requestPermission reports a
 * started request, it queues the listener under the list's lock; otherwise it calls
 * onPermissionFailed. With both checks returning false as shown, the failure callback runs right
 * away.
 */
package com.evvolia.needforspeed.Engines.Engine.Scopped;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ScoppedAPI {

    public interface Listener {

        void onPermissionGranted();

        void onPermissionFailed();

    }

    public final static int CODE = 111;
    private static final List<Listener> listeners = new ArrayList<>();

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean checkPermission() {
        return false;
    }

    private static boolean requestPermission() {
        return false;
    }

    public static void requirePermission(ScoppedAPI.Listener listener) {
        if (checkPermission()) {
            listener.onPermissionGranted();
        } else {
            if (requestPermission()) {
                synchronized (listeners) {
                    listeners.add(listener);
                }
            } else {listener.onPermissionFailed();}
        }
    }

}
