package aaa;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.util.Utils;

/**
 * The robot Robocode starts: hands every event to its movement and its gun, then updates both once
 * a tick.
 */
public final class Bot extends AdvancedRobot
{
	/**
	 * Static, so both keep what they learn for the whole battle: Robocode makes a new robot for
	 * every round.
	 */
	private static final Component[] COMPONENTS = {new Move(), new Gun()};


	/**
	 * Readies the components here, since Robocode sends a round's first StatusEvent before run().
	 * They keep the reference and call nothing on it yet.
	 */
	public Bot()
	{
		for (Component component : COMPONENTS)
			component.onInitRound(this);
	}


	@Override
	public void run()
	{
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		while (true)
		{
			// Spins the radar until the enemy is found again.
			if (getRadarTurnRemainingRadians() == 0)
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			for (Component component : COMPONENTS)
				component.onUpdated();
			execute();
		}
	}


	@Override
	public void onScannedRobot(ScannedRobotEvent e)
	{
		// Twice the angle to the enemy keeps the radar sweeping across it.
		setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(getHeadingRadians() + e.getBearingRadians() - getRadarHeadingRadians()));
		for (Component component : COMPONENTS)
			component.onScannedRobot(e);
	}


	@Override
	public void onStatus(StatusEvent e)
	{
		for (Component component : COMPONENTS)
			component.onStatus(e);
	}


	@Override
	public void onBulletHit(BulletHitEvent e)
	{
		for (Component component : COMPONENTS)
			component.onBulletHit(e);
	}


	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
		for (Component component : COMPONENTS)
			component.onBulletHitBullet(e);
	}


	@Override
	public void onBulletMissed(BulletMissedEvent e)
	{
		for (Component component : COMPONENTS)
			component.onBulletMissed(e);
	}


	@Override
	public void onHitByBullet(HitByBulletEvent e)
	{
		for (Component component : COMPONENTS)
			component.onHitByBullet(e);
	}


	@Override
	public void onHitRobot(HitRobotEvent e)
	{
		for (Component component : COMPONENTS)
			component.onHitRobot(e);
	}


	@Override
	public void onDeath(DeathEvent e)
	{
		for (Component component : COMPONENTS)
			component.onDeath(e);
	}


	@Override
	public void onRoundEnded(RoundEndedEvent e)
	{
		for (Component component : COMPONENTS)
			component.onRoundEnded(e);
	}


	@Override
	public void onPaint(Graphics2D g)
	{
		for (Component component : COMPONENTS)
			component.onPaint(g);
	}


	@Override
	public void onKeyTyped(KeyEvent e)
	{
		for (Component component : COMPONENTS)
			component.onKeyTyped(e);
	}
}
