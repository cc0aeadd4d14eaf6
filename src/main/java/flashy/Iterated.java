/*
 * Marker interface: an Iterable that declares no members of its own.
 */
package flashy;

public interface Iterated extends Iterable {
}
