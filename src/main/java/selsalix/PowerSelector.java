package selsalix;

import robocode.Rules;

/**
 * PowerSelector
 * 
 * Select the best power
 *
 */

public class PowerSelector 
{
	// This is the basic power to select
	// can evolve
	static int pos_ = 7;
	/**
	 * The arrays are static and first_ fills them once. The factors keep the coolRate of the first
	 * instance.
	 */
	static double []power_;
	static double []factor_;
	static double []costFactor_;
	static double []hits_;
	static double []fired_;
	
	static double totHits_= 0;
	static double totFired_= 1;
	
	static boolean first_ = true;
	
	double coolRate_;
		
	public PowerSelector(double coolRate)
	{
		coolRate_ = coolRate;
		
		if (first_)
		{
			power_ = new double[] {0.1,0.5,1.0,1.5,2.0,2.5,3.0};
			factor_ = new double[pos_];
			costFactor_ = new double[pos_];
			hits_ = new double[pos_];
			fired_  = new double[pos_];
	
			for (int i=0; i<pos_; i++)
			{
				factor_[i] = GetFactor(power_[i]);
				costFactor_[i] = GetCostFactor(power_[i]);
				hits_[i] = 0;
				// Counts start at 1, like totFired_, so hit ratios never divide by zero.
				fired_[i] = 1;
			}
			first_ = false;
		}
	}
	
	public double GetMaxUseful(double enemyEnergy, double myEnergy)
	{
		double power = Rules.MIN_BULLET_POWER;
		
		// if the enemy have more than 4 
		// shoot

		if (enemyEnergy >= 4*4)
			power = Rules.MAX_BULLET_POWER;
		else if (enemyEnergy > 4)
			power = (enemyEnergy + 2) / 6;
		else if (enemyEnergy > 0.4)
			power = enemyEnergy /4;
		
		// Never spend more than a fifth of our own energy, and never go below the 0.1 minimum.
		power = Math.min(power, myEnergy/5);		
		if (power < Rules.MIN_BULLET_POWER) 
			power = Rules.MIN_BULLET_POWER;
		
		return power;
	}
	
	/**
	 * GetBestPowerForTheseArcs
	 * arcs is the size of the bullet over the target (in a radian measure)
	 */
	public double GetBestPowerForTheseArcs(double[] arcs, double distance, double tankLen)
	{
		double max = Double.NEGATIVE_INFINITY;
		int best = 0;
				
		for (int i=0; i<pos_; i++)
		{
			double percent1 = totHits_ / totFired_;
			// The share of the arc the tank covers. arcs must line up with power_, entry for
			// entry.
			double percent2 = tankLen / (arcs[i]*distance); // factor*factor?
			double percent = (percent1 + percent2)/2.;
			
			// Cal factor
			double cal = factor_[i]*percent-costFactor_[i];
			
			if (cal > max)
			{
				max = cal; 
				best = i;
			}
		}
		
		return power_[best];
	}
	
	/**
	 * Increment Stats of a power
	 * Interpolate
	 */
	public void IncrementStats(double power, boolean hit)
	{
		// Add hit
		double min = 3.0;
		int best = 0;
		
		for (int i=0; i<pos_; i++)
		{
			double cal=Math.abs(power_[i]-power);
			if (cal<min)
			{
				min=cal;
				best=i;
			}			
		}
		
		if (hit) 
		{
			hits_[best]++;	
			totHits_++;
		}
		
		fired_[best]++;
		totFired_++;
	}
	
	/**
	 * Calculate the factor of the shoot
	 */
	public double GetFactor(double power)
	{
		// Damage plus energy bonus per turn of gun cooling. For power 3 at coolRate 0.1: (16 + 9)
		// / ceil(1.6 / 0.1) = 25/16 ≈ 1.56.
		return (Rules.getBulletDamage(power) + Rules.getBulletHitBonus(power)) / Math.ceil(Rules.getGunHeat(power)/coolRate_);
	}
	
	// TODO esto está mal habría que recoger estadisticas diferentes y machacarme con esto
	public double GetCostFactor(double power)
	{
		return power / Math.ceil(Rules.getGunHeat(power)/coolRate_);
	}
	
	public void PrintFactor()
	{
		for (int i=0; i<pos_; i++)
			System.out.printf("%f power - %f/%f - %f pOne - %f factor - [%f] total Factor\n", power_[i], hits_[i], fired_[i], hits_[i]/fired_[i], factor_[i], factor_[i]*(hits_[i]/fired_[i] - GetCostFactor(power_[i])));
		
		System.out.printf("%f/%f - %f pOne\n", totHits_, totFired_, totHits_/totFired_);
	}
}
