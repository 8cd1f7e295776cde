/*
 * Runs the full Recast build over the geometry with the given config, and can mark walkable
 * polygons. It then copies the poly mesh and the optional detail mesh into Detour create params
 * and hands them to the inherited DetourBuilder build for the tile.
 */
package org.recast4j.detour;

import org.recast4j.recast.PolyMesh;
import org.recast4j.recast.PolyMeshDetail;
import org.recast4j.recast.RecastBuilder;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.geom.InputGeomProvider;

/**
 * Project glue over recast4j: runs the Recast build for one tile and turns its poly mesh into
 * Detour tile data.
 */
public class TestDetourBuilder extends DetourBuilder {

    /**
     * Builds the tile (tileX, tileY) of geom. Returns null when the tile holds no polygons.
     *
     * @param applyRecastDemoFlags when set, every walkable polygon gets the walk flag (1)
     */
    public MeshData build(InputGeomProvider geom, RecastBuilderConfig bcfg, float agentHeight, float agentRadius,
                          float agentMaxClimb, int tileX, int tileY, boolean applyRecastDemoFlags) {
        RecastBuilder.RecastBuilderResult rcResult = new RecastBuilder().build(geom, bcfg);
        PolyMesh pmesh = rcResult.getMesh();
        if (applyRecastDemoFlags) {
            for (int i = 0; i < pmesh.npolys; i++) {
                // Area 0 means unwalkable, so only polygons that have an area get flag 1.
                if (pmesh.areas[i] != 0) pmesh.flags[i] = 1;
            }
        }
        NavMeshDataCreateParams params = new NavMeshDataCreateParams();
        params.verts = pmesh.verts;
        params.vertCount = pmesh.nverts;
        params.polys = pmesh.polys;
        params.polyAreas = pmesh.areas;
        params.polyFlags = pmesh.flags;
        params.polyCount = pmesh.npolys;
        params.nvp = pmesh.nvp;
        PolyMeshDetail dmesh = rcResult.getMeshDetail();
        // Without a detail mesh, the detail fields are left unset.
        if (dmesh != null) {
            params.detailMeshes = dmesh.meshes;
            params.detailVerts = dmesh.verts;
            params.detailVertsCount = dmesh.nverts;
            params.detailTris = dmesh.tris;
            params.detailTriCount = dmesh.ntris;
        }
        params.walkableHeight = agentHeight;
        params.walkableRadius = agentRadius;
        params.walkableClimb = agentMaxClimb;
        params.bmin = pmesh.bmin;
        params.bmax = pmesh.bmax;
        // Cell size and height come from the same config Recast used, so quantized vertex
        // coordinates convert back to world units consistently.
        params.cs = bcfg.cfg.cs;
        params.ch = bcfg.cfg.ch;
        params.tileX = tileX;
        // Detour lays its tiles on the X-Z plane, so the caller's tileY is the Z tile.
        params.tileZ = tileY;
        // The bounding-volume tree speeds up finding polygons by position within the tile.
        params.buildBvTree = true;
        return build(params, tileX, tileY);
    }
}
