/*
 * Computes 2D simplex noise. It skews the point onto a triangular grid, finds the three corners of
 * its triangle, and sums each corner's falloff-weighted gradient. Gradients are picked by hashing
 * corner coordinates through a permutation that is shuffled once from a fixed seed.
 */
package com.evvolia.needforspeed.Engines.Utils.PerlinNoise;

/**
 * Two-dimensional simplex noise with a fixed permutation, giving smooth values in about -1..1.
 */
public class SimplexNoise {

    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;
    private static final int[][] GRAD = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Holds the permutation twice over, so sums up to 511, such as ii + 1 + PERM[jj + 1], index it
     * without wrapping.
     */
    private static final int[] PERM = new int[512];

    static {
        // Fixed shuffle of 0..255 (linear congruential), so a world gives the same terrain every run.
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        long seed = 1337;
        for (int i = 255; i > 0; i--) {
            seed = (seed * 6364136223846793005L + 1442695040888963407L);
            // The unsigned shift keeps the value non-negative before the modulo, so j lies in 0..i
            // as this Fisher-Yates swap needs.
            int j = (int) ((seed >>> 33) % (i + 1));
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++) PERM[i] = p[i & 255];
    }

    public static double noise(double xin, double yin) {
        // Skew into the simplex grid and find the cell's corner.
        double s = (xin + yin) * F2;
        int i = fastFloor(xin + s);
        int j = fastFloor(yin + s);
        double t = (i + j) * G2;
        double x0 = xin - (i - t);
        double y0 = yin - (j - t);
        // Which of the two triangles of the cell holds the point.
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = x0 > y0 ? 0 : 1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        double x2 = x0 - 1.0 + 2.0 * G2, y2 = y0 - 1.0 + 2.0 * G2;
        // Only the low eight bits pick hashes, so cells beyond 255 or below 0 repeat the same
        // pattern.
        int ii = i & 255, jj = j & 255;
        double n0 = corner(PERM[ii + PERM[jj]], x0, y0);
        double n1 = corner(PERM[ii + i1 + PERM[jj + j1]], x1, y1);
        double n2 = corner(PERM[ii + 1 + PERM[jj + 1]], x2, y2);
        // Scaled so the result stays within -1..1.
        return 70.0 * (n0 + n1 + n2);
    }

    private static double corner(int hash, double x, double y) {
        double t = 0.5 - x * x - y * y;
        // A corner whose squared distance reaches 0.5 adds nothing. At (0, 0) the first corner has
        // zero offset and so a zero dot product, and the other two lie at squared distance about
        // 0.667, so noise(0, 0) is 0.
        if (t < 0) return 0.0;
        int[] g = GRAD[hash & 7];
        t *= t;
        return t * t * (g[0] * x + g[1] * y);
    }

    private static int fastFloor(double x) {
        int xi = (int) x;
        // A cast truncates toward zero, so negatives step down: -1.5 casts to -1 and returns -2,
        // while -2.0 stays -2.
        return x < xi ? xi - 1 : xi;
    }
}
