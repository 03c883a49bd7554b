/*
 * Bundles the values recorded at one fire time: source coordinates, heading, power, enemy lateral
 * direction, three mea values, the initial distance and a data point vector. Every field is final
 * and set once by the constructor. The package-private getters only read the fields back, so a
 * Wave does not change after creation except through its data point array.
 */
package aaa;

final class Wave {

    private final long fireTime;

    private final double sourceX;
    private final double sourceY;
    private final double heading;
    private final double power;
    private final double enemyLatDir;

    /** Traditional mea */
    private final double traditionalMea;
    private final double meaForward;
    private final double meaReverse;

    private final double initialDistance;
    /**
     * Holds the very array the caller passed in, and getDataPoint hands out that same array, so a
     * write to it by either side shows up in this Wave.
     */
    private final double[] dataPoint;

    Wave(long fireTime, double sourceX, double sourceY, double heading,
                double power, double enemyLatDir, double traditionalMea,
                double meaForward, double meaReverse, double initialDistance, double[] dataPoint) {

        this.fireTime = fireTime;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.heading = heading;
        this.power = power;
        this.enemyLatDir = enemyLatDir;
        this.traditionalMea = traditionalMea;
        this.meaForward = meaForward;
        this.meaReverse = meaReverse;
        this.initialDistance = initialDistance;
        this.dataPoint = dataPoint;
    }

    long getFireTime() {
        return fireTime;
    }

    double getSourceX() {
        return sourceX;
    }

    double getSourceY() {
        return sourceY;
    }

    double getHeading() {
        return heading;
    }

    double getPower() {
        return power;
    }

    double getEnemyLatDir() {
        return enemyLatDir;
    }

    double getTraditionalMea() {
        return traditionalMea;
    }

    double getMeaForward() {
        return meaForward;
    }

    double getMeaReverse() {
        return meaReverse;
    }

    double getInitialDistance() {
        return initialDistance;
    }

    double[] getDataPoint() {
        return dataPoint;
    }
}
