// Stand-in for the host game's thrown potion entity: the potion stack (or damage value) it carries.
package flashy;

public class FollowerEntity extends ProjectileEntity {
	public FollowerEntity(World world) {
		super(world);
	}
	public FollowerEntity(World world, Entity2 thrower, ItemStack2 stack) {
		super(world, thrower); this.stack = stack;
	}
	public FollowerEntity(World world, Entity2 thrower, int potionDamage) {
		super(world, thrower); this.potionDamage = potionDamage;
	}

	private ItemStack2 stack;
	private int potionDamage;

	public void setPotionDamage(int potionDamage) {
		this.potionDamage = potionDamage;
	}

	public int getPotionDamage() {
		return this.potionDamage;
	}

	public ItemStack2 getPotion() {
		return this.stack;
	}

	@Override
	protected void onImpact(HitResult result) {
	}

	public int getGrowthStage() {
		return 0;
	}

	public void setThrowableHeading(double x, double y, double z, float a3, float a4) {
	}
}
