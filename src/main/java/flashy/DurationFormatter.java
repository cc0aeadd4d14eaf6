/*
 * Turns an integer count of twentieths of a second into text in the largest unit whose value
 * exceeds one half, then appends a unit suffix that is stored encrypted. The static block runs a
 * first DES pass over stored chunks to fill a five-entry table. Each suffix accessor links a
 * mutable call site whose first call goes through bootstrap, link and decrypt. That path runs a
 * second DES pass and binds the result as a constant, so later calls return it directly. Linkage
 * cells keep the first handle, site or LinkageError for each accessor, so every later call reuses
 * that outcome.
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

class DurationFormatter implements NameLookup {
	/**
	 * Plaintext per slot, filled lazily by decrypt; a null entry means that slot has not been
	 * decoded yet.
	 */
	private static final String[] decoded;
	/**
	 * Output of the static block's first pass, still ciphertext for decrypt, with one entry per
	 * suffix accessor.
	 */
	private static final String[] encoded;
	/**
	 * Cipher, SecretKeyFactory and IV triples keyed by thread id, so decrypt builds them once per
	 * thread rather than on every miss.
	 */
	private static final Map<Long, Object[]> threadCache;
	public static boolean assertionsDisabled;
	/**
	 * Base of every key in this class; each method XORs it with its own mask before use.
	 */
	private static final long seed = KeyDerivation.forClass(0xc358a3357e6de78bL ^ 0x4bd1a348523f16bfL,
			0xf715e7795b4a3664L ^ 0xc7a5653e53ae73e3L, MethodHandles.lookup().lookupClass())
			.derive(0xa44e5181f1da5c91L ^ 0xa44e913fee49618eL);

	static {
		try {
			threadCache = new HashMap<>(13);
			// Key for the static block's pass only; decrypt receives separate per-call keys.
			long key = seed ^ (0x39e5aebf0d6cb107L ^ 0x39e5fad4065c89fbL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the 64-bit key into eight bytes, most significant first: for
			// 0x0102030405060708 the bytes are 01, 02, and so on up to 08. Each loop step shifts
			// the wanted byte to the top, then down to the bottom.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			// The CBC IV is eight zero bytes, the same IV decrypt stores for each thread.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Five slots, one per suffix accessor; count moves on after each chunk is decrypted.
			String[] table = new String[5];
			int count = 0;
			String data = "";
			int length = ""
					.length();
			// The first chunk of each part is 16 characters long. Each later chunk's length is the
			// character just before it, so the chunk itself starts one position further on.
			int chunk = 16;
			int position = -1;
			boolean secondPart = false;
			// Each chunk is prefixed by its length; the table is stored in two parts
			while (true) {
				position++;
				String part = data.substring(position, position + chunk);
				if (assertionsDisabled) {
					throw null;
				}
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string turns
				// back into the exact cipher bytes; intern shares equal results.
				String plain = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				table[count++] = plain;
				// Moving past a chunk lands on the next chunk's length character; reaching length
				// ends the current part.
				if ((position += chunk) < length) {
					chunk = data.charAt(position);
					if (assertionsDisabled) {
						throw null;
					}
					continue;
				}
				if (secondPart) {
					break;
				}
				// After the first part the loop restarts at position -1 on the second string with
				// a fresh 16-character chunk; finishing the second part breaks out.
				data = "";
				length = ""
						.length();
				chunk = 16;
				position = -1;
				secondPart = true;
			}
			encoded = table;
			decoded = new String[5];
			if (assertionsDisabled) {
				throw null;
			}
		} catch (Throwable thrown) {
			// The catch rethrows the same throwable, checked or not, so a failure here stops class
			// initialization.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns its argument, so throw relay(e) rethrows the very same exception.
	 */
	private static FlowException relay(FlowException e) {
		return e;
	}

	// Decodes modified UTF-8
	private static String bytesToString(byte[] bytes) {
		// Each input byte yields at most one char, so a char array sized to bytes.length never
		// overflows; count holds how many chars are used.
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			// Bytes below 0xC0, including lone continuation bytes 0x80 to 0xBF, each become one
			// char.
			if ((value = 0xFF & bytes[index]) < 192) {
				chars[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (value < 224) {
				// Two-byte form takes five bits from the lead byte and six from the next: 0xC3
				// 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < length - 2) {
				// Three-byte form runs only when two more bytes remain, otherwise the lead byte is
				// skipped with no output: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
				char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
			}
			// Steps past the last byte that the chosen branch consumed.
			index++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	// Resolves the string once and binds the call site to it as a constant
	private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String methodName, Object[] arguments) {
		// The index and key arrive boxed as Integer and Long because bootstrap packed the call's
		// arguments into an Object[].
		String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// Dropping the int and long parameters keeps the site's (int,long)String type, so later
		// invokeExact calls still match and return the constant without decrypting.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		// This first call returns the value itself, because the new target only serves later
		// calls.
		return value;
	}

	/**
	 * Walks down from years while Flags.primary() is true, picking the first unit above one half.
	 * For example, 72000 gives 3600 seconds, 60 minutes, 1 hour and about 0.042 days, so the hour
	 * count is printed with the hours suffix. When Flags.primary() is false, the years, days and
	 * hours steps are skipped and the minutes step tests the years result. Values that pass no
	 * test reach the seconds text.
	 */
	@Override
	public String lookup(int value) {
		// Per-method key; each suffix call XORs in its own mask so that decrypt gets the slot
		// index and key for that suffix.
		long key = seed ^ (0x82c4d7cbc91faf4cL ^ 0x82c48232ac62348fL);
		// Each unit is derived from the one before it, so value 20 is one second and 1728000 is
		// one day.
		double seconds = value / 20.0;
		double minutes = seconds / 60.0;
		double hours = minutes / 60.0;
		boolean alternate = !Flags.primary();
		double days = hours / 24.0;
		double years = days / 365.0;
		String text;
		try {
			boolean above = years > 0.5;
			if (!alternate) {
				if (above) {
					if (assertionsDisabled) {
						throw null;
					}
					// Uses the shared DecimalFormat held by RegistryEntry, whose static block sets
					// it before creating this formatter.
					text = new StringBuilder(String.valueOf(RegistryEntry.getDecimalFormat().format(years)))
							.append(yearsSuffix(-712771689 ^ -712787823, 0x7e7fcef72f1845d9L ^ 0x2371db6756ea9f3aL ^ key))
							.toString();
					if (assertionsDisabled) {
						throw null;
					}
					return text;
				}
				above = days > 0.5;
				if (above) {
					if (assertionsDisabled) {
						throw null;
					}
					text = new StringBuilder(String.valueOf(RegistryEntry.getDecimalFormat().format(days)))
							.append(daysSuffix(-418450402 ^ -418469789, 0x6f98b97328531d73L ^ 0x519d1765321c54efL ^ key))
							.toString();
					if (assertionsDisabled) {
						throw null;
					}
					return text;
				}
				above = hours > 0.5;
				if (above) {
					if (assertionsDisabled) {
						throw null;
					}
					text = new StringBuilder(String.valueOf(RegistryEntry.getDecimalFormat().format(hours)))
							.append(hoursSuffix(-1928572099 ^ -1928592535, 0x4c6895f220e19db7L ^ 0x38f93a887f855801L ^ key))
							.toString();
					if (assertionsDisabled) {
						throw null;
					}
					return text;
				}
				above = minutes > 0.5;
			}
			if (above) {
				text = new StringBuilder(String.valueOf(RegistryEntry.getDecimalFormat().format(minutes)))
						.append(minutesSuffix(1518330535 ^ 1518327140, 0x46dfe0fa9938e897L ^ 0x223c04b571654ab7L ^ key))
						.toString();
				if (assertionsDisabled) {
					throw null;
				}
				return text;
			}
		} catch (FlowException e) {
			// relay returns the same FlowException, so it propagates unchanged.
			throw relay(e);
		}
		// Seconds use String.valueOf rather than the decimal format, so value 10 prints as 0.5
		// followed by the suffix.
		text = new StringBuilder(String.valueOf(seconds))
				.append(secondsSuffix(1806592738 ^ 1806573090, 0x4e09a07c245410b1L ^ 0x2d76d45a6e8b7191L ^ key))
				.toString();
		return text;
	}

	/**
	 * Builds a site of the requested type whose first target is link, with lookup, site and name
	 * prepended and the call's own arguments packed into an Object[]. explicitCastArguments adapts
	 * link's Object result to the site's String return.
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
			// Tags the failure with a fixed class label, the method name and the type, so the
			// broken site can be identified.
			throw new RuntimeException(new StringBuilder().append("flashy/yS$2").append(" : ").append(methodName)
					.append(" : ").append(type.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	private static String decrypt(int index, long key) {
		try {
			// The slot is the index XOR the low 15 bits of the key XOR a fixed mask; each suffix
			// caller pre-mixes its arguments so the result is its own entry.
			int slot = index ^ (int) (key & 0x7FFF) ^ (2067811116 ^ 2067795105);
			// A slot that is already decoded skips all cipher work.
			if (decoded[slot] == null) {
				Object[] cache;
				lookup: {
					try {
						// A Cipher is reinitialised for every decryption, so each thread keeps its
						// own instead of sharing one.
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
						throw new RuntimeException("flashy/yS$2", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				// Same most-significant-first byte split as the static block, but using the key
				// passed in for this call.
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
				// The stored string becomes bytes again, one char per byte, before the second DES
				// pass.
				byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
				decoded[slot] = bytesToString(((Cipher) cache[0]).doFinal(bytes));
			}
			return decoded[slot];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Casting to the type variable lets a checked throwable leave a method that declares none. The
	 * RuntimeException return type lets callers write throw sneakyThrow(...), although the method
	 * never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static String yearsSuffix(int index, long key) {
		// Cell 0 holds this accessor's call site. The first caller builds it through
		// bootstrapHandle and Linkage.site; a LinkageError is stored instead, so later calls
		// rethrow it rather than retry.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int,long)String shape, which the argument types and
			// cast here supply; the first call decrypts through link, and later calls reach the
			// constant target.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle to this class's static bootstrap method, or the LinkageError from
	 * finding it, with reflective exceptions converted by Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DurationFormatter.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Lookup, String, MethodType returning CallSite, the same shape as bootstrap's parameters.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Each suffix site has this (int,long)String type, and Linkage.site rejects a site whose
	 * target type differs.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same lazy linking as yearsSuffix, using cell 2.
	 */
	private static String daysSuffix(int index, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same lazy linking, using cell 3.
	 */
	private static String hoursSuffix(int index, long key) {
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

	/**
	 * Same lazy linking, using cell 4.
	 */
	private static String minutesSuffix(int index, long key) {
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
	 * Same lazy linking, using cell 5.
	 */
	private static String secondsSuffix(int index, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 6 caches the handle to link, which bootstrap wraps with asCollector.
	 */
	private static MethodHandle linkHandle() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, MethodHandles.lookup().findStatic(DurationFormatter.class, "", linkType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(6, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches link's signature: lookup, site and name, then the packed call arguments.
	 */
	private static MethodType linkType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Write-once cells, each holding either a linked value or the LinkageError from linking it.
	 */
	private static final class Linkage {
		/**
		 * Seven cells: five suffix sites plus the bootstrap and link handles.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first stored result, and a thread that loses the race
			// returns the winner's entry, so all callers see one outcome.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the stored error on every call, so a failed link keeps failing the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls bootstrap with lookup, name and type, then checks that the result is a CallSite
		 * whose target type equals the requested type; failures that are not Errors become
		 * BootstrapMethodError.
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
		 * Requires a bootstrap with at least two parameters and a Lookup first. It invokes the
		 * bootstrap and passes the result through an identity handle for the class in
		 * arguments[2], which casts it to that class.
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
		 * Maps IllegalAccessException to IllegalAccessError, NoSuchMethodException to
		 * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
		 * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as it
		 * is.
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
			// The new error's cause is the exception's own cause when present, else the exception
			// itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as sneakyThrow; the accessors use it to pass on whatever
		 * invokeExact throws.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
