package selsalix;

import selsalix.dataStructures.Pair;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.util.Utils;

/**
 * BulletFollower.java
 *
 * Control an enemy bullet
 *
 */

public class BulletFollower 
{
	
	// When the enemy fires
	Point2D.Double firePos_;
	
	// inititul and arc
	double angleBegin_;
	double angleArc_;
	
	// max distance where the bullet could be
	double distance_;
	
	// enemy bullet speed
	double bulletSpeed_;
	
	double bulletPower_;
	
	// Size of the trozo
	double precision_;
	double alreadyWaveEvadePosition_;
	
	long turnInitial_;
	
	// the fire post moves with the same vel and heading
	// of the enemy
	double velTarget_;
	double headingTarget_;
	double distanceTarget_;	
	
	double centrePosition_;
	
	double wallLeft_;
	double wallRight_;

	double fireAngle_;
	
	// just a pair
	List<Pair<Double>> bulletShadows_;
	
	/**
	 * Constructor
	 */
	public BulletFollower(Point2D.Double firePos, double angleBegin, double angleArc, double distance, double bulletPower, double precision, long turn, 
			double fireAngle,
			Point2D.Double targetPos, double velTarget, double headingTarget, double wallLeft, double wallRight)
	{
		// We clone the object
		firePos_ = new Point2D.Double(firePos.getX(), firePos.getY());
		angleBegin_ = angleBegin;
		angleArc_ = angleArc;
		distance_ = distance;
		bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
		bulletPower_ = bulletPower;
		precision_ = precision;
		turnInitial_ = turn;
		alreadyWaveEvadePosition_ = -1;
		
		velTarget_ = velTarget;
		headingTarget_ = headingTarget;
		// Stored in turns, not pixels: the distance to the target divided by the bullet speed. For
		// example, 340 px at speed 17 (power 1) is 20 turns.
		distanceTarget_ = targetPos.distance(firePos) / bulletSpeed_;	
		
		wallLeft_ = wallLeft;
		wallRight_ = wallRight;
		
		// Calculate centre position in relation to the enemy
		double ang = Math.atan2(targetPos.getX() - firePos.getX(), targetPos.getY() - firePos.getY());
		ang = Utils.normalAbsoluteAngle(ang - angleBegin_);		
		// The target's place across the arc as a fraction: 0 at angleBegin_ and 1 at angleBegin_ +
		// angleArc_. A target 0.3 rad into a 0.6 rad arc gives 0.5.
		centrePosition_ = ang/angleArc_;
		
		fireAngle_ = fireAngle;
		
		bulletShadows_ = new ArrayList<Pair<Double>>();
	}
	
	/**
	 * Check if the bullet position responds to our position
	 */
	public boolean IsValid(Point2D.Double objetive, long turn)
	{
		// The wave front has radius speed times elapsed turns. This stays true while the objective
		// is still beyond that front by more than precision_.
		if (firePos_.distance(objetive) - precision_ > bulletSpeed_*(turn - turnInitial_) )
			return true;
		else
			return false;
	}
	
	/**
	 * Return position in 0 to 1 range
	 */
	public double GetPosition(Point2D.Double objetive)
	{
		// atan2(dx, dy) gives a Robocode heading, with 0 at north and angles growing clockwise.
		double angle = Math.atan2(objetive.getX() - firePos_.getX(), objetive.getY() - firePos_.getY());
		angle = Utils.normalAbsoluteAngle(angle - angleBegin_);
		return angle/angleArc_;
	}
	
