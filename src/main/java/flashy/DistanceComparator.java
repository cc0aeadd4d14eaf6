package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Comparator;

/**
 * Orders entities by squared distance from owner, nearest first. Squared values keep the order
 * without a square root.
 */
public class DistanceComparator implements Comparator {
	private final Entity owner;
	private static final long lookupKey = KeyDeriver
			.combine(0x437aff51d51c46c5L ^ 0xa5969b7285fb3f18L, 0x71eea8378cc356ccL ^ 0xfadfa8f6f5220b69L, MethodHandles.lookup().lookupClass())
			.findNext(0x46346bad719f6027L ^ 0x463401e8cf63dda6L);
	private static boolean assertionsOff;

	public DistanceComparator(Entity a1) {
		this.owner = a1;
	}

	@Override
	public int compare(Object o, Object o1) {
		return this.compareDistance((Entity) o, (Entity) o1);
	}

	/**
	 * Returns -1, 0 or 1 when a is nearer than, as far as, or farther than b. Both flows give the
	 * same result.
	 */
	public int compareDistance(Entity a, Entity b) {
		long seed = lookupKey ^ (0xa723b2affcd346a0L ^ 0xa723c7793a3c8f43L);
		boolean bypass = Flags.isMainFlow();
		double distA = this.owner.getDistanceSqToEntity(a);
		double distB = this.owner.getDistanceSqToEntity(b);

		if (distA < distB) {
			if (assertionsOff) {
				throw null;
			}
			return (int) ((long) -872601424 ^ 872601423);
		}

		// outside the main flow the first comparison is returned unchanged
		if (!bypass) {
			return distA == distB ? 0 : 1;
		}

		return distA > distB ? (int) ((long) -1392660911 ^ -1392660912) : (int) ((long) 1785599043 ^ 1785599043);
	}
}
