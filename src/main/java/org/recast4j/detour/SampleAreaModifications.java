package org.recast4j.detour;

import org.recast4j.recast.AreaModification;

/**
 * Area marks given to walkable triangles while baking.
 */
public class SampleAreaModifications {

    /** Ground area (1) in the low three area bits. */
    public static final AreaModification SAMPLE_AREAMOD_GROUND = new AreaModification(0x01, 0x07);
}
