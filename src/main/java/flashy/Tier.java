/*
 * Tier is a fixed set of named levels, each carrying an ordinal, a label, an integer level and
 * three boolean flags, and each stored in the shared registry at its own ordinal. The labels are
 * not literals: the static block builds a DES cipher from a derived key, decrypts a string table,
 * and then gets each label through a resolveString method. Each resolveString method links a
 * MutableCallSite on its first call and stores the outcome in a LinkCell slot. The site's first
 * invocation decrypts its entry through decodeString and swaps in a constant handle. The seed,
 * strings, decoded and registry fields must all be set before any constant is constructed.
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

public class Tier {
	/**
	 * The constants are assigned only inside the static block, after the string table is
	 * decrypted, because their labels come from that table.
	 */
	public static final Tier NONE;
	public static final Tier LOW;
	public static final Tier MEDIUM;
	public static final Tier HIGH;
	public static final Tier CRITICAL;
	public static final Tier UNKNOWN;
	public static final Tier MAXIMUM;

	/**
	 * Only NONE sets flagged and only HIGH sets marked. The constructor sets locked to true, and
	 * only MAXIMUM clears it.
	 */
	private boolean marked = false;
	private boolean flagged = false;
	private boolean locked = true;

	private final int ordinal;
	private final String label;
	private final int rank;

	/**
	 * Sixteen slots indexed by ordinal. The constants fill slots 0 to 5 and 8; every other slot
	 * stays null.
	 */
	public static final Tier[] registry;

	/**
	 * Static initializers run in textual order, so this field is set before the static block reads
	 * it. Every key in the class is this seed XORed with a per-use constant.
	 */
	private static final long seed = KeyDeriver.derive(0x5aa15712abdd3a47L ^ 0xff4ae1e77ec4dc4eL, 0x3f1cb0af318279b0L ^ 0x99717707fe6bf80fL, MethodHandles.lookup().lookupClass()).mask(0x6ec61b86d80f43efL ^ 0x6ec6d0eebc203056L);

	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decodeString never
	 * shares one Cipher instance across threads.
	 */
	private static final Map cipherByThread;
	/**
	 * The encrypted table entries that decodeString decrypts one at a time.
	 */
	private static final String[] strings;
	/**
	 * Holds decrypted entries at the same index as strings; a null slot means that entry has not
	 * been decrypted yet.
	 */
	private static final String[] decoded;

	static {
		try {
			long key = seed ^ (0x6ac81aa36a19cea2L ^ 0x6ac85b620d80c98cL);
			cipherByThread = new HashMap<>((int)((long)257464595 ^ 257464606));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The key bytes run from most significant to least: a key of 0x0102030405060708 gives
			// the bytes 01, 02, 03 and so on up to 08.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			// Both here and in decodeString the IV is all zero bytes, so a given key always
			// decrypts a given block the same way.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			// The encrypted string table is stored as two blobs of length-prefixed chunks
			String[] decrypted = new String[9];
			int count = 0;
			String blob = "";
			int length = blob.length();
			int chunk = 16;
			// pos starts at -1 because the pre-increment in substring skips one char before each
			// chunk, and for every chunk after the first that char holds the chunk's length.
			int pos = -1;
			boolean secondBlob = false;
			while (true) {
				// ++pos runs before pos + chunk is evaluated. On the first pass pos becomes 0 and
				// the code reads chars 0 to 15. Then pos becomes 16, chunk takes the value of char
				// 16, and the next read starts at 17.
				String piece = blob.substring(++pos, pos + chunk);
				decrypted[count++] = encodeUtf8(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
				if ((pos += chunk) < length) {
					chunk = blob.charAt(pos);
					continue;
				}
				// After the first blob runs out, the loop restarts once on the second blob with a
				// first chunk of 24 chars. It stops when the second blob runs out.
				if (secondBlob) break;
				blob = "";
				length = blob.length();
				chunk = 24;
				pos = -1;
				secondBlob = true;
			}
			strings = decrypted;
			decoded = new String[9];
			registry = new Tier[16];

			// The XOR of the int pair and the low 15 bits of the long, minus the key, select the
			// table slot inside decodeString. NONE alone gets level 1 and the flagged bit.
			NONE = new Tier(0, resolveString0(1771740028 ^ 1771736944, 0x6ad21dd1326eee21L ^ 0x473311efbdcec6b6L ^ key), 1).setFlagged();
			LOW = new Tier(1, resolveString1(1989284187 ^ 1989310065, 0x9eb5ddb1d43ae25cL ^ 0x9ca2b625a34eb9e8L ^ key));
			MEDIUM = new Tier(2, resolveString2(1912757357 ^ 1912735887, 0xcaf421c567a80521L ^ 0x9d385be3e8066d5fL ^ key));
			HIGH = new Tier(3, resolveString3(1080333984 ^ 1080340293, 0x9c8e6a88a54958aL ^ 0x6dea348b05da90faL ^ key)).setMarked();
			CRITICAL = new Tier(4, resolveString4(235070950 ^ 235054954, 0xf02c106295101288L ^ 0x9d465af188ecec9cL ^ key));
			UNKNOWN = new Tier(5, resolveString5(-259681283 ^ -259659329, 0xbe0d190a83207b6cL ^ 0xbfdedd1b174d3db7L ^ key));
			// MAXIMUM sits at ordinal 8 rather than 6 and is the only unlocked tier.
			MAXIMUM = new Tier(8, resolveString6(-1102112643 ^ -1102116293, 0x24cdd144163696b3L ^ 0x71c8864ef7ae386fL ^ key), 0).setLocked(false);
		} catch (final Throwable undeclared) {
			// rethrow passes the original throwable on without wrapping it. Because this is a
			// static initializer, the JVM wraps any non-Error in ExceptionInInitializerError and
			// class initialization fails.
			throw rethrow(undeclared);
		}
	}

	private Tier(final int ordinal, final String name) {
		this(ordinal, name, 0);
	}

	private Tier(final int ordinal, final String name, final int level) {
		this.label = name;
		this.rank = level;
		this.locked = true;
		this.ordinal = ordinal;
		// The constructor writes into the registry, so registry must be allocated before the first
		// constant is built. Reusing an ordinal would overwrite the earlier tier.
		registry[ordinal] = this;
	}

	private Tier setMarked() {
		this.marked = true;
		return this;
	}

	public boolean isMarked() {
		return this.marked;
	}

	private Tier setFlagged() {
		this.flagged = true;
		return this;
	}

	public boolean isFlagged() {
		return this.flagged;
	}

	private Tier setLocked(boolean isLocked) {
		this.locked = isLocked;
		return this;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public int getOrdinal() {
		return this.ordinal;
	}

	public String getName() {
		return this.label;
	}

	public int getLevel() {
		return this.rank;
	}

	public static Tier fromName(final String givenName) {
		// On the client the first registered entry is returned without matching
		boolean shortcut = Flags.isClient();
		// When Flags.isClient() returns true, the loop returns registry[0], which is NONE, on its
		// first pass. Otherwise it does a case-insensitive label match that skips null slots and
		// returns null when nothing matches, including when givenName is null.
		for (int i = 0; shortcut || i < registry.length; i++) {
			if (shortcut) return registry[i];
			if (registry[i] != null && registry[i].label.equalsIgnoreCase(givenName)) return registry[i];
		}
		return null;
	}

	/**
	 * NONE with index 0 maps to MAXIMUM; every other tier and index returns the receiver
	 * unchanged.
	 */
	public Tier resolve(final int idx) {
		return (this == NONE && idx == 0) ? MAXIMUM : this;
	}

	public String describe() {
		long key = seed ^ (0x2b10dd843bf79185L ^ 0x2b10f69d5b4e1faaL);
		// Appends a decrypted suffix to getQualifiedName(); the suffix is decrypted once and
		// cached after that.
		return this.getQualifiedName() + resolveString7(821528629 ^ 821542156, 0xc70e88f0263adb03L ^ 0xf4b3595358785ba6L ^ key);
	}

	public String getQualifiedName() {
		long key = seed ^ (0x3cf30be0bb94e58L ^ 0x3cf1b4970e25e1aL);
		// Puts a decrypted prefix in front of the label.
		return resolveString8(931396767 ^ 931387858, 0x9f1288a2f0d1cdd5L ^ 0xe1da713cb5b5436bL ^ key) + this.label;
	}

	// Decrypts the string table entry selected by the index and key, caching the result
	private static String decodeString(int index, final long seed) {
		try {
			// The caller's int is XORed with the low 15 bits of the key and a constant, so the
			// same int with a different key picks a different slot.
			index = index ^ (int)(seed & 0x7fffL) ^ 0x688f;
			if (decoded[index] == null) {
				Object[] cipherParts;
				try {
					// The per-thread cipher objects are created on a thread's first miss and
					// reused on later calls from that thread.
					Long threadId = Thread.currentThread().getId();
					cipherParts = (Object[])cipherByThread.get(threadId);
					if (cipherParts == null) {
						cipherParts = new Object[3];
						cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherParts[1] = SecretKeyFactory.getInstance("DES");
						cipherParts[2] = new IvParameterSpec(new byte[8]);
						cipherByThread.put(threadId, cipherParts);
					}
				} catch (final Exception e) {
					throw new RuntimeException("flashy/Tier", e);
				}
				// The key bytes are built the same way as in the static block, but this decrypts
				// with the per-call key rather than the block's key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)(seed >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte)(seed << i * 8 >>> 56);
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
				((Cipher)cipherParts[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)cipherParts[2]);
				byte[] bytes = strings[index].getBytes("ISO-8859-1");
				decoded[index] = encodeUtf8(((Cipher)cipherParts[0]).doFinal(bytes));
			}
			return decoded[index];
		} catch (final Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Builds the call site used by each resolveString method, typed (int, long) to String. Its
	 * first target collects both arguments into an Object[] and prepends the lookup, the site and
	 * the name.
	 */
	private static java.lang.invoke.CallSite bootstrapSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
		final java.lang.invoke.MutableCallSite site = new java.lang.invoke.MutableCallSite(type);
		try {
			// The handle from resolveHandle1 has the same type as bootstrapConstant: it takes a
			// Lookup, a MutableCallSite, a String and an Object[], and returns an Object.
			final java.lang.invoke.MethodHandle capture = resolveHandle1().asCollector(Object[].class, type.parameterCount());
			final Object[] payload = new Object[]{caller, site, name};
			// The three-element payload spreads into three bound arguments, and
			// explicitCastArguments narrows the Object return to String so that invokeExact
			// matches.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(capture, 0, payload), type));
		} catch (final Exception wtf) {
			throw new RuntimeException(new StringBuilder().append("flashy/Tier").append(" : ").append(name).append(" : ").append(type.toString()).toString(), wtf);
		}
		return site;
	}

	/**
	 * Runs on a site's first call: payload[0] is the int and payload[1] the long from that call.
	 */
	private static final Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] payload) {
		final String decrypted = decodeString(((Integer)payload[0]).intValue(), ((Long)payload[1]).longValue());
		final MethodHandle constant = MethodHandles.constant(String.class, decrypted);
		// Retargets the site to a constant that ignores its int and long, so later calls skip
		// decryption entirely.
		site.setTarget(MethodHandles.dropArguments(constant, 0, int.class, long.class));
		return decrypted;
	}

	/**
	 * Uses LinkCell slot 0. A LinkageError thrown while linking is stored in the slot and thrown
	 * again on every later call, so linking is never retried.
	 */
	private static String resolveString0(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(0);
		if (linked == null) {
			try {
				linked = LinkCell.keep(0, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) to String signature, which is why the result
			// is cast to String at the call.
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle shared by all nine resolveString methods. A reflective
	 * failure is turned into the matching LinkageError before it is stored.
	 */
	private static MethodHandle resolveHandle0() {
		LinkCell linked = LinkCell.cells.get(1);
		if (linked == null) {
			try {
				linked = LinkCell.keep(1, MethodHandles.lookup().findStatic(Tier.class, "", bootstrapType()), null);
			} catch (final ReflectiveOperationException error) {
				linked = LinkCell.keep(1, null, LinkCell.failure(error));
			} catch (final LinkageError error) {
				linked = LinkCell.keep(1, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType stringSiteType() {
		return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
	}

	/**
	 * Stores one linkage outcome per slot, either a value or an error. Slot 0 and slots 2 to 9
	 * hold call sites, while slots 1 and 10 hold handles.
	 */
	private static final class LinkCell {
		private static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(11);

		private final Object value;
		private final LinkageError error;

		private LinkCell(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps whichever thread stored first. Re-reading the slot makes every
		 * racing caller use that same stored cell.
		 */
		private static LinkCell keep(final int slot, final Object value, final LinkageError error) {
			cells.compareAndSet(slot, null, new LinkCell(value, error));
			return cells.get(slot);
		}

		/**
		 * A stored error is thrown again on each access rather than being rebuilt.
		 */
		private Object get() {
			if (this.error != null) throw this.error;
			return this.value;
		}

		/**
		 * Calls the bootstrap with a lookup, a name and a type. It rejects a result that is not a
		 * CallSite, or one whose target type differs from the requested type in payload[2]. An
		 * Error passes through unchanged; any other failure becomes a BootstrapMethodError.
		 */
		private static Object site(final MethodHandle bootstrap, final Object... payload) {
			try {
				final Object result = bootstrap.invokeWithArguments(payload);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite)result).getTarget().type().equals(payload[2])) throw new WrongMethodTypeException();
				return result;
			} catch (final Error error) {
				throw error;
			} catch (final Throwable failure) {
				throw new BootstrapMethodError(failure);
			}
		}

		private static Object constant(final MethodHandle bootstrap, final Object... payload) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)payload[2]).invoke(bootstrap.invokeWithArguments(payload));
			} catch (final Error error) {
				throw error;
			} catch (final Throwable failure) {
				throw new BootstrapMethodError(failure);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise the code defaults to
		 * IncompatibleClassChangeError and narrows it for access, method and field lookup
		 * failures. The original cause is kept, or the source itself if it has no cause.
		 */
		private static LinkageError failure(final ReflectiveOperationException source) {
			if (source.getCause() instanceof LinkageError) return (LinkageError)source.getCause();
			LinkageError error = new IncompatibleClassChangeError(source.getMessage());
			if (source instanceof IllegalAccessException) error = new IllegalAccessError(source.getMessage());
			if (source instanceof NoSuchMethodException) error = new NoSuchMethodError(source.getMessage());
			if (source instanceof NoSuchFieldException) error = new NoSuchFieldError(source.getMessage());
			error.initCause(source.getCause() == null ? source : source.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException at the call, so a checked throwable propagates without
		 * a throws clause. Writing throw pass(...) tells the compiler that control ends there.
		 */
		private static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T)thrown;
		}
	}

	/**
	 * Same as resolveString0 but uses slot 2. resolveString2 to resolveString8 use slots 3 to 9 in
	 * turn.
	 */
	private static String resolveString1(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(2);
		if (linked == null) {
			try {
				linked = LinkCell.keep(2, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(2, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString2(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(3);
		if (linked == null) {
			try {
				linked = LinkCell.keep(3, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(3, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString3(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(4);
		if (linked == null) {
			try {
				linked = LinkCell.keep(4, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(4, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString4(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(5);
		if (linked == null) {
			try {
				linked = LinkCell.keep(5, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(5, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString5(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(6);
		if (linked == null) {
			try {
				linked = LinkCell.keep(6, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(6, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString6(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(7);
		if (linked == null) {
			try {
				linked = LinkCell.keep(7, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(7, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString7(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(8);
		if (linked == null) {
			try {
				linked = LinkCell.keep(8, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(8, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	private static String resolveString8(int p0, long p1) {
		LinkCell linked = LinkCell.cells.get(9);
		if (linked == null) {
			try {
				linked = LinkCell.keep(9, LinkCell.site(resolveHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (final LinkageError error) {
				linked = LinkCell.keep(9, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw LinkCell.pass(thrown);
		}
	}

	/**
	 * Slot 10 caches the collector handle that bootstrapSite binds into each new site.
	 */
	private static MethodHandle resolveHandle1() {
		LinkCell linked = LinkCell.cells.get(10);
		if (linked == null) {
			try {
				linked = LinkCell.keep(10, MethodHandles.lookup().findStatic(Tier.class, "", captureType()), null);
			} catch (final ReflectiveOperationException error) {
				linked = LinkCell.keep(10, null, LinkCell.failure(error));
			} catch (final LinkageError error) {
				linked = LinkCell.keep(10, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	private static MethodType captureType() {
		return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8-style sequences into chars. For example, 0xC3 0xA9
	 * gives ((0x03) << 6) | 0x29, which is 0xE9.
	 */
	private static final String encodeUtf8(final byte[] src) {
		int charCount = 0;
		final char[] chars = new char[src.length];
		for (int i = 0; i < src.length; i++) {
			int byteVal = src[i] & 0xff;
			// A byte below 0xC0, including a stray continuation byte, becomes the char of that
			// same value.
			if (byteVal < 0xc0) {
				chars[charCount++] = (char)byteVal;
			} else if (byteVal < 0xe0) {
				chars[charCount++] = (char)(((byteVal & 0x1f) << 6) | (src[++i] & 0x3f));
			} else if (i < src.length - 2) {
				chars[charCount++] = (char)(((byteVal & 0x0f) << 12) | ((src[++i] & 0x3f) << 6) | (src[++i] & 0x3f));
			}
		}
		return new String(chars, 0, charCount);
	}

	/**
	 * Used by the static block and decodeString so that checked exceptions from the crypto calls
	 * escape unwrapped.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
