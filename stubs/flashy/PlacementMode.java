// Stand-in for the host game's armour material: its name, durability factor, protection per body slot, enchantability and repair item.
package flashy;

public enum PlacementMode {
    LEATHER("leather", 5, new int[] {1, 3, 2, 1}, 15),
    CHAIN("chainmail", 15, new int[] {2, 5, 4, 1}, 12),
    IRON("iron", 15, new int[] {2, 6, 5, 2}, 9),
    GOLD("gold", 7, new int[] {2, 5, 3, 1}, 25),
    DIAMOND("diamond", 33, new int[] {3, 8, 6, 3}, 10);

    /** The dyeable material, under the names the armour class and the cauldron use. */
    public static final PlacementMode PRIMARY = LEATHER;
    public static final PlacementMode DEFAULT = LEATHER;

    /** Base durability of a piece by body slot (head, torso, legs, feet). */
    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    private final String name;
    private final int durabilityFactor;
    private final int[] protection;
    private final int enchantability;

    PlacementMode(String name, int durabilityFactor, int[] protection, int enchantability) {
        this.name = name;
        this.durabilityFactor = durabilityFactor;
        this.protection = protection;
        this.enchantability = enchantability;
    }

    public String getName() {
        return this.name;
    }

    public int durabilityFor(int slot) {
        return BASE_DURABILITY[slot] * this.durabilityFactor;
    }

    public int limitFor(int slot) {
        return this.protection[slot];
    }

    public int capacity() {
        return this.enchantability;
    }

    public ItemStack materialItem() {
        switch (this) {
            case LEATHER:
                return Items.leather;
            case GOLD:
                return Items.goldIngot;
            case DIAMOND:
                return Items.diamond;
            default:
                return Items.ironIngot;
        }
    }
}
