// Stand-in for the host game's thrown snowball entity.
package flashy;

public class Snowball extends ProjectileEntity {
	public Snowball(Flags world) {
		super(world);
	}
	public Snowball(Flags world, Entity2 thrower) {
		super(world, thrower);
	}
	public Snowball(Flags world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	protected void onImpact(HitResult result) {
	}
}