	/**
	 * Check if my fire are on the shadow of this
	 */
	public void FoundBulletShadows(BulletFollower myBulletWave)
	{
		// Steps my bullet one turn at a time. The loop only ends through a break, so it relies on
		// bulletSpeed_ being positive.
		int turn = 1;
		
		Point2D.Double p1 = new Point2D.Double(0,0);
		Point2D.Double p2 = new Point2D.Double(0,0);
		
		double distanceBetweenFires = myBulletWave.firePos_.distance(firePos_);
		
		while (true)
		{
			double x = Math.sin(myBulletWave.fireAngle_) * myBulletWave.bulletSpeed_;
			double y = Math.cos(myBulletWave.fireAngle_) * myBulletWave.bulletSpeed_;
			
			// p1 is where my bullet is at the end of this step, and p2 is where it was at the
			// start.
			p1.setLocation(myBulletWave.firePos_.getX() + x*turn, myBulletWave.firePos_.getY() + y*turn);
			p2.setLocation(myBulletWave.firePos_.getX() + x*(turn-1), myBulletWave.firePos_.getY() + y*(turn-1));
			
			// is a turn?
			int enemyTurn = (int)(myBulletWave.turnInitial_ + turn - turnInitial_);
			if (enemyTurn > 0)
			{
				// turn 1 ended?
				double distanceToMe = myBulletWave.firePos_.distance(p2);
				
				double distanceP1ToEnemyWave = firePos_.distance(p1);
				double distanceP2ToEnemyWave = firePos_.distance(p2);
				
				double distanceEnemyBullet = enemyTurn * bulletSpeed_;
				
				// if i am in the limit
				if (distanceToMe > distanceBetweenFires)
					break;
					
				// Shadows?
				if (distanceP1ToEnemyWave <= distanceEnemyBullet)
				{
					double ang1 = Math.atan2(p1.getX() - firePos_.getX(), p1.getY() - firePos_.getY());
					double ang2;
					
					// we are fully inside
					if (distanceP2ToEnemyWave <= distanceEnemyBullet)
					{
						ang2 = Math.atan2(p2.getX() - firePos_.getX(), p2.getY() - firePos_.getY());
					}
					else
					{			
						// Here d1 <= front < d2, so the divisor is positive and part, the share of
						// the step from p2 to where it meets the front, falls in (0, 1].
						double part = (distanceP2ToEnemyWave - distanceEnemyBullet) / (distanceP2ToEnemyWave - distanceP1ToEnemyWave);
						
						p2.setLocation(myBulletWave.firePos_.getX() + x*(turn-1 + part), myBulletWave.firePos_.getY() + y*(turn-1 + part));
						
						ang2 = Math.atan2(p2.getX() - firePos_.getX(), p2.getY() - firePos_.getY());
					}
					
					// Orders the pair so the arc runs clockwise from ang1 to ang2.
					if (Utils.normalRelativeAngle(ang2 - ang1) < 0)
					{
						double aux = ang2;
						ang2 = ang1;
						ang1 = aux;
					}
					
					// store start angle and arc width of the shadow
					ang1 = Utils.normalAbsoluteAngle(ang1);
					// ang2 now holds the arc width in [0, 2π), not an end angle.
					ang2 = Utils.normalAbsoluteAngle(ang2 - ang1);
					
					bulletShadows_.add(new Pair<Double>(ang1,ang2));
					
					// Only the first step that crosses the wave adds a shadow, so each call adds
					// at most one.
					break;
				}
			}
			
			turn++;
		}
	}
	
	/**
	 * Is the position into my shadow
	 */
	public boolean IsValuePositionOnShadow(double val)
	{
		for (Pair<Double> angShadow : bulletShadows_)
		{
			// Maps both shadow edges onto the same 0..1 scale as GetPosition, so val can be
			// compared directly.
			double min = Utils.normalAbsoluteAngle(angShadow.first - angleBegin_)/angleArc_;
			double max = Utils.normalAbsoluteAngle(angShadow.first + angShadow.second - angleBegin_)/angleArc_;
			
			if (min <= val && val <= max)
				return true;
		}
		
		return false;
	}
	
	/**
	 * On paint debug view of the bullet, arc and precision
	 */
	public void onPaint(Graphics2D g, Color c, int turn)
	{
		g.setColor(c);
		
		// Draw bullet precicion
		{
			double waveRadius = bulletSpeed_*(turn - turnInitial_); 
			 
			// Radians become degrees, with a 90 offset between the Robocode heading zero and the
			// Arc2D zero.
			g.draw(new Arc2D.Double(firePos_.getX() - waveRadius, firePos_.getY() - waveRadius, waveRadius*2, waveRadius*2, Math.toDegrees(angleBegin_) - 90, Math.toDegrees(angleArc_), Arc2D.PIE));
		}
		
		// Draw bullet arc
		g.draw(new Arc2D.Double(firePos_.getX() - distance_, firePos_.getY() - distance_, distance_*2, distance_*2, Math.toDegrees(angleBegin_) - 90, Math.toDegrees(angleArc_), Arc2D.PIE));
	
		for (Pair<Double> angShadow : bulletShadows_)
		{
			g.setColor(Color.GREEN);
	
			g.draw(new Arc2D.Double(firePos_.getX() - distance_, firePos_.getY() - distance_, distance_*2, distance_*2, Math.toDegrees(angShadow.first) - 90, Math.toDegrees(angShadow.second), Arc2D.PIE));
		}		
	}
}
