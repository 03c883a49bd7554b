/*
 * Mutable 2D direction whose angle is measured from the +y axis toward +x, using sin and cos for x
 * and y and atan2(x, y) to go back; package helpers change vectors in place instead of allocating.
 */
package aaa.util;

import java.awt.geom.Point2D;

/**
 * Lightweight vector - but make it mutable, refusing to grow garbage on hot path.
 */
public final class Vec {
    private double x;
    private double y;

    private Vec(double x, double y) {
        this.x = x;
        this.y = y;
    }

    static void set(Vec vec, double x, double y) {
        vec.x = x;
        vec.y = y;
    }

    static void normalize(Vec vec) {
        double l = Math.sqrt(vec.x * vec.x + vec.y * vec.y);
        vec.x /= l;
        vec.y /= l;
    }

    public static Vec radians(double radians) {
        return new Vec(Math.sin(radians), Math.cos(radians));
    }

    public static double radians(Vec dir) {
        return Math.atan2(dir.x, dir.y);
    }

    static void rotate(Vec vec, Vec dir) {
        double x = vec.x;
        vec.x = x * dir.y + vec.y * dir.x;
        vec.y = vec.y * dir.y - x * dir.x;
    }

    /**
     * Moves point in place by scale times vec, so a unit vec with scale 10 shifts it 10 units
     * along that direction.
     */
    static void project(Point2D point, Vec vec, double scale) {
        point.setLocation(point.getX() + scale * vec.x, point.getY() + scale * vec.y);
    }
}
