package com.evvolia.needforspeed.Engines.Engine.Vertex.Utils;

import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;

public class VertexVisibilitySolver {
    /**
     * Verify if a vertex is visible from a given light.
     *
     * @param vertex The vertex to test the visibility.
     * @param lightPerspectiveMatrix The light point of view.
     * @return {@code true} if the vertex is visible.
     */
    @Deprecated
    public static boolean isVisible(Vertex vertex, float[] lightPerspectiveMatrix, Light light) {
        // The check is left entirely to the light, so a null light throws before any visibility
        // test runs.
        return light.isVisible(vertex, lightPerspectiveMatrix);
    }

    /**
     * Verify if a vertex is visible from a given camera.
     *
     * @param vertex The vertex to test the visibility.
     * @param viewProjectionMatrix The camera point of view.
     * @return {@code true} if the vertex is visible.
     */
    @Deprecated
    public static boolean isVisible(Vertex vertex, float[] viewProjectionMatrix, Camera camera) {
        // The result comes only from Camera.isVisible with the given matrix; a null camera throws.
        return camera.isVisible(vertex, viewProjectionMatrix);
    }
}
