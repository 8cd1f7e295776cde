/*
 * Vertex, normal, UV and triangle counts passed to CubeConstructor.simulateFace.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

public class ChunkSimData {
	
	public int verticesCount;
	public int normalsCount;
	public int uvMapCount;
	public int trianglesCount;
}
