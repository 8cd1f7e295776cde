package com.evvolia.needforspeed.Engines.Engine.NubsPathBezier.FromGDX;

/**
 * Path interface for an arbitrary path in a 3D space.
 * 
 * @param <T> the vector's class type (either Vector2 or Vector3)
 **/
public interface Path<T> {

	/**
	 * Returns the value of this path for the given parameter t in the form of [x,y] or [x,y,z] in the supplied out vector.
	 * 
	 * @param out
	 *            the out vector to store the result in
	 * @param t
	 *            a float in the range [0,1] representing a time parameter in a given curve, 0 being the initial point the curve
	 *            and 1 the final point the curve. In the case of composite paths the range
	 *            is defined by the number of composing curves.
	 * @return the supplied out vector
	 */
	public T valueAt (T out, float t);

	/**
	 * Derivative of Path at a particular time in the range [0,1], outputs the result in the supplied out vector.
	 * 
	 * @param out
	 *            the output vector where the result will be stored
	 * @param t
	 *            the time in the range [0,1] to calculate the derivative at.
	 * @return the supplied out vector.
	 */
	public T derivativeAt (T out, float t);

	/**
	 * Approximates a point in this Path (time) given the point in the resulting curve (in). This is useful when one needs to
	 * know the time value of a point in the curve.
	 * 
	 * @param in
	 *            the value of a point in the curve. Implementations can assume it lies on the curve and it is of type T.
	 * @return a float in the range [0,1] representing a time parameter in a given curve. In the case of composite paths
	 *         the range is defined by the number of composing curves.
	 */
	public float approximate (T in);

	/**
	 * Locates a value in this Path regardless of the shape. May be slower than approximate().
	 * 
	 * @return a float in the range [0,1] representing a time parameter in a given curve. In the case of composite paths
	 *         the range is defined by the number of composing curves.
	 */
	public float locate (T in);

	/**
	 * Calculates the approximate total length of this Path.
	 * 
	 * @param samplesCount
	 *            the number of samples to be considered for the calculation
	 * @return the approximate total length
	 */
	public float approxLength (int samplesCount);
}
