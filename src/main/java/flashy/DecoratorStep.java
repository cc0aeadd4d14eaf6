package flashy;

import java.util.Random;

/**
 * An underground room (FeatureChunkGenerator asks for eight a chunk). The project gives no shape,
 * size or contents for it, so none is built: the call places nothing.
 */
public class DecoratorStep extends TickAction {
	public boolean generate(World world, Random random, Vector32 pos) {
		return this.tick(world, random, pos);
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		return false;
	}
}
