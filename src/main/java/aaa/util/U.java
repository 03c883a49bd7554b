/*
 * Numeric helpers: squaring, and limit, which clamps u into [min, max] and checks the min bound
 * first.
 */
package aaa.util;

/**
 * Shorthand utilities functions.
 */
public final class U {
    public static double sq(double u) {
        return u * u;
    }

    public static double limit(double min, double u, double max) {
        if (u < min) {
            return min;
        } else if (u > max) {
            return max;
        } else {
            return u;
        }
    }
}
