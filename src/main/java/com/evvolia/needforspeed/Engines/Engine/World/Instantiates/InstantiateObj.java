/*
 * Plain data holder with public, unchecked fields and no behaviour; the nested Type enum tells an
 * OBJ model apart from a prefab.
 */
package com.evvolia.needforspeed.Engines.Engine.World.Instantiates;

/**
 * A file to put in the world: an OBJ model (with its material) or a prefab, by its path in the
 * project, under the name onSceneName.
 */
public class InstantiateObj {

    public enum Type {
        OBJ,
        PREFAB
    }

    public Type type;
    public String material;
    public String onSceneName;
    public String inProjectDirectory;

}
