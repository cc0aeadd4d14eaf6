// Stand-in for the host game's enchantment target kinds: which items an enchantment may go on.
package flashy;

public enum EnchantmentCategory {
    ALL,
    ARMOR,
    ARMOR_FEET,
    ARMOR_LEGS,
    ARMOR_TORSO,
    ARMOR_HEAD,
    WEAPON,
    DIGGER,
    FISHING_ROD,
    BREAKABLE,
    BOW;

    /** The kinds of the creative tabs that list enchanted books: misc, tools, combat (as Kind names them). */
    public static final EnchantmentCategory EPSILON_FIRST = ALL;
    public static final EnchantmentCategory THETA_FIRST = DIGGER;
    public static final EnchantmentCategory THETA_SECOND = FISHING_ROD;
    public static final EnchantmentCategory THETA_THIRD = BREAKABLE;
    public static final EnchantmentCategory IOTA_FIRST = ARMOR;
    public static final EnchantmentCategory IOTA_SECOND = ARMOR_FEET;
    public static final EnchantmentCategory IOTA_THIRD = ARMOR_HEAD;
    public static final EnchantmentCategory IOTA_FOURTH = ARMOR_LEGS;
    public static final EnchantmentCategory IOTA_FIFTH = ARMOR_TORSO;
    public static final EnchantmentCategory IOTA_SIXTH = BOW;
    public static final EnchantmentCategory IOTA_SEVENTH = WEAPON;

    public boolean accepts(ItemStack item) {
        return this.canEnchantItem(item);
    }

    public boolean canEnchantItem(ItemStack item) {
        if (this == ALL) {
            return true;
        }
        if (this == BREAKABLE) {
            return item.getMaxDamage() > 0 && !item.getHasSubtypes();
        }
        if (item instanceof SlotAllocator) {
            SlotAllocator armor = (SlotAllocator) item;
            switch (this) {
                case ARMOR:
                    return true;
                case ARMOR_HEAD:
                    return armor.level == 0;
                case ARMOR_TORSO:
                    return armor.level == 1;
                case ARMOR_LEGS:
                    return armor.level == 2;
                case ARMOR_FEET:
                    return armor.level == 3;
                default:
                    return false;
            }
        }
        switch (this) {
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
