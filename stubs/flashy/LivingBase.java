// Stand-in for the host game's hostile mob base class (registered as the generic monster); the members live in the living and mob base classes.
package flashy;

public class LivingBase extends MovingEntity {
	public LivingBase(World world) {
		super(world);
	}
}
