/*
 * Builds a full-screen quad in native buffers: four corners spanning -1..1 in X and Y at Z 0,
 * matching 0..1 UVs, and two triangles that share the 0–2 diagonal. The result hands all three
 * buffers to the caller.
 */
package com.evvolia.needforspeed.Engines.Graphics.Utils;

import com.evvolia.needforspeed.Engines.Native.Adapters.Point3Buffer;
import com.evvolia.needforspeed.Engines.Native.Adapters.Vector2Buffer;
import com.evvolia.needforspeed.Engines.Native.Adapters.Vector3Buffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

public class FSQUtil {
    public static class FSQBuildResult{
        NativeFloatBuffer vertices;
        NativeFloatBuffer uvs;
        NativeIntBuffer triangles;

        FSQBuildResult(NativeFloatBuffer vertices, NativeFloatBuffer uvs, NativeIntBuffer triangles){
            this.vertices = vertices;
            this.uvs = uvs;
            this.triangles = triangles;
        }

        public NativeFloatBuffer getVertices(){
            return vertices;
        }

        public NativeFloatBuffer getUvs(){
            return uvs;
        }

        public NativeIntBuffer getTriangles(){
            return triangles;
        }
    }

    public static FSQBuildResult constructFSQ(){
        // 4 vertices × 3 floats = 12 floats; the UVs below take 4 × 2 = 8 floats and the indices 2
        // × 3 = 6 ints.
        NativeFloatBuffer FSQ_VERTICES = new NativeFloatBuffer(4 * 3);
        Vector3Buffer vertices = new Vector3Buffer(FSQ_VERTICES);
        vertices.position(0);
        vertices.put(-1, -1, 0);
        vertices.put(1, -1, 0);
        vertices.put(1, 1, 0);
        vertices.put(-1, 1, 0);

        NativeFloatBuffer FSQ_UVS = new NativeFloatBuffer(4 * 2);
        Vector2Buffer uvs = new Vector2Buffer(FSQ_UVS);
        uvs.position(0);
        // UV order matches the corner order above, so (-1,-1) gets (0,0) and (1,1) gets (1,1).
        uvs.put(0, 0);
        uvs.put(1, 0);
        uvs.put(1, 1);
        uvs.put(0, 1);

        NativeIntBuffer FSQ_TRIANGLES = new NativeIntBuffer(3 * 2);
        Point3Buffer triangles = new Point3Buffer(FSQ_TRIANGLES);
        triangles.position(0);
        triangles.put(0, 1, 2); /*this is the 0-1-2 Triangle */
        // Both triangles wind counterclockwise when viewed from +Z; this one is (-1,-1), (1,1),
        // (-1,1).
        triangles.put(0, 2, 3);

        return new FSQBuildResult(
                FSQ_VERTICES,
                FSQ_UVS,
                FSQ_TRIANGLES
        );
    }
}
