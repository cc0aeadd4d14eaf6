// Stand-in for the host game's village: centre, radius, door and villager counts, reputation scores and tracked aggressors as values; no village simulation.
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Swarm {
	private final Vector32 center;
	private final int radius;
	private final List<Stepper> steppers = new ArrayList<>();
	private final List<Entity2> tracked = new ArrayList<>();
	private final Map<Object, Integer> scores = new HashMap<>();
	private int defaultScore;
	private int count;
	private int size;
	private boolean stale;
	private boolean snapshot;

	public Swarm(Vector32 center, int radius) {
		this.center = center;
		this.radius = radius;
	}

	public Vector32 getCenter() {
		return this.center;
	}

	public int getRadius() {
		return this.radius;
	}

	public boolean contains(Vector32 pos) {
		return this.center.distanceSq(pos) < (double) (this.radius * this.radius);
	}

	public int getScore(Object key) {
		Integer score = this.scores.get(key);
		return score != null ? score : this.defaultScore;
	}

	public int addScore(Object key, int delta) {
		int score = this.getScore(key) + delta;
		this.scores.put(key, score);
		return score;
	}

	public void updateScores(int score) {
		this.defaultScore = score;
	}

	public void markSnapshot() {
		this.snapshot = true;
	}

	public void track(Entity2 entity) {
		if (!this.tracked.contains(entity)) {
			this.tracked.add(entity);
		}
	}

	/** The tracked entity nearest to the given one, or null. */
	public Entity2 nearestTracked(Entity2 from) {
		Entity2 best = null;
		double bestDist = Double.MAX_VALUE;
		for (Entity2 e : this.tracked) {
			double d = e.getDistanceSqToEntity(from);
			if (d < bestDist) {
				bestDist = d;
				best = e;
			}
		}
		return best;
	}

	/** The tracked player nearest to the given entity, or null. */
	public Entity2 nearestTarget(Entity2 from) {
		Entity2 best = null;
		double bestDist = Double.MAX_VALUE;
		for (Entity2 e : this.tracked) {
			double d = e.getDistanceSqToEntity(from);
			if (e instanceof Player2 && d < bestDist) {
				bestDist = d;
				best = e;
			}
		}
		return best;
	}

	public void addStepper(Stepper stepper) {
		this.steppers.add(stepper);
	}

	/** The door whose anchor is nearest to the position, or null. */
	public Stepper getNearestStepper(Vector32 pos) {
		Stepper best = null;
		double bestDist = Double.MAX_VALUE;
		for (Stepper s : this.steppers) {
			double d = s.getAnchor().distanceSq(pos);
			if (d < bestDist) {
				bestDist = d;
				best = s;
			}
		}
		return best;
	}

	public boolean isStale() {
		return this.stale;
	}

	public void setStale(boolean stale) {
		this.stale = stale;
	}

	public int size2() {
		return this.size;
	}

	public int getCount() {
		return this.count;
	}


	public List<Stepper> getSteppers() {
		return this.steppers;
	}

	public Stepper nearestMemberByCost(Vector32 pos) {
		return this.getNearestStepper(pos);
	}


	private int doorAge;

	public int getDoorCount() {
		return this.steppers.size();
	}

	public int getDoorAge() {
		return this.doorAge;
	}

	public int getVillagerCount() {
		return this.count;
	}
}
