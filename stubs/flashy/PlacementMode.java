// Stand-in for the host game's armour material: the five materials the first commit names. Nothing in the project gives their durability, protection, enchantability or repair item: those answer 0 / null; the name is the constant's own.
package flashy;

public enum PlacementMode {
    LEATHER,
    CHAIN,
    IRON,
    GOLD,
    DIAMOND;

    /** The dyeable material (the one ColorAverager and the cauldron test for), under the names the armour class and the cauldron use. */
    public static final PlacementMode PRIMARY = LEATHER;
    public static final PlacementMode DEFAULT = LEATHER;

    public String getName() {
        return this.name().toLowerCase();
    }

    public int durabilityFor(int slot) {
        return 0;
    }

    public int limitFor(int slot) {
        return 0;
    }

    public int capacity() {
        return 0;
    }

    public ItemStack materialItem() {
        return null;
    }
}
