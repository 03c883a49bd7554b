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

/**
 * A part of the robot that {@link Bot} hands its events to. Every method does nothing unless the
 * part overrides it.
 */
interface Component
{
	/**
	 * Called at the start of every round, before any event.
	 */
	default void onInitRound(AdvancedRobot robot) {}

	/**
	 * Called once a tick, after that tick's events.
	 */
	default void onUpdated() {}

	default void onStatus(StatusEvent e) {}

	default void onScannedRobot(ScannedRobotEvent e) {}

	default void onBulletHit(BulletHitEvent e) {}

	default void onBulletHitBullet(BulletHitBulletEvent e) {}

	default void onBulletMissed(BulletMissedEvent e) {}

	default void onHitByBullet(HitByBulletEvent e) {}

	default void onHitRobot(HitRobotEvent e) {}

	default void onDeath(DeathEvent e) {}

	default void onRoundEnded(RoundEndedEvent e) {}

	default void onPaint(Graphics2D g) {}

	default void onKeyTyped(KeyEvent e) {}
}
