// Stand-in for the host game's guardian (registry id 68): elder flag, laser target and attack progress.
package flashy;

public class Entity4 extends LivingBase {
	public Entity4(Flags world) {
		super(world);
	}
}
