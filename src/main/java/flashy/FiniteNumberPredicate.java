/*
 * Validates text as either empty or a finite float of at least zero, for use as a Guava predicate;
 * apply casts its argument to String and hands it to accept.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.primitives.Floats;

class FiniteNumberPredicate implements Predicate {
    final NumberInput owner;

    FiniteNumberPredicate(NumberInput owner) {
        this.owner = owner;
    }

    // Accepts an empty string or a finite, non-negative number.
    public boolean accept(String text) {
        Float value = Floats.tryParse(text);
        if (text.length() == 0) {
            return true;
        }

        return value != null && Floats.isFinite(value) && value >= 0.0F;
    }

    @Override
    public boolean apply(Object value) {
        return this.accept((String) value);
    }

}
