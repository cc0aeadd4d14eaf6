/*
 * Holds an immutable pair of integer origin coordinates, with equality on both, a lazily cached
 * hash, 64-bit packing and derived block positions and vectors. Its text comes from a store of
 * DES-encrypted strings: the static initializer decrypts the data blocks into strings, and each
 * lookup with an index and a long key then decrypts one entry on demand and caches it. Lookups go
 * through mutable call sites kept in Linkage cells. The first call on a site reaches resolve,
 * which decrypts the text and rebinds the site to return that constant from then on.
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

public class TextCipher {

	public final int originX;
	public final int originZ;
	/**
	 * Zero means not yet computed, so an instance whose formula yields 0 recomputes on every call.
	 */
	private int hash = 0;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so one
	 * thread's Cipher.init never disturbs another's.
	 */
	private static final Map sessionCache = new HashMap(-1792415017 ^ -1792415014);
	/**
	 * Ciphertext per index, read by decrypt; set once at the end of the static initializer.
	 */
	private static final String[] strings;
	/**
	 * Plaintext per index, filled on the first decrypt of that index and returned as is
	 * afterwards.
	 */
	private static final String[] decodedCache = new String[625658887 ^ 625658885];
	private static final String initText;
	
	private static String decrypt(int index, long key) {
		try {
			// The caller's index is unmasked with the low 15 bits of key, so the same stored entry
			// is reached only with a matching index and key pair.
			index ^= (int)(key & 0x7fffL) ^ 64712;
			
			if (decodedCache[index] == null) {
				Object[] cipher;
				// one cipher, key factory and IV per thread
				try {
					Long id = Thread.currentThread().getId();
					cipher = (Object[])sessionCache.get(id);
					
					if (cipher == null) {
						cipher = new Object[3];
						cipher[0] = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipher[-838010882 ^ -838010881] = javax.crypto.SecretKeyFactory.getInstance("DES");
						cipher[-1651082319 ^ -1651082317] = new IvParameterSpec(new byte[-1634942849 ^ -1634942857]);
						sessionCache.put(id, cipher);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/Bh", e);
				}
				
				byte[] bytes = new byte[-1372718423 ^ -1372718431];
				// The DES key bytes are taken from shifted bits of key, so every string is
				// decrypted under a key that depends on the caller's long.
				bytes[0] = (byte)((int)(key >>> (1411636194 ^ 1411636186)));
				
				for (int i = 311116263 ^ 311116262; i < 8; ++i) {
					bytes[i] = (byte)((int)(key << i * (1205479636 ^ 1205479644) >>> (1407606963 ^ 1407606923)));
				}
				
				DESKeySpec spec = new DESKeySpec(bytes);
				SecretKey secretKey = ((SecretKeyFactory)cipher[800905134 ^ 800905135]).generateSecret(spec);
				((javax.crypto.Cipher)cipher[1220709742 ^ 1220709742]).init(871675166 ^ 871675164, secretKey, (IvParameterSpec)cipher[1695008143 ^ 1695008141]);
				// ISO-8859-1 maps each char to exactly one byte, so the stored string turns back
				// into the raw ciphertext bytes unchanged.
				bytes = strings[index].getBytes("ISO-8859-1");
				decodedCache[index] = decodeUtf(((javax.crypto.Cipher)cipher[574914240 ^ 574914240]).doFinal(bytes));
			}

			return decodedCache[index];
		} catch (Throwable exception) {
			throw rethrow(exception);
		}
	}
	
	// Decodes one-, two- and three-byte sequences into chars
	private static String decodeUtf(byte[] bytes) {
		int charIndex = 1703964500 ^ 1703964500;
		int length = bytes.length;
		char[] chars = new char[length];
		int index = 110015852 ^ 110015852;
		
		while (index < length) {
			int value;
			// Values below 192 are copied as single chars; for example 0x41 gives 'A'.
			if ((value = 0xff & bytes[index]) < 192) {
				chars[charIndex++] = (char)value;
			} else {
				char ch;
				if (value < 224) {
					// Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, the char 'é'.
					ch = (char)(((char)(value & 0x1f)) << 6);
					++index;
					ch |= (char)(bytes[index] & 0x3f);
					chars[charIndex++] = ch;
				} else if (index < length - 2) {
					ch = (char)(((char)(value & 0xf)) << 12);
					++index;
					ch = (char)(ch | (char)(bytes[index] & 0x3f) << 6);
					++index;
					ch |= (char)(bytes[index] & 0x3f);
					chars[charIndex++] = ch;
				}
			}
			
			++index;
		}
		
		// Only the chars actually written are kept, since multi-byte sequences make the output
		// shorter than the input.
		return new String(chars, 110015852 ^ 110015852, charIndex);
	}
	
	/**
	 * Class-wide long, mixed with a per-use constant before each key is formed.
	 */
	private static final long key = KeyDeriver.forClass(0x0131a07334245c33L, 0xdb4da2e90656fd1dL,
			MethodHandles.lookup().lookupClass()).derive(0x544d8fb05e8bL);

	/**
	 * Links cell 0 once; a LinkageError from linking is stored too, so later calls throw the same
	 * error instead of linking again.
	 */
	private static String linkDecrypt0(int index, long key) {
		Linkage linked = Linkage.cells.get(0);
		
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}

		try {
			// invokeExact needs the (int, long) to String shape of siteType, which is why the
			// arguments and the cast match it exactly.
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	static {
		try {
			long classKey = key ^ 0x74271f554c31L;
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Key bytes are big-endian: for classKey 0x0102030405060708 they become 01, 02, … 08.
			keyBytes[0] = (byte)((int)(classKey >>> 56));
			
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)((int)(classKey << i * 8 >>> 56));
			}
			
			DESKeySpec spec = new DESKeySpec(keyBytes);
			SecretKey secretKey = keyFactory.generateSecret(spec);
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

			// blocks of the encoded data, each one prefixed by the length of the next
			String[] decodedMessages = new String[2];
			int messageIndex = 0;
			String encodedData = "";
			int length = encodedData.length();
			// The first block is 32 chars; after each block the char at the next position gives
			// the next block's length, and ++index steps past that char.
			int blockSize = 32;
			int index = -1;
			
			while (true) {
				++index;
				String block = encodedData.substring(index, index + blockSize);
				// Each block is decrypted and decoded on its own, then interned.
				decodedMessages[messageIndex++] = decodeUtf(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
				if ((index += blockSize) >= length) {
					break;
				}
				blockSize = encodedData.charAt(index);
			}
			
			strings = decodedMessages;
			// Runs after strings is set, because the first call on this site goes through resolve
			// into decrypt, which reads strings.
			initText = linkDecrypt0(18536, 0x3dcad0d0d50e49dfL ^ classKey);
		} catch (Throwable exception) {
			throw rethrow(exception);
		}
	}

	/**
	 * The unchecked cast is erased, so any throwable, checked or not, leaves unwrapped; the return
	 * type lets callers write throw rethrow(e) so the compiler sees the path ends.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		throw (T) exception;
	}

	/**
	 * Same as linkDecrypt0 but on cell 2, giving a separate site with its own cached constant.
	 */
	private static String linkDecrypt1(int index, long key) {
		Linkage linked = Linkage.cells.get(2);
		
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Caches in cell 1 the handle from a static lookup with bootstrapType, or the linkage error
	 * the lookup produced, mapping reflective exceptions through Linkage.failure.
	 */
	private static MethodHandle bootstrapMethod() {
		Linkage linked = Linkage.cells.get(1);
		
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TextCipher.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}

		return (MethodHandle)linked.get();
	}

	/**
	 * Caches in cell 3 the handle from a static lookup with resolverType, or the resulting linkage
	 * error.
	 */
	private static MethodHandle resolverMethod() {
		Linkage linked = Linkage.cells.get(3);
		
		if (linked == null) {
			try {
				linked = Linkage.keep(3, MethodHandles.lookup().findStatic(TextCipher.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(3, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}

		return (MethodHandle)linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	// Call site whose first call goes through resolve with the lookup, the site and the name in front
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector packs the site's trailing call arguments into the Object[] that resolve
			// takes, boxing the int and long.
			MethodHandle handle = resolverMethod().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			// explicitCastArguments adapts the Object result and boxed parameters back to the
			// site's exact type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			// Wraps any failure with the name and type so the failing site can be identified.
			throw new RuntimeException(new StringBuilder().append("flashy/Bh").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		return site;
	}

	// Decrypts the string for the call's arguments and relinks the site to that constant
	private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		// arguments hold the boxed int and long collected by the call site, in call order.
		String text = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, text);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// dropArguments makes the constant accept and ignore the (int, long) pair, so later calls
		// on this site return text without decrypting; this first call returns text itself.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		boolean flag = RuntimeFlags.isSet();
		// with the flag set only the parity of originX is reported
		if (flag) {
			return (originX & 1) != 0;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof TextCipher) {
			TextCipher other = (TextCipher)obj;
			// Otherwise two instances are equal exactly when both coordinates match.
			return originX == other.originX && originZ == other.originZ;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		if (hash == 0) {
			// Plus binds tighter than ^, so this XORs (1664525 * originX + 1013904223) with
			// (1664525 * (originZ ^ 0xDEADBEEF) + 1013904223), wrapping on int overflow.
			hash = 1664525 * originX + 1013904223 ^ 1664525 * (originZ ^ 0xDEADBEEF) + 1013904223;
		}

		return hash;
	}

	public TextCipher(int originX, int originZ) {
		this.originX = originX;
		this.originZ = originZ;
	}
	
	/**
	 * Each block getter shifts an origin coordinate left and adds its own constant offset.
	 */
	public int getBlockZEnd() {
		return (originZ << (-921137306 ^ -921137310)) + (22097657 ^ 22097654);
	}
	
	public int getBlockX() {
		return (originX << (1559210945 ^ 1559210949)) + (550088359 ^ 550088367);
	}

	public int getBlockZ() {
		return (originZ << (484533670 ^ 484533666)) + (-1607403909 ^ -1607403917);
	}

	public int getBlockXEnd() {
		return (originX << (-1763582365 ^ -1763582361)) + (-593008647 ^ -593008650);
	}

	public static long pack(int x, int z) {
		// Masking x keeps a negative x from filling the high bits with ones: pack(-1, 0) is
		// 0xFFFFFFFFL, not -1L.
		return x & 0xffffffffL | (z & 0xffffffffL) << (-369718038 ^ -369718070);
	}

	public int getScaledX() {
		return originX << (-1930742975 ^ -1930742971);
	}

	public int getScaledZ() {
		return originZ << (-1443082396 ^ -1443082400);
	}

	public Vector32 withY(int y) {
		return new Vector32(getBlockX(), y, getBlockZ());
	}

	public Vector32 translate(int dx, int dy, int dz) {
		// dy becomes the Y value as is, while X and Z are shifted origins plus the offsets.
		return new Vector32((originX << (-785450454 ^ -785450450)) + dx, dy, (originZ << (-1011976987 ^ -1011976991)) + dz);
	}

	@Override
	public String toString() {
		long classKey = key ^ 0x6f4b4cb110beL;
		// The text between the two coordinates is looked up through linkDecrypt1, so it is
		// decrypted on the first call only.
		return new StringBuilder("[").append(originX)
				.append(linkDecrypt1(9144, 0x74f3e2aa79f87e81L ^ classKey))
				.append(originZ).append("]").toString();
	}

	private static final class Linkage {
		/**
		 * Slots 0 and 2 hold call sites, 1 and 3 method handles; a null slot means not yet linked.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first stored result when threads race, and reading the cell
			// back gives every caller that same result.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				// A stored failure is rethrown on every use, so a failed link is never retried.
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The site is accepted only if its target type equals the requested MethodType,
				// passed as the third argument.
				if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors pass through as they are; any other throwable is wrapped in
				// BootstrapMethodError.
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
				// The bootstrap result goes through identity for the class in arguments[2], which
				// checks and casts it to that type.
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			// A LinkageError cause is returned directly; otherwise the default
			// IncompatibleClassChangeError is replaced by the error matching the exception's kind.
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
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
			// The original cause is kept when there is one, else the reflective exception itself
			// becomes the cause.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
}
