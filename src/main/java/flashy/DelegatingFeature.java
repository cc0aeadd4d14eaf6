package flashy;

import com.google.common.collect.Lists;

import java.util.Random;

/**
 * A variant of another biome: it takes the base biome's climate,
 * surface and spawn lists, and decorates and builds its terrain the way the base does.
 */
public class DelegatingFeature extends Biome {
	protected final Biome delegate;

	public DelegatingFeature(int id, Biome base) {
		super(id);
		this.delegate = base;
		this.name = base.name + " " + id;
		this.colorValue = base.colorValue;
		this.surfaceConfig = base.surfaceConfig;
		this.minTemperature = base.minTemperature;
		this.minDownfall = base.minDownfall;
		this.temperature = base.temperature;
		this.downfall = base.downfall;
		this.snowy = base.snowy;
		this.rainy = base.rainy;
		this.heightVariation = base.heightVariation;
		this.creatureSpawns = Lists.newArrayList(base.creatureSpawns);
		this.monsterSpawns = Lists.newArrayList(base.monsterSpawns);
		this.waterSpawns = Lists.newArrayList(base.waterSpawns);
		this.ambientSpawns = Lists.newArrayList(base.ambientSpawns);
	}

	@Override
	public void decorate(World world, Random random, Vector32 pos) {
		this.delegate.decorator.decorate(world, random, this, pos);
	}

	@Override
	public void generate(World world, Random random, BlockAccess2 primer, int x, int z, double noise) {
		this.delegate.generate(world, random, primer, x, z, noise);
	}

	@Override
	public TickAction getRandomFeatureGenerator(Random random) {
		return this.delegate.getRandomFeatureGenerator(random);
	}
}
