/*
 * Owns the built navigation mesh for one NavAgent and answers path queries on it. regenerate()
 * builds a fresh tiled mesh from input geometry with the agent's settings, and clearBake() drops
 * the mesh. Both take the generatingMesh flag by compare-and-set, so a build or clear started
 * while another holds the flag returns without doing anything. While the flag is held,
 * hasNavmesh() and getNavMesh() report no mesh. findPath() snaps both end points to nearby
 * polygons, searches a polygon corridor and turns it into a Path of corner points, returning null
 * if any step fails.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import com.evvolia.needforspeed.Core.Components.Console.Console;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Utils.GUIDHashObject;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.recast4j.detour.DetourCommon;
import org.recast4j.detour.FindNearestPolyResult;
import org.recast4j.detour.MeshData;
import org.recast4j.detour.MeshTile;
import org.recast4j.detour.NavMesh;
import org.recast4j.detour.NavMeshParams;
import org.recast4j.detour.NavMeshQuery;
import org.recast4j.detour.Poly;
import org.recast4j.detour.QueryFilter;
import org.recast4j.detour.Result;
import org.recast4j.detour.SampleAreaModifications;
import org.recast4j.detour.StraightPathItem;
import org.recast4j.detour.TestDetourBuilder;
import org.recast4j.recast.Recast;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.RecastConfig;
import org.recast4j.recast.RecastConstants;
import org.recast4j.recast.geom.InputGeomProvider;

/**
 * The NavData class holds the runtime data for a {@link NavAgent}
 */
public class NavData extends GUIDHashObject {

    /**
     * Assigned only after tiles have been added to a local instance, so this field never points at
     * a mesh that is still being filled.
     */
    private NavMesh navMesh;
    /**
     * True while a build or clear owns the mesh. It is taken by compareAndSet and released on each
     * exit path of regenerate and clearBake.
     */
    private final AtomicBoolean generatingMesh = new AtomicBoolean();
    /**
     * Set when a build stops early at the agent's tile cap; reset when each build or clear starts.
     */
    private final AtomicBoolean limitReached = new AtomicBoolean();
    public NavAgent navAgent;

    public NavData(NavAgent navAgent){
        this.navAgent = navAgent;
    }

    /**
     * (Re)builds the {@link NavMesh} tile by tile using the settings of this {@link NavAgent}.
     * Does nothing if a build or clear is already running.
     *
     * @param geom The geometry used as navmesh input.
     */
    public void regenerate(InputGeomProvider geom){
        try {

            // The caller that wins this compare-and-set owns the build, and every return below
            // must release the flag.
            if (this.generatingMesh.compareAndSet(false, true)) {

                this.limitReached.set(false);

                NavMeshParams params = new NavMeshParams();
                // The tile grid starts at the geometry's minimum corner.
                DetourCommon.vCopy(params.orig, geom.getMeshBoundsMin());
                // Tile size in world units is cells per tile times cell size, e.g. 32 × 0.3 = 9.6.
                // The Recast tile grid below uses the same numbers, so Detour tile coordinates
                // line up with the built tiles.
                params.tileWidth = this.navAgent.tileSize * this.navAgent.cellSize;
                params.tileHeight = this.navAgent.tileSize * this.navAgent.cellSize;
                params.maxTiles = this.navAgent.maxTiles;
                NavMesh navMesh = new NavMesh(params, 6);

                // Each tile is tileSize × tileSize cells. It uses a border computed from the agent
                // radius and cell size, watershed region partitioning, and the region areas
                // derived in NavAgent.
                RecastConfig cfg = new RecastConfig(true, this.navAgent.tileSize, this.navAgent.tileSize, RecastConfig.calcBorder(this.navAgent.agentRadius, this.navAgent.cellSize),
                        RecastConstants.PartitionType.WATERSHED, this.navAgent.cellSize, this.navAgent.cellHeight, this.navAgent.agentMaxSlope, true, true, true, this.navAgent.agentHeight, this.navAgent.agentRadius, this.navAgent.agentMaxClimb,
                        this.navAgent.getRegionMinArea(), this.navAgent.getRegionMergeArea(), this.navAgent.edgeMaxLen, this.navAgent.edgeMaxError, 3, true, this.navAgent.detailSampleDist, this.navAgent.detailSampleMaxError, SampleAreaModifications.SAMPLE_AREAMOD_GROUND);
                TestDetourBuilder db = new TestDetourBuilder();

                float[] bmin = geom.getMeshBoundsMin();
                float[] bmax = geom.getMeshBoundsMax();
                // Tile counts across both axes of the bounds. For example, a 96-unit-wide area at
                // cell size 0.3 is 320 cells, which gives 10 tiles of 32 cells.
                int[] twh = Recast.calcTileCount(bmin, bmax, this.navAgent.cellSize, this.navAgent.tileSize, this.navAgent.tileSize);
                int tw = twh[0];
                int th = twh[1];
                int i = tw * th;
                int processed = 0;

                for (int x = 0; x < tw; x++) {
                    for (int y = 0; y < th; y++) {
                        RecastBuilderConfig bcfg = new RecastBuilderConfig(cfg, bmin, bmax, x, y);
                        MeshData meshData = db.build(geom, bcfg, this.navAgent.agentHeight, this.navAgent.agentRadius, this.navAgent.agentMaxClimb, x, y, false);
                        // A tile with no walkable geometry yields null; it is skipped and does not
                        // count toward the cap.
                        if (meshData != null) {
                            try {
                                // Checked before adding, so the mesh never exceeds maxTiles;
                                // reaching the cap ends the whole build.
                                if (navMesh.getTileCount() >= navMesh.getMaxTiles()) throw new TilesLimitReachedException();
                                navMesh.addTile(meshData, 0, 0);
                            } catch (TilesLimitReachedException exception) {
                                this.limitReached.set(true);

                                Console.logErrorForce("Limit of " + this.navAgent.maxTiles + " has been reached for agent "+this.navAgent.getName()+" the NavMesh bake will be incomplete!!");
                                createGizmo(navMesh);
                                // The partial mesh is installed rather than discarded, so queries
                                // still work over the tiles that fit.
                                this.navMesh = navMesh;
                                this.generatingMesh.set(false);
                                return;
                            }
                        }
                        processed++;
                    }
                }


                createGizmo(navMesh);
                this.navMesh = navMesh;
                this.generatingMesh.set(false);
            }

        } catch (Exception | Error e) {
            // Errors as well as exceptions land here. The stored mesh keeps whatever it held
            // before this build.
            e.printStackTrace();
            // A failed build releases the flag, so later builds and clears can run.
            this.generatingMesh.set(false);
        }
    }

