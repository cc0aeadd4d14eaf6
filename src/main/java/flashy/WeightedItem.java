/*
 * Base type holding the integer weight that WeightedRandom sums and subtracts.
 */
package flashy;

public class WeightedItem {

    protected int weight;

    public WeightedItem(int n) {
        this.weight = n;
    }
}
