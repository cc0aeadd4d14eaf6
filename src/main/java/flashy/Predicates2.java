/*
 * Holds one shared instance of each of the four argument-free filters as a Guava Predicate,
 * created once when Predicates2 loads.
 */
package flashy;

import com.google.common.base.Predicate;

final public class Predicates2 {
    // Filters
    public static final Predicate activeFilter = new ActiveFilter();
    public static final Predicate bindingFilter = new BindingFilter();
    public static final Predicate containerFilter = new ContainerFilter();
    public static final Predicate playerFilter = new PlayerFilter();

}
