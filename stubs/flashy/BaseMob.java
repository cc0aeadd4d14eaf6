// Stand-in for the host game's mob base shared by the golem, spider and giant classes of the first commit.
package flashy;

public class BaseMob extends LivingBase {
	public BaseMob(World world) {
		super(world);
	}
}
