package selsalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class RulesTest
{
	@Test
	public void PowerIsCappedByWhatKillsTheEnemyAndByOurEnergy()
	{
		PowerSelector selector = new PowerSelector(0.1);
		assertEquals(3.0, selector.GetMaxUseful(50, 100), 1e-9);
		// Robocode bullet damage is 4p, plus 2(p - 1) above power 1: power 2 does 10 and power 0.5
		// does 2.
		assertEquals(2.0, selector.GetMaxUseful(10, 100), 1e-9);
		assertEquals(0.5, selector.GetMaxUseful(2, 100), 1e-9);
		// Below what kills, the power still does not go under the 0.1 given to the constructor.
		assertEquals(0.1, selector.GetMaxUseful(0.2, 100), 1e-9);
		assertEquals(1.0, selector.GetMaxUseful(50, 5), 1e-9);
		assertEquals(0.1, selector.GetMaxUseful(50, 0.2), 1e-9);
	}

	@Test
	public void StatusFlipsABackwardVelocityAndDistancesScaleBySpread()
	{
		// A velocity of -8 becomes 8, and the heading 0.5 becomes 0.5 - pi.
		assertArrayEquals(new double[] { 8, -Math.PI + 0.5, 1, 0 }, StatusBuilder.GetStatusArray(-8, 0.5, 20, 0.3, 1, 0), 1e-9);

		SmartDistanceFunction distance = new SmartDistanceFunction(4);
		distance.AddSample(new double[] { 0, 0, 0, 5 });
		distance.AddSample(new double[] { 8, 2, 1, 5 });
		// dimension 3 has no spread and adds nothing; the heading weighs 1.5
		assertEquals(0.25 * 0.25 + 1.5 * 0.5 * 0.5, distance.distance(new double[] { 2, 1, 0, 0 }, new double[] { 4, 0, 0, 9 }), 1e-9);
		// A point inside the box is at distance 0.
		assertEquals(0.0, distance.distanceToRect(new double[] { 4, 1, 0, 0 }, new double[] { 0, 0, 0, 0 }, new double[] { 8, 2, 1, 0 }), 1e-9);
		// 12 is 4 past 8, which is 0.5 of the spread; 3 is 1 past 2, also 0.5.
		assertEquals(0.5 * 0.5 + 1.5 * 0.5 * 0.5, distance.distanceToRect(new double[] { 12, 3, 0, 0 }, new double[] { 0, 0, 0, 0 }, new double[] { 8, 2, 1, 0 }), 1e-9);

		// in a status vector both walls weigh as much as the heading, and more than the speed
		distance.AddSample(new double[] { 0, 0, 0, 4 });
		double[] status = StatusBuilder.GetStatusArray(0, 0, 20, 0.5, 0, 5);
		double leftWall = distance.distance(status, StatusBuilder.GetStatusArray(0, 0, 20, 0.5, 1, 5));
		assertEquals(leftWall, distance.distance(status, StatusBuilder.GetStatusArray(0, 0, 20, 0.5, 0, 4)), 1e-9);
		assertEquals(leftWall, distance.distance(status, StatusBuilder.GetStatusArray(0, 2, 20, 0.5, 0, 5)), 1e-9);
		assertTrue(leftWall > distance.distance(status, StatusBuilder.GetStatusArray(8, 0, 20, 0.5, 0, 5)));
	}

	@Test
	public void WavePlacesATargetInItsArcUntilItPasses()
	{
		// fired north from (100, 100) at turn 10, over an arc from -0.5 to 0.5
		BulletFollower wave = new BulletFollower(new Point2D.Double(100, 100), -0.5, 1, 300, 3, 18, 10, 0, new Point2D.Double(100, 300), 0, 0, 0, 0);
		// The target is straight north, at 0, half way along an arc from -0.5 of width 1.
		assertEquals(0.5, wave.centrePosition_, 1e-9);
		// A bearing of 0.25 lies at (0.25 + 0.5) / 1 = 0.75 of the arc.
		assertEquals(0.5 + 0.25, wave.GetPosition(new Point2D.Double(100 + Math.sin(0.25) * 200, 100 + Math.cos(0.25) * 200)), 1e-9);
		// at speed 11 the front is 176 out after 16 turns: a target 200 away is still more than 18 beyond it, one 190 away is not
		assertTrue(wave.IsValid(new Point2D.Double(100, 300), 26));
		assertFalse(wave.IsValid(new Point2D.Double(100, 290), 26));
	}
}
