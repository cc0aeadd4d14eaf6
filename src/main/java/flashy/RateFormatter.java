/*
 * Turns an integer rate, read as hundredths, into thousands or whole units once that value exceeds
 * one half, or else prints the raw integer; each result gets a suffix stored encrypted. The static
 * block runs a first DES pass over one run of chunks to fill a three-entry table. Each suffix
 * accessor links a mutable call site whose first call runs bootstrap, link and decrypt, then binds
 * the decoded string as a constant. Linkage cells keep the first handle, site or LinkageError for
 * each accessor, and decrypt caches its plaintext per slot.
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

class RateFormatter implements NameLookup {
	/**
	 * Base of every key here; each method XORs it with its own mask.
	 */
	private static final long seed = KeyDerivation.forClass(0x2d981c8f06ff5c4cL ^ 0x49e9487ff53475eeL,
			0x6668a8ea7a50e6b6L ^ 0xac656bb11f604b63L, MethodHandles.lookup().lookupClass())
			.derive(0x9e19dde4799c7d58L ^ 0x9e19f57140a2858dL);
	public static boolean assertionsDisabled;
	/**
	 * Per-thread cipher objects for decrypt, keyed by thread id.
	 */
	private static final Map<Long, Object[]> threadCache = new HashMap<>(13);
	/**
	 * First-pass output, one still-encrypted entry per suffix accessor.
	 */
	private static final String[] encoded;
	/**
	 * Plaintext filled lazily by decrypt; null means the slot has not been decoded yet.
	 */
	private static final String[] decoded;

	static {
		try {
			long key = seed ^ (0x6635718d2eb3a859L ^ 0x663569e4474c1135L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Most significant byte first: key 0x1122334455667788 gives 11, 22, 33, and so on up
			// to 88.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			// The zero-byte IV matches the one decrypt stores for each thread.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Three slots, matching the three suffix accessors.
			String[] table = new String[3];
			int count = 0;
			String data = "";
			int length = ""
					.length();
			// The first chunk is 16 characters; each later chunk's length is the character just
			// before it.
			int chunk = 16;
			int position = -1;
			// Each chunk is prefixed by its length
			while (true) {
				position++;
				String part = data.substring(position, position + chunk);
				if (assertionsDisabled) {
					throw null;
				}
				// ISO-8859-1 gives one byte per char, so the cipher sees the exact stored bytes.
				String plain = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) {
					throw null;
				}
				table[count++] = plain;
				// There is only one part here, so reaching the end of data ends the loop.
				if ((position += chunk) >= length) {
					break;
				}
				chunk = data.charAt(position);
				if (assertionsDisabled) {
					throw null;
				}
			}
			encoded = table;
			decoded = new String[3];
			if (assertionsDisabled) {
				throw null;
			}
		} catch (Throwable thrown) {
			// Rethrows the same throwable, so class initialization fails with it.
			throw sneakyThrow(thrown);
		}
	}

	private static String decrypt(int index, long key) {
		try {
			// The index XOR the low 15 bits of the key XOR a fixed mask selects the slot that the
			// caller's arguments were mixed for.
			int slot = index ^ (int) (key & 0x7FFF) ^ (1790512292 ^ 1790534467);
			// A decoded slot returns at once, with no cipher work.
			if (decoded[slot] == null) {
				Object[] cache;
				lookup: {
					try {
						// Each thread reuses its own cipher, because the cipher is reinitialised
						// with a new key on every miss.
						Long threadId = Thread.currentThread().getId();
						cache = threadCache.get(threadId);
						if (cache != null) {
							break lookup;
						}
						cache = new Object[3];
						cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cache[1] = SecretKeyFactory.getInstance("DES");
						cache[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(threadId, cache);
					} catch (Exception e) {
						throw new RuntimeException("flashy/yS$3", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				// Per-call key split into eight bytes, most significant first.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cache[1]).generateSecret(spec);
				((Cipher) cache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cache[2]);
				// Chars back to bytes one for one before the second DES pass.
				byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
				decoded[slot] = bytesToString(((Cipher) cache[0]).doFinal(bytes));
			}
			return decoded[slot];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Decodes modified UTF-8
	private static String bytesToString(byte[] bytes) {
		// Output can never exceed the input length, so count stays within chars.
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			// Bytes below 0xC0 map straight to one char.
			if ((value = 0xFF & bytes[index]) < 192) {
				chars[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (value < 224) {
				// Two-byte form: 0xC2 0xB0 gives (0x02 << 6) | 0x30 = 0xB0.
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < length - 2) {
				// Runs only when two bytes follow: 0xE2 0x80 0x94 gives 0x2000 | 0x00 | 0x14 =
				// 0x2014.
				char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
			}
			// Moves past the last byte that the branch consumed.
			index++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	/**
	 * Creates a site of the requested type whose first target calls link, with lookup, site and
	 * name inserted ahead of the packed call arguments; explicitCastArguments turns link's Object
	 * result into the site's String.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = methodName;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			// Adds a fixed class tag, the method name and the type to the failure.
			throw new RuntimeException(new StringBuilder().append("flashy/yS$3").append(" : ").append(methodName)
					.append(" : ").append(type.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	// Resolves the string once and binds the call site to it as a constant
	private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String methodName, Object[] arguments) {
		// Unboxes the index and key that bootstrap's collector packed into the array.
		String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// The constant ignores its int and long inputs, keeping the (int,long)String type that
		// invokeExact expects.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	/**
	 * Divides by 100 for units and by a further 1000 for thousands. With Flags.secondary() false
	 * it prints thousands above one half, then units above one half, else the raw integer. For
	 * example, 75000 gives 750 units and 0.75 thousands, so thousands are printed; 30 gives 0.3
	 * units and falls through to print 30 itself. With Flags.secondary() true the thousands step
	 * is skipped, and the units step tests the thousands result.
	 */
	@Override
	public String lookup(int rate) {
		long key = seed ^ (0xda0d9e853d813224L ^ 0xda0de48b5ff06aa3L);
		boolean cascade = !Flags.secondary();
		double units = rate / 100.0;
		double thousands = units / 1000.0;
		String text;
		try {
			boolean above = thousands > 0.5;
			if (cascade) {
				if (above) {
					if (assertionsDisabled) {
						throw null;
					}
					text = new StringBuilder(String.valueOf(RegistryEntry.getDecimalFormat().format(thousands)))
							.append(thousandsSuffix(1928965382 ^ 1928963340, 0xde345caae3ec9e36L ^ 0xda3ebfaa66082bb5L ^ key))
							.toString();
					if (assertionsDisabled) {
						throw null;
					}
					return text;
				}
				above = units > 0.5;
			}
			if (above) {
				text = new StringBuilder(String.valueOf(RegistryEntry.getDecimalFormat().format(units)))
						.append(unitsSuffix(1880676329 ^ 1880657217, 0xd983d69e728a05a5L ^ 0xfbefc2992e57e287L ^ key))
						.toString();
				if (assertionsDisabled) {
					throw null;
				}
				return text;
			}
		} catch (FlowException e) {
			// relay returns the same FlowException unchanged for rethrow.
			throw relay(e);
		}
		// The fallback prints the integer through String.valueOf, without the decimal format.
		text = new StringBuilder(String.valueOf(rate))
				.append(rawSuffix(2132624378 ^ 2132614341, 0xb1db1d758efd7d58L ^ 0x9899e5e100489fecL ^ key))
				.toString();
		return text;
	}

	/**
	 * Identity helper, so throw relay(e) rethrows the exception it was given.
	 */
	private static FlowException relay(FlowException e) {
		return e;
	}

	/**
	 * Rethrows any throwable without a throws clause; the return type exists only so callers can
	 * write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static MethodHandle linkHandle() {
		// Cell 0 caches the handle to link, or the LinkageError from finding it.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, MethodHandles.lookup().findStatic(RateFormatter.class, "", linkType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(0, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Lookup, site, name and packed arguments, returning Object, as link declares.
	 */
	private static MethodType linkType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String thousandsSuffix(int index, long key) {
		// Cell 1 holds the thousands suffix site, built once, with any LinkageError stored for
		// rethrow.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			// The arguments must match (int,long)String exactly for invokeExact.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 2 caches the handle to bootstrap, converting reflective failures through
	 * Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(RateFormatter.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Same shape as bootstrap's parameters and result.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The type of each suffix site; Linkage.site checks the built target against it.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String unitsSuffix(int index, long key) {
		// Cell 3, linked the same way as thousandsSuffix.
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String rawSuffix(int index, long key) {
		// Cell 4, linked the same way.
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * First-write-wins holders for linked handles, sites or their errors.
	 */
	private static final class Linkage {
		/**
		 * Five cells: three suffix sites plus the link and bootstrap handles.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first compareAndSet succeeds, and every caller reads back that stored
			// entry.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A stored error is thrown again on every access.
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Checks that the bootstrap result is a CallSite with exactly the requested target type,
		 * and wraps failures other than Errors in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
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

		/**
		 * Validates that the bootstrap takes a Lookup first and at least two parameters, then
		 * casts its result to the class in arguments[2] through an identity handle.
		 */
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
		 * Converts a reflective exception into the matching LinkageError subclass, or returns its
		 * cause directly when that is already one.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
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
			// The cause is the original cause if any, otherwise the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Unchecked rethrow of whatever a call site throws.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
