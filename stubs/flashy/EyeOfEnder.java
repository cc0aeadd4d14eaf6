// Stand-in for the host game's thrown eye-of-ender signal entity.
package flashy;

public class EyeOfEnder extends Entity {
	public EyeOfEnder(World world) {
		super(world);
	}
}
