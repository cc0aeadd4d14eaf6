// Stand-in for the host game's wither boss (registry id 64); the members its users call live in the mob base classes.
package flashy;

public class Entity3 extends LivingBase {
	public Entity3(World world) {
		super(world);
	}


	/** Whether the wither's blasts break the block; the project names no block it spares. */
	public static boolean canDestroy(Block block) {
		return true;
	}
}
