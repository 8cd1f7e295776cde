package com.evvolia.needforspeed.Engines.Engine.NavMesh;

/**
 * Container holding a reference to a matrix array.
 */
public class MatrixReference {

	/**
	 * Public and reassignable, so everyone sharing this holder sees a swapped array.
	 */
	public float[] matrix;

	public MatrixReference(float[] matrix) {
		this.matrix = matrix;
	}
}
