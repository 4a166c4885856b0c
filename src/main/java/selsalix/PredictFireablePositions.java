/*
 * Simulates, turn by turn under Robocode movement rules, where a robot could drive before a bullet
 * fired from a given point reaches it, and records how wide those reachable positions spread as
 * seen from the firing point. Each call runs two rollouts, one accelerating forward and one
 * backing up, both steering onto a heading perpendicular to the line toward a reference point, on
 * the side the robot already faces. The Calculate methods reset the shared fields and then drive
 * the Check methods, which read firePos_, angle_ and the bullet speeds and widen the angle bounds,
 * distance_ and the wall fields at each step. CalculatePosiblePositions handles one bullet power
 * and can collect the visited points, while the A variants track several powers at once in
 * parallel arrays.
 */
package selsalix;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.util.Utils;

/**
 * One instance is reused across calls: each Calculate call overwrites the output fields, which are
 * read directly afterwards, and the per-power array length is fixed by numPowers at construction.
 */
public class PredictFireablePositions {
	//parameters
	Point2D.Double firePos_;
	/**
	 * Speed of the single-power bullet from Rules.getBulletSpeed, e.g. power 3 gives 20 - 3*3 = 11
	 * units per turn.
	 */
	double bulletSpeed_;
	
	//tool parameters
	double minLimit_;
	/**
	 * Upper x and y bounds of the usable field; minLimit_ is both the lower bound on both axes and
	 * the margin the mover must keep ahead of the bullet.
	 */
	double maxXLimit_;
	double maxYLimit_;
	
	//output parameters
	double angle_;
	/**
	 * Bearing offsets relative to angle_, normalized to (-π, π]; both restart at 0 and can only
	 * move outward, so left ≤ 0 ≤ right always holds.
	 */
	double angleRight_;
	double angleLeft_;
	/**
	 * Absolute bearing of the left edge of the reachable spread, and its width in [0, 2π).
	 */
	double angleBegin_;
	double angleArc_;
	/**
	 * Largest distance from firePos_ among positions the bullet had not yet reached.
	 */
	double distance_;
	
	/**
	 * During a rollout these hold the most negative and most positive bearing offsets of
	 * out-of-field points, starting at 0; CalculatePosiblePositions turns them into 0/1 flags at
	 * the end.
	 */
	double wallLeft_;
	double wallRight_;
	
	/**
	 * Turns the bullet has already travelled, added to the turn counter when working out how far
	 * it has got.
	 */
	long turnBulletOnFly_;
	
	/**
	 * Per-power results indexed like the bulletPower argument of CalculatePosiblePositionsA, each
	 * of length numPowers_.
	 */
	double[] angleArcA_;
	double[] angleRightA_;
	double[] angleLeftA_;
	double[] bulletSpeedA_;
	
	int numPowers_;
	
	/**
	 * Points visited by the rollouts, filled only when composeList is true.
	 */
	List<Point2D.Double> posiblePositions_;
	
	public PredictFireablePositions(double minLimit, double maxXLimit, double maxYLimit, int numPowers) {
		this.minLimit_ = minLimit;
		this.maxXLimit_ = maxXLimit;
		this.maxYLimit_ = maxYLimit;
		
		this.posiblePositions_ = new ArrayList<Point2D.Double>();
		
		numPowers_ = numPowers;
		angleArcA_ = new double[numPowers_];
		angleRightA_ = new double[numPowers_];
		angleLeftA_ = new double[numPowers_];
		
		bulletSpeedA_ = new double[numPowers_];
		
	}
	
