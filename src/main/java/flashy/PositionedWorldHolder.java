/*
 * Names WorldPositioned under another type without adding any methods.
 */
package flashy;

public interface PositionedWorldHolder extends WorldPositioned {
}
