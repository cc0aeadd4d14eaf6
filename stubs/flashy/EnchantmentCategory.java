// Stand-in for the host game's enchantment target kinds: which items an enchantment may go on. The kinds the enchantments name are matched by what their names say (a sword, a tool, the fishing rod, the bow, an armour piece, a damageable item); the project does not say which armour piece is for the head or the feet, so ARMOR_HEAD and ARMOR_FEET take any. The Greek-named kinds that Kind lists for its tabs are kinds of their own: nothing says what they accept, so they accept nothing.
package flashy;

public enum EnchantmentCategory {
    ALL,
    ARMOR,
    ARMOR_HEAD,
    ARMOR_FEET,
    WEAPON,
    DIGGER,
    FISHING_ROD,
    BREAKABLE,
    BOW,
    EPSILON_FIRST,
    THETA_FIRST,
    THETA_SECOND,
    THETA_THIRD,
    IOTA_FIRST,
    IOTA_SECOND,
    IOTA_THIRD,
    IOTA_FOURTH,
    IOTA_FIFTH,
    IOTA_SIXTH,
    IOTA_SEVENTH;

    public boolean accepts(ItemStack item) {
        return this.canEnchantItem(item);
    }

    public boolean canEnchantItem(ItemStack item) {
        switch (this) {
            case ALL:
                return true;
            case BREAKABLE:
                return item.getMaxDamage() > 0;
            case ARMOR:
            case ARMOR_HEAD:
            case ARMOR_FEET:
                return item instanceof SlotAllocator;
            case WEAPON:
                return item instanceof Gear;
            case DIGGER:
                return item instanceof StatBuff;
            case FISHING_ROD:
                return item == Items.FISHING_ROD;
            case BOW:
                return item == Items.bow;
            default:
                return false;
        }
    }
}
