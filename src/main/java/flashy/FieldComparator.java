/*
 * Orders entities by the value each returns from getSortValue for one fixed accessor, using
 * Guava's ComparisonChain.
 */
package flashy;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

class FieldComparator implements Comparator {
    private final Vector32 accessor;

    FieldComparator(Vector32 accessor) {
        this.accessor = accessor;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareValues((Entity) obj, (Entity) obj2);
    }

    public int compareValues(Entity m2, Entity m) {
        // Negative, zero or positive as the first entity's sort value is below, equal to or above
        // the second's.
        return ComparisonChain.start()
                .compare(m2.getSortValue(this.accessor), m.getSortValue(this.accessor))
                .result();
    }
}
