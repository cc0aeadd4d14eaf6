// Stand-in for the host game's cave spider (registry id 59), a smaller spider.
package flashy;

public class AttackableMob extends HostileMob {
	public AttackableMob(World world) {
		super(world);
	}
}
