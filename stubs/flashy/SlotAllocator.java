// Stand-in for the host game's armour item: its material, the body slot it is worn on and its protection.
package flashy;

public class SlotAllocator extends ItemStack {

    public enum PlacementMode {
        LEATHER,
        CHAIN,
        IRON,
        GOLD,
        DIAMOND;
    }

    /** 0 head, 1 torso, 2 legs, 3 feet. */
    public final int armorType;
    public final int limit;
    private final PlacementMode material;

    public SlotAllocator(PlacementMode material, int armorType, int limit) {
        this.material = material;
        this.armorType = armorType;
        this.limit = limit;
        this.maxStackSize = 1;
    }

    public PlacementMode getPlacementMode() {
        return this.material;
    }

    public boolean hasColor(ItemStack2 stack) {
        return this.material == PlacementMode.LEATHER && stack.hasTag() && stack.getTag().hasKey("display")
                && stack.getTag().getCompound("display").hasKey("color");
    }

    public int getColor(ItemStack2 stack) {
        return this.hasColor(stack) ? stack.getTag().getCompound("display").getInteger("color") : -1;
    }

    public void store(ItemStack2 stack, int color) {
        if (this.material != PlacementMode.LEATHER) {
            throw new UnsupportedOperationException("Can't dye non-leather!");
        }
        stack.getTag("display", true).setInteger("color", color);
    }
}
