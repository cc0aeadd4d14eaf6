// Stand-in for the host game's thrown egg entity.
package flashy;

public class Egg extends ProjectileEntity {
	public Egg(World world) {
		super(world);
	}
	public Egg(World world, Entity2 thrower) {
		super(world, thrower);
	}
	public Egg(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	protected void onImpact(HitResult result) {
	}
}
