/*
 * Instant status effect that applies whenever its first argument is at least 1, ignoring the
 * second.
 */
package flashy;

public class ParityRule extends StatusEffect {

   public ParityRule(int i, ResourceLocation minecraftkey, boolean flag, int j) {
      super(i, minecraftkey, flag, j);
   }

   @Override
   public boolean isInstant() {
      return true;
   }

   @Override
   public boolean shouldApply(int i, int j) {
      return i >= 1;
   }
}
