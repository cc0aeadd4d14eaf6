// Stand-in for the host game's guardian (registry id 68); the members its users call live in the mob base classes.
package flashy;

public class Entity4 extends LivingBase {
	public Entity4(World world) {
		super(world);
	}


	/** Hook the particle that shows the guardian calls after creating it (no state of its own here). */
	public void initEntity() {
	}
}
