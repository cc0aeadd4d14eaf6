/*
 * Holds an inclusive integer range whose bounds are put in order on construction, answers
 * membership tests, and renders itself as text built from two decrypted labels placed around min
 * and max. The static initializer cuts a DES key from the class key and fills encryptedStrings
 * from a packed string of length-prefixed chunks. At run time toString calls leadingText and
 * middleText, which link a call site through bootstrapHandle and bootstrap; that site's target
 * runs bootstrapConstant, which calls decrypt once and then rebinds the site to a constant handle,
 * so later calls skip decryption. CallLinkage keeps each resolved handle, or the linkage failure,
 * in one of four shared slots.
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

/**
 * DecryptedTable
 * An inclusive range of integers between min and max; its text labels are kept encrypted.
 */
public class DecryptedTable {
	/**
	 * Plain text per index, filled lazily by decrypt; a slot stays null until its index is first
	 * asked for, and a filled slot is returned without touching the cipher again.
	 */
	private static final String[] cache;
	/**
	 * When true, each check on it throws a NullPointerException through throw null; no code in
	 * this class assigns it, so it keeps its default.
	 */
	private static boolean assertionsOff;
	/**
	 * Maps a thread id to that thread's state array of cipher, key factory and IV, so each thread
	 * id gets its own Cipher in decrypt.
	 */
	private static final Map threadCache;
	/**
	 * Kept no greater than max by the constructor.
	 */
	private int min;
	private static final String[] encryptedStrings;
	private int max;
	/**
	 * Class-wide long from CachedNode.combine(...).findNext(...), tied to this class through
	 * lookupClass; each keyNum in this class starts from it mixed with a local constant.
	 */
	private static final long key = CachedNode.combine(0x33c24390556e4d00L ^ 0x378d16fb9da59571L,
			0xbe9bfc853997d27fL ^ 0xfb50da20642bd90aL, MethodHandles.lookup().lookupClass())
			.findNext(0x454dacf54cbbe6b8L ^ 0x454d5c1a066bc9d7L);

