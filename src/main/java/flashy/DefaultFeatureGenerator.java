/*
 * Defines a block that drops nothing, since nextCount returns 0, with slipperiness 0.98 and kind
 * ALPHA.
 */
package flashy;

import java.util.Random;

public class DefaultFeatureGenerator extends Block {
   public static boolean assertionsDisabled;

   @Override
   public int nextCount(Random rand) {
      return 0;
   }

   public DefaultFeatureGenerator() {
      super(BlockState2.STATE_5);
      this.slipperiness = 0.98F;
      this.setKind(Kind.ALPHA);
   }
}
