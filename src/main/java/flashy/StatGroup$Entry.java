/*
 * Holds one named group of StatGroup: a name, a double weight and a collection of records, with a
 * link to the StatGroup that built it. The collection is kept as passed, not copied.
 */
package flashy;

import java.util.Collection;

public class StatGroup$Entry {
    private final String name;
    private final double weight;
    private final Collection records;
    final StatGroup owner;

    public String getName() {
        return this.name;
    }

    public double getWeight() {
        return this.weight;
    }

    public Collection getRecords() {
        return this.records;
    }

    public StatGroup$Entry(StatGroup group, String name, double weight, Collection records) {
        this.owner = group;
        this.name = name;
        this.weight = weight;
        this.records = records;
    }
}
