/*
 * Exposes a count and an untyped value through two getters.
 */
package flashy;

public interface ValueHolder {
    int getCount();

    Object getValue();
}
