// Stand-in for the host game's silverfish (registry id 60).
package flashy;

public class SilverfishEntity extends LivingBase {
	public SilverfishEntity(World world) {
		super(world);
	}
}
