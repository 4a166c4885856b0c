package selsalix;

import java.awt.geom.Point2D;

import robocode.util.Utils;

/**
 * CirclePatrol.java
 *
 * Goes round a circle, heading for a point a fixed angle ahead on it
 *
 */

public class CirclePatrol 
{
	// how far ahead on the circle the destiny lies
	static final double angularStep_ = Math.PI / 8;
	
	Point2D.Double center_;
	double radius_;
	boolean clockwise_;
	
	// box that the tank centre can reach
	double minLimit_;
	double maxXLimit_;
	double maxYLimit_;
	
	Point2D.Double tank_;
	double vel_;
	double heading_;
	
	// angle on the circle we are going to, NaN when not chosen
	double angularDestiny_;
	Point2D.Double destiny_;
	
	double orderAhead_;
	double orderHeading_;
	
	
	public CirclePatrol(Point2D.Double center, double radius, boolean clockwise, double minLimit, double maxXLimit, double maxYLimit)
	{
		// The centre is copied here, so moving the caller's point later does not move the circle;
		// ChangeCenter then updates this copy in place.
		center_ = new Point2D.Double(center.getX(), center.getY());
		radius_ = radius;
		clockwise_ = clockwise;
		minLimit_ = minLimit;
		maxXLimit_ = maxXLimit;
		maxYLimit_ = maxYLimit;
		angularDestiny_ = Double.NaN;
		destiny_ = new Point2D.Double();
	}
	
	public void ChangeCenter(Point2D.Double center)
	{
		center_.setLocation(center);
	}
	
	public void AnulateAngularDestiny()
	{
		angularDestiny_ = Double.NaN;
	}
	
	// Reverses the patrol; the orders already given turn round at once
	public void SetClockwise(boolean clockwise)
	{
		clockwise_ = clockwise;
		AnulateAngularDestiny();
		CalculateMovement();
	}
	
	public void SetTankStatus(Point2D.Double tank, double heading, double vel)
	{
		// The tank point is stored by reference, so moving that same point later changes where the
		// next CalculateMovement starts from.
		tank_ = tank;
		heading_ = heading;
		vel_ = vel;
	}
	
	public void CalculateMovement()
	{
		// a step ahead of where we are on the circle, clockwise as the headings grow
		if (Double.isNaN(angularDestiny_))
		{
			// atan2(dx, dy) measures from north, like the robot's headings; a tank straight above
			// the centre gives 0, one to the east gives pi/2.
			double angle = Math.atan2(tank_.getX() - center_.getX(), tank_.getY() - center_.getY());
			angularDestiny_ = Utils.normalAbsoluteAngle(angle + (clockwise_ ? angularStep_ : -angularStep_));
		}
		// Sin for x and cos for y undo the atan2(dx, dy) above, so the destiny lies on the circle
		// at that bearing.
		destiny_.setLocation(center_.getX() + Math.sin(angularDestiny_) * radius_, center_.getY() + Math.cos(angularDestiny_) * radius_);
		
		orderHeading_ = Utils.normalRelativeAngle( Math.atan2(destiny_.getX() - tank_.getX(), destiny_.getY() - tank_.getY() )  - heading_ );
		orderAhead_ = tank_.distance(destiny_);
		
		// If the heading is larg turn it 180
		if (Math.abs(orderHeading_) > Math.PI / 2)
		{
			orderHeading_ = Utils.normalRelativeAngle( orderHeading_ + Math.PI );
			orderAhead_ = - orderAhead_;
		}
	}
	
	public boolean IsGoingToHitAWall()
	{
		// Only the destiny is checked against the box, not the path to it.
		return destiny_.getX() < minLimit_ || destiny_.getY() < minLimit_ || destiny_.getX() > maxXLimit_ || destiny_.getY() > maxYLimit_;
	}
}
