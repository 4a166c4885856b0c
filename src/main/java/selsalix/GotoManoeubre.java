/*
 * Turns a target point and the tank's position and heading into a relative turn angle and a signed
 * distance in CalculateMovement. The objective and tank status must be set first, and so must the
 * perpendicular point, because the near case reads it.
 */
package selsalix;

import java.awt.geom.Point2D;

import robocode.util.Utils;

/**
 * GotoManoeubre.java
 *
 */

public class GotoManoeubre 
{
	Point2D.Double objetive_;
	Point2D.Double tank_;
	Point2D.Double pointPerpendicular_;

	double vel_;
	double heading_;

	double orderAhead_;
	double orderHeading_;
	
	
	public void SetObjetive(Point2D.Double objetive)
	{
		objetive_ = objetive;
	}
	
	public void SetTankStatus(Point2D.Double tank, double heading, double vel)
	{
		tank_ = tank;
		heading_ = heading;
		vel_ = vel;
	}
	
	public void IfPosiblePerpendicularTo(Point2D.Double pointPerpendicular)
	{
		pointPerpendicular_ = pointPerpendicular;
	}
	
	public void CalculateMovement()
	{
		// calculate heading to objetive
		orderHeading_ = Utils.normalRelativeAngle( Math.atan2(objetive_.getX() - tank_.getX(), objetive_.getY() - tank_.getY() )  - heading_ );
		orderAhead_ = tank_.distance(objetive_);
		
		// If the heading is larg turn it 180
		if (Math.abs(orderHeading_) > Math.PI / 2)
		{
			// Past 90 degrees the tank drives backwards instead, so a 120 degree bearing becomes
			// -60 degrees with a negative distance.
			orderHeading_ = Utils.normalRelativeAngle( orderHeading_ + Math.PI );
			orderAhead_ = - orderAhead_;
		}
		
		// we are near
		if (Math.abs(orderAhead_) < 2)
		{
			// if we have a perpendicular to
			orderAhead_ = 0;
			// Within 2 units it stops and faces 90 degrees off the bearing to the perpendicular
			// point.
			orderHeading_ = Utils.normalRelativeAngle( Math.atan2(pointPerpendicular_.getX() - tank_.getX(), pointPerpendicular_.getY() - tank_.getY()) + Math.PI/2 - heading_ );
			
			if (Math.abs(orderHeading_) > Math.PI / 2)
			{
				orderHeading_ = Utils.normalRelativeAngle( orderHeading_ + Math.PI );
			}			
		}		
	}
}
