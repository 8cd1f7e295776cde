/*
 * Reports whether the heap can still grow by at least mb megabytes: maximum heap minus the heap
 * already reserved must reach mb. For example, 256 − 200 = 56 fails a request for 64.
 */
package com.evvolia.needforspeed.Engines.Engine.MemoryHelper;

public class MemoryHelper {

    public static boolean requireHeap(float mb){

        float dalvikMaxHeap = (float) (Runtime.getRuntime().maxMemory() * 1.0 / 1024 / 1024);
        float dalvikUseHeap = (float) (Runtime.getRuntime().totalMemory() * 1.0 / 1024 / 1024);
        float dalvikFreeHeap = dalvikMaxHeap - dalvikUseHeap;

        return dalvikFreeHeap >= mb;
    }
}
