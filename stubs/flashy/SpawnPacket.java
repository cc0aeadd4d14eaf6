// Stand-in for the host game's endermite (registry id 67).
package flashy;

public class SpawnPacket extends LivingBase {
	public SpawnPacket(World world) {
		super(world);
	}
}
