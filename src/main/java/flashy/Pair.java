/*
 * Immutable holder for two untyped values, read back through getFirst and getSecond.
 */
package flashy;

public class Pair {
    private Object first;
    private Object second;
    public Object getFirst() {
        return first;
    }
    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
    public Object getSecond() {
        return second;
    }
}
