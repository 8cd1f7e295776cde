/*
 * Turns a parsed javagl Obj model into an engine Vertex by copying positions, normals, texture
 * coordinates and face indices into native buffers. A null model yields null, which importObj uses
 * to fall back from the engine asset to the project file.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjController;

import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Native.BufferUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;

public class ObjConverter {
	public static Vertex toVertex(Obj obj) {
		if (obj != null) {
			NativeFloatBuffer vBuffer = BufferUtils.createNativeFloatBuffer(ObjData.getVerticesArray(obj));
			NativeFloatBuffer nBuffer = BufferUtils.createNativeFloatBuffer(ObjData.getNormalsArray(obj));
			// Requests two components per texture coordinate.
			NativeFloatBuffer uvBuffer = BufferUtils.createNativeFloatBuffer(ObjData.getTexCoordsArray(obj, 2));
			NativeIntBuffer iBuffer = BufferUtils.createNativeIntBuffer(ObjData.getFaceVertexIndicesArray(obj));

			Vertex vertex = new Vertex();
			// apply() runs on the new Vertex before any buffer is set.
			vertex.apply();

			vertex.setVertices(vBuffer);
			vertex.setNormals(nBuffer);
			vertex.setUVs(uvBuffer);
			vertex.setTriangles(iBuffer);

			return vertex;
		}
		return null;
	}
}
