/*
 * Single-method contract that exposes a name string for an object.
 */
package flashy;

public interface Named {

    public String getName();
}
