package flashy;

/**
 * Mutable holder of two Numbers, nulls included. Setters return this, so calls chain.
 */
public class NumberPair {

    private Number first;

    private Number second;

    public NumberPair(Number first, Number second) {
        this.first = first;
        this.second = second;
    }

    public Number getFirst() {
        return this.first;
    }

    public Number getSecond() {
        return this.second;
    }

    public NumberPair setFirst(Number first) {
        this.first = first;
        return this;
    }

    public NumberPair setSecond(Number second) {
        this.second = second;
        return this;
    }
}
