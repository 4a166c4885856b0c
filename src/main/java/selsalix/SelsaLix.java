/*
 * A one-on-one Robocode robot whose run() loop, once per turn, moves, retires finished bullet
 * waves into learning histories, aims and fires the gun, and steers the radar, then calls
 * execute(). While an enemy wave is tracked it heads for a dodge point; otherwise it circles the
 * enemy, or the field centre until it is seen. onScannedRobot refreshes the enemy state, picks
 * fire power and infers enemy shots from energy drops. The hit, miss and bullet-collision events
 * feed outcomes back into the histories and the power selector. The static histories outlive a
 * round, so learning carries over between rounds.
 */
package selsalix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BattleEndedEvent;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.util.Utils;

public class SelsaLix extends AdvancedRobot
{	
	
	static long bulletFired_ = 0;
	static long bulletHits_ = 0;
	
	/**
	 * minLimit_ is half the robot's smaller side, and the max limits are the field size minus it,
	 * so together they bound the robot's centre; a 36×36 robot on 800×600 gives 18, 782 and 582.
	 */
	double fieldWidth_, fieldHeight_, minLimit_, maxYLimit_, maxXLimit_;
	
	/**
	 * The previous values are copied at the end of each scan, so they describe the state at the
	 * prior scan, where an enemy shot detected on this scan was aimed.
	 */
	Point2D.Double myPosition_ , myPrevPosition_;
	
	double myHeading_, myVelocity_, myPrevHeading_, myPrevVelocity_; 
	double myRadarHeading_;
	
	Point2D.Double enemyPosition_, enemyPrevPosition_;
	double enemyEnergy_;
 	
	double enemyHeading_, enemyVelocity_, enemyGlobalHeading_;

	CirclePatrol circlePatrol_;
	GotoManoeubre gotoManoeubre_;
			
	Point2D.Double estimatePoint_;
	
	/**
	 * Set by onScannedRobot and cleared at the end of each loop turn, so it means "scanned since
	 * the last turn".
	 */
	boolean found_;
	
	PredictFireablePositions enemyPredictions_;
	PredictFireablePositions myPredictions_;
	PredictFireablePositions avoidancePredictions_;
	
	/**
	 * Waves are appended as they are created, so index 0 of the enemy list is the earliest
	 * detected wave still in flight.
	 */
	List <BulletFollower> myBulletsFired_, enemyBulletsFired_;
	
	/**
	 * Static, so the learned results are kept across rounds.
	 */
	static PredictorHistory myFiredPredictorHistory_ = new PredictorHistory();
	static PredictorHistory enemyFiredPredictorHistory_ = new PredictorHistory();
	
	boolean avoidClockwiseOnrunAway_, avoidCounterClockwiseOnrunAway_;
	
	double angleTarget_;
	
	double firePower_;
	/**
	 * -1 means no aim angle has been chosen yet for the next shot.
	 */
	double angleChoose_;
	long turn_;
	
	PowerSelector powerSelector_;

