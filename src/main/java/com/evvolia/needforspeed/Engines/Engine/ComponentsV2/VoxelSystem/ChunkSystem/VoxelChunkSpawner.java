/*
 * Spawns voxel chunks around its object as the object moves. On its first update it registers with
 * SpawnerController. Each update, it converts the object's position to chunk-grid cells, and for
 * every cell not seen before with no chunk at its corner block, it instantiates a new object
 * holding a VoxelChunk and a ModelRenderer. The set of seen cells lives only in this instance, so
 * the set never shrinks while the instance is alive.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.SpawnerController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.World.WorldInstantiate;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps voxel chunks around its object: each update, every chunk position on the chunk grid within
 * range chunks of the object (a square) that no chunk holds yet gets a new root object with a
 * {@link VoxelChunk} and a ModelRenderer drawing with {@link #materialFile}. A position is spawned
 * once.
 */
public class VoxelChunkSpawner extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "VoxelChunkSpawner";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelChunkSpawner.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Voxel";
            }
        });
    }

    /** Chunks spawned on each side of the object's chunk. */
    @Expose
    public int range = 2;
    /**
     * Both the grid spacing and the width given to each spawned chunk.
     */
    @Expose
    public int chunkWidth = 16;
    /** The material file the chunks are drawn with, as a ModelRenderer's materialFile. */
    @Expose
    public String materialFile;

    /**
     * Cells already handled, each stored as a single long packed from its grid x and z.
     */
    private final transient Set<Long> spawned = new HashSet<>();
    /**
     * Tells the first update to register with SpawnerController. onDetach clears it, so the
     * spawner registers again if it runs again.
     */
    private transient boolean registered;

    public VoxelChunkSpawner() {
        super(SERIALIZED_NAME);
    }

    @Override
    public Type getType() {
        return Type.VoxelChunkSpawner;
    }

    @Override
    public Component clone() {
        VoxelChunkSpawner c = new VoxelChunkSpawner();
        c.range = range;
        c.chunkWidth = chunkWidth;
        c.materialFile = materialFile;
        return c;
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        if (!registered) {
            registered = true;
            SpawnerController.addSpawner(this);
        }
        // Skips spawning for a zero or negative width, where floorDiv by zero would throw.
        if (chunkWidth <= 0) return;
        // floorDiv rounds down for negative values too. Position -1 with width 16 gives cell -1,
        // where plain division would give 0.
        int cx = Math.floorDiv((int) Math.floor(object.transform.getGlobalPositionX()), chunkWidth);
        int cz = Math.floorDiv((int) Math.floor(object.transform.getGlobalPositionZ()), chunkWidth);
        for (int x = cx - range; x <= cx + range; x++) {
            for (int z = cz - range; z <= cz + range; z++) {
                int px = x * chunkWidth, pz = z * chunkWidth;
                // x goes in the high 32 bits and z in the low 32 bits, masked so a negative z does
                // not sign-extend into x's bits. A cell is added before the chunk check, so a cell
                // found already occupied is not checked again.
                if (!spawned.add(((long) x << 32) ^ (z & 0xffffffffL))) continue;
                // A chunk already holds the cell's corner block.
                if (ChunkController.getChunkFromBlock(px, 0, pz) != null) continue;
                GameObject chunkObject = new GameObject("VoxelChunk " + x + "," + z);
                // VoxelChunk reads its corner from this position, floored, so it lines up with the
                // cell at (px, pz).
                chunkObject.transform.setPosition(new Vector3(px, 0, pz));
                VoxelChunk chunk = new VoxelChunk();
                // Set before the chunk generates, which only happens on its first update.
                chunk.width = chunkWidth;
                chunkObject.addComponent(chunk);
                // Created without a mesh. The VoxelChunk gives this renderer its model once the
                // mesh is built.
                chunkObject.addComponent(new ModelRenderer(null, materialFile));
                WorldInstantiate.instantiate(chunkObject);
            }
        }
    }

    @Override
    public void onDetach() {
        registered = false;
        // The set of spawned cells is kept, so cells spawned earlier are not spawned again after a
        // re-attach.
        SpawnerController.removeSpawner(this);
    }
}
