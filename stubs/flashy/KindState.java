// Stand-in for the host game's tool material: its name, durability, speed, damage and enchantability.
package flashy;

public class KindState {
    /** The material ItemPickupSlot compares a crafted pickaxe's material with; nothing in the project gives its values (0, its own name). */
    public static final KindState a = new KindState("a", 0, 0, 0.0F, 0.0F, 0);

    private final String name;
    private final int harvestLevel;
    private final int maxUses;
    private final float efficiency;
    private final float damage;
    private final int enchantability;

    public KindState(String name, int harvestLevel, int maxUses, float efficiency, float damage, int enchantability) {
        this.name = name;
        this.harvestLevel = harvestLevel;
        this.maxUses = maxUses;
        this.efficiency = efficiency;
        this.damage = damage;
        this.enchantability = enchantability;
    }

    public String name() {
        return this.name;
    }

    public int getMaxUses() {
        return this.maxUses;
    }

    public int getLevel() {
        return this.maxUses;
    }

    public float getEfficiency() {
        return this.efficiency;
    }

    public float getValue() {
        return this.damage;
    }

    public float getBaseValue() {
        return this.damage;
    }

    public int getEnchantability() {
        return this.enchantability;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
