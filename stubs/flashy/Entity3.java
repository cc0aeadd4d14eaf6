// Stand-in for the host game's wither boss (registry id 64); the members its users call live in the mob base classes.
package flashy;

public class Entity3 extends LivingBase {
	public Entity3(World world) {
		super(world);
	}
}
