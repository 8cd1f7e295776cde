/*
 * An immutable holder of one path string, handed to WorldController's load calls through getPath.
 */
package JAVARuntime;

/**
 * A world file, by its path relative to the project folder (or "@@ASSET@@/..." for an asset).
 */
public class WorldFile {

    private final String path;

    public WorldFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
