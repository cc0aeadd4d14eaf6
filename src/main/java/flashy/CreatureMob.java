/*
 * Runs a hopping mob whose moves happen in timed phases, with a hostile variant 99. Each tick,
 * updateAnimation picks a BehaviorState and counts down cooldown and wanderTimer. On the ground it
 * calls beginPhase, which starts the jump, sets speed and sound, and loads the phase counters.
 * tickEntity advances those counters and broadcasts event 1 when a phase starts, and
 * handleEntityEvent restarts the receiving side's counters for getProgress. The variant lives in
 * data watcher slot 18 and is saved through NBT. Sound, name and NBT key strings come from
 * per-site methods that link a MutableCallSite once through LinkageCell and then read
 * decryptString's cached DES-decrypted table.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CreatureMob extends AbstractTimedMob {

	/**
	 * Phase that supplies the cooldown length and jump motion; updateAnimation resets it to HOP or
	 * SPRINT each tick unless it is ATTACK, and applyStateFlags(false, ...) turns ATTACK back into
	 * HOP.
	 */
	private BehaviorState currentState;
	/**
	 * Kept so that setVariant(99) can remove this same goal instance from tasks.
	 */
	private SpawnGoal avoidGoal;
	/**
	 * Mirrors the active flag last passed to applyStateFlags, read through getPathing.
	 */
	private boolean pathing;
	/**
	 * Holds onGround from the previous updateAnimation, so a landing (onGround true, nearTarget
	 * false) is handled once rather than every tick spent on the ground.
	 */
	private boolean nearTarget;
	/**
	 * Phase counters: ticksTotal of 0 means no phase is running, and tickEntity clears both once
	 * ticksElapsed reaches ticksTotal.
	 */
	private int ticksElapsed = 0;
	private int ticksTotal = 0;
	/**
	 * Ticks until the next leap; refilled from the current state on landing and reduced by one per
	 * updateAnimation down to 0.
	 */
	private int cooldown;
	/**
	 * Set to 100 by spawnCluster and reduced by a random 0, 1 or 2 per tick, clamped at 0; it is
	 * persisted in NBT and isIdleDone reports whether it has reached 0.
	 */
	private int wanderTimer;
	private Player2 rider;
	/**
	 * Base value that methods XOR with their own constant to form a local key; attackEntityAsMob
	 * and setVariant fold that key into the seed passed to a string site.
	 */
	private static final long keyMask = StringKeys.create(0xe59187b07a7e7f71L ^ 0xad979b8e82f553b5L,
			0x78d24f06ce3bdbe7L ^ 0xe571eaea0ec6bb50L, MethodHandles.lookup().lookupClass())
			.derive(0x9fa48fea06ec80aaL ^ 0x9fa423007c2029deL);
	/**
	 * Starts false; whenever it is true, the guarded branches throw instead of continuing.
	 */
	public static boolean debugFlag = false;
	/**
	 * Encrypted entries produced by the static initializer, indexed by the slot decryptString
	 * computes.
	 */
	private static final String[] stringTable;
	/**
	 * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and
	 * IvParameterSpec, created the first time the thread calls decryptString.
	 */
	private static final Map cipherCache;
	/**
	 * Decrypted strings by table slot; a null entry means that slot has not been decrypted yet.
	 */
	private static final String[] stringCache;

	// Decrypts the encoded string table once at class load.
	static {
		try {
			cipherCache = new HashMap<>((int) ((long) 1752302487 ^ 1752302490));
			// The initializer key is keyMask XORed with a fixed constant and must match the key
			// the table was encrypted with.
			long key = keyMask ^ (0x59874f2ed15dafccL ^ 0x59872d0d4fa1435dL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1514324094 ^ -1514324096);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) -1198569509 ^ -1198569517)];
			// keyBytes is filled from successive bit ranges of key, one byte per index, with the
			// first byte taken from the high end.
			keyBytes[(int) ((long) 565241952 ^ 565241952)] = (byte) (int) (key >>> (int) ((long) -1956087460 ^ -1956087452));
			int i = (int) ((long) -478049032 ^ -478049031);
			while (i < (int) ((long) -618143012 ^ -618143020)) {
				keyBytes[i] = (byte) (int) (key << i * (int) ((long) 869498541 ^ 869498533)
						>>> (int) ((long) -420145657 ^ -420145601));
				i++;
				if (debugFlag) {
					throw null;
				}
			}
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) -1702772633 ^ -1702772625)]));
			String[] decodedTable = new String[(int) ((long) 1271946889 ^ 1271946883)];
			int tableIndex = (int) ((long) -1441254901 ^ -1441254901);
			String decodedString = "";
			int segmentOffset = "".length();
			int charCode = (int) ((long) 709416104 ^ 709416072);
			int byteIndex = (int) ((long) 1973879087 ^ -1973879088);
			// Each pass reads a segment whose length is charCode, decrypts and decodes it, interns
			// it and stores it at the next tableIndex; the char right after a segment gives the
			// next segment's length.
			decode: while (true) {
				byteIndex++;
				String encodedSegment = decodedString.substring(byteIndex, byteIndex + charCode);
				int phase = (int) ((long) -2012575447 ^ 2012575446);
				if (debugFlag) {
					throw null;
				}
				do {
					String decryptedText = decodeUtf(cipher.doFinal(encodedSegment.getBytes("ISO-8859-1"))).intern();
					switch (phase) {
						case 0:
							decodedTable[tableIndex++] = decryptedText;
							if ((byteIndex += charCode) < segmentOffset) {
								charCode = decodedString.charAt(byteIndex);
								if (debugFlag) {
									throw null;
								}
								break;
							}
							// Phase 0 is the last source, so once its offset passes the end the
							// filled table is published and the decrypt cache is sized.
							stringTable = decodedTable;
							stringCache = new String[(int) ((long) -1175101522 ^ -1175101532)];
							if (debugFlag) {
								throw null;
							}
							break decode;
						default:
							decodedTable[tableIndex++] = decryptedText;
							if ((byteIndex += charCode) < segmentOffset) {
								charCode = decodedString.charAt(byteIndex);
								if (debugFlag) {
									throw null;
								}
								continue decode;
							}
							// The default phase moves on to a second source by resetting the
							// string, offset, length and index before the phase switches to 0.
							decodedString = "";
							segmentOffset = "".length();
							charCode = (int) ((long) -275650409 ^ -275650417);
							byteIndex = (int) ((long) -269588608 ^ 269588607);
							break;
					}
					byteIndex++;
					encodedSegment = decodedString.substring(byteIndex, byteIndex + charCode);
					phase = (int) ((long) 1921389009 ^ 1921389009);
				} while (!debugFlag);
				throw null;
			}
		} catch (Throwable t) {
			// rethrow throws t unchanged through an unchecked cast, so checked exceptions leave
			// here without being declared or wrapped.
			throw rethrow(t);
		}
	}

	/**
	 * Returns its argument, so each "throw wrapError(e)" rethrows the same GameException.
	 */
	private static GameException wrapError(GameException p0) {
		return p0;
	}

	// Decrypts one string table entry with a key taken from the seed; results are cached.
	private static String decryptString(int index, long seed) {
		try {
			// The slot mixes index with low bits of seed and a constant, so one index paired with
			// different seeds reaches different slots.
			int lookupKey = index ^ (int) (seed & (0x11ccdc832aa3433L ^ 0x11ccdc832aa4bccL))
					^ (int) ((long) -2087824828 ^ -2087833959);
			if (stringCache[lookupKey] == null) {
				// Each thread gets its own cipher objects, because Cipher.init and doFinal change
				// the instance's state.
				Long threadId = Thread.currentThread().getId();
				Object[] cipherContext = (Object[]) cipherCache.get(threadId);
				if (cipherContext == null) {
					try {
						cipherContext = new Object[(int) ((long) 841118675 ^ 841118672)];
						cipherContext[(int) ((long) 1319171760 ^ 1319171760)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherContext[(int) ((long) -733791275 ^ -733791276)] = SecretKeyFactory.getInstance("DES");
						cipherContext[(int) ((long) -935476923 ^ -935476921)] = new IvParameterSpec(new byte[(int) ((long) 425629521
								^ 425629529)]);
						cipherCache.put(threadId, cipherContext);
					} catch (Exception e) {
						throw new RuntimeException("flashy/rE", e);
					}
					if (debugFlag) {
						throw null;
					}
				}
				// Builds the DES key from seed with the same byte layout the static initializer
				// uses for its key.
				byte[] keyBytes = new byte[(int) ((long) -1555323681 ^ -1555323689)];
				keyBytes[(int) ((long) 129082797 ^ 129082797)] = (byte) (int) (seed >>> (int) ((long) 1935994511 ^ 1935994551));
				int i = (int) ((long) -809877781 ^ -809877782);
				while (i < (int) ((long) 1976640905 ^ 1976640897)) {
					keyBytes[i] = (byte) (int) (seed << i * (int) ((long) 452615554 ^ 452615562)
							>>> (int) ((long) -1163289617 ^ -1163289641));
					i++;
					if (debugFlag) {
						throw null;
					}
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cipherContext[(int) ((long) -890937930 ^ -890937929)]).generateSecret(keySpec);
				((Cipher) cipherContext[(int) ((long) -393132988 ^ -393132988)])
						.init((int) ((long) 2127775671 ^ 2127775669), secretKey,
						(IvParameterSpec) cipherContext[(int) ((long) -631278716 ^ -631278714)]);
				// ISO-8859-1 turns each char into a single byte, giving back the ciphertext bytes
				// that were stored as chars.
				byte[] encrypted = stringTable[lookupKey].getBytes("ISO-8859-1");
				stringCache[lookupKey] = decodeUtf(((Cipher) cipherContext[(int) ((long) -591045201 ^ -591045201)]).doFinal(encrypted));
			}
			return stringCache[lookupKey];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Static entry point to the private isIdleDone for code that holds a CreatureMob.
	 */
	static boolean checkIdle(CreatureMob e) {
		return e.isIdleDone();
	}

	// Decodes the one-, two- and three-byte character encoding of the decrypted strings.
	private static String decodeUtf(byte[] encoded) {
		int charPos = (int) ((long) 2139206828 ^ 2139206828);
		int length;
		// One char per byte is an upper bound, since every char takes at least one byte; charPos
		// records how many chars were actually written.
		char[] decoded = new char[length = encoded.length];
		int byteIndex = (int) ((long) -357387196 ^ -357387196);
		while (byteIndex < length) {
			int currentByte;
			// Masking turns the signed byte into its unsigned value before it is compared against
			// the lead-byte ranges.
			if ((currentByte = (int) ((long) -2033331035 ^ -2033331110) & encoded[byteIndex]) < (int) ((long) 14441993 ^ 14442185)) {
				decoded[charPos++] = (char) currentByte;
				if (debugFlag) {
					throw null;
				}
			} else if (currentByte < (int) ((long) 129990642 ^ 129990418)) {
				char high = (char) ((char) (currentByte & (int) ((long) 488847819 ^ 488847828))
						<< (int) ((long) 1520090678 ^ 1520090672));
				byteIndex++;
				char combined = (char) (high | (char) (encoded[byteIndex] & (int) ((long) 2064336458 ^ 2064336501)));
				decoded[charPos++] = combined;
				if (debugFlag) {
					throw null;
				}
			} else if (byteIndex < length - (int) ((long) -1472711749 ^ -1472711751)) {
				char high = (char) ((char) (currentByte & (int) ((long) -678301372 ^ -678301365))
						<< (int) ((long) 2137804017 ^ 2137804029));
				byteIndex++;
				char middle = (char) (high
						| (char) (encoded[byteIndex] & (int) ((long) 770280436 ^ 770280395)) << (int) ((long) 343667984 ^ 343667990));
				byteIndex++;
				char combined = (char) (middle | (char) (encoded[byteIndex] & (int) ((long) 1697038452 ^ 1697038411)));
				decoded[charPos++] = combined;
			}
			byteIndex++;
			if (debugFlag) {
				throw null;
			}
		}
		return new String(decoded, (int) ((long) 1676730661 ^ 1676730661), charPos);
	}

	/**
	 * Sets yaw in degrees from atan2(dz, dx) minus 90: a target straight along +Z gives 90 - 90 =
	 * 0, and one along +X gives 0 - 90 = -90.
	 */
	private void faceTarget(double d1, double d2) {
		rotationYaw = (float) (FastMath.atan2(d2 - posZ, d1 - posX) * 180.0 / 3.141592653589793) - 90.0f;
	}

	/**
	 * Reads slot 18, which initDataWatchers registers; because the value is a signed byte, stored
	 * values above 127 read back negative.
	 */
	public int getVariant() {
		return dataWatcher.getByte(18);
	}

	/**
	 * Blends the current tick with partialTicks: with ticksTotal 10, ticksElapsed 5 and
	 * partialTicks 0.5, it returns 5.5 / 10 = 0.55. It returns 0 when no phase is running, so
	 * there is no division by zero.
	 */
	public float getProgress(float partialTicks) {
		long key = keyMask ^ (0x78de2d99c6b78c7eL ^ 0x78de2f80c50b946dL);
		if (this.ticksTotal == 0) {
			if (debugFlag) {
				throw null;
			}
			return 0.0f;
		}
		return (this.ticksElapsed + partialTicks) / this.ticksTotal;
	}

	public CreatureMob(World world) {
		super(world);
		this.pathing = false;
		this.nearTarget = false;
		this.cooldown = 0;
		this.currentState = BehaviorState.HOP;
		this.wanderTimer = 0;
		this.rider = null;
		setSize(0.6f, 0.7f);
		// The jump helper is an ActivatableTask whose active flag clearFlag and syncFlagToGoal
		// switch on and off.
		this.jumpHelper = new ActivatableTask(this, this);
		this.moveHelper = new StopTask(this);
		((PathFollower) getNavigator()).setAvoidDanger(true);
		this.navigator.setScale(2.5f);
		this.tasks.add(1, new FloatGoal(this));
		this.tasks.add(1, new MoveToGoal(this, 1.33));
		this.tasks.add(2, new TemptGoal(this, 1.0, Items.primaryFood, false));
		this.tasks.add(2, new TemptGoal(this, 1.0, Items.secondaryFood, false));
		this.tasks.add(2, new TemptGoal(this, 1.0, ItemStack.fromBlock(Blocks.foodBlock), false));
		this.tasks.add(3, new RandomStrollGoal(this, 0.8));
		this.tasks.add(5, new FeedGoal(this));
		this.tasks.add(5, new MoveToTargetGoal(this, 0.6));
		this.tasks.add(11, new NearestTargetGoal2(this, Player2.class, 10.0f));
		// Stored in a field so that setVariant(99) can swap it for the hostile goals.
		this.avoidGoal = new SpawnGoal(this, EntityAnimal.class, 16.0f, 1.33, 1.33);
		this.tasks.add(4, this.avoidGoal);
		// Starts with zero speed on both navigator and move helper until a phase sets a real
		// speed.
		applySpeed(0.0);
	}

	protected int getMaxCooldown() {
		return this.currentState.getCooldown();
	}

	/**
	 * Returns 0.5 while moving to a point more than half a block up (posY 64 with target Y 65
	 * qualifies); otherwise it returns the current state's jump motion.
	 */
	@Override
	protected float getSpeedFactor2() {
		long key = keyMask ^ (0x7c80deea07002136L ^ 0x7c80c151444e56f0L);
		try {
			if (this.moveHelper.isActive() && this.moveHelper.getTargetY() > this.posY + 0.5) {
				if (debugFlag) {
					throw null;
				}
				return 0.5f;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		return this.currentState.getJumpMotion();
	}

	private void syncFlagToGoal() {
		((ActivatableTask) this.jumpHelper).setActive(false);
	}

	/**
	 * True only when wanderTimer is exactly 0; updateAnimation clamps negative values up to 0.
	 */
	private boolean isIdleDone() {
		long key = keyMask ^ (0x31456e047836726dL ^ 0x31454fd19cae6325L);
		try {
			if (this.wanderTimer == 0) {
				return true;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		return false;
	}

	private void clearFlag() {
		((ActivatableTask) this.jumpHelper).setActive(true);
	}

	private void refreshCooldown() {
		this.cooldown = getMaxCooldown();
	}

	/**
	 * Runs on landing: refills the cooldown from the current state, then deactivates the jump
	 * helper.
	 */
	private void refreshState() {
		refreshCooldown();
		syncFlagToGoal();
	}

	/**
	 * Each sound getter passes a fixed index and a seed built from constants and keyMask to its
	 * own site, which resolves the string on first use.
	 */
	@Override
	protected String getLivingSound() {
		return livingSoundSite((int) ((long) 1886148560 ^ 1886146001),
				0x68d73a40d1b0d6a0L ^ 0x798b739e8563cdb9L ^ (keyMask ^ (0xd856ff9cc50a2778L ^ 0xd856a4144637a807L)));
	}

	@Override
	protected String getHurtSound() {
		return hurtSoundSite((int) ((long) -530006118 ^ -530020601),
				0x38b84c7a933be3e6L ^ 0x7957bfc6e20dbb90L ^ (keyMask ^ (0x7869824fe6365857L ^ 0x7869ab4d8a8e36daL)));
	}

	@Override
	protected String getDeathSound() {
		return deathSoundSite((int) ((long) 668532044 ^ 668514641),
				0x3cde02e98ca845cL ^ 0x1247f77a9f26c4d7L ^ (keyMask ^ (0x43ef3ecbd9526ad2L ^ 0x43ef006fae9ce028L)));
	}

	/**
	 * Called by applyStateFlags each time a jump starts.
	 */
	protected String getJumpSound() {
		return jumpSoundSite((int) ((long) -890467493 ^ -890456578),
				0x25c952353b03ddfL ^ 0x7918e50c4cdb1f97L ^ (keyMask ^ (0xfccb115dcefb35c7L ^ 0xfccb3907b0ab2740L)));
	}

	@Override
	protected void registerAttributes() {
		super.registerAttributes();
		getAttribute(AttributeSerializer.maxHealth).setScale(10.0);
		getAttribute(AttributeSerializer.movementSpeed).setScale(0.3f);
	}

	@Override
	protected void dropLoot(boolean attackedByPlayer, int lootingLevel) {
		// Hide count is nextInt(2) + nextInt(1 + lootingLevel): with looting 2 that is 0 or 1 plus
		// 0 to 2, giving 0 to 3 items.
		int hideCount = this.random.nextInt(2) + this.random.nextInt(1 + lootingLevel);
		int i = 0;
		if (debugFlag) {
			throw null;
		}
		while (i < hideCount) {
			dropItems(Items.hide, 1);
			++i;
		}
		// Zero or one meat item, cooked while the mob is burning and raw otherwise.
		int meatCount = this.random.nextInt(2);
		int j = 0;
		if (debugFlag) {
			throw null;
		}
		while (j < meatCount) {
			if (isBurning()) {
				dropItems(Items.cookedMeat, 1);
				if (debugFlag) {
					throw null;
				}
			} else {
				dropItems(Items.rawMeat, 1);
			}
			++j;
		}
	}

	/**
	 * Event 1 comes from tickEntity's broadcast when a phase starts; it restarts this side's
	 * counters with a fixed 10-tick length for getProgress, and any other event goes to the
	 * superclass.
	 */
	@Override
	public void handleEntityEvent(byte b) {
		long key = keyMask ^ (0x2afb32b89c4784a6L ^ 0x2afb4e02044f1605L);
		try {
			if (b == 1) {
				spawnRunningParticles();
				this.ticksTotal = 10;
				this.ticksElapsed = 0;
				if (debugFlag) {
					throw null;
				}
				return;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		super.handleEntityEvent(b);
	}

	/**
	 * Always makes a new CreatureMob. With a CreatureMob partner, the child takes either parent's
	 * variant with equal chance; with any other partner it is returned without setVariant, so it
	 * keeps its initial variant.
	 */
	@Override
	public CreatureMob findTarget(AirBreathingEntity other) {
		long key = keyMask ^ (0x970117f12a6d592L ^ 0x9704092ba79a3c2L);
		CreatureMob child = new CreatureMob(this.world);
		int variant;
		try {
			if (!(other instanceof CreatureMob)) {
				return child;
			}
			if (this.random.nextBoolean()) {
				if (debugFlag) throw null;
				variant = this.getVariant();
				if (debugFlag) throw null;
			}
			else {
				variant = ((CreatureMob) other).getVariant();
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		child.setVariant(variant);
		return child;
	}

	@Override
	public void updateAnimation() {
		long key = keyMask ^ (0x94f0f90d79ac0698L ^ 0x94f0f0cc3f3c7654L);
		boolean flag = Flags.isFlagged();
		if (flag) {
			// With the world flag set, only the jump helper is kept active while cooling down.
			if (cooldown != 0 && !((ActivatableTask) jumpHelper).isReady()) {
				clearFlag();
				if (debugFlag) {
					throw null;
				}
			}
			nearTarget = onGround;
			return;
		}
		// A move speed above 0.8 selects SPRINT; otherwise HOP replaces any state except ATTACK,
		// so a running attack leap keeps its state.
		if (moveHelper.getSpeed() > 0.8) {
			if (debugFlag) {
				throw null;
			}
			setPhase(BehaviorState.SPRINT);
		} else {
			if (debugFlag) {
				throw null;
			}
			if (currentState != BehaviorState.ATTACK) {
				if (debugFlag) {
					throw null;
				}
				setPhase(BehaviorState.HOP);
				if (debugFlag) {
					throw null;
				}
			}
		}
		if (cooldown > 0) {
			if (debugFlag) {
				throw null;
			}
			--cooldown;
			if (debugFlag) {
				throw null;
			}
		}
		if (wanderTimer > 0) {
			if (debugFlag) {
				throw null;
			}
			wanderTimer -= random.nextInt(3);
			if (debugFlag) {
				throw null;
			}
			if (wanderTimer < 0) {
				if (debugFlag) {
					throw null;
				}
				wanderTimer = 0;
				if (debugFlag) {
					throw null;
				}
			}
		}
		if (debugFlag) {
			throw null;
		}
		// Landing handling below only runs on the ground; airborne ticks just record onGround at
		// the end.
		if (onGround) {
			if (debugFlag) {
				throw null;
			}
			// First tick after landing: stops the jump (which also ends ATTACK), refills the
			// cooldown and deactivates the jump helper.
			if (!nearTarget) {
				if (debugFlag) {
					throw null;
				}
				applyStateFlags(false, BehaviorState.NONE);
				refreshState();
				if (debugFlag) {
					throw null;
				}
			}
			int variant = getVariant();
			if (debugFlag) {
				throw null;
			}
			// A variant 99 mob with no cooldown leaps at its owner when the owner is within 4
			// blocks (squared distance under 16).
			if (variant == 99) {
				if (debugFlag) {
					throw null;
				}
				if (this.cooldown == 0) {
					if (debugFlag) {
						throw null;
					}
					Entity2 owner = getOwner();
					if (owner != null) {
						if (debugFlag) {
							throw null;
						}
						if (getDistanceSq(owner) < 16.0) {
							if (debugFlag) {
								throw null;
							}
							faceTarget(owner.posX, owner.posZ);
							moveHelper.setMoveTo(owner.posX, owner.posY, owner.posZ, moveHelper.getSpeed());
							beginPhase(BehaviorState.ATTACK);
							nearTarget = true;
							if (debugFlag) {
								throw null;
							}
						}
					}
				}
			}
			// While the jump helper is not ready and a move is pending with no cooldown, the mob
			// faces the next path point, or the move target if there is no path or it is finished,
			// and starts a leap in the current state.
			ActivatableTask jump = (ActivatableTask) jumpHelper;
			if (!jump.isReady()) {
				if (debugFlag) {
					throw null;
				}
				if (moveHelper.isActive()) {
					if (debugFlag) {
						throw null;
					}
					if (cooldown == 0) {
						if (debugFlag) {
							throw null;
						}
						Path path = navigator.getPath();
						Vec32 directionVector = new Vec32(moveHelper.getTargetX(), moveHelper.getTargetY(), moveHelper.getTargetZ());
						if (path != null) {
							if (debugFlag) {
								throw null;
							}
							if (path.getIndex() < path.getLength()) {
								if (debugFlag) {
									throw null;
								}
								directionVector = path.getCurrentPosition(this);
							}
						}
						faceTarget(directionVector.x, directionVector.z);
						beginPhase(currentState);
					}
				}
			} else {
				boolean active = jump.isActive();
				if (debugFlag) {
					throw null;
				}
				if (!active) {
					clearFlag();
					if (debugFlag) {
						throw null;
					}
				}
			}
		}
		// Records this tick's ground state for the landing check on the next tick.
		nearTarget = onGround;
	}

	/**
	 * A null stack is rejected before isPreferredItem is called.
	 */
	@Override
	public boolean isBreedingItem(ItemStack2 stack) {
		long key = keyMask ^ (0x92db8ad3e7cf80ccL ^ 0x92dbfc6a9eb21288L);
		try {
			if (stack == null || !isPreferredItem(stack.getItem())) {
				return false;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		if (debugFlag) {
			throw null;
		}
		return true;
	}

	/**
	 * Variant 99 plays its attack sound and deals 8 damage; every other variant deals 3.
	 */
	@Override
	public boolean attackEntityAsMob(Entity target) {
		long key = keyMask ^ (0x9823706b1f634127L ^ 0x98231794481130ceL);
		try {
			if (getVariant() == 99) {
				playSound(attackSoundSite((int) ((long) -99720771 ^ -99722994), 0xa06d03a011d9791L ^ 0x512da6c22cf3d0a3L ^ key), 1.0f,
						(random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f);
				return target.attackEntityFrom(Attribute2.fromSource(this), 8.0f);
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		return target.attackEntityFrom(Attribute2.fromSource(this), 3.0f);
	}

	@Override
	public boolean attackEntityFrom(Attribute2 source, float amount) {
		long key = keyMask ^ (0x29e751fb476f4e22L ^ 0x29e730f9078f9eadL);
		try {
			if (isInvulnerableTo(source)) {
				if (debugFlag) {
					throw null;
				}
				return false;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		return super.attackEntityFrom(source, amount);
	}

	@Override
	protected void dropItem() {
		dropStack(new ItemStack2(Items.rareDrop, 1), 0.0f);
	}

	public boolean getPathing() {
		return pathing;
	}

	/**
	 * Variant 99 gives a fixed 8 experience; others use the superclass reward.
	 */
	@Override
	public int getExperienceReward() {
		long key = keyMask ^ (0x442a2162a0fcb94cL ^ 0x442a572473b28abaL);
		try {
			if (getVariant() == 99) {
				if (debugFlag) {
					throw null;
				}
				return 8;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		return super.getExperienceReward();
	}

	/**
	 * Compares by identity against the three foods the tempt goals use.
	 */
	private boolean isPreferredItem(ItemStack itemStack) {
		long key = keyMask ^ (0x2d56972727d6bef7L ^ 0x2d56cf80971987f0L);
		try {
			if (itemStack == Items.primaryFood) {
				return true;
			}
			if (itemStack == Items.secondaryFood) {
				return true;
			}
			if (debugFlag) {
				throw null;
			}
			if (itemStack == ItemStack.fromBlock(Blocks.foodBlock)) {
				return true;
			}
			if (debugFlag) {
				throw null;
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		return false;
	}

	/**
	 * Keeps the current move target and changes only the speed, on both navigator and move helper.
	 */
	public void applySpeed(double speed) {
		getNavigator().setSpeed(speed);
		moveHelper.setMoveTo(moveHelper.getTargetX(), moveHelper.getTargetY(), moveHelper.getTargetZ(), speed);
	}

	/**
	 * For 99, replaces the avoid goal with a RangeScoreGoal, adds target tasks aimed at players
	 * and animals, and names the mob if it has no custom name. Any value is then stored as a byte,
	 * so 300 would be stored as 44.
	 */
	public void setVariant(int variant) {
		long key = keyMask ^ (0xc73148395b1603b3L ^ 0xc7316910017ed24dL);
		try {
			if (variant == 99) {
				this.tasks.removeTask(this.avoidGoal);
				this.tasks.add(4, new RangeScoreGoal(this));
				targetTasks.add(1, new ThreatAvoidGoal(this, false, new Class[0]));
				targetTasks.add(2, new NearestAttackableTargetGoal(this, Player2.class, true));
				targetTasks.add(2, new NearestAttackableTargetGoal(this, EntityAnimal.class, true));
				if (!hasCustomName()) {
					if (debugFlag) {
						throw null;
					}
					setCustomName(Translations.translate(nameSite((int) ((long) 1449612213 ^ 1449610214), 0x10e4c6d4e759bd0aL ^ 0x546bdc41f574facaL ^ key)));
					if (debugFlag) {
						throw null;
					}
				}
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
		dataWatcher.setValue(18, Byte.valueOf((byte) variant));
	}

	public void setPhase(BehaviorState phase) {
		currentState = phase;
	}

	@Override
	public void onStateReset() {
	}

	/**
	 * When active, speed becomes 1.5 times the phase speed and the jump sound plays at pitch (0.8
	 * to 1.2) × 0.8, which is 0.64 to 0.96. When inactive, only an ATTACK state changes, falling
	 * back to HOP.
	 */
	public void applyStateFlags(boolean active, BehaviorState phase) {
		long key = keyMask ^ (0xc2a58d17eb048fa2L ^ 0xc2a5f803475e7b44L);
		super.setJumping(active);
		if (active) {
			applySpeed(1.5 * phase.getSpeed());
			playSound(getJumpSound(), getSoundVolume(), ((random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f) * 0.8f);
		} else if (currentState == BehaviorState.ATTACK) {
			if (debugFlag) {
				throw null;
			}
			currentState = BehaviorState.HOP;
			if (debugFlag) {
				throw null;
			}
		}
		pathing = active;
	}

	/**
	 * Starting the jump comes first; the counters are then loaded with the phase duration so that
	 * tickEntity broadcasts event 1 and counts up to it.
	 */
	public void beginPhase(BehaviorState phase) {
		applyStateFlags(true, phase);
		ticksTotal = phase.getDuration();
		ticksElapsed = 0;
	}

	/**
	 * The first mob of a spawn group rolls a variant from 0 to 5 and passes it on in an IntHolder.
	 * Later members that receive an IntHolder take its variant and have growing age set to -24000;
	 * the random roll never produces 99.
	 */
	@Override
	public Marker4 finalizeSpawn(DifficultyInstance difficulty, Marker4 data) {
		long key = keyMask ^ (0xc7959010962b57c2L ^ 0xc795ca2edf392449L);
		Marker4 data2 = super.finalizeSpawn(difficulty, data);
		int var = this.random.nextInt(6);
		boolean explicitInit = false;
		if (data2 instanceof IntHolder) {
			var = ((IntHolder) data2).value;
			explicitInit = true;
			if (debugFlag) {
				throw null;
			}
		} else {
			data2 = new IntHolder(var);
		}
		try {
			setVariant(var);
			if (!explicitInit) {
				return data2;
			}
			setGrowingAge(-24000);
		} catch (GameException e) {
			throw wrapError(e);
		}
		if (debugFlag) {
			throw null;
		}
		return data2;
	}

	/**
	 * With ticksTotal D and ticksElapsed 0, the first tick broadcasts event 1 (server side only)
	 * and each tick adds one. When ticksElapsed equals D, both counters reset to 0; with both
	 * already at 0, nothing happens.
	 */
	@Override
	public void tickEntity() {
		long key = keyMask ^ (0xb7ac5ec554d25acaL ^ 0xb7ac7e6dfac5ad1dL);
		try {
			super.tickEntity();
			if (ticksElapsed != ticksTotal) {
				if (ticksElapsed == 0) {
					if (debugFlag) {
						throw null;
					}
					if (!world.isRemote) {
						if (debugFlag) {
							throw null;
						}
						world.broadcastEntityEvent(this, (byte) 1);
						if (debugFlag) {
							throw null;
						}
					}
				}
				++ticksElapsed;
				if (debugFlag) {
					throw null;
				}
			} else if (ticksTotal != 0) {
				ticksElapsed = 0;
				ticksTotal = 0;
				if (debugFlag) {
					throw null;
				}
			}
		} catch (GameException e) {
			throw wrapError(e);
		}
	}

	/**
	 * setVariant runs again on load, so variant 99 gets its hostile goals back; the read keys must
	 * resolve to the same strings the write sites produce, or the saved values are lost.
	 */
	@Override
	public void readEntityData(CompoundTag nbt) {
		long key = keyMask ^ (0xef8262ecf3d49f11L ^ 0xef8228b50bac3f86L);
		super.readEntityData(nbt);
		setVariant(nbt.getInt(variantReadSite((int) ((long) -2120311108 ^ -2120293374), 0x51a698d8825d820bL ^ 0x6f3a0482307d649L ^ key)));
		wanderTimer = nbt.getInt(timerReadSite((int) ((long) 614028392 ^ 614009765), 0xa45ee896155b001aL ^ 0xf447f79a9371f12fL ^ key));
	}

	@Override
	public void writeEntityData(CompoundTag nbt) {
		long key = keyMask ^ (0x4a988f5b2291472aL ^ 0x4a98d2a901085d28L);
		super.writeEntityData(nbt);
		nbt.putInt(variantWriteSite((int) ((long) -834712579 ^ -834714518), 0xc8eccd91b96bb63aL ^ 0xe14f609ede0e2dc1L ^ key), getVariant());
		nbt.putInt(timerWriteSite((int) ((long) -862767769 ^ -862765349), 0xf36fc9595f5b465cL ^ 0xa9fe000e2bf5d98bL ^ key), wanderTimer);
	}

	/**
	 * Decrypts the string for args[0] (index) and args[1] (seed), then retargets the call site to
	 * a constant that ignores its (int, long) arguments, so later calls skip decryption. It also
	 * returns the value for this first call.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
		String value = decryptString(((Integer) args[(int) ((long) 1939581773 ^ 1939581773)]).intValue(),
				((Long) args[(int) ((long) 1423908448 ^ 1423908449)]).longValue());
		MethodHandle constantHandle = MethodHandles.constant(String.class, value);
		Class[] paramTypes = new Class[(int) ((long) -2000368678 ^ -2000368680)];
		paramTypes[(int) ((long) -1908437846 ^ -1908437846)] = int.class;
		paramTypes[(int) ((long) 647939439 ^ 647939438)] = long.class;
		callSite.setTarget(MethodHandles.dropArguments(constantHandle, (int) ((long) 1827408489 ^ 1827408489), paramTypes));
		return value;
	}

	/**
	 * Registers slot 18 with byte 0, which getVariant and setVariant depend on.
	 */
	@Override
	protected void initDataWatchers() {
		super.initDataWatchers();
		dataWatcher.putValue(18, Byte.valueOf((byte) 0));
	}

	/**
	 * The initial target collects the call's arguments into an Object[] and prepends lookup, call
	 * site and name, so the first invocation runs the string bootstrap handle, which may replace
	 * the target. explicitCastArguments adapts that handle to the site's exact type.
	 */
	private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle methodHandle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] bootstrapArgs = new Object[(int) ((long) 1502724098 ^ 1502724097)];
			bootstrapArgs[(int) ((long) -551204766 ^ -551204766)] = lookup;
			bootstrapArgs[(int) ((long) -1338626827 ^ -1338626828)] = callSite;
			bootstrapArgs[(int) ((long) -992769543 ^ -992769541)] = methodName;
			MethodHandle result = MethodHandles.insertArguments(methodHandle, (int) ((long) 1741129358 ^ 1741129358), bootstrapArgs);
			callSite.setTarget(MethodHandles.explicitCastArguments(result, type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/rE" + " : " + methodName + " : " + type.toString(), e);
		}
		if (debugFlag) {
			throw null;
		}
		return callSite;
	}

	/**
	 * Spawns one particle at a random point up to one width from the mob horizontally and between
	 * 0.5 and 0.5 + height above posY, then restarts wanderTimer at 100.
	 */
	protected void spawnCluster() {
		World world = this.world;
		ParticleType particle = ParticleType.BLOCK_DUST;
		double x = posX + random.nextFloat() * width * 2.0f - width;
		double y = posY + 0.5 + random.nextFloat() * height;
		double z = posZ + random.nextFloat() * width * 2.0f - width;
		int[] data = new int[1];
		data[0] = Block.getStateId(Blocks.particleBlock.getStateFor(7));
		world.spawnParticle(particle, x, y, z, 0.0, 0.0, 0.0, data);
		wanderTimer = 100;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Uses cell 0: on first use it links a call site through the site bootstrap handle and keeps
	 * it, or keeps the LinkageError, which then rethrows on every later call. invokeExact needs
	 * the exact (int, long)String type that LinkageCell.site checks.
	 */
	private static String livingSoundSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(0);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(0, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Cell 1 holds the bootstrap handle found with siteBootstrapType; reflective failures become
	 * LinkageErrors so they can be stored.
	 */
	private static MethodHandle siteBootstrapHandle() {
		LinkageCell linked = LinkageCell.cells.get(1);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CreatureMob.class, "", siteBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCell.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType siteBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same linking pattern as livingSoundSite, using cell 2.
	 */
	private static String attackSoundSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(2);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(2, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same linking pattern using cell 3; the NBT read and write sites each hold their own cell.
	 */
	private static String variantReadSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(3);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(3, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String timerReadSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(4);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(4, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String nameSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(5);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(5, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String jumpSoundSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(6);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(6, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String hurtSoundSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(7);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(7, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String variantWriteSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(8);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(8, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String timerWriteSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(9);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(9, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static String deathSoundSite(int index, long seed) {
		LinkageCell linked = LinkageCell.cells.get(10);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(10, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Cell 11 holds the handle whose type, from stringBootstrapType, matches bootstrapString's
	 * parameters and return.
	 */
	private static MethodHandle stringBootstrapHandle() {
		LinkageCell linked = LinkageCell.cells.get(11);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(11, MethodHandles.lookup().findStatic(CreatureMob.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCell.keep(11, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCell.keep(11, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType stringBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	// One cell per call site or method handle, holding the linked value or the error from linking it.
	private static final class LinkageCell {
		/**
		 * Twelve slots, indexes 0 to 11, one for each site method and handle getter.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(12);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first writer store a cell; a thread that loses the race gets
		 * the stored cell back and uses the winner's value.
		 */
		static LinkageCell keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new LinkageCell(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
		 * type equals args[2]; Errors pass through and anything else is wrapped in
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle boot, Object... args) {
			try {
				Object result = boot.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a bootstrap taking at least two parameters with Lookup first, then passes the
		 * result through an identity handle for the class in args[2].
		 */
		static Object constant(MethodHandle boot, Object... args) {
			try {
				if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective failure to a matching LinkageError: its cause if that is already one,
		 * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, with
		 * IncompatibleClassChangeError as the default, chaining the original cause.
		 */
		static LinkageError failure(ReflectiveOperationException failure) {
			if (failure.getCause() instanceof LinkageError) {
				return (LinkageError) failure.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
			if (failure instanceof IllegalAccessException) {
				error = new IllegalAccessError(failure.getMessage());
			}
			if (failure instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(failure.getMessage());
			}
			if (failure instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(failure.getMessage());
			}
			error.initCause(failure.getCause() == null ? failure : failure.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
