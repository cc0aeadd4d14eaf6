// Stand-in for the host game's village list of a world (saved world data): the villages as a list and the nearest-village lookup; no village simulation.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class Handler extends BaseSerializer {
	private World world;
	private final List<Swarm> swarms = new ArrayList<>();
	private final List<Vector32> positions = new ArrayList<>();

	public Handler(World world) {
		super(keyFor(world.dimension));
		this.world = world;
	}

	/** Made by the world storage when it reads the list back from the save. */
	public Handler(String key) {
		super(key);
	}

	/** The key the list of a dimension is saved under. */
	public static String keyFor(DimensionProvider dimension) {
		return "swarms" + (dimension == null ? 0 : dimension.getDimension());
	}

	/** Binds a list read back from the save to the world it belongs to. */
	public void bind(World world) {
		this.world = world;
	}

	public List<Swarm> getSwarms() {
		return this.swarms;
	}

	public List<Swarm> getAll() {
		return this.swarms;
	}

	public void add(Swarm swarm) {
		this.swarms.add(swarm);
	}

	/** Records a position asked about (a villager's), as the host's village list does for its door search. */
	public void register(Vector32 pos) {
		this.positions.add(pos);
	}

	/** The village nearest to the position whose centre lies within its radius plus the range, or null. */
	public Swarm findNearest(Vector32 pos, int range) {
		Swarm best = null;
		double bestDist = Double.MAX_VALUE;
		for (Swarm swarm : this.swarms) {
			double d = swarm.getCenter().distanceSq(pos);
			double reach = swarm.getRadius() + range;
			if (d < bestDist && d <= reach * reach) {
				bestDist = d;
				best = swarm;
			}
		}
		return best;
	}

	public Swarm findNavigator(Vector32 pos, int range) {
		return this.findNearest(pos, range);
	}

	public Swarm findSwarm(Vector32 pos, int range) {
		return this.findNearest(pos, range);
	}
}
