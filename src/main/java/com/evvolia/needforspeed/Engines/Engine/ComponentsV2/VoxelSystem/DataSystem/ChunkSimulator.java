/*
 * Runs the same cell walk and the same six neighbour tests as ChunkConstructor. Instead of
 * building geometry, it calls CubeConstructor.simulateFace with a ChunkSimData for each accepted
 * side. The out-of-chunk lookup again goes through its own ChunkCacher and defaults to 0. Any
 * change to the side rules in one class has to be made in the other for both to visit the same
 * faces.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.CubeConstructor;
import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkSimulator {
	
	private final ChunkCacher chunkCacher = new ChunkCacher(6);
	private final VoxelChunk voxelChunk;
	
	public ChunkSimulator(VoxelChunk voxelChunk) {
		this.voxelChunk = voxelChunk;
	}
	
	/**
	 * 
	 * @param width chunk size in x/z direction
	 * @param height chunk size in y direction
	 * @param chunkX world x offset of the chunk
	 * @param chunkZ world z offset of the chunk
	 */
	public void generateChunk(int width, int height, OH3LevelIntArray blocks, ChunkSimData data,
							  int chunkX, int chunkZ, GeneratorListener generatorListener) {
		// Iterates width × width × height cells in (x, z, y) order, for example 16 × 16 × 64 =
		// 16384 cells.
		for (int x = 0; x < width; x++) {
			for (int z = 0; z < width; z++) {
				for (int y = 0; y < height; y++) {
					makeCube(x, y, z, blocks.get(x, z, y), data, blocks, chunkX, chunkZ, generatorListener);
				}
			}
		}
	}
	
	private void makeCube(int x, int y, int z, int blockType, ChunkSimData data, OH3LevelIntArray blocks,
                          int chunkX, int chunkZ, GeneratorListener generatorListener) {
		// Unlike the constructor, no per-cell position or type is recorded, because the accepted
		// sides all lead to the same call.
		if (blockType > 0) {
			//check left
			{
				int nBlockLeft = determineSideBlock(x - 1, y, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockLeft, GeneratorListener.RIGHT)) {
					// Every direction makes an identical simulateFace call, so only the number of
					// accepted sides affects the data.
					CubeConstructor.simulateFace(data);
				}
			}
			//check right
			{
				int nBlockRight = determineSideBlock(x + 1, y, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockRight, GeneratorListener.LEFT)) {
					CubeConstructor.simulateFace(data);
				}
			}
			//check bottom
			{
				int nBlockBottom = determineSideBlock(x, y - 1, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockBottom, GeneratorListener.DOWN)) {
					CubeConstructor.simulateFace(data);
				}
			}
			//check top
			{
				int nBlockTop = determineSideBlock(x, y + 1, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockTop, GeneratorListener.UP)) {
					CubeConstructor.simulateFace(data);
				}
			}
			//check forward
			{
				int nBlockFront = determineSideBlock(x, y, z + 1, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockFront, GeneratorListener.FRONT)) {
					CubeConstructor.simulateFace(data);
				}
			}
			// check backward
			{
				int nBlockBack = determineSideBlock(x, y, z - 1, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockBack, GeneratorListener.BACK)) {
					CubeConstructor.simulateFace(data);
				}
			}
		}
	}
	
	/**
	 * Same fallback as ChunkConstructor: for example, x = 16 with chunkX = 0 in a 16-wide chunk
	 * reads world x 16 from the neighbouring chunk. The result is 0 when no chunk holds that block
	 * or the type it reports is negative.
	 */
	public int determineSideBlock(int x, int y, int z, OH3LevelIntArray blocks, int chunkX, int chunkZ) {
		try {
			return blocks.get(x, z, y);
		} catch (IndexOutOfBoundsException e) {
			int gx = chunkX + x;
			int gz = chunkZ + z;
			VoxelChunk chunk = chunkCacher.getChunkFromBlock(gx, y, gz);
			if (chunk != null) {
				int type = chunk.getBlock(gx, y, gz);
				if (type >= 0) {
					return type;
				}
			}
			return 0;
		}
	}
}
