/*
 * A pathing goal for a LivingCreature that walks it toward a Stepper of the nearest Swarm.
 * shouldExecute picks a target, then plans a path to the target's anchor or, failing that, to a
 * waypoint toward it. startExecuting hands that path to the navigator, canContinueExecuting runs
 * while the target is still out of reach, and resetTask records the target in a bounded recent
 * list so later picks skip it. currentTarget and currentPath are written by shouldExecute and read
 * by the other methods, so it must succeed first.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TargetFollower extends Task2 {
	private static final String cipherKey2;
	private LivingCreature entity;
	private Stepper currentTarget;
	private Path currentPath;
	private double range;
	private boolean checkOccupied;
	// When set, the methods of this goal abort with a NullPointerException.
	public static boolean failOnUse;
	private List recentTargets;
	/**
	 * Seed fixed at class load through CachedNode. Each method XORs it into a local value, and the
	 * static initializer turns it into the key bytes.
	 */
	private static final long cipherKey = CachedNode.combine(0x18db355f0792e49fL ^ 0x22a6520e64639e8fL,
			0x5fe32b6f965950ffL ^ 0xcefccbe8186ec667L, MethodHandles.lookup().lookupClass())
			.findNext(0x768c70bc5cd55042L ^ 0x768cd5b9fc5b05abL);

	private static IllegalArgumentException wrapException(IllegalArgumentException exception) {
		return exception;
	}

	@Override
	public void startExecuting() {
		// Uses the path and range that the last successful shouldExecute stored.
		this.entity.getNavigator().setPath(this.currentPath, this.range);
	}

	private void trimRecentTargets() {
		long localKey = cipherKey ^ (0x68d801bbb69979aaL ^ 0x68d835dd2d71825bL);
		// Removes only the oldest entry per call, so the list shrinks by at most one each time
		// shouldExecute runs, while resetTask adds one per finished run.
		if (this.recentTargets.size() > (int) ((long) 1653468756 ^ 1653468763L)) {
			this.recentTargets.remove(0);
			if (failOnUse) {
				throw null;
			}
		}
	}

	public TargetFollower(LivingCreature entity, double range, boolean checkOccupied) {
		super();
		long localKey = cipherKey ^ (0xdc8100a4db48f537L ^ 0xdc813e20f1dd8694L);

		this.recentTargets = Lists.newArrayList();
		this.entity = entity;
		this.range = range;
		this.checkOccupied = checkOccupied;
		this.setMutexBits((int) ((long) -33220926 ^ -33220925L));
		// Required because shouldExecute casts the navigator to PathFollower. The message is the
		// text the static initializer decrypted.
		if (!(entity.getNavigator() instanceof PathFollower)) {
			throw new IllegalArgumentException(cipherKey2);
		}
	}

	@Override
	public boolean canContinueExecuting() {
		long localKey = cipherKey ^ (0x62b70150a54d68a8L ^ 0x62b727f4263ffbe8L);
		// Returns false once the navigator has no path.
		if (this.entity.getNavigator().noPath()) {
			return (int) ((long) 1801498543 ^ 1801498543L) != 0;
		} else {
			float reach = this.entity.width + 4.0F;
			// Returns true while the entity is farther than its width plus 4 from the anchor. For
			// width 0.6, reach is 4.6 and the squared limit is 21.16.
			if (this.entity.distanceSqTo(this.currentTarget.getAnchor()) > (double) (reach * reach)) {
				return (int) ((long) -1679704173 ^ -1679704174L) != 0;
			} else {
				return (int) ((long) -297410404 ^ -297410404L) != 0;
			}
		}
	}

	@Override
	public void resetTask() {
		long localKey = cipherKey ^ (0x2dd5307bb184931L ^ 0x2dd537ee21b16beL);
		// If a path remains and the entity is 4 or more blocks from the anchor (squared distance
		// at least 16), the goal returns without recording the target, so it can be chosen again.
		if (!this.entity.getNavigator().noPath()) {
			if (!(this.entity.distanceSqTo(this.currentTarget.getAnchor()) < 16.0D)) {
				return;
			}
			if (failOnUse) {
				throw null;
			}
		}
		// Reached when there is no path or the entity ended within 4 blocks, which marks the
		// target as visited.
		this.recentTargets.add(this.currentTarget);
		if (failOnUse) {
			throw null;
		}
	}

	private boolean wasRecentlyTargeted(Stepper stepper) {
		Iterator iterator = this.recentTargets.iterator();
		if (failOnUse) {
			throw null;
		}

		Stepper recent;
		do {
			if (!iterator.hasNext()) {
				return (int) ((long) 2087165337 ^ 2087165337L) != 0;
			}

			recent = (Stepper) iterator.next();
		} while (!stepper.getAnchor().equals(recent.getAnchor()));

		return (int) ((long) 901665720 ^ 901665721L) != 0;
	}

	@Override
	public boolean shouldExecute() {
		long localKey = cipherKey ^ (0x87044e690dd68c6L ^ 0x87001fa8aa0f3ceL);
		// When this flag is set, the daytime, swarm and null checks are skipped and the earlier
		// currentTarget is reused.
		boolean skipChecks = Flags.controlFlag();

		World world;
		this.trimRecentTargets();
		if (!skipChecks && this.checkOccupied) {
			if (failOnUse) {
				throw null;
			}
			world = this.entity.world;
			// With checkOccupied on, the goal never starts in daytime.
			if (world.isDaytime()) {
				if (failOnUse) {
					throw null;
				}
				return (int) ((long) 1181441173 ^ 1181441173L) != 0;
			}
		}

		world = this.entity.world;
		Swarm swarm = world.getSwarms().findNearest(new Vector32(this.entity),
				(int) ((long) -52541919 ^ -52541919L));
		if (!skipChecks) {
			if (swarm == null) {
				if (failOnUse) {
					throw null;
				}
				return (int) ((long) -2019771769 ^ -2019771769L) != 0;
			}
			// Returns null when every Stepper is either ranked out or recently visited, which
			// makes the next check return false.
			this.currentTarget = this.findBestTarget(swarm);
		}

		if (!skipChecks && this.currentTarget == null) {
			if (failOnUse) {
				throw null;
			}
			return (int) ((long) 2033386420 ^ 2033386420L) != 0;
		} else {
			PathFollower navigator = (PathFollower) this.entity.getNavigator();
			boolean wasNavigating = navigator.isNavigating();
			// Plans with the swimming flag cleared, then sets it to the value isNavigating
			// reported beforehand.
			navigator.setSwimming((int) ((long) 873435995 ^ 873435995L) != 0);
			this.currentPath = navigator.findPathTo(this.currentTarget.getAnchor());
			navigator.setSwimming(wasNavigating);
			if (!skipChecks && this.currentPath != null) {
				if (failOnUse) {
					throw null;
				}
				// A direct path is enough to start.
				return (int) ((long) -1749066453 ^ -1749066454L) != 0;
			}

			// No direct path: try a waypoint in the direction of the target
			Vec32 waypoint = TargetFinder2.pickTargetFrom((MovingEntity)this.entity,
					(int) ((long) 1191322082 ^ 1191322088L),
					(int) ((long) 362572577 ^ 362572582L),
					new Vec32(this.currentTarget.getAnchor().getX(),
							this.currentTarget.getAnchor().getY(),
							this.currentTarget.getAnchor().getZ()));
			if (!skipChecks) {
				if (waypoint == null) {
					if (failOnUse) {
						throw null;
					}
					return (int) ((long) 1087179077 ^ 1087179077L) != 0;
				}
				navigator.setSwimming((int) ((long) 1147714114 ^ 1147714114L) != 0);
				// Second attempt, toward the waypoint instead of the anchor.
				this.currentPath = this.entity.getNavigator().findPathTo(waypoint.x, waypoint.y, waypoint.z);
				navigator.setSwimming(wasNavigating);
			}

			// When skipChecks is set, the result depends only on whether a path was found.
			if (this.currentPath != null) {
				return (int) ((long) -1052606697 ^ -1052606698L) != 0;
			}

			return (int) ((long) 237349301 ^ 237349301L) != 0;
		}
	}

	// Decodes the byte sequence produced by the string cipher into characters.
	private static String decodeBytes(byte[] bytes) {
		int count = (int) ((long) 1348473817 ^ 1348473817L);
		char[] chars = new char[bytes.length];
		int index = (int) ((long) -1448748394 ^ -1448748394L);

		int length;
		for (length = bytes.length; index < length; ++index) {
			int lead;
			char ch;
			// The lead byte is read unsigned. Below the first bound it is a single character,
			// below the second it starts a two-byte character, and otherwise it starts a
			// three-byte one.
			if ((lead = (int) ((long) 1673983439 ^ 1673983280L) & bytes[index]) < (int) ((long) 815913314 ^ 815913378L)) {
				chars[count++] = (char) lead;
			} else if (lead < (int) ((long) 1476466887 ^ 1476466727L)) {
				ch = (char) ((char) (lead & (int) ((long) 1776472987 ^ 1776472964L)) << (int) ((long) 492169893 ^ 492169891L));
				++index;
				ch |= (char) (bytes[index] & (int) ((long) 1042331444 ^ 1042331403L));
				chars[count++] = ch;
			} else if (index < length - (int) ((long) 1941873464 ^ 1941873466L)) {
				ch = (char) ((char) (lead & (int) ((long) 772913922 ^ 772913933L)) << (int) ((long) -2067858855 ^ -2067858859L));
				++index;
				ch |= (char) (bytes[index] & (int) ((long) 756158319 ^ 756158288L)) << (int) ((long) -1081042791 ^ -1081042785L);
				++index;
				ch |= (char) (bytes[index] & (int) ((long) 1768512513 ^ 1768512574L));
				chars[count++] = ch;
			}
			if (failOnUse) {
				throw null;
			}
		}

		// Only the filled part of chars becomes the string.
		return new String(chars, (int) ((long) 909086806 ^ 909086806L),
				count);
	}

	private Stepper findBestTarget(Swarm swarm) {
		Stepper best = null;
		// This starting value is an upper bound. Candidates ranked at or above it are never
		// chosen.
		int bestIndex = (int) ((long) -966139390 ^ -1181344259L);
		Iterator iterator = swarm.getSteppers().iterator();
		if (failOnUse) {
			throw null;
		}

		while (true) {
			Stepper candidate;
			int candidateIndex;
			do {
				if (!iterator.hasNext()) {
					return best;
				}

				candidate = (Stepper) iterator.next();
				// Ranks each Stepper by indexOf at the entity's floored block position. The loop
				// keeps the lowest rank, and on ties the earlier candidate stays because the
				// comparison is strict.
				candidateIndex = candidate.indexOf(FastMath.floorDouble(this.entity.posX),
						FastMath.floorDouble(this.entity.posY),
						FastMath.floorDouble(this.entity.posZ));
			} while (candidateIndex >= bestIndex
					|| this.wasRecentlyTargeted(candidate));

			if (failOnUse) {
				throw null;
			}
			best = candidate;
			bestIndex = candidateIndex;
		}
	}

	/**
	 * The unchecked generic cast lets any Throwable, checked ones included, leave without being
	 * declared. The return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Decrypts the message string with a DES key derived from cipherKey.
	static {
		try {
			long keyBits = cipherKey ^ (0x359d220486a5ecd9L ^ 0x359d2f0843843358L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) 486584271 ^ 486584269L);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) 1822595222 ^ 1822595230L)];
			// The first key byte takes the top bits of keyBits, and the loop fills each later byte
			// from the next lower bits by shifting left and then shifting back unsigned.
			keyBytes[(int) ((long) 1843385387 ^ 1843385387L)] = (byte) ((int) (
					keyBits >>> (int) ((long) -1173736954 ^ -1173736898L)));

			for (int position = (int) ((long) 1231022530 ^ 1231022531L); position < (int) ((long) 2024054494 ^ 2024054486L); ++position) {
				keyBytes[position] = (byte) ((int) (keyBits
						<< position * (int) ((long) 490820913 ^ 490820921L) >>> (int) ((long) -764065138 ^ -764065098L)));
				if (failOnUse) {
					throw null;
				}
			}

			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) 1885430993 ^ 1885431001L)]));
			int allBits = (int) ((long) 298787506 ^ -298787507L);
			if (failOnUse) {
				throw null;
			}
			// The decrypted bytes go through decodeBytes, and the interned result becomes the
			// constructor's exception message.
			String message = decodeBytes(cipher.doFinal(""
					.getBytes("ISO-8859-1"))).intern();
			if (failOnUse) {
				throw null;
			}
			cipherKey2 = message;
			if (failOnUse) {
				throw null;
			}
		} catch (Throwable thrown) {
			// Any failure, including the crypto provider's checked exceptions, propagates
			// unchanged from class initialization.
			throw rethrow(thrown);
		}
	}
}
