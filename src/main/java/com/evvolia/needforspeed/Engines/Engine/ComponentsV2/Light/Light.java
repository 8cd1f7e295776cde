/*
 * Holds a light's settings and, on each update, re-reads its world position and direction from the
 * owning object's global matrix so renderers can query them. isVisible uses that position to cull
 * meshes per light, and the angle getters turn degrees into cosines for comparison with dot
 * products. The @Expose fields are the editable settings that clone copies; lightDirection,
 * lightSpaceMatrix and shadowMaping are runtime state.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light;

import android.opengl.Matrix;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.Texture.TextureInstance;
import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A light source. A Sun lights everything from its direction; a Point light reaches diameter / 2
 * around its position; a Spot light reaches distance along its direction within a cone. The
 * direction is the object's global +Z (forward) axis, refreshed on every update.
 */
public class Light extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "Light";
    public static final Class SERIALIZED_CLASS_TYPE = Light.class;

    static {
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

    /**
     * Chooses which range applies: Point uses diameter, Spot uses distance, and Sun uses neither.
     */
    public enum Type {
        Sun,
        Point,
        Spot
    }

    /**
     * Depth map of a shadowing light, filled by the shadow pass.
     */
    public static class ShadowMaping {
        private TextureInstance depth;

        public ShadowMaping(TextureInstance depth) {
            this.depth = depth;
        }

        public TextureInstance getDepth() {
            return depth;
        }
    }

    @Expose
    public Type type = Type.Point;
    @Expose
    public ColorINT color = new ColorINT();
    /**
     * Multiplies the colour's alpha when the light is sent to a shader.
     */
    @Expose
    public float intensity = 1f;
    /**
     * Range of a Point light is diameter / 2.
     */
    @Expose
    public float diameter = 20f;
    /**
     * Range of a Spot light.
     */
    @Expose
    public float distance = 20f;
    /**
     * Spot cone: full light within minAngle of the axis, none beyond maxAngle (degrees).
     */
    @Expose
    public float minAngle = 20f;
    @Expose
    public float maxAngle = 30f;
    @Expose
    public boolean allowShadow = false;
    /**
     * Bias bounds handed to the shadow pass through getMinBias and getMaxBias, 0.0005 to 0.005 by
     * default.
     */
    @Expose
    public float minBias = 0.0005f;
    @Expose
    public float maxBias = 0.005f;
    @Expose
    public float shadowBlur = 50f;
    @Expose
    public float shadowStrength = 1f;

    /**
     * Unit direction the light points to, the object's global +Z (forward) axis.
     */
    public final Vector3 lightDirection = new Vector3(0, -1, 0);
    /**
     * Projection * view of the shadow pass; identity until a shadow pass sets it.
     */
    public final float[] lightSpaceMatrix = new float[16];
    /**
     * Null until a shadow pass renders this light's depth.
     */
    public ShadowMaping shadowMaping = null;

    private final Vector3 globalPosition = new Vector3();
    /**
     * Scratch vector reused by isVisible, which also serves as its lock.
     */
    private final Vector3 tmpCenter = new Vector3();

    public Light() {
        super(SERIALIZED_NAME);
        // Identity from the start, so the matrix is valid before any shadow pass writes it.
        Matrix.setIdentityM(lightSpaceMatrix, 0);
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        // refresh runs on every update, in the editor too, since isEditor is not checked.
        super.update(object, isEditor);
        refresh();
    }

    /**
     * Reads the position and direction from the object's global matrix.
     */
    private void refresh() {
        // Before the light is attached, or without a transform, the last position and direction
        // are kept (the origin and straight down at first).
        if (gameObject == null || gameObject.transform == null) return;
        float[] m = gameObject.transform.getGlobalMatrix().values;
        // In the column-major 4x4 matrix, elements 12 to 14 are the translation and elements 8 to
        // 10 the third (Z) column.
        globalPosition.set(m[12], m[13], m[14]);
        lightDirection.set(m[8], m[9], m[10]);
        // Normalised because a scaled object's Z column carries the scale; for example, scale 2
        // gives (0,0,2), which becomes (0,0,1).
        lightDirection.normalizeLocal();
    }

    public Vector3 getLightDirection() {
        return lightDirection;
    }

    public Vector3 getGlobalPosition() {
        return globalPosition;
    }

    /**
     * A Sun reaches every mesh; other lights reach a mesh when its bounding sphere, placed by the
     * model matrix, comes within their range.
     */
    public boolean isVisible(Vertex vertex, float[] modelMatrix) {
        if (type == Type.Sun) return true;
        if (vertex == null) return false;
        // tmpCenter is shared, so calls from several threads are serialised on it.
        synchronized (tmpCenter) {
            // placeSphere returns the radius and writes the sphere's placed centre into tmpCenter.
            float radius = vertex.getBoundingBox().placeSphere(modelMatrix, tmpCenter);
            float range = type == Type.Point ? diameter / 2f : distance;
            // Compares the gap from the light to the sphere's surface with the range. For example,
            // a Point light with diameter 20 has range 10; a sphere centred 12 away with radius 3
            // has a gap of 9, so it is lit.
            return tmpCenter.distance(globalPosition) - radius <= range;
        }
    }

    public float getDiameter() {
        return diameter;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * The cosine is compared against a dot product: 20° gives about 0.940 and 30° about 0.866, so
     * a wider angle gives a smaller value.
     */
    public float getMinAngleInDotScalar() {
        return (float) Math.cos(Math.toRadians(minAngle));
    }

    public float getMaxAngleInDotScalar() {
        return (float) Math.cos(Math.toRadians(maxAngle));
    }

    public float getMinBias() {
        return minBias;
    }

    public float getMaxBias() {
        return maxBias;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }

    @Override
    public Component clone() {
        // Runtime state (direction, light-space matrix and shadow map) is not copied, so the clone
        // starts fresh.
        Light c = new Light();
        c.type = type;
        // The clone shares the same ColorINT object as the original.
        c.color = color;
        c.intensity = intensity;
        c.diameter = diameter;
        c.distance = distance;
        c.minAngle = minAngle;
        c.maxAngle = maxAngle;
        c.allowShadow = allowShadow;
        c.minBias = minBias;
        c.maxBias = maxBias;
        c.shadowBlur = shadowBlur;
        c.shadowStrength = shadowStrength;
        return c;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Light;
    }

    @Override
    protected JAVARuntime.Component newRuntime() {
        return new JAVARuntime.Light(this);
    }
}
