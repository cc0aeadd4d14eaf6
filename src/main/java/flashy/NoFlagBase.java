/*
 * Subclass of AbstractButton that passes false to its superclass constructor.
 */
package flashy;

public class NoFlagBase
extends AbstractButton {

   protected NoFlagBase() {
      super(false);
   }
}
