/*
 * Keeps a static registry of voxel chunks that a parallel update module maintains. addChunk and
 * removeChunk only queue changes, each queue guarded by locking on itself. Each update first
 * merges the queued additions and then the queued removals into the main list. It then destroys
 * any ready chunk that shares its X/Z position with another ready chunk. The module is attached by
 * addChunk and detaches itself once the main list and the add queue are both empty. The lookup
 * methods read the main list directly, so they see only chunks that an update has already merged.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller;

import JAVARuntime.Vector3;

import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.Profile;
import com.evvolia.needforspeed.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.Modules.UpdateModule;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class ChunkController {
	
	/**
	 * Its parallelUpdate runs update; addChunk attaches it and update detaches it, so the scan
	 * runs only while chunks exist or are queued.
	 */
	private static final UpdateModule UPDATE_MODULE = new UpdateModule() {
        @Override
        public void parallelUpdate() {
            update();
        }
    };
	/**
	 * Only update adds to or removes from this list; every other member reads it or queues changes
	 * for it.
	 */
	private static final List<VoxelChunk> chunks = new ArrayList<>();
	private static final List<VoxelChunk> removeChunks = new ArrayList<>();
	private static final List<VoxelChunk> addChunks = new ArrayList<>();
	
	/**
	 * Additions are merged before removals, so a chunk that is both added and removed between two
	 * updates ends up absent.
	 */
	private static void update() {
        Profile profile = null;
        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Voxel chunks update");
        }
        
        synchronized (addChunks) {
            if (!addChunks.isEmpty()) {
                for (int i = 0; i < addChunks.size(); i++) {
                    VoxelChunk addCH = addChunks.get(i);
                    // The contains test keeps a chunk from being listed twice when it is queued
                    // again after being merged.
                    if (!chunks.contains(addCH)) {
                        chunks.add(addCH);
                    }
                }
                addChunks.clear();
            }
        }
        
        synchronized (removeChunks) {
            if (!removeChunks.isEmpty()) {
                chunks.removeAll(removeChunks);
                removeChunks.clear();
            }
        }
        
        if (!chunks.isEmpty()) {
	        // The size is taken once; removals found during the scan are only queued, so the list
	        // keeps c entries and indexes stay valid until the next update.
	        int c = chunks.size();
	        for (int i = 0; i < c; i++) {
	            VoxelChunk chunk = chunks.get(i);
	            if (chunk.isReady()) {
                    // Compares each ready chunk with every other ready chunk, so the cost grows
                    // with the square of the chunk count.
                    for (int j = 0; j < c; j++) {
                    	VoxelChunk chunk2 = chunks.get(j);
                        if (j != i && chunk != chunk2 &&
                                chunk2.isReady()) {
                        	if (chunk2.getPositionX() == chunk.getPositionX() &&
                                    chunk2.getPositionZ() == chunk.getPositionZ()) {
                                // The duplicate's game object and component are torn down at once,
                                // but it leaves the list only on the next update, when the removal
                                // queue is merged.
                                ObjectUtils.destroy(chunk2.gameObject);
                                chunk2.destroy();
                                chunk2.destroyComponent();
                                removeChunk(chunk2);
                            }
                        }
                    }
	            }
	        }
        } else {
            // Once no chunks remain, updates stop until addChunk attaches the module again. A
            // chunk queued since the merge keeps it attached.
            synchronized (addChunks) {
                if (addChunks.isEmpty())
                    UPDATE_MODULE.detach();
            }
        }
        ProfilerV2.pop(profile);
    }
	
	/**
	 * A null chunk throws, and a chunk already queued is not queued twice; every call attaches the
	 * module, so the chunk is merged on the following update.
	 */
	public static void addChunk(VoxelChunk chunk) {
        if (chunk == null) {
            throw new NullPointerException("chunk can't be null");
        }
        
        synchronized (addChunks) {
            if (!addChunks.contains(chunk)) {
                addChunks.add(chunk);
            }
        }
        UPDATE_MODULE.attach();
    }
	
	/**
	 * Does not attach the module, so the removal is applied only on a later update while the
	 * module is still attached.
	 */
	public static void removeChunk(VoxelChunk chunk) {
        if (chunk == null) {
            throw new NullPointerException("chunk can't be null");
        }
        
        synchronized (removeChunks) {
            if (!removeChunks.contains(chunk)) {
                removeChunks.add(chunk);
            }
        }
    }
	
	/**
	 * Counts merged chunks only; chunks still waiting in the add queue are not included.
	 */
	public static int chunkCount() {
        return chunks.size();
    }
	
	public static VoxelChunk chunkAt(int index) {
        return chunks.get(index);
    }
	
	public static boolean contains(VoxelChunk chunk) {
        return chunks.contains(chunk);
    }
	
	/**
	 * Scans linearly and returns the first live chunk whose containsBlock accepts the world
	 * coordinate, or null. A chunk whose game object is garbage is skipped and queued for removal.
	 */
	public static VoxelChunk getChunkFromBlock(int x, int y, int z) {
        VoxelChunk tile;
        
        int total = chunks.size();
        for (int c = 0; c < total; c++) {
            tile = chunks.get(c);
            if (tile != null) {
                if (ObjectUtils.notGarbage(tile.gameObject)) {
                	if (tile.containsBlock(x, y, z)) {
                        return tile;
                    }
                } else {
                    removeChunk(tile);
                }
            }
        }
        
        return null;
    }
	
	/**
	 * Each coordinate is floored to its block, so -0.5 becomes -1.
	 */
	public static int getBlock(Vector3 pos) {
		return getBlock((int) Math.floor(pos.getX()), (int) Math.floor(pos.getY()), (int) Math.floor(pos.getZ()));
	}
	
	/**
	 * Returns -1 when no registered chunk contains the coordinate; otherwise it returns that
	 * chunk's block value.
	 */
	public static int getBlock(int x, int y, int z) {
        VoxelChunk globalTile = getChunkFromBlock(x, y, z);
        if (globalTile != null) {
            return globalTile.getBlock(x, y, z);
        }
        
        return -1;
    }
}
