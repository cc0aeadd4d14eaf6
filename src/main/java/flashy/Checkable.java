/*
 * Declares a single check that reports whether the implementing object is available.
 */
package flashy;

public interface Checkable {

   boolean isAvailable();
}
