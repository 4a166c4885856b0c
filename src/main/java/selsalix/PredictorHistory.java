/*
 * Keeps three k-d trees of past outcomes keyed by status vectors of StatusBuilder.GetDimension()
 * entries, and uses them to pick a firing angle or a movement destination. Every Add method also
 * feeds its status to the shared distance function used in all nearest-neighbour queries.
 * ChooseAngleToFire bins the nearest fired values across the current arc and samples one bin,
 * while ChooseSavePlace scores candidate points and keeps the scores so onPaint can colour them.
 * SetLimit supplies the field size and margin that both choices read.
 */
package selsalix;

import selsalix.dataStructures.trees.KdTree;
import selsalix.dataStructures.trees.NearestNeighborIterator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

import robocode.util.Utils;

public class PredictorHistory {
	//tool parameters
	double minLimit_;
	/**
	 * Field size used to normalize distances in ChooseSavePlace; minLimit_ sets the bin width and
	 * the hit-window size.
	 */
	double fieldWidth_;
	double fieldHeight_;
		
	//output parameters

	KdTree<Double> lastFiredPosition_;
	KdTree<Double> lastMovePosition_;
	KdTree<Double> lastEnemyPosition_;
	SmartDistanceFunction distFunc_;
	
	/**
	 * Per-candidate scores and their extremes from the last ChooseSavePlace call, read back by
	 * onPaint together with posiblePositions_.
	 */
	double[] danger_;
	double minDanger_;
	double maxDanger_;
	
	List<Point2D.Double> posiblePositions_;
	
	public PredictorHistory() {
		
		lastFiredPosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
		lastMovePosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
		lastEnemyPosition_ = new KdTree<Double>(StatusBuilder.GetDimension());
		distFunc_ = new SmartDistanceFunction(StatusBuilder.GetDimension());
	}
	
	public void SetLimit(double fieldWidth, double fieldHeight, double minLimit) {
				
		this.fieldWidth_ = fieldWidth;
		this.fieldHeight_ = fieldHeight;
		this.minLimit_ = minLimit;
	}
	
	public void AddMoveAvoidResult(double val, double[] status) {
		distFunc_.AddSample(status);
		lastMovePosition_.addPoint(status, val);
	}
	
	public void AddEnemyMoveResult(double val, double[] status) {
		distFunc_.AddSample(status);
		lastEnemyPosition_.addPoint(status, val);
	}
	
	public void AddResult(double val, double[] status) {
		distFunc_.AddSample(status);
		lastFiredPosition_.addPoint(status, val);
	}
	
	/**
	 * Values are treated as fractions across the arc, 0 at angleBegin and 1 at its end. The arc
	 * length angleArc*distance is cut into bins of width 2*minLimit_: e.g. arc 0.5 rad at distance
	 * 400 with minLimit_ 18 gives ceil(5.56) = 6, res = 1/12 and 7 slots, with the two end slots
	 * half as wide as the others.
	 */
	public double ChooseAngleToFire(double angleBegin, double angleArc, double distance, double[] status) {
		
		int unitsCeil = (int)Math.round((Math.ceil(angleArc * distance / (minLimit_ * 2))));
		double res = 1.0 / (unitsCeil * 2);
		
		int[] stats = new int[unitsCeil + 1];
		
		NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(status, unitsCeil, distFunc_);
	
		int adding = unitsCeil;
		
		while (iterator.hasNext()) {
			
			double val = iterator.next();
			
			if (val < res)
			{
				stats[0]++;
			}
			else if (val > 1.0 - res)
			{
				stats[unitsCeil]++;
			}
			else
			{
				// E.g. val 0.3: (0.3 - 1/12) / (1/6) = 1.3, and floor(2.3) gives slot 2. Interior
				// hits are weighted by neighbour order, the first counting unitsCeil and each
				// later one one less, while end-slot hits count 1.
				double indD = (val - res) / (2 * res);
				int ind = (int) Math.round(Math.floor(indD + 1));
				stats[ind] += adding--;
			}
		}
		
		int total = 0;
		for (int i = 0; i < unitsCeil + 1; i++) {
			// Squaring sharpens the preference for the fullest slot before sampling.
			stats[i] *= stats[i];
			total += stats[i];
		}
								
		// With no neighbours, or only zero-weight ones, the angle is drawn uniformly over the arc.
		if (total == 0)
			return Utils.normalAbsoluteAngle(angleBegin + angleArc * (Utils.getRandom().nextDouble()));
		
		//Select random
		int ran = Utils.getRandom().nextInt(total) + 1;
		
		// ran lies in 1..total, so the running sum picks slot i with probability stats[i]/total,
		// and slot i maps to i/unitsCeil of the way along the arc from angleBegin.
		total = 0;
		for (int i = 0; i < unitsCeil + 1; i++) {
			total += stats[i];
			if (ran <= total)
			{
				return Utils.normalAbsoluteAngle(angleBegin + angleArc / unitsCeil * i);
			}
		}
		
		//Default value
		return Utils.normalAbsoluteAngle(angleBegin + angleArc * (Utils.getRandom().nextDouble()));
	}
	
