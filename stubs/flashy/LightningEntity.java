// Stand-in for the host game's lightning bolt (weather effect) entity.
package flashy;

public class LightningEntity extends Entity {
	/** (render) The seed of the bolt's shape, drawn once (NoiseGridRenderer). */
	public long randomSeed;

	public LightningEntity(World world) {
		super(world);
		this.randomSeed = this.rand.nextLong();
	}

	public void setPlayerSpawned(boolean playerSpawned) {
	}
}
