package selsalix;

import selsalix.dataStructures.trees.DistanceFunction;

/**
 * Each dimension is scaled by the range of values seen so far through AddSample, so dimensions
 * with large spreads do not dominate, and then weighted by StatusBuilder.GetFactor.
 */
public class SmartDistanceFunction implements DistanceFunction{
    int dimensions_;
    boolean init_;
    double[] minDim_;
    double[] maxDim_;
    double[] factorDim_;

    public SmartDistanceFunction(int dimensions){
        this.dimensions_ = dimensions;
        minDim_ = new double[dimensions_];
        maxDim_ = new double[dimensions_];
        factorDim_ = new double[dimensions_];
        init_ = false;
        for(int i = 0; i < dimensions_;i++) {
            factorDim_[i] = StatusBuilder.GetFactor(i);
        }
    }

    /**
     * Widens the per-dimension bounds. The first sample sets both min and max. The point needs at
     * least dimensions_ entries.
     */
    public void AddSample(double[] point){
        if(!init_){
            for(int i = 0; i < dimensions_; i ++){
                minDim_[i] = point[i];
                maxDim_[i] = point[i];
            }
            init_ = true;
        } else {
            for (int i = 0; i < dimensions_; i++) {
                if (minDim_[i] > point[i])
                    minDim_[i] = point[i];
                if (maxDim_[i] < point[i])
                    maxDim_[i] = point[i];
            }
        }
    }

    /**
     * Returns the weighted squared distance, with no square root. A difference of 2 in a dimension
     * whose range is 0..8 and whose factor is 1.5 adds 1.5 * (2/8)^2 = 0.09375.
     */
    public double distance(double[] point1, double[] point2){
        double d = 0.0;
        for(int i = 0; i< dimensions_; i++){
            double diff;
            // A dimension with no observed spread adds nothing and avoids a division by zero.
            // Before any sample, every dimension is in this case.
            if(maxDim_[i] == minDim_[i])
                diff = 0.0;
            else
                diff = Math.abs((point1[i]-point2[i])/(maxDim_[i]-minDim_[i]));
            d+=factorDim_[i]*diff*diff;
        }
        return d;
    }

    /**
     * Compute the distance between a target point and a rectangle.
     *
     * @param point
     *            The target point.
     * @param min
     *            The min bounds of the rectangle.
     * @param max
     *            The max bounds of the rectangle.
     * @return The distance.
     */
     public double distanceToRect(double[] point, double[] min, double[] max){
        double d = 0.0;
        for(int i = 0; i< dimensions_; i++) {
            double diff = 0.0;
            // A coordinate inside the rectangle's bounds adds nothing. Outside them, only the gap
            // to the nearest face counts, scaled and weighted like distance.
            if(point[i] > max[i]) {
                if(maxDim_[i] != minDim_[i])
                    diff = Math.abs((point[i] - max[i])/(maxDim_[i] - minDim_[i]));
            } else if(point[i] < min[i]) {
                if(maxDim_[i] != minDim_[i])
                    diff = Math.abs((point[i] - min[i])/(maxDim_[i] - minDim_[i]));
            }
            d += factorDim_[i]*diff*diff;
        }
        return d;
    }
}