	/**
	 * Scores each candidate by its distance from strategicPoint plus past hits near its bearing,
	 * and returns a copy of the lowest. An empty list fails at get(0).
	 */
	public Point2D.Double ChooseSavePlace(List<Point2D.Double> posiblePositions, BulletFollower bulletFollower, Point2D.Double strategicPoint) {
		
		int size = posiblePositions.size();
		double angleBegin = bulletFollower.angleBegin_;
		double angleArc = bulletFollower.angleArc_;
		
		double[] rangeMin = new double[size];
		double[] rangeMax = new double[size];
		double[] rangeFlatMin = new double[size];
		double[] rangeFlatMax = new double[size];
		
		this.posiblePositions_ = posiblePositions;
		
		danger_ = new double[size];
		maxDanger_ = 0;
		minDanger_ = Double.MAX_VALUE;
		
		
		int savestPos = 0;
		
		// Hit windows expressed as fractions of the arc: with minLimit_ 18, arc 0.5 and distance
		// 400 they are ±0.108 for fired records and ±0.09 for move records.
		double modifier = 1.2 * minLimit_ / ( angleArc * bulletFollower.distance_) ;
		double modifierFlat = minLimit_ / ( angleArc * bulletFollower.distance_) ;
		
		//Calculating range of angle of fire of each position
		for (int i = 0; i < size; i++)
		{
			Point2D.Double point = posiblePositions.get(i);
			double angle = Math.atan2(point.getX() - bulletFollower.firePos_.getX(), point.getY() - bulletFollower.firePos_.getY());
			// Candidate bearing as a fraction of the arc measured from angleBegin; points outside
			// the arc give values above 1.
			angle = Utils.normalAbsoluteAngle(angle - angleBegin) / angleArc;
						
			rangeMin[i] = angle - modifier;
			rangeMax[i] = angle + modifier;
			rangeFlatMin[i] = angle - modifierFlat;
			rangeFlatMax[i] = angle + modifierFlat;
			
			// Per-axis distance from strategicPoint as field fractions, rescaled by fieldWidth_ to
			// weigh against the hit counts.
			danger_[i] = (Math.abs(point.getX() - strategicPoint.getX()) / fieldWidth_ + Math.abs(point.getY() - strategicPoint.getY()) / fieldHeight_) * fieldWidth_;
		}
		
		double[] status = StatusBuilder.GetStatusArrayFromBulletFollower(bulletFollower);
		
		NearestNeighborIterator<Double> iterator = lastFiredPosition_.getNearestNeighborIterator(status, size, distFunc_);
		// Closer neighbours weigh more: the first fired record adds 2*size and each later one 1
		// less, and move records later start at size. Records for which IsValuePositionOnShadow is
		// true still use up a weight step.
		int add = size * 2;
		
		while (iterator.hasNext()) {
			
			double val = iterator.next();
			
			if (!bulletFollower.IsValuePositionOnShadow(val)) {
				for (int i = 0; i < size; i++) {
					if (val >= rangeMin[i] && val <= rangeMax[i]) {
						danger_[i] += add;
					}
				}
			}
			add--;
		}
		
		add = size;
		
		iterator = lastMovePosition_.getNearestNeighborIterator(status, size, distFunc_);
		
		while (iterator.hasNext()) {
			
			double val = iterator.next();
			
			if (!bulletFollower.IsValuePositionOnShadow(val)) {
				for (int i = 0; i < size; i++) {
					if (val >= rangeFlatMin[i] && val <= rangeFlatMax[i]) {
						danger_[i] += add;
					}
				}
			}
			add--;
		}
		
		// The lowest score wins, the earliest index on ties; the maximum is kept only for colour
		// scaling.
		for (int i = 0; i < size; i++) {	
			if (danger_[i] > maxDanger_)
				maxDanger_ = danger_[i];
			
			if (danger_[i] < minDanger_) {
				minDanger_ = danger_[i];
				savestPos = i;
			}
		}
		
		Point2D.Double point = posiblePositions.get(savestPos);
		
		return new Point2D.Double(point.getX(), point.getY());
	}
	

	/**
	 * Colours each stored candidate from green (lowest score) to red (highest), all green when
	 * every score is equal.
	 */
	public void onPaint(Graphics2D g) {
		
		if (posiblePositions_ != null) {
		
			int size = posiblePositions_.size();
			for (int i = 0; i < size; i++) {	
				//point color
			
				float dang = 0;
				if (maxDanger_ > minDanger_)
					dang = (float) ((danger_[i] - minDanger_) / (maxDanger_ - minDanger_));
			
				g.setColor(new Color(dang, 1 - dang, 0));
				g.drawRect((int)(posiblePositions_.get(i).getX() - 1),(int)(posiblePositions_.get(i).getY() - 1),2,2);
			}
		}
	}
	/**
	 * Prints the first four status entries, so status needs at least four.
	 */
	public void PrintStatus(double[] status) {
		
		for (int i = 0; i < 4; i++)
			System.out.printf("%f ", status[i]);
		
		System.out.printf("\n");
	}

}