    /**
     * Deletes any existing {@link NavMesh} from this data source.
     */
    public void clearBake(){
        // Uses the same flag as regenerate, so a clear requested during a build is skipped, not
        // queued.
        if (this.generatingMesh.compareAndSet(false, true)) {
            this.limitReached.set(false);
            deleteGizmo();
            this.navMesh = null;
            this.generatingMesh.set(false);
        }
    }

    private void createGizmo(NavMesh navMesh){
    }

    private void deleteGizmo(){
    }

    /**
     * Calculates a path between 2 given points on this Navmesh
     *
     * @param from Start Point
     * @param to End Point
     * @param queryArea Size of the search box used to find the nearest polygons around both points
     *
     * @return A {@link Path} object if successful or null otherwise
     */
    public Path findPath(Vector3 from, Vector3 to, float queryArea)
    {
        // Also returns null while a build or clear holds the flag, since hasNavmesh reports false
        // then.
        if (!hasNavmesh())
            return null;

        NavMeshQuery query = new NavMeshQuery(navMesh);

        // Accepts every polygon; a step costs its length, so the search finds the shortest route.
        QueryFilter filter = new QueryFilter() {
            @Override
            public boolean passFilter(long ref, MeshTile tile, Poly poly) {
                return true;
            }

            @Override
            public float getCost(float[] pa, float[] pb, long prevRef, MeshTile prevTile, Poly prevPoly, long curRef, MeshTile curTile, Poly curPoly, long nextRef, MeshTile nextTile, Poly nextPoly) {
                return DetourCommon.vDist(pa, pb);
            }
        };

        float[] startPos = from.toArray();
        float[] endPos = to.toArray();

        // queryArea is the full box size, so each half-extent is half of it. For example, 4
        // searches 2 units each way from the point.
        float[] polyPickExt = {queryArea/2f, queryArea/2f, queryArea/2f};

        Result<FindNearestPolyResult> startPoly = query.findNearestPoly(startPos, polyPickExt, filter);
        Result<FindNearestPolyResult> endPoly = query.findNearestPoly(endPos, polyPickExt, filter);
        FindNearestPolyResult startNearest = startPoly.result;
        FindNearestPolyResult endNeares = endPoly.result;
        float[] nearestPos = startNearest.getNearestPos();
        float[] endNearestPos = endNeares.getNearestPos();
        long nearestRef = startNearest.getNearestRef();
        long endRef = endNeares.getNearestRef();

        // Each end must have a non-null, finite snapped position and a valid polygon reference;
        // otherwise no path is returned.
        if (Objects.isNull(nearestPos))
            return null;

        if (Objects.isNull(endNearestPos))
            return null;

        if (!DetourCommon.vIsFinite(nearestPos))
            return null;

        if (!DetourCommon.vIsFinite(endNearestPos))
            return null;

        if (!query.isValidPolyRef(nearestRef, filter))
            return null;

        if (!query.isValidPolyRef(endRef, filter))
            return null;

        // Searches the polygon corridor between the snapped end points, using the filter's
        // distance cost.
        Result<List<Long>> result = query.findPath(nearestRef, endRef, nearestPos, endNearestPos, filter);

        if (result.succeeded()){
            List<Long> polys = result.result;

            // The straight path uses the raw from and to positions, not the snapped ones. Its cap
            // leaves room for the end point beside one corner per portal.
            Result<List<StraightPathItem>> straightPathResult = query.findStraightPath(startPos, endPos, polys, polys.size() + 2, 1);

            if (straightPathResult.succeeded()) {
                List<StraightPathItem> straightPath = straightPathResult.result;

                Path finalPath = new Path();

                for (int i = 0; i < straightPath.size(); i++){

                    StraightPathItem straightPathItem = straightPath.get(i);
                    // Each corner becomes one path point, in travel order.
                    finalPath.appendPoint(new Vector3(straightPathItem.getPos()));
                }

                return finalPath;
            }
        }

        // Reached when either the corridor search or the straight-path step fails.
        return null;
    }

    public NavMesh getNavMesh() {
        // Hides the mesh while a build or clear is running, matching hasNavmesh.
        return hasNavmesh() ? navMesh : null;
    }

    public boolean hasNavmesh(){
        // False during a build even if an older mesh is still stored.
        return generatingMesh.get() ? false : navMesh != null;
    }

    public boolean isLimitReached() {
        // Stays true until the next build or clear starts.
        return limitReached.get();
    }
}
