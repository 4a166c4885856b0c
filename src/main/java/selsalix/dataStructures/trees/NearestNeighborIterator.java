package selsalix.dataStructures.trees;

import selsalix.dataStructures.BinaryHeap;
import selsalix.dataStructures.MaxHeap;
import selsalix.dataStructures.MinHeap;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the values of the (up to) maxPointsReturned points of a KdTree nearest to a search point,
 * nearest first. The search visits the nodes nearest first and stops once a node's bounds lie
 * farther than the farthest point kept.
 */
public class NearestNeighborIterator<T> implements Iterator<T> {

    private final Object[] found;
    private int next;

    NearestNeighborIterator(KdTree<T> tree, double[] searchPoint, int maxPointsReturned, DistanceFunction distanceFunction) {
        // The farthest kept point stays on top, so it is the one replaced by a nearer one.
        MaxHeap<T> nearest = new BinaryHeap.Max<T>(maxPointsReturned);
        // Nodes wait in order of the distance to their box; the root goes in at 0.
        MinHeap<KdTree<T>> pending = new BinaryHeap.Min<KdTree<T>>(KdTree.bucketSize);
        // An empty tree has no bounds yet, and a count of 0 returns nothing.
        if (maxPointsReturned > 0 && tree.minBound != null)
            pending.offer(0, tree);
        while (pending.size() > 0) {
            KdTree<T> node = pending.getMin();
            // Boxes at exactly the farthest kept distance are not searched.
            if (nearest.size() == maxPointsReturned && pending.getMinKey() >= nearest.getMaxKey())
                break;
            pending.removeMin();
            if (node.points == null) {
                // Both children of a split node hold points, so their bounds are set.
                pending.offer(distanceFunction.distanceToRect(searchPoint, node.left.minBound, node.left.maxBound), node.left);
                pending.offer(distanceFunction.distanceToRect(searchPoint, node.right.minBound, node.right.maxBound), node.right);
                continue;
            }
            for (int i = 0; i < node.count; i++) {
                double distance = distanceFunction.distance(searchPoint, node.points[i]);
                @SuppressWarnings("unchecked")
                T value = (T) node.values[i];
                // A point at the same distance as the farthest kept does not replace it.
                if (nearest.size() < maxPointsReturned)
                    nearest.offer(distance, value);
                else if (distance < nearest.getMaxKey())
                    nearest.replaceMax(distance, value);
            }
        }
        // the max heap gives the farthest first, so the values fill the array from its end
        found = new Object[nearest.size()];
        // With three kept, the farthest goes to index 2 and the nearest to index 0.
        for (int i = found.length - 1; i >= 0; i--) {
            found[i] = nearest.getMax();
            nearest.removeMax();
        }
    }

    public boolean hasNext() {
        return next < found.length;
    }

    @SuppressWarnings("unchecked")
    public T next() {
        if (!hasNext())
            throw new NoSuchElementException();
        return (T) found[next++];
    }
}
