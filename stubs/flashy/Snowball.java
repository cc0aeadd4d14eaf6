// Stand-in for the host game's thrown snowball entity.
package flashy;

public class Snowball extends ProjectileEntity {
	public Snowball(World world) {
		super(world);
	}
	public Snowball(World world, Entity2 thrower) {
		super(world, thrower);
	}
	public Snowball(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	protected void onImpact(HitResult result) {
	}
}
