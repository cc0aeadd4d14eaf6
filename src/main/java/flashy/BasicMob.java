/*
 * A fire-immune mob that drives its AI through tasks registered in the constructor and keeps a
 * sitting flag in bit 0 of data-watcher slot 16, which AttackGoal sets during its volley cycle.
 * Each tick it rises toward a target whose eyes are above its own by more than a randomly varied
 * margin, and falls slowly. Its sound names come from an encrypted table: the static block
 * DES-decrypts the table once, and decrypt decrypts one entry again with a per-call key. Each
 * linkString method builds a call site on first use whose first invocation decrypts and then
 * rebinds the site to return that string directly.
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

public class BasicMob extends LivingBase {
	/**
	 * Height margin used in updateAI; re-rolled every 100 ticks as 0.5 plus three Gaussian
	 * samples' worth, so it can be negative.
	 */
	private float scale = 0.5F;

	/**
	 * Derived at class load; XORed with constants to form the table key and each string's key.
	 */
	private static final long key = KeyDeriver.of(0xcd3549b1867a6bbfL ^ 0x5a7eecf1d861b78dL,
			0xf923f9921aa603dL ^ 0x8177feb43cf9ffa2L, MethodHandles.lookup().lookupClass())
			.derive(0x1fbd07a853375bc3L ^ 0x1fbd58905c0c18bfL);

	public BasicMob(World world) {
		super(world);
		this.fireImmune = true;
		this.experienceValue = 10;
		this.tasks.add(4, new AttackGoal(this));
		this.tasks.add(5, new MoveToVec3Goal(this, 1.0));
		this.tasks.add(7, new MoveToTargetGoal(this, 1.0));
		this.tasks.add(8, new NearestTargetGoal2(this,
				Player2.class, 8.0F));
		this.tasks.add(8, new IdleParticleGoal(this));
		this.targetTasks.add(1, new ThreatAvoidGoal(this, true, new Class[0]));
		this.targetTasks.add(2, new NearestAttackableTargetGoal(this, Player2.class, true));
	}

	@Override
	public boolean shouldSit() {
		return isSitting();
	}

	@Override
	protected String getAmbientSound() {
		// decrypt turns the int and the long's low 15 bits, XORed with a constant, into the table
		// index; the long itself is the entry's DES key.
		return linkString0(-1785882471 ^ -1785881173,
				0x1ef7c8aa256bc4f7L ^ 0x1f202af8d023c01bL ^ (key ^ (0xe73493c57f7f0fcL ^ 0xe7359c52c8b9c79L)));
	}

	@Override
	public float getScale(float partialTick) {
		return 1.0F;
	}

	@Override
	protected void playIdleSounds(boolean b, int i) {
		if (b) {
			// Draws from 0 to 1+i items: with i = 0 the count is 0 or 1.
			int count = rand.nextInt(2 + i);
			for (int j = 0; j < count; j++) {
				dropItem(Items.lootItem, 1);
			}
		}
	}

	@Override
	protected void updateAI() {
		if (isWet()) {
			// Takes 1 damage on every tick it is wet.
			attackEntityFrom(Attribute2.footerSelector, 1.0F);
		}
		cooldown -= 1;
		if (cooldown <= 0) {
			cooldown = 100;
			// After the mob's first 100 ticks, scale comes from a Gaussian draw; before that it
			// keeps the 0.5 initializer.
			scale = 0.5F
					+ ((float) rand.nextGaussian()) * 3.0F;
		}
		Entity2 target = getTarget();
		if (target != null && target.posY + target.getEyeHeight() > this.posY + getEyeHeight() + scale) {
			// Moves motionY 30% of the way toward 0.3 each tick: from 0 it becomes 0.09, then
			// 0.153.
			motionY += (0.30000001192092896 - motionY) * 0.30000001192092896;
			this.airBorne = true;
		}
		super.updateAI();
	}

	private int cooldown;

	@Override
	protected void initDataWatcher() {
		super.initDataWatcher();
		// Slot 16 holds the flag byte read by isSitting and written by setSitting.
		this.dataWatcher.putValue(16, new Byte((byte) 0));
	}

	@Override
	protected boolean canDespawn() {
		return true;
	}

	@Override
	protected void initAttributes() {
		super.initAttributes();
		getAttribute(AttributeSerializer.attackDamage).setScale(6.0D);
		getAttribute(AttributeSerializer.movementSpeed).setScale(0.23000000417232513D);
		getAttribute(AttributeSerializer.followRange).setScale(48.0D);
	}

	@Override
	protected String getHurtSound() {
		return linkString2(-670639461 ^ -670637411,
				0x8e5720faaa224449L ^ 0xe37c05f8577c99e5L ^ (key ^ (0xd8338674f9d54e4dL ^ 0xd833812b99dfc6bfL)));
	}

	@Override
	protected String getDeathSound() {
		return linkString3(2042751005 ^ 2042753309,
				0x67f29ea4feda910fL ^ 0x7c8493bb3a828c56L ^ (key ^ (0xc4e135a7d2e8cf8dL ^ 0xc4e140725d67a68dL)));
	}

	@Override
	protected ItemStack getSoundType() {
		return Items.lootItem;
	}

	@Override
	public void onUpdate() {
		if (!onGround && this.motionY < 0.0D) {
			// Scaling falling speed by 0.6 every airborne tick makes the mob descend slowly.
			motionY *= 0.6D;
		}

		if (world.isRemote) {
			// Client side only: a 1-in-24 chance of a sound per tick, plus two smoke particles
			// scattered within the body's width and height.
			int roll = this.rand.nextInt(24);
			if (roll == 0 && !isSilent()) {
				world.playSound(posX + 0.5D, posY + 0.5D, posZ + 0.5D, linkString1(2116882994 ^ 2116910397,
						0x7c75dc6a49dc6d85L ^ 0x2623bb9ec196fe78L
								^ (key ^ (0x56b1822209c026acL ^ 0x56b18cd7ab653704L))),
						1.0F + this.rand.nextFloat(),
						this.rand.nextFloat() * 0.7F + 0.3F, false);
			}
			for (int i = 0; i < 2; i++) {
				world.spawnParticle(ParticleType.SMOKE, posX
						+ (this.rand.nextDouble() - 0.5D) * width, posY
						+ this.rand.nextDouble() * height, posZ
						+ (this.rand.nextDouble() - 0.5D) * width, 0.0D, 0.0D, 0.0D,
						new int[0]);
			}
		}
		super.onUpdate();
	}

	@Override
	public int getExperienceValue(float partialTick) {
		// Returns a fixed value whatever partialTick is.
		return 15728880;
	}

	/**
	 * Empty body, so falls run none of the parent's handling.
	 */
	@Override
	public void handleFall(float distance, float damageMult) {
	}

	public boolean isSitting() {
		return (dataWatcher.getByte(16) & 0x1) != 0;
	}

	public void setSitting(boolean flag) {
		byte b = dataWatcher.getByte(16);
		if (flag)
			b = (byte) (b | 0x1);
		else {
			// The mask clears bit 0 and keeps the other seven bits of the flag byte.
			b = (byte) (b & 0xFFFFFFFE);
		}
		dataWatcher.setValue(16, Byte.valueOf(b));
	}

	/**
	 * Entries after the static block's decryption layer; plainTexts caches final strings by index
	 * and is filled lazily by decrypt.
	 */
	private static final String[] cipherTexts;
	private static final String[] plainTexts;

	/**
	 * Holds one lazily resolved value, or the LinkageError that resolving it threw, per slot: 0,
	 * 3, 4 and 5 are the call sites of linkString0 to linkString3, 1 is the bootstrap handle and 2
	 * is the collector handle.
	 */
	private static final class CallSiteLinker {
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(
				6);
		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinker keep(int s, Object value, LinkageError error) {
			// Only the first result stored in a slot survives; a thread that loses the race reads
			// the winner's, so all threads share one site or one error.
			cells.compareAndSet(s, null, new CallSiteLinker(value, error));
			return cells.get(s);
		}

		Object get() {
			// A stored error is rethrown on every later use instead of retrying resolution.
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object site = bootstrap.invokeWithArguments(args);
				if (!(site instanceof CallSite))
					throw new ClassCastException();
				// args[2] is the requested MethodType, so the built site must have exactly the
				// type the caller will invoke.
				if (!((CallSite) site).getTarget().type()
						.equals(args[2]))
					throw new WrongMethodTypeException();
				return site;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				// Requires a bootstrap that takes a Lookup first and at least two parameters; the
				// identity handle casts its result to the class in args[2].
				if ((bootstrap.type().parameterCount() < 2)
						|| (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(
						bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			// Maps each reflective failure to the matching LinkageError subtype, keeping the
			// underlying cause.
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError le = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				le = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				le = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				le = new NoSuchFieldError(e.getMessage());
			le.initCause(e.getCause() == null ? e : e.getCause());
			return le;
		}

		/**
		 * Throws any Throwable unchecked; the RuntimeException return type only lets callers write
		 * throw so the compiler sees the method end.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable e)
				throws T {
			throw (T) e;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable wrappedException) throws T {
		throw (T) wrappedException;
	}

	// Decrypts the encrypted string table, which is stored in two
	// length-prefixed parts.
	static {
		try {
			threadCache = new HashMap<Long, Object[]>(13);
			// Masks the class key into the DES key for the table's outer layer.
			long keyBits = key ^ (0x27fefae3c903ce3bL ^ 0x27fefbb7b127b3faL);
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			for (int i = 0; i < keyBytes.length; i++) {
				// Splits the long big-endian: i = 0 takes the top byte, i = 7 the lowest.
				keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE.
			c.init(2, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] decoded = new String[4];
			int count = 0;
			String data = "";
			int length = data.length();
			// Format: the first chunk is 32 chars; after each chunk, the char at pos gives the
			// next chunk's length, and the pos++ at the loop top skips it. Chunk [0,32) is read,
			// then charAt(32) is the length and the next chunk starts at 33.
			int chunk = 32;
			int pos = -1;
			boolean secondPart = false;
			for (;;) {
				pos++;
				String cipherText = data.substring(pos, pos + chunk);
				// ISO-8859-1 maps each char 0 to 255 to one byte, so the chars give back the
				// ciphertext bytes unchanged.
				byte[] enc = cipherText.getBytes("ISO-8859-1");
				String plainText = toUtf8String(c.doFinal(enc)).intern();
				decoded[(count++)] = plainText;
				if ((pos += chunk) < length) {
					chunk = data.charAt(pos);
					continue;
				}
				// Once the first part runs out, the same chunk scheme restarts on the second part;
				// after that the loop ends.
				if (!secondPart) {
					secondPart = true;
					data = "";
					length = data.length();
					chunk = 32;
					pos = -1;
					continue;
				}
				break;
			}
			cipherTexts = decoded;
			plainTexts = new String[4];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Decrypts one table entry on first use; ciphers are cached per thread.
	private static String decrypt(int pos, long v) {
		try {
			// Same index derivation as the masked arguments the sound getters pass.
			int n = pos ^ (int) (v & 0x7FFFL) ^ (1578189656 ^ 1578187469);

			String plainText = plainTexts[n];
			if (plainText == null) {
				// Keys the cache by thread id so each thread reuses its own Cipher, factory and
				// IV, since a Cipher keeps state between init and doFinal.
				Long threadId = Thread.currentThread().getId();
				Object[] t = threadCache.get(threadId);
				if (t == null) {
					try {
						Object[] vals = new Object[3];
						vals[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						vals[1] = SecretKeyFactory.getInstance("DES");
						vals[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(threadId, vals);
						t = vals;
					} catch (Exception e) {
						throw new RuntimeException("flashy/ra",
								e);
					}
				}
				long l = v;
				byte[] b = new byte[8];
				for (int i = 0; i < b.length; i++) {
					// Same big-endian split as the static block, here on the per-string key.
					b[i] = (byte) (int) (l << i * 8 >>> 56);
				}
				DESKeySpec dks = new DESKeySpec(b);
				SecretKey desKey = ((SecretKeyFactory) t[1]).generateSecret(dks);
				((Cipher) t[0]).init(2, desKey,
						(IvParameterSpec) t[2]);
				byte[] barr = cipherTexts[n].getBytes("ISO-8859-1");
				plainTexts[n] = toUtf8String(((Cipher) t[0]).doFinal(barr));
			}
			return plainTexts[n];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name,
			MethodType type) {
		// The initial target is the collector handle with lookup, site and name bound and the
		// call's arguments boxed into an Object[], so the first call runs a method of
		// bootstrapConstant's type.
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle bootstrap = collectorHandle().asCollector(
					Object[].class, type.parameterCount());
			MethodHandle specialized = MethodHandles.insertArguments(bootstrap,
					0,
					new Object[] { lookup, site, name });
			// explicitCastArguments adapts the Object return to the site's String return.
			site.setTarget(MethodHandles.explicitCastArguments(specialized,
					type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/ra" + " : "
					+ name + " : " + type.toString(), e);
		}
		return site;
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup,
			MutableCallSite site, String name, Object[] args) {
		// args[0] and args[1] are the boxed int and long passed by the first call.
		String ret = decrypt(((Integer) args[0]).intValue(),
				((Long) args[1]).longValue());
		MethodHandle c = MethodHandles.constant(String.class, ret);
		// Rebinds the site to a constant that ignores its (int, long) arguments, so later calls
		// return the cached string without decrypting.
		site.setTarget(MethodHandles.dropArguments(c, 0,
				new Class[] { int.class, long.class }));
		return ret;
	}

	private static String linkString0(int mId, long sKey) {
		// Slot 0; on first use, builds the site through the looked-up bootstrap with
		// stringCallType, whose (int, long) String shape invokeExact requires.
		CallSiteLinker linker = CallSiteLinker.cells.get(0);
		if (linker == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						stringCallType());
				linker = CallSiteLinker.keep(0, site, null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(0, null, e);
			}
		}
		try {
			return (String) (((CallSite) linker.get()).getTarget().invokeExact(
					mId, sKey));
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1: resolves a static of bootstrapType, the same shape as bootstrap, and caches the
		// handle or the error.
		CallSiteLinker linker = CallSiteLinker.cells.get(1);
		if (linker == null) {
			try {
				Object constant = MethodHandles.lookup().findStatic(
						BasicMob.class, "",
						bootstrapType());
				linker = CallSiteLinker.keep(1, constant, null);
			} catch (ReflectiveOperationException e) {
				linker = CallSiteLinker.keep(1, null,
						CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(1, null, e);
			}
		}
		return (MethodHandle) linker.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] pTypes = { MethodHandles.Lookup.class, String.class,
				MethodType.class };
		return MethodType.methodType(CallSite.class, pTypes);
	}

	private static MethodType stringCallType() {
		Class<?>[] pTypes = { int.class, long.class };
		return MethodType.methodType(String.class, pTypes);
	}

	private static final Map<Long, Object[]> threadCache;

	private static MethodHandle collectorHandle() {
		// Slot 2: resolves a static of collectorType, the same shape as bootstrapConstant.
		CallSiteLinker linker = CallSiteLinker.cells.get(2);
		if (linker == null) {
			try {
				Object constant = MethodHandles.lookup().findStatic(
						BasicMob.class, "", collectorType());
				linker = CallSiteLinker.keep(2, constant, null);
			} catch (ReflectiveOperationException e) {
				linker = CallSiteLinker.keep(2, null,
						CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(2, null, e);
			}
		}
		return (MethodHandle) linker.get();
	}

	private static MethodType collectorType() {
		Class<?>[] pTypes = { MethodHandles.Lookup.class,
				MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, pTypes);
	}

	// Decodes modified UTF-8 style bytes (one, two or three bytes per char).
	private static String toUtf8String(byte[] data) {
		// Bytes below 192 become one char; 192 to 223 combine 5 bits with 6 from the next byte, so
		// 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9; higher bytes use 4+6+6 bits.
		int singleByteLimit = 192;
		int lowShift = 6;
		int highShift = 12;
		char[] ascii = new char[data.length];
		int len = 0;
		for (int i = 0; i < ascii.length; i++) {
			int b = data[i] & 0xFF;
			if (b < singleByteLimit)
				ascii[(len++)] = (char) b;
			else if (b < 224) {
				ascii[(len++)] = (char) ((b & 0x1F) << lowShift | data[(++i)] & 0x3F);
			} else if (i < ascii.length - 2)
				ascii[(len++)] = (char) ((b & 0xF) << highShift | (data[(++i)] & 0x3F) << lowShift | data[(++i)] & 0x3F);
		}
		return new String(ascii, 0, len);
	}

	private static String linkString1(int mId, long sKey) {
		// Slot 3, for the sound played from onUpdate.
		CallSiteLinker linker = CallSiteLinker.cells.get(3);
		if (linker == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						stringCallType());
				linker = CallSiteLinker.keep(3, site, null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(3, null, e);
			}
		}
		try {
			return (String) (((CallSite) linker.get()).getTarget().invokeExact(
					mId, sKey));
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	private static String linkString2(int mId, long sKey) {
		// Slot 4, for getHurtSound.
		CallSiteLinker linker = CallSiteLinker.cells.get(4);
		if (linker == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						stringCallType());
				linker = CallSiteLinker.keep(4, site, null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(4, null, e);
			}
		}
		try {
			return (String) (((CallSite) linker.get()).getTarget().invokeExact(
					mId, sKey));
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	private static String linkString3(int mId, long sKey) {
		// Slot 5, for getDeathSound.
		CallSiteLinker linker = CallSiteLinker.cells.get(5);
		if (linker == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						stringCallType());
				linker = CallSiteLinker.keep(5, site, null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(5, null, e);
			}
		}
		try {
			return (String) (((CallSite) linker.get()).getTarget().invokeExact(
					mId, sKey));
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
}
