// Stand-in for the host game's endermite (registry id 67).
package flashy;

public class SpawnPacket extends LivingBase {
	public SpawnPacket(World world) {
		super(world);
	}

	/** Whether the endermite may be targeted by endermen (set for one a player caused; nothing in the project sets it). */
	private boolean validTarget;

	public boolean isValidTarget() {
		return this.validTarget;
	}

	public void setValidTarget(boolean validTarget) {
		this.validTarget = validTarget;
	}
}
