package flashy;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

/**
 * Picks the nearest entity of targetClass that passes targetFilter and hands it to the owner as
 * its attack target.
 */
public class NearestAttackableTargetGoal extends TargetSelectorGoal {
	private static final long lookupKey = KeyDeriver
			.combine(0x1b7483ca10dd3840L ^ 0x473e8762f4465ed2L, 0x67b11ba2181c6fd1L ^ 0xcd13ba8f082d681fL, MethodHandles.lookup().lookupClass())
			.findNext(0x8f1f11ee2cd566L ^ 0x8fcb0bc09a8f5aL);
	public static boolean assertionsDisabled;

	protected final Class targetClass;
	private final int chance;

	protected final DistanceComparator comparator;

	protected Predicate targetFilter;
	protected Entity2 target;

	/**
	 * Defaults: second flag false, a scan chance of 10 and no extra predicate.
	 */
	public NearestAttackableTargetGoal(MovingEntity p, Class c, boolean z) {
		this(p, c, z, (int) ((long) -1131892852 ^ -1131892852) != 0);
	}

	public NearestAttackableTargetGoal(MovingEntity p, Class c, boolean z, boolean z1) {
		this(p, c, (int) ((long) -220696863 ^ -220696853), z, z1, null);
	}

	/**
	 * chance sets the odds of scanning on each call; at zero or below every call scans. Mutex bits
	 * are set to 1.
	 */
	public NearestAttackableTargetGoal(MovingEntity p, Class a1, int chance, boolean z, boolean z1, Predicate predicate) {
		super(p, z, z1);

		this.targetClass = a1;
		this.chance = chance;
		this.comparator = new DistanceComparator(p);
		this.setMutexBits((int) ((long) -1100199641 ^ -1100199642));
		this.targetFilter = new Predicate() {
			private static final long lookupKey = KeyDeriver
					.combine(0x1fdbdd78bc37433eL ^ 0x4dd2593558b618fcL, 0xc26665df42a68ed7L ^ 0xc0aed5ec52ab7583L, MethodHandles.lookup().lookupClass())
					.findNext(0x1a27ac8d2b6a8d7eL ^ 0x1a2722d9bfc4233dL);
			private static boolean assertionsOff;
			final NearestAttackableTargetGoal owner = NearestAttackableTargetGoal.this;
			private final Predicate delegate = predicate;

			@Override
			public boolean apply(Object o) {
				return this.matches((Entity2) o);
			}

			// The delegate is checked first, and a null delegate accepts every entity. Only
			// players get the reach check; other classes rely on the box search in shouldExecute.
			public boolean matches(Entity2 v) {
				long seed = lookupKey ^ (0x830060822f771e37L ^ 0x83001c393725972eL);
				boolean bypass = Flags.isAltFlow();

				// the alternate flow leaves the decision to the delegate alone
				if (bypass) {
					return this.delegate.apply((Object) v);
				}

				if (!(this.delegate == null ? true : this.delegate.apply((Object) v))) {
					if (assertionsOff) {
						throw null;
					}
					return false;
				}

				if (v instanceof Player2) {
					if (assertionsOff) {
						throw null;
					}
					double range = this.owner.getTargetDistance();

					if (v.isSneaking()) {
						if (assertionsOff) {
							throw null;
						}
						// Sneaking cuts reach to 80%, so 16 becomes 12.8.
						range *= 0.800000011920929D;
					}

					if (v.isInvisible()) {
						if (assertionsOff) {
							throw null;
						}

						float bm = ((Player2) v).getArmorVisibility();

						// The floor keeps invisible players detectable at close range: at
						// visibility 0 the factor is 0.7 × 0.1 = 0.07, so a reach of 16 becomes
						// about 1.12.
						if (bm < 0.1F) {
							if (assertionsOff) {
								throw null;
							}

							bm = 0.1F;
						}

						range *= (double) (0.7F * bm);
					}

					double d = v.getDistanceToEntity((Entity) this.owner.owner);

					if (d > range) {
						if (assertionsOff) {
							throw null;
						}
						return (int) ((long) -1052796159 ^ -1052796159) != 0;
					}
				}

				return this.owner.canAttack(v, (int) ((long) 1380762530 ^ 1380762530) != 0);
			}
		};
	}

	@Override
	public void startExecuting() {
		// The target chosen in shouldExecute reaches the owner before the base start logic runs.
		this.owner.setAttackTarget(this.target);
		super.startExecuting();
	}

	@Override
	public boolean shouldExecute() {
		long seed = lookupKey ^ (0x7365813e7218f805L ^ 0x7365fe9085d20333L);
		boolean bypass = Flags.isAltFlow();

		// With chance 10, nextInt(10) skips about nine of ten calls. The chance > 0 test keeps a
		// zero from reaching nextInt, which would throw.
		if (!bypass && this.chance > 0 && this.owner.getRNG().nextInt(this.chance) != 0) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) 2036628437 ^ 2036628437) != 0;
		} else {
			double range = this.getTargetDistance();
			// The box grows by range on both horizontal axes but by only 4 vertically.
			List targets = this.owner.worldObj.getEntitiesWithinAABB(this.targetClass, this.owner.getEntityBoundingBox().expand(range, 4.0D, range),
					Predicates.and(this.targetFilter, Predicates2.activeFilter));

			// Ascending squared distance puts the nearest candidate at index 0.
			Collections.sort(targets, this.comparator);

			if (bypass) {
				return targets.isEmpty();
			}

			if (!targets.isEmpty()) {
				this.target = (Entity2) targets.get((int) ((long) -1410582060 ^ -1410582060));
				return (int) ((long) 1513952392 ^ 1513952393) != 0;
			} else {
				if (assertionsDisabled) {
					throw null;
				}
				return (int) ((long) -1990629092 ^ -1990629092) != 0;
			}
		}
	}
}
