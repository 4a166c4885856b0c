package selsalix.dataStructures.trees;

/**
 * Both methods should use the same measure, so that a rectangle's distance is comparable with
 * point distances.
 */
public interface DistanceFunction {
    /**
     * Compute the distance between two points.
     *
     * @param x
     *            The first point.
     * @param y
     *            The second point.
     * @return The distance.
     */
    public double distance(double[] x, double[] y);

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
    public double distanceToRect(double[] point, double[] min, double[] max);

}
