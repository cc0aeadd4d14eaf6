// Stand-in for the host game's skeleton (registry id 51; DoorTile is the name the first commit gives it).
package flashy;

public class DoorTile extends LivingBase {
	private int flags;

	public DoorTile(World world) {
		super(world);
	}

	/** The skeleton's kind (the model reads it). */
	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
