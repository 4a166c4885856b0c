package selsalix.dataStructures.trees;

import java.util.Arrays;

/**
 * A kd-tree whose leaves hold buckets of points. A full bucket splits at the middle of its widest
 * dimension; a bucket of equal points cannot split, so it grows instead. Every node keeps the
 * bounds of the points below it, which the nearest-neighbour search measures.
 */
public class KdTree<T> {

    /**
     * A leaf holds this many points before its first split.
     */
    static final int bucketSize = 16;

    final int dimensions;
    double[] minBound;
    double[] maxBound;

    // leaf: its points and their values; null on a split node
    double[][] points;
    Object[] values;
    int count;

    // split node: points above splitValue in splitDimension go right
    KdTree<T> left;
    KdTree<T> right;
    int splitDimension;
    double splitValue;

    public KdTree(int dimensions) {
        this.dimensions = dimensions;
        points = new double[bucketSize][];
        values = new Object[bucketSize];
    }

    public void addPoint(double[] point, T value) {
        KdTree<T> node = this;
        while (true) {
            // Every node on the way down widens its box, so each box covers all points below it,
            // which the search's pruning relies on.
            node.extendBounds(point);
            // If a split only grows the bucket, points stay non-null and the point goes into this
            // same leaf below.
            if (node.points != null && node.count == node.points.length)
                node.split();
            if (node.points != null) {
                node.points[node.count] = point;
                node.values[node.count++] = value;
                return;
            }
            // A point equal to splitValue goes left, the same rule split() uses.
            node = point[node.splitDimension] > node.splitValue ? node.right : node.left;
        }
    }

    public NearestNeighborIterator<T> getNearestNeighborIterator(double[] searchPoint, int maxPointsReturned, DistanceFunction distanceFunction) {
        return new NearestNeighborIterator<T>(this, searchPoint, maxPointsReturned, distanceFunction);
    }

    private void extendBounds(double[] point) {
        if (minBound == null) {
            // The box is cloned so that widening it does not change the caller's point; the point
            // itself is stored by reference.
            minBound = point.clone();
            maxBound = point.clone();
            return;
        }
        for (int i = 0; i < dimensions; i++) {
            minBound[i] = Math.min(minBound[i], point[i]);
            maxBound[i] = Math.max(maxBound[i], point[i]);
        }
    }

    private void split() {
        int widest = 0;
        for (int i = 1; i < dimensions; i++) {
            // On equal widths the lower dimension wins.
            if (maxBound[i] - minBound[i] > maxBound[widest] - minBound[widest])
                widest = i;
        }
        // Zero width in the widest dimension means every point in the bucket is equal, so the
        // bucket doubles, e.g. 16 to 32.
        if (maxBound[widest] == minBound[widest]) {
            points = Arrays.copyOf(points, count * 2);
            values = Arrays.copyOf(values, count * 2);
            return;
        }
        splitDimension = widest;
        // Max is above min here, so the min point goes left and the max point goes right, and
        // neither child is empty.
        splitValue = (minBound[widest] + maxBound[widest]) / 2;
        left = new KdTree<T>(dimensions);
        right = new KdTree<T>(dimensions);
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            T value = (T) values[i];
            (points[i][widest] > splitValue ? right : left).addPoint(points[i], value);
        }
        // A null points array is what marks this node as a split node.
        points = null;
        values = null;
    }
}
