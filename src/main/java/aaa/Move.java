/*
 * Wave-surfing movement for a Robocode robot: enemy shots are inferred from drops in enemy energy
 * and turned into waves, and each tick the robot orbits the source of the soonest-arriving wave in
 * whichever direction simulates to lower risk. Enemy positions and own-state scans are recorded
 * per tick, so a detected shot can be placed at its fire tick and aimed from the scan one tick
 * earlier. When an enemy bullet hits us or our bullet, its guess factor is recovered and stored
 * with a feature point in a KD tree, and the predicted guess factors of every live wave are
 * refreshed. Orbiter turns a bearing and distance into turn, ahead and velocity orders, and is
 * used both in simulation and for real movement. onInitRound must run first, since every other
 * callback reads the robot it stores.
 */
package aaa;

import aaa.ds.KDTree;
import aaa.util.BadWallSmooth;
import aaa.util.History;
import aaa.util.Predictor;
import aaa.util.Vec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.util.Utils;

final class Move implements Component {

    private static final boolean ORBIT_FIRE_POSITION = true;
    private static final int DATA_POINT_DIMENSION = 3;
    private static final int MAX_ENTRIES = 200;
    private static final double WALL_STICK = 150.0;
    /**
     * Last detected enemy bullet power, static and readable through getEnemyLastPower; reset to 3
     * each round and used as the power of the wave built when none is in flight.
     */
    private static double enemyLastPower = 3;

    /**
     * Maps feature points from getDataPoint to recovered guess factors; only recoverFiringAngle
     * adds to it.
     */
    private final KDTree<Double> tree = new KDTree.SqrEuclid<>(DATA_POINT_DIMENSION);
    private final History<Double> historyGFs = new History<>(20);
    /**
     * One EnemyScan per onUpdated call once an enemy has been seen, searched newest-first by time.
     */
    private final LinkedList<EnemyScan> robotHistory = new LinkedList<>();
    /**
     * Enemy position at each scan, capped at MAX_ENTRIES by dropping the oldest, used to locate
     * where a bullet was fired.
     */
    private final LinkedList<FirePosition> firePositions = new LinkedList<>();
    /**
     * Detected enemy waves; onStatus removes them once they pass the robot.
     */
    private final LinkedList<EnemyWave> waves = new LinkedList<>();
    private final ArrayList<Point2D> debugPoses = new ArrayList<>();
    private final ArrayList<Point2D> debugPaths = new ArrayList<>();
    private final ArrayList<Point2D> debugSticks = new ArrayList<>();
    private boolean paintEnabled = false;

    private AdvancedRobot robot;
    private ScannedRobotEvent lastScannedRobot;
    /**
     * Current orbit direction, +1 or -1, kept between ticks so surfWave flips it only when the
     * reverse is strictly less risky.
     */
    private int lateralDirection;
    private double enemyLastEnergy; // enemy energy of previous scan
    private double lastLatDir;
    /**
     * Estimated enemy gun heat: starts at 3.0, falls 0.1 per onUpdated down to 0, and grows by
     * Rules.getGunHeat on each detected shot; an energy drop counts as a shot only while it is 0.
     */
    private double enemyGunHeat;
    private double lastRobotX;
    private double lastRobotY;
    private double robotX;
    private double robotY;
    /**
     * Ticks since our speed magnitude last decreased; one of the features in getDataPoint.
     */
    private double timeSinceDecel;
    private double robotVelocity;

    static double getEnemyLastPower() {
        return enemyLastPower;
    }

    @Override
    public void onInitRound(AdvancedRobot robot) {
        this.robot = robot;
        robotHistory.clear();
        firePositions.clear();
        waves.clear();
        debugPoses.clear();
        debugPaths.clear();
        debugSticks.clear();
        enemyLastEnergy = 100;
        lastScannedRobot = null;
        lateralDirection = Math.random() > 0.5 ? 1 : -1;
        lastLatDir = 1;
        enemyGunHeat = 3.0; // initial gun heat
        enemyLastPower = 3;
        timeSinceDecel = 0;
        robotVelocity = 0;
    }

