// Stand-in for the host game's tool item base: a material, an attack bonus and the blocks it digs faster.
package flashy;

import java.util.Set;

public class StatBuff extends ItemStack {
    protected final float attackDamage;
    protected final KindState material;
    protected final Set effectiveBlocks;
    protected float efficiency;

    public StatBuff(float attackDamage, KindState material, Set effectiveBlocks) {
        this.material = material;
        this.effectiveBlocks = effectiveBlocks;
        this.efficiency = material.getEfficiency();
        this.attackDamage = attackDamage + material.getValue();
        this.maxStackSize = 1;
        this.maxDamage = material.getMaxUses();
        this.full3D = true;
    }

    public float getMultiplier(ItemStack2 stack, Block block) {
        return this.effectiveBlocks.contains(block) ? this.efficiency : 1.0F;
    }

    public KindState getStats() {
        return this.material;
    }

    public String describe() {
        return this.material.name();
    }

    @Override
    public int getEnchantability() {
        return this.material.getEnchantability();
    }
}
