/*
 * Subclass of AbstractButton that passes true to its superclass constructor.
 */
package flashy;

public class FlagBase
extends AbstractButton {

   protected FlagBase() {
      super(true);
   }
}
