/*
 * Keeps the heap rule that each parent is at least as near the top as its children. offer appends
 * and sifts up, replaceTop overwrites the root and sifts down, and removeTop moves the last entry
 * into the root and sifts down. keys and values stay parallel: every move, swap and growth touches
 * both arrays at the same index.
 */
package selsalix.dataStructures;

import java.util.Arrays;

/**
 * Array-backed binary heap over double keys. Min and Max share the sifting and differ only in
 * which key stays on top.
 */
public abstract class BinaryHeap<T> {

    private double[] keys;
    private Object[] values;
    private int size;
    // 1 keeps the largest key on top, -1 the smallest
    private final int order;

    private BinaryHeap(int capacity, int order) {
        // A capacity of zero or less still gets one slot. That keeps size * 2 above zero when the
        // first full array grows: 0 gives length 1, then 2, then 4.
        keys = new double[Math.max(capacity, 1)];
        values = new Object[keys.length];
        this.order = order;
    }

    public int size() {
        return size;
    }

    public void offer(double key, T value) {
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        siftUp(size++);
    }

    void replaceTop(double key, T value) {
        keys[0] = key;
        values[0] = value;
        siftDown(0);
    }

    void removeTop() {
        size--;
        keys[0] = keys[size];
        values[0] = values[size];
        // Clearing the vacated slot drops the heap's reference to the removed value.
        values[size] = null;
        siftDown(0);
    }

    @SuppressWarnings("unchecked")
    T getTop() {
        return (T) values[0];
    }

    double getTopKey() {
        return keys[0];
    }

    /**
     * Multiplying by order flips the test for Min. With keys 3 and 5, -3 > -5, so 3 ranks above.
     * Equal keys never rank above each other, so ties are not swapped.
     */
    private boolean above(int a, int b) {
        return order * keys[a] > order * keys[b];
    }

    private void siftUp(int i) {
        // The parent of i is (i - 1) / 2. For example, index 4 moves to 1 and then to 0.
        while (i > 0 && above(i, (i - 1) / 2)) {
            swap(i, (i - 1) / 2);
            i = (i - 1) / 2;
        }
    }

    private void siftDown(int i) {
        while (true) {
            int top = i;
            // This checks children 2i+1 and 2i+2 that lie below size and keeps whichever ranks
            // highest, i itself included. If neither child beats i, the rule holds and the loop
            // ends.
            for (int child = 2 * i + 1; child <= 2 * i + 2 && child < size; child++) {
                if (above(child, top))
                    top = child;
            }
            if (top == i)
                return;
            swap(i, top);
            i = top;
        }
    }

    private void swap(int a, int b) {
        double key = keys[a];
        keys[a] = keys[b];
        keys[b] = key;
        Object value = values[a];
        values[a] = values[b];
        values[b] = value;
    }

    public static class Min<T> extends BinaryHeap<T> implements MinHeap<T> {

        public Min(int capacity) {
            super(capacity, -1);
        }

        public void replaceMin(double key, T value) {
            replaceTop(key, value);
        }

        public void removeMin() {
            removeTop();
        }

        public T getMin() {
            return getTop();
        }

        public double getMinKey() {
            return getTopKey();
        }
    }

    public static class Max<T> extends BinaryHeap<T> implements MaxHeap<T> {

        public Max(int capacity) {
            super(capacity, 1);
        }

        public void replaceMax(double key, T value) {
            replaceTop(key, value);
        }

        public void removeMax() {
            removeTop();
        }

        public T getMax() {
            return getTop();
        }

        public double getMaxKey() {
            return getTopKey();
        }
    }
}
