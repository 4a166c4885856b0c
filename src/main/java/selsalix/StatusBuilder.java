package selsalix;

import robocode.util.Utils;

/**
 * Builds fixed-length state vectors holding velocity, heading, left wall and right wall, in that
 * order.
 */
public class StatusBuilder {
    static final int dimensions_ = 4;

    static int GetDimension(){ return dimensions_; }

    /**
     * Reads the target values recorded on the follower.
     */
    static double[] GetStatusArrayFromBulletFollower(BulletFollower follower){
        return GetStatusArray(follower.velTarget_, follower.headingTarget_, follower.distanceTarget_, follower.centrePosition_, follower.wallLeft_, follower.wallRight_);
    }

    static double[] GetStatusArray(double vel, double heading, double dist, double position, double wallLeft, double wallRight){
        double[] ret = new double[dimensions_];
        // Negative velocity is stored as positive velocity with the heading flipped
        if(vel < 0){
            vel = -vel;
            heading = Utils.normalRelativeAngle(heading+Math.PI);
        }
        ret[0]= vel;
        ret[1]= heading;
        ret[2]= wallLeft;
        ret [3]= wallRight;
        return ret;
    }

    /**
     * Weight for dimension i: the heading and both walls get 1.5, velocity 1.0.
     */
    static double GetFactor(int i){
        if(i==1)
            return 1.5;
        if (i==2)
            return 1.5;
        if (i==3)
            return 1.5;
        return 1.0;
    }
}
