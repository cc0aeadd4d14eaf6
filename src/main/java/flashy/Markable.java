/*
 * Marker interface with no methods; AbstractActor implements it.
 */
package flashy;

public interface Markable {
}
