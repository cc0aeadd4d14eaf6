// Stand-in for the host game's spawn-placement check: whether a mob of a placement kind may stand at a spot (solid ground below, the spot and the block above it not solid).
package flashy;

public final class Validator {
	private Validator() {
	}

	public static boolean canSpawnAt(LivingCreature.Rule rule, World world, Vector32 pos) {
		return world.isSolidAt(pos.down()) && !world.isSolidAt(pos) && !world.isSolidAt(pos.up());
	}
}
