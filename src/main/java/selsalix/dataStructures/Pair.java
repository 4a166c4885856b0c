package selsalix.dataStructures;

/**
 * Two values of one type, read directly through first and second.
 */
public class Pair<T> {

    public T first;
    public T second;

    /**
     * Both fields are public and can be reassigned by anyone holding the pair.
     */
    public Pair(T first, T second) {
        this.first = first;
        this.second = second;
    }
}
