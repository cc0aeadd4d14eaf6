/*
 * Hands out shared selector instances; fallbackSelector returns the same DefaultSelector.INSTANCE
 * as defaultSelector.
 */
package flashy;

import java.util.ArrayList;

public interface EntitySelector {
   ArrayList select(Object input);

   static EntitySelector defaultSelector() {
      return DefaultSelector.INSTANCE;
   }

   static EntitySelector alternateSelector() {
      return AlternateSelector.INSTANCE;
   }

   static EntitySelector fallbackSelector() {
      return DefaultSelector.INSTANCE;
   }
}
