/*
 * Builds the mesh faces of one chunk by visiting every cell and, for each solid block, testing its
 * six neighbours with a GeneratorListener. Each accepted side becomes a CubeConstructor face call.
 * Neighbours inside the chunk's array are read directly. Neighbours past its edges are looked up
 * in world coordinates through a ChunkCacher and default to 0. The FaceCreationData acts as shared
 * scratch space: makeCube writes the cell's position and type into it before any face call reads
 * it.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.CubeConstructor;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.FaceCreationData;
import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkConstructor {
	
	/**
	 * One cacher per constructor serves every out-of-chunk neighbour lookup made by
	 * determineSideBlock.
	 */
	private final ChunkCacher chunkCacher = new ChunkCacher(6);
	private final VoxelChunk voxelChunk;
	
	public ChunkConstructor(VoxelChunk voxelChunk) {
		this.voxelChunk = voxelChunk;
	}
	
	/**
	 * 
	 * @param width chunk size in x/z direction
	 * @param height chunk size in y direction
	 * @param chunkX world x offset of the chunk
	 * @param chunkZ world z offset of the chunk
	 */
	public void generateChunk(int width, int height, OH3LevelIntArray blocks, FaceCreationData data,
							  int chunkX, int chunkZ, GeneratorListener generatorListener) {
		// The footprint is square, with x and z both bounded by width, and the array is indexed in
		// (x, z, y) order. For example, width 16 and height 64 visit 16 × 16 × 64 = 16384 cells.
		for (int x = 0; x < width; x++) {
			for (int z = 0; z < width; z++) {
				for (int y = 0; y < height; y++) {
					makeCube(x, y, z, blocks.get(x, z, y), data, blocks, chunkX, chunkZ, generatorListener);
				}
			}
		}
	}
	
	private void makeCube(int x, int y, int z, int blockType, FaceCreationData data, OH3LevelIntArray blocks,
						  int chunkX, int chunkZ, GeneratorListener generatorListener) {
		// Position and type are written for every cell, empty or not, before the type test, so the
		// face calls always read the current cell.
		data.x = x;
		data.y = y;
		data.z = z;
		data.blockType = blockType;
		
		// Types of 0 or below count as empty and produce no faces.
		if (blockType > 0) {
			//check left
			{
				// The neighbour at x - 1 is tested with RIGHT and emits the right face, and the
				// neighbour at x + 1 is tested with LEFT; each side constant stays paired with its
				// face call as written.
				int nBlockLeft = determineSideBlock(x - 1, y, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockLeft, GeneratorListener.RIGHT)) {
					CubeConstructor.makeRightFace(data);
				}
			}
			//check right
			{
				int nBlockRight = determineSideBlock(x + 1, y, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockRight, GeneratorListener.LEFT)) {
					CubeConstructor.makeLeftFace(data);
				}
			}
			//check bottom
			{
				// At y = 0 this neighbour falls outside the array, so the value comes from the
				// world-lookup fallback.
				int nBlockBottom = determineSideBlock(x, y - 1, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockBottom, GeneratorListener.DOWN)) {
					CubeConstructor.makeBottomFace(data);
				}
			}
			//check top
			{
				int nBlockTop = determineSideBlock(x, y + 1, z, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockTop, GeneratorListener.UP)) {
					CubeConstructor.makeTopFace(data);
				}
			}
			//check forward
			{
				int nBlockFront = determineSideBlock(x, y, z + 1, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockFront, GeneratorListener.FRONT)) {
					CubeConstructor.makeFrontFace(data);
				}
			}
			// check backward
			{
				int nBlockBack = determineSideBlock(x, y, z - 1, blocks, chunkX, chunkZ);
				if (generatorListener.drawFace(blockType, nBlockBack, GeneratorListener.BACK)) {
					CubeConstructor.makeBackFace(data);
				}
			}
		}
	}
	
	/**
	 * Relies on blocks.get throwing IndexOutOfBoundsException for local coordinates outside the
	 * chunk. Only x and z are shifted by the chunk offsets; y is used as is. For example, x = -1
	 * with chunkX = 32 looks up world x 31 in whichever chunk holds it. When no chunk is found, or
	 * the type it reports is negative, the result is 0.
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
