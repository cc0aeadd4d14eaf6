/*
 * Builds one piece of a block structure and keeps the text it needs in encrypted form. Loading the
 * class decrypts a table of encrypted entries and builds the shared pool of stack entries. Each
 * text lookup goes through a stringSite accessor: the accessor links a mutable call site once,
 * resolveString decrypts one table entry with a key taken from the call's arguments, and the site
 * is then pinned to that string. tryPlace draws stepped layers, fills a foundation of columns,
 * places largely mirrored decoration and then one stack for each horizontal direction whose
 * usedSlots flag is still false. readTag and writeTag move four of those flags between the piece
 * and a CompoundTag under decrypted key names.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The structure piece itself. Geometry comes from the constructor arguments passed to
 * EncryptedStringBase, and sizeX and sizeZ are read from there. The only per-instance state is
 * usedSlots; everything else is static and is shared by every instance once class loading
 * finishes.
 */
public class LayoutPiece extends EncryptedStringBase {

	/**
	 * Shared pool of StackEntry values built in the static block. tryPlace hands it to
	 * StackEntry.combine together with one freshly randomised entry for each stack it places.
	 */
	private static final List stacks;
	public static boolean unreachable;
	/**
	 * One flag per horizontal direction, indexed by Direction2.index(). A flag is set from
	 * placeStack's result, so a direction whose placement returned false is tried again on a later
	 * tryPlace call. The four serialised flags are moved through CompoundTag in readTag and
	 * writeTag.
	 */
	private boolean[] usedSlots;
	/**
	 * Lazy cache of fully decrypted strings, with the same slot layout as encryptedStrings2.
	 * decrypt fills a slot the first time that slot is asked for and returns the cached value
	 * afterwards.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Table entries left after the static block removes its layer. Each entry is still ciphertext,
	 * stored as ISO-8859-1 chars, and decrypt removes a second layer with a key built from the
	 * caller's seed.
	 */
	private static final String[] encryptedStrings2;
	// Cipher, key factory and IV per thread id
	private static final Map cipherCache;
	/**
	 * Class-wide base key, fetched once from KeyRegistry with this class as input and then passed
	 * through derive. The static block, tryPlace, readTag and writeTag each XOR it with their own
	 * constant to get their working keys, so changing it breaks every string lookup.
	 */
	private static final long cipherKey3 = KeyRegistry.forClass(0xb24eb292514b8767L ^ 0x4967edbd3dee8661L,
			0x33b383243935573fL ^ 0xd5ade5ee732d43adL, MethodHandles.lookup().lookupClass())
			.derive(0x5659fabcfa133461L ^ 0x56590d1bfcd6743aL);

	// Decrypts the string table in chunks and builds the loot list
	static {
		// All of class setup runs under one catch, so any checked cipher or encoding exception
		// surfaces unwrapped through rethrow. Being thrown from a static initializer, a non-Error
		// exception then reaches callers as ExceptionInInitializerError.
		try {
			// Per-thread cipher cache used later by decrypt. Only the initial capacity is set
			// here, and the map is filled lazily.
			cipherCache = new HashMap<>((int) ((long) -1920085174 ^ -1920085177));
			// Key for the outer table layer, derived from cipherKey3 by XOR with a constant so
			// that it differs from every per-string key.
			long derivedKey = cipherKey3 ^ (0x6886a992eee04e40L ^ 0x6886ea61769cc514L);
			// Single-DES in CBC mode with PKCS5 padding, so each chunk's ciphertext length must be
			// a multiple of the 8-byte block or doFinal throws.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Operation mode handed to Cipher.init further down.
			int mode = (int) ((long) -810685355 ^ -810685353);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Key buffer for DESKeySpec, which reads the first eight bytes and throws
			// InvalidKeyException if fewer are present.
			byte[] keyBytes = new byte[(int) ((long) -1896981615 ^ -1896981607)];
			// The first key byte is the top byte of the 64-bit derived key, obtained with an
			// unsigned right shift.
			keyBytes[(int) ((long) 2026004198 ^ 2026004198)] = (byte) (int) (derivedKey >>> (int) ((long) 602591251 ^ 602591275));
			int index = (int) ((long) -444115434 ^ -444115433);
			// Each later byte shifts the key left by a multiple of its index, then unsigned-shifts
			// right, so only the next lower slice of the long lands in the low bits. That yields
			// the key's bytes from most to least significant.
			while (index < (int) ((long) -910915891 ^ -910915899)) {
				keyBytes[index] = (byte) (int) (derivedKey << index * (int) ((long) 2017267939 ^ 2017267947)
						>>> (int) ((long) 680707517 ^ 680707461));
				index++;
				if (LayoutPiece.unreachable) {
					throw null;
				}
			}
			// A fresh byte array is used as the CBC IV. The same IV construction must be used in
			// decrypt, or entries decrypted there would not match.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) -996397629 ^ -996397621)]));
			// Capacity for the table built by the chunk loop. count is the next free slot, and an
			// array overrun here would abort class loading.
			String[] strings = new String[(int) ((long) -1509451338 ^ -1509451330)];
			int count = (int) ((long) -671777462 ^ -671777462);
			String blob = "";
			int blobLength = ""
					.length();
			// Length of the first chunk. It is not stored in the blob, while every later chunk is
			// preceded by a length char.
			int chunkLength = (int) ((long) 1020489709 ^ 1020489677);
			// offset is pre-incremented at the top of each pass, so its start value sits one
			// before the first chunk. Later values point at a length char before being bumped past
			// it.
			int offset = (int) ((long) 101008341 ^ -101008342);
			// Reads length-prefixed chunks one after another. The outer label lets a branch resume
			// at the next chunk, and a break leaves the loop once the final stage has finished the
			// table and the loot pool.
			outer: while (true) {
				offset++;
				String chunk = blob.substring(offset, offset + chunkLength);
				// stage decides which switch branch handles the end of the current blob: one moves
				// on to a further blob, the other finishes the class setup.
				int stage = (int) ((long) -801553137 ^ 801553136);
				if (LayoutPiece.unreachable) {
					throw null;
				}
				do {
					// Each chunk is decrypted on its own. ISO-8859-1 maps chars 0–255 one-to-one
					// to bytes, so ciphertext stored as chars survives the conversion. intern lets
					// equal entries share a single String instance.
					String decoded = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (stage) {
						case 0:
							{
								// Stores the chunk's plaintext, which is itself the ciphertext for
								// one later decrypt call, at the next table slot.
								strings[count++] = decoded;
								// Moves past the chunk. If data remains, the char at the new
								// offset is the next chunk's length, and the loop's pre-increment
								// then skips that char.
								if ((offset += chunkLength) < blobLength) {
									chunkLength = blob.charAt(offset);
									if (LayoutPiece.unreachable) {
										throw null;
									}
									break;
								}
								// The table is complete, so it is published before the cache array
								// and loot pool that depend on it are created.
								encryptedStrings2 = strings;
								// Empty cache with one slot per table entry, filled entry by entry
								// in decrypt.
								decryptedStrings = new String[(int) ((long) -1712532305 ^ -1712532313)];
								if (LayoutPiece.unreachable) {
									throw null;
								}
								// Fixed part of the stack pool. Each StackEntry receives an item
								// from Items and four integer arguments whose meaning is defined
								// by StackEntry.
								StackEntry[] entries = new StackEntry[(int) ((long) -163193651 ^ -163193657)];
								entries[(int) ((long) -1481079991 ^ -1481079991)] = new StackEntry(Items.itemI,
										(int) ((long) -1257026218 ^ -1257026218), (int) ((long) 773439191 ^ 773439190),
										(int) ((long) 1608285523 ^ 1608285520), (int) ((long) -999690105 ^ -999690108));
								entries[(int) ((long) 1000807987 ^ 1000807986)] = new StackEntry(Items.itemJ,
										(int) ((long) 1974455695 ^ 1974455695), (int) ((long) 788060711 ^ 788060710),
										(int) ((long) -1109588182 ^ -1109588177), (int) ((long) 664958851 ^ 664958857));
								entries[(int) ((long) -76028689 ^ -76028691)] = new StackEntry(Items.itemK,
										(int) ((long) 795578531 ^ 795578531), (int) ((long) -175165135 ^ -175165133),
										(int) ((long) 438247245 ^ 438247242), (int) ((long) -1682367640 ^ -1682367641));
								entries[(int) ((long) -430607106 ^ -430607107)] = new StackEntry(Items.itemBO,
										(int) ((long) -1463992265 ^ -1463992265), (int) ((long) 535812346 ^ 535812347),
										(int) ((long) 508922047 ^ 508922044), (int) ((long) 1169084262 ^ 1169084260));
								entries[(int) ((long) -460016266 ^ -460016270)] = new StackEntry(Items.itemAX,
										(int) ((long) 261160305 ^ 261160305), (int) ((long) 841678378 ^ 841678382),
										(int) ((long) -1411997986 ^ -1411997992),
										(int) ((long) -1432271979 ^ -1432271999));
								entries[(int) ((long) -1956745816 ^ -1956745811)] = new StackEntry(Items.itemBT,
										(int) ((long) 1443248376 ^ 1443248376), (int) ((long) 59673762 ^ 59673761),
										(int) ((long) 1228506181 ^ 1228506178), (int) ((long) 1124992462 ^ 1124992478));
								entries[(int) ((long) 218142223 ^ 218142217)] = new StackEntry(Items.itemAA,
										(int) ((long) -2059164066 ^ -2059164066),
										(int) ((long) 1809833944 ^ 1809833945),
										(int) ((long) -1476345061 ^ -1476345062), (int) ((long) 804109104 ^ 804109107));
								entries[(int) ((long) 1036008018 ^ 1036008021)] = new StackEntry(Items.itemCK,
										(int) ((long) 787975718 ^ 787975718), (int) ((long) -1787604059 ^ -1787604060),
										(int) ((long) -179521129 ^ -179521130),
										(int) ((long) -1025695880 ^ -1025695879));
								entries[(int) ((long) 1758157972 ^ 1758157980)] = new StackEntry(Items.itemCL,
										(int) ((long) 1894754541 ^ 1894754541), (int) ((long) -593814246 ^ -593814245),
										(int) ((long) 1743695605 ^ 1743695604), (int) ((long) -671351659 ^ -671351660));
								entries[(int) ((long) 192315566 ^ 192315559)] = new StackEntry(Items.itemCM,
										(int) ((long) 756873524 ^ 756873524), (int) ((long) -1340555390 ^ -1340555389),
										(int) ((long) -848747305 ^ -848747306),
										(int) ((long) -1236401990 ^ -1236401989));
								// Guava's newArrayList copies the array into a new mutable
								// ArrayList, so the static list does not share storage with
								// entries.
								stacks = Lists.newArrayList(entries);
								// Leaves the outer loop; this is the normal end of class setup.
								break outer;
							}
						// Non-final stage: the same store-and-advance as above, but when its blob
						// runs out it switches to another blob instead of finishing.
						default:
							strings[count++] = decoded;
							if ((offset += chunkLength) < blobLength) {
								chunkLength = blob.charAt(offset);
								if (LayoutPiece.unreachable) {
									throw null;
								}
								// More chunks remain in the current blob, so the loop restarts at
								// the top, which skips the length char.
								continue outer;
							}
							// Resets blob, length, first-chunk size and start offset for the next
							// blob, mirroring the setup before the loop.
							blob = "";
							blobLength = ""
									.length();
							chunkLength = (int) ((long) 1205976106 ^ 1205976074);
							offset = (int) ((long) -420180630 ^ 420180629);
							break;
					}
					// Reads the first chunk of the new blob and sets stage so that the next
					// exhausted blob takes the finishing branch.
					offset++;
					chunk = blob.substring(offset, offset + chunkLength);
					stage = (int) ((long) 1610115575 ^ 1610115575);
				} while (!LayoutPiece.unreachable);
				throw null;
			}
		} catch (Throwable undeclared) {
			// rethrow throws the original throwable itself rather than a wrapper, so the cause of
			// a setup failure stays visible.
			throw rethrow(undeclared);
		}
	}

