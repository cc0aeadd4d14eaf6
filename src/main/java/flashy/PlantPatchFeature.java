/*
 * Scatters one fixed block state around a position: bind stores the selector and builds that state
 * once, and each tick makes 64 random tries, placing it wherever the spot is air and the selector
 * accepts it there.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PlantPatchFeature extends TickAction {
	private BindingState state;
	private static final long seed = CachedNode.combine(0x9717cd3721f54fa5L ^ 0xece72f291c2708d8L, 0xf1bcc99586248c5aL ^ 0x7155fa201336ff53L, MethodHandles.lookup().lookupClass()).findNext(0x6c766d421b8d8dc3L ^ 0x6c76bd316c2ad98eL);
	public static boolean assertionsDisabled;
	private AbstractModeSelector source;

	public void bind(AbstractModeSelector source, ModeSlot state) {
		this.source = source;
		// The placed state is the selector's default state with the given slot value applied, so
		// it is built once here and reused on every tick.
		this.state = source.defaultState().withValue(source.getSlots(), state);
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		long key = seed ^ (0xfd24dae0933ef320L ^ 0xfd24cb298cd3fdc4L);
		boolean skip = Flags.skipChecks();
		for (int i = 0; i < 64; ++i) {
			// Each offset is the difference of two draws, so x and z fall in -7..7 and y in -3..3,
			// clustering near zero; for example, draws of 5 and 2 give +3.
			Vector32 pos1 = pos.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
			boolean flag = world.isAir(pos1);
			// in skip mode nothing is placed
			if (!skip && flag) {
				if (assertionsDisabled) {
					throw null;
				}
				// In a capped dimension the spot must also lie below y 255.
				if ((!world.dimension.isCapped() || pos1.getY() < 255) && source.canBlockStay(world, pos1, this.state)) {
					world.setState(pos1, state, 2);
				}
			}
		}
		return true;
	}

	public PlantPatchFeature(AbstractModeSelector source, ModeSlot state) {
		bind(source, state);
	}
}
