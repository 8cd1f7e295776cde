/*
 * Casts a ray against voxel chunk meshes off the engine thread and reports the nearest hit. Inside
 * an AsyncTask background step, traceLaser builds a Ray and tests every chunk in parallel through
 * traceOnChunk. That method first rejects chunks out of reach by their corners, then asks the
 * chunk's active Vertex to trace the ray. Hits are collected in a shared locked list, the closest
 * is picked, and the engine step hands it, or null, to the listener.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evvolia.needforspeed.Engines.Engine.AsyncTask.AsyncTask;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evvolia.needforspeed.Engines.Engine.Laser.LaserHit;
import com.evvolia.needforspeed.Engines.Engine.Laser.Ray;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector2;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

public class VoxelLaser {

    /**
     * Each thread gets one reusable origin vector, so parallel workers in traceOnChunk never
     * overwrite each other's scratch value.
     */
    private static final ThreadLocal<Vector3> originTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    public interface LaserListener {
        void onFinish(LaserHit lcd);
    }

    /**
     * All chunk workers of one trace share this object: ray is only read, and hits is appended to
     * under its own lock.
     */
    public static class LaserStreamData {
        public Ray ray;
        public final List<LaserHit> hits = new ArrayList<>();
    }

    public static void traceLaser(Vector3 pos, Vector3 dir, final float length, final LaserListener listener) {
        new AsyncTask(new AsyncTask.Listener() {

            @Override
            public Object onBackground(Object obj) {
                final LaserStreamData lsd = new LaserStreamData();
                lsd.ray = new Ray(pos, dir, length);
                lsd.hits.clear();
                // The chunk count is read once, and any index whose chunk is null, not ready or
                // lacks an active vertex is skipped.
                int c = ChunkController.chunkCount();
                final AtomicBoolean breakLoop = new AtomicBoolean(false);
                IntStream.range(0, c).parallel().forEach(chunkIndex -> {
                    try {
                        // Once any worker fails, later iterations return at once, while ones
                        // already running still finish.
                        if(breakLoop.get()) return;
                        final VoxelChunk chunk = ChunkController.chunkAt(chunkIndex);
                        if(chunk == null || !chunk.isReady()) return;
                        final Vertex vertex = chunk.activeVertex;
                        if(vertex == null) return;
                        LaserHit hit = traceOnChunk(lsd, chunk, vertex);
                        if(hit != null) {
                            // ArrayList is not thread-safe, so parallel adds are serialised on the
                            // list itself.
                            synchronized (lsd.hits) {
                                lsd.hits.add(hit);
                            }
                        }
                    } catch (Exception  | Error  e) {
                        // A failure is logged and stops further chunks rather than escaping the
                        // stream, so hits found so far are still used.
                        e.printStackTrace();
                        breakLoop.set(true);
                    }
                });

                if(lsd.hits.isEmpty()){
                    return null;
                }
                LaserHit closestHit = lsd.hits.get(0);
                // A linear scan finds the smallest distance; because of <=, a tie goes to the
                // later entry, and entry order depends on thread timing.
                for(int x=1;x<lsd.hits.size();++x){
                    LaserHit hit = lsd.hits.get(x);
                    if(hit.getDistance() <= closestHit.getDistance()){
                        closestHit = hit;
                    }
                }
                return closestHit;
            }

            @Override
            public void onEngine(Object obj) {
                if(obj != null) {
                    LaserHit lcd = (LaserHit) obj;
                    listener.onFinish(lcd);
                } else {
                    listener.onFinish(null);
                }
            }
        });
    }

    public static LaserHit traceOnChunk(LaserStreamData lsd, VoxelChunk chunk, Vertex vertex){

        // The origin is flattened to y=0 so the reach test below runs on the x-z plane only.
        final Vector3 laserOrigin = originTL.get();
        laserOrigin.set(lsd.ray.getRayDirection().getOrigin());
        laserOrigin.setY(0);
        chunk.gameObject.transform.globalSqrtDistance(laserOrigin);
        // Reach is ray length plus one chunk width, squared to match the corner comparisons below;
        // for example, length 10 and width 16 give 26 squared, which is 676.
        float minimalDistance = lsd.ray.getDistance() + chunk.getWidth();
        minimalDistance *= minimalDistance;

        float gcx = chunk.gameObject.transform.getGlobalPositionX() - laserOrigin.getX();
        float gcz = chunk.gameObject.transform.getGlobalPositionZ() - laserOrigin.getZ();
        float sqrtDis = Vector2.sqrtLength(gcx,gcz);
        boolean firstDotOutside = sqrtDis >= minimalDistance;
        boolean secondDotOutside = false, thirdDotOutside = false, lastDotOutside = false;
        // Corners are tested in a chain: (x,z), (x+w,z), (x,z+w), then (x+w,z+w). A later corner
        // is checked only if every earlier one was outside, so a single corner within reach keeps
        // the chunk.
        if(firstDotOutside) {
            gcx = chunk.gameObject.transform.getGlobalPositionX() + chunk.getWidth() - laserOrigin.getX();
            gcz = chunk.gameObject.transform.getGlobalPositionZ() - laserOrigin.getZ();
            sqrtDis = Vector2.sqrtLength(gcx, gcz);
            secondDotOutside = sqrtDis >= minimalDistance;
        }
        if(secondDotOutside) {
            gcx = chunk.gameObject.transform.getGlobalPositionX() - laserOrigin.getX();
            gcz = chunk.gameObject.transform.getGlobalPositionZ() + chunk.getWidth() - laserOrigin.getZ();
            sqrtDis = Vector2.sqrtLength(gcx, gcz);
            thirdDotOutside = sqrtDis >= minimalDistance;
        }
        if(thirdDotOutside) {
            gcx = chunk.gameObject.transform.getGlobalPositionX() + chunk.getWidth() - laserOrigin.getX();
            gcz = chunk.gameObject.transform.getGlobalPositionZ() + chunk.getWidth() - laserOrigin.getZ();
            sqrtDis = Vector2.sqrtLength(gcx, gcz);
            lastDotOutside = sqrtDis >= minimalDistance;
        }

        // Skip chunks whose four corners all lie beyond the ray's reach
        if (firstDotOutside && secondDotOutside && thirdDotOutside && lastDotOutside) {
            return null;
        }

        // A mesh without vertices or triangles cannot be traced and counts as no hit.
        if(vertex.getVertices() != null && vertex.getTriangles() != null) {
            try {
                // The hit is tagged with the chunk's game object so the caller knows which chunk
                // was struck, and a NullPointerException during tracing is swallowed and treated
                // as no hit.
                LaserHit hit = vertex.traceRay(chunk.gameObject.transform, lsd.ray, JAVARuntime.Vertex.RayMode.ClosestPoint);
                if(hit != null) {
                    hit.setGameObject(chunk.gameObject);
                    return hit;
                }
            } catch (NullPointerException  ignore) {}
        }
        return null;
    }
}