	// Call site target: resolves the string once and pins it as a constant
	private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		// The collector in bootstrap boxed the call's int and long into the Object array. They are
		// unboxed here and passed to decrypt, which turns them into a table slot and a key.
		String value = decrypt(((Integer) arguments[(int) ((long) -1633809571 ^ -1633809571)]).intValue(),
				((Long) arguments[(int) ((long) -429381134 ^ -429381133)]).longValue());
		// A handle that takes no arguments and returns the decrypted string. It has to be widened
		// before it can replace the site's target.
		MethodHandle handle = MethodHandles.constant(String.class, value);
		// Parameter types dropped from the handle below, in the same order as the call-site type
		// (int, long).
		Class[] dropped = new Class[(int) ((long) -520218884 ^ -520218882)];
		dropped[(int) ((long) -780639026 ^ -780639026)] = int.class;
		dropped[(int) ((long) 2114109089 ^ 2114109088)] = long.class;
		// MutableCallSite.setTarget requires the new target to have exactly the site's type (int,
		// long) String. Dropping both arguments makes the constant handle fit, so later calls
		// through this site skip decryption.
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 115401390 ^ 115401390), dropped));
		// The first call still needs its result, so the value is returned directly as well as
		// being pinned.
		return value;
	}

	// Decrypts one entry of the string table on first use and caches it
	private static String decrypt(int index, long seed) {
		try {
			// The table slot is the caller's index XOR part of the seed's low bits XOR a fixed
			// constant. Index and seed must therefore be produced as a pair, or the slot and the
			// key will not match.
			int slot = index ^ (int) (seed & (0xed838cdee876f794L ^ 0xed838cdee876886bL))
					^ (int) ((long) 1638245383 ^ 1638250067);
			// A slot is decrypted only on its first request; every later request returns the
			// cached string.
			if (LayoutPiece.decryptedStrings[slot] == null) {
				Object[] cipherParts;
				cached: {
					try {
						// Cipher objects are not shared between threads, so each thread id gets
						// its own Cipher, key factory and IV, created on first use.
						Long threadId = Thread.currentThread().getId();
						cipherParts = (Object[]) cipherCache.get(threadId);
						if (cipherParts != null) {
							break cached;
						}
						// Holder for the three per-thread parts, read by position below: cipher,
						// key factory, IV.
						cipherParts = new Object[(int) ((long) 721379270 ^ 721379269)];
						cipherParts[(int) ((long) 1982432822 ^ 1982432822)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherParts[(int) ((long) 1235247589 ^ 1235247588)] = SecretKeyFactory.getInstance("DES");
						cipherParts[(int) ((long) 690865589 ^ 690865591)] = new IvParameterSpec(new byte[(int) ((long) -137075597
								^ -137075589)]);
						cipherCache.put(threadId, cipherParts);
					} catch (Exception e) {
						// Failure to create a DES cipher or key factory is reported as a
						// RuntimeException with the cause attached.
						throw new RuntimeException("flashy/Ef$a", e);
					}
					if (unreachable) {
						throw null;
					}
				}
				// Builds the DES key from the seed with the same byte-slicing as the static block:
				// top byte first, then successively lower bytes.
				byte[] keyBytes = new byte[(int) ((long) -608880216 ^ -608880224)];
				keyBytes[(int) ((long) 1667798463 ^ 1667798463)] = (byte) (int) (seed >>> (int) ((long) 1598500937 ^ 1598500977));
				int position = (int) ((long) 274585613 ^ 274585612);
				while (position < (int) ((long) -1287958294 ^ -1287958302)) {
					keyBytes[position] = (byte) (int) (seed << position * (int) ((long) -1446829507 ^ -1446829515)
							>>> (int) ((long) -208877854 ^ -208877862));
					position++;
					if (unreachable) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				// A new key is generated on every cache miss, because each slot is encrypted under
				// the key from its own seed.
				SecretKey secretKey = ((SecretKeyFactory) cipherParts[(int) ((long) -290109696 ^ -290109695)]).generateSecret(spec);
				((Cipher) cipherParts[(int) ((long) -363180566 ^ -363180566)])
						.init((int) ((long) 105583726 ^ 105583724), secretKey,
						(IvParameterSpec) cipherParts[(int) ((long) -1245128200 ^ -1245128198)]);
				// Reverses the ISO-8859-1 char storage to get the ciphertext bytes back before
				// decrypting.
				byte[] encrypted = encryptedStrings2[slot].getBytes("ISO-8859-1");
				// Decrypts with the thread's cipher, decodes the bytes into chars and stores the
				// result so that the slot never needs decrypting again.
				LayoutPiece.decryptedStrings[slot] = decodeChars(((Cipher) cipherParts[(int) ((long) 1014044658 ^ 1014044658)]).doFinal(encrypted));
			}
			// Returns from the cache whether the slot was just filled or already present.
			return LayoutPiece.decryptedStrings[slot];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Decodes one-, two- and three-byte character sequences
	private static String decodeChars(byte[] bytes) {
		// count is the number of chars produced so far. It can trail index, because multi-byte
		// sequences yield one char.
		int count = (int) ((long) 1819929437 ^ 1819929437);
		int length;
		// One char per input byte is the largest possible output, so the buffer never overflows.
		// Only the first count chars are used in the result.
		char[] chars = new char[length = bytes.length];
		int index = (int) ((long) 1519403360 ^ 1519403360);
		while (index < length) {
			int lead;
			// The lead byte is masked into a non-negative int first. Values under the first
			// threshold are single-byte characters copied as they are.
			if ((lead = (int) ((long) -1455152564 ^ -1455152461) & bytes[index]) < (int) ((long) -1287821450 ^ -1287821386)) {
				chars[count++] = (char) lead;
				if (unreachable) {
					throw null;
				}
			} else if (lead < (int) ((long) -423083319 ^ -423083479)) {
				char high = (char) ((char) (lead & (int) ((long) 1829081077 ^ 1829081066))
						<< (int) ((long) -2042649843 ^ -2042649845));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) ((long) 490094419 ^ 490094444)));
				chars[count++] = combined;
				if (unreachable) {
					throw null;
				}
			} else if (index < length - (int) ((long) -648805353 ^ -648805355)) {
				char high = (char) ((char) (lead & (int) ((long) -1742631585 ^ -1742631600))
						<< (int) ((long) -165581962 ^ -165581958));
				index++;
				// The middle byte supplies the centre bits of the char, shifted into place above
				// the last byte's bits, which are ORed in next.
				char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1488664043 ^ 1488664020))
						<< (int) ((long) 542715774 ^ 542715768));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -886551056 ^ -886551089)));
				chars[count++] = combined;
			}
			// Advances past the last byte consumed by whichever branch ran.
			index++;
			if (unreachable) {
				throw null;
			}
		}
		// Builds the string from the filled part of the buffer only, so surplus capacity left by
		// multi-byte sequences is ignored.
		return new String(chars, (int) ((long) -953651237 ^ -953651237), count);
	}

	/**
	 * Passes random, orientation and depth to the superclass along with fixed size arguments,
	 * which set the sizeX and sizeZ that tryPlace draws against.
	 */
	public LayoutPiece(final Random random, final int orientation, final int depth) {
		super(random, orientation, (int) ((long) 673147898 ^ 673147834), depth, (int) ((long) 1847826058 ^ 1847826079),
				(int) ((long) 1579582875 ^ 1579582868), (int) ((long) -622063391 ^ -622063372));
		// Every direction starts unplaced, because a new boolean array is all false.
		usedSlots = new boolean[(int) ((long) 520396374 ^ 520396370)];
	}

	// Bootstrap: links a call site to resolveString
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The site starts with the caller's type and soon gets a target that decrypts on first
		// use.
		MutableCallSite site = new MutableCallSite(type);
		try {
			// resolveString takes an Object array, so asCollector gathers the call's arguments
			// (one per parameter of type) into that array.
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			// The leading arguments bound into resolveString: the lookup, the site it must
			// retarget, and the call name.
			Object[] leading = new Object[(int) ((long) -58589141 ^ -58589144)];
			leading[(int) ((long) 29331435 ^ 29331435)] = lookup;
			leading[(int) ((long) -430829549 ^ -430829550)] = site;
			leading[(int) ((long) -1338558221 ^ -1338558223)] = name;
			// Binds those three at the front, then explicitCastArguments adapts the
			// Object-returning handle to the site's exact type, here casting the result to String.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) 1294487737 ^ 1294487737), leading), type));
		} catch (Exception e) {
			// Linking failures carry the call name and type in the message to show which site
			// could not be linked.
			throw new RuntimeException(new StringBuilder().append("flashy/Ef$a").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (unreachable) {
			throw null;
		}
		// The caller stores and invokes the site, and the first invocation runs resolveString.
		return site;
	}

	/**
	 * Draws the piece into world, clipped to box, and returns the stack-placement outcome once
	 * every horizontal direction has been visited. FlowException thrown by placement code is
	 * caught at several levels and then rethrown unchanged, so callers see the original exception.
	 */
	@Override
	public boolean tryPlace(World world, final Random random, final BoundingBox box) {
		final long decryptionKey1 = cipherKey3 ^ (0x7644bbafe4d5e8ecL ^ 0x7644afbd410088baL);
		// The flag is read once, and every later active check uses that same value, so it cannot
		// change partway through a build.
		boolean flagValue = Flags.active();
		// First pass: a blockA shell over the piece's full x and z extent, from the origin to
		// sizeX and sizeZ less a small margin.
		fillShellWithEdges(world, box, (int) ((long) -1519621693 ^ -1519621693), (int) ((long) -1871888763 ^ 1871888761),
				(int) ((long) -221270803 ^ -221270803), sizeX - (int) ((long) 937324291 ^ 937324290),
				(int) ((long) 1693348214 ^ 1693348214), sizeZ - (int) ((long) 1654114895 ^ 1654114894), Blocks.blockA.getDefaultState(),
				Blocks.blockA.getDefaultState(), (int) ((long) -348195646 ^ -348195646) != 0);
		boolean active = flagValue;
		// Layer counter for the stepped phase. Later it is reused as the x counter for the
		// foundation and then as a stair metadata value.
		int level = (int) ((long) 96718263 ^ 96718262);
		FlowException failure;
		int layering;
		// Only the flag decides whether the layering loop starts at its bound check or at drawing
		// a layer.
		try {
			if (active) {
				layering = 1;
			} else {
				layering = 0;
			}
		} catch (FlowException caught) {
			failure = caught;
			throw passThrough(failure);
		}
		while (true) {
			if (layering != 0) {
				// While level is within the bound, the else branch at the bottom draws one layer
				// and level grows by one. After the last layer, level is reset and the foundation
				// phase begins.
				if (level <= (int) ((long) -646860570 ^ -646860561)) {
					layering = 0;
					continue;
				}
				// Starting x for the foundation sweep, which fills one column at every (x, z) in
				// turn.
				level = (int) ((long) 379980862 ^ 379980862);
				if (active) {
					int building;
					if (!active) {
						building = 0;
					} else {
						building = 1;
					}
					while (true) {
						int cursor;
						if (building != 0) {
							// While x is still below sizeX, control drops to the column loop for
							// this x. Once every x has been filled, the decoration phase below
							// runs.
							if (level < sizeX) {
								building = 0;
								continue;
							}
							// Four orientations of the blockC stair. level and cursor are reused
							// to hold two of them, because this phase never loops back: it ends
							// either by returning from the stack loop or by rethrowing.
							level = orientedMeta(Blocks.blockC, (int) ((long) 951148301 ^ 951148302));
							cursor = orientedMeta(Blocks.blockC, (int) ((long) -1372860913 ^ -1372860915));
							int thirdStairMeta = orientedMeta(Blocks.blockC, (int) ((long) 810335741 ^ 810335741));
							int fourthStairMeta = orientedMeta(Blocks.blockC, (int) ((long) 2141930933 ^ 2141930932));
							// Metadata for the two blockG patterns, each obtained from its
							// BlockType2 index by an XOR and a mask, so the placed variant depends
							// only on that index.
							int mainMeta = (BlockType2.primary.index() ^ (int) ((long) -1736503100 ^ 1736503099))
									& (int) ((long) 418552125 ^ 418552114);
							int accentMeta = (BlockType2.secondary.index() ^ (int) ((long) -1296161763 ^ 1296161762))
									& (int) ((long) 280940274 ^ 280940285);
							// Left-side structure: two nested fills near the low-x edge, then four
							// stair blocks using the four orientations. The matching block at
							// sizeX minus an offset repeats the same shapes on the right.
							fillShellWithEdges(world, box, (int) ((long) 1697995231 ^ 1697995231), (int) ((long) 667599339 ^ 667599339),
									(int) ((long) 1376765864 ^ 1376765864), (int) ((long) 1607147815 ^ 1607147811),
									(int) ((long) -685793283 ^ -685793292), (int) ((long) -1986524273 ^ -1986524277),
									Blocks.blockA.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 293803176 ^ 293803176) != 0);
							fillShellWithEdges(world, box, (int) ((long) -222339134 ^ -222339133), (int) ((long) 616556798 ^ 616556788),
									(int) ((long) 1901594982 ^ 1901594983), (int) ((long) -1551338713 ^ -1551338716),
									(int) ((long) 1082543579 ^ 1082543569), (int) ((long) 1364323023 ^ 1364323020),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) 2028525750 ^ 2028525750) != 0);
							placeBlock(world, Blocks.blockC.getStateFromMeta(level), (int) ((long) -388859045 ^ -388859047),
									(int) ((long) -1539345515 ^ -1539345505), (int) ((long) 2141846241 ^ 2141846241),
									box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(cursor), (int) ((long) -179246228 ^ -179246226),
									(int) ((long) -1943606981 ^ -1943606991), (int) ((long) -636072116 ^ -636072120),
									box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(thirdStairMeta), (int) ((long) -1097006790 ^ -1097006790),
									(int) ((long) -3564215 ^ -3564221), (int) ((long) -1326794975 ^ -1326794973), box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(fourthStairMeta), (int) ((long) 1204853596 ^ 1204853592),
									(int) ((long) 703316222 ^ 703316212), (int) ((long) 450555370 ^ 450555368), box);
							// Mirror of the left-side fills, with x given as sizeX minus offsets
							// so that the right side follows the piece's width.
							fillShellWithEdges(world, box, sizeX - (int) ((long) 942183049 ^ 942183052),
									(int) ((long) -1705727432 ^ -1705727432), (int) ((long) -1495064335 ^ -1495064335),
									sizeX - (int) ((long) -6694217 ^ -6694218), (int) ((long) 1428245018 ^ 1428245011),
									(int) ((long) 1356229804 ^ 1356229800), Blocks.blockA.getDefaultState(), Blocks.blockB.getDefaultState(),
									(int) ((long) 364016230 ^ 364016230) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) 2063473319 ^ 2063473315),
									(int) ((long) -107455780 ^ -107455786), (int) ((long) 322064207 ^ 322064206),
									sizeX - (int) ((long) -1617585911 ^ -1617585909),
									(int) ((long) 900000600 ^ 900000594), (int) ((long) 152971031 ^ 152971028),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) -1093041184 ^ -1093041184) != 0);
							// Mirror of the four left stairs, using the same four orientation
							// values at x positions taken from sizeX.
							placeBlock(world, Blocks.blockC.getStateFromMeta(level), sizeX - (int) ((long) -1392484898 ^ -1392484899),
									(int) ((long) 1254540489 ^ 1254540483), (int) ((long) -2122326034 ^ -2122326034),
									box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(cursor), sizeX - (int) ((long) -307208526 ^ -307208527),
									(int) ((long) 253313895 ^ 253313901), (int) ((long) -1609450124 ^ -1609450128), box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(thirdStairMeta), sizeX - (int) ((long) -1892984236 ^ -1892984239),
									(int) ((long) -844708212 ^ -844708218), (int) ((long) 852902150 ^ 852902148), box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(fourthStairMeta), sizeX - (int) ((long) 1842650907 ^ 1842650906),
									(int) ((long) -235539609 ^ -235539603), (int) ((long) -1072257568 ^ -1072257566),
									box);
							fillShellWithEdges(world, box, (int) ((long) -854947082 ^ -854947074), (int) ((long) -1808950184 ^ -1808950184),
									(int) ((long) -1977977468 ^ -1977977468), (int) ((long) 1036807366 ^ 1036807370),
									(int) ((long) 27828626 ^ 27828630), (int) ((long) -905619482 ^ -905619486),
									Blocks.blockA.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 1694590993 ^ 1694590993) != 0);
							fillShellWithEdges(world, box, (int) ((long) 855602468 ^ 855602477), (int) ((long) -2119684189 ^ -2119684190),
									(int) ((long) 1606214399 ^ 1606214399), (int) ((long) 1256590864 ^ 1256590875),
									(int) ((long) -1949615795 ^ -1949615794), (int) ((long) -130645985 ^ -130645989),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 2101745537 ^ 2101745537) != 0);
							// Seven cardC-variant blockA blocks at fixed interior coordinates.
							// These positions do not depend on sizeX or sizeZ.
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 1982551409 ^ 1982551416),
									(int) ((long) -291737309 ^ -291737310), (int) ((long) 927843961 ^ 927843960), box);
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) -39342236 ^ -39342227),
									(int) ((long) 2118824961 ^ 2118824963), (int) ((long) 1581869121 ^ 1581869120), box);
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 1387036046 ^ 1387036039),
									(int) ((long) 624808439 ^ 624808436), (int) ((long) -492297327 ^ -492297328), box);
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) -896111501 ^ -896111495),
									(int) ((long) -1834253796 ^ -1834253793), (int) ((long) 1177480752 ^ 1177480753),
									box);
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) -771694693 ^ -771694704),
									(int) ((long) 1767784312 ^ 1767784315), (int) ((long) 480897105 ^ 480897104), box);
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) -368557764 ^ -368557769),
									(int) ((long) -1592691132 ^ -1592691130), (int) ((long) -846618572 ^ -846618571),
									box);
							placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 585575577 ^ 585575570),
									(int) ((long) -1731626134 ^ -1731626133), (int) ((long) 698304103 ^ 698304102), box);
							// Interior fills alternating blockA/blockB outlines with blockB-only
							// cores at fixed coordinates.
							fillShellWithEdges(world, box, (int) ((long) -1179333291 ^ -1179333295), (int) ((long) -624884815 ^ -624884816),
									(int) ((long) -1515341463 ^ -1515341464), (int) ((long) 1001233498 ^ 1001233490),
									(int) ((long) -1864809802 ^ -1864809803), (int) ((long) 1566859373 ^ 1566859374),
									Blocks.blockA.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) -843122312 ^ -843122312) != 0);
							fillShellWithEdges(world, box, (int) ((long) -1749143639 ^ -1749143635), (int) ((long) -395564899 ^ -395564900),
									(int) ((long) -1585242905 ^ -1585242907), (int) ((long) -1308620769 ^ -1308620777),
									(int) ((long) 1298348508 ^ 1298348510), (int) ((long) -1630446534 ^ -1630446536),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) -491437107 ^ -491437107) != 0);
							fillShellWithEdges(world, box, (int) ((long) -354973867 ^ -354973863), (int) ((long) -1102417208 ^ -1102417207),
									(int) ((long) 1500007048 ^ 1500007049), (int) ((long) -1470334941 ^ -1470334925),
									(int) ((long) 291835843 ^ 291835840), (int) ((long) -49760555 ^ -49760554),
									Blocks.blockA.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 783951549 ^ 783951549) != 0);
							fillShellWithEdges(world, box, (int) ((long) -1669222677 ^ -1669222681), (int) ((long) 471698695 ^ 471698694),
									(int) ((long) 1296543828 ^ 1296543830), (int) ((long) -1192683715 ^ -1192683731),
									(int) ((long) -774589462 ^ -774589464), (int) ((long) -1225538596 ^ -1225538594),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) -2025581994 ^ -2025581994) != 0);
							// Wide blockA slab inset from the piece edges, spanning to sizeX and
							// sizeZ less a margin.
							fillShellWithEdges(world, box, (int) ((long) -775099466 ^ -775099469), (int) ((long) 1746557545 ^ 1746557549),
									(int) ((long) -1417973343 ^ -1417973340),
									sizeX - (int) ((long) -1472994293 ^ -1472994291),
									(int) ((long) -440436318 ^ -440436314),
									sizeZ - (int) ((long) -429620402 ^ -429620408), Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(),
									(int) ((long) -1033723436 ^ -1033723436) != 0);
							fillShellWithEdges(world, box, (int) ((long) -344949096 ^ -344949103), (int) ((long) 1029336099 ^ 1029336103),
									(int) ((long) 2031987154 ^ 2031987163), (int) ((long) 2115425031 ^ 2115425036),
									(int) ((long) -1297493713 ^ -1297493717), (int) ((long) 1547849170 ^ 1547849177),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) -678251861 ^ -678251861) != 0);
							// Four cardC-variant fills, outline and interior using the same state.
							fillShellWithEdges(world, box, (int) ((long) 41341167 ^ 41341159), (int) ((long) -115047625 ^ -115047626),
									(int) ((long) -1643173126 ^ -1643173134), (int) ((long) -348709399 ^ -348709407),
									(int) ((long) 958198065 ^ 958198066), (int) ((long) -527896004 ^ -527896012),
									Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 1958274907 ^ 1958274907) != 0);
							fillShellWithEdges(world, box, (int) ((long) -386952267 ^ -386952263), (int) ((long) -2073800869 ^ -2073800870),
									(int) ((long) -854524292 ^ -854524300), (int) ((long) -418507781 ^ -418507785),
									(int) ((long) -842032062 ^ -842032063), (int) ((long) 1132217887 ^ 1132217879),
									Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
									(int) ((long) -1292326696 ^ -1292326696) != 0);
							fillShellWithEdges(world, box, (int) ((long) 258553370 ^ 258553362), (int) ((long) -1867523192 ^ -1867523191),
									(int) ((long) 170481931 ^ 170481927), (int) ((long) 1437368515 ^ 1437368523),
									(int) ((long) -1651597124 ^ -1651597121), (int) ((long) 1853817378 ^ 1853817390),
									Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 874342797 ^ 874342797) != 0);
							fillShellWithEdges(world, box, (int) ((long) -189871787 ^ -189871783), (int) ((long) -44947950 ^ -44947949),
									(int) ((long) 604874966 ^ 604874970), (int) ((long) 787060184 ^ 787060180),
									(int) ((long) -781172392 ^ -781172389), (int) ((long) -676734565 ^ -676734569),
									Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) -444393576 ^ -444393576) != 0);
							// Pairs of blockA fills, each built once at a fixed low x and once at
							// sizeX minus an offset, to keep the two sides symmetric.
							fillShellWithEdges(world, box, (int) ((long) -1131137885 ^ -1131137886), (int) ((long) 1519165808 ^ 1519165809),
									(int) ((long) -1574592655 ^ -1574592652), (int) ((long) 1828371644 ^ 1828371640),
									(int) ((long) -1559063089 ^ -1559063093), (int) ((long) -614380562 ^ -614380571),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) -708406413 ^ -708406413) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) 1413572890 ^ 1413572895),
									(int) ((long) -490649130 ^ -490649129), (int) ((long) 328124422 ^ 328124419),
									sizeX - (int) ((long) 1653589473 ^ 1653589475),
									(int) ((long) -278472728 ^ -278472724), (int) ((long) 37599723 ^ 37599712),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) -803077533 ^ -803077533) != 0);
							fillShellWithEdges(world, box, (int) ((long) -216831177 ^ -216831183), (int) ((long) 1093983343 ^ 1093983336),
									(int) ((long) 2014772559 ^ 2014772550), (int) ((long) 682938771 ^ 682938773),
									(int) ((long) -1978435331 ^ -1978435334), (int) ((long) 1506543958 ^ 1506543965),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) 2085222597 ^ 2085222597) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) -763985882 ^ -763985887),
									(int) ((long) -633306481 ^ -633306488), (int) ((long) 175034464 ^ 175034473),
									sizeX - (int) ((long) -875794660 ^ -875794661), (int) ((long) 884133244 ^ 884133243),
									(int) ((long) -1855373534 ^ -1855373527), Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(),
									(int) ((long) -267729785 ^ -267729785) != 0);
							fillShellWithEdges(world, box, (int) ((long) 1942144091 ^ 1942144094), (int) ((long) -227315767 ^ -227315764),
									(int) ((long) -1138617795 ^ -1138617804), (int) ((long) -1488568157 ^ -1488568154),
									(int) ((long) 295739345 ^ 295739350), (int) ((long) -1645867387 ^ -1645867378),
									Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 2032354526 ^ 2032354526) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) 2086337206 ^ 2086337200),
									(int) ((long) 633749008 ^ 633749013), (int) ((long) -1025814405 ^ -1025814414),
									sizeX - (int) ((long) -1261932524 ^ -1261932526),
									(int) ((long) -957784920 ^ -957784913), (int) ((long) 1397310096 ^ 1397310107),
									Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 2091677920 ^ 2091677920) != 0);
							// Three blockB blocks on the left, matched by three at sizeX-based x
							// positions on the right.
							placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) -1743516450 ^ -1743516453),
									(int) ((long) 1205666294 ^ 1205666291), (int) ((long) 562539944 ^ 562539938), box);
							placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) -1092282449 ^ -1092282454),
									(int) ((long) -1837965115 ^ -1837965117), (int) ((long) 1747804709 ^ 1747804719),
									box);
							placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) -2130808604 ^ -2130808606),
									(int) ((long) -2131421377 ^ -2131421383), (int) ((long) 972447253 ^ 972447263), box);
							placeBlock(world, Blocks.blockB.getDefaultState(), sizeX - (int) ((long) -485385218 ^ -485385224),
									(int) ((long) -551999254 ^ -551999249), (int) ((long) 968206652 ^ 968206646), box);
							placeBlock(world, Blocks.blockB.getDefaultState(), sizeX - (int) ((long) -1452673031 ^ -1452673025),
									(int) ((long) -165902295 ^ -165902289), (int) ((long) 819276631 ^ 819276637), box);
							placeBlock(world, Blocks.blockB.getDefaultState(), sizeX - (int) ((long) 1861634504 ^ 1861634511),
									(int) ((long) -1897550562 ^ -1897550568), (int) ((long) -97603165 ^ -97603159), box);
							// Matching blockB fills, one on each side.
							fillShellWithEdges(world, box, (int) ((long) -415065701 ^ -415065703), (int) ((long) -331584777 ^ -331584781),
									(int) ((long) -644368300 ^ -644368304), (int) ((long) 1021494490 ^ 1021494488),
									(int) ((long) -2062101108 ^ -2062101110), (int) ((long) -1135346575 ^ -1135346571),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 1403405981 ^ 1403405981) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) 1838235990 ^ 1838235989),
									(int) ((long) -1265325448 ^ -1265325444), (int) ((long) 548905201 ^ 548905205),
									sizeX - (int) ((long) 498043663 ^ 498043660), (int) ((long) 1411222279 ^ 1411222273),
									(int) ((long) 1190363322 ^ 1190363326), Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(),
									(int) ((long) -1817516973 ^ -1817516973) != 0);
							// Four stairs using the orientation held in level, two on the left and
							// two mirrored from sizeX.
							placeBlock(world, Blocks.blockC.getStateFromMeta(level), (int) ((long) 75444067 ^ 75444065),
									(int) ((long) -2113299343 ^ -2113299339), (int) ((long) -850527647 ^ -850527644),
									box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(level), (int) ((long) 502866452 ^ 502866454),
									(int) ((long) -455411679 ^ -455411678), (int) ((long) -633590335 ^ -633590331), box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(level), sizeX - (int) ((long) 181238467 ^ 181238464),
									(int) ((long) 1919941822 ^ 1919941818), (int) ((long) -2144555277 ^ -2144555274),
									box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(level), sizeX - (int) ((long) 601044100 ^ 601044103),
									(int) ((long) 995106934 ^ 995106933), (int) ((long) 2053108269 ^ 2053108265), box);
							fillShellWithEdges(world, box, (int) ((long) 1496621180 ^ 1496621181), (int) ((long) -1152014276 ^ -1152014275),
									(int) ((long) 927079973 ^ 927079974), (int) ((long) -790869892 ^ -790869890),
									(int) ((long) -423984304 ^ -423984302), (int) ((long) -180520903 ^ -180520902),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) 608097127 ^ 608097127) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) -1262848395 ^ -1262848394),
									(int) ((long) -371402121 ^ -371402122), (int) ((long) 1849327345 ^ 1849327346),
									sizeX - (int) ((long) 1700198589 ^ 1700198591),
									(int) ((long) -1512419759 ^ -1512419757), (int) ((long) -330895492 ^ -330895489),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) 2078512811 ^ 2078512811) != 0);
							// blockC default and cardB-variant blockD blocks, one of each per
							// side.
							placeBlock(world, Blocks.blockC.getDefaultState(), (int) ((long) -1254125758 ^ -1254125757),
									(int) ((long) -2138149278 ^ -2138149277), (int) ((long) 1289623618 ^ 1289623616),
									box);
							placeBlock(world, Blocks.blockC.getDefaultState(), sizeX - (int) ((long) 2009041737 ^ 2009041739),
									(int) ((long) 6867326 ^ 6867327), (int) ((long) 517158392 ^ 517158394), box);
							placeBlock(world, Blocks.blockD.getStateFromMeta(CardTitles.cardB.value()), (int) ((long) -837624060 ^ -837624059),
									(int) ((long) 55126404 ^ 55126406), (int) ((long) 1935147623 ^ 1935147621), box);
							placeBlock(world, Blocks.blockD.getStateFromMeta(CardTitles.cardB.value()), sizeX - (int) ((long) 2091252271 ^ 2091252269),
									(int) ((long) 1526820201 ^ 1526820203), (int) ((long) -389779256 ^ -389779254), box);
							// Opposite stair orientations on the two sides: the fourth on the left
							// and the third on the right, so both face the same way relative to
							// the centre.
							placeBlock(world, Blocks.blockC.getStateFromMeta(fourthStairMeta), (int) ((long) -1669687968 ^ -1669687966),
									(int) ((long) 708897942 ^ 708897943), (int) ((long) 530434558 ^ 530434556), box);
							placeBlock(world, Blocks.blockC.getStateFromMeta(thirdStairMeta), sizeX - (int) ((long) 373843663 ^ 373843660),
									(int) ((long) -251299386 ^ -251299385), (int) ((long) -906422179 ^ -906422177), box);
							// Side fills in blockA and then blockB, each placed at a fixed x and
							// at a sizeX-based x.
							fillShellWithEdges(world, box, (int) ((long) -689719047 ^ -689719043), (int) ((long) 2112799000 ^ 2112799003),
									(int) ((long) -80341100 ^ -80341103), (int) ((long) 400371211 ^ 400371215),
									(int) ((long) 27628107 ^ 27628104), (int) ((long) -2014654822 ^ -2014654840),
									Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(), (int) ((long) -1275134990 ^ -1275134990) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) -488395603 ^ -488395608),
									(int) ((long) 958203686 ^ 958203685), (int) ((long) -73984092 ^ -73984095),
									sizeX - (int) ((long) 1582355381 ^ 1582355376), (int) ((long) 349148247 ^ 349148244),
									(int) ((long) -1586067095 ^ -1586067080), Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(),
									(int) ((long) 1894088404 ^ 1894088404) != 0);
							fillShellWithEdges(world, box, (int) ((long) -706848001 ^ -706848004), (int) ((long) -533527449 ^ -533527450),
									(int) ((long) 1448251836 ^ 1448251833), (int) ((long) 1483279538 ^ 1483279542),
									(int) ((long) -310257016 ^ -310257014), (int) ((long) -1290301191 ^ -1290301207),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 708099140 ^ 708099140) != 0);
							fillShellWithEdges(world, box, sizeX - (int) ((long) 267229048 ^ 267229054), (int) ((long) 446659374 ^ 446659375),
									(int) ((long) -294730527 ^ -294730524),
									sizeX - (int) ((long) -1660360191 ^ -1660360188),
									(int) ((long) -1160676164 ^ -1160676162), (int) ((long) -1293472685 ^ -1293472701),
									Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(), (int) ((long) 1064687879 ^ 1064687879) != 0);
							// z start for the stripe loop, which places a row of four blocks (two
							// per side) at every second z until the bound is passed.
							int offset = (int) ((long) -234004881 ^ -234004886);
							if (active) {
								FlowException stripeFailure;
								int stripeLoop;
								try {
									if (active) {
										stripeLoop = 1;
									} else {
										stripeLoop = 0;
									}
								} catch (FlowException caught) {
									stripeFailure = caught;
									throw passThrough(stripeFailure);
								}
								while (true) {
									if (stripeLoop != 0) {
										// Once offset passes the bound, the blockG pattern and the
										// later phases run. Otherwise the else branch near the end
										// of this loop places one stripe and steps z by two.
										if (offset <= (int) ((long) -1696681581 ^ -1696681598)) {
											stripeLoop = 0;
											continue;
										}
										// Twelve mainMeta blockG blocks at a fixed height forming
										// a floor pattern, followed by one accentMeta block.
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) -547513703 ^ -547513709),
												(int) ((long) -1618452530 ^ -1618452530),
												(int) ((long) 1573549514 ^ 1573549517), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) 219044192 ^ 219044202),
												(int) ((long) -1190055663 ^ -1190055663),
												(int) ((long) 745862977 ^ 745862985), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) -2072445104 ^ -2072445095),
												(int) ((long) -2050846909 ^ -2050846909),
												(int) ((long) -149842897 ^ -149842906), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) 1347441238 ^ 1347441245),
												(int) ((long) -1540856643 ^ -1540856643),
												(int) ((long) -1078237057 ^ -1078237066), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) 1332319535 ^ 1332319527),
												(int) ((long) -501308540 ^ -501308540),
												(int) ((long) -953592881 ^ -953592891), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) -199320658 ^ -199320670),
												(int) ((long) -2061991531 ^ -2061991531),
												(int) ((long) -548409689 ^ -548409683), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) 1624829383 ^ 1624829376),
												(int) ((long) -1159427596 ^ -1159427596),
												(int) ((long) 26619973 ^ 26619983), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) 269026069 ^ 269026072),
												(int) ((long) 507554878 ^ 507554878),
												(int) ((long) 582849848 ^ 582849842), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) -1689093426 ^ -1689093433),
												(int) ((long) -859951682 ^ -859951682),
												(int) ((long) -1007073070 ^ -1007073063), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) 1562517759 ^ 1562517748),
												(int) ((long) 1457288503 ^ 1457288503),
												(int) ((long) -1234297832 ^ -1234297837), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) -374072336 ^ -374072326),
												(int) ((long) -1066335058 ^ -1066335058),
												(int) ((long) -163496690 ^ -163496702), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), (int) ((long) -896128457 ^ -896128451),
												(int) ((long) 1558264491 ^ 1558264491),
												(int) ((long) 560962087 ^ 560962090), box);
										placeBlock(world, Blocks.blockG.getStateFromMeta(accentMeta), (int) ((long) -905150417 ^ -905150427),
												(int) ((long) -2140650893 ^ -2140650893),
												(int) ((long) -930912378 ^ -930912372), box);
										// Starting x for the side loop, which places a column of
										// blocks across z at x = offset and then jumps by a stride
										// derived from sizeX.
										offset = (int) ((long) -2056656984 ^ -2056656984);
										if (active) {
											FlowException sideFailure;
											int sideLoop;
											try {
												if (active) {
													sideLoop = 1;
												} else {
													sideLoop = 0;
												}
											} catch (FlowException caught) {
												sideFailure = caught;
												throw passThrough(sideFailure);
											}
											while (true) {
												if (sideLoop != 0) {
													// When offset passes sizeX less a margin, the side
													// columns are done and the wall phase starts.
													// Otherwise the else branch below places one column.
													if (offset <= sizeX - (int) ((long) -1765122361 ^ -1765122362)) {
														sideLoop = 0;
														continue;
													}
													// Starting x for the wall loop, which places a
													// three-wide pattern centred on offset (offset - 1,
													// offset, offset + 1) over several heights.
													offset = (int) ((long) 645828300 ^ 645828302);
													if (active) {
														FlowException wallFailure;
														int wallLoop;
														try {
															if (active) {
																wallLoop = 1;
															} else {
																wallLoop = 0;
															}
														} catch (FlowException caught) {
															wallFailure = caught;
															throw passThrough(wallFailure);
														}
														while (true) {
															if (wallLoop != 0) {
																// Past sizeX less a margin, the wall pattern is
																// finished and the central features and stacks
																// follow. Otherwise the else branch below draws one
																// wall unit.
																if (offset <= sizeX - (int) ((long) -633869080 ^ -633869077)) {
																	wallLoop = 0;
																	continue;
																}
																// Central feature: cardC and cardB blockA fills and
																// blocks, blockG blocks and blockB supports at fixed
																// interior coordinates. Several y values are
																// produced from negative constants.
																fillShellWithEdges(world, box, (int) ((long) 1567793607 ^ 1567793615),
																		(int) ((long) 652135705 ^ 652135709),
																		(int) ((long) 85141611 ^ 85141611),
																		(int) ((long) -1693008397 ^ -1693008385),
																		(int) ((long) 2013405022 ^ 2013405016),
																		(int) ((long) -247570556 ^ -247570556),
																		Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) 1200274640 ^ 1200274640) != 0);
																placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) 1213403146 ^ 1213403138),
																		(int) ((long) 624964332 ^ 624964330),
																		(int) ((long) -1979088096 ^ -1979088096), box);
																placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) 95767450 ^ 95767446),
																		(int) ((long) -1765296142 ^ -1765296140),
																		(int) ((long) -71532544 ^ -71532544), box);
																placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																		(int) ((long) 1774683624 ^ 1774683617),
																		(int) ((long) 566220451 ^ 566220454),
																		(int) ((long) 1139592953 ^ 1139592953), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()),
																		(int) ((long) 1900918085 ^ 1900918095),
																		(int) ((long) -1150742564 ^ -1150742567),
																		(int) ((long) -1165204211 ^ -1165204211), box);
																placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																		(int) ((long) -692344197 ^ -692344208),
																		(int) ((long) -1858790604 ^ -1858790607),
																		(int) ((long) 1227770750 ^ 1227770750), box);
																fillShellWithEdges(world, box, (int) ((long) 1550290574 ^ 1550290566),
																		(int) ((long) -1415723166 ^ 1415723152),
																		(int) ((long) -244113919 ^ -244113911),
																		(int) ((long) 2039491111 ^ 2039491115),
																		(int) ((long) -28052972 ^ 28052961),
																		(int) ((long) -680233691 ^ -680233687),
																		Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) 1426930863 ^ 1426930863) != 0);
																fillShellWithEdges(world, box, (int) ((long) -1504332916 ^ -1504332924),
																		(int) ((long) 1807085336 ^ -1807085330),
																		(int) ((long) 1496741691 ^ 1496741683),
																		(int) ((long) -539523489 ^ -539523501),
																		(int) ((long) -645093204 ^ 645093210),
																		(int) ((long) 1075365379 ^ 1075365391),
																		Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()),
																		(int) ((long) -878785505 ^ -878785505) != 0);
																fillShellWithEdges(world, box, (int) ((long) 1348505236 ^ 1348505244),
																		(int) ((long) -1674415404 ^ 1674415395),
																		(int) ((long) 139142492 ^ 139142484),
																		(int) ((long) -2080958965 ^ -2080958969),
																		(int) ((long) 1344376362 ^ -1344376355),
																		(int) ((long) -717807471 ^ -717807459),
																		Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) -1550206309 ^ -1550206309) != 0);
																fillShellWithEdges(world, box, (int) ((long) 210111559 ^ 210111567),
																		(int) ((long) 1044374773 ^ -1044374771),
																		(int) ((long) 1946832661 ^ 1946832669),
																		(int) ((long) -834430613 ^ -834430617),
																		(int) ((long) 624954550 ^ -624954551),
																		(int) ((long) -1791290919 ^ -1791290923),
																		Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(),
																		(int) ((long) 130080889 ^ 130080889) != 0);
																fillShellWithEdges(world, box, (int) ((long) 153475217 ^ 153475224),
																		(int) ((long) 676923130 ^ -676923121),
																		(int) ((long) 1783210460 ^ 1783210453),
																		(int) ((long) 946765893 ^ 946765902),
																		(int) ((long) -1784558370 ^ 1784558369),
																		(int) ((long) -1173503234 ^ -1173503243),
																		Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(),
																		(int) ((long) -269076202 ^ -269076202) != 0);
																// A single centerBlock, followed by a fill whose
																// outline is lowerFillBlock and whose interior is
																// blockB.
																placeBlock(world, Blocks.centerBlock.getDefaultState(),
																		(int) ((long) -1901501965 ^ -1901501959),
																		(int) ((long) 301630791 ^ -301630798),
																		(int) ((long) -889028939 ^ -889028929), box);
																fillShellWithEdges(world, box, (int) ((long) -687274725 ^ -687274734),
																		(int) ((long) 180238275 ^ -180238288),
																		(int) ((long) 1559346490 ^ 1559346483),
																		(int) ((long) 1409572588 ^ 1409572583),
																		(int) ((long) 338482932 ^ -338482937),
																		(int) ((long) 1099607481 ^ 1099607474),
																		Blocks.lowerFillBlock.getDefaultState(), Blocks.blockB.getDefaultState(),
																		(int) ((long) 1287642159 ^ 1287642159) != 0);
																// Groups of four in a repeating set: two blockB
																// supports, then a cardB and a cardC blockA block at
																// one interior position.
																placeBlock(world, Blocks.blockB.getDefaultState(),
																		(int) ((long) -1240635531 ^ -1240635523),
																		(int) ((long) 1161529341 ^ -1161529336),
																		(int) ((long) -759962988 ^ -759962978), box);
																placeBlock(world, Blocks.blockB.getDefaultState(),
																		(int) ((long) -1629120104 ^ -1629120112),
																		(int) ((long) -1339570691 ^ 1339570699),
																		(int) ((long) -2064426427 ^ -2064426417), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()),
																		(int) ((long) -1927331097 ^ -1927331104),
																		(int) ((long) -1880782105 ^ 1880782097),
																		(int) ((long) -539699718 ^ -539699728), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) 1648960804 ^ 1648960803),
																		(int) ((long) 92998510 ^ -92998501),
																		(int) ((long) 249727530 ^ 249727520), box);
																placeBlock(world, Blocks.blockB.getDefaultState(),
																		(int) ((long) -1144350597 ^ -1144350601),
																		(int) ((long) -1782935932 ^ 1782935921),
																		(int) ((long) -1746508434 ^ -1746508444), box);
																placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) -238318489 ^ -238318485),
																		(int) ((long) 2116965662 ^ -2116965656),
																		(int) ((long) -1317403823 ^ -1317403813), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()),
																		(int) ((long) -1252627680 ^ -1252627667),
																		(int) ((long) 410238663 ^ -410238671),
																		(int) ((long) 1802497831 ^ 1802497837), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) -227942192 ^ -227942179),
																		(int) ((long) 1456115116 ^ -1456115111),
																		(int) ((long) 888607371 ^ 888607361), box);
																placeBlock(world, Blocks.blockB.getDefaultState(),
																		(int) ((long) -1586775161 ^ -1586775155),
																		(int) ((long) 1869123378 ^ -1869123385),
																		(int) ((long) -200743115 ^ -200743107), box);
																placeBlock(world, Blocks.blockB.getDefaultState(),
																		(int) ((long) -1518596990 ^ -1518596984),
																		(int) ((long) -1915077857 ^ 1915077865),
																		(int) ((long) -1765537078 ^ -1765537086), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()),
																		(int) ((long) -1333143569 ^ -1333143579),
																		(int) ((long) -127403118 ^ 127403108),
																		(int) ((long) 1721755128 ^ 1721755135), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) 1226495396 ^ 1226495406),
																		(int) ((long) 481905405 ^ -481905400),
																		(int) ((long) -889527832 ^ -889527825), box);
																placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) 534289488 ^ 534289498),
																		(int) ((long) 1619092012 ^ -1619092007),
																		(int) ((long) 1178693663 ^ 1178693651), box);
																placeBlock(world, Blocks.blockB.getDefaultState(), (int) ((long) -621462633 ^ -621462627),
																		(int) ((long) 323650260 ^ -323650270),
																		(int) ((long) 1799696000 ^ 1799696012), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()),
																		(int) ((long) -1108782045 ^ -1108782039),
																		(int) ((long) -1181154655 ^ 1181154647),
																		(int) ((long) -951928826 ^ -951928821), box);
																placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																		(int) ((long) 39528443 ^ 39528433),
																		(int) ((long) 1141788252 ^ -1141788247),
																		(int) ((long) 594696012 ^ 594696001), box);
																// Walks the horizontal directions from
																// Direction2.Plane.values, placing at most one stack
																// per direction.
																Iterator iterator = Direction2.Plane.values.iterator();
																if (active) {
																	int chestLoop;
																	if (!active) {
																		chestLoop = 0;
																	} else {
																		chestLoop = 1;
																	}
																	// One stack per horizontal direction that has not been placed yet
																	while (true) {
																		int hasNext;
																		if (chestLoop != 0) {
																			// Checking state: reads whether another direction
																			// remains. If none remains, the loop below returns.
																			// Otherwise the next pass takes the else branch to
																			// handle the next direction.
																			hasNext = iterator.hasNext() ? 1 : 0;
																		} else {
																			Direction2 direction = (Direction2) iterator.next();
																			// A stack is attempted only for a direction whose
																			// slot is still false.
																			hasNext = this.usedSlots[direction.index()] ? 1 : 0;
																			if (active) {
																				if (hasNext == 0) {
																					// The direction's unit offsets are scaled by a
																					// constant, so every stack sits the same distance
																					// from a base point, shifted toward its own side.
																					int dx = direction.offsetX() * (int) ((long) -1903031888
																							^ -1903031886);
																					int dz = direction.offsetZ()
																							* (int) ((long) 1214180387 ^ 1214180385);
																					boolean[] slots = this.usedSlots;
																					int slot = direction.index();
																					List pool = LayoutPiece.stacks;
																					StackEntry[] extra = new StackEntry[(int) ((long) -154982005
																							^ -154982006)];
																					// Single random extra entry drawn with the same
																					// Random the caller supplied, so the stack contents
																					// can be reproduced from the seed.
																					extra[(int) ((long) 35369901 ^ 35369901)] = Items.itemCD.createRandom(random);
																					// Places the stack at base x + dx and base z + dz at
																					// a fixed height, from the static pool plus the
																					// extra entry, with a random count term added to a
																					// fixed base. The returned boolean becomes the
																					// slot's flag.
																					slots[slot] = placeStack(world, box, random,
																							(int) ((long) -107881844 ^ -107881850)
																							+ dx,
																							(int) ((long) -1279681687 ^ 1279681692),
																							(int) ((long) -925467397 ^ -925467407)
																							+ dz, StackEntry.combine(pool, extra),
																							(int) ((long) 1298198118 ^ 1298198116)
																							+ random.nextInt((int) ((long) 752374389
																							^ 752374384)));
																					chestLoop = 1;
																					continue;
																				}
																				chestLoop = 1;
																				continue;
																			}
																		}
																		// Reached only when no directions remain. The return
																		// value comes from a fixed constant test, so it does
																		// not depend on which stacks succeeded.
																		while (hasNext == 0) {
																			hasNext = (int) ((long) -1968076028
																					^ -1968076027);
																			if (active) {
																				return hasNext != 0;
																			}
																		}
																		// Another direction exists, so the next pass
																		// processes it in the else branch above.
																		chestLoop = 0;
																	}
																}
															} else {
																try {
																	// One wall unit at x = offset: cardC and cardB
																	// blockA and mainMeta blockG blocks at offset - 1,
																	// offset and offset + 1 over rising heights.
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset - (int) ((long) 723647010 ^ 723647011),
																			(int) ((long) 1057561690 ^ 1057561688),
																			(int) ((long) 253516649 ^ 253516649), box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset,
																			(int) ((long) -742719574 ^ -742719576),
																			(int) ((long) -1577540434 ^ -1577540434),
																			box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset + (int) ((long) 510162976 ^ 510162977),
																			(int) ((long) -152657784 ^ -152657782),
																			(int) ((long) -1478792437 ^ -1478792437),
																			box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset
																			- (int) ((long) -1481040919 ^ -1481040920),
																			(int) ((long) -821769407 ^ -821769406),
																			(int) ((long) -992365708 ^ -992365708), box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset,
																			(int) ((long) 923506159 ^ 923506156),
																			(int) ((long) 496340727 ^ 496340727), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset + (int) ((long) 2059869881 ^ 2059869880),
																			(int) ((long) -1203024220 ^ -1203024217),
																			(int) ((long) -1324346414 ^ -1324346414),
																			box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																			offset - (int) ((long) -986705281 ^ -986705282),
																			(int) ((long) 472719879 ^ 472719875),
																			(int) ((long) -616840548 ^ -616840548), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), offset,
																			(int) ((long) -416184144 ^ -416184140),
																			(int) ((long) 1108919376 ^ 1108919376), box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																			offset + (int) ((long) 1075171861 ^ 1075171860),
																			(int) ((long) -1292574411 ^ -1292574415),
																			(int) ((long) 592849630 ^ 592849630), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset - (int) ((long) 851461975 ^ 851461974),
																			(int) ((long) 1365267543 ^ 1365267538),
																			(int) ((long) -1723263595 ^ -1723263595),
																			box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset,
																			(int) ((long) -144291171 ^ -144291176),
																			(int) ((long) 1125146964 ^ 1125146964), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset + (int) ((long) 1519271852 ^ 1519271853),
																			(int) ((long) -1364588480 ^ -1364588475),
																			(int) ((long) -1677698657 ^ -1677698657),
																			box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																			offset - (int) ((long) -671191072 ^ -671191071),
																			(int) ((long) -1064853015 ^ -1064853009),
																			(int) ((long) -231345591 ^ -231345591), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), offset,
																			(int) ((long) 707863651 ^ 707863653),
																			(int) ((long) 711775601 ^ 711775601), box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																			offset
																			+ (int) ((long) -1871298349 ^ -1871298350),
																			(int) ((long) -1946192429 ^ -1946192427),
																			(int) ((long) -1447506015 ^ -1447506015),
																			box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																			offset - (int) ((long) 1144396610 ^ 1144396611),
																			(int) ((long) -1342238002 ^ -1342238007),
																			(int) ((long) -565322523 ^ -565322523), box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset,
																			(int) ((long) 954528315 ^ 954528316),
																			(int) ((long) -1847876285 ^ -1847876285),
																			box);
																	placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta),
																			offset
																			+ (int) ((long) -1204160843 ^ -1204160844),
																			(int) ((long) 655717856 ^ 655717863),
																			(int) ((long) 879753308 ^ 879753308), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset - (int) ((long) 1864488222 ^ 1864488223),
																			(int) ((long) 1907734264 ^ 1907734256),
																			(int) ((long) 543631597 ^ 543631597), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																			(int) ((long) 245537967 ^ 245537959),
																			(int) ((long) -658274468 ^ -658274468), box);
																	placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()),
																			offset + (int) ((long) 1887841338 ^ 1887841339),
																			(int) ((long) 600244464 ^ 600244472),
																			(int) ((long) 1680289443 ^ 1680289443), box);
																} catch (FlowException caught) {
																	// Placement failures end this loop and are rethrown
																	// as they are by the throw after it.
																	wallFailure = caught;
																	break;
																}
																if (unreachable) {
																	throw null;
																}
															}
															// Steps the wall centre by sizeX less two constants,
															// so that only a few units fit across the width
															// before the bound stops the loop.
															offset += sizeX - (int) ((long) 247095205 ^ 247095206)
																	- (int) ((long) -1725185836 ^ -1725185834);
															wallLoop = 1;
														}
														throw passThrough(wallFailure);
													}
												} else {
													try {
														// One side column at x = offset: alternating cardC,
														// cardB and mainMeta blocks over a range of heights
														// and z positions.
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) -444850536 ^ -444850534),
																(int) ((long) -1661196516 ^ -1661196515), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) 760754081 ^ 760754083),
																(int) ((long) 85637022 ^ 85637020), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) 522142602 ^ 522142600),
																(int) ((long) 1480574517 ^ 1480574518), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) 2084652940 ^ 2084652943),
																(int) ((long) 1445698272 ^ 1445698273), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) -1982973231 ^ -1982973230),
																(int) ((long) -167873551 ^ -167873549), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) -1233454718 ^ -1233454719),
																(int) ((long) -917142120 ^ -917142117), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) 1132012217 ^ 1132012221),
																(int) ((long) 749584649 ^ 749584648), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), offset,
																(int) ((long) -1502191421 ^ -1502191417),
																(int) ((long) 280213540 ^ 280213542), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) -1316745268 ^ -1316745272),
																(int) ((long) -1317412940 ^ -1317412937), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) 864755977 ^ 864755980),
																(int) ((long) -1805092173 ^ -1805092174), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) -444402658 ^ -444402661),
																(int) ((long) -641529667 ^ -641529665), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) -523272119 ^ -523272116),
																(int) ((long) 257719182 ^ 257719181), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) 491194425 ^ 491194431),
																(int) ((long) 1548337518 ^ 1548337519), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), offset,
																(int) ((long) -1201443437 ^ -1201443435),
																(int) ((long) -31127873 ^ -31127875), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) 1857881096 ^ 1857881102),
																(int) ((long) -358717672 ^ -358717669), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) 1974936364 ^ 1974936363),
																(int) ((long) 511557283 ^ 511557282), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) -1120553842 ^ -1120553847),
																(int) ((long) -415919637 ^ -415919639), box);
														placeBlock(world, Blocks.blockG.getStateFromMeta(mainMeta), offset, (int) ((long) 2129864972 ^ 2129864971),
																(int) ((long) 53357261 ^ 53357262), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) -424591325 ^ -424591317),
																(int) ((long) -1314636891 ^ -1314636892), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) -1463743355 ^ -1463743347),
																(int) ((long) 1919056529 ^ 1919056531), box);
														placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), offset,
																(int) ((long) -1696891745 ^ -1696891753),
																(int) ((long) -287688849 ^ -287688852), box);
													} catch (FlowException caught) {
														sideFailure = caught;
														break;
													}
													if (unreachable) {
														throw null;
													}
												}
												// Steps x by sizeX less a constant, so the next
												// column lands near the far side before the bound
												// ends the loop.
												offset += sizeX - (int) ((long) -1999823002 ^ -1999823001);
												sideLoop = 1;
											}
											throw passThrough(sideFailure);
										}
									} else {
										try {
											// One stripe at z = offset: a cardC and a cardB blockA
											// block on the left, and the same pair at sizeX-based
											// x on the right.
											placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), (int) ((long) 1912892129 ^ 1912892133),
													(int) ((long) -1902768956 ^ -1902768955), offset, box);
											placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), (int) ((long) 1041135875 ^ 1041135879),
													(int) ((long) -1982189991 ^ -1982189989), offset, box);
											placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardC.value()), sizeX - (int) ((long) 1989366701 ^ 1989366696),
													(int) ((long) -508630123 ^ -508630124), offset, box);
											placeBlock(world, Blocks.blockA.getStateFromMeta(CardTitles.cardB.value()), sizeX - (int) ((long) 1630301818 ^ 1630301823),
													(int) ((long) -579801825 ^ -579801827), offset, box);
										} catch (FlowException caught) {
											stripeFailure = caught;
											break;
										}
										if (unreachable) {
											throw null;
										}
									}
									// Stripes sit on every second z.
									offset += 2;
									stripeLoop = 1;
								}
								throw passThrough(stripeFailure);
							}
						} else {
							// Resets z to the start of a row before filling that row's columns at
							// x = level.
							cursor = (int) ((long) 1712831484 ^ 1712831484);
						}
						int columnScan;
						if (!active) {
							columnScan = 0;
						} else {
							columnScan = 1;
						}
						while (true) {
							if (columnScan != 0) {
								// A finished row advances x by one and goes back to the x bound
								// check. Otherwise one column is filled at (level, cursor) and z
								// advances.
								if (cursor >= sizeZ) {
									level++;
									building = 1;
									break;
								}
								columnScan = 0;
								continue;
							}
							// Fills downward from a fixed height at the current (x, z) with
							// blockA, so the piece rests on solid ground.
							fillColumn(world, Blocks.blockA.getDefaultState(), level, (int) ((long) 10795668 ^ -10795665), cursor, box);
							cursor++;
							columnScan = 1;
						}
					}
				}
			} else {
				try {
					// One stepped layer at height level, with bounds moved inward by level on
					// every side. At layer L, x runs from L to sizeX minus a margin minus L, so
					// each layer is one block smaller on every edge and one block higher.
					fillShellWithEdges(world, box, level, level, level, sizeX - (int) ((long) 725872676 ^ 725872677) - level, level,
							sizeZ - (int) ((long) -974395204 ^ -974395203) - level, Blocks.blockA.getDefaultState(), Blocks.blockA.getDefaultState(),
							(int) ((long) -1699997469 ^ -1699997469) != 0);
					// A blockB layer inset one further in x and z than the blockA layer at the
					// same height, so a blockA rim surrounds it.
					fillShellWithEdges(world, box, level + (int) ((long) 472191297 ^ 472191296), level, level + (int) ((long) 2138049834 ^ 2138049835),
							sizeX - (int) ((long) 2117462329 ^ 2117462331) - level, level,
							sizeZ - (int) ((long) 313349478 ^ 313349476) - level, Blocks.blockB.getDefaultState(), Blocks.blockB.getDefaultState(),
							(int) ((long) 605879864 ^ 605879864) != 0);
				} catch (FlowException caught) {
					failure = caught;
					// Leaves the layering loop and rethrows the failure at the end of the method.
					break;
				}
				if (unreachable) {
					throw null;
				}
			}
			// Next layer: one higher and one smaller on every side.
			level++;
			layering = 1;
		}
		throw passThrough(failure);
	}

	/**
	 * Copies four usedSlots entries into tag, each under a key name returned by a separate string
	 * site, after the superclass has handled its own fields.
	 */
	@Override
	protected void readTag(final CompoundTag tag) {
		// Working key for this method. Each site's seed is this key XOR a constant, so altering
		// cipherKey3 or the constant changes the slot and key that decrypt computes.
		final long decryptionKey1 = cipherKey3 ^ (0xed71b46e23528bb5L ^ 0xed71bfdcab16a711L);
		super.readTag(tag);
		// Each call passes a paired index and seed to its own call site. The first call decrypts
		// the key name and later calls return the pinned string.
		tag.putBoolean(stringSite0((int) ((long) 1162982553 ^ 1162982692), decryptionKey1 ^ (0xd95f5b3f22cd0b03L ^ 0xcc0ac33d9de4a1d7L)), usedSlots[(int) ((long) 1451934950 ^ 1451934950)]);
		tag.putBoolean(stringSite1((int) ((long) -374310909 ^ -374323338), decryptionKey1 ^ (0x91d637c947f3909eL ^ 0xbd678eeef5230484L)), usedSlots[(int) ((long) -187436567 ^ -187436568)]);
		tag.putBoolean(stringSite2((int) ((long) -161203156 ^ -161204217), decryptionKey1 ^ (0x40e7eb3942ab32a5L ^ 0x75474384e32e1de3L)), usedSlots[(int) ((long) -1574840167 ^ -1574840165)]);
		tag.putBoolean(stringSite3((int) ((long) 760436484 ^ 760433877), decryptionKey1 ^ (0xe1acd6089d5fa328L ^ 0x96c2f2f58ddd9392L)), usedSlots[(int) ((long) 685473473 ^ 685473474)]);
	}

	/**
	 * Reads four usedSlots entries back from tag under names from four more string sites, after
	 * the superclass has read its fields.
	 */
	@Override
	protected void writeTag(final CompoundTag tag) {
		final long decryptionKey1 = cipherKey3 ^ (0x7c70ee54c580f6bcL ^ 0x7c70f195aa3b2bcfL);
		super.writeTag(tag);
		// Missing keys come back as false from CompoundTag.getBoolean, so that direction is
		// treated as unplaced.
		usedSlots[(int) ((long) -1070891951 ^ -1070891951)] = tag.getBoolean(stringSite4((int) ((long) 1051736148 ^ 1051725917), decryptionKey1 ^ (0xe65baae96ccec8caL ^ 0xa67a72cd6486ba7aL)));
		usedSlots[(int) ((long) 1958096960 ^ 1958096961)] = tag.getBoolean(stringSite5((int) ((long) 939259331 ^ 939231439), decryptionKey1 ^ (0x82c4828394888c80L ^ 0xd1308c50e751ab31L)));
		usedSlots[(int) ((long) 23536031 ^ 23536029)] = tag.getBoolean(stringSite6((int) ((long) 863011808 ^ 863034244), decryptionKey1 ^ (0x16a305cfa0b4713aL ^ 0x79677397d22af3e1L)));
		usedSlots[(int) ((long) 1452213442 ^ 1452213441)] = tag.getBoolean(stringSite7((int) ((long) 848368613 ^ 848386155), decryptionKey1 ^ (0x32c08d06edefc429L ^ 0x2cc634de61e2d51cL)));
	}

	/**
	 * Returns its argument so that callers can write throw passThrough(e), which lets the compiler
	 * see that the path ends.
	 */
	private static FlowException passThrough(FlowException failure) {
		return failure;
	}

	/**
	 * Creates a piece with no geometry from the superclass; only the direction flags are
	 * allocated, all false until writeTag fills them.
	 */
	public LayoutPiece() {
		usedSlots = new boolean[(int) ((long) -516107691 ^ -516107695)];
	}

	/**
	 * Throws any Throwable unchanged. The cast to T is unchecked and erased, so checked exceptions
	 * pass without wrapping. The RuntimeException return type only lets callers write throw
	 * rethrow(x).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Handle to resolveString, looked up once and kept in cell 0. A lookup failure is stored too,
	 * so every later call throws that same error instead of retrying.
	 */
	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// Finds a static method of this class with resolverType, the same signature
				// resolveString declares.
				linked = Linkage.keep(0, MethodHandles.lookup().findStatic(LayoutPiece.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into the matching LinkageError before being
				// stored, so get can throw them without a checked declaration.
				linked = Linkage.keep(0, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		// get throws the stored error, if there is one, before any cast happens.
		return (MethodHandle) linked.get();
	}

	/**
	 * Type (Lookup, MutableCallSite, String, Object[]) returning Object, matching resolveString so
	 * that findStatic resolves to it.
	 */
	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Accessor for one encrypted string. Cell 1 holds its call site, linked on the first call. The
	 * site's target is invoked with the caller's index and seed, and after the first call that
	 * target is the pinned constant.
	 */
	private static String stringSite0(int p0, long p1) {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Runs bootstrap through Linkage.site with this class's lookup and the (int, long)
				// String type, giving this accessor a site of its own.
				linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String type; the String cast and the int and
			// long parameters supply it.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			// Anything thrown by the target, decryption failures included, reaches the caller
			// unwrapped.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Handle to bootstrap, cached in cell 2 in the same way as resolverHandle, so all eight string
	 * sites share one lookup.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(LayoutPiece.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Type (Lookup, String, MethodType) returning CallSite, the signature of bootstrap.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Call-site type of every string accessor: an int index and a long seed returning the string.
	 * resolveString must keep its constant handle in this type.
	 */
	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as stringSite0 but with its own cell, 3, so this accessor decrypts and pins its own
	 * string.
	 */
	private static String stringSite1(int p0, long p1) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same as stringSite0 with cell 4.
	 */
	private static String stringSite2(int p0, long p1) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same as stringSite0 with cell 5.
	 */
	private static String stringSite3(int p0, long p1) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same as stringSite0 with cell 6, used by writeTag.
	 */
	private static String stringSite4(int p0, long p1) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same as stringSite0 with cell 7.
	 */
	private static String stringSite5(int p0, long p1) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same as stringSite0 with cell 8.
	 */
	private static String stringSite6(int p0, long p1) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same as stringSite0 with cell 9, the last slot of the cells array.
	 */
	private static String stringSite7(int p0, long p1) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Lazily resolved method handles and call sites, one cell each
	private static final class Linkage {
		/**
		 * Ten cells: resolverHandle, bootstrapHandle and the eight string sites each use a fixed
		 * index. Adding a site needs a larger array.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
		final Object value;
		final LinkageError error;

		/**
		 * Holds either a value or the error that stopped it from being produced. get checks error
		 * first.
		 */
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs the result only if the cell is still empty. Threads that race all
		 * read back the one winning entry, so every caller sees the same handle or error.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Throws the stored error, if present, every time the cell is read; otherwise returns the
		 * value.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls a bootstrap handle and checks its result as the JVM does when linking a call site.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				// The arguments are the lookup, the name and the MethodType, in that order,
				// matching bootstrapType.
				Object made = bootstrap.invokeWithArguments(arguments);
				// Rejects a result that is not a CallSite.
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The target's type must equal the requested MethodType at position 2, or later
				// invokeExact calls would fail.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to a LinkageError so that it can be stored and thrown
		 * unchecked. A LinkageError cause is returned directly.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			// IncompatibleClassChangeError is the default, replaced by the specific error for
			// illegal access, missing method or missing field.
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
			// The new error's cause is the original exception's cause when there is one, and
			// otherwise the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Throws the throwable unchanged, as rethrow does, so a target's exceptions leave the
		 * stringSite accessors without wrapping.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
