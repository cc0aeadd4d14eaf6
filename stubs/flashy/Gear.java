// Stand-in for the host game's sword item: a material and its attack damage.
package flashy;

public class Gear extends ItemStack {
    protected final KindState material;
    protected final float attackDamage;

    public Gear(KindState material) {
        this.material = material;
        this.attackDamage = material.getValue();
        this.maxStackSize = 1;
        this.maxDamage = material.getMaxUses();
        this.full3D = true;
    }

    public KindState getConfig() {
        return this.material;
    }

    public String getDescription() {
        return this.material.name();
    }

    @Override
    public int getEnchantability() {
        return this.material.getEnchantability();
    }
}
