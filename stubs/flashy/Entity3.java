// Stand-in for the host game's wither boss (registry id 64): head rotations and invulnerability ticks.
package flashy;

public class Entity3 extends LivingBase {
	public Entity3(Flags world) {
		super(world);
	}
}
