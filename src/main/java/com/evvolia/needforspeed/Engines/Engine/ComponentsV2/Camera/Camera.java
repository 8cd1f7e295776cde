/*
 * Keeps a camera's projection, view and view-projection matrices and the six frustum planes, all
 * recomputed together by updateMatrices. update calls it every enabled frame with the screen size.
 * The visibility tests read only the stored planes, so they reflect the last update. Saved
 * settings are plain exposed fields, and the filters are stored as raw JSON. onDeserialized turns
 * that JSON into Filter objects, and onDetach and clone keep those objects in step with it.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Camera;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Screen;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Graphics.FBOS.FrameBuffer;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A view into the world. It looks along its object's forward axis, local +Z, with +Y up, so its
 * view matrix is the inverse of the object's global matrix turned half a turn about Y (GL looks
 * along -Z). The projection is a perspective of
 * vertical angle fov between nearPlane and renderDistance. The visibility tests use the frustum of
 * the last updateMatrices call. It also hosts the camera's post-process filters.
 */
public class Camera extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "Camera";
    public static final Class SERIALIZED_CLASS_TYPE = Camera.class;

    static {
        // Runs when the class loads; readComponent in ClassExporter resolves saved objects whose
        // serializedName is "Camera" through this entry.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Graphics";
            }
        });
    }

    public enum BackgroundType {
        Skybox,
        SolidColor
    }

    /**
     * Vertical field of view in degrees.
     */
    @Expose
    public float fov = 60f;
    @Expose
    public float nearPlane = 0.1f;
    /**
     * The far plane distance.
     */
    @Expose
    public float renderDistance = 1000f;
    @Expose
    public float exposure = 1f;
    @Expose
    public float gamma = 1f;
    @Expose
    public boolean fog = true;
    @Expose
    public boolean terrains = true;
    @Expose
    public BackgroundType backgroundType = BackgroundType.Skybox;
    @Expose
    public ColorINT solidColor = new ColorINT();
    /**
     * The saved filters, each a JSON object with its serialisedType, rebuilt into loadedFilters by
     * onDeserialized.
     */
    @Expose
    public List<JsonObject> filters = new ArrayList<>();

    /**
     * The filters applied to this camera's image, in order.
     */
    public final List<Filter> loadedFilters = new ArrayList<>();
    /**
     * False while the component or its object is disabled.
     */
    public boolean allowRender = true;
    /**
     * Scratch buffer shared by the filters.
     */
    public FrameBuffer filtersFBO = null;
    /**
     * The buffer this camera's image is drawn into, owned by the renderer.
     */
    public FrameBuffer imageBuffer = null;

    /**
     * The getters return these arrays themselves, so callers see each later update and must not
     * change them.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] viewProjectionMatrix = new float[16];
    /**
     * Six planes (a, b, c, d) with normals pointing inside: left, right, bottom, top, near, far.
     */
    private final float[] frustum = new float[24];
    private final Vector3 renderPosition = new Vector3();
    /**
     * Looks along -Z until the first updateMatrices call that has an object.
     */
    private final Vector3 renderDirection = new Vector3(0, 0, -1);
    /**
     * Scratch centre for isVisible, guarded by its own lock.
     */
    private final Vector3 tmpCenter = new Vector3();

    public Camera() {
        super(SERIALIZED_NAME);
        // Identity matrices until the first update, so the getters never return all-zero matrices.
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(viewProjectionMatrix, 0);
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        super.update(object, isEditor);
        // Set to true on every enabled frame; disabledUpdate sets it to false.
        allowRender = true;
        updateMatrices(Screen.getWidth(), Screen.getHeight());
    }

    @Override
    public void disabledUpdate(GameObject object, boolean isEditor) {
        super.disabledUpdate(object, isEditor);
        allowRender = false;
    }

    /**
     * Recomputes the projection for the given image size and the view from the object's global
     * matrix, then the frustum planes. A size of 0 counts as square.
     */
    public void updateMatrices(int width, int height) {
        // For example, 1920 x 1080 gives an aspect of about 1.78.
        float aspect = (width > 0 && height > 0) ? width / (float) height : 1f;
        Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, nearPlane, renderDistance);
        if (gameObject != null && gameObject.transform != null) {
            float[] global = gameObject.transform.getGlobalMatrix().values;
            // A singular global matrix, such as one with a zero scale, leaves the view as
            // identity.
            if (!Matrix.invertM(viewMatrix, 0, global, 0)) Matrix.setIdentityM(viewMatrix, 0);
            // viewMatrix is column-major, so indices i and i + 2 are rows 0 and 2 of each column.
            // Negating them multiplies by diag(-1, 1, -1, 1), the half turn about Y. A point 2
            // units along the camera's +Z becomes (0, 0, -2), which is in front of the camera for
            // GL.
            for (int i = 0; i < 16; i += 4) {
                viewMatrix[i] = -viewMatrix[i];
                viewMatrix[i + 2] = -viewMatrix[i + 2];
            }
            renderPosition.set(global[12], global[13], global[14]);
            // The third column is the object's +Z axis, including its scale, which is why it is
            // normalized.
            renderDirection.set(global[8], global[9], global[10]);
            renderDirection.normalizeLocal();
        }
        // View-projection is projection times view, so the planes below are in world space.
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        float[] m = viewProjectionMatrix;
        for (int p = 0; p < 6; p++) {
            int row = p / 2;
            float sign = (p % 2 == 0) ? 1f : -1f;
            // Row r of the column-major matrix is m[r], m[4 + r], m[8 + r], m[12 + r]. Each plane
            // is row 3 plus or minus row r; for example, p = 4 uses row 2 with plus, giving the
            // near plane.
            float a = m[3] + sign * m[row], b = m[7] + sign * m[4 + row], c = m[11] + sign * m[8 + row], d = m[15] + sign * m[12 + row];
            // Dividing by the normal's length makes the plane value a signed distance, which is
            // what isSphereVisible compares with a radius.
            float l = (float) Math.sqrt(a * a + b * b + c * c);
            if (l == 0) l = 1;
            frustum[p * 4] = a / l;
            frustum[p * 4 + 1] = b / l;
            frustum[p * 4 + 2] = c / l;
            frustum[p * 4 + 3] = d / l;
        }
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    // Visibility

    public boolean isSphereVisible(Vector3 center, float radius) {
        for (int p = 0; p < 6; p++) {
            float distance = frustum[p * 4] * center.x + frustum[p * 4 + 1] * center.y + frustum[p * 4 + 2] * center.z + frustum[p * 4 + 3];
            // A sphere is rejected only when it lies wholly behind one plane. A radius-1 sphere
            // whose centre is 0.5 behind a plane still counts as visible, and so can a sphere just
            // outside a frustum corner.
            if (distance < -radius) return false;
        }
        return true;
    }

    /**
     * Tests the bounding sphere of the mesh placed by the model matrix.
     */
    public boolean isVisible(Vertex vertex, float[] modelMatrix) {
        if (vertex == null) return false;
        // The lock keeps two threads from overwriting the shared centre between placeSphere and
        // the test.
        synchronized (tmpCenter) {
            float radius = vertex.getBoundingBox().placeSphere(modelMatrix, tmpCenter);
            return isSphereVisible(tmpCenter, radius);
        }
    }

    /**
     * A sun always reaches the view; a point or spot light when its range sphere is in it.
     */
    public boolean isLightVisible(Light light) {
        switch (light.type) {
            case Point:
                // A point light is tested with half its diameter; a spot light with its whole
                // distance as the radius of a sphere around its position, not its cone.
                return isSphereVisible(light.getGlobalPosition(), light.getDiameter() / 2f);
            case Spot:
                return isSphereVisible(light.getGlobalPosition(), light.getDistance());
            default:
                return true;
        }
    }

    public boolean filterLight(Light light) {
        // Checks only presence and the enabled flag; position is tested separately by
        // isLightVisible.
        return light != null && light.enabled;
    }

    public boolean filterTerrain(STerrain terrain) {
        return terrain != null && terrain.enabled;
    }

    // Settings

    public boolean renderTerrains() {
        return terrains;
    }

    public boolean renderFog() {
        return fog;
    }

    public Vector3 getRenderCameraPosition() {
        return renderPosition;
    }

    /**
     * Unit view direction, the object's global +Z (forward) axis.
     */
    public Vector3 getRenderCameraDirection() {
        return renderDirection;
    }

    public float getNearPlane() {
        return nearPlane;
    }

    public float getFarPlane() {
        return renderDistance;
    }

    /**
     * The same value as getFarPlane.
     */
    public float getRenderDistance() {
        return renderDistance;
    }

    public float getExposure() {
        return exposure;
    }

    public float getGamma() {
        return gamma;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    // Filters

    /**
     * Runs every filter's preDraw on the camera image, in order.
     */
    public void preDrawFilters(FrameBuffer cameraFBO) {
        for (int i = 0; i < loadedFilters.size(); i++) loadedFilters.get(i).preDraw(cameraFBO, this);
    }

    public void posDrawFilters(FrameBuffer cameraFBO) {
        // Runs every filter's posDraw, in the same order as preDraw.
        for (int i = 0; i < loadedFilters.size(); i++) loadedFilters.get(i).posDraw(cameraFBO, this);
    }

    /**
     * Rebuilds loadedFilters from the saved JSON; unknown or malformed entries are skipped.
     */
    @Override
    public void onDeserialized() {
        super.onDeserialized();
        // The old filters are destroyed first, so a repeated call, such as the one clone makes,
        // does not leave duplicates.
        destroyFilters();
        // The saved JSON may set the filters field to null.
        if (filters == null) filters = new ArrayList<>();
        for (JsonObject json : filters) {
            // Null entries are skipped; each object goes back to text for Filter.deserialize.
            Filter filter = json == null ? null : Filter.deserialize(json.toString());
            if (filter != null) loadedFilters.add(filter);
        }
    }

    private void destroyFilters() {
        for (int i = 0; i < loadedFilters.size(); i++) loadedFilters.get(i).onDestroy();
        loadedFilters.clear();
    }

    @Override
    public void onDetach() {
        // Releases the filters and the scratch buffer; imageBuffer stays with the renderer.
        destroyFilters();
        if (filtersFBO != null) {
            filtersFBO.delete();
            filtersFBO = null;
        }
        super.onDetach();
    }

    @Override
    public Component clone() {
        Camera c = new Camera();
        c.fov = fov;
        c.nearPlane = nearPlane;
        c.renderDistance = renderDistance;
        c.exposure = exposure;
        c.gamma = gamma;
        c.fog = fog;
        c.terrains = terrains;
        c.backgroundType = backgroundType;
        c.solidColor = solidColor;
        // The filter JSON is deep-copied, and onDeserialized then builds the clone's own Filter
        // objects. Matrices, buffers and allowRender start fresh.
        for (JsonObject json : filters) c.filters.add(json.deepCopy());
        c.onDeserialized();
        return c;
    }

    @Override
    public Type getType() {
        return Type.Camera;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        // The script-facing wrapper holds this component.
        return new JAVARuntime.Camera(this);
    }
}