    @Override
    public void onStatus(StatusEvent e) {
        // The product is negative only when speed magnitude shrinks: 6 after 8 gives 1*(-2) < 0
        // and -6 after -8 gives -1*2 < 0, both resetting; at velocity 0 signum is 0, so the
        // counter keeps rising.
        if (Math.signum(robot.getVelocity()) * (robot.getVelocity() - robotVelocity) < 0) {
            timeSinceDecel = 0;
        } else {
            timeSinceDecel++;
        }
        robotVelocity = robot.getVelocity();

        // The previous position is kept only for painting the wall-stick circle.
        lastRobotX = robotX;
        lastRobotY = robotY;
        robotX = robot.getX();
        robotY = robot.getY();

        Iterator<EnemyWave> iterator = waves.iterator();
        while (iterator.hasNext()) {
            EnemyWave wave = iterator.next();
            // A wave is dropped once its radius comes within 18 (half a robot width) of our
            // center; e.g. a power 3 wave (speed 11) fired 30 ticks ago has radius 330 and is
            // removed once we are under 348 from its source.
            double traveled = (e.getTime() - wave.getTimeFired()) * Rules.getBulletSpeed(wave.getPower());
            double dist = Point2D.distance(wave.getSourceX(), wave.getSourceY(), robot.getX(), robot.getY());
            if (traveled > dist - 18.0) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        recoverFiringAngle(e.getTime(), e.getHitBullet());
    }

    @Override
    public void onBulletHit(BulletHitEvent e) {
        // Our bullet damage, ram damage and the enemy's hit bonus are applied to the stored enemy
        // energy so the next scan's drop reflects only enemy firing; e.g. a power 2 hit costs the
        // enemy 10, so a scan reading 90 after 100 gives a drop of 0.
        enemyLastEnergy -= Rules.getBulletDamage(e.getBullet().getPower());
    }

    @Override
    public void onHitRobot(HitRobotEvent e) {
        enemyLastEnergy -= Rules.ROBOT_HIT_DAMAGE;
    }

    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        enemyLastEnergy += Rules.getBulletHitBonus(e.getPower());
        recoverFiringAngle(e.getTime(), e.getBullet());
    }

    @Override
    public void onScannedRobot(ScannedRobotEvent e) {
        recordFirePosition(e);
        // check if enemy fires bullet
        double energyDrop = -(e.getEnergy() - enemyLastEnergy);
        // Accepted drops lie just around the legal power range 0.1 to 3, and the gun heat test
        // rejects drops while the gun is still hot; after a power 2 shot heat grows by 1.4, so no
        // shot is counted for the next 14 updates.
        if (0.09 < energyDrop && energyDrop < 3.01 && enemyGunHeat == 0) {
            enemyLastPower = energyDrop;
            onEnemyFire(energyDrop, e);

            enemyGunHeat += Rules.getGunHeat(energyDrop);
        }
        // Stored on every scan, shot or not, so the next comparison starts from the latest
        // reading.
        enemyLastEnergy = e.getEnergy();
        lastScannedRobot = e;
    }

