package aaa.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Usually, you should not go into wall.
 * But sometime, getting smooth path is better than obeying this rule.
 */
public final class BadWallSmooth {
    private final double WALL_STICK;
    private final Rectangle2D rect = new Rectangle2D.Double();

    /**
     * @param wallStick How far we will try to project heading vector into walls.
     */
    public BadWallSmooth(Rectangle2D rect, double wallStick) {
        WALL_STICK = wallStick;
        // Copies the bounds, so later changes to the caller's rectangle do not move the walls.
        this.rect.setRect(rect);
    }

    /**
     * Turns heading in place; p1 ends as the last wall point found, or (0, 0) if the heading never
     * reached a wall.
     */
    public void smooth(Point2D pos, Vec heading, double latDir, @Nullable ArrayList<Point2D> debugSticks) {
        Point2D projected = new Point2D.Double();
        Point2D p1= new Point2D.Double();
        // xyx so the second smoothX use the y smooth result.
        smoothX(pos, heading, latDir, projected, p1);
        smoothY(pos, heading, latDir, projected, p1);
        smoothX(pos, heading, latDir, projected, p1);
        if (debugSticks != null) {
            debugSticks.add((Point2D) p1.clone());
        }
    }

    private void smoothX(Point2D pos, Vec heading, double latDir, Point2D projected, Point2D p1) {
        projectHeading(pos, heading, projected);
        // Only acts when the heading, scaled to WALL_STICK, leaves the field in x.
        if (projected.getX() < rect.getMinX() || rect.getMaxX() < projected.getX()) {
            // X wall
            p1.setLocation(pos);
            if (stickToWall(p1, latDir, false)) {
                // if we stick to wall, then fix our heading
                Vec.set(heading, p1.getX() - pos.getX(), p1.getY() - pos.getY());
                Vec.normalize(heading);
            }
        }
    }

    private void smoothY(Point2D pos, Vec heading, double latDir, Point2D projected, Point2D p1) {
        projectHeading(pos, heading, projected);
        if (projected.getY() < rect.getMinY() || rect.getMaxY() < projected.getY()) {
            // Y wall
            p1.setLocation(pos);
            if (stickToWall(p1, latDir, true)) {
                // if we stick to wall, then fix our heading
                Vec.set(heading, p1.getX() - pos.getX(), p1.getY() - pos.getY());
                Vec.normalize(heading);
            }
        }
    }

    private void projectHeading(Point2D pos, Vec heading, Point2D projected) {
        projected.setLocation(pos);
        Vec.project(projected, heading, WALL_STICK);
    }

    private boolean stickToWall(Point2D point, double latDir, boolean isHorizontalWall) {
        double min;
        double max;
        double a;
        double b;
        // Walls are inset by 1, so the chosen point stays inside the rectangle.
        if (isHorizontalWall) {
            min = rect.getMinY() + 1.0;
            max = rect.getMaxY() - 1.0;
            a = point.getY();
            b = point.getX();
        } else {
            min = rect.getMinX() + 1.0;
            max = rect.getMaxX() - 1.0;
            a = point.getX();
            b = point.getY();
        }
        
        double distToMin = a - min;
        double distToMax = max - a;
        double minDist = Math.min(distToMin, distToMax);

        if (minDist < WALL_STICK) {
            // Stick to wall, so < but not <=  
            if (isHorizontalWall) {
                // The new point sits on the inset wall, slid along it by slideDistance, so it
                // stays WALL_STICK from the start. With WALL_STICK 100 and minDist 60, the slide
                // is 80.
                double wallLatDir = distToMin < distToMax ? -1 : 1;
                point.setLocation(
                    b + wallLatDir * latDir * slideDistance(minDist),
                    distToMin < distToMax ? min : max
                );
                return true;
            } else {
                // The wall signs differ from the y case, so one sign of latDir turns the same way
                // round all four walls.
                double wallLatDir = distToMin < distToMax ? 1 : -1;
                point.setLocation(
                    distToMin < distToMax ? min : max,
                    b + wallLatDir * latDir * slideDistance(minDist)
                );
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * @param d in range [0, WALL_STICK]
     */
    private double slideDistance(double d) {
        // The wall distance d and this slide are the legs of a right triangle with hypotenuse
        // WALL_STICK.
        return Math.sqrt(U.sq(WALL_STICK) - U.sq(d));
    }
}
