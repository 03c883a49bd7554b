package aaa.util;

import robocode.Rules;
import robocode.util.Utils;

/**
 * One tick of Robocode's movement rules, for simulating a robot ahead of time.
 */
public final class Predictor {
    /**
     * The turn is limited by the turn rate at this velocity: 4 degrees at speed 8, 10 at rest.
     */
    public static double getNewHeading(double heading, double turnRemaining, double velocity) {
        double turnRate = Rules.getTurnRateRadians(velocity);
        return Utils.normalAbsoluteAngle(heading + U.limit(-turnRate, turnRemaining, turnRate));
    }

    /**
     * Speeds up by ACCELERATION toward distanceRemaining and slows by DECELERATION, never past
     * maxVelocity, braking in time to stop at a finite distance. Past zero while reversing, the
     * rest of the tick accelerates: -1 toward a positive distance gives 0.5.
     */
    public static double getNewVelocity(double velocity, double distanceRemaining, double maxVelocity) {
        double direction = distanceRemaining < 0 ? -1 : 1;
        // Positive while moving toward the target.
        double speed = velocity * direction;
        double maxSpeed = Math.min(maxVelocity, getBrakingSpeed(Math.abs(distanceRemaining)));
        double newSpeed;
        if (speed < 0) {
            newSpeed = speed + Rules.DECELERATION;
            if (newSpeed > 0) {
                newSpeed = Math.min(maxSpeed, newSpeed * Rules.ACCELERATION / Rules.DECELERATION);
            }
        } else if (speed > maxSpeed) {
            newSpeed = Math.max(maxSpeed, speed - Rules.DECELERATION);
        } else {
            newSpeed = Math.min(maxSpeed, speed + Rules.ACCELERATION);
        }
        return direction * newSpeed;
    }

    /**
     * The fastest speed from which braking still stops within distance: speeds s, s - D, ...,
     * s - k * D add up to it, with D the deceleration. From 8 that is 8 + 6 + 4 + 2 = 20.
     */
    private static double getBrakingSpeed(double distance) {
        for (int k = 0; k * Rules.DECELERATION < Rules.MAX_VELOCITY; k++) {
            double braked = Rules.DECELERATION * k * (k + 1) / 2;
            if (distance <= braked + (k + 1) * Rules.DECELERATION) {
                return Rules.DECELERATION * k + (distance - braked) / (k + 1);
            }
        }
        return Double.POSITIVE_INFINITY;
    }
}
