package aaa;

import aaa.Move.Orbiter;
import aaa.ds.KDTree;
import aaa.ds.MaxHeap;
import aaa.util.Predictor;
import aaa.util.U;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Aims by guess factor. Each wave stores a weighted data point; once the wave passes the enemy,
 * that point is logged in the KD tree with the guess factor seen.
 */
final class Gun implements Component
{
	/**
	 * True counting.
	 */
	private static final boolean TC = false;
	private static final boolean USE_ACC_DIR = true;
	private static final boolean SCALE_GF_WITH_PRECISE_MEA = false;
	private static final boolean CUT_GF_WITH_PRECISE_MEA = false;

	private static final double POWER_MAX_DP_TICK = 2.63787;
	private static final double POWER_MAX_DP_ENERGY = 1 / 10.;


	/**
	 * As heading to enemy is needed in detection process, a {@link AdvancedRobot} reference is needed.
	 */
	private AdvancedRobot robot;
	/**
	 * Most-recent wave used for aiming; fired on the next tick the gun is ready.
	 */
	@Nullable
	private Wave aimedRecentWave;

	/**
	 * DONT FORGET!!! to use {@link #scanned} to make sure a scan is actually happened at a tick.
	 */
	private double enemyDistance;
	/**
	 * Absolute bearing to the enemy.
	 */
	private double enemyBearing;
	/**
	 * Estimate enemy position.
	 */
	private double enemyX, enemyY;
	/**
	 * Enemy lateral direction, signed by its acceleration.
	 */
	private double enemyLatDir;
	/**
	 * Enemy heading.
	 */
	private double enemyHeading;
	/**
	 * Speed of enemy.
	 */
	private double enemyVelocity;
	/**
	 * Enemy acceleration relative to its moving direction.
	 */
	private double enemyAccel;
	/**
	 * Enemy lateral velocity.
	 */
	private double enemyLatVel;
	/**
	 * Last non-zero enemy lateral velocity direction.
	 */
	private double enemyLastLatVelDir;
	/**
	 * Enemy energy.
	 */
	private double enemyEnergy;
	/**
	 * Ticks since the enemy last started decelerating.
	 */
	private double enemyTimeSinceDecel;
	/**
	 * Guess factor of the enemy when the last wave passed it.
	 */
	private double enemyCurrentGf;
	/**
	 * Detect enemy acceleration change.
	 */
	private double enemyLastAccelSignum;
	private double enemyLastAccel;
	/**
	 * Is robot scanned?
	 */
	private boolean scanned;
	/**
	 * Predicted enemy positions, for painting.
	 */
	private final ArrayList<Point2D> debugPaths = new ArrayList<>();
	/**
	 * Only read for painting. A wave is removed from here when it passes the enemy.
	 */
	private final HashSet<Wave> firingWaves = new HashSet<>();

	/**
	 * Waves which have not passed the enemy yet.
	 */
	private final LinkedList<Wave> waves = new LinkedList<>();
	/**
	 * The lengths of weights and datapoint must equal DATA_POINT_DIMENSION.
	 */
	private final KDTree<Double> tree = new KDTree.Manhattan<>(DATA_POINT_DIMENSION);
	private boolean paintEnabled = false;

	private int bulletHitCount;
	private int bulletMissedCount;
	private int bulletHitBulletCount;

	private static final int DATA_POINT_DIMENSION = 7;


	/**
	 * The tree is not cleared here, so data carries over between rounds. The hit counters restart,
	 * so the hit rate is per round.
	 */
	@Override
	public void onInitRound(AdvancedRobot robot)
	{
		this.robot = robot;
		enemyLastLatVelDir = 1;
		enemyLastAccelSignum = 1;
		waves.clear();
		debugPaths.clear();

		enemyDistance = Double.NaN;
		enemyBearing = Double.NaN;
		enemyX = Double.NaN;
		enemyY = Double.NaN;
		enemyLatVel = Double.NaN;
		enemyLatDir = Double.NaN;
		enemyHeading = Double.NaN;
		enemyVelocity = Double.NaN;
		enemyAccel = Double.NaN;
		enemyTimeSinceDecel = 0;
		enemyLastAccel = Double.NaN;
		enemyCurrentGf = 0;
		aimedRecentWave = null;
		scanned = false;
		firingWaves.clear();

		bulletHitCount = 0;
		bulletMissedCount = 0;
		bulletHitBulletCount = 0;
	}


	@Override
	public void onRoundEnded(RoundEndedEvent e)
	{
		System.out.printf("onRoundEnded: ");
		showHitStats();
	}


