/*
 * Declares one reset operation that implementing types must provide.
 */
package flashy;

public interface Resettable {
	void reset();
}
