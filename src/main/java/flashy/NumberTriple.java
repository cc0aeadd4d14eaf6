/*
 * A mutable holder for three Number values. Each setter returns the same instance, so calls can be
 * chained, for example new NumberTriple(a, b, c).setFirst(x).setThird(y). No value is checked, so
 * nulls are stored as given.
 */
package flashy;

public class NumberTriple {
    private Number first;
    private Number second;
    private Number third;

    /**
     * Replaces the stored value in place, so every holder of this instance sees the change.
     */
    public NumberTriple setFirst( Number first ) {
        this.first = first;
        return this;
    }

    public NumberTriple( Number first, Number second, Number third ) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Number getSecond( ) {
        return second;
    }

    public Number getThird( ) {
        return third;
    }

    public NumberTriple setThird( Number third ) {
        this.third = third;
        return this;
    }

    public NumberTriple setSecond( Number second ) {
        this.second = second;
        return this;
    }

    public Number getFirst( ) {
        return first;
    }
}
