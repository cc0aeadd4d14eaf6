// Stand-in for the host game's bat (registry id 65).
package flashy;

public class BatEntity extends LivingCreature {
	public BatEntity(World world) {
		super(world);
	}
}
