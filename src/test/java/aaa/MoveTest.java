package aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;

/**
 * Move driven through its event methods, as aaa.Bot hands them on. The enemy stands 200 px due
 * north at (400, 500), our robot at (400, 300).
 */
public class MoveTest
{
	private final FakeRobot robot = new FakeRobot();
	private final Move move = new Move();


	@Before
	public void initRound()
	{
		move.onInitRound(robot);
	}


	/**
	 * One tick: status, the scan of an enemy with this energy, then the update.
	 */
	private void tick(double enemyEnergy)
	{
		robot.time++;
		move.onStatus(robot.now(new StatusEvent(null)));
		move.onScannedRobot(robot.now(new ScannedRobotEvent("enemy", enemyEnergy, 0, 200, 0, 0)));
		move.onUpdated();
	}


	private void coolEnemyGun()
	{
		for (int i = 0; i < 32; i++)
			tick(100);
	}


	@Test
	public void readsAShotOnlyOnceTheEnemyGunIsCool()
	{
		tick(100);
		tick(98);
		assertEquals(3, Move.getEnemyLastPower(), 0);
		for (int i = 0; i < 30; i++)
			tick(98);
		tick(96.5);
		assertEquals(1.5, Move.getEnemyLastPower(), 1e-9);
		// Its gun is hot again after that shot.
		tick(95);
		assertEquals(1.5, Move.getEnemyLastPower(), 1e-9);
	}


	@Test
	public void ourHitsRamsAndTheHitBonusAreNotReadAsShots()
	{
		coolEnemyGun();
		// Our power 0.5 bullet takes 2.
		move.onBulletHit(robot.now(new BulletHitEvent("enemy", 98, new Bullet(0, 400, 480, 0.5, "me", "enemy", false, 1))));
		tick(98);
		move.onHitRobot(robot.now(new HitRobotEvent("enemy", 0, 97.4, false)));
		tick(97.4);
		assertEquals(3, Move.getEnemyLastPower(), 0);
		// It gains 3 from hitting us with power 1 and fires 2 in the same tick.
		move.onHitByBullet(robot.now(new HitByBulletEvent(0, new Bullet(Math.PI, 400, 320, 1, "enemy", "me", false, 2))));
		tick(98.4);
		assertEquals(2, Move.getEnemyLastPower(), 1e-9);
	}


	@Test
	public void orbitsTheWaveSource()
	{
		tick(100);
		// Closer than 500 px the orbit leans 45 degrees away from the source: backwards, here.
		assertEquals(Math.PI / 4, Math.abs(robot.turn), 1e-9);
		assertEquals(Double.NEGATIVE_INFINITY, robot.ahead, 0);
	}


	/**
	 * Mean x of the opaque magenta pixels: the guess factors predicted for the waves in the air,
	 * drawn while the movement's drawing is on. NaN when none is drawn.
	 */
	private double paintedGuessFactorsX()
	{
		final BufferedImage image = FakeRobot.paint(move);
		double sum = 0;
		int count = 0;
		for (int x = 0; x < 800; x++)
			for (int y = 0; y < 600; y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFF00FF)
				{
					sum += x;
					count++;
				}
		return sum / count;
	}


	@Test
	public void aBulletThatHitsUsRepredictsTheWavesInTheAir()
	{
		coolEnemyGun();
		tick(99);
		final long fired = robot.time - 1;
		for (int i = 0; i < 5; i++)
			tick(99);
		assertTrue(Double.isNaN(paintedGuessFactorsX()));
		move.onKeyTyped(new KeyEvent(new java.awt.Container(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'm'));
		// Before any bullet is seen, the wave is predicted head-on, straight down from the enemy.
		assertEquals(400, paintedGuessFactorsX(), 1);

		// A power 1 bullet (speed 17) from that shot, 0.3 rad off head-on.
		final double heading = Math.PI + 0.3;
		final double traveled = 17 * (robot.time - fired);
		final Bullet bullet = new Bullet(heading, 400 + traveled * Math.sin(heading), 500 + traveled * Math.cos(heading), 1, "enemy", "me", false, 3);
		move.onHitByBullet(robot.now(new HitByBulletEvent(0, bullet)));
		assertEquals(400 + traveled * Math.sin(heading), paintedGuessFactorsX(), 1);
	}
}
