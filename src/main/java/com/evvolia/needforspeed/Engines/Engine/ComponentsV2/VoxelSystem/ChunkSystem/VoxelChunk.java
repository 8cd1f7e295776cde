/*
 * A voxel chunk component that generates, stores and meshes one column of blocks. Its first update
 * generates the blocks and registers the chunk with ChunkController, which also marks it for a
 * build. Each update after that builds the mesh once the controller lists the chunk, first asking
 * the four neighbouring chunks to rebuild. The simulator and constructor both read the blocks, and
 * the resulting buffers go into a Vertex that is handed to the object's ModelRenderer. On detach
 * the blocks go to the generator for storage and the chunk leaves the controller.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkConstructor;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimulator;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.FaceCreationData;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Native.Adapters.OH3LevelIntArray;
import com.evvolia.needforspeed.Engines.Native.BufferUtils;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A column of voxel blocks, width x width x height, whose corner is its object's global x/z
 * (rounded down) and y 0. On its first update it fills its blocks from the generator (or the
 * generator's stored copy) and registers with {@link ChunkController}; once registered it builds
 * its mesh into {@link #activeVertex}, shown by a ModelRenderer on the same object if there is
 * one. Block coordinates in the public methods are world coordinates.
 */
public class VoxelChunk extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "VoxelChunk";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelChunk.class;

    static {
        // Runs when the class loads and registers the class in ComponentDictionary under
        // SERIALIZED_NAME, listed in the "Voxel" menu.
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

    /**
     * Block count along both x and z.
     */
    @Expose
    public int width = 16;
    /**
     * Block count along y, starting at y = 0.
     */
    @Expose
    public int height = 64;

    /** The built mesh in chunk-local coordinates; null until the first build. */
    public transient volatile Vertex activeVertex;
    /**
     * Every chunk shares the same default generator, which both produces blocks and stores them
     * for chunks that are detached.
     */
    private final transient GeneratorListener generatorListener = DefaultTerrainGenerator.DEFAULT_GENERATOR;
    private final transient ChunkSimulator simulator = new ChunkSimulator(this);
    private final transient ChunkConstructor constructor = new ChunkConstructor(this);
    /**
     * Indexed (local x, local z, y). Null before generation and after destroy.
     */
    private transient OH3LevelIntArray blocks;
    /**
     * World block coordinates of the chunk's corner, fixed when the blocks are generated.
     */
    private transient int positionX, positionZ;
    /**
     * volatile, so a write to any of these flags is visible to other threads that read them.
     */
    private transient volatile boolean ready, destroyed, pendingReconstruct;

    public VoxelChunk() {
        super(SERIALIZED_NAME);
    }

    @Override
    public Type getType() {
        return Type.VoxelChunk;
    }

    @Override
    public Component clone() {
        // Copies only the sizes. The clone generates its own blocks and mesh on its own first
        // update.
        VoxelChunk c = new VoxelChunk();
        c.width = width;
        c.height = height;
        return c;
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        // A destroyed chunk never generates again, even though destroy clears its blocks.
        if (destroyed) return;
        if (blocks == null) generate(object);
        // Built only once the controller lists this chunk, so neighbours can read its blocks.
        if (pendingReconstruct && ChunkController.contains(this)) {
            pendingReconstruct = false;
            // Only before the first build: neighbours rebuild so their faces against this chunk
            // match its blocks. Later rebuilds leave them alone.
            if (!ready) scheduleNeighbours();
            reconstruct(object);
        }
    }

    private void generate(GameObject object) {
        // floor rather than a plain cast: a position of -0.5 gives -1, where a cast would give 0
        // and shift the chunk by one block.
        positionX = (int) Math.floor(object.transform.getGlobalPositionX());
        positionZ = (int) Math.floor(object.transform.getGlobalPositionZ());
        // A copy stored by an earlier onDetach at the same corner takes precedence over fresh
        // generation.
        OH3LevelIntArray data = generatorListener.loadChunk(positionX, positionZ);
        if (data == null) {
            // Dimensions follow the (x, z, y) index order.
            data = new OH3LevelIntArray(width, width, height);
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < width; z++) {
                    // The ground height is fetched once per column and passed to every block type
                    // lookup in that column.
                    int ground = generatorListener.getGroundHeight(positionX + x, positionZ + z);
                    for (int y = 0; y < height; y++) {
                        data.set(x, z, y, generatorListener.getBlockType(positionX + x, y, positionZ + z, ground));
                    }
                }
            }
        }
        // The blocks must be in place before addChunk, because containsBlock reports nothing while
        // blocks is null.
        blocks = data;
        pendingReconstruct = true;
        ChunkController.addChunk(this);
    }

    /** The faces of the chunks beside this new one that touch it change. */
    private void scheduleNeighbours() {
        // The block just outside each edge, at the corner's row or column. For a chunk at (32, 0)
        // with width 16 these are (31, 0), (48, 0), (32, -1) and (32, 16).
        int[][] sides = {{positionX - 1, positionZ}, {positionX + width, positionZ}, {positionX, positionZ - 1}, {positionX, positionZ + width}};
        for (int[] side : sides) {
            VoxelChunk chunk = ChunkController.getChunkFromBlock(side[0], 0, side[1]);
            // The controller may return this chunk for one of these blocks, and the check keeps
            // the chunk from scheduling itself.
            if (chunk != null && chunk != this) chunk.scheduleReconstruct();
        }
    }

    private void reconstruct(GameObject object) {
        // Two passes over the same blocks: the simulator fills size, which FaceCreationData is
        // then built from, and the constructor writes the vertices, normals, uvs and triangles
        // into data.
        ChunkSimData size = new ChunkSimData();
        simulator.generateChunk(width, height, blocks, size, positionX, positionZ, generatorListener);
        FaceCreationData data = new FaceCreationData(size);
        constructor.generateChunk(width, height, blocks, data, positionX, positionZ, generatorListener);

        Vertex vertex = new Vertex();
        vertex.apply();
        vertex.setVertices(BufferUtils.createNativeFloatBuffer(data.vertices));
        vertex.setNormals(BufferUtils.createNativeFloatBuffer(data.normals));
        vertex.setUVs(BufferUtils.createNativeFloatBuffer(data.uvs));
        vertex.setTriangles(BufferUtils.createNativeIntBuffer(data.triangles));
        // The mesh is published in one assignment, so a reader sees either the old mesh or the
        // complete new one.
        activeVertex = vertex;

        // If the object has no ModelRenderer, the mesh is only available through activeVertex.
        Component renderer = object.findComponent(Type.ModelRenderer);
        if (renderer instanceof ModelRenderer) ((ModelRenderer) renderer).setModel(vertex);
        // Set only after the mesh is published, so isReady never reports a chunk that is still
        // missing its mesh.
        ready = true;
    }

    /**
     * True once the mesh was built, until the chunk is destroyed.
     */
    public boolean isReady() {
        return ready && !destroyed;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionZ() {
        return positionZ;
    }

    public int getWidth() {
        return width;
    }

    public int internalBlockIndexX(int x) {
        // Converts a world coordinate to a local one without a range check. For example, x = 35 in
        // a chunk at 32 gives 3.
        return x - positionX;
    }

    public int internalBlockIndexZ(int z) {
        return z - positionZ;
    }

    /**
     * True when the world block lies inside this live chunk, y included.
     */
    public boolean containsBlock(int x, int y, int z) {
        // The upper bounds are exclusive. A chunk at x 32 with width 16 holds x from 32 through
        // 47.
        return !destroyed && blocks != null && x >= positionX && x < positionX + width
                && z >= positionZ && z < positionZ + width && y >= 0 && y < height;
    }

    /**
     * The type of the world block, or -1 when this chunk does not hold it.
     */
    public int getBlock(int x, int y, int z) {
        // The array is read once into b, so a destroy that runs between the check and the read
        // still leaves this call with the array it checked.
        OH3LevelIntArray b = blocks;
        if (!containsBlock(x, y, z) || b == null) return -1;
        return b.get(x - positionX, z - positionZ, y);
    }

    /**
     * Sets the type of the world block; false when this chunk does not hold it. The mesh is not
     * rebuilt until {@link #scheduleReconstruct()}.
     */
    public boolean setBlock(int x, int y, int z, int blockType) {
        OH3LevelIntArray b = blocks;
        // Uses the same single read of blocks as getBlock.
        if (!containsBlock(x, y, z) || b == null) return false;
        b.set(x - positionX, z - positionZ, y, blockType);
        return true;
    }

    /**
     * Rebuilds the mesh on the next update.
     */
    public void scheduleReconstruct() {
        // Only sets a flag. The build runs in a later update, and only while the controller lists
        // this chunk.
        pendingReconstruct = true;
    }

    /**
     * Drops the blocks and mesh; from now on the chunk is not ready and holds no block.
     */
    public void destroy() {
        // Leaving the controller is not part of destroy; onDetach does that after calling it.
        destroyed = true;
        ready = false;
        blocks = null;
        activeVertex = null;
    }

    /**
     * Removes this component from its object.
     */
    public void destroyComponent() {
        // Does nothing if the component is not attached to an object.
        if (gameObject != null) gameObject.removeComponent(this);
    }

    /**
     * Hands the blocks to the generator to keep, then leaves the controller.
     */
    @Override
    public void onDetach() {
        // The blocks must be stored before destroy, because destroy drops them. A chunk that was
        // already destroyed has nothing left to store.
        if (!destroyed && blocks != null) generatorListener.storeChunk(blocks, positionX, positionZ);
        destroy();
        ChunkController.removeChunk(this);
    }
}
