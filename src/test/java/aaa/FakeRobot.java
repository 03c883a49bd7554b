package aaa;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import robocode.AdvancedRobot;

/**
 * A robot with no battle behind it, for driving a component through its event methods: a test
 * sets what it reports and reads what it was told.
 */
class FakeRobot extends AdvancedRobot
{
	double x = 400, y = 300, energy = 100, gunHeat;
	long time;
	int others = 1;
	double firedPower, gunTurn, turn, ahead;


	/**
	 * Stamps an event with the current tick.
	 */
	<E extends robocode.Event> E now(E event)
	{
		event.setTime(time);
		return event;
	}

	/**
	 * What a component draws on a black battlefield.
	 */
	static BufferedImage paint(Component component)
	{
		final BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		component.onPaint(g);
		g.dispose();
		return image;
	}


	@Override public double getX() { return x; }
	@Override public double getY() { return y; }
	@Override public double getEnergy() { return energy; }
	@Override public double getGunHeat() { return gunHeat; }
	@Override public long getTime() { return time; }
	@Override public int getOthers() { return others; }
	@Override public double getHeadingRadians() { return 0; }
	@Override public double getGunHeadingRadians() { return 0; }
	@Override public double getVelocity() { return 0; }
	@Override public double getTurnRemainingRadians() { return 0; }
	@Override public double getDistanceRemaining() { return 0; }
	@Override public double getGunTurnRemainingRadians() { return 0; }
	@Override public double getBattleFieldWidth() { return 800; }
	@Override public double getBattleFieldHeight() { return 600; }
	@Override public void setFire(double power) { firedPower = power; }
	@Override public void setTurnGunRightRadians(double radians) { gunTurn = radians; }
	@Override public void setTurnRightRadians(double radians) { turn = radians; }
	@Override public void setAhead(double distance) { ahead = distance; }
	@Override public void setMaxVelocity(double velocity) {}
}