    @Override
    public void onPaint(Graphics2D g) {
        // Debug drawing toggled by 'm': own and predicted end boxes, simulated path points,
        // wall-smoothing points, the wall-stick circle, the inset field, and each wave's circle,
        // heading dot and guess-factor dots.
        if (paintEnabled) {
            g.setColor(new Color(1, 1, 1, 0.5f));
            g.drawString("Hello", 100, 100);
            g.drawRect((int) (robot.getX() - 18.0), (int) (robot.getY() - 18.0), 36, 36);

            for (Point2D pos : debugPoses) {
                g.drawRect((int) (pos.getX() - 18.0), (int) (pos.getY() - 18.0), 36, 36);
            }

            g.setColor(new Color(1, 1, 1, 0.25f));
            for (Point2D pos : debugPaths) {
                g.drawRect((int) (pos.getX() - 1.0), (int) (pos.getY() - 1.0), 2, 2);
            }

            g.setColor(new Color(1, 1, 1, 0.25f));
            for (Point2D pos : debugSticks) {
                g.drawRect((int) (pos.getX() - 9.0), (int) (pos.getY() - 9.0), 18, 18);
            }
            g.setColor(new Color(1, 1, 1, 0.25f));
            g.drawOval((int) (lastRobotX - WALL_STICK), (int) (lastRobotY - WALL_STICK), (int) (WALL_STICK * 2), (int) (WALL_STICK * 2));
            g.drawRect(18, 18, (int) (robot.getBattleFieldWidth() - 18 * 2), (int) (robot.getBattleFieldHeight() - 18 * 2));
            g.setColor(new Color(1, 1, 1, 0.2f));
            for (EnemyWave wave : waves) {
                double traveled = Rules.getBulletSpeed(wave.getPower()) * (robot.getTime() - wave.getTimeFired());
                g.drawOval((int) (Math.round(wave.getSourceX() - traveled)), (int) (Math.round(wave.getSourceY() - traveled)), (int) (Math.round(traveled * 2.0)), (int) (Math.round(traveled * 2.0)));
            }
            for (EnemyWave wave : waves) {
                g.setColor(new Color(1, 1, 1, 0.2f));
                double traveled = Rules.getBulletSpeed(wave.getPower()) * (robot.getTime() - wave.getTimeFired());
                g.drawRect(
                        (int) (Math.round(wave.getSourceX() + Math.sin(wave.getHeading()) * traveled - 1.0)),
                        (int) (Math.round(wave.getSourceY() + Math.cos(wave.getHeading()) * traveled - 1.0)), 2, 2);
                g.setColor(new Color(1f, 0f, 1f, 1f));
                for (double gf : wave.getGFs()) {
                    // A guess factor maps back to an angle as gf * latDir * maxEscapeAngle from
                    // the wave heading, the inverse of the division in evaluateDirection.
                    double fireAngle = gf * wave.getLatDir() * Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(wave.getPower()));
                    double absBearing = fireAngle + wave.getHeading();
                    g.drawRect(
                            (int) (Math.round(wave.getSourceX() + Math.sin(absBearing) * traveled - 1.0)),
                            (int) (Math.round(wave.getSourceY() + Math.cos(absBearing) * traveled - 1.0)), 2, 2);
                }
            }
        }