	public void run() 
	{
		
		firePower_ = Rules.MAX_BULLET_POWER;
		angleChoose_ = -1;
		fieldWidth_ = getBattleFieldWidth();
		fieldHeight_ = getBattleFieldHeight();
		minLimit_ = ((getHeight() < getWidth()?getHeight():getWidth())/2.0);
		maxXLimit_ =  (fieldWidth_ - minLimit_);
		maxYLimit_ =  (fieldHeight_ - minLimit_);
		
		found_ = false;
		
		avoidClockwiseOnrunAway_ = false;
		avoidCounterClockwiseOnrunAway_ = false;
		
		// Our own shots use 0.8 of the margin, while enemy shots use all of it.
		myFiredPredictorHistory_.SetLimit(fieldWidth_, fieldHeight_, minLimit_ * 0.8);
		enemyFiredPredictorHistory_.SetLimit(fieldWidth_, fieldHeight_, minLimit_);
		
		Point2D.Double centerPoint = new Point2D.Double(fieldWidth_ / 2.0, fieldHeight_ / 2.0);
		
		// Decoupling the radar and gun from body turns lets each be aimed on its own.
		setAdjustRadarForGunTurn(true);
		setAdjustGunForRobotTurn(true);

		myPosition_  = new Point2D.Double(0.0,0.0);
		enemyPosition_ = new Point2D.Double(0.0,0.0);
		estimatePoint_ = new Point2D.Double(0.0,0.0);
		
		enemyPredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_, PowerSelector.pos_);
		myPredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_, PowerSelector.pos_);
		avoidancePredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_, PowerSelector.pos_);

		myPrevPosition_  = new Point2D.Double(0.0,0.0);
		enemyPrevPosition_ = new Point2D.Double(0.0,0.0);
		
		// Radius is 0.4 of the smaller field side, e.g. 600 × 0.4 = 240 on an 800×600 field.
		double radius = fieldWidth_;
		enemyEnergy_ = 0.0;
		
		
		myBulletsFired_ = new ArrayList<BulletFollower>();
		enemyBulletsFired_ = new ArrayList<BulletFollower>();
		
		if (radius > fieldHeight_)
			radius = fieldHeight_;
		radius *= 0.4;
		
		circlePatrol_ = new CirclePatrol(centerPoint, radius, true, minLimit_, maxXLimit_, maxYLimit_);
		
		gotoManoeubre_ = new GotoManoeubre();
		
		powerSelector_  = new PowerSelector(getGunCoolingRate());
		
		while(true) 
		{
			turn_ = getTime();
			
			myPosition_.setLocation(getX(), getY());			
			myVelocity_ = getVelocity();
			myHeading_ = getHeadingRadians();
			myRadarHeading_= getRadarHeadingRadians();
						
			
			if (enemyBulletsFired_.isEmpty() == false) //IF THERE IS A BULLET OF ENEMY FLYING TOWARDS ME
			{ 
				BulletFollower follower = enemyBulletsFired_.get(0);
								
				// Elapsed time for both predictions is the number of turns since the wave was
				// fired; the second call uses the enemy's current position in place of the fire
				// position.
				avoidancePredictions_.CalculatePosiblePositions(myPosition_, myVelocity_, myHeading_, follower.bulletPower_, follower.firePos_, follower.firePos_, turn_ - follower.turnInitial_ , true, false);
				avoidancePredictions_.CalculatePosiblePositions(myPosition_, myVelocity_, myHeading_, follower.bulletPower_, follower.firePos_, enemyPosition_, turn_ - follower.turnInitial_ , true, true);
				
				Point2D.Double pointSave = enemyFiredPredictorHistory_.ChooseSavePlace(avoidancePredictions_.posiblePositions_, follower, centerPoint);
				
				gotoManoeubre_.SetObjetive(pointSave);
				gotoManoeubre_.SetTankStatus(myPosition_, myHeading_, myVelocity_);

				// With a second wave in flight, the robot tries to move perpendicular to that
				// wave's origin, so the next dodge also starts sideways.
				if (enemyBulletsFired_.size() > 1)
					gotoManoeubre_.IfPosiblePerpendicularTo(enemyBulletsFired_.get(1).firePos_);
				else
					gotoManoeubre_.IfPosiblePerpendicularTo(enemyPosition_);
				
				gotoManoeubre_.CalculateMovement();
								
				setAhead(gotoManoeubre_.orderAhead_);
				setTurnRightRadians(gotoManoeubre_.orderHeading_);
			}
			else 
			{  //IF THE ENEMY NOT FIRED
				// Recentring on the enemy only when it was just scanned keeps the last known
				// centre otherwise.
				if (found_ == true)
					circlePatrol_.ChangeCenter(enemyPosition_);
				circlePatrol_.AnulateAngularDestiny();
				circlePatrol_.SetTankStatus(myPosition_, myHeading_, myVelocity_);
				circlePatrol_.CalculateMovement();
				avoidClockwiseOnrunAway_ = false;
				avoidCounterClockwiseOnrunAway_ = false;
			
				// The orders below were computed before the reversal, so the new direction takes
				// effect on the next turn's CalculateMovement.
				if (circlePatrol_.IsGoingToHitAWall())
				{
					if (circlePatrol_.clockwise_)
						avoidClockwiseOnrunAway_ = true;						
					else
						avoidCounterClockwiseOnrunAway_ = true;							
					
					circlePatrol_.SetClockwise(!circlePatrol_.clockwise_);						
				}

				setAhead(circlePatrol_.orderAhead_);
				setTurnRightRadians(circlePatrol_.orderHeading_);
			}
			
			
			Iterator<BulletFollower> iterator = myBulletsFired_.iterator();
			
			long turn = getTime();
			//GUN
			while (iterator.hasNext())
			{
				BulletFollower follower = iterator.next();
														
				// A wave that is no longer valid is scored by where the enemy ended up relative to
				// it, and the result is learned with the firing state; iterator.remove avoids a
				// concurrent modification error.
				if (!follower.IsValid(enemyPosition_, turn))
				{
					double val = follower.GetPosition(enemyPosition_);
					double status[] = StatusBuilder.GetStatusArrayFromBulletFollower(follower);
					myFiredPredictorHistory_.AddResult(val, status);
					
					iterator.remove();
				}
			}
				
			iterator = enemyBulletsFired_.iterator();
			
			while (iterator.hasNext())
			{
				BulletFollower follower = iterator.next();
														
				if (!follower.IsValid(myPosition_, turn))
				{
					double val = follower.GetPosition(myPosition_);
					double status[] = StatusBuilder.GetStatusArrayFromBulletFollower(follower);
					// Waves that passed us are recorded through AddMoveAvoidResult; waves that hit
					// us or were shot down go through AddResult in the event handlers.
					enemyFiredPredictorHistory_.AddMoveAvoidResult(val, status);
					
					iterator.remove();
				}
			}
			
				
			// Aiming needs a fresh scan and a prediction with positive distance.
			if (found_ == true && enemyPredictions_.distance_ > 0)
			{
				double angGun = getGunHeadingRadians();
				// atan2 with x first gives a Robocode bearing (0 = north); the angle from the
				// enemy to us is subtracted from the enemy's heading to give its heading relative
				// to that line.
				double relativeHeading = Math.atan2(myPosition_.getX() - enemyPosition_.getX(), myPosition_.getY() - enemyPosition_.getY());	
								
				relativeHeading = Utils.normalRelativeAngle(enemyHeading_ - relativeHeading);
				
				
				if (getGunHeat() == 0)
				{			
					
					// Fires only if the gun lies inside the predicted arc; with begin 6.1, arc 0.5
					// and gun 0.1, the wrapped difference is 0.28 ≤ 0.5, so it fires.
					if (Utils.normalAbsoluteAngle(angGun - enemyPredictions_.angleBegin_) <= enemyPredictions_.angleArc_ )
					{
						BulletFollower newWave = new BulletFollower(myPosition_, enemyPredictions_.angleBegin_, enemyPredictions_.angleArc_, enemyPredictions_.distance_, firePower_, minLimit_, turn, angGun, enemyPosition_, enemyVelocity_, relativeHeading, enemyPredictions_.wallLeft_, enemyPredictions_.wallRight_);
					
							
						// Each tracked enemy wave is checked against the new bullet for shadowed
						// angles.
						iterator = enemyBulletsFired_.iterator();
			
						while (iterator.hasNext())
						{
							BulletFollower follower = iterator.next();
													
							follower.FoundBulletShadows(newWave);
						}
							
						myBulletsFired_.add(newWave);
						setFire(firePower_);
					}
					
					// Reset on every cool turn, fired or not, so the next cooling cycle chooses a
					// fresh angle.
					angleChoose_ = -1;
				}

				// E.g. heat 1.6 with cooling 0.1 gives 16 turns.
				int turnsToFire = (int) Math.round(Math.ceil(getGunHeat()/getGunCoolingRate()));
				
				
				double angleToPoint;
				
				// The aim angle is chosen once, when the remaining cooling turns equal half the
				// arc divided by the gun turn rate rounded up; the gun then has that many turns to
				// swing halfway across the arc. For example, an arc of 1.2 gives 1.2/2/0.349 = 1.7,
				// rounded up to 2 turns.
				if (angleChoose_ == -1 && turnsToFire == (int) Math.round(Math.ceil(enemyPredictions_.angleArc_/2.0/Rules.GUN_TURN_RATE_RADIANS)))
				{
				
					// Fraction of the arc at which the enemy now sits; begin 1.0, arc 0.4 and
					// bearing 1.1 give 0.25.
					double posAng = Utils.normalAbsoluteAngle(Math.atan2(enemyPosition_.getX() - myPosition_.getX(), enemyPosition_.getY() - myPosition_.getY()) - enemyPredictions_.angleBegin_);
					
					posAng /= enemyPredictions_.angleArc_;
				
					// The third value is the bullet's flight time in turns; 400 px at power 3
					// (speed 11) is about 36.4.
					double status[] = StatusBuilder.GetStatusArray(
									enemyVelocity_, 
									relativeHeading,
									enemyPosition_.distance(myPosition_) / Rules.getBulletSpeed(firePower_),
									posAng, enemyPredictions_.wallLeft_, enemyPredictions_.wallRight_);
				
				
					angleChoose_ = myFiredPredictorHistory_.ChooseAngleToFire(enemyPredictions_.angleBegin_, enemyPredictions_.angleArc_, enemyPredictions_.distance_, status);
					angleToPoint = angleChoose_;
				}
				else if (angleChoose_ >= 0)
				{
					// Keeps the chosen angle until the gun cools.
					angleToPoint = angleChoose_;
				}
				else
				{
					// Until an angle is chosen, the gun waits at the centre of the arc.
					angleToPoint = Utils.normalAbsoluteAngle(enemyPredictions_.angleBegin_ + enemyPredictions_.angleArc_/2.0);
				}
				
				// normalRelativeAngle makes the gun turn the shorter way.
				setTurnGunRightRadians(Utils.normalRelativeAngle(angleToPoint - angGun));
			}
			
			
			
			
			if (found_ == false)
			{
				// With no scan this turn, the radar spins at its full rate to search.
				setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
			}
			else
			{
				double turnRadar = Utils.normalRelativeAngle(enemyGlobalHeading_ - myRadarHeading_);
				// Overshooting by π/8 past the enemy's bearing makes the beam sweep across it
				// again next turn, keeping the lock.
				turnRadar += turnRadar>0?Math.PI/8.0:-Math.PI/8.0;
				setTurnRadarRightRadians(turnRadar);
				found_ = false;
			}
			
			// Commits all set* orders and ends the turn.
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) 
	{		
		found_ = true;

		myPosition_.setLocation(getX(),getY());
		enemyGlobalHeading_ = getHeadingRadians() + e.getBearingRadians();
		// Robocode measures angles clockwise from north, so x uses sin and y uses cos.
		enemyPosition_.setLocation(myPosition_.getX() + Math.sin(enemyGlobalHeading_) * e.getDistance(), myPosition_.getY() + Math.cos(enemyGlobalHeading_) * e.getDistance());
		enemyHeading_ = e.getHeadingRadians();
		enemyVelocity_ = e.getVelocity();
		double ener = e.getEnergy();
		
		// A first prediction at the selector's reference power supplies the arcs used to choose
		// the power.
		enemyPredictions_.CalculatePosiblePositionsA(enemyPosition_, e.getVelocity(), enemyHeading_, PowerSelector.power_, myPosition_, 0);
		
		firePower_ = powerSelector_.GetBestPowerForTheseArcs(enemyPredictions_.angleArcA_, enemyPredictions_.distance_, minLimit_ * 2);
		
		double maxPower = powerSelector_.GetMaxUseful(ener, getEnergy());
		
		if (maxPower <= firePower_)
			firePower_ = maxPower;
							
		
		// Recomputed at the chosen power; run() aims and fires from this result.
		enemyPredictions_.CalculatePosiblePositions(enemyPosition_, e.getVelocity(), enemyHeading_, firePower_, myPosition_, myPosition_, 0, false, false);
		
		// an energy drop of the enemy means it has fired a bullet
		if (ener < enemyEnergy_)
		{
			// E.g. energy falling from 100 to 98 gives a drop of 2; onBulletHit and onHitByBullet
			// adjust enemyEnergy_ so hits are not mistaken for shots.
			ener = enemyEnergy_ - ener;
			// The shot was aimed at the state from the prior scan, so the previous positions and
			// heading are used.
			double relativeHeading = Math.atan2(enemyPrevPosition_.getX() - myPrevPosition_.getX(), enemyPrevPosition_.getY() - myPrevPosition_.getY());
			
			relativeHeading = Utils.normalRelativeAngle(myPrevHeading_ - relativeHeading);
			
			
			if (ener >= Rules.MIN_BULLET_POWER && ener <= Rules.MAX_BULLET_POWER)
			{
				myPredictions_.CalculatePosiblePositions(myPrevPosition_, myPrevVelocity_, myPrevHeading_, ener, enemyPrevPosition_, enemyPrevPosition_, 0, false, false);
		
				// The wave is dated one turn back, matching the prior-scan state it is built from.
				BulletFollower newWave = new BulletFollower(enemyPrevPosition_, myPredictions_.angleBegin_, myPredictions_.angleArc_, myPredictions_.distance_, ener, -minLimit_, getTime() - 1, 0, myPrevPosition_, myPrevVelocity_, relativeHeading, myPredictions_.wallLeft_, myPredictions_.wallRight_);
		
				
				Iterator<BulletFollower> iterator = myBulletsFired_.iterator();
	
				while (iterator.hasNext())
				{
					BulletFollower follower = iterator.next();
											
					// The new enemy wave checks each of our bullets in flight for shadows.
					newWave.FoundBulletShadows(follower);
				}
	
				enemyBulletsFired_.add(newWave);
			}
		}
	
		// Stored after the comparison, so the next scan measures its drop from this value.
		enemyEnergy_ = e.getEnergy();
		myPrevPosition_.setLocation(myPosition_);
		myPrevVelocity_ = getVelocity();
		myPrevHeading_ = getHeadingRadians();
		enemyPrevPosition_.setLocation(enemyPosition_);
		
	}
	
	public void onHitWall(HitWallEvent e) 
	{
		System.out.printf("Me comi la pared!!!\n");
		avoidClockwiseOnrunAway_ = false;
		avoidCounterClockwiseOnrunAway_ = false;
		// Flags the direction being driven when the wall was hit.
		if (circlePatrol_.clockwise_)
			avoidClockwiseOnrunAway_ = true;						
		else
			avoidCounterClockwiseOnrunAway_ = true;						
	}
	
	
	/**
	 * Finds the enemy wave of the bullet our bullet destroyed, by radial and lateral closeness.
	 */
	public void onBulletHitBullet(BulletHitBulletEvent event) 
	{		
		
		Iterator<BulletFollower> iterator = enemyBulletsFired_.iterator();
		
					
		while (iterator.hasNext())
		{
			BulletFollower follower = iterator.next();
			
			double bx = event.getHitBullet().getX();
			double by = event.getHitBullet().getY();
			
			double dist = follower.firePos_.distance(bx, by);
			double distBullet = follower.bulletSpeed_ * (getTime() - follower.turnInitial_);
			
			double rad = Utils.normalAbsoluteAngle(Math.atan2(bx - follower.firePos_.getX(), by - follower.firePos_.getY()));
			double radBullet = event.getHitBullet().getHeadingRadians();
			
			// Lateral distance is approximated as the angle difference, taken across the 0/2π
			// seam, times the travel distance.
			double latDist = Math.abs(Utils.normalRelativeAngle(rad - radBullet)) * distBullet;

			// Both tolerances are twice minLimit_, 36 px for a margin of 18; every wave that
			// matches is removed.
			if (Math.abs(dist-distBullet) <= minLimit_ * 2 && latDist <= minLimit_ * 2)
			{
				double val = follower.GetPosition(new Point2D.Double(bx,by));
				double status[] = StatusBuilder.GetStatusArrayFromBulletFollower(follower);
				enemyFiredPredictorHistory_.AddResult(val, status);

				iterator.remove();
			}
			
		}
			
	}

	public void onHitByBullet(HitByBulletEvent event)
	{ 
		myPosition_.setLocation(getX(), getY());
		// The enemy gains 3 × power on a hit, e.g. +6 at power 2, so this gain is added to keep
		// its next shot detectable.
		enemyEnergy_ += Rules.getBulletHitBonus(event.getPower());
		
		
		Iterator<BulletFollower> iterator = enemyBulletsFired_.iterator();
		
					
		while (iterator.hasNext())
		{
			BulletFollower follower = iterator.next();
			
			
			
			double dist = follower.firePos_.distance(myPosition_);
			double distBullet = follower.bulletSpeed_ * (getTime() - follower.turnInitial_);
			
			double rad = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX(), myPosition_.getY() - follower.firePos_.getY()));
			double radBullet = event.getHeadingRadians();
			
			// Same matching as onBulletHitBullet, using our position as the impact point.
			double latDist = Math.abs(Utils.normalRelativeAngle(rad - radBullet)) * distBullet;

			
			if (Math.abs(dist-distBullet) <= minLimit_ * 2 && latDist <= minLimit_ * 2)
			{
				double val = follower.GetPosition(myPosition_);
				double status[] = StatusBuilder.GetStatusArrayFromBulletFollower(follower);
				enemyFiredPredictorHistory_.AddResult(val, status);
				
				iterator.remove();
			}
			
		}
	}
	
	public void onBulletHit(BulletHitEvent event) 
	{
		// Power 3 deals 4 × 3 + 2 × (3 − 1) = 16, removed so this loss does not look like an enemy
		// shot.
		enemyEnergy_ -= Rules.getBulletDamage(event.getBullet().getPower());
		// Hit and miss counts per power drive the power selector's choice.
		powerSelector_.IncrementStats(event.getBullet().getPower(), true);
	}
	
	public void onBulletMissed(BulletMissedEvent event) 
	{
		powerSelector_.IncrementStats(event.getBullet().getPower(), false);
	}
	
	public void onBattleEnded(BattleEndedEvent event)
	{
		System.out.println("--------------------\n");
		// Prints the power selector's factors at the battle's end, as onRoundEnded does after
		// every round.
		powerSelector_.PrintFactor();
	}
	
	public void onRoundEnded(RoundEndedEvent event)
	{
		System.out.println("--------------------\n");
		powerSelector_.PrintFactor();
	}	
	
	public void onPaint(Graphics2D g) 
	{
		Iterator<BulletFollower> iterator = enemyBulletsFired_.iterator();
			
		while (iterator.hasNext())
			{
				BulletFollower follower = iterator.next();
													
				// Enemy waves are drawn in red at the current time.
				follower.onPaint(g, Color.RED, (int)getTime());
			}

		if(found_ == true && enemyPredictions_.distance_ > 0)
		{
			enemyFiredPredictorHistory_.onPaint(g);
		}
	}
	

	public void onSkippedTurn(SkippedTurnEvent event) 
	{
		// Logs each turn the engine skipped.
		System.out.println("***************SKIPED TURN*************************\n");
	}
}
