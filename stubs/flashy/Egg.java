// Stand-in for the host game's thrown egg entity.
package flashy;

public class Egg extends ProjectileEntity {
	public Egg(Flags world) {
		super(world);
	}
	public Egg(Flags world, Entity2 thrower) {
		super(world, thrower);
	}
	public Egg(Flags world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	protected void onImpact(HitResult result) {
	}
}