        // The "M" label turns magenta while debug painting is on.
        if (paintEnabled) {
            g.setColor(new Color(1, 0, 1, 0.5f));
        } else {
            g.setColor(new Color(1, 1, 1, 0.5f));
        }
        g.drawString("M", 30, 30);
    }

    @Override
    public void onUpdated() {
        // Clamping at 0 keeps the exact == 0 test in onScannedRobot reachable.
        enemyGunHeat -= 0.1;
        if (enemyGunHeat < 0) {
            enemyGunHeat = 0;
        }

        // The debug lists are refilled each tick by evaluateDirection and moveCircular.
        debugPoses.clear();
        debugPaths.clear();
        debugSticks.clear();

        // The last scan is reused even when it is from an earlier tick, so movement continues
        // between radar hits.
        if (lastScannedRobot != null) {

            ScannedRobotEvent e = lastScannedRobot;
            double enemyBearing = robot.getHeadingRadians() + e.getBearingRadians();
            double robotBearing = enemyBearing + Math.PI;
            // Our velocity component across the line from the enemy, since robotBearing points
            // from enemy to us; moving at 8 exactly across that line gives ±8, moving straight
            // away gives 0.
            double latVel = Math.sin(robot.getHeadingRadians() - robotBearing) *
                robot.getVelocity(); // My LateralVel
            double latDir = Math.signum(latVel);
            // Falling back to the previous direction keeps latDir at ±1, so guess-factor divisions
            // by it never divide by zero.
            if (latDir == 0) {
                latDir = lastLatDir;
            }
            double enemyVelocity = e.getVelocity();
            double enemyDistance = e.getDistance();
            double enemyX = robot.getX() + e.getDistance() * Math.sin(enemyBearing);
            double enemyY = robot.getY() + e.getDistance() * Math.cos(enemyBearing);
            EnemyScan scan = new EnemyScan(
                e.getTime(),
                robot.getX(), robot.getY(),
                enemyX, enemyY,
                latVel, latDir, enemyDistance,
                enemyVelocity, timeSinceDecel
            );
            robotHistory.add(scan);

            lastLatDir = latDir;

            // With no wave in flight, a wave fired now from the enemy toward us with only guess
            // factor 0 is surfed, so the robot still steers off head-on aim; it is not added to
            // waves.
            EnemyWave wave = frontWave();
            if (wave == null) {
                wave = new EnemyWave(e.getTime(), enemyX, enemyY,
                    enemyLastPower, enemyBearing + Math.PI, 1.0,
                    new double[]{0.0}, scan
                );
                surfWave(wave, enemyX, enemyY, enemyBearing, enemyDistance);
            } else {
                surfWave(wave, enemyX, enemyY, enemyBearing, enemyDistance);
            }

        }
    }

    @Override
    public void onKeyTyped(KeyEvent e) {
        if (e.getKeyChar() == 'm') {
            paintEnabled = !paintEnabled;
        }
    }

    /**
     * Picks the wave reaching us soonest by remaining ticks (distance - radius) / speed; e.g. 200
     * away with radius 90 at speed 11 gives 10 ticks. Returns null when there are no waves.
     */
    private EnemyWave frontWave() {
        double minTime = Double.POSITIVE_INFINITY;
        EnemyWave match = null;
        for (EnemyWave wave : waves) {
            double waveSpeed = Rules.getBulletSpeed(wave.getPower());
            double traveled = (robot.getTime() - wave.getTimeFired()) * waveSpeed;
            double dist = Point2D.distance(wave.getSourceX(), wave.getSourceY(), robot.getX(), robot.getY());
            double time = (dist - traveled) / waveSpeed;
            if (time < minTime) {
                minTime = time;
                match = wave;
            }
        }
        return match;
    }

    private void surfWave(EnemyWave wave, double enemyX, double enemyY, double enemyBearing, double enemyDistance) {
        // Both directions are simulated from the current state; a tie keeps the current direction.
        double riskReverse = evaluateDirection(wave, enemyX, enemyY, -lateralDirection);
        double riskForward = evaluateDirection(wave, enemyX, enemyY, +lateralDirection);
        if (riskReverse < riskForward) {
            lateralDirection = -lateralDirection;
        } else {
            lateralDirection = +lateralDirection;
        }

        double robotX = robot.getX();
        double robotY = robot.getY();
        // The orbit centers on the wave source, not the enemy's current position, while the
        // enemy's distance sets the orbit distance.
        double waveBearing = Math.atan2(robotX - wave.getSourceX(), robotY - wave.getSourceY());
        moveCircular(waveBearing, enemyDistance, lateralDirection);
    }

    private double evaluateDirection(EnemyWave wave,
                                     double enemyX, double enemyY, int lateralDirection) {

        long timeNow = robot.getTime();
        double waveSpeed = Rules.getBulletSpeed(wave.getPower());
        double maxEscapeAngle = Math.asin(Rules.MAX_VELOCITY / waveSpeed);

        Orbiter orbiter = new Orbiter(robot);
        double robotX = robot.getX();
        double robotY = robot.getY();
        double robotHeading = robot.getHeadingRadians();
        double robotVelocity = robot.getVelocity();

        double waveBearing;
        int time = 0;
        double dist;
        String infiniteLoopCode = null;
        // Each simulated tick: Orbiter gives the desired turn at the simulated spot, heading
        // changes by at most the turn rate for the current speed, Predictor updates velocity, and
        // position advances along the new heading.
        while (true) {
            waveBearing = Math.atan2(robotX - wave.getSourceX(), robotY - wave.getSourceY());
            dist = Point2D.distance(robotX, robotY, wave.getSourceX(), wave.getSourceY());
            double enemyDistance = Point2D.distance(robotX, robotY, enemyX, enemyY);

            time++;
            orbiter.invoke(robotX, robotY, robotHeading, waveBearing, enemyDistance, lateralDirection, null);

            double ahead = orbiter.getAhead();
            double turn = orbiter.getTurn();
            double turnRate = Rules.getTurnRateRadians(robotVelocity);
            robotHeading = robotHeading + Math.signum(turn) * Math.min(Math.abs(turn), turnRate);
            robotVelocity = Predictor.getNewVelocity(robotVelocity, ahead, orbiter.getMaxVelocity());

            if (paintEnabled) {
                debugPaths.add(new Point2D.Double(robotX, robotY));
            }

            robotX += robotVelocity * Math.sin(robotHeading);
            robotY += robotVelocity * Math.cos(robotHeading);

            double traveled = (timeNow + time - wave.getTimeFired()) * waveSpeed;
            // After 200 ticks the loop ends and a warning is printed below.
            if (time > 200) {
                infiniteLoopCode = "WARNING: InfiniteLoop";
                break;
            }
            // Stops once the radius one tick after this step comes within half a wave step of the
            // distance measured before the step.
            if (!(traveled - waveSpeed / 2 < dist)) {
                //幅が広いので最後はこれで
                break;
            }
        }
        if (paintEnabled) {
            debugPoses.add(new Point2D.Double(robotX, robotY));
        }
        // intersectAngle and the bot-width range use the bearing and distance from the start of
        // the final step, while intersectDist uses the end position.
        double intersectDist = Point2D.distance(robotX, robotY, wave.getSourceX(), wave.getSourceY());
        double intersectAngle = Utils.normalRelativeAngle(waveBearing - wave.getHeading());
        // Dividing by the wave's latDir makes the sign relative to our lateral direction when the
        // enemy aimed; with power 3 (max escape asin(8/11) ≈ 0.814) an offset of 0.4 rad and
        // latDir -1 gives about -0.49.
        double intersectGF = intersectAngle / maxEscapeAngle / wave.getLatDir();
        // Angular half-width of an 18-unit half robot at distance dist, expressed in guess-factor
        // units.
        double botWidthGFRange =
            Math.atan(18.0 / dist) / maxEscapeAngle;

        if (infiniteLoopCode != null) {
            System.out.println(infiniteLoopCode);
        }

        // Risk is 1 plus, per predicted GF, 1 inside the bot width or 1/diff outside, then scaled
        // down with distance from the source; GFs {0.2, -0.5}, intersect 0.25 and width 0.1 give
        // diffs 0.5 and 7.5, so 2.133, and at 400 from the source times 1/1.8 ≈ 1.19.
        double risk = 1.0;
        for (double gf : wave.getGFs()) {
            double diff = Math.abs((intersectGF - gf) / botWidthGFRange);
            if (diff <= 1) {
                risk += 1.0;
            } else {
                risk += 1.0 / Math.abs(diff);
            }
        }
        risk *= 1.0 / (1.0 + intersectDist / 500);

        return risk;
    }

    /**
     * Ahead is infinite, so the robot keeps driving until the next update replaces these orders.
     */
    private void moveCircular(double orbitalBearing, double orbitalDistance, double lateralDirection) {
        Orbiter orbiter = new Orbiter(robot);
        orbiter.invoke(robot.getX(), robot.getY(), robot.getHeadingRadians(), orbitalBearing, orbitalDistance, lateralDirection, debugSticks);
        robot.setTurnRightRadians(orbiter.getTurn());
        robot.setAhead(orbiter.getAhead());
        robot.setMaxVelocity(Math.abs(orbiter.getMaxVelocity()));
    }

    private void recordFirePosition(ScannedRobotEvent e) {
        double enemyBearing = robot.getHeadingRadians() + e.getBearingRadians();
        double enemyX = robot.getX() + e.getDistance() * Math.sin(enemyBearing);
        double enemyY = robot.getY() + e.getDistance() * Math.cos(enemyBearing);
        FirePosition firePos = new FirePosition(e.getTime(), enemyX, enemyY);
        firePositions.add(firePos);
        if (firePositions.size() > MAX_ENTRIES) {
            firePositions.remove();
        }
    }

    /**
     * The shot is placed one tick before the drop was seen: the source is the enemy position at or
     * before that tick, and the aim uses our scan at or before the tick before that.
     */
    private void onEnemyFire(double power, ScannedRobotEvent e) {
        double enemyBearing = robot.getHeadingRadians() + e.getBearingRadians();
        EnemyScan scan = getRobotHistory(e.getTime() - 2);
        if (scan != null) {
            // 敵の位置を一つ前に戻す
            double waveHeading = Math.atan2(scan.getX() - scan.getEnemyX(), scan.getY() - scan.getEnemyY());
            double[] gfs = getWaveFiringAngle(scan, power);

            FirePosition firePos = getFirePosition(e.getTime() - 1);

            if (firePos != null) {
                EnemyWave wave = new EnemyWave(e.getTime() - 1, firePos.getX(), firePos.getY(), power,
                    waveHeading, scan.getLatDir(), gfs, scan);
                waves.add(wave);
            } else {
                System.out.println("ERROR: FirePosition is null");
            }
        } else {
            System.out.println("WARNING: Cannot match robot history");
        }
    }

    /**
     * Newest fire position at or before the given time, searched from the end; null when every
     * entry is later or the list is empty.
     */
    private FirePosition getFirePosition(long time) {
        Iterator<FirePosition> iterator = firePositions.descendingIterator();
        while (iterator.hasNext()) {
            FirePosition firePosition = iterator.next();
            if (firePosition.getTime() <= time) {
                return firePosition;
            }
        }
        return null;
    }

    /**
     * Uses the fire position best matching the bullet and our scan one tick before that fire time,
     * the same offsets as onEnemyFire, so recovered and predicted guess factors share one frame.
     */
    private void recoverFiringAngle(long time, Bullet bullet) {
        FirePosition firePosition = matchFirePosition(time, bullet);
        if (firePosition != null) {
            EnemyScan scan = getRobotHistory(firePosition.getTime() - 1);
            if (scan != null) {
                double absoluteBearing = Math.atan2(
                    scan.getX() - firePosition.getX(),
                    scan.getY() - firePosition.getY()
                );
                double heading = bullet.getHeadingRadians();
                // The bullet's offset from the head-on bearing, turned into a guess factor as in
                // evaluateDirection.
                double firingAngle = Utils.normalRelativeAngle(heading - absoluteBearing);
                double maxEscapeAngle = Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(bullet.getPower()));
                double latDir = scan.getLatDir();
                double gf = firingAngle / maxEscapeAngle / latDir;
                // History and tree always get the same value, so a non-empty history means the
                // tree has entries.
                historyGFs.add(gf);

                tree.add(getDataPoint(scan, bullet.getPower()), gf);

                // Live waves are refreshed at once so surfing uses the new data this tick.
                updateAllWaveFiringAngle();
            } else {
                System.out.println("WARNING: Unable to match robotStatus");
            }
        } else {
            System.out.println("WARNING: Unable to match firePosition");
        }
    }

    /**
     * Scores each fire position by the ticks between the bullet's distance from it and the
     * distance flown since, plus radians between bullet heading and bearing from it to the bullet;
     * at speed 11, 12 ticks and distance 140 the first term is about 0.73. Ties keep the newer
     * entry; null only when the list is empty.
     */
    private FirePosition matchFirePosition(long hitTime, Bullet bullet) {
        double bulletSpeed = Rules.getBulletSpeed(bullet.getPower());
        double minDiff = Double.POSITIVE_INFINITY;
        FirePosition match = null;
        Iterator<FirePosition> iterator = firePositions.descendingIterator();
        while (iterator.hasNext()) {
            FirePosition firePosition = iterator.next();
            double dist = Point2D.distance(bullet.getX(), bullet.getY(), firePosition.getX(), firePosition.getY());
            double traveled = (hitTime - firePosition.getTime()) * bulletSpeed;
            double heading = bullet.getHeadingRadians();
            double absBearing = Math.atan2(bullet.getX() - firePosition.getX(), bullet.getY() - firePosition.getY());
            double diff = Math.abs(dist - traveled) / bulletSpeed +
                Math.abs(Utils.normalRelativeAngle(heading - absBearing));
            if (diff < minDiff) {
                minDiff = diff;
                match = firePosition;
                if (diff < 0.00001) {
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Newest scan at or before the given time, or null, searched like getFirePosition.
     */
    private EnemyScan getRobotHistory(long time) {
        Iterator<EnemyScan> iterator = robotHistory.descendingIterator();
        while (iterator.hasNext()) {
            EnemyScan scan = iterator.next();
            if (scan.getTime() <= time) {
                return scan;
            }
        }
        return null;
    }

    /**
     * Three features roughly in 0 to 1: flight time / 95, our lateral speed / 8, and time since
     * deceleration / 1.5 flight times; distance 440 at power 3 gives flight time 40 and 0.42,
     * lateral speed 4 gives 0.5, 30 ticks gives 0.5. The unit weights leave values unchanged.
     */
    private double[] getDataPoint(EnemyScan scan, double power) {
        double bft = scan.getDistance() / Rules.getBulletSpeed(power);
        double[] weights = new double[]{1, 1, 1};
        double[] point = new double[]{
            (bft / 95.0),
            (Math.abs(scan.getLatVel()) / Rules.MAX_VELOCITY),
            (scan.getTimeSinceDecel() / (bft * 1.5))
        };
        // Guards that the point matches the tree's dimension.
        if (point.length != DATA_POINT_DIMENSION) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < DATA_POINT_DIMENSION; i++) {
            point[i] = point[i] * weights[i];
        }
        return point;
    }

    private void updateAllWaveFiringAngle() {
        for (EnemyWave wave : waves) {
            wave.setGFs(getWaveFiringAngle(wave.getScan(), wave.getPower()));
        }
    }

    /**
     * With recovered data, two guesses: the latest recovered guess factor and the tree's result
     * for this scan's point; without, only 0, head-on.
     */
    private double[] getWaveFiringAngle(EnemyScan scan, double power) {
        double[] gfs;
        if (historyGFs.size() > 0) {
            ArrayList<Double> guessFactors = new ArrayList<>();
            guessFactors.add(historyGFs.get(historyGFs.size() - 1));
            double[] point = getDataPoint(scan, power);
            Double result = tree.search(point);
            if (result != null) {
                guessFactors.add(result);
            } else {
                System.out.println("MOVE ERROR: non-empty tree should not return null");
            }
            gfs = new double[guessFactors.size()];
            for (int i = 0; i < guessFactors.size(); i++) {
                gfs[i] = guessFactors.get(i);
            }
        } else {
            gfs = new double[]{0};
        }
        return gfs;
    }

    /**
     * Builds an open arc around (x, y), shifting the start by a quarter turn and converting
     * radians to the degrees Arc2D takes.
     */
    private Arc2D arc(double x, double y, double radius, double startRadians, double extendRadians) {
        Arc2D arc = new Arc2D.Double();
        arc.setArcByCenter(x, y, radius, Math.toDegrees(startRadians - Math.PI / 2), Math.toDegrees(extendRadians), Arc2D.OPEN);
        return arc;
    }

    /**
     * Computes orders for orbiting a point; results sit in fields read through getters, so each
     * invoke overwrites the last.
     */
    static class Orbiter {

        private final double MAX_ATTACK_ANGLE = 45.0 / 180.0 * Math.PI;
        private final Rectangle2D.Double rect;
        private final BadWallSmooth wallSmooth;
        private double maxVelocity;
        private double turn;
        private double ahead;

        Orbiter(AdvancedRobot robot) {
            // The walls are inset 19 on each side, one more than half a robot width.
            rect = new Rectangle2D.Double(19.0, 19.0, robot.getBattleFieldWidth() - 38, robot.getBattleFieldHeight() - 38);
            wallSmooth = new BadWallSmooth(rect, WALL_STICK);
        }

        double getMaxVelocity() {
            return maxVelocity;
        }

        double getTurn() {
            return turn;
        }

        double getAhead() {
            return ahead;
        }

        /**
         * A pure orbit of the source, as Gun simulates the enemy.
         */
        void invoke(double x, double y, double heading, double orbitalBearing, double latDir) {
            invoke(x, y, heading, orbitalBearing, 500.0, latDir, null);
        }

        void invoke(double x, double y, double heading, double orbitalBearing, double orbitalDistance, double latDir, ArrayList<Point2D> debugSticks) {
            // Attack angle grows with distance: 90° at 500 for a pure orbit, less when nearer so
            // the heading leans away from the source, more when farther so it leans toward it; 300
            // gives 54°, 200 gives 36° raised to 45°, 800 gives 144° cut to 135°.
            double attackAngle = Math.PI / 2 * (orbitalDistance / 500.0);
            if (attackAngle < MAX_ATTACK_ANGLE) {
                attackAngle = MAX_ATTACK_ANGLE;
            } else if (attackAngle > Math.PI - MAX_ATTACK_ANGLE) {
                attackAngle = Math.PI - MAX_ATTACK_ANGLE;
            }
            double toHeading = orbitalBearing + latDir * attackAngle;

            maxVelocity = Rules.MAX_VELOCITY;
            Vec toHeadingVec = Vec.radians(toHeading);
            // The heading is read back from the vector after wall smoothing, so any change made
            // there takes effect.
            wallSmooth.smooth(new Point2D.Double(x, y), toHeadingVec, latDir, debugSticks);
            toHeading = Vec.radians(toHeadingVec);

            turn = Utils.normalRelativeAngle(toHeading - heading);
            ahead = Double.POSITIVE_INFINITY;
            // A turn over 90° becomes driving backward with the opposite turn, keeping the turn
            // within ±90°.
            if (Math.abs(turn) > Math.PI / 2) {
                turn = Utils.normalRelativeAngle(turn + Math.PI);
                ahead = -ahead;
            }
        }
    }
}
