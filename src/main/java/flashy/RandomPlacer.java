/*
 * Builds one structure piece that fills the top of each column in its box with two block states,
 * picks its own box by shrinking a candidate length until nothing overlaps, and then spawns child
 * pieces along two sides and rooms at its ends. The tag key strings are fetched through call sites
 * that are linked lazily: linkDecryptA/B build a MutableCallSite whose first call decrypts the
 * string through decryptString and then rebinds the site to return that constant. The static
 * initializer must finish first, because it fills the encrypted table and the decrypted cache.
 * Linkage caches each handle or site, or the LinkageError from building it, in one shared slot per
 * index.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RandomPlacer extends GeneratedPiece2 {
	/**
	 * Cache of decrypted strings, parallel to encoded; a null entry means that index has not been
	 * decrypted yet.
	 */
	private static final String[] decoded;
	public static boolean assertionsDisabled;
	/**
	 * Computed once during class initialization; each method XORs it with its own constants to get
	 * the long it passes along with a string index.
	 */
	private static final long key = CachedNode.findTruth(0x34DD83A9E439CBFEL ^ 0x89749499C536A04DL, 0x22026A444789CD8AL ^ 0x94E98C0FE1FB0BB3L, MethodHandles.lookup().lookupClass()).findNext(0x53D3FCBAA0E1030FL ^ 0x53D3B5FACDC7A1B7L);
	/**
	 * Longest horizontal side of the box, set in the constructor and kept in the tag; distribute
	 * stops probing for side children once an offset gets near it.
	 */
	private int limit;
	/**
	 * Maps a thread id to that thread's cipher, key factory and IV, so concurrent decryptions
	 * never share one Cipher's state.
	 */
	private static final Map threadCiphers;
	/**
	 * Encrypted strings filled by the static initializer; decryptString uses a derived index into
	 * this table.
	 */
	private static final String[] encoded;

	@Override
	protected void writeTag(CompoundTag compoundTag) {
		// A long for this call site, derived from key; the decrypted tag name depends on it and on
		// the index argument.
		long l = key ^ (0x76F4CD5E6AE8847DL ^ 0x76F4A2DF50EAA380L);
		super.writeTag(compoundTag);
		// Reads limit back from the tag under the decrypted key; it must be the same key that
		// readTag writes under.
		limit = compoundTag.getInt(linkDecryptA(151925624 ^ 151919478, 0xA081729A15E79D0L ^ 0x601D533901B2CAAFL ^ l));
	}

	public RandomPlacer() {
	}

	/**
	 * Bootstrap for a lazy constant: it returns a MutableCallSite whose first target forwards the
	 * call's own arguments, packed into an Object[], to the handle from collectorHandle, with
	 * lookup, site and name bound in front.
	 */
	private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
		MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			// asCollector packs every argument of the site type into one trailing Object[], so one
			// handle can serve any site signature.
			MethodHandle methodHandle = collectorHandle().asCollector(Object[].class, methodType.parameterCount());
			Object[] objectArray = new Object[74590752 ^ 74590755];
			objectArray[-2078677721 ^ -2078677721] = lookup;
			objectArray[639914026 ^ 639914027] = mutableCallSite;
			objectArray[1018483442 ^ 1018483440] = string;
			// insertArguments binds the three leading values, and explicitCastArguments adapts the
			// Object return and the array parameter back to the exact site type, which
			// Linkage.site then checks.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, -605376201 ^ -605376201, objectArray), methodType));
		}
		catch (Exception exception) {
			throw new RuntimeException("flashy/Ex$i" + " : " + string + " : " + methodType.toString(), exception);
		}
		if (assertionsDisabled) throw null;
		return mutableCallSite;
	}

	@Override
	public boolean tryPlace(flashy.World world, Random random, BoundingBox boundingBox) {
		try {
			BindingState bindingState = translateBlock(Blocks.PRIMARY.defaultState());
			BindingState bindingState2 = translateBlock(Blocks.SECONDARY.defaultState());
			int n = bounds.minX;
			if (assertionsDisabled) throw null;
			while (true) {
				try {
					if (n > bounds.maxX)
						return (-917430212 ^ -917430211) != 0;
				}
				catch (FlashyException flashyException) {
					throw asThrowable(flashyException);
				}
				int n2 = bounds.minZ;
				if (assertionsDisabled) throw null;
				while (true) {
					try {
						if (n2 > bounds.maxZ)
							break;
					}
					catch (FlashyException flashyException) {
						throw asThrowable(flashyException);
					}
					Vector32 vector32 = new Vector32(n, -563841361 ^ -563841297, n2);
					if (boundingBox.contains(vector32)) {
						// One block below the column top gets the first state, and the block under
						// that gets the second, so each column is overwritten from the surface
						// down.
						Vector32 vector322 = world.topOf(vector32).down();
						world.setBlock(vector322, bindingState, 1094923307 ^ 1094923305);
						world.setBlock(vector322.down(), bindingState2, -1496521265 ^ -1496521267);
					}
					n2++;
				}
				n++;
				if (assertionsDisabled) throw null;
			}
		}
		catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected void readTag(CompoundTag compoundTag) {
		// Same per-site derivation as in writeTag, so both sides resolve the same tag key.
		long l = key ^ (0x8176C6530DF43959L ^ 0x8176BDA1D009EF73L);
		super.readTag(compoundTag);
		// Stores limit under the decrypted key so that writeTag's getInt can find it again.
		compoundTag.putInt(linkDecryptB(493424586 ^ 493441127, 0x26F7E71C2BCF6A28L ^ 0x55475A3F4177DF22L ^ l), limit);
	}

	/**
	 * The box is taken as given; limit becomes the larger of its X and Z sizes, e.g. a 5 by 20 box
	 * gives 20.
	 */
	public RandomPlacer(StructureStart structureStart, int n, Random random, BoundingBox boundingBox, Direction2 direction2) {
		super(structureStart, n);
		this.orientation = direction2;
		bounds = boundingBox;
		limit = Math.max(boundingBox.getSizeX(), boundingBox.getSizeZ());
	}

	/**
	 * First call of a linked site: decrypts using the int and long stored in objectArray, then
	 * rebinds the site to a constant handle that drops the (int, long) arguments, so later calls
	 * skip decryption.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
		String string2 = decryptString((Integer) objectArray[-752155384 ^ -752155384], (Long) objectArray[-1278946547 ^ -1278946548]);
		MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
		Class[] classArray = new Class[854471076 ^ 854471078];
		classArray[-1115627576 ^ -1115627576] = Integer.TYPE;
		classArray[1202647433 ^ 1202647432] = Long.TYPE;
		mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, -1127201050 ^ -1127201050, classArray));
		return string2;
	}

	/**
	 * Tries boxes at (n, n2, n3) facing direction2, starting with a random multiple of a fixed
	 * step as the length; returns the first box that overlaps nothing in list, or null once the
	 * length falls below the minimum.
	 */
	public static BoundingBox generate(StructureStart structureStart, List list, Random random, int n, int n2, int n3, Direction2 direction2) {
		try {
			int n4 = (1556306633 ^ 1556306638) * FastMath.randomInt(random, 745078022 ^ 745078021, 1829718059 ^ 1829718062);
			if (assertionsDisabled) throw null;
			while (true) {
				try {
					if (n4 < (629883315 ^ 629883316))
						return null;
				}
				catch (FlashyException flashyException) {
					throw asThrowable(flashyException);
				}
				BoundingBox boundingBox = BoundingBox.fromRotation(n, n2, n3, -1967335610 ^ -1967335610, -1619930328 ^ -1619930328, 1054953849 ^ 1054953849, (-200155151 ^ -200155150), (-1974139993 ^ -1974139996), n4, direction2);
				try {
					if (ShapeFeature.findOverlap(list, boundingBox) == null)
						return boundingBox;
				}
				catch (FlashyException flashyException) {
					throw asThrowable(flashyException);
				}
				// Each overlap shortens the candidate by 7 before the next try, so a candidate of
				// 21 is tried next at 14, then at 7.
				n4 -= 7;
			}
		}
		catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	public void distribute(ShapeFeature shapeFeature, List list, Random random) {
		long l = key ^ (0x2D130B3187D23434L ^ 0x2D134F683589135AL);
		boolean bl = flashy.Flags.isEnabled();
		int n = 675491852 ^ 675491852;
		int n2 = random.nextInt(-964400103 ^ -964400100);
		// without the flag the first probe runs before the bound is checked
		int n3 = bl ? 1 : 0;
		while (n3 == 0 || n2 < limit - (-438544102 ^ -438544110)) {
			// With the flag on, a child that fits advances the offset by its longest side, so the
			// next probe starts past it; a null result leaves the offset as it is.
			ShapeFeature shapeFeature2 = createWest((StructureStart) shapeFeature, list, random, -98359748 ^ -98359748, n2);
			if (bl) {
				if (shapeFeature2 != null) {
					n2 += Math.max(shapeFeature2.bounds.getSizeX(), shapeFeature2.bounds.getSizeZ());
					n = -1470740340 ^ -1470740339;
				}
			} else {
				n = -1470740340 ^ -1470740339;
			}
			// After each probe the offset moves by a fixed gap plus a random amount, so that
			// probes are spaced apart even when nothing was placed.
			n2 = n2 + (-1995831288 ^ -1995831286) + random.nextInt(442657180 ^ 442657177);
			n3 = 1;
		}
		int n4 = random.nextInt(-1039077716 ^ -1039077719);
		n3 = bl ? 1 : 0;
		// Same scheme as the first side, probing from a fresh random offset and checked against
		// the same limit.
		while (n3 == 0 || n4 < limit - (664714294 ^ 664714302)) {
			ShapeFeature shapeFeature3 = createSouth((StructureStart) shapeFeature, list, random, -1248068082 ^ -1248068082, n4);
			if (bl) {
				if (shapeFeature3 != null) {
					n4 += Math.max(shapeFeature3.bounds.getSizeX(), shapeFeature3.bounds.getSizeZ());
					n = 1004511973 ^ 1004511972;
				}
			} else {
				n = 1004511973 ^ 1004511972;
			}
			n4 = n4 + (656952750 ^ 656952748) + random.nextInt(-1736131472 ^ -1736131467);
			n3 = 1;
		}
		// The start-end room is tried only with the flag on and at least one side child placed,
		// and then only when a random draw comes out positive.
		if (bl && n != 0) {
			if (assertionsDisabled) throw null;
			if (random.nextInt(-162473521 ^ -162473524) > 0 && this.orientation != null) {
				switch (this.orientation) {
					case NORTH: {
						// Each case puts the room just outside the piece's start end, facing away
						// from it, at the piece's depth; which corner is used depends on the
						// orientation.
						DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.minX - (539595894 ^ 539595895), bounds.minY, bounds.minZ, Direction2.WEST, getDepth());
						break;
					}
					case SOUTH: {
						DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.minX - (-2105771883 ^ -2105771884), bounds.minY, bounds.maxZ - (1239843330 ^ 1239843328), Direction2.WEST, getDepth());
						break;
					}
					case WEST: {
						DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.minX, bounds.minY, bounds.minZ - (-522219503 ^ -522219504), Direction2.NORTH, getDepth());
						break;
					}
					case EAST: {
						DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.maxX - (974116067 ^ 974116065), bounds.minY, bounds.minZ - (557255832 ^ 557255833), Direction2.NORTH, getDepth());
						break;
					}
					default:
						break;
				}
			}
		}
		// With the flag on, the far-end room needs a placed side child and a positive random draw;
		// without it, n5 is simply n, which both loops set on their forced first pass.
		int n5 = n;
		if (bl) {
			if (n5 == 0) return;
			if (assertionsDisabled) throw null;
			n5 = random.nextInt(1307541746 ^ 1307541745);
			if (assertionsDisabled) throw null;
		}
		if (n5 <= 0 || this.orientation == null) return;
		if (assertionsDisabled) throw null;
		// without the flag each placement falls through to the next one
		switch (this.orientation) {
			case NORTH: {
				DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.maxX + (1854357850 ^ 1854357851), bounds.minY, bounds.minZ, Direction2.EAST, getDepth());
				if (bl) return;
				if (assertionsDisabled) throw null;
			}
			case SOUTH: {
				DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.maxX + (765132457 ^ 765132456), bounds.minY, bounds.maxZ - (-1124496681 ^ -1124496683), Direction2.EAST, getDepth());
				if (bl) return;
				if (assertionsDisabled) throw null;
			}
			case WEST: {
				DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.minX, bounds.minY, bounds.maxZ + (-569973750 ^ -569973749), Direction2.SOUTH, getDepth());
				if (bl) return;
				if (assertionsDisabled) throw null;
			}
			case EAST: {
				DungeonGenerator.tryPlaceRoom((StructureStart) shapeFeature, list, random, bounds.maxX - (-2110349112 ^ -2110349110), bounds.minY, bounds.maxZ + (1924707167 ^ 1924707166), Direction2.SOUTH, getDepth());
				if (assertionsDisabled) throw null;
				return;
			}
			default:
				return;
		}
	}

	// Decrypts and caches the string at the index derived from both arguments, using one DES cipher set per thread.
	private static String decryptString(int n, long l) {
		try {
			// The table index depends on both arguments, so the same n with a different l selects
			// a different entry.
			int n2 = n ^ (int) (l & (0xA7B67B8A8CB5BB96L ^ 0xA7B67B8A8CB5C469L)) ^ (40416825 ^ 40428960);
			if (decoded[n2] == null) {
				Long l2 = Thread.currentThread().getId();
				Object[] objectArray = (Object[]) threadCiphers.get(l2);
				if (objectArray == null) {
					try {
						objectArray = new Object[(-61902598 ^ -61902599)];
						objectArray[401062698 ^ 401062698] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						objectArray[-2055754586 ^ -2055754585] = SecretKeyFactory.getInstance("DES");
						// Zero IV, the same as the one used in the static initializer.
						objectArray[701799556 ^ 701799558] = new IvParameterSpec(new byte[-885231050 ^ -885231042]);
						threadCiphers.put(l2, objectArray);
					}
					catch (Exception exception) {
						throw new RuntimeException("flashy/Ex$i", exception);
					}
					if (assertionsDisabled) throw null;
				}
				byte[] byArray = new byte[1568737941 ^ 1568737949];
				// The first key byte comes from the high bits of l, and the loop then fills the
				// rest from l shifted left one byte per step.
				byArray[-620574936 ^ -620574936] = (byte) (l >>> (928541181 ^ 928541125));
				int n3 = -536693022 ^ -536693021;
				while (n3 < (-844968731 ^ -844968723)) {
					byArray[n3] = (byte) (l << n3 * (1588111816 ^ 1588111808) >>> (-234738196 ^ -234738220));
					n3++;
					if (assertionsDisabled) throw null;
				}
				DESKeySpec dESKeySpec = new DESKeySpec(byArray);
				SecretKey secretKey = ((SecretKeyFactory) objectArray[-256110062 ^ -256110061]).generateSecret(dESKeySpec);
				((Cipher) objectArray[427146947 ^ 427146947]).init(953428757 ^ 953428759, secretKey, (IvParameterSpec) objectArray[762966281 ^ 762966283]);
				// ISO-8859-1 maps each char to one byte, so the stored string turns back into the
				// exact ciphertext bytes.
				byte[] byArray2 = encoded[n2].getBytes("ISO-8859-1");
				decoded[n2] = decodeChars(((Cipher) objectArray[-561308993 ^ -561308993]).doFinal(byArray2));
			}
			return decoded[n2];
		}
		catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Decodes modified UTF-8 style byte sequences of one to three bytes into characters.
	private static String decodeChars(byte[] byArray) {
		int n = 211734246 ^ 211734246;
		int length;
		char[] charArray = new char[length = byArray.length];
		int n2 = -547091573 ^ -547091573;
		while (n2 < length) {
			int n3;
			if ((n3 = (-1332804648 ^ -1332804825) & byArray[n2]) < (382502905 ^ 382502713)) {
				charArray[n++] = (char) n3;
				if (assertionsDisabled) throw null;
			} else if (n3 < (-37900676 ^ -37900644)) {
				// Two-byte case: low lead bits become the high part, and the next byte supplies
				// the low bits.
				char c = (char) ((char) (n3 & (-1917212429 ^ -1917212436)) << (-1496246398 ^ -1496246396));
				n2++;
				char c1 = (char) (c | (char) (byArray[n2] & (-29559125 ^ -29559148)));
				charArray[n++] = c1;
				if (assertionsDisabled) throw null;
			} else if (n2 < length - (879217750 ^ 879217748)) {
				// Three-byte case: lead, middle and last bytes each contribute bits in descending
				// order.
				char c = (char) ((char) (n3 & (224926290 ^ 224926301)) << (-66216164 ^ -66216176));
				n2++;
				char c1 = (char) (c | (char) (byArray[n2] & (-1186161633 ^ -1186161632)) << (-1720757244 ^ -1720757246));
				n2++;
				char c2 = (char) (c1 | (char) (byArray[n2] & (42421003 ^ 42421044)));
				charArray[n++] = c2;
			}
			n2++;
			if (assertionsDisabled) throw null;
		}
		// Only the n characters produced are used, because skipped or multi-byte input leaves the
		// char array partly unused.
		return new String(charArray, 2032623642 ^ 2032623642, n);
	}

	/**
	 * Returns its argument unchanged, which lets catch blocks write throw asThrowable(e) for any
	 * Throwable.
	 */
	private static Throwable asThrowable(Throwable throwable) {
		return throwable;
	}

	/**
	 * Throws any Throwable without wrapping it; with T inferred as unchecked the compiler needs no
	 * throws clause, and the return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Links slot 0 once through the bootstrap handle; the site's exact (int, long) to String type
	 * is what invokeExact needs.
	 */
	private static String linkDecryptA(int n, long l) {
		Linkage linkage = (Linkage) Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0, Linkage.site(RandomPlacer.bootstrapHandle(), MethodHandles.lookup(), "", RandomPlacer.decryptType()), null);
			}
			catch (LinkageError linkageError) {
				// A link failure is cached too, so every later call rethrows the same LinkageError
				// rather than trying to link again.
				linkage = Linkage.keep(0, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Finds, once, a static method of this class with the (Lookup, String, MethodType) to CallSite
	 * shape, and caches it or its converted failure in slot 1.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = (Linkage) Linkage.cells.get(1);
		if (linkage == null) {
			try {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				linkage = Linkage.keep(1, lookup.findStatic(RandomPlacer.class, "", RandomPlacer.bootstrapType()), null);
			}
			catch (ReflectiveOperationException reflectiveOperationException) {
				linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() {
		Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, classArray);
	}

	private static MethodType decryptType() {
		Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
		return MethodType.methodType(String.class, classArray);
	}

	/**
	 * Finds, once, a static method of this class with the (Lookup, MutableCallSite, String,
	 * Object[]) to Object shape, which bootstrapSite binds into its first target; it is cached in
	 * slot 2.
	 */
	private static MethodHandle collectorHandle() {
		Linkage linkage = (Linkage) Linkage.cells.get(2);
		if (linkage == null) {
			try {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				linkage = Linkage.keep(2, lookup.findStatic(RandomPlacer.class, "", RandomPlacer.constantType()), null);
			}
			catch (ReflectiveOperationException reflectiveOperationException) {
				linkage = Linkage.keep(2, null, Linkage.failure(reflectiveOperationException));
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(2, null, linkageError);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType constantType() {
		Class[] classArray = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, classArray);
	}

	/**
	 * Same as linkDecryptA but with its own slot, so each tag key has its own call site and its
	 * own constant.
	 */
	private static String linkDecryptB(int n, long l) {
		Linkage linkage = (Linkage) Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.site(RandomPlacer.bootstrapHandle(), MethodHandles.lookup(), "", RandomPlacer.decryptType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(3, null, linkageError);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			return (String) callSite.getTarget().invokeExact(n, l);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static {
		// Created before anything else here, so decryptString can always look up a thread's entry.
		threadCiphers = new HashMap(-192305288 ^ -192305291);
		try {
			long l = key ^ (0xA1F5CFC49824DEA7L ^ 0xA1F5A47BFC382186L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int n = -1102226784 ^ -1102226782;
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			byte[] byArray = new byte[123652462 ^ 123652454];
			byArray[79575576 ^ 79575576] = (byte) (l >>> (1443241285 ^ 1443241341));
			int n2 = -1925656726 ^ -1925656725;
			while (n2 < (1908063658 ^ 1908063650)) {
				byArray[n2] = (byte) (l << n2 * (-1843078765 ^ -1843078757) >>> (-1949795821 ^ -1949795797));
				n2++;
				if (assertionsDisabled) throw null;
			}
			// A cipher with a key from this site's long and a zero IV decrypts every chunk of the
			// packed table below.
			cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[-283675331 ^ -283675339]));
			String[] stringArray = new String[-2130556803 ^ -2130556801];
			int n3 = 1750902355 ^ 1750902355;
			String string = "";
			int n4 = "".length();
			int n5 = -1956608173 ^ -1956608189;
			int n6 = -236096802 ^ 236096801;
			// The packed text holds chunks, each one's length given by the char before it; every
			// chunk is decrypted, decoded and interned in turn until the offset reaches the end.
			while (true) {
				n6++;
				String string2 = string.substring(n6, n6 + n5);
				int n7 = 666519729 ^ -666519730;
				if (assertionsDisabled) throw null;
				String string3 = decodeChars(cipher.doFinal(string2.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) throw null;
				stringArray[n3++] = string3;
				if ((n6 += n5) >= n4) break;
				n5 = string.charAt(n6);
				if (assertionsDisabled) throw null;
			}
			encoded = stringArray;
			// Sized the same as encoded and left empty, so that decryptString fills entries on
			// demand.
			decoded = new String[-1010433535 ^ -1010433533];
			if (assertionsDisabled) throw null;
		}
		catch (Throwable throwable) {
			throw RandomPlacer.rethrow(throwable);
		}
	}

	/**
	 * A write-once slot holding a resolved value or the LinkageError from resolving it; cells has
	 * one slot per lazily linked item.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object object, LinkageError linkageError) {
			this.value = object;
			this.error = linkageError;
		}

		/**
		 * compareAndSet lets only the first writer win; a thread that loses the race gets the
		 * stored Linkage, so every caller sees one result.
		 */
		static Linkage keep(int n, Object object, LinkageError linkageError) {
			Linkage linkage = new Linkage(object, linkageError);
			cells.compareAndSet(n, null, linkage);
			linkage = (Linkage) cells.get(n);
			return linkage;
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap and requires a CallSite whose target type equals the MethodType passed
		 * in third place, wrapping checked failures in BootstrapMethodError.
		 */
		static Object site(MethodHandle methodHandle, Object ... objectArray) {
			try {
				Object object = methodHandle.invokeWithArguments(objectArray);
				if (!(object instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
					throw new WrongMethodTypeException();
				}
				return object;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Runs a bootstrap whose first parameter is a Lookup and casts its result through identity
		 * on the class given in third place.
		 */
		static Object constant(MethodHandle methodHandle, Object ... objectArray) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Turns a reflective exception into the matching LinkageError subtype; the later checks
		 * override the IncompatibleClassChangeError default, and a cause that is already a
		 * LinkageError is returned as it is.
		 */
		static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
			LinkageError linkageError;
			if (reflectiveOperationException.getCause() instanceof LinkageError) {
				return (LinkageError) reflectiveOperationException.getCause();
			}
			linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			}
			linkageError.initCause(reflectiveOperationException.getCause() != null ? (Throwable) reflectiveOperationException.getCause() : reflectiveOperationException);
			return linkageError;
		}

		/**
		 * Same unchecked rethrow as rethrow, for use by the link methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
}
