/*
 * Holds a static, duplicate-free list of chunk spawners; adding and removing both lock on the list
 * itself.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;

import java.util.ArrayList;
import java.util.List;

public class SpawnerController {
	
	private static final List<VoxelChunkSpawner> spawners = new ArrayList<>();
	
	/**
	 * Adding a spawner that is already listed does nothing.
	 */
	public static void addSpawner(VoxelChunkSpawner spawner) {
        synchronized (spawners) {
            if (!spawners.contains(spawner)) {
                spawners.add(spawner);
            }
        }
    }
	
	public static void removeSpawner(VoxelChunkSpawner spawner) {
		synchronized (spawners) {
			spawners.remove(spawner);
		}
	}
}
