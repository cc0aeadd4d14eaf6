// Stand-in for the host game's lightning bolt (weather effect) entity.
package flashy;

public class LightningEntity extends Entity {
	public LightningEntity(World world) {
		super(world);
	}

	public void setPlayerSpawned(boolean a0) {
	}
}
