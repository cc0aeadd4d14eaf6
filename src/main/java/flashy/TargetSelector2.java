package flashy;

import java.lang.invoke.MethodHandles;

public class TargetSelector2 {
   private static final long classKey = KeyDerivation.of(0x289570011b7c3a61L ^ 0xa2dae44c6195f707L,
         0xddc093667ead640fL ^ 0x4eff04ae8aa9ceaL, MethodHandles.lookup().lookupClass())
         .derive(0xf8302ed21d5aedd7L ^ 0xf830f2ae853555f7L);

   public static boolean hasMatchingEffect(ItemStack2 stack) {
      long key = classKey ^ (0xebce1d42048ac1d8L ^ 0xebce397664721581L);
      if (stack.getItem() instanceof ItemEffectTooltip) {
         return ((ItemEffectTooltip)stack.getItem()).getEntries(stack).stream().map(TargetSelector2::toEffectType).anyMatch(StatusEffect::isBeneficial);
      } else {
         return (0 | 0) != 0;
      }
   }

   private static StatusEffect toEffectType(PotionEffect effect) {
      return StatusEffect.all[effect.getPotionId()];
   }

   public static ItemStack2 pickBetterTarget(ItemStack2 first, ItemStack2 second) {
      long key = classKey ^ (0xf6f5af633b4b8c85L ^ 0xf6f585eb8d628621L);
      boolean flag = Flags.checkFlagA();
      if (flag) {
         return first.getItem() instanceof SlotAllocator ? second : null;
      }

      if (!(first.getItem() instanceof SlotAllocator) && !(second.getItem() instanceof SlotAllocator)) {
         return null;
      }

      if (!(first.getItem() instanceof SlotAllocator)) {
         return second;
      }

      if (!(second.getItem() instanceof SlotAllocator)) {
         return first;
      }

      if (computeScore(first) > computeScore(second)) {
         return first;
      }

      return computeScore(second) > computeScore(first) ? second : null;
   }

   public static ItemStack2 pickTarget(ItemStack2 first, ItemStack2 second) {
      long key = classKey ^ (0xf30b6d134581d4cdL ^ 0xf30b1bca637eba4eL);
      if (getReach(first) > getReach(second)) {
         return first;
      } else {
         return getReach(second) > getReach(first) ? second : null;
      }
   }

   public static double computeScore(ItemStack2 stack) {
      long key = classKey ^ (0xbb0b098be60b47fbL ^ 0xbb0b31a4cee252a2L);
      if (!(stack.getItem() instanceof SlotAllocator)) {
         return 0.0D;
      } else {
         double level = (double)EnchantmentHelper.getEnchantLevel(Config3.BASE.index, stack);
         double limit = (double)((SlotAllocator)stack.getItem()).limit;
         return limit + (6.0D + level * level) * 0.75D / 3.0D;
      }
   }

   public static float getReach(ItemStack2 stack) {
      long key = classKey ^ (0xd02a7a88f3722169L ^ 0xd02a2c4a465d004fL);
      boolean flag = Flags.checkFlagB();
      boolean matches = stack.getItem() instanceof Gear;
      if (flag) {
         if (matches) {
            return (float)(4.0D + ((Gear)stack.getItem()).getConfig().getBaseValue() + EnchantmentHelper.getEnchantLevel(Config3.LEVEL.index, stack) * 1.25D);
         }

         matches = stack.getItem() instanceof StatBuff;
      }

      if (matches) {
         return (float)(1.0D + ((StatBuff)stack.getItem()).getStats().getValue() + EnchantmentHelper.getEnchantLevel(Config3.LEVEL.index, stack) * 1.25F);
      }

      return 1.0F;
   }

   public static float getDamage(ItemStack2 stack) {
      long key = classKey ^ (0x25b6407a289407dfL ^ 0x25b63f289c01534fL);
      if (!(stack.getItem() instanceof Gear)) {
         return 0.0F;
      } else {
         float damage = (float)EnchantmentHelper.getEnchantLevel(Config3.LEVEL.index, stack) * 1.0F;
         return damage;
      }
   }
}
