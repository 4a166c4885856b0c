package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.util.Utils;

public class CirclePatrolTest
{
	// Drives a tank by the patrol's orders as run() does, turning at once and moving up to 8 a turn;
	// returns the angle it went round the centre, clockwise positive
	double Patrol(CirclePatrol patrol, Point2D.Double center, Point2D.Double tank, int turns)
	{
		// The tank starts heading north.
		double heading = 0, travelled = 0;
		for (int turn = 0; turn < turns; turn++)
		{
			double before = Math.atan2(tank.x - center.x, tank.y - center.y);
			// Cleared each turn, so the destiny is always a step ahead of where the tank is now.
			patrol.AnulateAngularDestiny();
			patrol.SetTankStatus(tank, heading, 8);
			patrol.CalculateMovement();
			heading += patrol.orderHeading_;
			// 8 pixels a turn is the robot's top speed.
			double step = Math.max(-8, Math.min(8, patrol.orderAhead_));
			tank.setLocation(tank.x + Math.sin(heading) * step, tank.y + Math.cos(heading) * step);
			// Normalising each turn's change keeps the sum from jumping by 2 pi when the tank
			// crosses due south.
			travelled += Utils.normalRelativeAngle(Math.atan2(tank.x - center.x, tank.y - center.y) - before);
		}
		return travelled;
	}

	@Test
	public void GoesRoundTheCircleEitherWayAndJoinsIt()
	{
		Point2D.Double center = new Point2D.Double(400, 300);
		for (boolean clockwise : new boolean[] { true, false })
		{
			// starts off the circle, between it and the centre
			Point2D.Double tank = new Point2D.Double(500, 300);
			// The box is the 800 by 600 field less 18 on each side.
			CirclePatrol patrol = new CirclePatrol(center, 200, clockwise, 18, 782, 582);
			Patrol(patrol, center, tank, 40);
			// The first 40 turns only bring the tank onto the circle, within 20.
			assertEquals(200, tank.distance(center), 20);
			// 60 turns at 8 pixels go some 2.4 radians round a circle of 200
			double travelled = Patrol(patrol, center, tank, 60);
			// 60 turns of 8 pixels is 480, and 480 / 200 = 2.4 radians.
			assertEquals(clockwise ? 2.4 : -2.4, travelled, 0.4);
			assertFalse(patrol.IsGoingToHitAWall());
		}
	}

	@Test
	public void ReportsADestinyBeyondAWallAndReverses()
	{
		// circling a centre near the left wall, south of it: clockwise heads west into the wall
		CirclePatrol patrol = new CirclePatrol(new Point2D.Double(400, 300), 200, true, 18, 782, 582);
		patrol.ChangeCenter(new Point2D.Double(50, 300));
		patrol.AnulateAngularDestiny();
		// From the centre the tank bears pi; a step clockwise gives a destiny x of about 50 - 77 =
		// -27, below 18, and west while heading east.
		patrol.SetTankStatus(new Point2D.Double(50, 100), Math.PI / 2, 0);
		patrol.CalculateMovement();
		assertTrue(patrol.IsGoingToHitAWall());
		assertTrue(patrol.orderAhead_ < 0);

		patrol.SetClockwise(!patrol.clockwise_);
		assertFalse(patrol.IsGoingToHitAWall());
		assertTrue(patrol.orderAhead_ > 0);
	}
}
