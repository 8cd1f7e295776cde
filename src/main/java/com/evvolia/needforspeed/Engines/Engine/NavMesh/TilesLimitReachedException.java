package com.evvolia.needforspeed.Engines.Engine.NavMesh;

/**
 * Thrown when a tile is added to a nav mesh whose maxTiles slots are all in use.
 */
public class TilesLimitReachedException extends RuntimeException {
}
