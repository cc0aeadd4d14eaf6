/*
 * Decides which chunks of the world get a scattered structure and creates a ScatterTile for each
 * chosen chunk. The world is split into square cells cellSize chunks wide. For each cell, a Random
 * seeded from the cell indices picks one target chunk, and shouldGenerate accepts that chunk only
 * if its biome is in allowedTypes. The name and the layout key are strings decrypted from
 * cipherStrings through method-handle call sites, whose linkage is cached in CallLinkage slots.
 * The static initializer must fill cipherStrings and decodedCache before any of those strings is
 * read.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RandomScatterer extends RegionFeatureSource
{
	// When set, the guarded paths below fail with a NullPointerException.
	public static boolean disabled;

	/**
	 * Shared secret for this class; the initializer and every linkedSite call mix it with fixed
	 * constants to get their keys.
	 */
	private static final long key11 = KeyProvider.bootstrap(0xb05e57a4ce5bfaf8L ^ 0x78b0c3284a61ecbeL,
		0xa5645f8e7de0b09fL ^ 0x642dfbc383ecf4b0L, MethodHandles.lookup().lookupClass())
		.derive(0xbdffec8e23b3bf3cL ^ 0xbdff041151350dd9L);

	/**
	 * Encrypted text, one element per index that decode2 can resolve.
	 */
	private static final String[] cipherStrings;

	/**
	 * Plaintext for each cipherStrings index, filled lazily by decode2; a null element means that
	 * index has not been decrypted yet.
	 */
	private static final String[] decodedCache;

	/**
	 * Holds a Cipher, a key factory and an IV per thread, keyed by thread id, so decode2 can reuse
	 * them instead of creating them on every call.
	 */
	private static final Map<Long, Object[]> threadCache= new HashMap<Long, Object[]>(13);

	/**
	 * Biomes in which shouldGenerate accepts a target chunk; they are matched by identity, not
	 * equals.
	 */
	private static final List allowedTypes;

	static
	{
		try
		{
			// The initializer's key differs from the per-call keys passed to decode2, because each
			// is mixed with its own constant.
			final long k = key11 ^ (0x9d5749d625c1e5dcL ^ 0x9d5711f46a86fee6L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// Splits the 64-bit key into 8 bytes, most significant first: shifting left by ki * 8
			// and then unsigned right by 56 isolates byte ki, so byte 1 of 0x0102030405060708 is
			// 0x02.
			final byte[] kb = new byte[8];
			kb[0] = (byte)(k >>> 56);
			for (int ki = 1; ki < 8; ++ki)
			{
				kb[ki] = (byte)((k << ki * 8) >>> 56);
				if (disabled)
				{
					throw null;
				}
			}
			// Mode 2 is Cipher.DECRYPT_MODE; this uses the same IV that decode2 builds.
			cipher.init(2, factory.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));
			final String[] strings = new String[2];
			int count = 0;
			// The first chunk is 16 chars long; every later chunk is preceded by its length.
			final String packed = "";
			final int length = packed.length();
			int chunk = 16;
			// pos starts at -1 so that the increment at the top of the loop lands on 0 for the
			// first chunk and, on later passes, steps past the length character. For example, the
			// first chunk covers 0..15, pos then becomes 16, the character at 16 gives the next
			// length n, and the next chunk covers 17..16+n.
			int pos = -1;
			while (true)
			{
				++pos;
				final String part = packed.substring(pos, pos + chunk);
				if (disabled)
				{
					throw null;
				}
				strings[count++] = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ((pos += chunk) >= length)
				{
					break;
				}
				chunk = packed.charAt(pos);
				if (disabled)
				{
					throw null;
				}
			}
			cipherStrings = strings;
			decodedCache = new String[cipherStrings.length];
			if (disabled)
			{
				throw null;
			}
			// Every entry must be a Biome constant, because shouldGenerate compares with ==.
			allowedTypes = Arrays.asList(Biome.desertLakes, Biome.extremeHillsMutated, Biome.mesaPlateau, Biome.tundraPlateau,
				Biome.forestHills);
		}
		catch (final Throwable t)
		{
			// Rethrows the original throwable unchanged, without wrapping it, even when it is a
			// checked exception.
			throw rethrow(t);
		}
	}

	/**
	 * Width of a cell in the same units as the x and z passed to shouldGenerate, which scales them
	 * by 16 to get block coordinates.
	 */
	private int	cellSize = 32;

	/**
	 * The target offset inside a cell ranges from 0 to cellSize - margin - 1, so with 32 and 8 the
	 * offset is 0..23.
	 */
	private int margin = 8;

	private List entries3= Lists.newArrayList();

	/**
	 * Starts with a single spawn entry for SpitterMob; getEntries exposes this same list.
	 */
	public RandomScatterer()
	{
		entries3.add(new BiomeEntry(SpitterMob.class, 1, 1, 1));
	}

	public RandomScatterer(final Map layout)
	{
		this();
		if (disabled)
		{
			throw null;
		}
		for (final Map.Entry entry : (Set<Map.Entry>)layout.entrySet())
		{
			// Layout keys are cast to String, so a non-String key throws ClassCastException. Only
			// the one decrypted key is read, and every other key is ignored.
			if (((String)entry.getKey()).equals(linkedSite0(30259, key11 ^ (0xbf3808080ea7fc6dL ^ 0xbf382ebeed6acd3dL) ^ 0xe48b8ae0a97f06c0L ^ 0xc4116eb667026482L)))
			{
				// cellSize - margin must stay positive because shouldGenerate passes it to
				// Random.nextInt; margin + 1 is passed here as the bound.
				cellSize = FastMath.parseIntClamped((String)entry.getValue(), cellSize, margin + 1);
				if (disabled)
				{
					throw null;
				}
			}
		}
	}

	@Override
	protected Container2 createEntry(final int x, final int z)
	{
		// Uses the world and random inherited from RegionFeatureSource.
		return new ScatterTile(world, random, x, z);
	}

	@Override
	public String getName()
	{
		// The first call links the call site in slot 3; later calls return the cached constant
		// without decrypting.
		return linkedSite1(29484, key11 ^ (0x8d7d4d9efdd7683cL ^ 0x8d7d3166f6b73d99L) ^ 0x902a7c5f4852313bL ^ 0xeeda0bced024b292L);
	}

	@Override
	protected boolean shouldGenerate(int x, int z)
	{
		final boolean b = Flags.debugFlag();
		final int rawX = x;
		final int rawZ = z;
		if (!b && (x < 0 || z < 0) && disabled)
		{
			throw null;
		}
		// Shifting negative coordinates down by cellSize - 1 turns truncating division into floor
		// division. With cellSize 32, x = -1 becomes -32, and -32 / 32 = -1, so chunks -32..-1
		// form cell -1. Without the shift, -1 / 32 = 0, and that cell would merge with cell 0.
		x = (b || x >= 0) ? x : (x - (cellSize - 1));
		z = (b || z >= 0) ? z : (z - (cellSize - 1));
		final int xi= b ? x : x / cellSize;
		final int zi= z / cellSize;
		// The seed depends only on the cell indices and a fixed salt, so every chunk of the same
		// cell computes the same target.
		final Random random = world.seededRandom(xi, zi, 0xdb1471);
		final int xb= xi * cellSize;
		final int zb= zi * cellSize;
		// For example, cell index 2 with cellSize 32 gives xb = 64, and the target x is 64 plus an
		// offset of 0..23.
		final int targetX= xb + random.nextInt(cellSize - margin);
		final int targetZ= zb + random.nextInt(cellSize - margin);
		
		// With the debug flag set, only the parity of x decides.
		if (b)
		{
			return (rawX & 1) != 0;
		}
		if (rawX == targetX)
		{
			if (disabled)
			{
				throw null;
			}
			if (rawZ == targetZ)
			{
				// Samples the biome at the centre block of the chunk; chunk 3 maps to block 56.
				Biome biome= world.getBiomeAt(new Vector32(rawX * 16 + 8, 0, rawZ * 16 + 8));
				if (biome != null)
				{
					for (Object o : allowedTypes)
					{
						if (biome == o)
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the live list, so changes made by callers affect this source.
	 */
	public List getEntries()
	{
		return entries3;
	}

	public boolean hasEntryAt(Vector32 pos)
	{
		Container2 entry= findEntry(pos);
		// The instanceof test already rejects null; only a ScatterTile whose first child is a
		// ScatterFeature counts as an entry.
		if (entry != null && entry instanceof ScatterTile)
		{
			if (disabled)
			{
				throw null;
			}
			if (!entry.children.isEmpty())
			{
				return entry.children.getFirst() instanceof ScatterFeature;
			}
		}
		return false;
	}

	/**
	 * Recovers the table index by XOR-ing i with the low 15 bits of k and a constant. It then
	 * decrypts that entry once with a key built from all of k, and returns the cached plaintext on
	 * later calls.
	 */
	private static String decode2(int i, long k)
	{
		try
		{
			i ^= (int)(k & 0x7FFF) ^ 0x3602;
			String s = decodedCache[i];
			if (s == null)
			{
				// Cipher instances are not thread-safe, so each thread gets its own set from
				// threadCache.
				Object[] d = threadCache.get(Thread.currentThread().getId());
				if (d == null)
				{
					try
					{
						d = new Object[3];
						d[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						d[1] = SecretKeyFactory.getInstance("DES");
						d[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(Thread.currentThread().getId(), d);
					} catch (Exception e)
					{
						throw new RuntimeException("flashy/Ei", e);
					}
				}
				byte[] kb = new byte[8];
				{
					kb[0] = (byte)(k >>> 56);
					for (int ki = 1; ki < 8; ++ki)
					{
						kb[ki] = (byte)((k << ki * 8) >>> 56);
						if (disabled)
						{
							throw null;
						}
					}
				}
				DESKeySpec kspec = new DESKeySpec(kb);
				SecretKey key = ((SecretKeyFactory)d[1]).generateSecret(kspec);
				((Cipher)d[0]).init(2, key, (IvParameterSpec)d[2]);
				byte[] b = cipherStrings[i].getBytes("ISO-8859-1");
				s = decodeChars(((Cipher)d[0]).doFinal(b));
				decodedCache[i] = s;
			}
			return s;
		}
		catch (final Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Decodes a UTF-8-style byte form. Bytes below 0xC0 are copied as chars. Bytes 0xC0..0xDF
	 * start a two-byte char, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. Higher lead bytes start a
	 * three-byte char, but only if two bytes follow; otherwise the lead byte is dropped.
	 */
	private static String decodeChars(final byte[] bs)
	{
		int i = 0;
		final char[] cs = new char[bs.length];
		for (int o = 0; o < bs.length; ++o)
		{
			final int v = bs[o] & 0xFF;
			if (v < 0xC0)
			{
				cs[i++] = (char)v;
			}
			else if (v < 224)
			{
				char c = (char)((char)(v & 0x1F) << 6);
				++o;
				c |= (char)(bs[o] & 0x3F);
				cs[i++] = c;
			}
			else if (o < bs.length - 2)
			{
				char c = (char)((char)(v & 0xF) << 12);
				++o;
				c |= (char)((bs[o] & 0x3F) << 6);
				++o;
				c |= (char)(bs[o] & 0x3F);
				cs[i++] = c;
			}
			if (disabled)
			{
				throw null;
			}
		}
		// i can trail bs.length, so only the filled prefix of cs becomes the string.
		return new String(cs, 0, i);
	}

	/**
	 * The cast to T is erased, so a checked exception passes through without being declared; the
	 * return type lets callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * The target collects the call's arguments into an Object[] and prepends the lookup, the call
	 * site and the name. It then calls the handle from resolveHandle0, whose type matches
	 * bootstrapConstant1.
	 */
	private static CallSite bootstrap0(MethodHandles.Lookup callingClass, String name, MethodType type) {
		MutableCallSite result = new MutableCallSite(type);
		try {
			MethodHandle temp = RandomScatterer.resolveHandle0();
			MethodHandle appender = temp.asCollector(Object[].class, type.parameterCount());
			appender = MethodHandles.insertArguments(appender, 0, new Object[]{callingClass, result, name});
			result.setTarget(MethodHandles.explicitCastArguments(appender, type));
		} catch (Exception ex) {
			throw new RuntimeException("flashy/Ei" + " : " + name + " : " + type.toString(), ex);
		}
		if (disabled) {
			throw null;
		}
		return result;
	}

	/**
	 * Decrypts on the first call, then points the call site at a constant that ignores its (int,
	 * long) arguments, so later calls skip decode2.
	 */
	private static Object bootstrapConstant1(MethodHandles.Lookup callingClass, MutableCallSite result, String name, Object[] dynamicArgs) {
		String value = decode2(((Integer)dynamicArgs[0]).intValue(), ((Long)dynamicArgs[1]).longValue());
		MethodHandle temp = MethodHandles.constant(String.class, value);
		result.setTarget(MethodHandles.dropArguments(temp, 0, new Class[]{Integer.TYPE, Long.TYPE}));
		return value;
	}

	/**
	 * On first use, links slot 1 by running the resolveHandle1 bootstrap with linkedSiteType.
	 * invokeExact then requires the call to match (int, long)String exactly.
	 */
	private static String linkedSite0(int site, long key0) {
		CallLinkage callLinkage = CallLinkage.cells.get(1);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(1, CallLinkage.site((MethodHandle) RandomScatterer.resolveHandle1(), MethodHandles.lookup(), "", (MethodType) RandomScatterer.linkedSiteType()), null);
			} catch (LinkageError ex) {
				callLinkage = CallLinkage.keep(1, null, ex);
			}
		}
		try {
			return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(site, key0);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}

	/**
	 * The result is cached in slot 2, and a failure is cached too, so every later call throws the
	 * same error.
	 */
	private static MethodHandle resolveHandle1() {
		CallLinkage callLinkage = CallLinkage.cells.get(2);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(2, MethodHandles.lookup().findStatic(RandomScatterer.class, "", RandomScatterer.siteBootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				callLinkage = CallLinkage.keep(2, null, CallLinkage.failure(ex));
			} catch (LinkageError ex) {
				callLinkage = CallLinkage.keep(2, null, ex);
			}
		}
		return (MethodHandle) callLinkage.get();
	}

	/**
	 * Works the same way as resolveHandle1, but uses slot 0 and the bootstrapType0 signature.
	 */
	private static MethodHandle resolveHandle0() {
		CallLinkage callLinkage = CallLinkage.cells.get(0);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(0, MethodHandles.lookup().findStatic(RandomScatterer.class, "", RandomScatterer.bootstrapType0()), null);
			} catch (ReflectiveOperationException ex) {
				callLinkage = CallLinkage.keep(0, null, CallLinkage.failure(ex));
			} catch (LinkageError ex) {
				callLinkage = CallLinkage.keep(0, null, ex);
			}
		}
		return (MethodHandle) callLinkage.get();
	}

	private static MethodType bootstrapType0() {
		Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		MethodType methodType = MethodType.methodType(Object.class, parameterTypes);
		return methodType;
	}

	private static MethodType linkedSiteType() {
		Class<?>[] parameterTypes = new Class[]{Integer.TYPE, Long.TYPE};
		MethodType methodType = MethodType.methodType(String.class, parameterTypes);
		return methodType;
	}

	private static MethodType siteBootstrapType() {
		Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		MethodType methodType = MethodType.methodType(CallSite.class, parameterTypes);
		return methodType;
	}

	/**
	 * Uses slot 3, so this call site keeps its own linked constant, separate from linkedSite0.
	 */
	private static String linkedSite1(int site, long key0) {
		CallLinkage callLinkage = CallLinkage.cells.get(3);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(3, CallLinkage.site((MethodHandle) RandomScatterer.resolveHandle1(), MethodHandles.lookup(), "", (MethodType) RandomScatterer.linkedSiteType()), null);
			} catch (LinkageError ex) {
				callLinkage = CallLinkage.keep(3, null, ex);
			}
		}
		try {
			return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(site, key0);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}

	/**
	 * Holds either a resolved value or the LinkageError that prevented it; the four cells are the
	 * slots used by resolveHandle0 (0), linkedSite0 (1), resolveHandle1 (2) and linkedSite1 (3).
	 */
	private static final class CallLinkage {
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(4);

		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int slot, Object value, LinkageError error) {
			// When threads race, compareAndSet keeps the first stored result, and re-reading the
			// slot makes every caller use that one.
			cells.compareAndSet(slot, null, new CallLinkage(value, error));
			return cells.get(slot);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Checks that the bootstrap returned a CallSite whose target type equals args[2], and
		 * turns any non-Error failure into BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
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
		 * Requires a bootstrap whose first parameter is a Lookup, and passes its result through
		 * identity on args[2] to cast it to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError, such as NoSuchMethodException
		 * to NoSuchMethodError, and falls back to IncompatibleClassChangeError. An existing
		 * LinkageError cause is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				error = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(ex.getMessage());
			}
			error.initCause(ex.getCause() == null ? ex : ex.getCause());
			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}

	}
}
