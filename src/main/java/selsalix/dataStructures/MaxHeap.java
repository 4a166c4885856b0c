/*
 * Declares a heap pairing values with double keys and exposing the largest-keyed entry.
 */
package selsalix.dataStructures;

public interface MaxHeap<T> {

    public int size();

    public void offer(double key, T value);

    public void replaceMax(double key, T value);

    public void removeMax();

    public T getMax();
    public double getMaxKey();

}
