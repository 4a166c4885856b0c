/*
 * Declares a heap pairing values with double keys and exposing the smallest-keyed entry.
 */
package selsalix.dataStructures;

public interface MinHeap<T> {

    public int size();

    public void offer(double key, T value);

    public void replaceMin(double key, T value);

    public void removeMin();

    public T getMin();
    public double getMinKey();

}
