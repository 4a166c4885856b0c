/*
 * Checks the KdTree nearest-neighbour search with the robot's SmartDistanceFunction: empty trees,
 * a count of zero, nearest-first order, and a stack of equal points.
 */
package selsalix.dataStructures.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selsalix.SmartDistanceFunction;

public class KdTreeTest {

    @Test
    public void yieldsTheNearestFirstUpToTheCount() {
        // the robot's measure, here with the same spread in both dimensions; the second weighs 1.5
        SmartDistanceFunction distance = new SmartDistanceFunction(2);
        distance.AddSample(new double[] {0, 0});
        distance.AddSample(new double[] {100, 100});
        KdTree<Integer> tree = new KdTree<Integer>(2);
        // A tree with no points has null bounds, so the iterator queues nothing.
        assertFalse(tree.getNearestNeighborIterator(new double[] {0, 0}, 3, distance).hasNext());

        // a grid of 400 points, in random order, and a stack of equal points far away
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < 400; i++)
            order.add(i);
        Collections.shuffle(order, new Random(1));
        // Point i lies at (i % 20, i / 20), so the value names its own grid cell.
        for (int i : order)
            tree.addPoint(new double[] {i % 20, i / 20}, i);
        // Equal points cannot split a bucket, so that leaf grows to hold all 100 of them.
        for (int i = 0; i < 100; i++)
            tree.addPoint(new double[] {100, 100}, -1);

        NearestNeighborIterator<Integer> iterator = tree.getNearestNeighborIterator(new double[] {5.2, 7.1}, 4, distance);
        // With equal spreads, the weighted squares from (5.2, 7.1) order as (5,7) .055, (6,7)
        // .655, (5,8) 1.255, (4,7) 1.455, ahead of (6,8) 1.855.
        int[] expected = {7 * 20 + 5, 7 * 20 + 6, 8 * 20 + 5, 7 * 20 + 4};
        for (int value : expected)
            assertEquals(value, (int) iterator.next());
        assertFalse(iterator.hasNext());

        assertFalse(tree.getNearestNeighborIterator(new double[] {5, 7}, 0, distance).hasNext());
        // The 100 stacked points at (100, 100) come before any grid point, and the grid corner
        // (19, 19) comes next.
        iterator = tree.getNearestNeighborIterator(new double[] {99, 99}, 150, distance);
        for (int i = 0; i < 100; i++)
            assertEquals(-1, (int) iterator.next());
        assertEquals(19 * 20 + 19, (int) iterator.next());
    }
}
