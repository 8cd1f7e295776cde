/*
 * Finds the agent by name in the world's nav mesh settings, fetches that agent's nav data, and
 * converts the path it returns into script vectors.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.NavMesh.NavAgent;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.NavData;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.Path;
import com.evvolia.needforspeed.Engines.Engine.NavMesh.WorldNavMesh;
import com.evvolia.needforspeed.Engines.Engine.World.Settings.NavMeshSettings;

/**
 * Script access to the world's path finder: forwards to the nav data baked for an agent of the
 * world's {@link NavMeshSettings}.
 */
public class WorldPathFinder {

    /**
     * The world settings whose agent list is searched on every call.
     */
    private final NavMeshSettings settings;

    public WorldPathFinder(NavMeshSettings settings) {
        this.settings = settings;
    }

    /**
     * Path corners from one point to another on the nav mesh of the agent named agentName
     * (ignoring case), searching the nearest polygons in a box of size queryArea around both
     * points. Null when the agent is unknown, not baked yet, or no path exists.
     */
    public Vector3[] findPath(String agentName, Vector3 from, Vector3 to, float queryArea) {
        // Walks the agents in list order and stops at the first name that matches, so with
        // duplicate names only the first agent is ever used.
        for (NavAgent agent : settings.agentList) {
            // Null entries are skipped instead of compared.
            if (agent == null || !agent.getName().equalsIgnoreCase(agentName)) continue;
            NavData data = WorldNavMesh.getDataForAgent(agent);
            Path path = data.findPath(from.instance, to.instance, queryArea);
            if (path == null) return null;
            // One script vector per corner, in the order the path gives them; a path of 3 corners
            // gives an array of length 3.
            Vector3[] points = new Vector3[path.pointCount()];
            for (int i = 0; i < points.length; i++) points[i] = path.pointAt(i).toJAVARuntime();
            return points;
        }
        // No agent matched the name.
        return null;
    }
}
