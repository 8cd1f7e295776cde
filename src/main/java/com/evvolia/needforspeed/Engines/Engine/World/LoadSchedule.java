/*
 * Plain data for one scheduled world load: the file, sync or async mode, an optional change to a
 * new folder and file, and running-state fields (a flag and a frame count) that this class leaves
 * untouched.
 */
package com.evvolia.needforspeed.Engines.Engine.World;

public class LoadSchedule {
    public String file;

    public boolean changeFile;
    public String newFolder;
    public String newFile;

    public LoadMode mode;

    public boolean isRunning;
    public int runningFrames;

    public LoadSchedule(String file, LoadMode mode){
        this.file = file;
        this.mode = mode;
    }

    public LoadSchedule(String file, LoadMode mode, boolean changeFile, String newFolder, String newFile){
        this.file = file;
        this.mode = mode;

        this.changeFile = changeFile;
        this.newFile = newFile;
        this.newFolder = newFolder;
    }

}
