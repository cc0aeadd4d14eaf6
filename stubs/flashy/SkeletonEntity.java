// Stand-in for the host game's skeleton (registry id 51).
package flashy;

public class SkeletonEntity extends LivingBase {
	public SkeletonEntity(World world) {
		super(world);
	}
}
