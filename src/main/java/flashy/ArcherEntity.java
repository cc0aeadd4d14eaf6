/*
 * Defines a mob whose charge rises each tick by a rate kept in tracked byte slot 16 and which,
 * once the charge reaches its cap, explodes on the server and removes itself. Slot 17 doubles the
 * blast and slot 18 forces the rate to 1; NBT load and save carry these flags along with the
 * charge cap and blast strength. Every tag key and sound name is held as DES ciphertext and
 * fetched through a per-site cached call site, which decrypts one slot on first use and keeps the
 * plaintext. The static initializer must fill the ciphertext table before any of these lookups
 * run.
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

public class ArcherEntity extends LivingBase {
	/**
	 * Base blast strength, 3 by default; fireArrow doubles it when slot 17 is 1, and it is saved
	 * as a byte.
	 */
	private int attackDamage;
	/**
	 * Per-thread cipher objects keyed by thread id; each entry holds a Cipher, a DES key factory
	 * and a zero IV, in that order.
	 */
	private static final Map cipherCache;
	public static boolean assertionsDisabled;
	/**
	 * Plaintext cache parallel to encodedStrings; a null entry means that slot has not been
	 * decrypted yet.
	 */
	private static final String[] decodedStrings;
	/**
	 * Current charge. onUpdate keeps it between 0 and maxCharge, and travel caps it at maxCharge -
	 * 5.
	 */
	private int charge;
	/**
	 * Ciphertext for each slot, filled once by the static initializer and read by decodeString.
	 */
	private static final String[] encodedStrings;
	/**
	 * Class-wide 64-bit value fixed at class initialization; each method XORs it with its own
	 * constant pair to get the seed it passes to the string lookups.
	 */
	private static final long key = CachedNode.combine(0xc34d06f53af15531L ^ 0x659d4c3c74ff0c2dL,
			0x2752819be907816cL ^ 0x25ca32c6fbf270afL, MethodHandles.lookup().lookupClass())
			.findNext(0x3ffd467701ed1eabL ^ 0x3ffdb1de58948bc0L);
	/**
	 * Counts skull drops caused by this entity; canFire returns false once it is 1 or more, and
	 * nothing in this class lowers it.
	 */
	private int cooldownTicks;
	/**
	 * Charge at which the entity explodes; it also sets the travel cap and the divisor in
	 * getChargeProgress.
	 */
	private int maxCharge = 30;
	/**
	 * Charge from the previous tick, kept so rendering can interpolate between ticks.
	 */
	private int prevCharge;

	static {
		try {
			cipherCache = new HashMap(13);
			// The table's own key comes from the class value, not from any per-site seed.
			long keyBits = key ^ (0x886ee236cdfce590L ^ 0x886edd35b4d02449L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// 2 is Cipher.DECRYPT_MODE.
			int mode = 2;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// The key bytes are split big-endian: keyBits 0x0102030405060708 gives bytes 01, 02,
			// …, 08.
			keyBytes[0] = (byte) (keyBits >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
			}
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Fourteen slots, one per stored string; slot numbers in decodeString must fall within
			// 0 to 13.
			String[] strings = new String[14];
			int count = 0;
			String data = "";
			int length = "".length();
			int chunk = 24;
			int index = -1;
			boolean lastPart = false;

			// Each chunk is preceded by its length; two encoded blocks are read one after the other
			while (true) {
				index++;
				// ISO-8859-1 maps each char to exactly one byte, so the substring turns back into
				// the raw ciphertext. Index starts at -1 and is stepped past the length char each
				// pass: the first pass reads [0, 24), and the char at 24 gives the next length,
				// whose piece starts at 25.
				String piece = data.substring(index, index + chunk);
				// Interning lets equal decrypted strings share one instance.
				strings[count++] = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
				index += chunk;
				if (index < length) {
					chunk = data.charAt(index);
					continue;
				}
				if (lastPart) {
					break;
				}
				data = "";
				length = "".length();
				chunk = 32;
				index = -1;
				lastPart = true;
			}

			encodedStrings = strings;
			decodedStrings = new String[14];
		} catch (Throwable thrown) {
			// Rethrows whatever failed unchanged, so class initialization fails with the original
			// cause.
			throw rethrow(thrown);
		}
	}

	public boolean hasArrowNocked() {
		long seed = key ^ (0x1bdad12d3ea3c137L ^ 0x1bda88a2433bc9e6L);

		// Any nonzero value in slot 18 counts as set; resetCharge writes 1 there.
		return this.dataWatcher.getByte(18) != 0;
	}

	public boolean isDrawing() {
		long seed = key ^ (0x262f59b09cfae7bbL ^ 0x262f407e7736cea5L);

		// Slot 17 counts only when it is exactly 1; the same check is used when saving and in
		// onDeath.
		return this.dataWatcher.getByte(17) == 1;
	}

	private static String decodeString(int index, long seed) {
		try {
			// Only the low 15 bits of the seed mix into the slot. If those bits equal 30893, the
			// slot is just the index; otherwise the result must still land in 0 to 13 or the array
			// access throws.
			int slot = index ^ (int) (seed & 0x7FFF) ^ 30893;
			if (decodedStrings[slot] == null) {
				Object[] ciphers;
				try {
					// Keyed by thread so each thread reuses its own Cipher, which holds state
					// between init and doFinal.
					Long threadId = Thread.currentThread().getId();
					ciphers = (Object[]) cipherCache.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/rc", e);
				}

				// Same big-endian split as in the static initializer, but taken from the caller's
				// seed, so each call site decrypts with its own key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (seed >>> 56);

				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte) (seed << i * 8 >>> 56);
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
				byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
				// The result is stored only after a successful decrypt, so a failure leaves the
				// slot null and the next call tries again.
				decodedStrings[slot] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
			}

			return decodedStrings[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Turns one-, two- and three-byte sequences back into chars
	private static String decodeBytes(byte[] bytes) {
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		int i = 0;

		while (i < length) {
			// Bytes below 0xC0 are copied straight to a char, so ASCII and stray continuation
			// bytes 0x80–0xBF pass through unchanged.
			int value = 0xFF & bytes[i];
			if (value < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				// Two-byte form: five bits from the lead byte and six from the next, so 0xC3 0xA9
				// gives (0x03 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (value & 0x1F) << 6);
				++i;
				chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
			} else if (i < length - 2) {
				// Three-byte form, taken only when two more bytes follow: 0xE2 0x82 0xAC gives
				// 0x2000 | 0x80 | 0x2C = 0x20AC. A lead byte with fewer bytes after it produces no
				// char.
				char high = (char) ((char) (value & 0x0F) << 12);
				++i;
				char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
				++i;
				chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
			}

			++i;
		}

		// Count can be less than the byte length, because each multi-byte sequence yields a single
		// char.
		return new String(chars, 0, count);
	}

	@Override
	protected ItemStack getDropItem() {
		return Items.gunpowder;
	}

	@Override
	public void entityInit(LightningEntity entity) {
		super.entityInit(entity);
		// Sets slot 17 to 1, so this entity's blast is doubled unless loaded NBT clears the flag.
		this.dataWatcher.setValue(17, Byte.valueOf((byte) 1));
	}

	public float getChargeProgress(float partialTicks) {
		// Linear interpolation over maxCharge - 2. With prev 10, charge 12, partialTicks 0.5 and
		// maxCharge 30, the result is 11 / 28 ≈ 0.39. Near the cap it passes 1 (30 / 28), and it
		// is float division, so a divisor of 0 gives Infinity or NaN instead of throwing.
		return (this.prevCharge + (this.charge - this.prevCharge) * partialTicks)
				/ (this.maxCharge - 2);
	}

	@Override
	public void onDeath(Attribute2 source) {
		super.onDeath(source);
		// When the killer is a DoorTile, one item is dropped, chosen evenly between the two ids
		// inclusive. For ids 10 and 21, nextInt(12) returns 0 to 11, giving ids 10 to 21.
		if (source.getSource() instanceof DoorTile) {
			int first = ItemStack.getIdFromItem(Items.firstRecord);
			int last = ItemStack.getIdFromItem(Items.lastRecord);
			int id = first + rand.nextInt(last - first + 1);
			this.dropItem(ItemStack.getItemById(id), 1);
		} else if (source.getSource() instanceof ArcherEntity && source.getSource() != this
				&& ((ArcherEntity) source.getSource()).isDrawing()
				&& ((ArcherEntity) source.getSource()).canFire()) {
			((ArcherEntity) source.getSource()).incrementCooldown();
			// Reached only when another archer killed this one while its slot 17 was 1 and canFire
			// was true. Bumping that archer's counter makes canFire false afterwards, so it causes
			// at most one skull drop.
			this.entityDropItem(new ItemStack2(Items.skull, 1, 4), 0.0F);
		}
	}

	@Override
	public int getExperienceValue() {
		long seed = key ^ (0x5bb08a55725be5c1L ^ 0x5bb0b4c3e8426f70L);
		// With a target the result is 3 plus health minus 1, truncated: health 20 gives 22, and
		// health 0.5 gives 3 + (int) -0.5 = 3.
		return this.getAttackTarget() == null
				? 3
				: 3 + (int) (this.getHealth() - 1.0F);
	}

	@Override
	public void readEntityFromNBT(CompoundTag tag) {
		long seed = key ^ (0xae3046747e33b0b2L ^ 0xae300d05bad03d43L);
		super.readEntityFromNBT(tag);
		// Only the key's presence decides slot 17, not its value; the writer adds that key only
		// when the flag is 1.
		this.dataWatcher.setValue(17, Byte.valueOf((byte) (tag.hasKey(
				decodeSite0(22291, 0xe180c66f0cdef80L ^ 0x7bf1501fc7ec921dL ^ seed)) ? 1 : 0)));
		// If the type check fails, the cap keeps its current value (30 by default); the same holds
		// for attackDamage below.
		if (tag.hasKeyOfType(
				decodeSite1(11413, 0x96c32d5f8a0c6c64L ^ 0xfb634ee6c7e96a7bL ^ seed), 99)) {
			this.maxCharge = tag.getShort(
					decodeSite2(11413, 0x61ebeaea9594715cL ^ 0xc4b8953d8717743L ^ seed));
		}

		if (tag.hasKeyOfType(
				decodeSite3(28994, 0x63758115196cf975L ^ 0x5797ad4233422b7L ^ seed), 99)) {
			this.attackDamage = tag.getByte(
					decodeSite4(28994, 0x6cd8a394d93ca34aL ^ 0xad45855e3647888L ^ seed));
		}

		// Presence of this key alone triggers resetCharge; the writer always stores it, whether
		// true or false.
		if (tag.hasKey(
				decodeSite5(25191, 0xddef3373b01b11dbL ^ 0xd1c17abd96e25930L ^ seed))) {
			this.resetCharge();
		}

	}

	public ArcherEntity(World world) {
		super(world);
		this.attackDamage = 3;
		this.cooldownTicks = 0;
		this.goalSelector.add(1, new FloatGoal(this));
		this.goalSelector.add(2, new FollowTargetGoal2(this));
		this.goalSelector.add(3, new TargetGoal(this, AnimalEntity.class, 6.0F, 1.0D, 1.2D));
		this.goalSelector.add(4, new MeleeAttackGoal2(this, 1.0, false));
		this.goalSelector.add(5, new MoveToTargetGoal(this, 0.8D));
		this.goalSelector.add(6, new NearestTargetGoal2(this, Player2.class, 8.0F));
		// Two goals share priority 6.
		this.goalSelector.add(6, new IdleParticleGoal(this));
		this.targetSelector.add(1, new NearestAttackableTargetGoal(this, Player2.class, true));
		this.targetSelector.add(2, new ThreatAvoidGoal(this, false, new Class[0]));
	}

	private static FlashyException unwrap(FlashyException exception) {
		// Returns its argument as is; canFire uses it to rethrow the caught exception unchanged.
		return exception;
	}

	@Override
	protected boolean processInteract(Player2 player) {
		long seed = key ^ (0x8c4e87d62e15d515L ^ 0x8c4ebec3404e4f2eL);
		ItemStack2 held = player.inventory.getHeldItem();
		if (held != null && held.getItem() == Items.flintAndSteel) {
			// The sound and the shrink call happen on both client and server; only the server sets
			// the flag, damages the item and reports the interaction handled.
			this.world.playSound(this.posX + 0.5, this.posY + 0.5, this.posZ + 0.5,
					decodeSite6(17094, 0x688d094337a87c8eL ^ 0x2deb4e060266830bL ^ seed), 1.0F,
					rand.nextFloat() * 0.4F + 0.8F);
			player.shrink();
			if (!this.world.isRemote) {
				this.resetCharge();
				held.damage(1, player);
				return true;
			}
		}

		// The client, and any interaction without flint and steel, falls through to the parent.
		return super.processInteract(player);
	}

	@Override
	public boolean canBeSteered(Entity entity) {
		return true;
	}

	@Override
	protected void initDataTracker() {
		super.initDataTracker();
		// Slot 16 starts at -1, so until something raises it the charge drains by one per tick and
		// onUpdate holds it at 0.
		this.dataWatcher.putValue(16, Byte.valueOf((byte) -1));
		this.dataWatcher.putValue(17, Byte.valueOf((byte) 0));
		this.dataWatcher.putValue(18, Byte.valueOf((byte) 0));
	}

	public int getArrowCount() {
		// The rate is read as a signed byte, so values above 127 come back negative.
		return this.dataWatcher.getByte(16);
	}

	public void setState(int state) {
		// The cast wraps values outside -128 to 127; for example 200 is stored as -56.
		this.dataWatcher.setValue(16, Byte.valueOf((byte) state));
	}

	@Override
	protected String getHurtSound() {
		return decodeSite8(14892, 0x832a193822a8fdeeL ^ 0x90e417b791284722L
				^ (key ^ (0xaf50c9c657439fd5L ^ 0xaf50f64a1c163849L)));
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, so a checked throwable leaves without being
		// wrapped or declared.
		throw (T) thrown;
	}

	private void fireArrow() {
		long seed = key ^ (0x31a09fce122e8facL ^ 0x31a0819ea16e570dL);
		// Server only. Strength is attackDamage times 2 when slot 17 is 1, so the default 3
		// becomes 6. The game-rule flag is passed as the explosion's last argument, and the entity
		// is then removed, so onUpdate stops reaching this call.
		if (!this.world.isRemote) {
			boolean ruleEnabled = this.world.getGameRules().getBoolean(
					decodeSite7(7044, 0xce8107f989f6435cL ^ 0xf316f2a5e698270dL ^ seed));
			float multiplier = this.isDrawing() ? 2.0F
					: 1.0F;
			this.world.createExplosion(this, this.posX, this.posY, this.posZ, this.attackDamage * multiplier,
					ruleEnabled);
			this.swingArm();
			this.setDead();
		}

	}

	public void resetCharge() {
		// The next onUpdate sees the flag through hasArrowNocked and sets the rate in slot 16 to
		// 1.
		this.dataWatcher.setValue(18, Byte.valueOf((byte) 1));
	}

	public void incrementCooldown() {
		this.cooldownTicks += 1;
	}

	@Override
	public void travel(float distance, float multiplier) {
		long seed = key ^ (0x97876a1dc57340bL ^ 0x97820b3cafc770aL);
		super.travel(distance, multiplier);
		// Adds 1.5 times the distance, truncated toward zero. With charge 20, distance 4 and cap
		// 30, the sum is 26, which the check below cuts to 25. Travel alone never reaches the cap,
		// so it cannot trigger the explosion.
		this.charge = (int) ((float) this.charge + distance * 1.5F);
		if (this.charge > this.maxCharge - 5) {
			this.charge = this.maxCharge - 5;
		}

	}

	@Override
	public void writeEntityToNBT(CompoundTag tag) {
		long seed = key ^ (0x58c517b47e200bafL ^ 0x58c54b6e61223ccbL);
		super.writeEntityToNBT(tag);
		// Written only when slot 17 is exactly 1, which matches the reader's presence-only test.
		if (this.dataWatcher.getByte(17) == 1) {
			tag.setBoolean(decodeSite9(19114, 0x922a4b4273ba3678L ^ 0xfaef8c85ba996cc6L ^ seed),
					true);
		}

		tag.setShort(decodeSite10(1330, 0x644fa95a71f84d97L ^ 0x6fc424ba888fd8b3L ^ seed),
				(short) this.maxCharge);
		// Stored as a byte, so damage above 127 wraps on reload.
		tag.setByte(decodeSite11(10042, 0x5972046315d0dd1L ^ 0xfeed02d131bbaf6L ^ seed),
				(byte) this.attackDamage);
		tag.setBoolean(decodeSite12(14974, 0x944c1bc700e407b8L ^ 0xa2960d6a50a12dd1L ^ seed),
				this.hasArrowNocked());
	}

	@Override
	protected void applyEntityAttributes() {
		super.applyEntityAttributes();
		this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.25D);
	}

	public boolean canFire() {
		long seed = key ^ (0x83afb6b66489a4e8L ^ 0x83afcdc3b47c867eL);

		try {
			// A single earlier skull drop is enough to block this entity for good.
			if (this.cooldownTicks >= 1) {
				return false;
			}

			// A false game rule also blocks the drop, even before any cooldown.
			if (!this.world.getGameRules().getBoolean(
					decodeSite13(25042, 0xb3f7ef0d4a84fc08L ^ 0xbc9860d3fb511839L ^ seed))) {
				return false;
			}
		} catch (FlashyException e) {
			throw unwrap(e);
		}

		return true;
	}

	@Override
	protected String getDeathSound() {
		return decodeSite15(12577, 0x9501fa960ef6baeeL ^ 0xb48aee6230ffef5aL
				^ (key ^ (0x67df610735eca22bL ^ 0x67df492d65cfe1c0L)));
	}

	@Override
	public void onUpdate() {
		long seed = key ^ (0x2a977331903ac0eL ^ 0x2a9702dc207a41dL);
		if (this.isEntityAlive()) {
			// The previous charge is saved before any change, so getChargeProgress interpolates
			// from last tick's value.
			this.prevCharge = this.charge;
			if (this.hasArrowNocked()) {
				this.setState(1);
			}

			int count = this.getArrowCount();
			// The sound plays only when a positive rate starts from zero charge.
			if (count > 0 && this.charge == 0) {
				this.playSound(decodeSite14(14463, 0x7a90d2ae9ecc23d3L ^ 0x70110bfc55434c5L ^ seed), 1.0F, 0.5F);
			}

			this.charge += count;
			// A negative rate, such as the initial -1, cannot push the charge below zero.
			if (this.charge < 0) {
				this.charge = 0;
			}

			// With cap 30 and rate 1 from zero, the charge reaches 30 on the 30th live tick, is
			// pinned at the cap, and the explosion fires.
			if (this.charge >= this.maxCharge) {
				this.charge = this.maxCharge;
				this.fireArrow();
			}
		}

		// Runs even after the entity died, whether this tick or earlier.
		super.onUpdate();
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);

		try {
			// The initial target collects the call's arguments into an Object[] and calls the
			// constant bootstrap with lookup, site and name bound first. explicitCastArguments
			// then fits it to the site's exact type.
			MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			site.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(handle, 0,
							new Object[] { lookup, site, name }),
					type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/rc" + " : " + name + " : " + type.toString(), e);
		}

		return site;
	}

	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name,
			Object[] arguments) {
		String value = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		// After the first call the site returns the constant and ignores its (int, long)
		// arguments, so each site decrypts only once.
		site.setTarget(MethodHandles.dropArguments(handle, 0,
				new Class[] { Integer.TYPE, Long.TYPE }));
		return value;
	}

	private static String decodeSite0(int index, long seed) {
		// Each decodeSite method owns one cell. The first call builds its call site, or keeps the
		// linkage error, which is then rethrown on every later call. Cells 1 and 15 hold the two
		// bootstrap handles instead.
		CallLinkage linked = CallLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(0,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(0, null, error);
			}
		}

		try {
			// invokeExact needs the exact (int, long) to String type that stringSiteType gives;
			// the String cast is part of that match, and any mismatch throws
			// WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 caches the handle for bootstrap; a reflective failure is turned into a
		// LinkageError and kept, so every later call rethrows it.
		CallLinkage linked = CallLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(1,
						MethodHandles.lookup().findStatic(ArcherEntity.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		// Matches the parameters of bootstrap (Lookup, String, MethodType).
		return MethodType.methodType(CallSite.class,
				new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	private static MethodType stringSiteType() {
		// The type every string call site must have; CallLinkage.site checks the built target
		// against it.
		return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
	}

	private static String decodeSite1(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite2(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite3(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(4, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite4(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(5, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite5(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(6, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite6(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(7, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite7(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(8, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite8(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(9, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite9(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(10, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite10(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(11, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite11(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(12, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite12(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(13, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite13(int index, long seed) {
		// Cell 14; decodeSite14 and decodeSite15 jump to cells 16 and 17 because cell 15 holds the
		// constant bootstrap handle.
		CallLinkage linked = CallLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(14, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static MethodHandle constantBootstrapHandle() {
		// Cell 15 caches the handle for bootstrapString, which the initial target of each built
		// site calls.
		CallLinkage linked = CallLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(15,
						MethodHandles.lookup().findStatic(ArcherEntity.class, "", constantBootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinkage.keep(15, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(15, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType constantBootstrapType() {
		// Matches bootstrapString's parameters: lookup, site, name and the collected arguments.
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class });
	}

	private static String decodeSite14(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(16, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String decodeSite15(int index, long seed) {
		CallLinkage linked = CallLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(17, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static final class CallLinkage {
		/**
		 * Eighteen cells, one per decodeSite method plus the two bootstrap handles.
		 */
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(18);
		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet installs only into an empty cell, so when threads race, all of them
			// get the first stored entry and the later ones' work is dropped.
			cells.compareAndSet(cell, null, new CallLinkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				// A stored failure is rethrown on each access instead of retrying the link.
				throw this.error;
			}
			return this.value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// arguments[2] is the requested MethodType; a built site with any other target
				// type is rejected.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors, including BootstrapMethodError, pass through unchanged; anything else is
				// wrapped so callers see only linkage errors.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// The bootstrap must take at least two parameters and a Lookup first; identity on
				// the class in arguments[2] then casts or unboxes the result to that type.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			// An existing LinkageError cause is returned as is. Otherwise the exception type picks
			// the matching error, with IncompatibleClassChangeError as the default, and the
			// original cause, or the exception itself, becomes its cause.
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			// Same unchecked-cast rethrow as rethrow in the outer class, so call sites keep their
			// declared exception lists.
			throw (T) thrown;
		}
	}
}
