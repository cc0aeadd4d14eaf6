// Stand-in for the host game's demo world: a server world whose settings are fixed.
package flashy;

public class DecodedConfigGenerator extends WorldServer {
	/** The demo world's settings: seed 0, survival, structures on, not hardcore, default world type. */
	public static final BlockState defaults = new BlockState(0L, GameMode.SURVIVAL, true, false, Tier.NONE);

	public DecodedConfigGenerator(Game server, WorkspaceStore store, CacheEntry info, int dimension, Profiler profiler) {
		super(server, store, info, dimension, profiler);
	}
}
