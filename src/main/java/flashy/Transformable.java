/*
 * Extends ItemSlots with a World from getTransform and x, y, z coordinates.
 */
package flashy;

public interface Transformable extends ItemSlots {
    boolean assertionsDisabled = false;

    World getTransform();

    double getX();

    double getY();

    double getZ();
}
