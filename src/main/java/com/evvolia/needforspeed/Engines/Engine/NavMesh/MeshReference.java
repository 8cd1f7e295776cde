/*
 * Bundles a nav-mesh collider's native vertex and triangle buffers and its matrix holder, while
 * reaching the collider itself only through a weak reference. The buffers stay reachable through
 * this object even after the collider has been collected. Callers should check validate() or
 * weakTest() before trusting the collider.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Collider.ColliderNavMesh;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import java.lang.ref.WeakReference;

/**
 * Holds the mesh buffers of a {@link ColliderNavMesh} together with a weak reference to the collider.
 */
public class MeshReference  {
	public java.lang.ref.WeakReference<ColliderNavMesh> weakCollider = null;
	public NativeFloatBuffer vertices;
	public MatrixReference matrix;
	public NativeIntBuffer triangles;

	public MeshReference(ColliderNavMesh collider, NativeFloatBuffer vertices, MatrixReference matrix, NativeIntBuffer triangles) {
		this.weakCollider = new WeakReference<>(collider);
		this.vertices = vertices;
		this.matrix = matrix;
		this.triangles = triangles;
	}

	public boolean validate(){
		return weakCollider.get() != null;
	}

	public boolean weakTest(){
		return weakCollider.get() != null;
	}

	public ColliderNavMesh getColliderNavMesh() {
		// Null once the collider has been garbage collected.
		return weakCollider.get();
	}

	public NativeFloatBuffer getVertices() {
		return vertices;
	}

	public MatrixReference getMatrix() {
		return matrix;
	}

	public NativeIntBuffer getTriangles() {
		return triangles;
	}
}
