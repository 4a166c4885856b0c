package selsalix.dataStructures.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class KdTreeTest {

    // plain squared distance, the same measure for points and bounds
    static final DistanceFunction squared = new DistanceFunction() {
        public double distance(double[] x, double[] y) {
            double d = 0;
            for (int i = 0; i < x.length; i++)
                d += (x[i] - y[i]) * (x[i] - y[i]);
            return d;
        }

        public double distanceToRect(double[] point, double[] min, double[] max) {
            double d = 0;
            for (int i = 0; i < point.length; i++) {
                double gap = Math.max(0, Math.max(min[i] - point[i], point[i] - max[i]));
                d += gap * gap;
            }
            return d;
        }
    };

    @Test
    public void yieldsTheNearestFirstUpToTheCount() {
        KdTree<Integer> tree = new KdTree<Integer>(2);
        assertFalse(tree.getNearestNeighborIterator(new double[] {0, 0}, 3, squared).hasNext());

        // a grid of 400 points, in random order, and a stack of equal points far away
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < 400; i++)
            order.add(i);
        Collections.shuffle(order, new Random(1));
        for (int i : order)
            tree.addPoint(new double[] {i % 20, i / 20}, i);
        for (int i = 0; i < 100; i++)
            tree.addPoint(new double[] {100, 100}, -1);

        NearestNeighborIterator<Integer> iterator = tree.getNearestNeighborIterator(new double[] {5.2, 7.1}, 4, squared);
        int[] expected = {7 * 20 + 5, 7 * 20 + 6, 8 * 20 + 5, 6 * 20 + 5};
        for (int value : expected)
            assertEquals(value, (int) iterator.next());
        assertFalse(iterator.hasNext());

        assertFalse(tree.getNearestNeighborIterator(new double[] {5, 7}, 0, squared).hasNext());
        iterator = tree.getNearestNeighborIterator(new double[] {99, 99}, 150, squared);
        for (int i = 0; i < 100; i++)
            assertEquals(-1, (int) iterator.next());
        assertEquals(19 * 20 + 19, (int) iterator.next());
    }
}
