// Stand-in for the host game's explosion: where it is, how big, and who caused it; no blast simulation.
package flashy;

public class Explosion {
	private final World world;
	private final Entity exploder;
	public final double x;
	public final double y;
	public final double z;
	public final float size;

	public Explosion(World world, Entity exploder, double x, double y, double z, float size) {
		this.world = world;
		this.exploder = exploder;
		this.x = x;
		this.y = y;
		this.z = z;
		this.size = size;
	}

	public Entity2 getExplosivePlacedBy() {
		return this.exploder instanceof Entity2 ? (Entity2) this.exploder : null;
	}
}
