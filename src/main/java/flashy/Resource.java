/*
 * Marker type shared by lookup results such as cell rows.
 */
package flashy;

public interface Resource {
}
