package flashy;

/** The biome of the upper dimension (id 9), decorated by Spawner (its spikes and the dragon). */
public class EndBiome extends Biome {
	public EndBiome(int id) {
		super(id);
	}

	@Override
	protected PuzzleGenerator createDecorator() {
		return new Spawner();
	}
}
