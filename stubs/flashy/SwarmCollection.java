// Stand-in for the host game's village list of a world: the villages as a list and the nearest-village lookup; no village simulation.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class SwarmCollection {
	private final World world;
	private final List<Swarm> swarms = new ArrayList<>();
	private final List<Vector32> positions = new ArrayList<>();

	public SwarmCollection(World world) {
		this.world = world;
	}

	public List<Swarm> getSwarms() {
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
