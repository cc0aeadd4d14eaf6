/*
 * Lambda-compatible callback that takes one Object and returns nothing.
 */
package flashy;

@FunctionalInterface
public interface Callback2 {

   void accept(Object object);
}
