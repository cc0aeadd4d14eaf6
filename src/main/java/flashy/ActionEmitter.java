/*
 * Implementations add generated entries to a Resolver using the caller's Random.
 */
package flashy;

import java.util.Random;

interface ActionEmitter {
    void emit(final Resolver p0, final Random p1);
}
