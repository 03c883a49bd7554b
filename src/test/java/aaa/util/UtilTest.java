/*
 * Checks Predictor's one-tick velocity and heading against Robocode's movement rules, the
 * wrap-around of History, and BadWallSmooth turning a heading away from the left wall.
 */
package aaa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import robocode.Rules;

public class UtilTest
{
	@Test
	public void predictorAcceleratesUpToMaxVelocityAndBrakesForTheDistance()
	{
		assertEquals(1, Predictor.getNewVelocity(0, Double.POSITIVE_INFINITY, 8), 0);
		assertEquals(8, Predictor.getNewVelocity(7.5, Double.POSITIVE_INFINITY, 8), 0);
		assertEquals(5, Predictor.getNewVelocity(4.5, Double.POSITIVE_INFINITY, 5), 0);
		assertEquals(-1, Predictor.getNewVelocity(0, Double.NEGATIVE_INFINITY, 8), 0);
		// 8 + 6 + 4 + 2 covers 20: from 8 the robot brakes for anything shorter.
		assertEquals(8, Predictor.getNewVelocity(8, 20, 8), 0);
		// The braking speed for 10 is 4 + (10 - 6) / 3, about 5.33, but one tick sheds only 2, so
		// 8 drops to 6.
		assertEquals(6, Predictor.getNewVelocity(8, 10, 8), 0);
		assertEquals(1, Predictor.getNewVelocity(0, 1, 8), 0);
		assertEquals(0, Predictor.getNewVelocity(2, 0, 8), 0);
	}


	@Test
	public void predictorReversesByDeceleratingFirst()
	{
		// From 8 the reverse first loses 2. For -1 and 1, the deceleration overshoots zero by 1,
		// which counts as 0.5 at half the rate, as acceleration.
		assertEquals(6, Predictor.getNewVelocity(8, Double.NEGATIVE_INFINITY, 8), 0);
		// Past zero, the rest of the tick accelerates the other way.
		assertEquals(0.5, Predictor.getNewVelocity(-1, Double.POSITIVE_INFINITY, 8), 0);
		assertEquals(-0.5, Predictor.getNewVelocity(1, -100, 8), 0);
	}


	@Test
	public void predictorLimitsTheTurnByVelocity()
	{
		// The turn is 4 degrees at speed 8 and 10 at rest, a left turn wrapping to 350; 0.05 fits
		// the limit whole, and speed -5 turns as fast as 5.
		assertEquals(Math.toRadians(4), Predictor.getNewHeading(0, 1, 8), 1e-12);
		assertEquals(Math.toRadians(360 - 10), Predictor.getNewHeading(0, -1, 0), 1e-12);
		assertEquals(0.05, Predictor.getNewHeading(0, 0.05, 8), 1e-12);
		assertEquals(Rules.getTurnRateRadians(5), Predictor.getNewHeading(0, 1, -5), 1e-12);
	}


	@Test
	public void historyWrapsAroundKeepingTheNewest()
	{
		// Capacity 3 keeps c, d and e. get counts from the oldest kept and last from the newest,
		// last(2) being the one before it.
		final History<String> history = new History<>(3);
		for (String entry : new String[] {"a", "b", "c", "d", "e"})
			history.add(entry);
		assertEquals(3, history.size());
		assertEquals("c", history.get(0));
		assertEquals("e", history.get(2));
		assertEquals("d", history.last(2));
	}


	@Test
	public void badWallSmoothTurnsAHeadingThatWouldLeaveTheField()
	{
		// From x = 60, going 150 px west would end at -90; the smoothed heading must instead end
		// one pixel inside the rectangle's left edge.
		final Rectangle2D rect = new Rectangle2D.Double(19, 19, 762, 562);
		final Point2D pos = new Point2D.Double(60, 300);
		for (double latDir : new double[] {1, -1})
		{
			// Straight at the left wall.
			final Vec heading = Vec.radians(-Math.PI / 2);
			new BadWallSmooth(rect, 150).smooth(pos, heading, latDir, null);
			final double angle = Vec.radians(heading);
			final double x = pos.getX() + 150 * Math.sin(angle);
			final double y = pos.getY() + 150 * Math.cos(angle);
			assertEquals(rect.getMinX() + 1, x, 1e-9);
			assertTrue(rect.contains(x, y));
			// The two directions slide along the wall opposite ways.
			assertTrue(latDir * (y - pos.getY()) > 0);
		}
	}
}
