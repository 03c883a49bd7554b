package aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

/**
 * Gun driven through its event methods, as aaa.Bot hands them on. Our robot stands at (400, 300)
 * with its gun cool and the enemy due north.
 */
public class GunTest
{
	private static final double POWER_MAX_DP_TICK = 2.63787;

	private final FakeRobot robot = new FakeRobot();
	private final Move move = new Move();
	private final Gun gun = new Gun();


	@Before
	public void initRound()
	{
		move.onInitRound(robot);
		gun.onInitRound(robot);
	}


	private void scan(double bearing, double distance, double enemyEnergy)
	{
		robot.time++;
		final ScannedRobotEvent e = robot.now(new ScannedRobotEvent("enemy", enemyEnergy, bearing, distance, Math.PI / 2, 8));
		move.onScannedRobot(e);
		gun.onScannedRobot(e);
		move.onUpdated();
		gun.onUpdated();
	}


	/**
	 * The gun aims on one tick and fires on the next. Returns the power fired, 0 for none.
	 */
	private double fire(double distance, double enemyEnergy)
	{
		robot.firedPower = 0;
		scan(0, distance, enemyEnergy);
		scan(0, distance, enemyEnergy);
		return robot.firedPower;
	}


	private void hit(int bullets)
	{
		for (int i = 0; i < bullets; i++)
			gun.onBulletHit(robot.now(new BulletHitEvent("enemy", 90, new Bullet(0, 400, 600, 1, "me", "enemy", false, i))));
	}


	@Test
	public void fullPowerOnlyWhileTheHitRateStaysHighAfterOneMoreMiss()
	{
		hit(2);
		assertEquals(POWER_MAX_DP_TICK, fire(300, 100), 0);
		hit(1);
		assertEquals(3, fire(300, 100), 0);
		// No more than our energy, less 0.01.
		robot.energy = 2;
		assertEquals(1.99, fire(300, 100), 1e-9);
	}


	@Test
	public void powerByDistanceAndTheEnemyLastPower()
	{
		assertEquals(POWER_MAX_DP_TICK, fire(300, 100), 0);
		assertEquals(POWER_MAX_DP_TICK, fire(60, 100), 0);
		// The enemy fires 1 once its gun is cool, while ours is hot: ours answers with about 1.
		robot.gunHeat = 1;
		for (int i = 0; i < 32; i++)
			scan(0, 300, 100);
		scan(0, 300, 99);
		robot.gunHeat = 0;
		assertEquals(1, Move.getEnemyLastPower(), 1e-9);
		assertEquals(1, fire(300, 99), 0.1);
		assertEquals(POWER_MAX_DP_TICK, fire(60, 99), 0);
	}


	@Test
	public void theLeastPowerThatStillKills()
	{
		assertEquals(0.95, fire(300, 2), 0);
		assertEquals(0.1, fire(300, 0.3), 0);
	}


	@Test
	public void lowEnergyFiresLittleOrNothing()
	{
		robot.energy = 5;
		assertEquals(0.1, fire(300, 100), 0);
		robot.energy = 0.05;
		assertEquals(0, fire(300, 100), 0);
	}


	@Test
	public void aimsWhereTheEnemyWasWhenTheWavesPassedIt()
	{
		// Hot enough that the gun aims every tick and never fires.
		robot.gunHeat = 0.05;
		scan(0, 250, 100);
		// With nothing learned it aims straight at the enemy.
		assertEquals(0, robot.gunTurn, 1e-9);
		// The enemy drives east at 8 from (400, 550) while the waves fly.
		double bearing = 0;
		for (int i = 1; i <= 45; i++)
		{
			bearing = Math.atan2(8 * i, 250);
			scan(bearing, Math.hypot(8 * i, 250), 100);
		}
		// Then it aims ahead of it, eastwards.
		assertTrue(robot.gunTurn > bearing + 0.1);
	}


	@Test
	public void keyGTogglesTheGunDrawing()
	{
		assertTrue(labelRed() > 0);
		gun.onKeyTyped(new KeyEvent(new java.awt.Container(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'g'));
		assertEquals(0, labelRed(), 0);
	}


	/**
	 * Red of the brightest pixel of the "G" label: 0 while its drawing is on (cyan), else grey.
	 */
	private int labelRed()
	{
		final BufferedImage image = FakeRobot.paint(gun);
		int red = 0;
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 60; y++)
				red = Math.max(red, image.getRGB(x, y) >> 16 & 0xFF);
		return red;
	}
}
