/*
 * Serves as the terrain component. It keeps the saved terrain settings and chunk list and hands a
 * renderer what it needs: the object's matrix, the height and distance settings, the chunks, and a
 * list of TerrainPlane grids from fine to coarse. Each chunk's matrix is applied inside this
 * object's matrix. The planes are transient and are rebuilt lazily whenever planeResolution or
 * planeLevels differs from the values they were built with.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Chunk.TerrainChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A height-map terrain made of square chunks in the object's space. Every chunk is drawn with one
 * of the shared grid planes: plane 0 has planeResolution quads per side and each further plane
 * half as many, chosen by the chunk's distance between minDistance and maxDistance. Heights go
 * from 0 to maxHeight.
 */
public class STerrain extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "STerrain";
    public static final Class SERIALIZED_CLASS_TYPE = STerrain.class;

    static {
        // Runs when the class loads and registers STerrain in ComponentDictionary under
        // SERIALIZED_NAME, listed in the "Graphics" menu.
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
                return "Graphics";
            }
        });
    }

    /**
     * Simple paints up to four layer maps per chunk; NormalMap up to two, with normal maps.
     */
    public enum Shader {
        Simple,
        NormalMap
    }

    @Expose
    public Shader shader = Shader.Simple;
    @Expose
    public boolean wireframeMode = false;
    /**
     * Heights run from 0 up to this value.
     */
    @Expose
    public float maxHeight = 100f;
    /**
     * The range of chunk distances over which the plane levels are chosen.
     */
    @Expose
    public float minDistance = 50f;
    @Expose
    public float maxDistance = 500f;
    /**
     * Quads per side of plane 0. Values below 1 are treated as 1 when the planes are built.
     */
    @Expose
    public int planeResolution = 64;
    /**
     * Number of planes. Values below 1 still give one plane.
     */
    @Expose
    public int planeLevels = 5;
    @Expose
    public List<TerrainChunk> chunks = new ArrayList<>();

    /**
     * The cached planes. planesResolution and planesLevels record the raw settings they were built
     * from.
     */
    private transient List<TerrainPlane> planes;
    private transient int planesResolution, planesLevels;
    private final float[] renderMatrix = new float[16];
    /**
     * Holds the value updateMirrorMatrix returned last and passes it back on the next call. It
     * starts at -1 before any call.
     */
    private int matrixFrameID = -1;

    public STerrain() {
        super(SERIALIZED_NAME);
        // Without a gameObject or transform, getRenderMatrix returns this identity matrix.
        Matrix.setIdentityM(renderMatrix, 0);
    }

    /**
     * The object's global matrix.
     */
    public float[] getRenderMatrix() {
        // With no object or transform attached, the matrix keeps its last value.
        if (gameObject != null && gameObject.transform != null) {
            matrixFrameID = gameObject.transform.updateMirrorMatrix(renderMatrix, matrixFrameID);
        }
        return renderMatrix;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public int chunksCount() {
        return chunks == null ? 0 : chunks.size();
    }

    public TerrainChunk chunkAt(int index) {
        return chunks.get(index);
    }

    public int planeCount() {
        // May trigger a rebuild of the planes.
        return getPlanes().size();
    }

    public TerrainPlane planeAt(int index) {
        return getPlanes().get(index);
    }

    /**
     * Builds the planes on first use and again after the resolution settings change.
     */
    private List<TerrainPlane> getPlanes() {
        List<TerrainPlane> list = planes;
        // The field is read once into list, so the check and the return both use the same list.
        if (list == null || planesResolution != planeResolution || planesLevels != planeLevels) {
            list = new ArrayList<>();
            // Clamped to at least 1 so a plane never has zero quads. With 64 and 5 levels the loop
            // builds planes of 64, 32, 16, 8 and 4. With 3 and 4 levels it builds 3, 1, 1 and 1,
            // because halving stops at 1.
            int resolution = Math.max(1, planeResolution);
            for (int i = 0; i < Math.max(1, planeLevels); i++) {
                list.add(new TerrainPlane(resolution));
                resolution = Math.max(1, resolution / 2);
            }
            // Stores the unclamped settings, so later comparisons with the fields detect any
            // change, including to values below 1.
            planesResolution = planeResolution;
            planesLevels = planeLevels;
            planes = list;
        }
        return list;
    }

    @Override
    public Component clone() {
        // The clone's planes are not copied. Its field is null, so it builds its own planes on
        // first use.
        STerrain c = new STerrain();
        c.shader = shader;
        c.wireframeMode = wireframeMode;
        c.maxHeight = maxHeight;
        c.minDistance = minDistance;
        c.maxDistance = maxDistance;
        c.planeResolution = planeResolution;
        c.planeLevels = planeLevels;
        // Deep copy through the saved form, so the clone's chunks are its own.
        Gson gson = ClassExporter.getBuilder();
        c.chunks = gson.fromJson(gson.toJson(chunks), new TypeToken<List<TerrainChunk>>() {}.getType());
        return c;
    }

    @Override
    public Type getType() {
        return Type.STerrain;
    }
}
