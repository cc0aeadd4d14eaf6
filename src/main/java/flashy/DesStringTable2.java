/*
 * A redstone-repeater-style diode block whose property names and display key are kept as encrypted
 * strings and decrypted at run time. The static initializer decrypts an outer table into
 * encodedStrings, then builds the count and flag properties through decryptSite0 and decryptSite1.
 * Each decryptSite method lazily links a MutableCallSite through bootstrap, whose first call runs
 * bootstrapString; that decrypts the entry with decryptString, caches it in decodedStrings and
 * relinks the site to a constant. The block methods read and copy the facing, count and flag
 * properties, where count sets the delay and flag holds the locked state.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesStringTable2 extends RedstoneDiode
{

	/**
	 * Maps a thread id to an Object[3] holding that thread's Cipher, SecretKeyFactory and
	 * IvParameterSpec, so decryptString never reuses one Cipher across threads.
	 */
	private static final Map cipherCache = new HashMap(13);
	/**
	 * Holds the locked state; withSurvival sets it from isLocked.
	 */
	public static final BooleanProperty flagProperty;
	/**
	 * Reuses the FACING constant reached through the class hierarchy so facing values match the
	 * superclass's.
	 */
	public static final EnumProperty facingProperty = FACING;
	
	/**
	 * Computed once from KeySource; every DES key and site key in this class is this value XORed
	 * with a constant.
	 */
	private static final long keySeed = KeySource.forClass(0xa2b05550e25159b9L ^ 0x94e44ee97086228aL,
			0x8ec677cacb7dbe92L ^ 0x5efc81748afe0e31L, MethodHandles.lookup().lookupClass())
			.derive(0x7a18296525c5f259L ^ 0x7a185c2720ecccfbL);
	
	private static final String[] decodedStrings;
	private static final String[] encodedStrings;
	public static boolean assertionsDisabled;
	
	// Decrypts the first layer of the string table; the second layer is decrypted on demand
	static
	{
		try
		{
			// Derived from keySeed here, and also passed on to the decryptSite calls below.
			long key = keySeed ^ (0xa18f7e8679d09bcdL ^ 0xa18f2f02806f4059L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			if (assertionsDisabled)
				throw null;
			// Mode 2 is Cipher.DECRYPT_MODE; the key bytes are the long split big-endian, byte j
			// being (key << 8j) >>> 56, so 0x0102030405060708 gives bytes 01 to 08.
			cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte) (key >>> 56),
					(byte) (key << 8 >>> 56), (byte) (key << 16 >>> 56), (byte) (key << 24 >>> 56), (byte) (key << 32 >>> 56),
					(byte) (key << 40 >>> 56), (byte) (key << 48 >>> 56), (byte) (key << 56 >>> 56) })),
					new IvParameterSpec(new byte[8]));
			{
				// The table is sized for exactly three entries, matching the three decryptSite
				// methods.
				String[] decrypted = new String[3];
				int arraysize = 0;
				String encodedString = "";
				int l = encodedString.length();
				// The first segment is 16 characters long; each later segment's length is read
				// from the single character that precedes it.
				int count = 16;
				// Starts at -1 so the increment at the top of the loop lands on 0 first, and later
				// steps over each length character: after segment one, i is 16, count is
				// charAt(16), and the next segment is substring(17, 17 + count).
				int i = -1;
				while (true)
				{
					i++;
					String encodedSubstring = encodedString.substring(i, i + count);
					if (assertionsDisabled)
						throw null;
					// ISO-8859-1 maps each char to one byte unchanged, turning the stored string
					// back into raw ciphertext bytes.
					String decodedSubstring = decodeBytes(cipher.doFinal(encodedSubstring
							.getBytes("ISO-8859-1"))).intern();
					if (assertionsDisabled)
						throw null;
					decrypted[arraysize++] = decodedSubstring;
					if ((i += count) >= l)
						break;
					count = encodedString.charAt(i);
					if (assertionsDisabled)
						throw null;
				}
				// Holds the first-layer results, which are still ciphertext for decryptString to
				// decrypt again.
				encodedStrings = decrypted;
				// Starts all null; decryptString fills a slot the first time its index is asked
				// for.
				decodedStrings = new String[3];
				if (assertionsDisabled)
					throw null;
			}
			flagProperty = BooleanProperty.of(decryptSite0(-1041694935 ^ -1041699224, (0x88b896a62206739bL ^ 0xfe7380dac90bfc04L) ^ key));
			// Restricts count to the range 1 to 4, which getDelay and the packed value in
			// getLightValue rely on.
			countProperty = IntegerProperty.of(decryptSite1(-1067073740 ^ -1067070435, (0xeecdecf41ed4994bL ^ 0xcbb95d8bb6f2f4bdL) ^ key), 1, 4);
		} catch (Throwable throwable)
		{
			// Rethrows any failure unchanged, including checked crypto exceptions, which a static
			// initializer cannot declare.
			throw rethrowUnchecked(throwable);
		}
	}
	
	protected DesStringTable2(boolean hasCollision)
	{
		super(hasCollision);
		// A new block faces Direction2.DEFAULT with count 1 and flag false.
		this.setDefaultState(this.blockState.getDefaultState().withValue(facingProperty, Direction2.DEFAULT).withValue(countProperty, Integer.valueOf(1)).withValue(flagProperty, Boolean.valueOf(false)));
	}
	
	@Override
	public ItemStack getShape(World world, Vector32 position)
	{
		return Items.REPEATER;
	}
	
	@Override
	public String getDisplayName()
	{
		// The translation key comes from the third table entry, decrypted once and then returned
		// from the relinked call site.
		return Translations.translate(decryptSite2(-95757993 ^ -95755696,
				(0x5b3a07f1ca623691L ^ 0x197beffee416303L) ^ (keySeed ^ (0x13c1aab9de17bc1cL ^ 0x13c1d1705c1017c0L))));
	}
	
	/**
	 * Returns its argument so callers can write throw passThrough(e).
	 */
	private static FlashyException passThrough(FlashyException throwable)
	{
		return throwable;
	}
	
	@Override
	public ItemStack getRandomTickShape(BindingState state, Random random, int i)
	{
		return Items.REPEATER;
	}
	
	@Override
	protected BindingState getOutputState(BindingState state)
	{
		// Copies all three properties so swapping to the other block keeps facing, count and flag.
		Integer count = (Integer) state.getValue(countProperty);
		Boolean flag = (Boolean) state.getValue(flagProperty);
		Direction2 direction2 = (Direction2) state.getValue(facingProperty);
		return Blocks.POWERED_REPEATER.getDefaultState().withValue(facingProperty, direction2).withValue(countProperty, count)
				.withValue(flagProperty, flag);
	}
	
	@Override
	protected boolean isConnectable(Block target)
	{
		boolean connectable = isDiode(target);
		return connectable;
	}
	
	@Override
	public boolean isLocked(BlockAccess world, Vector32 pos, BindingState state)
	{
		// With primaryFlag false the result is the lowest bit of the input power, so 3 gives true
		// and 2 gives false; otherwise it is true exactly when power is above zero.
		boolean primary = Flags.primaryFlag();
		int power;
		try
		{
			power = this.getMaxInputPower(world, pos, state);
			if (!primary)
			{
				return (power & 0x1) != 0;
			}
			if (power <= 0)
			{
				return false;
			}
		} catch (FlashyException throwable)
		{
			throw passThrough(throwable);
		}
		try
		{
			if (assertionsDisabled)
				throw null;
			return true;
		} catch (FlashyException throwable)
		{
			throw passThrough(throwable);
		}
	}
	
	@Override
	public void onStateChanged(World world, Vector32 pos, BindingState state)
	{
		super.onStateChanged(world, pos, state);
		this.notifyNeighbors(world, pos, state);
	}
	
	@Override
	public int getLightValue(BindingState state)
	{
		// Shift binds tighter than OR, so the value is facingIndex | ((count - 1) << 2); facing
		// index 2 with count 3 gives 2 | 8 = 10.
		return 0 | ((Direction2) state.getValue(facingProperty)).getHorizontalIndex()
				| ((Integer) (state.getValue(countProperty))).intValue() - 1 << 2;
	}
	
	@Override
	public void spawnParticles(World world, Vector32 pos, BindingState state, Random random)
	{
		boolean secondary = Flags.secondaryFlag();
		if (this.powered)
		{
			Direction2 direction2 = (Direction2) state.getValue(facingProperty);
			// Centres the particle in the block with a random jitter of at most 0.1 on each axis,
			// a little below the middle in Y.
			double extra = pos.getX() + 0.5F + (random.nextFloat() - 0.5F) * 0.2D;
			double coord2 = pos.getY() + 0.4F + (random.nextFloat() - 0.5F) * 0.2D;
			double coord3 = pos.getZ() + 0.5F + (random.nextFloat() - 0.5F) * 0.2D;
			float a = -5.0F;
			try
			{
				// With secondaryFlag false, the offset along the facing is either -5/16 or (2 *
				// count - 1) / 16 at random; count 3 gives 5/16.
				if (!secondary)
				{
					boolean nextBoolean = random.nextBoolean();
					if (nextBoolean)
					{
						if (assertionsDisabled)
							throw null;
						a = ((Integer) (state.getValue(countProperty))).intValue() * 2 - 1;
					}
					a /= 16.0F;
				}
			} catch (FlashyException throwable)
			{
				throw passThrough(throwable);
			}
			double x = a * direction2.getOffsetX();
			double z = a * direction2.getOffsetZ();
			world.spawnParticle(ParticleType.REDSTONE, extra + x, coord2, coord3 + z, 0.0D, 0.0D, 0.0D, new int[0]);
		}
	}
	
	@Override
	protected int getDelay(BindingState state)
	{
		// The delay is twice the count, so counts 1 to 4 give 2, 4, 6 or 8.
		return ((Integer) (state.getValue(countProperty))).intValue() * 2;
	}
	
	@Override
	public BindingState stateFromMeta(int meta)
	{
		// Reverses the packing of getLightValue: the facing comes from meta and the count from its
		// upper bits, so meta 10 gives count 1 + (10 >> 2) = 3.
		Direction2 direction2 = Direction2.fromHorizontalIndex(meta);
		BindingState state = this.getDefaultState();
		state = state.withValue(facingProperty, direction2);
		// flag always comes back false here; withSurvival recomputes it from the neighbours.
		state = state.withValue(flagProperty, Boolean.valueOf(false));
		return state.withValue(countProperty, Integer.valueOf(1 + (meta >> 2)));
	}
	
	// Decodes one-, two- and three-byte character sequences
	private static String decodeBytes(byte[] bytes)
	{
		// n counts the chars written and can end below bytes.length, because a multi-byte sequence
		// yields one char.
		int i = 0;
		int n = 0;
		char[] decoded = new char[bytes.length];
		for (int l = bytes.length; i < l;)
		{
			int v = bytes[i] & 255;
			if (v < 192)
			{
				decoded[n++] = (char) v;
				if (assertionsDisabled)
					throw null;
			} else if (v < 224)
			{
				// Two-byte sequence: five bits from the lead and six from the next byte, so 0xC3
				// 0xA9 gives (3 << 6) | 0x29 = 233.
				decoded[n++] = (char) ((v & 31) << 6 | bytes[(++i)] & 63);
				if (assertionsDisabled)
					throw null;
			} else if (i < l - 2)
			{
				// A three-byte lead in the last two positions writes nothing; i still advances and
				// the loop ends.
				decoded[n++] = (char) ((v & 15) << 12 | (bytes[(++i)] & 63) << 6 | bytes[(++i)] & 63);
			}
			i ++ ;
			if (assertionsDisabled)
				throw null;
		}
		return new String(decoded, 0, n);
	}
	
	@Override
	protected BlockStateContainer createBlockState()
	{
		// Registers the three properties that every withValue call in this class expects to find.
		return new BlockStateContainer(this, new Property2[] { facingProperty, countProperty, flagProperty });
	}
	
	// Decrypts the second layer of a table entry; cipher objects are cached per thread
	private static String decryptString(int d, long k)
	{
		try
		{
			// The table slot is d mixed with the low bits of k and a constant, so a slot only
			// comes out right for the matching pair of d and k.
			int index = d ^ (int) (k & (0x8b78c6a858772f1dL ^ 0x8b78c6a8587750e2L)) ^ (-1959736084 ^ -1959734174);
			// Only the first request for a slot decrypts; later ones return the cached string.
			if (decodedStrings[index] == null)
			{
				Long threadId = Long.valueOf(Thread.currentThread().getId());
				Object[] cache = (Object[]) cipherCache.get(threadId);
				if (cache == null)
				{
					try
					{
						cache = new Object[3];
						cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cache[1] = SecretKeyFactory.getInstance("DES");
						cache[2] = new IvParameterSpec(new byte[8]);
						// The per-thread entry is created once and then reused for every later
						// decryption on that thread.
						cipherCache.put(threadId, cache);
					} catch (Exception exception)
					{
						throw new RuntimeException("flashy/bU", exception);
					}
					if (assertionsDisabled)
						throw null;
				}
				{
					if (assertionsDisabled)
						throw null;
					DESKeySpec spec = new DESKeySpec(new byte[] { (byte) (k >>> 56),
							(byte) (k << 8 >>> 56), (byte) (k << 16 >>> 56), (byte) (k << 24 >>> 56), (byte) (k << 32 >>> 56),
							(byte) (k << 40 >>> 56), (byte) (k << 48 >>> 56), (byte) (k << 56 >>> 56) });
					SecretKey secret = ((SecretKeyFactory) cache[1]).generateSecret(spec);
					Cipher cipher = (Cipher) cache[0];
					// The cipher is re-initialised with a key made from k on every decryption,
					// since each entry has its own key.
					cipher.init(2, secret, (IvParameterSpec) cache[2]);
					// Takes the first-layer output from the static initializer and decrypts it a
					// second time.
					byte[] encryptedBytes = encodedStrings[index].getBytes("ISO-8859-1");
					decodedStrings[index] = decodeBytes(cipher.doFinal(encryptedBytes));
				}
			}
			return decodedStrings[index];
		} catch (Throwable throwable)
		{
			throw rethrowUnchecked(throwable);
		}
	}
	
	@Override
	public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 facing, float hitX,
			float hitY, float hitZ)
	{
		boolean secondary = Flags.secondaryFlag();
		boolean playerHasInfinite;
		try
		{
			playerHasInfinite = player.abilities.infinite;
			if (secondary)
			{
				return playerHasInfinite;
			}
		} catch (FlashyException throwable)
		{
			throw passThrough(throwable);
		}
		if (!playerHasInfinite)
		{
			try
			{
				if (assertionsDisabled)
					throw null;
				return false;
			} catch (FlashyException throwable)
			{
				throw passThrough(throwable);
			}
		}
		world.setBlockState(pos, state.without(countProperty), 3);
		return true;
	}
	
	@Override
	protected BindingState getPowerState(BindingState state)
	{
		Integer count = (Integer) state.getValue(countProperty);
		Boolean flag = (Boolean) state.getValue(flagProperty);
		Direction2 direction2 = (Direction2) state.getValue(facingProperty);
		return Blocks.UNPOWERED_REPEATER.getDefaultState().withValue(facingProperty, direction2).withValue(countProperty, count)
				.withValue(flagProperty, flag);
	}
	
	@Override
	public BindingState withSurvival(BindingState state, BlockAccess world, Vector32 pos)
	{
		return state.withValue(flagProperty, Boolean.valueOf(this.isLocked(world, pos, state)));
	}
	
	public static final IntegerProperty countProperty;
	
	private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
	{
		// The site starts with the requested type and is retargeted twice: here to the string
		// bootstrap, and later to a constant.
		final MutableCallSite site = new MutableCallSite(type);
		final MethodHandle bootTarget;
		Object[] args;
		try
		{
			// Collects the caller's arguments, for the decrypt sites an int and a long, into one
			// Object[] so bootstrapString gets them as args.
			bootTarget = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			args = new Object[] { caller, site, name };
			// Prepends caller, site and name, then casts the handle back to the site's own type so
			// invokeExact on the site still matches.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootTarget, 0, args), type));
		} catch (Exception e)
		{
			throw new RuntimeException(new StringBuilder("flashy/bU").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
		}
		if (assertionsDisabled)
			throw null;
		return site;
	}
	
	private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String typeName, Object[] args)
	{
		int id = ((Integer) args[0]).intValue();
		long key = ((Long) args[1]).longValue();
		
		// args[0] is the int and args[1] the long passed by the first call through the site.
		String string = decryptString(id, key);
		MethodHandle target = MethodHandles.constant(String.class, string);
		Class[] ptypes = new Class[2];
		ptypes[0] = int.class;
		ptypes[1] = long.class;
		// Drops the int and long parameters so the constant handle fits the (int, long) String
		// site type, and later calls return the string without decrypting.
		target = MethodHandles.dropArguments(target, 0, ptypes);
		site.setTarget(target);
		return string;
	}
	
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
	{
		// Because the cast to T is erased, a checked exception is thrown without being declared;
		// the RuntimeException return type lets callers write throw in front.
		throw (T) throwable;
	}
	
	// Lazily linked call sites and method handles, one cell each
	private static final class CallSiteLinkage
	{
		
		/**
		 * One cell per linked item: sites 0, 2 and 3 for decryptSite0 to decryptSite2, and handles
		 * 1 and 4 for the two bootstraps.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(5);
		final Object value;
		/**
		 * When set, get throws this error on every call instead of retrying the link.
		 */
		final LinkageError error;
		
		CallSiteLinkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		
		static CallSiteLinkage keep(int index, Object value, LinkageError error)
		{
			// Only the first value stored in a cell is kept; a thread that loses the race gets the
			// stored winner back.
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}
		
		Object get()
		{
			if (this.error != null)
				throw this.error;
			return this.value;
		}
		
		static Object site(MethodHandle bootstrap, Object... args)
		{
			try
			{
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite))
				{
					throw new ClassCastException();
				}
				CallSite callSite = (CallSite) result;
				// args[2] is the requested MethodType, so a site whose target type does not match
				// is rejected.
				if (!callSite.getTarget().type().equals(args[2]))
				{
					throw new WrongMethodTypeException();
				}
				return callSite;
			} catch (Error error)
			{
				throw error;
			} catch (Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}
		
		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
				{
					throw new BootstrapMethodError();
				}
				// Runs the bootstrap and passes its result through an identity handle of the
				// requested class, which checks the result's type.
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error)
			{
				throw error;
			} catch (Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}
		
		static LinkageError failure(ReflectiveOperationException error)
		{
			// A LinkageError already carried as the cause is returned as is; otherwise the
			// reflective exception becomes the matching LinkageError subclass, defaulting to
			// IncompatibleClassChangeError.
			if ((error.getCause() instanceof LinkageError))
			{
				return (LinkageError) error.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(error.getMessage());
			if ((error instanceof IllegalAccessException))
			{
				result = new IllegalAccessError(error.getMessage());
			}
			if ((error instanceof NoSuchMethodException))
			{
				result = new NoSuchMethodError(error.getMessage());
			}
			if ((error instanceof NoSuchFieldException))
			{
				result = new NoSuchFieldError(error.getMessage());
			}
			// Keeps the original cause if there is one, else the reflective exception itself.
			result.initCause(error.getCause() == null ? error : error.getCause());
			return result;
		}
		
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T
		{
			throw (T) throwable;
		}
	}
	
	private static String decryptSite0(int d, long k)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null)
		{
			try
			{
				// Links through the (Lookup, String, MethodType) bootstrap, asking for a site of
				// type (int, long) String.
				linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError failure)
			{
				// A failed link is stored too, so every later call throws the same error.
				linkage = CallSiteLinkage.keep(0, null, failure);
			}
		}
		try
		{
			// invokeExact needs exactly (int, long) returning String, which the casts in this
			// expression supply.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(d, k);
		} catch (Throwable throwable)
		{
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	private static MethodHandle bootstrapHandle()
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null)
		{
			try
			{
				// Finds the static bootstrap of this class whose type is bootstrapType; a
				// reflective failure is turned into a LinkageError and stored.
				linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DesStringTable2.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException failure)
			{
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
			} catch (LinkageError failure)
			{
				linkage = CallSiteLinkage.keep(1, null, failure);
			}
		}
		return (MethodHandle) linkage.get();
	}
	
	private static MethodType bootstrapType()
	{
		Class<?>[] parameterTypes = new Class[3];
		parameterTypes[0] = MethodHandles.Lookup.class;
		parameterTypes[1] = String.class;
		parameterTypes[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameterTypes);
	}
	
	private static MethodType decryptSiteType()
	{
		Class<?>[] parameterTypes = new Class[2];
		parameterTypes[0] = int.class;
		parameterTypes[1] = long.class;
		return MethodType.methodType(String.class, parameterTypes);
	}
	
	private static String decryptSite1(int d, long k)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null)
		{
			try
			{
				// Same linking as decryptSite0, kept in its own cell so this site holds its own
				// constant.
				linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError failure)
			{
				linkage = CallSiteLinkage.keep(2, null, failure);
			}
		}
		try
		{
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(d, k);
		} catch (Throwable throwable)
		{
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	private static String decryptSite2(int d, long k)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null)
		{
			try
			{
				// Same linking again in cell 3, for the display-name key.
				linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError failure)
			{
				linkage = CallSiteLinkage.keep(3, null, failure);
			}
		}
		try
		{
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(d, k);
		} catch (Throwable throwable)
		{
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	private static MethodHandle stringBootstrapHandle()
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null)
		{
			try
			{
				// Finds the static method with the (Lookup, MutableCallSite, String, Object[])
				// Object type that bootstrap wraps.
				linkage = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(DesStringTable2.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException failure)
			{
				linkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(failure));
			} catch (LinkageError failure)
			{
				linkage = CallSiteLinkage.keep(4, null, failure);
			}
		}
		return (MethodHandle) linkage.get();
	}
	
	private static MethodType stringBootstrapType()
	{
		Class<?>[] parameterTypes = new Class[4];
		parameterTypes[0] = MethodHandles.Lookup.class;
		parameterTypes[1] = MutableCallSite.class;
		parameterTypes[2] = String.class;
		parameterTypes[3] = Object[].class;
		return MethodType.methodType(Object.class, parameterTypes);
	}
	
}
