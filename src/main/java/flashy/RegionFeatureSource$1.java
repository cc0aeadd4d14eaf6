/*
 * Supplies, as a Callable, one of two table strings, chosen by whether the enclosing
 * RegionFeatureSource's shouldGenerate accepts the stored chunk coordinates. The strings come from
 * a two-stage table. The static initializer runs a data blob through DES/CBC with a key built from
 * the class key and keeps the results in encryptedStrings. decode later decrypts one entry with a
 * key built from the caller's seed. Each string accessor owns a slot in Linkage.cells holding a
 * MutableCallSite made by bootstrap; the site's first target is link, which decodes once and then
 * rebinds the site to a constant, so later calls skip decoding.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class RegionFeatureSource$1 implements Callable
{
	/**
	 * Assigned once, in the static initializer, from the slot 0 accessor; nothing else in the
	 * class writes it.
	 */
	private static final String label;
	/**
	 * Enclosing instance whose shouldGenerate decides which string call returns.
	 */
	final RegionFeatureSource outer;
	/**
	 * Chunk coordinates captured at construction and passed unchanged to shouldGenerate.
	 */
	private final int chunkX;
	private final int chunkZ;
	/**
	 * Class key from KeyVault for this class, narrowed by derive. Every string mask here is a
	 * constant XORed with it, so a different key changes both the table index and the DES key that
	 * decode computes.
	 */
	private static final long key = KeyVault.forClass(0x7fea6cb6479e754eL ^ 0xd5730ac5bd894825L,
			0x47faed7d9f991587L ^ 0x41bd9f09f8795dafL, MethodHandles.lookup().lookupClass())
			.derive(0xf052db7f0847860eL ^ 0xf0526a2df5ab02e4L);
	/**
	 * Per-entry ciphertexts held as ISO-8859-1 strings, so each char maps back to exactly one byte
	 * when decode reads them.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Plaintext cache with the same indexes as encryptedStrings; a null slot means decode has not
	 * yet filled that index.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
	 * concurrent decodes do not share one stateful Cipher.
	 */
	private static final Map threadCiphers;
	private static boolean assertionsDisabled;

	// Decrypts the encrypted string table of this class
	static
	{
		try
		{
			threadCiphers = new HashMap<>((int) ((long) 623946041 ^ 623946036));
			// The string key is the class key XORed with a constant; it both builds the DES key
			// below and masks the seed passed to labelString.
			long stringKey = key ^ (0x2cf08cc26d2a5f65L ^ 0x2cf0b5e94616dfd4L);
			Cipher decryptor;
			Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1627031139 ^ -1627031137);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The DES key bytes are sliced from stringKey. The first comes from an unsigned right
			// shift; each later one shifts left in proportion to its index and then right, so
			// every byte reads a different part of the 64-bit value.
			byte[] keyBytes = new byte[(int) ((long) -1069113202 ^ -1069113210)];
			keyBytes[(int) ((long) -1650003708 ^ -1650003708)] = (byte) (int) (stringKey >>> (int) ((long) 1108100561 ^ 1108100585));
			int keyIndex = (int) ((long) -981801384 ^ -981801383);
			while (keyIndex < (int) ((long) 190130090 ^ 190130082))
			{
				keyBytes[keyIndex] = (byte) (int) (stringKey << keyIndex * (int) ((long) 1339708145 ^ 1339708153)
						>>> (int) ((long) -609357896 ^ -609357952));
				keyIndex++;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Initialised once and reused for every chunk, since doFinal returns the Cipher to its
			// initialised state after each call.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) 296750759 ^ 296750767)]));
			String[] strings = new String[(int) ((long) -1996825943 ^ -1996825942)];
			int count = (int) ((long) 125777478 ^ 125777478);
			String data = "";
			int length = ""
					.length();
			int chunkLength = (int) ((long) -933510030 ^ -933510046);
			int offset = (int) ((long) -1346350007 ^ 1346350006);
			// Each pass decrypts one chunk and appends it to strings, then reads the next chunk's
			// length from the char at the new offset; the loop ends when the offset reaches the
			// data length.
			while (true)
			{
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				int stage = (int) ((long) -340063176 ^ 340063175);
				if (assertionsDisabled)
				{
					throw null;
				}
				// ISO-8859-1 turns each char back into one byte for the Cipher; the decrypted
				// bytes are decoded by utf8Decode and interned.
				String decoded = utf8Decode(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled)
				{
					throw null;
				}
				strings[count++] = decoded;
				if ((offset += chunkLength) >= length)
				{
					break;
				}
				chunkLength = data.charAt(offset);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			encryptedStrings = strings;
			// Sized on its own; decode uses one index for both this array and encryptedStrings.
			decryptedStrings = new String[(int) ((long) 1449504262 ^ 1449504261)];
			// label is fetched through the call-site machinery while the class is still
			// initialising, so that machinery must already work at this point.
			label = labelString((int) ((long) -76031229 ^ -76033150), 0x9d8538fa3294efdaL ^ 0xb0f7773915a757bfL ^ stringKey);
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		catch (Throwable thrown)
		{
			// Any failure, checked or not, leaves the initializer through rethrow with its
			// original type and so makes class initialisation fail.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns its argument unchanged, so catch blocks rethrow the same exception object.
	 */
	private static Exception unwrap(Exception error)
	{
		return error;
	}

	/**
	 * Bootstrap for every string call site. The returned MutableCallSite first targets link, with
	 * lookup, site and name bound in front and the site's own arguments gathered into one Object
	 * array.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		MutableCallSite site = new MutableCallSite(type);
		try
		{
			// asCollector gathers exactly type.parameterCount() trailing arguments, so for an
			// (int, long) site the array holds the boxed id and seed.
			MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[(int) ((long) 2084090636 ^ 2084090639)];
			arguments[(int) ((long) -1945888129 ^ -1945888129)] = lookup;
			arguments[(int) ((long) -742606001 ^ -742606002)] = site;
			arguments[(int) ((long) 865433124 ^ 865433126)] = name;
			// explicitCastArguments adapts the Object-returning link handle to the site's exact
			// type, which Linkage.site later checks.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) 813498654 ^ 813498654), arguments), type));
		}
		catch (Exception e)
		{
			throw new RuntimeException(new StringBuilder().append("flashy/Ek$1").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (assertionsDisabled)
		{
			throw null;
		}
		return site;
	}

	/**
	 * First-call target of each site. It decodes the string from the boxed id and seed, then
	 * replaces the site's target with a constant handle. The value is returned for this call, and
	 * later calls through the same site return that string without decoding.
	 */
	private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
	{
		String value = decode(((Integer) arguments[(int) ((long) 1278663715 ^ 1278663715)]).intValue(),
				((Long) arguments[(int) ((long) -1000430990 ^ -1000430989)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[(int) ((long) 1831270753 ^ 1831270755)];
		dropped[(int) ((long) -1907929358 ^ -1907929358)] = int.class;
		dropped[(int) ((long) -444088932 ^ -444088931)] = long.class;
		// Dropping an int and a long at position 0 gives the constant handle the site's (int,
		// long) shape, which setTarget requires.
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -859063399 ^ -859063399), dropped));
		return value;
	}

	RegionFeatureSource$1(RegionFeatureSource outer, int chunkX, int chunkZ)
	{
		this.outer = outer;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	/**
	 * Returns the plaintext for one table entry. The index is id XOR the low bits of seed XOR a
	 * constant. On a cache miss, a DES key is built from seed in the same way as in the static
	 * initializer, and the entry at that index is decrypted with the calling thread's Cipher. The
	 * result is cached for later calls.
	 */
	private static String decode(int id, long seed)
	{
		try
		{
			int index = id ^ (int) (seed & (0xf8973df2478b86e3L ^ 0xf8973df2478bf91cL))
					^ (int) ((long) -1925893322 ^ -1925888956);
			if (decryptedStrings[index] == null)
			{
				Object[] ciphers;
				cached:
				{
					try
					{
						// The boxed thread id is the map key; a thread's cipher objects are
						// created on its first miss and reused after that.
						Long threadId = Thread.currentThread().getId();
						ciphers = (Object[]) threadCiphers.get(threadId);
						if (ciphers != null)
						{
							break cached;
						}
						ciphers = new Object[(int) ((long) -1813500226 ^ -1813500227)];
						ciphers[(int) ((long) -774622178 ^ -774622178)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) 1707126549 ^ 1707126548)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) -17165204 ^ -17165202)] = new IvParameterSpec(new byte[(int) ((long) -1549530912
								^ -1549530904)]);
						threadCiphers.put(threadId, ciphers);
					}
					catch (Exception e)
					{
						throw new RuntimeException("flashy/Ek$1", e);
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				byte[] keyBytes = new byte[(int) ((long) 1816472556 ^ 1816472548)];
				keyBytes[(int) ((long) -897082588 ^ -897082588)] = (byte) (int) (seed
						>>> (int) ((long) -1826374883 ^ -1826374875));
				int keyIndex = (int) ((long) -1266092442 ^ -1266092441);
				while (keyIndex < (int) ((long) 259087508 ^ 259087516))
				{
					keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) -937900944 ^ -937900936)
							>>> (int) ((long) 1590096760 ^ 1590096704));
					keyIndex++;
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				// The Cipher is initialised again on every miss, because its key depends on the
				// seed passed in.
				SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 2081475191 ^ 2081475190)]).generateSecret(spec);
				((Cipher) ciphers[(int) ((long) -883126138 ^ -883126138)])
						.init((int) ((long) -191797017 ^ -191797019), secretKey,
						(IvParameterSpec) ciphers[(int) ((long) 452807615 ^ 452807613)]);
				byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = utf8Decode(((Cipher) ciphers[(int) ((long) 1518566150 ^ 1518566150)]).doFinal(encrypted));
			}
			return decryptedStrings[index];
		}
		catch (Throwable thrown)
		{
			// Failures escape unchecked through rethrow and keep their original type.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns the slot 3 string when shouldGenerate accepts the stored coordinates and the slot 4
	 * string otherwise; exceptions from the check pass through unchanged.
	 */
	@Override
	public String call() throws Exception
	{
		long mask = RegionFeatureSource$1.key ^ (0x32015303698e18f7L ^ 0x32010384d66f3c57L);
		String result;
		try
		{
			if (outer.shouldGenerate(chunkX, chunkZ))
			{
				result = positiveString((int) ((long) 757655994 ^ 757632288), 0x6116476e784afcb4L ^ 0x17e93bee69a18cd9L ^ mask);
				if (assertionsDisabled)
				{
					throw null;
				}
				return result;
			}
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}
		result = negativeString((int) ((long) 1182387869 ^ 1182367827), 0xfe917aa7e3eaca7aL ^ 0xce3355ed57ad9042L ^ mask);
		return result;
	}

	/**
	 * Turns bytes into chars using one-, two- or three-byte sequences, chosen by the range of the
	 * lead byte. The char array is sized to the byte count, which is the largest possible result,
	 * and only the first count chars become the string. Example: three bytes forming one
	 * three-byte sequence fill one slot of a three-slot array.
	 */
	private static String utf8Decode(byte[] bytes)
	{
		int count = (int) ((long) 16198159 ^ 16198159);
		int length;
		char[] chars = new char[length = bytes.length];
		int index = (int) ((long) 1400040210 ^ 1400040210);
		while (index < length)
		{
			int value;
			if ((value = (int) ((long) -1563653561 ^ -1563653448) & bytes[index]) < (int) ((long) 2129003682 ^ 2129003618))
			{
				chars[count++] = (char) value;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (value < (int) ((long) 449010905 ^ 449010745))
			{
				char high = (char) ((char) (value & (int) ((long) -1011542415 ^ -1011542418))
						<< (int) ((long) -2058858621 ^ -2058858619));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) ((long) -2056909215 ^ -2056909218)));
				chars[count++] = combined;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (index < length - (int) ((long) 1456915888 ^ 1456915890))
			{
				// This form is taken only while enough bytes remain after index; a lead byte too
				// close to the end falls through and is skipped.
				char high = (char) ((char) (value & (int) ((long) -1938800349 ^ -1938800340))
						<< (int) ((long) 904433745 ^ 904433757));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) ((long) -352268641 ^ -352268640))
						<< (int) ((long) -1112209294 ^ -1112209292));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 611550488 ^ 611550503)));
				chars[count++] = combined;
			}
			// Together with the increments inside a branch, this step moves index past the whole
			// sequence.
			index++;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		return new String(chars, (int) ((long) -55324032 ^ -55324032), count);
	}

	/**
	 * Throws any Throwable without declaring it: the cast to T is erased, so checked exceptions
	 * escape. The RuntimeException return type only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Slot 0 accessor. The first caller builds the site through bootstrapHandle and Linkage.site
	 * and stores it, or stores the LinkageError. Later calls reuse that record, so a failed link
	 * fails the same way every time. invokeExact needs the exact (int, long)String shape, which
	 * the String cast and primitive arguments provide.
	 */
	private static String labelString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(0);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(0, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 holds a handle to the static bootstrap, looked up once; Linkage.failure maps
	 * reflective lookup errors to a stored LinkageError.
	 */
	private static MethodHandle bootstrapHandle()
	{
		Linkage linked = Linkage.cells.get(1);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RegionFeatureSource$1.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = Linkage.keep(1, null, Linkage.failure(error));
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches bootstrap's parameter list; findStatic fails unless the target has exactly this
	 * type.
	 */
	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType()
	{
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 2 holds the handle to link, which bootstrap installs as every site's first target.
	 */
	private static MethodHandle linkHandle()
	{
		Linkage linked = Linkage.cells.get(2);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(RegionFeatureSource$1.class, "", linkType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = Linkage.keep(2, null, Linkage.failure(error));
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType linkType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Slot 3: the string call returns when shouldGenerate accepts.
	 */
	private static String positiveString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(3);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(3, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 4: the string call returns when shouldGenerate rejects.
	 */
	private static String negativeString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(4);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(4, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Per-slot cache of linkage results; each of the five slots holds either a value or the
	 * LinkageError raised while producing it.
	 */
	private static final class Linkage
	{
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error)
		{
			// compareAndSet fills only an empty slot, and the slot is then read back, so racing
			// threads all use the first stored record. Example: threads A and B both find slot 3
			// empty and build sites. A's set wins and B's fails, so B returns A's record and both
			// invoke A's site.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Throws the stored error on every call; otherwise returns the value.
		 */
		Object get()
		{
			if (error != null)
			{
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap handle and checks the result: it must be a CallSite whose target type
		 * equals arguments[2], the requested type. Errors pass through as they are; any other
		 * throwable becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
				{
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
				{
					throw new WrongMethodTypeException();
				}
				return made;
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters and a Lookup first. It passes the
		 * bootstrap's result through an identity handle for the class in arguments[2], which casts
		 * it to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Turns a reflective exception into the matching LinkageError. A LinkageError cause is
		 * returned as is. Otherwise the default IncompatibleClassChangeError is replaced by the
		 * specific type for an access, method or field failure. The cause is set to the original
		 * cause or, when there is none, to the exception itself. Example: a NoSuchMethodException
		 * with no cause becomes a NoSuchMethodError caused by that exception.
		 */
		static LinkageError failure(ReflectiveOperationException thrown)
		{
			if (thrown.getCause() instanceof LinkageError)
			{
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
			{
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException)
			{
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException)
			{
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as the outer rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
		{
			throw (T) thrown;
		}
	}
}
