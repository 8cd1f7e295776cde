/*
 * Loads OBJ text through ClassExporter, then parses and triangulates it with de.javagl.obj. It
 * then rebuilds the model so that each distinct position/uv/normal combination becomes one vertex,
 * with a single index shared by all attributes. Both public loaders funnel into load. Any
 * exception on the way is printed and becomes null.
 */
package com.evvolia.needforspeed.Engines.Utils.Models.Obj;

import com.evvolia.needforspeed.Core.Components.ClassExporter;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import de.javagl.obj.FloatTuples;
import de.javagl.obj.Obj;
import de.javagl.obj.ObjFace;
import de.javagl.obj.ObjFaces;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;
import de.javagl.obj.Objs;

/**
 * Reads an OBJ model and makes it renderable: triangulated, with one index per vertex.
 */
public class ObjImport {

    /**
     * @param path path relative to the project folder
     * @return the model, or null when it cannot be read
     */
    public Obj loadFromProject(String path) {
        return load(path);
    }

    /**
     * @param path path inside the engine's assets
     * @return the model, or null when it cannot be read
     */
    public Obj loadFromEngine(String path) {
        return load("@@ASSET@@" + path);
    }

    private Obj load(String path) {
        try {
            String text = ClassExporter.loadJson(path);
            // A null text returns null at once, without parsing or printing anything.
            if (text == null) return null;
            return indexByCorner(ObjUtils.triangulate(ObjReader.read(new StringReader(text))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One vertex per distinct corner (position, uv and normal indices) of the triangulated faces,
     * in order of first use; a corner without uv or normal gets zeros when other corners have them.
     * A face naming a vertex the file lacks throws.
     */
    private static Obj indexByCorner(Obj obj) {
        Map<String, Integer> corners = new HashMap<>();
        boolean texCoords = obj.getNumTexCoords() > 0, normals = obj.getNumNormals() > 0;
        Obj out = Objs.create();
        for (int f = 0; f < obj.getNumFaces(); f++) {
            ObjFace face = obj.getFace(f);
            int[] indices = new int[face.getNumVertices()];
            for (int i = 0; i < indices.length; i++) {
                int v = face.getVertexIndex(i);
                // Uses -1 both when the file has no uvs at all and when this face gives none, so
                // the two cases share one key and get a zero uv.
                int t = texCoords && face.containsTexCoordIndices() ? face.getTexCoordIndex(i) : -1;
                int n = normals && face.containsNormalIndices() ? face.getNormalIndex(i) : -1;
                // Example: a quad split into two triangles repeats two corners, such as 3/3/-1, so
                // its six corners become four output vertices.
                String key = v + "/" + t + "/" + n;
                Integer index = corners.get(key);
                if (index == null) {
                    // A new vertex is numbered by the current vertex count, which keeps output
                    // indices dense and in first-use order.
                    index = out.getNumVertices();
                    corners.put(key, index);
                    out.addVertex(obj.getVertex(v));
                    if (texCoords) out.addTexCoord(t < 0 ? FloatTuples.create(0, 0) : obj.getTexCoord(t));
                    if (normals) out.addNormal(n < 0 ? FloatTuples.create(0, 0, 0) : obj.getNormal(n));
                }
                indices[i] = index;
            }
            // One index array serves vertices, uvs and normals because every new vertex added one
            // entry to each attribute list the model has; null leaves an absent attribute out.
            out.addFace(ObjFaces.create(indices, texCoords ? indices : null, normals ? indices : null));
        }
        return out;
    }
}
