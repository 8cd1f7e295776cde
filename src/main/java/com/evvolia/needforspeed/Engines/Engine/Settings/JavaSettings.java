/*
 * Holds one thread timeout in seconds, 5 by default. The setter passes the value through
 * single-argument Mathf.clampMin before storing it, but Gson loading writes the field directly and
 * skips that step.
 */
package com.evvolia.needforspeed.Engines.Engine.Settings;

import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class JavaSettings implements Serializable {

    @Expose private float javaThreadTimeOutSeconds = 5;

    public JavaSettings() {

    }

    public float getJavaThreadTimeOutSeconds() {
        return javaThreadTimeOutSeconds;
    }

    public void setJavaThreadTimeOutSeconds(float javaThreadTimeOutSeconds) {
        this.javaThreadTimeOutSeconds = Mathf.clampMin(javaThreadTimeOutSeconds);
    }

}
