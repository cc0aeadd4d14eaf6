/*
 * Declares accessors for reach, eye height and a shape Expression.
 */
package flashy;

public interface Dimensioned {
   float getReach();

   Expression getShape();

   float getEyeHeight();
}