	private void showHitStats()
	{
		System.out.printf("hit = %d, missed = %d, hitBullet = %d\n", bulletHitCount, bulletMissedCount, bulletHitBulletCount);
		System.out.printf("hitRate = %g%%\n", 100 * getHitRate());
	}


	private static String doublesToString(double[] arr)
	{
		final String[] strings = new String[arr.length];
		for (int i = 0; i < arr.length; i++)
			strings[i] = String.format("%g", arr[i]);
		return Arrays.toString(strings);
	}


	/**
	 * With no resolved bullets this is 0/0, which is NaN. The NaN makes the first test in
	 * getBestPower false.
	 */
	private double getHitRate()
	{
		return 1. * bulletHitCount / (bulletHitCount + bulletMissedCount + bulletHitBulletCount);
	}


	@Override
	public void onBulletMissed(BulletMissedEvent e)
	{
		bulletMissedCount++;
	}


	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
		bulletHitBulletCount++;
	}


	@Override
	public void onScannedRobot(ScannedRobotEvent e)
	{
		scanned = true;
		// Update enemy acceleration and deceleration time
		enemyAccel = Math.signum(e.getVelocity()) * (e.getVelocity() - enemyVelocity);
		if (Double.isNaN(enemyAccel))
			enemyAccel = 0;
		// The counter resets only on the scan where deceleration begins. A NaN previous value
		// counts as "not decelerating". It counts scans, not ticks.
		if (!(enemyLastAccel < -0.4) && enemyAccel < -0.4)
			enemyTimeSinceDecel = 0;
		else
			enemyTimeSinceDecel++;
		enemyLastAccel = enemyAccel;
		enemyEnergy = e.getEnergy();

		// enemyHeading and enemyVelocity should be updated after this one
		enemyHeading = e.getHeadingRadians();
		enemyVelocity = e.getVelocity();
		enemyBearing = robot.getHeadingRadians() + e.getBearingRadians();
		final double enemyLat = Math.sin(enemyHeading - enemyBearing);
		enemyLatVel = enemyLat * enemyVelocity;
		// Get lateral velocity direction, and lateral acceleration direction
		double enemyLatVelDir;
		// Zero lateral velocity keeps the last non-zero direction, which starts each round at 1.
		if (enemyLatVel != 0)
			// Maybe enemyLatVel is 'neat' enough to serve as a indicator
			enemyLastLatVelDir = enemyLatVelDir = Math.signum(enemyLatVel);
		else
			enemyLatVelDir = enemyLastLatVelDir;
		double enemyLatAccelDir = enemyLatVelDir;
		// Decelerating flips the sign. An acceleration of at most 0.4 keeps the last sign.
		// enemyLatDir is therefore always +1 or -1 after a scan.
		if (Math.abs(enemyAccel) > 0.4)
			enemyLatAccelDir *= enemyLastAccelSignum = Math.signum(enemyAccel);
		else
			enemyLatAccelDir *= enemyLastAccelSignum;
		this.enemyLatDir = enemyLatAccelDir;

		enemyDistance = e.getDistance();
		enemyX = robot.getX() + enemyDistance * Math.sin(enemyBearing);
		enemyY = robot.getY() + enemyDistance * Math.cos(enemyBearing);

		final Iterator<Wave> iterator = waves.iterator();
		while (iterator.hasNext())
		{
			final Wave wave = iterator.next();
			// Test if there is a wave actually hits the enemy: UPDATE GF state when hits
			final double dist = Point2D.distance(wave.getSourceX(), wave.getSourceY(), enemyX, enemyY);
			// Distance traveled, measured half a tick back
			final double traveled = Rules.getBulletSpeed(wave.getPower()) * (robot.getTime() - wave.getFireTime() - 0.5);

			if (traveled > dist)
			// Visited, then handle it
			{
				final double absoluteBearing = Math.atan2(enemyX - wave.getSourceX(), enemyY - wave.getSourceY());
				// The angle is relative to the bearing from the source to the enemy at fire time.
				final double firingAngle = Utils.normalRelativeAngle(absoluteBearing - wave.getHeading());
				// Record the datum into the tree
				final double gf = getGuessFactor(wave, firingAngle);
				enemyCurrentGf = gf;
				// Logs the data point built at fire time, labelled with the guess factor observed
				// now. Each wave is logged once, then dropped.
				logGuessFactor(wave, gf);
				// Bye bye...
				iterator.remove();
				firingWaves.remove(wave);
			}

		}
	}


	@Override
	public void onBulletHit(BulletHitEvent e)
	{
		bulletHitCount++;
	}


	@Override
	public void onDeath(DeathEvent e)
	{
		if (robot.getOthers() > 1)
		{
			System.out.printf("onDeath: ");
			showHitStats();
		} else
			System.out.println("onDeath");
	}


	@Override
	public void onUpdated()
	{
		debugPaths.clear();

		// Decide bullet power
		final double power = getBestPower(enemyDistance, Move.getEnemyLastPower(), robot.getEnergy(), enemyEnergy);

		// A power of 0 comes from getViablePower when energy cannot pay for a legal bullet.
		if (power == 0)
			aimIdle(enemyBearing);
		else if (power < Rules.MIN_BULLET_POWER || power > Rules.MAX_BULLET_POWER)
		{
			System.out.println("GUN WARNING: invalid power");
			aimIdle(enemyBearing);
		} else if (scanned)
		{
			// The gun can fire no earlier than next tick, so the source is this robot's position
			// predicted one tick ahead.
			final long fireTime = robot.getTime() + 1;

			// Calculate where I will be at fire time
			final double robotNextHeading = Predictor.getNewHeading(robot.getHeadingRadians(),
					robot.getTurnRemainingRadians(), robot.getVelocity());
			final double robotNextVelocity = Predictor.getNewVelocity(robot.getVelocity(),
					robot.getDistanceRemaining(), Rules.MAX_VELOCITY);
			final double sourceX = robot.getX() + robotNextVelocity * Math.sin(robotNextHeading);
			final double sourceY = robot.getY() + robotNextVelocity * Math.cos(robotNextHeading);
			// Calculate next bearing
			final double referenceBearing = Math.atan2(enemyX - sourceX, enemyY - sourceY);

			// Escape angles when the enemy orbits with or against its lateral direction.
			final double meaForward = preciseMaxEscapeAngle(power, enemyLatDir * +1, sourceX, sourceY, enemyX, enemyY,
					enemyHeading, enemyVelocity);
			final double meaReverse = preciseMaxEscapeAngle(power, enemyLatDir * -1, sourceX, sourceY, enemyX, enemyY,
					enemyHeading, enemyVelocity);

			{
				final double bulletSpeed = Rules.getBulletSpeed(power);
				final double BFT = enemyDistance / bulletSpeed;
				// For example, power 2 gives bullet speed 14 and asin(8 / 14) ≈ 0.608 rad.
				final double mea = Math.asin(Rules.MAX_VELOCITY / bulletSpeed);

				final double[] weights;
				{
					// Per-dimension scales for the Manhattan distance. The order must match
					// datapoint.
					weights = new double[] {7, 2, 2, 3, 3, 4, 1 / 10.};
				}

				final double[] datapoint;
				{
					// Each entry is roughly in [0, 1]. Distance 400 at power 2 gives BFT ≈ 28.6
					// and a first entry of ≈ 0.30. Acceleration maps to 0, 0.5 or 1. The last
					// entry maps a guess factor of -1..1 to 0..1.
					datapoint = new double[] {
							BFT / 95,
							Math.abs(enemyLatVel) / Rules.MAX_VELOCITY,
							(1 + (Math.abs(enemyAccel) > 0.4 ? Math.signum(enemyAccel) : 0)) / 2,
							meaForward / mea,
							meaReverse / mea,
							Math.min(1, enemyTimeSinceDecel / (1.5 * BFT)),
							(enemyCurrentGf + 1) / 2
					};

					System.out.printf("%g %s\n", enemyLatDir, doublesToString(datapoint));

					if (datapoint.length != DATA_POINT_DIMENSION)
						throw new IllegalStateException();

					for (int i = 0; i < DATA_POINT_DIMENSION; i++)
						datapoint[i] *= weights[i];
				}

				// Both branches give asin(MAX_VELOCITY / bullet speed). The stored value converts
				// between guess factor and angle.
				final double mea2 = SCALE_GF_WITH_PRECISE_MEA ? mea : traditionalMaxEscapeAngle(power);
				// Save this information in the waves
				final Wave wave = new Wave(fireTime, sourceX, sourceY, referenceBearing, power, enemyLatDir, mea2, meaForward, meaReverse,
						enemyDistance,
						datapoint);

				// Every wave is tracked and logged, whether or not a bullet is fired with it.
				waves.add(wave);
				// Aim
				aim(wave);
			}
		}

		// Keeps a tick without a scan from building a wave from stale values.
		scanned = false;
	}


	@Override
	public void onKeyTyped(KeyEvent e)
	{
		if (e.getKeyChar() == 'g')
			paintEnabled = !paintEnabled;
	}


	private double getBestPower(double enemyDistance, double enemyLastPower, double myEnergy, double enemyEnergy)
	{
		double power;
		// Maximum power is used only while the hit rate stays above 1/3 even after one more miss.
		// For example, 4 hits out of 9 gives 0.444 - 0.125 = 0.319, so no.
		if ((getHitRate() - getHitRateDelta()) > 1 / 3.)
			power = Rules.MAX_BULLET_POWER;
		else if (myEnergy > 10)
		{
			if (enemyDistance < 75)
				power = POWER_MAX_DP_TICK;
			else if (enemyLastPower > POWER_MAX_DP_TICK)
				power = POWER_MAX_DP_TICK;
			else
				power = matchPower(enemyLastPower);
			// Clamping to the legal range and then to available energy must run after this.
			power = getKillerPower(power, enemyEnergy);
		} else
			power = Rules.MIN_BULLET_POWER;
		// Clamping to the legal range must come before the energy check, which can return 0.
		power = getPermittedPower(power);
		power = getViablePower(power);
		return power;
	}


	private void aimIdle(double enemyBearing)
	{
		turnTo(enemyBearing);
	}


	/**
	 * Simulates the enemy orbiting the source until the wave, half a tick back, reaches it.
	 * Returns the absolute angle from the initial bearing. The enemy state parameters are local
	 * copies.
	 */
	private double preciseMaxEscapeAngle(double power, double latDir,
			double sourceX, double sourceY, double enemyX, double enemyY, double enemyHeading, double enemyVelocity)
	{
		final double waveSpeed = Rules.getBulletSpeed(power);
		final double referenceBearing = Math.atan2(enemyX - sourceX, enemyY - sourceY);
		final Orbiter orbiter = new Orbiter(robot);
		// Move along
		double orbitalBearing = Math.atan2(enemyX - sourceX, enemyY - sourceY);
		double timeSinceFired = 0;
		double traveled;
		double dist;

		// Like the move in onScannedRobot handle method, force enemy hit the wave, but
		//  I use half bullet speed now...
		do
		{
			timeSinceFired++;
			// Measure bullet and robot
			traveled = waveSpeed * timeSinceFired;
			// Move robot and bullet
			{
				orbiter.invoke(enemyX, enemyY, enemyHeading, orbitalBearing, latDir);
				final double turn = orbiter.getTurn();
				final double ahead = orbiter.getAhead();
				enemyHeading = Predictor.getNewHeading(enemyHeading, turn, enemyVelocity);
				enemyVelocity = Predictor.getNewVelocity(enemyVelocity, ahead, Rules.MAX_VELOCITY);
				enemyX += enemyVelocity * Math.sin(enemyHeading);
				enemyY += enemyVelocity * Math.cos(enemyHeading);
			}
			// Test whether it is hit
			dist = Point2D.distance(enemyX, enemyY, sourceX, sourceY);

			if (paintEnabled)
				debugPaths.add(new Point2D.Double(enemyX, enemyY));

		} while (traveled - (waveSpeed / 2) < dist);

		// Bearing to the enemy where the wave reaches it
		final double enemyBearing = Math.atan2(enemyX - sourceX, enemyY - sourceY);
		return Math.abs(Utils.normalRelativeAngle(enemyBearing - referenceBearing));
	}


	@Override
	public void onPaint(Graphics2D g)
	{
		final double bias = 1;
		{
			if (paintEnabled)
			{
				g.setColor(new Color(0, 1, 1, 0.5f));
				for (Point2D pos : debugPaths)
					g.drawRect((int) (pos.getX() - bias), (int) (pos.getY() - bias), 2, 2);
			}
		}
		{
			if (paintEnabled)
			{
				g.setColor(new Color(0, 1, 1, 0.2f));
				for (Wave wave : firingWaves)
				{
					final double traveled = Rules.getBulletSpeed(wave.getPower()) * (robot.getTime() - wave.getFireTime());
					g.drawRect((int) (wave.getSourceX() - bias), (int) (wave.getSourceY() - bias), 2, 2);
					g.drawOval((int) Math.round(wave.getSourceX() - traveled), (int) Math.round(wave.getSourceY() - traveled),
							(int) Math.round(traveled * 2), (int) Math.round(traveled * 2));
				}
			}
		}

		if (paintEnabled)
			g.setColor(new Color(0, 1, 1, 0.5f));
		else
			g.setColor(new Color(1, 1, 1, 0.5f));
		g.drawString("G", 30, 45);
	}


	/**
	 * @param power
	 * 		Bullet power.
	 * @return Maximum Escape Angle.
	 */
	private double traditionalMaxEscapeAngle(double power)
	{
		return Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(power));
	}


	/**
	 * Fires the wave aimed on an earlier tick only when the gun is cool and its turn is done. When
	 * the heat is below 0.11, the gun aims for the new wave so that it is ready when it cools.
	 */
	private void aim(Wave wave)
	{
		if (aimedRecentWave != null && robot.getGunHeat() == 0 && Math.abs(robot.getGunTurnRemainingRadians()) < 1E-5)
		{
			// Uses the stored wave's power, since the gun points at that wave's angle.
			robot.setFire(aimedRecentWave.getPower());
			firingWaves.add(aimedRecentWave);
			aimedRecentWave = null;
			aimIdle(wave.getHeading());
		} else if (robot.getGunHeat() < 0.11)
		{
			final double gf = getBestGuessFactor(wave);
			// Convert the 'counter' into 'angle'
			final double firingAngle = getFiringAngle(wave, gf);
			// Do aim
			turnTo(wave.getHeading() + firingAngle);
			// Set the wave
			aimedRecentWave = wave;
		} else
			aimIdle(wave.getHeading());
	}


	/**
	 * Approximate change of {@link #getHitRate()} caused by a single bullet.
	 */
	private double getHitRateDelta()
	{
		// A total of 0 or 1 returns 1, so maximum power needs at least two resolved bullets.
		final int total = bulletHitCount + bulletMissedCount + bulletHitBulletCount;
		if (total > 1)
			return 1. / (total - 1);
		else
			return 1;
	}


	/**
	 * Adds random noise of up to ±0.1, narrowed near the limits. For example, 0.15 gives at most
	 * ±0.05.
	 */
	private double matchPower(double enemyLastPower)
	{
		return enemyLastPower +
				(2 * Math.random() - 1) *
				Math.min(0.1,
						Math.min(
								Math.abs(enemyLastPower - Rules.MIN_BULLET_POWER),
								Math.abs(Rules.MAX_BULLET_POWER - enemyLastPower)));
	}


	/**
	 * When the bullet's damage exceeds the enemy's energy by 1%, the first of MIN_BULLET_POWER,
	 * 0.95 and POWER_MAX_DP_TICK that still kills is taken, but never more than power. Otherwise
	 * power is kept.
	 */
	private double getKillerPower(double power, double enemyEnergy)
	{
		final double TOLERANCE = 1.01;
		if (Rules.getBulletDamage(power) > enemyEnergy * TOLERANCE)
		{
			// Choose a power cost less than power
			if (Rules.getBulletDamage(Rules.MIN_BULLET_POWER) > enemyEnergy * TOLERANCE)
				return Rules.MIN_BULLET_POWER;
			else if (Rules.getBulletDamage(0.95) > enemyEnergy * TOLERANCE)
				return Math.min(power, 0.95);
			else if (Rules.getBulletDamage(POWER_MAX_DP_TICK) > enemyEnergy * TOLERANCE)
				return Math.min(power, POWER_MAX_DP_TICK);
		}
		return power;
	}


	private double getPermittedPower(double power)
	{
		if (power > Rules.MAX_BULLET_POWER)
			return Rules.MAX_BULLET_POWER;
		else if (power < Rules.MIN_BULLET_POWER)
			return Rules.MIN_BULLET_POWER;
		return power;
	}


	private double getViablePower(double power)
	{
		// Leaves 0.01 energy. For example, energy 0.1 gives 0.09, which is below the minimum, so 0
		// is returned.
		if (power > robot.getEnergy() - 0.01)
		{
			power = robot.getEnergy() - 0.01;
			if (power < Rules.MIN_BULLET_POWER)
				return 0;
		}
		return power;
	}


	private void turnTo(double absoluteBearing)
	{
		robot.setTurnGunRightRadians(Utils.normalRelativeAngle(absoluteBearing - robot.getGunHeadingRadians()));
	}


	/**
	 * Picks the guess factor covered by the largest total weight of the nearest neighbours, each neighbour
	 * spanning the bot width around its guess factor.
	 */
	private double getBestGuessFactor(Wave wave)
	{
		if (tree.size() > 0)
		{
			final double[] key = getPoint(wave);
			// Get nearest points
			final MaxHeap<Double> heap = tree.search(key, ((int) Math.ceil(Math.sqrt(tree.size()))));
			final double[] distances = heap.getKeys();
			final Double[] values = heap.getValues(new Double[0]);
			final int size = values.length;
			final double[] gfArray = new double[size];
			final double[] wgtArray = new double[size];

			{
				double distanceSum = 0;
				for (int i = 0; i < size; i++)
					gfArray[i] = values[i];
				// Collect distances
				for (int i = 0; i < size; i++)
					distanceSum += distances[i];

				final double avg = distanceSum / size;
				// Assign weights (w = e^(-0.5 * (d / (1.5 * avg))^2))
				for (int i = 0; i < size; i++)
					wgtArray[i] = pow(Math.E, -0.5 * U.sq(distances[i] / (avg * 1.5)));
			}

			// Calculate angle with largest weight
			// 1. Build a index dictionary with gfArray and wgtArray
			final double botWidthGf = Math.atan(18 / wave.getInitialDistance()) /
					(Rules.MAX_VELOCITY / Rules.getBulletSpeed(wave.getPower()));

			// Each neighbour adds its weight at its left edge and removes it at its right edge.
			// The running sum over the sorted edges is the overlapping weight.
			final Indice[] indices = new Indice[size * 2];
			for (int i = 0; i < size; i++)
			{
				indices[2 * i] = new Indice(wgtArray[i], gfArray[i] - botWidthGf);
				indices[2 * i + 1] = new Indice(-wgtArray[i], gfArray[i] + botWidthGf);
			}
			// 2. Sort this dictionary by index
			Arrays.sort(indices);

			// 3. Cost a line 'l' horizontally across the indice-weight diagram
			// 4. Get the sum of heights of cross
			// 5. 3 + 4 : Move the line, and get the middle value measured on indice-axis where cross is thickest
			double heightSum = 0;
			double maxHeightSum = 0;
			double maxHeightSumGfLeft = 0;
			double maxHeightSumGfRight = 0;
			for (Indice indice : indices)
			{
				final double gf = indice.indice;
				// The initial 0 == 0 sets the right edge at the first event. Only a strictly
				// greater sum moves the left edge, and the right edge follows only the event that
				// ends the peak at that left edge, so ties keep the earliest peak.
				if (heightSum == maxHeightSum && maxHeightSumGfRight <= maxHeightSumGfLeft)
					maxHeightSumGfRight = gf;

				heightSum += indice.height;

				if (heightSum > maxHeightSum)
				{
					maxHeightSum = heightSum;
					maxHeightSumGfLeft = gf;
				}
			}
			// Return the safest place we can reach
			return (maxHeightSumGfLeft + maxHeightSumGfRight) / 2;
		} else
			return 0;
	}


	/**
	 * Ordered by position only. Arrays.sort is stable for objects, so equal positions keep their
	 * insertion order.
	 */
	private static class Indice implements Comparable<Indice>
	{
		private final double height;
		private final double indice;


		Indice(double height, double indice)
		{
			this.height = height;
			this.indice = indice;
		}


		@Override
		public int compareTo(@NotNull Indice o)
		{
			final double diff = indice - o.indice;
			if (diff > 0) return +1;
			if (diff < 0) return -1;
			return 0;
		}

	}


	private double[] getPoint(Wave wave)
	{
		return wave.getDataPoint();
	}


	/**
	 * Fast approximation of a^b using the bit layout of doubles.
	 */
	private static double pow(double a, double b)
	{
		final long tmp = Double.doubleToLongBits(a);
		final long tmp2 = (long) (b * (tmp - 4606921280493453312L)) + 4606921280493453312L;
		return Double.longBitsToDouble(tmp2);
	}


	/**
	 * Dividing by the lateral direction (±1) makes a positive factor mean the way the enemy was
	 * moving at fire time. For example, angle 0.3, MEA 0.608 and direction -1 give ≈ -0.49.
	 */
	private double getGuessFactor(Wave wave, double firingAngle)
	{
		final double index = firingAngle / wave.getEnemyLatDir();
		// Return enemy's guess factor
		return index / wave.getTraditionalMea();
	}


	private void logGuessFactor(Wave wave, double gf)
	{
		tree.add(getPoint(wave), gf);
	}


	/**
	 * Inverse of getGuessFactor for the same wave.
	 */
	private double getFiringAngle(Wave wave, double gf)
	{
		return gf * wave.getTraditionalMea() * wave.getEnemyLatDir();
	}
}
