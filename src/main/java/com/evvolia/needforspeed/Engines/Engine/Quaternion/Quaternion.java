/*
 * Provides a mutable rotation quaternion whose setters and most operations write into this and
 * return it for chaining. Axis-angle and Euler builders feed mulLocal, while blend interpolates
 * between rotations. localLookTo builds an orthonormal basis around a direction, which setFromAxes
 * turns into a quaternion. rotateVector applies the rotation without building a matrix.
 */
package com.evvolia.needforspeed.Engines.Engine.Quaternion;

import com.evvolia.needforspeed.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Rotation quaternion (x, y, z, w), identity by default. Angles are in degrees.
 * Axes: +X right, +Y up, forward is +Z (as Transform.forward and the camera use it), so a look
 * rotation turns the local +Z axis onto the wanted direction. Products are Hamilton products:
 * {@code a.mulLocal(b)} makes a = a * b, which applies b in a's local frame.
 */
public class Quaternion implements Serializable {
    /**
     * Only w defaults to 1, so the default value is the identity (0, 0, 0, 1).
     */
    @Expose public float x, y, z, w = 1;

    public Quaternion() {
    }

    /**
     * A new identity quaternion.
     */
    public static Quaternion identity() {
        return new Quaternion();
    }

    /**
     * Writes into out the rotation of angle degrees about the axis (ax, ay, az) and returns out.
     */
    public static Quaternion createFromAxisAngle(float ax, float ay, float az, float angle, Quaternion out) {
        // Dividing sin by the axis length normalizes the axis in place. For example, axis (0, 2,
        // 0) at 90 degrees gives (0, 0.707, 0, 0.707).
        float l = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (l == 0) return out.setIdentity();
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / l;
        return out.set(ax * s, ay * s, az * s, (float) Math.cos(half));
    }

    public Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Quaternion set(Quaternion q) {
        return set(q.x, q.y, q.z, q.w);
    }

    public Quaternion setIdentity() {
        return set(0, 0, 0, 1);
    }

    /**
     * this = this * q.
     */
    public Quaternion mulLocal(Quaternion q) {
        // All four arguments are evaluated before set runs, so every term uses the old components.
        return set(w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /**
     * Scales to unit length; a zero quaternion becomes the identity.
     */
    public Quaternion normalizeLocal() {
        float l = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (l == 0) return setIdentity();
        return set(x / l, y / l, z / l, w / l);
    }

    /**
     * Euler angles in degrees, applied as yaw (Y), then pitch (X), then roll (Z) in the local
     * frame: this = qY * qX * qZ.
     */
    public Quaternion setFromEuler(float x, float y, float z) {
        Quaternion tmp = new Quaternion();
        // tmp is reused for pitch and roll because mulLocal has consumed it before it is
        // rewritten. setFromEuler(0, 90, 0) yields the pure yaw (0, 0.707, 0, 0.707).
        createFromAxisAngle(0, 1, 0, y, this);
        mulLocal(createFromAxisAngle(1, 0, 0, x, tmp));
        return mulLocal(createFromAxisAngle(0, 0, 1, z, tmp));
    }

    /**
     * Rotates in by this quaternion into out (in and out may be the same vector).
     */
    public Vector3 rotateVector(Vector3 in, Vector3 out) {
        // v' = v + w*t + q x t, with t = 2 * (q x v)
        float tx = 2 * (y * in.z - z * in.y);
        float ty = 2 * (z * in.x - x * in.z);
        float tz = 2 * (x * in.y - y * in.x);
        return out.set(in.x + w * tx + (y * tz - z * ty),
                in.y + w * ty + (z * tx - x * tz),
                in.z + w * tz + (x * ty - y * tx));
    }

    /**
     * Spherical interpolation from this rotation towards q by t (clamped to [0, 1]), along the
     * shorter arc.
     */
    public Quaternion blend(Quaternion q, float t) {
        t = Math.max(0, Math.min(1, t));
        float qx = q.x, qy = q.y, qz = q.z, qw = q.w;
        float cos = x * qx + y * qy + z * qz + w * qw;
        // q and -q describe the same rotation, so flipping q when the dot product is negative
        // makes the blend take the shorter arc.
        if (cos < 0) {
            cos = -cos;
            qx = -qx;
            qy = -qy;
            qz = -qz;
            qw = -qw;
        }
        float a = 1 - t, b = t;
        // Near-equal rotations make sin(angle) almost zero, so plain linear weights are kept and
        // the result is normalized afterwards.
        if (cos < 0.9995f) {
            double angle = Math.acos(cos);
            double sin = Math.sin(angle);
            a = (float) (Math.sin((1 - t) * angle) / sin);
            b = (float) (Math.sin(t * angle) / sin);
        }
        set(a * x + b * qx, a * y + b * qy, a * z + b * qz, a * w + b * qw);
        return cos < 0.9995f ? this : normalizeLocal();
    }

    /**
     * Turns this rotation so that forward (+Z) points from 'from' to 'to', keeping +Y up.
     */
    public Quaternion localLookTo(Vector3 from, Vector3 to) {
        return localLookTo(to.x - from.x, to.y - from.y, to.z - from.z);
    }

    /**
     * Turns this rotation so that forward (+Z) points along direction, keeping +Y up. A zero
     * direction leaves the rotation unchanged.
     */
    public Quaternion localLookTo(Vector3 direction) {
        return localLookTo(direction.x, direction.y, direction.z);
    }

    private Quaternion localLookTo(float dx, float dy, float dz) {
        float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (l == 0) return this;
        // Forward axis (local +Z) is the direction.
        float bx = dx / l, by = dy / l, bz = dz / l;
        // Right = up x forward, with world up; when looking straight up or down, world -Z is used as up.
        float ux = 0, uy = 1, uz = 0;
        // A forward axis almost parallel to world up would make the cross product vanish, so world
        // -Z is used as the reference instead.
        if (Math.abs(by) > 0.9999f) {
            uy = 0;
            uz = -1;
        }
        // Example: direction (0, 0, 1) gives right (1, 0, 0) and up (0, 1, 0). setFromAxes then
        // takes the trace branch with s = 4, producing the identity.
        float rx = uy * bz - uz * by, ry = uz * bx - ux * bz, rz = ux * by - uy * bx;
        float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        rx /= rl;
        ry /= rl;
        rz /= rl;
        // Up = forward x right.
        ux = by * rz - bz * ry;
        uy = bz * rx - bx * rz;
        uz = bx * ry - by * rx;
        return setFromAxes(rx, ry, rz, ux, uy, uz, bx, by, bz);
    }

    /**
     * From the columns of a rotation matrix (the images of +X, +Y and +Z).
     */
    private Quaternion setFromAxes(float m00, float m10, float m20, float m01, float m11, float m21,
                                   float m02, float m12, float m22) {
        // This uses the same branch choice as Transform.toQuaternion, picking the largest
        // component to avoid a small divisor.
        float trace = m00 + m11 + m22;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1) * 2;
            return set((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, 0.25f * s);
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
            return set(0.25f * s, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
            return set((m01 + m10) / s, 0.25f * s, (m12 + m21) / s, (m02 - m20) / s);
        } else {
            float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
            return set((m02 + m20) / s, (m12 + m21) / s, 0.25f * s, (m10 - m01) / s);
        }
    }

    public JAVARuntime.Quaternion toJAVARuntime() {
        // Creates a new wrapper each call, unlike Transform's cached one.
        return new JAVARuntime.Quaternion(this);
    }

    @Override
    public String toString() {
        // Printed in x, y, z, w order, with w last.
        return "(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
