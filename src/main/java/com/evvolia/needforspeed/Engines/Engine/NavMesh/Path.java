package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * The Path class holds the points of a navigation path
 *
 */
public class Path {

    private final List<Vector3> points = new ArrayList<>();
    /**
     * Scratch list reused by mergeClosePoints; it is always cleared before the method returns.
     */
    private final List<Vector3> removePoints = new ArrayList<>();

    /**
     * @return the current point count in Path
     */
    public int pointCount(){
        return points.size();
    }

    /**
     * @param x Get a point at index
     * @return Point at index
     */
    public Vector3 pointAt(int x){
        return points.get(x);
    }

    /**
     * Append a {@link Vector3} point to this Path
     *
     * @param vector3 Point to be appended
     * @return this instance
     */
    public Path appendPoint(Vector3 vector3){
        points.add(vector3);

        return this;
    }

    /**
     * Merge points that are closer than mergeDistance to each other
     *
     * @param mergeDistance Distance below which points are merged
     */
    public void mergeClosePoints(float mergeDistance){

        // The threshold is squared, so mergeDistance 0.5 is compared against 0.25.
        final float mergeDistanceSquared = mergeDistance * mergeDistance;

        int startPoint = 0;

        boolean mergedPoints = true;

        // An empty or single-point path finishes after one pass; the loop ends after a pass with
        // no merges.
        while (mergedPoints){
            mergedPoints = false;

            for (int p = startPoint; p < points.size(); p++){
                Vector3 vector3 = points.get(p);
                for (int a = 0; a < points.size(); a++){

                    if (a != p){
                        Vector3 other = points.get(a);
                        // Skips other entries holding the same Vector3 object, so a point never
                        // merges into itself.
                        if (other != vector3){

                            float distance = vector3.sqrtDistance(other);
                            if (distance < mergeDistanceSquared){

                                removePoints.add(other);
                                // The survivor moves to the midpoint; for example, (0,0) merged
                                // with (0.2,0) becomes (0.1,0), and later merges average into this
                                // running position.
                                vector3.addLocal(other);
                                vector3.divLocal(2f);
                            }
                        }
                    }
                }

                if (!removePoints.isEmpty()){
                    points.removeAll(removePoints);
                    removePoints.clear();

                    //since we modified the lists inner state, we need to iterate again and break out of
                    // this loop after changes
                    mergedPoints = true;
                    // Scanning resumes at the merged point rather than at the start, at its index
                    // after the removal, since removed points before it shift it down.
                    startPoint = points.indexOf(vector3);
                    break;
                }
            }
        }
    }
}
