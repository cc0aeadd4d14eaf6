/*
 * Creates an entry named by joining two strings and keeps an item stack as its configuration. When
 * ItemStack.idOf gives a nonzero id for that stack, the constructor also files the entry's
 * registry in AbstractRegistry.entries under the first string followed by the id.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ConfiguredNode extends RegistryEntry
{

    private static final long k0 = CachedNode.combine(0xd5cc34967d5bb6f5L^0x8209400bb384f783L, 0xad3e5af0287cff71L^0x74c9c8fcd43651f6L, MethodHandles.lookup().lookupClass()).findNext(0x8acdd855b2c204b3L^0x8acd02d353f6e77cL);
    private final ItemStack config;
    public static boolean assertionsDisabled;

    public ConfiguredNode(String s, String s2, Expression expression, ItemStack config){
        super(s+s2,expression);
        this.config = config;
        final int n = ItemStack.idOf(config);
        try {
            // With s "tool" and an id of 5 the extra key is "tool5"; an id of 0 adds no key.
            if (n != 0) {
                AbstractRegistry.entries.put(s + n, getRegistry());
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (FlashyException eV) {
            throw throwException(eV);
        }
    }

    /**
     * Returns its argument so callers can write throw throwException(e).
     */
    private static FlashyException throwException(final FlashyException e) {
        return e;
    }

    public ItemStack getConfig(){
        return config;
    }
}