	static {
		try {
			threadCache = new HashMap<>((int) ((long) -1316468863 ^ -1316468852));
			// Long from which the DES key bytes below are cut.
			long keyNum = key ^ (0x76b43c1d5a9ff857L ^ 0x76b47ba8770951baL);
			// CBC with PKCS5 padding, so each ciphertext chunk must be a whole number of 8-byte
			// DES blocks.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Operation mode passed to cipher.init below.
			int mode = (int) ((long) -614081159 ^ -614081157);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			// The DES key bytes are taken from the derived long
			byte[] encoded = new byte[(int) ((long) 2104183613 ^ 2104183605)];
			// The first key byte comes from an unsigned right shift of keyNum; the loop fills the
			// rest.
			encoded[(int) ((long) 158861143 ^ 158861143)] = (byte) (keyNum >>> (int) ((long) 1925730394 ^ 1925730402));
			int i = (int) ((long) -1474290971 ^ -1474290972);
			while (i < (int) ((long) -150095632 ^ -150095624)) {
				// Byte i shifts keyNum left by a multiple of i before the right shift, so each
				// byte takes a different slice of the long; the byte cast keeps only the low eight
				// bits.
				encoded[i] = (byte) (keyNum << i * (int) ((long) 1529557439 ^ 1529557431)
						>>> (int) ((long) -1836542092 ^ -1836542132));
				i++;
				if (assertionsOff) {
					throw null;
				}
			}
			// A new byte array serves as IV, so every initialization starts CBC from the same IV.
			cipher.init(mode, skf.generateSecret(new DESKeySpec(encoded)),
					new IvParameterSpec(new byte[(int) ((long) -639482020 ^ -639482028)]));
			// One slot per chunk; the array length bounds how many chunks the loop may store.
			String[] encStrings = new String[(int) ((long) 497574214 ^ 497574212)];
			int index = (int) ((long) 1761396560 ^ 1761396560);
			String packed = "";
			int length = ""
					.length();
			int chunkSize = (int) ((long) -67117367 ^ -67117351);
			int offset = (int) ((long) -536694525 ^ 536694524);
			// Each chunk is preceded by a char holding the length of the next one
			while (true) {
				// Steps over the length char that precedes each chunk before the chunk is cut.
				offset++;
				String chunk = packed.substring(offset, offset + chunkSize);
				int spare = (int) ((long) 1928965484 ^ -1928965485);
				if (assertionsOff) {
					throw null;
				}
				// ISO-8859-1 maps each char to one byte, so the chunk's chars reach the cipher as
				// bytes unchanged; intern makes equal strings share one instance.
				String decrypted = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsOff) {
					throw null;
				}
				encStrings[index++] = decrypted;
				// Moves past the chunk; reaching the end of packed ends the loop, otherwise the
				// char now at offset gives the next chunk's length.
				if ((offset += chunkSize) >= length) {
					break;
				}
				chunkSize = packed.charAt(offset);
				if (assertionsOff) {
					throw null;
				}
			}
			encryptedStrings = encStrings;
			// Indexed the same way decrypt computes its index.
			cache = new String[(int) ((long) 485217888 ^ 485217890)];
			if (assertionsOff) {
				throw null;
			}
		} catch (Throwable t) {
			// rethrow lets a checked exception leave the initializer without being wrapped.
			throw rethrow(t);
		}
	}

	/**
	 * Returns its argument unchanged; contains rethrows a caught GameException through it.
	 */
	private static GameException unwrap(GameException ex) {
		return ex;
	}

	@Override
	public String toString() {
		long keyNum = key ^ (0xe21c44b9421e95a4L ^ 0xe21c1aa97b02db41L);
		// Produces the leading label, min, the middle label, then max; each label call passes an
		// index and a long mixed with keyNum, which decrypt turns back into a cache index and a
		// DES key.
		return new StringBuilder(leadingText((int) ((long) 443502059 ^ 443494699),
				0x4e1bf57a31cd270eL ^ 0x17b9728fa0b9e52bL ^ keyNum)).append(min)
				.append(middleText((int) ((long) -76416945 ^ -76444844), 0x4b7863e7fb298b32L ^ 0x4c72c0cfe94746cdL ^ keyNum))
				.append(max).toString();
	}

	/**
	 * Builds a MutableCallSite of the requested type whose target is the constant handle with
	 * caller, site and name bound in front and the call's own arguments gathered into an Object
	 * array; explicitCastArguments adapts the return to the site type. Any failure is wrapped with
	 * the name and type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup caller,
			String name,
			MethodType type) {
		MutableCallSite cs = new MutableCallSite(type);
		try {
			// asCollector packs the site's parameterCount arguments, the int and long of
			// decryptType, into the trailing Object array.
			MethodHandle mh = constantHandle().asCollector
			(Object[].class, type.parameterCount());
			Object[] args = new Object[(int) ((long) 1761597957 ^ 1761597958)];
			args[(int) ((long) -1409859119 ^ -1409859119)] = caller;
			args[(int) ((long) -1890775319 ^ -1890775320)] = cs;
			args[(int) ((long) 107911259 ^ 107911257)] = name;
			// Binds caller, site and name as leading arguments, leaving only the gathered array
			// open.
			MethodHandle target = MethodHandles.insertArguments(mh, (int) ((long) -870352857 ^ -870352857), args);

			cs.setTarget(MethodHandles.explicitCastArguments(target, type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/FU" + " : " + name + " : " + type.toString(), e);
		}
		if (assertionsOff) {
			throw null;
		}
		return cs;
	}

	/**
	 * Arguments may come in either order; for example (9, 3) stores min 3 and max 9.
	 */
	public DecryptedTable(int first, int second) {
		min = Math.min(first, second);
		max = Math.max(first, second);
	}

	/**
	 * Unmixes the index with bits of keyNum and a constant, fetches or creates the thread's cipher
	 * state, cuts a DES key from keyNum the same way as the static initializer, and decrypts
	 * encryptedStrings[index] into cache. A different keyNum yields a different index and key.
	 */
	private static String decrypt(int index, long keyNum) {
		try {
			index = index
					^ (int) (keyNum & (0xe8397bfbae9870bbL ^ 0xe8397bfbae980f44L))
					^ (int) ((long) 1012223753 ^ 1012213031);
			// Decrypts only on first use of an index; two threads asking at once may both decrypt
			// and store the same text.
			if (cache[index] == null) {
				Object[] state;
				try {
					Long threadId =
							Thread.currentThread().getId();
					state = (Object[])
							threadCache.get(threadId);
					// Per-thread cipher, key factory and IV
					if (state == null) {
						state = new Object[(int) ((long) -107894229 ^ -107894232)];
						state[(int) ((long) -1463309816 ^ -1463309816)] = Cipher.getInstance
								("DES/CBC/PKCS5Padding");
						state[(int) ((long) 1593005634 ^ 1593005635)] = SecretKeyFactory.getInstance("DES");
						state[(int) ((long) 1495632887 ^ 1495632885)] =
								new IvParameterSpec(new byte[(int) ((long) 2129869994 ^ 2129869986)]);
						// Stored so later calls on this thread reuse these objects; init below
						// resets the cipher on every decryption.
						threadCache.put(threadId, state);
					}
				} catch (Exception ex) {
					throw new RuntimeException("flashy/FU", ex);
				}
				if (assertionsOff) {
					throw null;
				}
				byte[] encoded = new byte[(int) ((long) -1285970879 ^ -1285970871)];
				encoded[(int) ((long) -407934974 ^ -407934974)] = (byte) (
						keyNum >>> (int) ((long) -577448091 ^ -577448099));
				int i = (int) ((long) 1519284715 ^ 1519284714);
				while (i < (int) ((long) 468092194 ^ 468092202)) {
					encoded[i] = (byte) (
							keyNum << i * (int) ((long) -423030402 ^ -423030410)
									>>> (int) ((long) 916485283 ^ 916485275));
					i++;
					if (assertionsOff) {
						throw null;
					}
				}
				DESKeySpec keySpec = new DESKeySpec(encoded);
				SecretKey secretKey = ((SecretKeyFactory)
						state[(int) ((long) 334100060 ^ 334100061)]).generateSecret(keySpec);
				((Cipher) state[(int) ((long) -1606251419 ^ -1606251419)]).init(
						(int) ((long) 1271118177 ^ 1271118179), secretKey,
						(IvParameterSpec) state[(int) ((long) -1699525477 ^ -1699525479)]);
				// ISO-8859-1 turns each stored char back into one byte, so the ciphertext survives
				// the String round trip.
				byte[] bytes = encryptedStrings[index].getBytes
				("ISO-8859-1");
				cache[index] = decodeChars(
						((Cipher) state[(int) ((long) -474333934 ^ -474333934)]).doFinal(bytes));
			}
			return cache[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Decodes modified UTF-8 bytes into a string
	private static String decodeChars(byte[] bytes) {
		int i = (int) ((long) -1802460435 ^ -1802460435);
		int length;
		char[] chars = new char[length = bytes.length];
		int j = (int) ((long) 95098563 ^ 95098563);
		// i counts chars written and j bytes read; i never passes j, so sizing chars by the byte
		// count is enough and the result is cut to i.
		while (j < length) {
			int c;
			// The masked lead byte picks the branch; below the first bound it is a char on its
			// own.
			if ((c = (int) ((long) -255093180 ^ -255093061) & bytes[j]) < (int) ((long) -159926870 ^ -159926934)) {
				chars[i++] = (char) c;
				if (assertionsOff) {
					throw null;
				}
			} else if (c < (int) ((long) 1651011514 ^ 1651011418)) {
				char high = (char) ((char) (c & (int) ((long) -914517836 ^ -914517845))
						<< (int) ((long) -277263861 ^ -277263859));
				j++;
				char ch = (char) (high | (char) (bytes[j] & (int) ((long) -757664304 ^ -757664273)));
				chars[i++] = ch;
				if (assertionsOff) {
					throw null;
				}
			} else if (j < length - (int) ((long) 874062799 ^ 874062797)) {
				char high = (char) ((char) (c & (int) ((long) -28075636 ^ -28075645))
						<< (int) ((long) -417964263 ^ -417964267));
				j++;
				char mid = (char) (high | (char) (bytes[j] & (int) ((long) 960077318 ^ 960077369))
						<< (int) ((long) -574486327 ^ -574486321));
				j++;
				char ch = (char) (mid | (char) (bytes[j] & (int) ((long) -2080257688 ^ -2080257705)));
				chars[i++] = ch;
			}
			// Steps past the last byte of the unit just decoded.
			j++;
			if (assertionsOff) {
				throw null;
			}
		}
		return new String(chars, (int) ((long) -1389598212 ^ -1389598212), i);
	}

	public boolean contains(int value) {
		long keyNum = key ^ (0xb3334e848b449e3aL ^ 0xb333076572e24e99L);
		boolean flag = Flags.primaryFlag();
		int bound;
		try {
			bound = min;
			// With primaryFlag true the test is min <= value <= max; for range 3..9, values 3 and
			// 9 give true, 2 and 10 give false.
			if (flag) {
				if (value < bound) {
					return false;
				}
				bound = max;
			}
		} catch (GameException ex) {
			throw unwrap(ex);
		}
		if (assertionsOff) {
			throw null;
		}
		return value <= bound;
	}

	/**
	 * Runs on the first call through a site: decrypts with the int and long in args, then replaces
	 * the site's target with a constant handle that ignores both arguments, so later calls return
	 * the same string without decrypting. This first call gets the string as its return value.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup caller,
			MutableCallSite cs,
			String name,
			Object[] args) {
		String str = decrypt(((Integer) args[(int) ((long) -750674198 ^ -750674198)]).intValue(),
				((Long) args[(int) ((long) -618638123 ^ -618638124)]).longValue());
		MethodHandle mh = MethodHandles.constant(String.class, str);
		Class[] types = new Class[(int) ((long) 1599415066 ^ 1599415064)];
		types[(int) ((long) -1081993713 ^ -1081993713)] = int.class;
		types[(int) ((long) 1202445195 ^ 1202445194)] = long.class;
		// dropArguments keeps the (int, long) to String shape so the new target still fits the
		// site.
		cs.setTarget(MethodHandles.dropArguments(mh, (int) ((long) 761213847 ^ 761213847), types));
		return str;
	}

	/**
	 * The unchecked cast to T lets callers throw checked exceptions without declaring them; the
	 * RuntimeException return type only lets call sites write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		throw (T) exception;
	}

	/**
	 * Links slot 0 once through CallLinkage.resolve, then calls the site's current target with
	 * exactly (int, long) returning String, as invokeExact requires. A LinkageError met while
	 * linking stays in the slot and is rethrown on each later call.
	 */
	private static String middleText(int decryptIndex, long decryptKey) {
		CallLinkage linkage = CallLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(0,
						CallLinkage.resolve(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linkage = CallLinkage.keep(0, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().
					invokeExact(decryptIndex, decryptKey);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}

	/**
	 * Caches in slot 1 a static handle of bootstrap's type; reflective failures are turned into a
	 * matching LinkageError and stored, so each later call rethrows that same error.
	 */
	private static MethodHandle bootstrapHandle() {
		CallLinkage linkage = CallLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(1,
						MethodHandles.lookup().findStatic(DecryptedTable.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				linkage = CallLinkage.keep(1, null, CallLinkage.failure(e));
			} catch (LinkageError e) {
				linkage = CallLinkage.keep(1, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}

	static private MethodType bootstrapType() {
		Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class,
				MethodType.class
		};
		return MethodType.methodType(CallSite.class, ptypes);
	}

	/**
	 * Shape of each label site, matching how leadingText and middleText invoke it.
	 */
	private static MethodType decryptType() {
		Class<?>[] ptypes = { int.class, long.class };
		return MethodType.methodType(String.class, ptypes);
	}

	/**
	 * Same linking as middleText but in slot 2, so the two labels have separate sites and each
	 * keeps its own constant.
	 */
	private static String leadingText(int decryptIndex, long decryptKey) {
		CallLinkage linkage = CallLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(2,
						CallLinkage.resolve(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linkage = CallLinkage.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(decryptIndex, decryptKey);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}

	/**
	 * Slot 3 holds the handle that bootstrap gathers arguments into; failures are handled as in
	 * bootstrapHandle.
	 */
	private static MethodHandle constantHandle() {
		CallLinkage linkage = CallLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(3,
						MethodHandles.lookup().findStatic(DecryptedTable.class, "", constantType()), null);
			} catch (ReflectiveOperationException e) {
				linkage = CallLinkage.keep(3, null,
						CallLinkage.failure(e));
			} catch (LinkageError e) {
				linkage = CallLinkage.keep(3, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}

	static private MethodType constantType() {
		Class<?>[] ptypes = { MethodHandles.Lookup.class, MutableCallSite.class,
				String.class, Object[].class
		};
		return MethodType.methodType(Object.class, ptypes);
	}

	/**
	 * Write-once record per slot holding either a resolved value or the LinkageError met while
	 * resolving it.
	 */
	private static final class CallLinkage {
		/**
		 * Slots 0 to 3 belong to middleText, bootstrapHandle, leadingText and constantHandle.
		 */
		static final AtomicReferenceArray<CallLinkage> cells =
				new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		CallLinkage(Object initialValue, LinkageError initialError) {
			value = initialValue;
			error = initialError;
		}

		/**
		 * compareAndSet stores only the first record for a slot; a thread that loses the race
		 * reads the winner's record, so all threads see one outcome.
		 */
		static CallLinkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallLinkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) throw error;
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
		 * whose target type equals args[2]; Errors pass through unchanged and other throwables
		 * become BootstrapMethodError.
		 */
		static Object resolve(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) result).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				MethodType type = bootstrap.type();
				if (type.parameterCount() < 2 ||
						type.parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
				return identity.invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise IllegalAccessException maps to
		 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
		 * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				error = new NoSuchFieldError(e.getMessage());
			// The cause is the original cause when present, else the exception itself.
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