	/**
	 * posMovil, vel and heading describe the mover, avoidPos is the point it steers perpendicular
	 * to, and firePos is the bullet origin. With composeList the visited in-field points are
	 * stored, the list being cleared first unless appendList is set; with composeList false the
	 * list is left untouched.
	 */
	public void CalculatePosiblePositions(Point2D.Double posMovil, double vel, double heading, double bulletPower, Point2D.Double firePos, Point2D.Double avoidPos, long turnBulletOnFly, boolean composeList, boolean appendList) {
		if (composeList && !appendList)
			posiblePositions_.clear();
		
		Point2D.Double workPos = new Point2D.Double();
		int turn = 0;
		wallLeft_ = 0;
		wallRight_ = 0;
		
		firePos_ = firePos;
		bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
		
		// atan2(dx, dy) gives a compass-style bearing (zero north, clockwise), which matches how
		// positions advance below; every wang in CheckFinal is measured relative to this value.
		angle_ = Math.atan2(posMovil.getX() - firePos.getX(), posMovil.getY() - firePos.getY());
		
		angleRight_ = 0;
		angleLeft_ = 0;
		distance_ = 0;
		turnBulletOnFly_ = turnBulletOnFly;
		
		// The side of the shooter–mover line the heading points to picks the perpendicular: rel ≥
		// 0 steers at bearing-to-avoidPos minus π/2 and rel < 0 at plus π/2, so the robot keeps
		// circling the way it already faces.
		double rel = Utils.normalRelativeAngle(heading - angle_);
		
		if (rel >= 0)
		{
			workPos.setLocation(posMovil);
			
			//heading to center
			double workVel = vel;
			double workHeading = heading;
			boolean reach = false; 
			
			// CheckFinal runs before each step, so turn 0 tests the starting position and the loop
			// ends on the first out-of-field or bullet-reached point.
			for (turn = 0; !CheckFinal(workPos, turn, composeList); turn++)
			{
				if (!reach)
				{
					// The turn allowed this step shrinks with speed, 10 - 0.75*|v| degrees, e.g.
					// 4° at speed 8.
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY()) - Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					// Once the target is within one turn's reach, the heading snaps to it and
					// stays fixed for the rest of the rollout, even though the bearing to avoidPos
					// keeps changing as the robot moves.
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
					
				// advance
				if (workVel < -1)
					workVel += Rules.DECELERATION;
				else
					workVel++;
					
				// Forward rollout: while moving backward faster than 1 the robot brakes by
				// DECELERATION (2), otherwise it speeds up by 1, capped at MAX_VELOCITY; from vel
				// -4 the speeds run -2, 0, 1, 2, … 8.
				if (workVel > Rules.MAX_VELOCITY)
					workVel = Rules.MAX_VELOCITY;
				
				// x uses sin and y uses cos because headings are compass-style.
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
			
			//center out 
			workPos.setLocation(posMovil);
			// The second rollout restarts from the same state but drives backward down to
			// -MAX_VELOCITY, covering the opposite direction along the same perpendicular.
			workVel = vel;
			workHeading = heading;
			reach = false;
			
			for (turn = 0; !CheckFinal(workPos, turn, composeList); turn++)
			{
				if (!reach)
				{
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY()) - Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
				
				// advance
				if (workVel > 1)
					workVel -= Rules.DECELERATION;
				else
					workVel--;
				
				// Backward rollout mirror of the speed rule: from vel 5 the speeds run 3, 1, 0,
				// -1, … -8.
				if (workVel < -Rules.MAX_VELOCITY)
					workVel = -Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
		}

		// Mirror of the branch above for a heading on the other side of the line; exactly one of
		// the two branches runs per call.
		if (rel < 0)
		{
			//heading to center
			workPos.setLocation(posMovil);
			double workVel = vel;
			double workHeading = heading;
			boolean reach = false; 
			
			for (turn = 0; !CheckFinal(workPos, turn, composeList); turn++)
			{
				if (!reach)
				{									
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY()) + Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
				
				// advance
				if (workVel < -1)
					workVel += Rules.DECELERATION;
				else
					workVel++;
				
				if (workVel > Rules.MAX_VELOCITY)
					workVel = Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
			
			//center out
			workPos.setLocation(posMovil);
			workVel = vel;
			workHeading = heading;
			reach = false;
			
			for (turn = 0; !CheckFinal(workPos, turn, composeList); turn++)
			{
				if (!reach)
				{									
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(avoidPos.getX() - workPos.getX(), avoidPos.getY() - workPos.getY()) + Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
				
				// advance
				if (workVel > 1)
					workVel -= Rules.DECELERATION;
				else
					workVel--;
				
				if (workVel < -Rules.MAX_VELOCITY)
					workVel = -Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
		}
		// The spread becomes an absolute left edge plus a width; since left ≤ 0 ≤ right, the width
		// is right minus left, e.g. left -0.2 and right 0.3 give an arc of 0.5 starting 0.2 rad
		// counter-clockwise of angle_.
		angleBegin_ = Utils.normalAbsoluteAngle(angle_ + angleLeft_); 
		angleArc_ = Utils.normalAbsoluteAngle(angleRight_ - angleLeft_);
		// A flag is 1 when the extreme out-of-field bearing on that side lies at or beyond the
		// extreme reachable bearing, else 0; with no wall contact the raw value stays 0, so the
		// flag is 1 exactly when that side's reachable extreme is also 0.
		if (wallLeft_ <= angleLeft_)
		{
			wallLeft_ = 1;
		}
		else
		{
			wallLeft_ = 0;
		}
		if (wallRight_ >= angleRight_)
		{
			wallRight_ = 1;
		}
		else
		{
			wallRight_ = 0;
		}
	}
	
	/**
	 * Returns true to stop a rollout, either for a point outside the field (its offset widens the
	 * wall extremes) or once the bullet has covered the distance minus minLimit_; otherwise it
	 * widens the left/right bounds and distance_. It relies on firePos_, angle_, bulletSpeed_ and
	 * turnBulletOnFly_ set by CalculatePosiblePositions.
	 */
	public boolean CheckFinal(Point2D.Double posMovil, int turn, boolean composeList) {
		double wang = Math.atan2(posMovil.getX() - firePos_.getX(), posMovil.getY() - firePos_.getY());
		wang -= angle_;
		wang = Utils.normalRelativeAngle(wang);
		
		if (posMovil.getX() < minLimit_ || posMovil.getY() < minLimit_ || posMovil.getX() > maxXLimit_ || posMovil.getY() > maxYLimit_)
		{
			//wall reach
			if (wang < wallLeft_)
				wallLeft_ = wang;

			if (wang > wallRight_)
				wallRight_ = wang;
			
			return true;
		}
						
		double distance = posMovil.distance(firePos_);
		// E.g. speed 11, turn 3 and 2 turns already in flight give 55 units, so the point survives
		// only at a distance of at least 55 + minLimit_.
		double bulletDist = bulletSpeed_ * (turn + turnBulletOnFly_);
		
		// The point is stored before the bullet test, so the final bullet-reached point is listed
		// while an out-of-field point never is.
		if (composeList)
			posiblePositions_.add(new Point2D.Double(posMovil.getX(), posMovil.getY()));
			
		if (distance >= bulletDist + minLimit_)
		{
			if (wang < angleLeft_)
				angleLeft_ = wang;

			if (wang > angleRight_)
				angleRight_ = wang;
			
			if (distance > this.distance_)
				this.distance_ = distance;
			
			return false;
		}
		// bullet reach
		return true;
		
	}
	
	/**
	 * Runs the same rollouts for every power at once, reading the first numPowers_ entries of
	 * bulletPower and steering perpendicular to the line to firePos itself. No point list is
	 * built, and the wall fields keep their raw bearing offsets instead of 0/1 flags.
	 */
	public void CalculatePosiblePositionsA(Point2D.Double posMovil, double vel, double heading, double[] bulletPower, Point2D.Double firePos, long turnBulletOnFly) {
		
		Point2D.Double workPos = new Point2D.Double();
		int turn = 0;
		wallLeft_ = 0;
		wallRight_ = 0;
		
		firePos_ = firePos;
		angle_ = Math.atan2(posMovil.getX() - firePos.getX(), posMovil.getY() - firePos.getY());
		distance_ = 0;
		turnBulletOnFly_ = turnBulletOnFly;
		
		// Per-power bounds restart at 0 on each call, so results never mix across calls.
		for (int i = 0; i < numPowers_; i++) {
			bulletSpeedA_[i] = Rules.getBulletSpeed(bulletPower[i]);
			angleRightA_[i] = 0;
			angleLeftA_[i] = 0;
		}
		
		double rel = Utils.normalRelativeAngle(heading - angle_);
		
		if (rel >= 0)
		{
			workPos.setLocation(posMovil);
			
			//heading to center
			double workVel = vel;
			double workHeading = heading;
			boolean reach = false; 
			
			for (turn = 0; !CheckFinalA(workPos, turn); turn++)
			{
				if (!reach)
				{
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY()) - Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
					
				// advance
				if (workVel < -1)
					workVel += Rules.DECELERATION;
				else
					workVel++;
					
				if (workVel > Rules.MAX_VELOCITY)
					workVel = Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
			
			//center out 
			workPos.setLocation(posMovil);
			workVel = vel;
			workHeading = heading;
			reach = false;
			
			for (turn = 0; !CheckFinalA(workPos, turn); turn++)
			{
				if (!reach)
				{
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY()) - Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
				
				// advance
				if (workVel > 1)
					workVel -= Rules.DECELERATION;
				else
					workVel--;
				
				if (workVel < -Rules.MAX_VELOCITY)
					workVel = -Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
		}

		if (rel < 0)
		{
			//heading to center
			workPos.setLocation(posMovil);
			double workVel = vel;
			double workHeading = heading;
			boolean reach = false; 
			
			for (turn = 0; !CheckFinalA(workPos, turn); turn++)
			{
				if (!reach)
				{									
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY()) + Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
				
				// advance
				if (workVel < -1)
					workVel += Rules.DECELERATION;
				else
					workVel++;
				
				if (workVel > Rules.MAX_VELOCITY)
					workVel = Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
			
			//center out
			workPos.setLocation(posMovil);
			workVel = vel;
			workHeading = heading;
			reach = false;
			
			for (turn = 0; !CheckFinalA(workPos, turn); turn++)
			{
				if (!reach)
				{									
					double variation = Rules.getTurnRateRadians(workVel);
					double angleDesired = Utils.normalAbsoluteAngle(Math.atan2(firePos.getX() - workPos.getX(), firePos.getY() - workPos.getY()) + Math.PI / 2);
					double var = Utils.normalRelativeAngle(angleDesired - workHeading);
					
					if (Math.abs(var) <= variation)
					{
						// turn pure and advance
						workHeading = angleDesired;
						reach = true;
					}
					else if (var > 0)
					{
						// change heading to center
						workHeading += variation;
					}
					else
					{
						// change heading to center
						workHeading -= variation;
					}
				}
				
				// advance
				if (workVel > 1)
					workVel -= Rules.DECELERATION;
				else
					workVel--;
				
				if (workVel < -Rules.MAX_VELOCITY)
					workVel = -Rules.MAX_VELOCITY;
				
				workPos.setLocation(workPos.getX() + Math.sin(workHeading) * workVel,
						 workPos.getY() + Math.cos(workHeading) * workVel);
			}
		}
		
		// Only widths are derived here; no per-power begin angle is stored, and the left edge for
		// power i is angle_ + angleLeftA_[i].
		for (int i = 0; i < numPowers_; i++) {
			angleArcA_[i] = Utils.normalAbsoluteAngle(angleRightA_[i] - angleLeftA_[i]);
		}
	}
	
	/**
	 * Each power whose bullet has not yet reached the point widens its own bounds, while a power
	 * whose bullet has arrived just stops growing. The walk ends only at a wall or when the last
	 * entry's bullet has arrived, so that entry decides how long each rollout lasts.
	 */
	public boolean CheckFinalA(Point2D.Double posMovil, int turn) {
		
		double wang = Math.atan2(posMovil.getX() - firePos_.getX(), posMovil.getY() - firePos_.getY());
		wang -= angle_;
		wang = Utils.normalRelativeAngle(wang);
		
		if (posMovil.getX() < minLimit_ || posMovil.getY() < minLimit_ || posMovil.getX() > maxXLimit_ || posMovil.getY() > maxYLimit_)
		{
			//wall reach
			if (wang < wallLeft_)
				wallLeft_ = wang;

			if (wang > wallRight_)
				wallRight_ = wang;
			
			return true;
		}
						
		double distance = posMovil.distance(firePos_);
		
		for (int i = 0; i < numPowers_; i++) {
			double bulletDist = bulletSpeedA_[i] * (turn + turnBulletOnFly_);
			if (distance >= bulletDist + minLimit_)
			{
				if (wang < angleLeftA_[i])
					angleLeftA_[i] = wang;

				if (wang > angleRightA_[i])
					angleRightA_[i] = wang;
				
				// distance_ is shared across powers and grows while any power's bullet is still
				// short of the point.
				if (distance > this.distance_)
					this.distance_ = distance;
			}
			else
			{
				if (i == numPowers_ - 1)
					// bullet reach
					return true;
			}
		}
		return false;
	}
}
