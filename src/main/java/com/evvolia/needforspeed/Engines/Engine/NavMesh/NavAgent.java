/*
 * Serializable settings for one navigation agent: body size and climbing limits, voxel resolution,
 * region and edge simplification limits, tiling, a display color, a name and a short ID. NavData
 * reads the public fields to configure each tiled mesh build. serialize() first copies the display
 * color into a plain integer-color field and then has Gson write the exposed fields. deserialize()
 * copies that integer back into navMeshColor after parsing.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import JAVARuntime.Color;
import JAVARuntime.Hide;
import JAVARuntime.Order;
import JAVARuntime.ReadOnly;

import com.evvolia.needforspeed.Core.Components.ClassExporter;
import com.evvolia.needforspeed.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Utils.GUIDHashObject;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@InternalDisplayableClass
public class NavAgent extends GUIDHashObject implements Serializable {

    @Expose @Order(idx = -10) public String name = "Default Agent";

    @Expose public float agentHeight = 1f;
    @Expose public float agentRadius = 0.15f;
    @Expose public float agentMaxClimb = 0.5f;
    @Expose public float agentMaxSlope = 45f;     //degrees

    @Expose @Order(idx = -7) public Color navMeshColor = new Color(116, 185, 255);

    /**
     * Horizontal voxel size in world units. It also scales tile width (tileSize × cellSize) and
     * the region areas computed below.
     */
    @Expose public float cellSize = 0.3f;
    @Expose public float cellHeight = 0.2f;
    /**
     * Region sizes count cells along one side; the area getters square them into world area.
     */
    @Expose public int regionMinSize = 8;
    @Expose public int   regionMergeSize = 20;
    @Expose public float edgeMaxLen = 12f;
    @Expose public float edgeMaxError = 1.3f;
    @Expose public float detailSampleDist = 6f;
    @Expose public float detailSampleMaxError = 1f;

    /**
     * Tile edge length in cells; with cellSize 0.3, a 32-cell tile is 9.6 units wide.
     */
    @Expose @Order(idx = -9) public int tileSize = 32;
    /**
     * NavData stops adding tiles once the built mesh holds this many.
     */
    @Expose @Order(idx = -8) public int maxTiles = 2000;

    @Expose @Order(idx = 99) @ReadOnly
    public String ID = StringUtils.randomUUID().substring(0,4).toUpperCase();

    /**
     * Integer copy of navMeshColor that carries the color through JSON; it is refreshed only
     * inside serialize().
     */
    @Hide @Expose
    private ColorINT saveAbleColor = new ColorINT(116, 185, 255);

    @Hide public transient boolean garbage = false;

    //Hide fields not exposed
    @Hide private transient int maxPolysPerTile = 32768;
    @Hide private transient int vertsPerPoly = 6;

    public float getRegionMinArea() {
        // Squares the side length, then converts cells to world area: 8 × 8 × 0.3 × 0.3 = 5.76
        // with the defaults.
        return regionMinSize * regionMinSize * cellSize * cellSize;
    }

    public float getRegionMergeArea() {
        // Same conversion as the minimum area: 20 × 20 × 0.3 × 0.3 = 36 with the defaults.
        return regionMergeSize * regionMergeSize * cellSize * cellSize;
    }

    public NavAgent()
    {

    }

    public String getID(){
        return ID;
    }

    public String getName() {
        return name;
    }

    public float getAgentHeight() {
        return agentHeight;
    }

    public float getAgentRadius() {
        return agentRadius;
    }

    public float getAgentMaxClimb() {
        return agentMaxClimb;
    }

    public float getAgentMaxSlope() {
        return agentMaxSlope;
    }

    public float getCellSize() {
        return cellSize;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public int getRegionMinSize() {
        return regionMinSize;
    }

    public int getRegionMergeSize() {
        return regionMergeSize;
    }

    public float getEdgeMaxLen() {
        return edgeMaxLen;
    }

    public float getEdgeMaxError() {
        return edgeMaxError;
    }

    public float getDetailSampleDist() {
        return detailSampleDist;
    }

    public float getDetailSampleMaxError() {
        return detailSampleMaxError;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getMaxTiles() {
        return maxTiles;
    }

    public boolean isGarbage() {
        return garbage;
    }

    public Color getNavMeshColor() {
        return navMeshColor;
    }

    public JsonElement serialize() {
        // Syncs the integer color from the live Color before writing, so the saved value matches
        // what is shown.
        saveAbleColor.set(navMeshColor.instance);
        return ClassExporter.getNoTypedGson().toJsonTree(this);
    }

    /**
     * Returns null on malformed, empty or blank JSON.
     */
    public static NavAgent deserialize(String jsonString) {
        try {
            NavAgent agent = ClassExporter.getNoTypedGson().fromJson(jsonString, NavAgent.class);
            // An empty or blank string gives no agent.
            if (agent == null) return null;
            // Replaces the field-initialized Color with the saved integer, so the color written by
            // serialize() comes back.
            agent.navMeshColor.setInt(agent.saveAbleColor.intColor);
            return  agent;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
