/*
 * Builds an enchanted-book entry: a random Config3 value gets a level from FastMath.randomInt
 * between its cost and level. A plain book plus a currency price yields the enchanted book. The
 * price grows with level and is capped.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class RandomSpriteSpawner implements ActionEmitter {
    private static final long seed = KeyDeriver.forClass(0xb80d595b36ad34d7L ^ 0xe2e0492c94523c5cL, 0xfcbbfa33655102d8L ^ 0xc3e80b728f83fbc1L, MethodHandles.lookup().lookupClass()).derive(0xcd72eaf414a55ddbL ^ 0xcd721fb0dbe9088dL);
    public static boolean assertionsDisabled;

    @Override
    public void emit(final Resolver resolver, final Random random) {
        final long key = RandomSpriteSpawner.seed ^ (0xf03b73a99662683fL ^ 0xf03b689ca86496a2L);
        final Config3 action2 = Config3.values[random.nextInt(Config3.values.length)];
        final boolean active = Flags.isActive();
        final int level = FastMath.randomInt(random, action2.getCost(), action2.getLevel());
        final ItemStack2 enchanted = Items.enchantedBook.createStack(new EnchantmentLevel(action2, level));
        // At level 1 the price is 2 + (0 to 14) + 3, giving 5 to 19; at level 5 it is 2 + (0 to
        // 54) + 15, giving 17 to 71, so the cap applies.
        int n = 2 + random.nextInt(5 + level * 10) + 3 * level;
        if (!active) {
            return;
        }
        // the price never exceeds 64
        if (n > 64) {
            if (RandomSpriteSpawner.assertionsDisabled) {
                throw null;
            }
            n = 64;
        }
        // Order is plain book, currency price, enchanted book.
        resolver.add(new SettingsState(new ItemStack2(Items.book), new ItemStack2(Items.currency, n), enchanted));
    }

}
