/*
 * Caches simplified versions of meshes, keyed first by the source vertex's file string and then by
 * a quality/aggressiveness tag, so repeated requests reuse one SimplifyMesh result. Every entry
 * holds its vertex through a weak reference, so the cache does not keep meshes alive. A
 * low-priority task registered at class load runs lpUpdate to drop entries whose vertex has been
 * collected. All reads and writes of the shared static collections happen while BLOCK is held.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.Manager;

import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTask;
import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Utils.SimplifyMesh;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LODVertexManager {

    public static final Object BLOCK = new Object();
    static { LPTaskController.addTask(new LPTask() { @Override public void lpExecute() { lpUpdate(); }}); }

    /**
     * lods gives lookup by tag and lodsList gives indexed iteration over the same entries, so the
     * two must be changed together.
     */
    private static class Reference {
        private WeakReference<Vertex> weakVertex = null;
        private final String file;

        private Map<String, LodReference> lods = new HashMap<String, LodReference>();
        private List<LodReference> lodsList = new ArrayList<LodReference>();

        public Reference(Vertex vertex) {
            this.weakVertex = new WeakReference<Vertex>(vertex);
            // The file is copied now because, once the vertex is collected, it is the only way to
            // find this entry's map key.
            this.file = vertex.file;
        }

        public boolean validate() {
            return (weakVertex.get() != null);
        }

        public Vertex get() {
            return weakVertex.get();
        }

        public String getFile() {
            return file;
        }
    }

    private static class LodReference {
        private WeakReference<Vertex> weakVertex = null;
        private final String tag;

        public LodReference(Vertex vertex, String tag) {
            this.weakVertex = new WeakReference<Vertex>(vertex);
            this.tag = tag;
        }

        public boolean validate() {
            return (weakVertex.get() != null);
        }

        public Vertex get() {
            return weakVertex.get();
        }

        public String getTag() {
            return tag;
        }
    }

    private final static List<Reference> references = new ArrayList<Reference>(0);
    private final static Map<String, Reference> vertexesMap = new HashMap<String, Reference>();
    /**
     * Scratch lists used by lpUpdate, so dead entries are removed after a loop finishes rather
     * than while it walks the list.
     */
    private final static List<Reference> clearReferences = new ArrayList<Reference>(0);
    private final static List<LodReference> tmpReferences = new ArrayList<LodReference>(0);

    /**
     * Forgets every cached source and LOD entry; vertices already returned to callers are
     * unaffected.
     */
    public static void clear() {
        synchronized (BLOCK) {
            references.clear();
            vertexesMap.clear();
            clearReferences.clear();
        }
    }

    public static void lpUpdate() {
        synchronized (BLOCK) {
            for (int i = 0; i < references.size(); i++) {
                Reference ref = references.get(i);
                if (!ref.validate()) {
                    clearReferences.add(ref);
                    continue;
                }
                for (int j = 0; j < ref.lodsList.size(); j++) {
                    LodReference lod = ref.lodsList.get(j);
                    if (!lod.validate()) {
                        tmpReferences.add(lod);
                    }
                }
                if (!tmpReferences.isEmpty()) {
                    for (int j = 0; j < tmpReferences.size(); j++) {
                        LodReference lod = tmpReferences.get(j);
                        // Only while the tag still maps to this dead entry, not a newer LOD.
                        ref.lods.remove(lod.getTag(), lod);
                        ref.lodsList.remove(lod);
                    }
                    tmpReferences.clear();
                }
            }
            for (int i = 0; i < clearReferences.size(); i++) {
                Reference ref = clearReferences.get(i);
                vertexesMap.remove(ref.getFile());
                references.remove(ref);
            }
            clearReferences.clear();
        }
    }

    public static Vertex requestLODOf(Vertex vertex, float quality, float agressiveness) {
        synchronized (BLOCK) {
            // The key is only the file string, so a different vertex with the same file reuses
            // this entry and gets its cached LODs.
            Reference reference = vertexesMap.get(vertex.file);
            if (reference == null) {
                reference = new Reference(vertex);
                vertexesMap.put(vertex.file, reference);
                references.add(reference);
            }

            // Built from the float texts: quality 0.5 and agressiveness 7 give "0.5/7.0".
            String lodTAG = quality + "/" + agressiveness;

            Vertex lodVertex = null;
            LodReference lod = reference.lods.get(lodTAG);

            // A tag whose vertex was collected is rebuilt, and the map entry is replaced. The dead
            // entry stays in lodsList until lpUpdate removes it.
            if (lod != null && lod.validate()) {
                lodVertex = lod.get();
            } else {
                // Simplification runs while BLOCK is held, so lpUpdate and other requests wait for
                // it to finish.
                SimplifyMesh simplifyMesh = new SimplifyMesh(vertex);
                lodVertex = simplifyMesh.simplify(quality, agressiveness);
                // The suffix keeps the LOD's file string distinct from the source's cache key.
                lodVertex.file = vertex.file + " lod:" + lodTAG;
                lod = new LodReference(lodVertex, lodTAG);
                reference.lods.put(lodTAG, lod);
                reference.lodsList.add(lod);
            }

            return lodVertex;
        }
    }
}
