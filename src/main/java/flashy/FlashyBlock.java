/*
 * Defines a block with a horizontal FACING property, a POWER property, a narrow centred box and a
 * Weights tile entity. The tile's stored id and count go into the tag of the item dispensed on
 * placement or drop. Property names and tag keys are not written as literals. The static
 * initializer DES-decrypts chunk text into the encrypted table. Each name accessor then links a
 * call site through bootstrap, whose first call runs bootstrapConstant; that method decrypts a
 * slot once more with decryptString, caches it in decrypted and relinks the site to return it as a
 * constant. SiteCell keeps each linked site or handle, or its linkage error, in one of eight slots
 * so later calls reuse it.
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

public class FlashyBlock extends AbstractSlotBehavior {

	/**
	 * Built in the static initializer from a name returned by facingName and filtered to the
	 * horizontal plane; FlashySidedBlock keeps its facing here.
	 */
	public static final EnumProperty FACING;
	/**
	 * Integer property whose bounds are the two constants passed in the static initializer;
	 * FlashyPoweredBlock stores its metadata value here.
	 */
	public static final IntegerProperty POWER;
	// Per-class key material for the encrypted strings
	private static final long seed = CachedNode.combine(0x35ce018eb9cafd2eL ^ 0xb264e9218a6ed13aL,
			0x4b333b1fed7b8b22L ^ 0x83ea09187e1e6ecdL, MethodHandles.lookup().lookupClass())
			.findNext(0x9001a1a11c731514L ^ 0x90012631dbe5443cL);
	/**
	 * One entry per chunk decoded in the static initializer; each entry is still ciphertext that
	 * decryptString reads back as ISO-8859-1 bytes.
	 */
	private static final String[] encrypted;
	/**
	 * Lazy cache indexed like encrypted: a slot stays null until decryptString first fills it, and
	 * is then returned without decrypting again.
	 */
	private static final String[] decrypted;
	// Cipher, key factory and IV for each thread, keyed by thread id
	private static final Map ciphers;

	static {
		try {
			// The DES key for the chunk table is derived from seed, which is declared above this
			// block and so is already initialized, because static initializers run in textual
			// order.
			long key = seed ^ (0x58aced25c7102246L ^ 0x58acdcd197dd169eL);
			ciphers = new HashMap<>((int)((long)-385538986 ^ -385538981));
			// One cipher serves every chunk: doFinal returns it to its initialized state, so the
			// single init below covers the whole loop.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int)((long)-842462820 ^ -842462818);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int)((long)1364562753 ^ 1364562761)];
			// The key has eight bytes: byte 0 is key shifted right, and every later byte is key
			// shifted left by i times a constant and then right, so each byte comes from a
			// different stretch of the same long.
			keyBytes[(int)((long)-183013823 ^ -183013823)] = (byte)(int)(key >>> (int)((long)-200736728 ^ -200736752));
			for (int i = (int)((long)-1256042660 ^ -1256042659); i < (int)((long)-465108220 ^ -465108212); i++) {
				keyBytes[i] = (byte)(int)(key << i * (int)((long)869725072 ^ 869725080)
						>>> (int)((long)1325760629 ^ 1325760589));
			}
			// The IV is a new byte array built here, so every chunk is decrypted with the same IV.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int)((long)1151559658 ^ 1151559650)]));
			// Sized for the chunks of both blobs together; each decoded chunk takes the next entry
			// through count.
			String[] strings = new String[(int)((long)1763282338 ^ 1763282340)];
			int count = (int)((long)-945643939 ^ -945643939);
			String blob = "";
			int blobLength = "".length();
			// Only the first chunk's length is given here; each later chunk is preceded in the
			// blob by one char holding its length.
			int chunkLength = (int)((long)-59629252 ^ -59629284);
			int index = (int)((long)-1896449228 ^ 1896449227);
			boolean secondBlob = false;
			// Each chunk is followed by the length of the next one; after the first blob a second one is read
			while (true) {
				// The pre-increment steps over the length char that ends the previous chunk, which
				// is why index starts one position before the first chunk.
				index++;
				String chunk = blob.substring(index, index + chunkLength);
				// intern makes equal decoded strings share one instance.
				strings[count++] = unpackString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// Reaching the end of the current blob falls through to the switch-over check, so
				// no length char is read past the end.
				if ((index += chunkLength) < blobLength) {
					chunkLength = blob.charAt(index);
					continue;
				}
				if (secondBlob) {
					break;
				}
				// The second pass reuses the same loop state, reset with the second blob's first
				// chunk length and start position.
				secondBlob = true;
				blob = "";
				blobLength = "".length();
				chunkLength = (int)((long)1270373705 ^ 1270373721);
				index = (int)((long)469568349 ^ -469568350);
			}
			encrypted = strings;
			decrypted = new String[(int)((long)-1056781389 ^ -1056781387)];
			// encrypted and decrypted must already be assigned here, because facingName and
			// powerName reach decryptString, which reads both arrays.
			FACING = EnumProperty.ofFiltered(facingName((int)((long)393872464 ^ 393902915),
					0x329d4eab19a54103L ^ 0x7bfa79f07de1c460L ^ key), Direction2.Plane.HORIZONTAL);
			POWER = IntegerProperty.of(powerName((int)((long)-1271220429 ^ -1271223778),
					0xc6996de1bb007ec1L ^ 0x803c27aa12f1199eL ^ key),
					(int)((long)-439548046 ^ -439548046), (int)((long)255085650 ^ 255085661));
		} catch (Throwable thrown) {
			// rethrow passes the original throwable on unchanged. A non-Error is then wrapped by
			// the JVM in ExceptionInInitializerError, and the class fails to initialize.
			throw rethrow(thrown);
		}
	}

	// Turns the decrypted bytes back into characters (one, two or three bytes per character)
	private static String unpackString(byte[] bytes) {
		int count = (int)((long)2071027548 ^ 2071027548);
		int length;
		// chars gets one slot per byte, enough because every character consumes at least one byte;
		// count records how many slots are filled.
		char[] chars = new char[length = bytes.length];
		int index = (int)((long)1363047540 ^ 1363047540);
		while (index < length) {
			int value;
			// The lead byte is masked to an unsigned value; below the first bound it maps directly
			// to one char.
			if ((value = (int)((long)1768956731 ^ 1768956868) & bytes[index]) < (int)((long)-1879366119 ^ -1879365927)) {
				chars[count++] = (char)value;
			} else if (value < (int)((long)1763595572 ^ 1763595732)) {
				// Two-byte form: the lead byte's low bits become the high part of the char,
				// shifted above the continuation byte's masked bits.
				char high = (char)((char)(value & (int)((long)-399799013 ^ -399799036))
						<< (int)((long)-2042762286 ^ -2042762284));
				index++;
				chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)-1048664165 ^ -1048664156)));
			} else if (index < length - (int)((long)491868918 ^ 491868916)) {
				char high = (char)((char)(value & (int)((long)-1304886413 ^ -1304886404))
						<< (int)((long)-1772610211 ^ -1772610223));
				index++;
				// The three pieces are combined from high to low: the lead bits shifted furthest,
				// the middle byte's bits shifted by a smaller amount, and the last byte's bits
				// unshifted.
				char middle = (char)(high
						| (char)(bytes[index] & (int)((long)45022148 ^ 45022203)) << (int)((long)1616784951 ^ 1616784945));
				index++;
				chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)1730090413 ^ 1730090386)));
			}
			index++;
		}
		// Only the first count chars are used, since multi-byte sequences leave the tail of chars
		// unfilled.
		return new String(chars, (int)((long)-424560906 ^ -424560906), count);
	}

	@Override
	public boolean isOpaque() {
		return (int)((long)1046603619 ^ 1046603619) != 0;
	}
	
	protected FlashyBlock() {
		super(BlockState2.STATE_25);
		// A centred column, full height: with radius 0.25 the box spans 0.25 to 0.75 on X and Z
		// and 0 to 1 on Y.
		float radius = 0.25F;
		this.setBlockBounds(0.5F - radius, 0.0F, 0.5F - radius, 0.5F + radius,
				1.0F, 0.5F + radius);
	}

	@Override
	public boolean canSurvive(World w, Vector32 pos) {
		long key = seed ^ (0xb6a15f3e592d278dL ^ 0xb6a110e75aba57a7L);
		
		// canConnectAnywhere decides first; only when it fails does super.canSurvive choose
		// between the two remaining fixed results.
		return canConnectAnywhere(w, pos) ? (int)((long)1589090009 ^ 1589090009) != 0 : 
				(!super.canSurvive(w, pos) ? (int)((long)1898264125 ^ 1898264125) != 0 : (int)((long)-494680017 ^ -494680018) != 0);
	}

	@Override
	public BoundingBox3 getBoundingBox(World w, Vector32 pos) {
		// An override such as FlashySidedBlock's sets the bounds for this position before super
		// builds the box from them.
		addBoundingBoxes(w, pos);
		return super.getBoundingBox(w, pos);
	}

	@Override
	public BoundingBox3 getCollisionShape(World w, Vector32 pos, BindingState state) {
		return null;
	}

	@Override
	public void onBlockPlacedBy(World w, Player2 playerIn, Vector32 pos, BindingState state, TileEntity te) {
		long key = seed ^ (0x95cbf866678a233aL ^ 0x95cbeee06b9521fdL);
		
		boolean fuckjava = Flags.isRemote();
		// When te is a Weights, an item holding the tile's stored id is dispensed, with a tag
		// written by Weights.write from the stored id and count.
		if (fuckjava || te instanceof Weights) {
			Weights tile = (Weights)te;
			ItemStack2 is = new ItemStack2(Items.FLASHY_ITEM, (int)((long)1842860863 ^ 1842860862), tile.getStoredId());
			CompoundTag tag = new CompoundTag();
			Weights.write(tag, tile.getStoredId(), tile.getStoredCount());
			is.setTag(placedTagKey((int)((long)-690088214 ^ -690073422), 0x12475dd843aed35dL ^ 0x219637a0a9bbd96bL ^ key), tag);
			dispense(w, pos, is);
			// If Flags.isRemote() returned false, placement ends here; otherwise the superclass
			// handler still runs, and it is given null in place of te.
			if (!fuckjava) {
				return;
			}
		}
		super.onBlockPlacedBy(w, playerIn, pos, state, null);
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public void dropBlockAsItemWithChance(World w, Vector32 pos, BindingState state, float chance, int fortune) {
		long key = seed ^ (0xae8bfd57c1f4c574L ^ 0xae8bda454a4d344dL);
		boolean fuckjava = Flags.isClient();
		TileEntity te = w.getTileEntity(pos);
		if (te instanceof Weights)
		{
			ItemStack2 is = new ItemStack2(Items.FLASHY_ITEM, (int)((long)-108504772 ^ -108504771), ((Weights)te).getStoredId());
			CompoundTag tag = new CompoundTag();
			// The tile writes its full NBT and some keys are then removed, so the dropped item's
			// tag carries only the remaining tile data.
			te.writeToNbt(tag);
			tag.removeTag("");
			tag.removeTag("");
			tag.removeTag("");
			tag.removeTag(droppedRemovedKey((int)((long)-935992485 ^ -936005202), 0x4d6442b2991a86f3L ^ 0x71fcaf4796efeb92L ^ key));
			is.setTag(droppedTagKey((int)((long)621503036 ^ 621510059), 0x400e5e3b7bcea2adL ^ 0x671e42cc04a282afL ^ key), tag);
			dispense(w, pos, is);
			// When the tile is a Weights and Flags.isClient() returned true, the superclass drop
			// is skipped and only the dispensed item drops; in every other case super drops as
			// well.
			if (fuckjava) {
				return;
			}
		}
		super.dropBlockAsItemWithChance(w, pos, state, chance, fortune);
	}

	@Override
	public ItemStack getItemDrop(World w, Vector32 pos) {
		return Items.FLASHY_ITEM;
	}

	/**
	 * Both drop hooks return the same item whatever the fortune or random source.
	 */
	@Override
	public ItemStack getItemDropFortune(BindingState state, Random random, int fortune) {
		return Items.FLASHY_ITEM;
	}

	@Override
	public boolean hasTileEntity() {
		return (int)((long)-253730242 ^ -253730242) != 0;
	}
	
	@Override
	public boolean canConnectTo(BlockAccess world, Vector32 pos) {
		return (int)((long)-2052257959 ^ -2052257960) != 0;
	}

	@Override
	public TileEntity createTileEntity(World world,
			int meta) {
		// Each block gets a new Weights; placement and drop code read its stored id and count.
		return new Weights();
	}
	
	@Override
	public String getDisplayName() {
		// The key for displayNameKey is derived from seed inline, where other callers compute it
		// into a local first.
		return Translations.translate(displayNameKey((int)((long)-756982309 ^ -756976496),
				0xa21f18e4f1ed804fL ^ 0x9143e75bdcd8bd30L ^ (seed ^ (0x2b49ca0a095c64c5L ^ 0x2b498287fffbbe5aL))));
	}
	
	// Decrypts and caches the string at the given position; the key also derives the DES key
	private static String decryptString(int index, long key) {
		try {
			// The slot depends on both index and the low bits of key, so changing either changes
			// which entry is read.
			int slot = index ^ (int)(key & (0xcc248739a3115e68L ^ 0xcc248739a3112197L))
					^ (int)((long)-1620971727 ^ -1620996834);
			// There is no lock, so concurrent first calls may each decrypt the slot and store an
			// equal string.
			if (decrypted[slot] == null) {
				Object[] state;
				try {
					// Each thread id gets its own cipher, key factory and IV array, created on
					// first use; the positions chosen here are the ones the code below reads back.
					Long threadId = Thread.currentThread().getId();
					state = (Object[])ciphers.get(threadId);
					if (state == null) {
						state = new Object[(int)((long)-1501678012 ^ -1501678009)];
						state[(int)((long)286033667 ^ 286033667)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[(int)((long)-1438213057 ^ -1438213058)] = SecretKeyFactory.getInstance("DES");
						state[(int)((long)1899979818 ^ 1899979816)] = new IvParameterSpec(new byte[(int)((long)1505548462
								^ 1505548454)]);
						ciphers.put(threadId, state);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/Q", e);
				}
				// Same key derivation as the static initializer, but from the caller's key, so
				// each call site can use a different DES key.
				byte[] keyBytes = new byte[(int)((long)-2120356627 ^ -2120356635)];
				keyBytes[(int)((long)264420337 ^ 264420337)] = (byte)(int)(key >>> (int)((long)1365575196 ^ 1365575204));
				for (int i = (int)((long)-461718187 ^ -461718188); i < (int)((long)-1050242524 ^ -1050242516); i++) {
					keyBytes[i] = (byte)(int)(key << i * (int)((long)946869313 ^ 946869321)
							>>> (int)((long)1706507714 ^ 1706507770));
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)state[(int)((long)-91849950 ^ -91849949)]).generateSecret(spec);
				((Cipher)state[(int)((long)1604948479 ^ 1604948479)])
						.init((int)((long)-1362776277 ^ -1362776279), secretKey,
						(IvParameterSpec)state[(int)((long)-1619820534 ^ -1619820536)]);
				// ISO-8859-1 maps each char below 256 back to one byte, recovering the ciphertext
				// bytes for doFinal.
				byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
				decrypted[slot] = unpackString(((Cipher)state[(int)((long)107634130 ^ 107634130)]).doFinal(bytes));
			}
			return decrypted[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Bootstrap for the string call sites: the first call is routed to bootstrapConstant
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The site starts with a target that collects its arguments into an Object[] and calls
		// bootstrapConstant through constantHandle, with lookup, site and name bound in front.
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[(int)((long)1765448034 ^ 1765448033)];
			args[(int)((long)-473401554 ^ -473401554)] = lookup;
			args[(int)((long)976247570 ^ 976247571)] = site;
			args[(int)((long)-1844664250 ^ -1844664252)] = name;
			// For stringType, which is (int, long) String, the collected array is {Integer index,
			// Long key}; explicitCastArguments fits the Object result back to String.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int)((long)-1453858822 ^ -1453858822), args), type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/Q" + " : " + name + " : " + type.toString(), e);
		}
		return site;
	}

	// Decrypts the string once and relinks the call site to return it as a constant
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite stringCallSite, String name, Object[] arguments) {
		// Unboxes the index and key that bootstrap's collector packed as Integer and Long.
		final String string = decryptString(((Integer)arguments[(int)((long)-1738878564 ^ -1738878564)]).intValue(),
				((Long)arguments[(int)((long)-2055192018 ^ -2055192017)]).longValue());
		
		MethodHandle methodHandle = MethodHandles.constant(String.class, string);
		Class[] dropped = new Class[(int)((long)280917625 ^ 280917627)];
		dropped[(int)((long)1811313593 ^ 1811313593)] = int.class;
		dropped[(int)((long)2031164438 ^ 2031164439)] = long.class;
		// dropArguments makes the constant accept and ignore the (int, long) pair, so its type
		// matches the site; later invocations return the string directly, while this first call
		// returns it itself.
		stringCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int)((long)-908272061 ^ -908272061), dropped));
		
		return string;
	}

	/**
	 * The unchecked cast to T lets any Throwable leave without being declared; the
	 * RuntimeException return type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	private static String facingName(int index, long key) {
		// Slot 0 holds this accessor's call site, linked on first use through bootstrapHandle; a
		// LinkageError is stored instead and rethrown by get on every later call.
		SiteCell sc = SiteCell.cells.get(0);
		if (sc == null) {
			try {
				sc = SiteCell.keep(0, SiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError le) {
				sc = SiteCell.keep(0, null, le);
			}
		}
		try {
			// invokeExact needs the target type to be exactly (int, long) String, which
			// SiteCell.site checked when linking.
			return (String)((CallSite)sc.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			// Errors and exceptions from the target propagate unchanged.
			throw SiteCell.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the bootstrap handle; reflective failures are turned into a LinkageError
		// by failure so they can be cached too.
		SiteCell sc = SiteCell.cells.get(1);
		if (sc == null) {
			try {
				sc = SiteCell.keep(1,
						MethodHandles.lookup().findStatic(FlashyBlock.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException roe) {
				sc = SiteCell.keep(1, null, SiteCell.failure(roe));
			} catch (LinkageError le) {
				sc = SiteCell.keep(1, null, le);
			}
		}
		return (MethodHandle)sc.get();
	}

	private static MethodType bootstrapType() {
		// Matches the parameters and result of bootstrap.
		return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
	}

	private static MethodType stringType() {
		// The type each name accessor invokes: an int index and a long key, returning a String.
		return MethodType.methodType(String.class, int.class, long.class);
	}

	private static String powerName(int index, long key) {
		// Same pattern as facingName, on slot 2.
		SiteCell sc = SiteCell.cells.get(2);
		if (sc == null) {
			try {
				sc = SiteCell.keep(2, SiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError le) {
				sc = SiteCell.keep(2, null, le);
			}
		}
		try {
			return (String)((CallSite)sc.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw SiteCell.pass(t);
		}
	}

	private static MethodHandle constantHandle() {
		// Slot 3 caches the handle bootstrap routes first calls to.
		SiteCell sc = SiteCell.cells.get(3);
		if (sc == null) {
			try {
				sc = SiteCell.keep(3,
						MethodHandles.lookup().findStatic(FlashyBlock.class, "", constantType()), null);
			} catch (ReflectiveOperationException roe) {
				sc = SiteCell.keep(3, null, SiteCell.failure(roe));
			} catch (LinkageError le) {
				sc = SiteCell.keep(3, null, le);
			}
		}
		return (MethodHandle)sc.get();
	}

	private static MethodType constantType() {
		// Matches the signature of bootstrapConstant.
		return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class);
	}

	private static String placedTagKey(int index, long key) {
		// Same pattern as facingName, on slot 4.
		SiteCell sc = SiteCell.cells.get(4);
		if (sc == null) {
			try {
				sc = SiteCell.keep(4, SiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError le) {
				sc = SiteCell.keep(4, null, le);
			}
		}
		try {
			return (String)((CallSite)sc.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw SiteCell.pass(t);
		}
	}

	private static String droppedRemovedKey(int index, long key) {
		// Same pattern as facingName, on slot 5.
		SiteCell sc = SiteCell.cells.get(5);
		if (sc == null) {
			try {
				sc = SiteCell.keep(5, SiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError le) {
				sc = SiteCell.keep(5, null, le);
			}
		}
		try {
			return (String)((CallSite)sc.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw SiteCell.pass(t);
		}
	}

	private static String droppedTagKey(int index, long key) {
		// Same pattern as facingName, on slot 6.
		SiteCell sc = SiteCell.cells.get(6);
		if (sc == null) {
			try {
				sc = SiteCell.keep(6, SiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError le) {
				sc = SiteCell.keep(6, null, le);
			}
		}
		try {
			return (String)((CallSite)sc.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw SiteCell.pass(t);
		}
	}

	private static String displayNameKey(int index, long key) {
		// Same pattern as facingName, on slot 7.
		SiteCell sc = SiteCell.cells.get(7);
		if (sc == null) {
			try {
				sc = SiteCell.keep(7, SiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError le) {
				sc = SiteCell.keep(7, null, le);
			}
		}
		try {
			return (String)((CallSite)sc.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw SiteCell.pass(t);
		}
	}

	// Lazily linked call sites and method handles, one cell each
	private static final class SiteCell {
        /**
         * Slots 0, 2 and 4 to 7 hold call sites, slots 1 and 3 method handles; eight slots cover
         * indices 0 to 7.
         */
        static final AtomicReferenceArray<SiteCell> cells = new AtomicReferenceArray<>(8);

        final Object site;
        /**
         * When fail is set, get throws it instead of returning site.
         */
        final LinkageError fail;

        SiteCell(Object site, LinkageError fail) {
            this.site = site;
            this.fail = fail;
        }

        static SiteCell keep(int key, Object site, LinkageError fail) {
            // compareAndSet keeps the first cell stored; if another thread linked first, its cell
            // is returned and this one discarded, so every caller sees the same site.
            cells.compareAndSet(key, null, new SiteCell(site, fail));
            return cells.get(key);
        }

        Object get() {
            if (fail != null)
                throw fail;
            return site;
        }

        static Object site(MethodHandle boot, Object... args) {
            final Object site;
            try {
                // args[2] is the requested MethodType; the result must be a CallSite whose target
                // has exactly that type.
                site = boot.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            final Object constant;
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup; the
                // result is then passed through identity of the class in args[2], which casts it
                // to that class.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                constant = boot.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>)args[2]).invoke(constant);
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException roe) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // subtype, with IncompatibleClassChangeError as the default.
            if (roe.getCause() instanceof LinkageError)
                return (LinkageError)roe.getCause();
            LinkageError fail = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException)
                fail = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException)
                fail = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException)
                fail = new NoSuchFieldError(roe.getMessage());
            // For example, a NoSuchMethodException becomes a NoSuchMethodError with the same
            // message, caused by the exception's own cause, or by the exception itself when it has
            // none.
            fail.initCause(roe.getCause() == null ? roe : roe.getCause());
            return fail;
        }

        /**
         * Same unchecked throw as rethrow, for use inside SiteCell.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
