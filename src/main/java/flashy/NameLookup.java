/*
 * Maps an integer id to a name; TrackedNode can pass one to its superclass constructor.
 */
package flashy;

public interface NameLookup {
    String lookup(int id);
}
