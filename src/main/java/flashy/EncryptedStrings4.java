/*
 * Checks whether a set of slots holds one of three item combinations and builds the resulting
 * item. The tag keys it writes come from lazily decrypted string constants. canApply scans the
 * slots and stores its result in the instance field current, and findCandidate and getDefault then
 * hand that result out, so canApply must run first. Each tag key comes from a stringSiteN method
 * that links a call site once per cell; the first call decrypts the string with DES through
 * decryptString and relinks the site to return it as a constant. The static initializer fills the
 * encrypted table first, and CallSiteCells keeps each linked handle or its linkage error in a
 * shared atomic array.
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
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStrings4 implements Resolver2
{
	/**
	 * Result of the most recent canApply call; it is reset to null at the start of each call and
	 * stays null when no combination matches.
	 */
	private ItemStack2 current;
	/**
	 * Base value mixed into every decryption key: the static initializer and canApply each XOR it
	 * with their own constants before use.
	 */
	private static final long KEY = KeyDerivation.of(0xfe8132b47b38776bL ^ 0xd7a5a7fa3949bad6L,
			0xb342098ad8ad2da2L ^ 0xd680092c1c7c1d05L, MethodHandles.lookup().lookupClass())
			.derive(0x736cfad21c3a7fd2L ^ 0x736cbc2886c8f6fcL);
	/**
	 * Encrypted entries in the order their chunks appear, one ISO-8859-1 string each, indexed by
	 * decryptString.
	 */
	private static final String[] encryptedStrings;
	// When set, every guarded path throws a NullPointerException
	public static boolean assertionsDisabled;
	/**
	 * Cache parallel to encryptedStrings; an entry stays null until decryptString first decrypts
	 * that index.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Cipher objects per thread, keyed by thread id; a Cipher carries init state between calls, so
	 * each thread gets its own set.
	 */
	private static final Map threadCiphers = new HashMap<>(13);

	// Decrypts the string table when the class is loaded
	static
	{
		try
		{
			// One cipher init covers every chunk, so all chunks must have been encrypted under
			// this same key.
			long key = KEY ^ (0x287e80bf22fdb949L ^ 0x287eb7101aed193aL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyF = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Key bytes are taken big-endian: byte 0 is bits 63..56, and byte i is shifted up by
			// i*8 and then down by 56, so key 0x0102030405060708 yields bytes 01 through 08.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++)
			{
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				if (assertionsDisabled)
					throw null;
			}
			// CBC mode with PKCS5 padding and a fresh eight-byte IV; doFinal resets the cipher, so
			// the same init can decrypt each chunk in turn.
			cipher.init(Cipher.DECRYPT_MODE, keyF.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Room for ten entries, the same as decryptedStrings; more chunks than that would
			// overflow the array.
			String[] strings = new String[10];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			int chunkLength = 32;
			// Offset starts one before the first chunk because each pass pre-increments it; after
			// the first chunk, that increment steps over the length character.
			int offset = -1;
			boolean secondPart = false;
			// Each chunk is prefixed by its length; the table is stored in two parts
			while (true)
			{
				// Trace: with offset -1 and length 32 the pass reads chars 0..31, offset becomes
				// 32, charAt(32) gives the next length L, and the next pass reads from 33 up to
				// 33+L.
				String chunk = data.substring(++offset, offset + chunkLength);
				if (assertionsDisabled)
					throw null;
				// ISO-8859-1 maps each char 0..255 back to one byte, which recovers the raw
				// ciphertext; intern lets equal constants share the decoded string.
				strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// Data left after this chunk means a length character follows; otherwise this part
				// is done.
				if ((offset += chunkLength) < dataLength)
				{
					chunkLength = data.charAt(offset);
					if (assertionsDisabled)
						throw null;
					continue;
				}
				if (secondPart)
					break;
				// Switch to the second part, whose first chunk is 24 long instead of 32; the flag
				// makes the next exhausted part end the loop.
				data = "";
				dataLength = "".length();
				chunkLength = 24;
				offset = -1;
				secondPart = true;
			}
			encryptedStrings = strings;
			decryptedStrings = new String[10];
			if (assertionsDisabled)
				throw null;
		} catch (Throwable t)
		{
			// Rethrown unchanged, checked or not, so it surfaces as a failure of class
			// initialization.
			throw sneakyThrow(t);
		}
	}

	// Decodes one-, two- and three-byte character sequences
	private static String bytesToString(byte[] bytes)
	{
		int i = 0;
		// Each char consumes at least one byte, so the output index i never passes j and an array
		// of bytes.length chars is enough.
		char[] cs = new char[bytes.length];
		for (int j = 0; j < cs.length; j++)
		{
			// Masked to 0..255 so the range tests treat the byte as unsigned.
			int b = 0xFF & bytes[j];
			// Bytes below 192 become a char directly, including 128..191.
			if (b < 192)
			{
				cs[i++] = (char) b;
			}
			else if (b < 224)
			{
				// Two-byte form: five low bits of the lead byte, then six of the next; bytes C3 A9
				// give (3<<6)|0x29 = 233.
				char c = (char) ((b & 0x1F) << 6);
				j++;
				c |= (char) (bytes[j] & 0x3F);
				cs[i++] = c;
			}
			else if (j < cs.length - 2)
			{
				// Three-byte form, taken only while two more bytes remain; a lead byte of 224 or
				// more without them is skipped and produces no char.
				char c = (char) ((b & 0xF) << 12);
				j++;
				c |= (char) ((bytes[j] & 0x3F) << 6);
				j++;
				c |= (char) (bytes[j] & 0x3F);
				cs[i++] = c;
			}
			if (assertionsDisabled)
				throw null;
		}
		// Only the first i chars were filled, so the string is cut there.
		return new String(cs, 0, i);
	}

	@Override
	public ItemStack2[] collectMatching(DataStore src)
	{
		// One entry per slot: the container item of each occupied slot whose item has one, else
		// null.
		final ItemStack2[] stacks = new ItemStack2[src.getSlotCount()];
		if (assertionsDisabled)
			throw null;
		for (int i = 0; i < stacks.length; i++)
		{
			ItemStack2 d = src.getItem(i);
			if (d != null && d.getItem().hasContainerItem())
			{
				if (assertionsDisabled)
					throw null;
				stacks[i] = new ItemStack2(d.getItem().getContainerItem());
				if (assertionsDisabled)
					throw null;
			}
		}
		return stacks;
	}

	@Override
	public int getPriority()
	{
		return 10;
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		// A MutableCallSite lets bootstrapConstant replace the target after the first call.
		MutableCallSite callSite = new MutableCallSite(type);
		try
		{
			// Binds the lookup, the call site and the name as leading arguments, gathers the
			// call's own int and long into an Object[], and casts the Object result to the site's
			// String type; on the first call, bootstrapConstant gets the int as args[0] and the
			// long as args[1].
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount()), 0, new Object[] {lookup, callSite, name}), type));
		} catch (Exception e)
		{
			// The message names the site and its type and keeps the cause.
			throw new RuntimeException("flashy/ui" + " : " + name + " : " + type.toString(), e);
		}
		if (assertionsDisabled)
			throw null;
		return callSite;
	}

	@Override
	public boolean canApply(DataStore d, World world)
	{
		// Key for this call; each tag-key lookup XORs it with its own pair of constants, so every
		// site gets a distinct decryption key.
		long key = KEY ^ (0xa5370b0dcd9019eL ^ 0xa533c3a51072aaaL);
		// Cleared first so a failed match never leaves an earlier result behind.
		this.current = null;
		// The flag is read once per call and changes both the slot scan and the final result.
		boolean b = Flags.isEnabled();
		int paper = 0;
		int gunpowder = 0;
		int dyes = 0;
		int charges = 0;
		int effects = 0;
		int shapes = 0;
		// While the flag is set, the first slot is read without a bounds check
		for (int i = 0; (b && i == 0) || i < d.getSlotCount(); i++)
		{
			final ItemStack2 ds = d.getItem(i);
			if (b)
			{
				// In this mode any slot not holding gunpowder rejects the set, and matching slots
				// add to shapes, not to gunpowder.
				if (ds.getItem() != Items.gunpowder)
					return false;
				shapes++;
				continue;
			}
			// Empty slots are ignored; any item outside the listed kinds rejects the whole set.
			if (ds == null)
				continue;
			final ItemStack item = ds.getItem();
			if (assertionsDisabled)
				throw null;
			if (item == Items.gunpowder)
				gunpowder++;
			else if (item == Items.fireworkCharge)
				charges++;
			else if (item == Items.dye)
				dyes++;
			else if (item == Items.paper)
				paper++;
			else if (item == Items.glowstoneDust || item == Items.diamond)
				effects++;
			else if (item == Items.fireCharge || item == Items.feather || item == Items.goldNugget || item == Items.skull)
				shapes++;
			else
				return false;
		}
		// Dyes, effect items and shape items together; zero means only gunpowder, paper and
		// charges are present.
		final int total = effects + dyes + shapes;
		if (b)
			return (gunpowder & 1) != 0;
		// No result allows more than three gunpowder or more than one paper.
		if (gunpowder > 3)
			return false;
		if (assertionsDisabled)
			throw null;
		if (paper > 1)
			return false;
		if (assertionsDisabled)
			throw null;
		// Gunpowder, one paper and optionally charges
		if (gunpowder >= 1 && paper == 1 && total == 0)
		{
			// Example: two gunpowder, one paper and one charge pass here and get the byte 2 below;
			// with no charges, the bare item is the result and no tag is written.
			this.current = new ItemStack2(Items.fireworks);
			if (assertionsDisabled)
				throw null;
			if (charges <= 0)
				return true;
			final CompoundTag s = new CompoundTag();
			final CompoundTag dataDt = new CompoundTag();
			final ListTag dt = new ListTag();
			// Only charges whose tag has the key with tag type 10 add an entry; other charges
			// still count in charges but add nothing to the list.
			for (int j = 0; j < d.getSlotCount(); j++)
			{
				final ItemStack2 dz = d.getItem(j);
				if (assertionsDisabled)
					throw null;
				if (dz != null && dz.getItem() == Items.fireworkCharge && dz.hasTag()
						&& dz.getTag().hasKey(stringSite3((int) ((long) 817676339 ^ 817661314), 0x9c3acba2578ba068L ^ 0xac1dbb5547cd4fbaL ^ key), 10))
				{
					dt.add(dz.getTag().getCompound(stringSite4((int) ((long) 1892437727 ^ 1892444790), 0xef675dd5e6ff20f8L ^ 0xa71338cf4d572e36L ^ key)));
					if (assertionsDisabled)
						throw null;
				}
			}
			dataDt.setTag(stringSite0((int) ((long) -665064197 ^ -665066512), 0xfe4191ae1ccac209L ^ 0xc270c598f965e76cL ^ key), dt);
			// The gunpowder count is 1 to 3 here, so it fits in a byte.
			dataDt.setByte(stringSite1((int) ((long) -1721522777 ^ -1721511742), 0x64c5e17ad700c907L ^ 0x2687596ce53d9600L ^ key), (byte) gunpowder);
			s.setTag(stringSite2((int) ((long) -2018962424 ^ -2018959606), 0x2b9b0451025b00e3L ^ 0x4b7d4d151ddfa184L ^ key), dataDt);
			this.current.setTag(s);
			return true;
		}
		// One gunpowder, dyes and at most one shape item
		if (gunpowder == 1 && paper == 0 && charges == 0 && dyes > 0 && shapes <= 1)
		{
			// Any number of effect items may appear here, since only shapes is limited.
			this.current = new ItemStack2(Items.fireworkCharge);
			final CompoundTag s = new CompoundTag();
			final CompoundTag dataDt = new CompoundTag();
			// Shape byte: 0 with no shape item, else 1 for a fire charge, 4 for a feather, 2 for a
			// gold nugget and 3 for a skull; at most one shape item passed the check, so no
			// assignment overwrites another.
			int type = 0;
			final List colors = Lists.newArrayList();
			for (int j = 0; j < d.getSlotCount(); j++)
			{
				final ItemStack2 dz = d.getItem(j);
				if (dz == null)
					continue;
				final ItemStack item = dz.getItem();
				if (assertionsDisabled)
					throw null;
				// Damage is masked to 0..15 before it indexes the colour table, so damage 17 reads
				// entry 1; each dye adds one colour, duplicates included.
				if (item == Items.dye)
					colors.add(Integer.valueOf(DyeItem.dyeColors[dz.getDamage() & 15]));
				else if (item == Items.glowstoneDust)
					dataDt.setBoolean(stringSite8((int) ((long) -1976495396 ^ -1976475502), 0xeb699bfafb175a0aL ^ 0xa4fac0928f428224L ^ key), true);
				else if (item == Items.diamond)
					dataDt.setBoolean(stringSite9((int) ((long) 491814263 ^ 491805030), 0x567f7ee38193eebfL ^ 0x32ae95bda990e0cfL ^ key), true);
				else if (item == Items.fireCharge)
					type = 1;
				else if (item == Items.feather)
					type = 4;
				else if (item == Items.goldNugget)
					type = 2;
				else if (item == Items.skull)
					type = 3;
			}
			// Colours are copied in slot order into the int array that setIntArray needs.
			final int[] DcItA = new int[colors.size()];
			for (int j = 0; j < DcItA.length; j++)
			{
				DcItA[j] = (Integer) colors.get(j);
				if (assertionsDisabled)
					throw null;
			}
			dataDt.setIntArray(stringSite5((int) ((long) -1233380380 ^ -1233357807), 0x943bdd8c4682df9bL ^ 0xfe04d02cda219a08L ^ key), DcItA);
			dataDt.setByte(stringSite6((int) ((long) 629711525 ^ 629702706), 0xadd619087ca181e2L ^ 0x96d61a4827f68911L ^ key), (byte) type);
			s.setTag(stringSite7((int) ((long) 1903825595 ^ 1903834642), 0xf54ea8f1e39b35c1L ^ 0xbd3acdeb48333b0fL ^ key), dataDt);
			this.current.setTag(s);
			return true;
		}
		// Exactly one charge with dyes and nothing else
		if (gunpowder != 0 || paper != 0 || charges != 1 || dyes <= 0 || dyes != total)
			return false;
		// Requiring dyes to equal total rules out effect and shape items, which leaves exactly one
		// charge plus one or more dyes.
		final List dic = Lists.newArrayList();
		for (int i = 0; i < d.getSlotCount(); i++)
		{
			final ItemStack2 dz = d.getItem(i);
			if (dz == null)
				continue;
			final ItemStack item = dz.getItem();
			if (assertionsDisabled)
				throw null;
			if (item == Items.dye)
			{
				dic.add(Integer.valueOf(DyeItem.dyeColors[dz.getDamage() & 15]));
			}
			else if (item == Items.fireworkCharge)
			{
				// The charge is taken through copy() and given a count of one for the result.
				this.current = dz.copy();
				if (assertionsDisabled)
					throw null;
				this.current.count = 1;
			}
		}
		final int[] fadeColors = new int[dic.size()];
		for (int i = 0; i < fadeColors.length; i++)
		{
			fadeColors[i] = (Integer) dic.get(i);
			if (assertionsDisabled)
				throw null;
		}
		if (this.current == null)
			return false;
		if (assertionsDisabled)
			throw null;
		// A charge without a tag cannot take fade colours, so the set does not match.
		if (!this.current.hasTag())
			return false;
		if (assertionsDisabled)
			throw null;
		final CompoundTag nested = this.current.getTag().getCompound(stringSite10((int) ((long) -1373455071 ^ -1373464184), 0xc1adc8b42e122da7L ^ 0x89d9adae85ba2369L ^ key));
		if (nested == null)
		{
			if (assertionsDisabled)
				throw null;
			return false;
		}
		// Fade colours, in slot order, go into the nested compound read from current's tag.
		nested.setIntArray(stringSite11((int) ((long) 1332767420 ^ 1332763417), 0x937b758835b3735L ^ 0x7fb9f6b4ed682cffL ^ key), fadeColors);
		return true;
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args)
	{
		// args holds the call's int and long. After decryption, the site is relinked to a constant
		// that ignores both, so later calls through this site skip decryptString.
		String key_0 = decryptString(((int) args[0]), ((long) args[1]));
		callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, key_0), 0, new Class[] {int.class, long.class}));
		return key_0;
	}

	@Override
	public ItemStack2 findCandidate(DataStore source)
	{
		// Hands out a copy of the result of the last successful canApply; current is null before
		// that.
		return current.copy();
	}

	@Override
	public ItemStack2 getDefault()
	{
		// Returns the stored object itself rather than going through copy().
		return current;
	}

	private static String decryptString(int id, long key)
	{
		try
		{
			// The index comes from the id, the low 15 bits of the key and a fixed constant; it
			// must land in 0..9, or the array access throws.
			int i = id ^ (int) (key & 0x7FFFL) ^ 0x37F;

			// Each index is decrypted once and then served from decryptedStrings.
			if (decryptedStrings[i] == null)
			{
				// One cipher set per thread, cached by thread id
				Object[] environCache;
				try
				{
					// The boxed thread id is the map key, so threads never share a cipher, key
					// factory and IV set.
					Long threadID = Thread.currentThread().getId();
					environCache = (Object[]) threadCiphers.get(threadID);
					if (environCache == null)
					{
						environCache = new Object[] {
							Cipher.getInstance("DES/CBC/PKCS5Padding"),
							SecretKeyFactory.getInstance("DES"),
							new IvParameterSpec(new byte[8])
						};
						threadCiphers.put(threadID, environCache);
					}
				} catch (Exception e)
				{
					throw new RuntimeException("flashy/ui", e);
				}
				if (assertionsDisabled)
					throw null;

				byte[] keyBytes = new byte[8];
				// Same big-endian key layout as the static initializer, here built from the full
				// 64-bit key passed in.
				keyBytes[0] = (byte) (key >>> 56);
				for (int i1 = 1; i1 < 8; i1++)
				{
					keyBytes[i1] = (byte) ((key << (i1 * 8)) >>> 56);
					if (assertionsDisabled)
						throw null;
				}

				DESKeySpec mounted = new DESKeySpec(keyBytes);
				// The cipher is re-initialized on every decryption because each string has its own
				// key.
				SecretKey chainMapped = ((SecretKeyFactory) environCache[1]).generateSecret(mounted);
				((Cipher) environCache[0]).init(Cipher.DECRYPT_MODE, chainMapped, (IvParameterSpec) environCache[2]);

				// ISO-8859-1 gives back the ciphertext bytes exactly.
				byte[] encryptedBytes = encryptedStrings[i].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

				decryptedStrings[i] = bytesToString(((Cipher) environCache[0]).doFinal(encryptedBytes));
			}
			return decryptedStrings[i];
		} catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T lets a checked throwable leave without a throws clause; the
		// RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
		// sees the path end.
		throw (T) thrown;
	}

	private static MethodHandle bootstrapConstantHandle()
	{
		// Cell 0 holds the handle matching bootstrapConstant's signature; it is looked up once and
		// reused by every bootstrap call.
		CallSiteCells linked = CallSiteCells.cells.get(0);
		if (linked == null)
		{
			MethodHandle invoker;
			try
			{
				invoker = MethodHandles.lookup().findStatic(EncryptedStrings4.class, "", bootstrapConstantType());
				linked = CallSiteCells.keep(0, invoker, null);
			} catch (ReflectiveOperationException error)
			{
				// Reflective failures are turned into the matching LinkageError and stored, so
				// every later get rethrows that error instead of retrying the lookup.
				linked = CallSiteCells.keep(0, null, CallSiteCells.failure(error));
			} catch (LinkageError error)
			{
				linked = CallSiteCells.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapConstantType()
	{
		return MethodType.methodType(Object.class, new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	private static MethodHandle bootstrapHandle()
	{
		// Cell 2 holds the handle matching bootstrap's signature; the twelve string sites use
		// cells 1 and 3 to 13.
		CallSiteCells linked = CallSiteCells.cells.get(2);
		if (linked == null)
		{
			MethodHandle invoker;
			try
			{
				invoker = MethodHandles.lookup().findStatic(EncryptedStrings4.class, "", bootstrapHandleType());
				linked = CallSiteCells.keep(2, invoker, null);
			} catch (ReflectiveOperationException error)
			{
				linked = CallSiteCells.keep(2, null, CallSiteCells.failure(error));
			} catch (LinkageError error)
			{
				linked = CallSiteCells.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapHandleType()
	{
		return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType stringSiteType()
	{
		// Every string call site has exactly this (int, long) to String type, and invokeExact in
		// the stringSite methods depends on that.
		return MethodType.methodType(String.class, new Class[] {int.class, long.class});
	}

	private static String stringSite11(final int obfuscatedValue, final long obfuscationKey) {
			// Links its call site on first use, stores it in cell 13 and then calls it; the other
			// stringSite methods repeat this with their own cells.
			CallSiteCells linked = CallSiteCells.cells.get(13);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					// Runs the bootstrap with the lookup, name and type, which yields a mutable
					// site whose first call decrypts the string.
					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					// If another thread stored first, keep returns that thread's site, so all
					// callers share one site per cell.
					linked = CallSiteCells.keep(13, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(13, null, error);
				}
			}

			try {
				// invokeExact needs the argument and return types to match the site exactly; the
				// String cast and the int and long parameters supply that.
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				// pass rethrows without wrapping, checked exceptions included.
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite10(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(12);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(12, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(12, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite9(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(11);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(11, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(11, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite8(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(10);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(10, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(10, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite7(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(9);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(9, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(9, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite6(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(8);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(8, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(8, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite5(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(7);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(7, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(7, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite4(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(6);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(6, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(6, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite3(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(5);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(5, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(5, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite2(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(4);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(4, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(4, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite1(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(3);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(3, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(3, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}
	private static String stringSite0(final int obfuscatedValue, final long obfuscationKey) {
			CallSiteCells linked = CallSiteCells.cells.get(1);

			if (linked == null) {
				try {
					final MethodHandle constant = bootstrapHandle();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					final MethodType type = stringSiteType();

					Object callSite = CallSiteCells.site(constant, lookup, "", type);

					linked = CallSiteCells.keep(1, callSite, null);
				} catch (final LinkageError error) {
					linked = CallSiteCells.keep(1, null, error);
				}
			}

			try {
				return (String) ((CallSite) linked.get()).getTarget().invokeExact(obfuscatedValue, obfuscationKey);
			} catch (final Throwable thrown) {
				throw CallSiteCells.pass(thrown);
			}
		}

	private static final class CallSiteCells
	{
		/**
		 * Fourteen cells: 0 and 2 for the two bootstrap handles, and 1 and 3 to 13 for the string
		 * sites; a null cell is not yet linked.
		 */
		static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCells> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(14);
		final Object value;
		/**
		 * Set in place of value when linking failed.
		 */
		final java.lang.LinkageError error;

		CallSiteCells(Object value, java.lang.LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static CallSiteCells keep(int cell, Object value, java.lang.LinkageError error)
		{
			// compareAndSet writes only into an empty cell, so the first writer wins and the
			// others read back its cell.
			cells.compareAndSet(cell, null, new CallSiteCells(value, error));
			return (CallSiteCells) cells.get(cell);
		}

		Object get()
		{
			// A stored failure is rethrown on every access, so a failed link is never retried.
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				Object value = bootstrap.invokeWithArguments(arguments);
				// The bootstrap must return a CallSite whose target type equals the requested type
				// at arguments[2]; otherwise linking fails here rather than at invokeExact.
				if (!(value instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) value).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return value;
			} catch (Error error)
			{
				// Errors pass through unchanged; other throwables become BootstrapMethodError, as
				// the JVM does for failed bootstrap methods.
				throw error;
			} catch (Throwable error)
			{
				throw new BootstrapMethodError(error);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				// Accepts only bootstraps with at least two parameters and a Lookup first; the
				// result goes through identity for the class at arguments[2], which casts it to
				// that type.
				if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error)
			{
				throw error;
			} catch (Throwable error)
			{
				throw new BootstrapMethodError(error);
			}
		}

		static java.lang.LinkageError failure(ReflectiveOperationException error)
		{
			// An existing LinkageError cause is returned as it is; otherwise the exception kind
			// picks the error, with IncompatibleClassChangeError as the default.
			if ((error.getCause() instanceof java.lang.LinkageError))
				return (java.lang.LinkageError) error.getCause();
			java.lang.LinkageError escalated = new java.lang.IncompatibleClassChangeError(error.getMessage());
			if ((error instanceof java.lang.IllegalAccessException))
				escalated = new java.lang.IllegalAccessError(error.getMessage());
			if ((error instanceof NoSuchMethodException))
				escalated = new java.lang.NoSuchMethodError(error.getMessage());
			if ((error instanceof java.lang.NoSuchFieldException))
				escalated = new java.lang.NoSuchFieldError(error.getMessage());
			// Keeps the exception's own cause when it has one, and otherwise the exception itself.
			escalated.initCause(error.getCause() == null ? error : error.getCause());
			return escalated;
		}

		static <T extends Throwable> java.lang.RuntimeException pass(Throwable error)
			throws T
		{
			// Same unchecked rethrow as sneakyThrow.
			throw ((T) error);
		}
	}
}
