/*
 * Wraps an InputStream and forwards close and single-byte reads to it, and logs a warning through
 * ResourceManager2's logger if the stream is finalized while still unclosed. The constructor
 * builds the warning text once from three decoded text pieces, the location, the name and a
 * captured stack trace. Those pieces come from a DES/CBC string table that the static initializer
 * splits into chunks; decodeString decrypts one entry on first request and caches it. Each
 * bootstrapInvoke method reaches its piece through a call site that is linked on first use and
 * kept in CallLinkage.cells. bootstrapConstant then rebinds that call site to the decoded
 * constant.
 */
package flashy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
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
* Debug wrapper that logs where a stream was opened when it is finalized without being closed.
*/
class LeakCheckingInputStream extends InputStream {

	/**
	 * All reads and close calls go to this stream; finalize never closes it.
	 */
	private final InputStream delegate;

	/**
	 * Set only after delegate.close() returns normally, so a close that throws still counts as
	 * unclosed at finalization.
	 */
	private boolean closed = false;

	private final String description;

	/**
	 * Holds, for each thread id, a Cipher, a SecretKeyFactory and a zero IV that decodeString
	 * reuses.
	 */
	private static final Map threadCache = new HashMap(13);

	/**
	 * Every key in this class is this seed XORed with constants, so different seed inputs change
	 * every decoded string.
	 */
	private static final long keySeed = KeySource.forClass(0xf46179082e007c94L ^ 0xa63c4bbff6ef6c0aL,
			0xffd232933287a34dL ^ 0x61df6b3e8eadeb8L, MethodHandles.lookup().lookupClass())
			.derive(0xf41341b457ff7ca9L ^ 0xf4135ac4af3039dbL);

	/**
	 * Holds one ciphertext chunk per slot; decodedStrings holds the matching plaintext once
	 * decodeString has filled that slot.
	 */
	private static final String[] encodedStrings;

	private static final String[] decodedStrings;

	// Decrypts the length-prefixed chunks of the packed string table.
	static {
		try {
			final long key = keySeed ^ (0xb92719e6ce105ebdL ^ 0xb9274b4e1ce8ccc5L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			// Splits the 64-bit key into bytes, most significant first; for example,
			// 0x0102030405060708 gives 01, 02, ..., 08.
			for (int j = 1; j < 8; ++j) {
				keyBytes[j] = (byte) (key << j * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String[] strings = new String[3];
			int count = 0;
			final String packed = "";
			final int length = packed.length();
			// The first chunk is 16 chars long; each later chunk's length is the single char just
			// before it, and the pre-increment skips that char. For example, offset goes from -1
			// to 0, chars 0..15 are read, offset becomes 16, charAt(16) gives n, and the next
			// chunk is chars 17..17+n-1.
			int chunkLength = 16;
			int offset = -1;
			while (true) {
				offset++;
				final String chunk = packed.substring(offset, offset + chunkLength);
				// ISO-8859-1 maps each char back to exactly one byte, which restores the raw
				// ciphertext.
				strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((offset += chunkLength) >= length) {
					break;
				}
				chunkLength = packed.charAt(offset);
			}
			encodedStrings = strings;
			decodedStrings = new String[3];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static String decodeString(final int index, final long key) {
		try {
			// The slot is the caller's index XORed with the key's low 15 bits and a fixed
			// constant, so the index and the key must be passed as the pair the caller was built
			// with.
			final int i = index ^ (int) (key & 0x7FFFL) ^ 31176;
			if (LeakCheckingInputStream.decodedStrings[i] == null) {
				java.lang.Object[] objects = null;
				try {
					// Keeping one Cipher per thread stops the init below from resetting a cipher
					// that another thread is using.
					final Long id = Thread.currentThread().getId();
					objects = (java.lang.Object[]) threadCache.get(id);
					if (objects == null) {
						objects = new java.lang.Object[3];
						objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						objects[1] = SecretKeyFactory.getInstance("DES");
						objects[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(id, objects);
					}
				} catch (Exception ex) {
					throw new RuntimeException("flashy/lq$a", ex);
				}

				final byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int j = 1; j < 8; ++j) {
					keyBytes[j] = (byte) (key << j * 8 >>> 56);
				}

				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = (SecretKey) ((SecretKeyFactory) objects[1]).generateSecret(keySpec);
				((Cipher) objects[0]).init(2, secretKey, (IvParameterSpec) objects[2]);
				final byte[] encryptedBytes = LeakCheckingInputStream.encodedStrings[i].getBytes("ISO-8859-1");
				LeakCheckingInputStream.decodedStrings[i] = bytesToString(((Cipher) objects[0]).doFinal(encryptedBytes));
			}

			return LeakCheckingInputStream.decodedStrings[i];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Decodes UTF-8 style multi-byte sequences; a truncated three-byte sequence is skipped.
	private static String bytesToString(byte[] input) {
		// The output never has more chars than input bytes, because each char uses at least one
		// byte. For example, C3 A9 gives ((0x03)<<6)|0x29 = 0xE9, and a lone byte below 0xC0 is
		// copied as is.
		char[] chars = new char[input.length];
		int position = 0;

		for (int i = 0; i < chars.length;) {
			int c = (0xFF) & input[i++];
			if (c < 0xC0)
				chars[position++] = (char) c;
			else if (c < 0xE0)
				chars[position++] = (char) (((c & 0x1F) << 6) | (input[i++] & 0x3F));
			else if (i < chars.length - 1)
				chars[position++] = (char) (((c & 0x0F) << 12) | ((input[i++] & 0x3F) << 6) | (input[i++] & 0x3F));
		}

		return new String(chars, 0, position);
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			// asCollector packs the call's arguments into one Object[]; the three inserted values
			// fill the leading Lookup, MutableCallSite and String parameters of the
			// bootstrapConstant-shaped handle.
			MethodHandle stub = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[]{lookup, callSite, name};
			// explicitCastArguments boxes the int and the long into Integer and Long, and casts
			// the Object result to the call site's type.
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(stub, 0, args), type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/lq$a" + " : " + name + " : " + type.toString(), e);
		}
		return callSite;
	}

	// Decodes the string on first use and rebinds the call site to the constant result.
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
		String result = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle target = MethodHandles.constant(String.class, result);
		// dropArguments makes the constant handle accept and ignore (int, long), so the call site
		// keeps its type and later calls skip decoding.
		callSite.setTarget(MethodHandles.dropArguments(target, 0, new Class[]{int.class, long.class}));
		return result;
	}

	public LeakCheckingInputStream(final InputStream input, ResourceLocation location, String name) {
		final long key = keySeed ^ (0x2d156c137a9d1dbdL ^ 0x2d15029751447a7fL);
		delegate = input;
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Records the constructing thread's stack in the warning text without throwing anything.
		new Exception().printStackTrace(new PrintStream(os));
		// Each piece's key mixes the per-instance key with its own constant; changing either
		// constant changes which slot and which plaintext come back.
		description = new StringBuilder(bootstrapInvoke2(6961, 0x403356456857dcc0L ^ 0x1d696882a95406aaL ^ key)).append(location)
				.append(bootstrapInvoke1(5640, 0xac7de603b1eb101aL ^ 0xd3aa8dc0e571c74aL ^ key)).append(name)
				.append(bootstrapInvoke0(9219, 0x2530e3d971247790L ^ 0x3cfdab653ba692c9L ^ key)).append(os.toString()).toString();
	}

	@Override
	public void close() throws IOException {
		delegate.close();
		closed = true;
	}

	@Override
	protected void finalize() throws Throwable {
		if (!closed) {
			// Logs at warn level, whatever level gated the wrapping in
			// ResourceManager2.openStream.
			ResourceManager2.getLogger().warn(description);
		}

		super.finalize();
	}

	@Override
	public int read() throws IOException {
		// Only the single-byte read is overridden, so InputStream's bulk reads call this method
		// once per byte.
		return delegate.read();
	}

	/**
	 * The generic cast is erased, so the throwable passes through unchanged, checked or not; the
	 * return type lets callers write "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}

	private static MethodHandle bootstrapHandle0() {
		// A lookup failure is cached as a LinkageError, so every later call rethrows that same
		// error instead of retrying.
		CallLinkage linkage = (CallLinkage) CallLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(0,
						MethodHandles.lookup().findStatic(LeakCheckingInputStream.class, "", LeakCheckingInputStream.bootstrapType0()), null);
			} catch (ReflectiveOperationException ex) {
				linkage = CallLinkage.keep(0, null, CallLinkage.failure(ex));
			} catch (LinkageError error) {
				linkage = CallLinkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType0() {
		return MethodType.methodType(java.lang.Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	private static String bootstrapInvoke0(int index, long key) {
		// Cells 1, 3 and 4 hold the call sites of bootstrapInvoke0, 1 and 2; cell 2 holds the
		// shared bootstrap handle, and cell 0 holds the handle used by bootstrap.
		CallLinkage linkage = (CallLinkage) CallLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(1, CallLinkage.site(LeakCheckingInputStream.bootstrapHandle1(), MethodHandles.lookup(), "", LeakCheckingInputStream.invokeType()), null);
			} catch (LinkageError error) {
				linkage = CallLinkage.keep(1, null, error);
			}
		}
		try {
			// invokeExact needs exactly (int, long)String, which CallLinkage.site checks against
			// invokeType.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static MethodType invokeType() {
		return MethodType.methodType(String.class, new Class[]{int.class, long.class});
	}

	private static MethodHandle bootstrapHandle1() {
		CallLinkage linkage = (CallLinkage) CallLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(2,
						MethodHandles.lookup().findStatic(LeakCheckingInputStream.class, "", LeakCheckingInputStream.bootstrapType1()), null);
			} catch (ReflectiveOperationException ex) {
				linkage = CallLinkage.keep(2, null, CallLinkage.failure(ex));
			} catch (LinkageError error) {
				linkage = CallLinkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType1() {
		return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static String bootstrapInvoke1(int index, long key) {
		CallLinkage linkage = (CallLinkage) CallLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(3, CallLinkage.site(LeakCheckingInputStream.bootstrapHandle1(), MethodHandles.lookup(), "", LeakCheckingInputStream.invokeType()), null);
			} catch (LinkageError error) {
				linkage = CallLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static String bootstrapInvoke2(int index, long key) {
		CallLinkage linkage = (CallLinkage) CallLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = CallLinkage.keep(4, CallLinkage.site(LeakCheckingInputStream.bootstrapHandle1(), MethodHandles.lookup(), "", LeakCheckingInputStream.invokeType()), null);
			} catch (LinkageError error) {
				linkage = CallLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static final class CallLinkage {
		/**
		 * Has five slots, indexed 0 to 4, one for each lazily linked handle or call site.
		 */
		static final AtomicReferenceArray cells = new AtomicReferenceArray(5);

		final java.lang.Object value;

		final LinkageError error;

		CallLinkage(java.lang.Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int index, java.lang.Object value, LinkageError error) {
			// compareAndSet keeps the first stored linkage; a thread that loses the race reads the
			// winner's, so all callers share one handle or one error.
			cells.compareAndSet(index, null, new CallLinkage(value, error));
			return (CallLinkage) cells.get(index);
		}

		java.lang.Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static java.lang.Object site(MethodHandle bootstrap, java.lang.Object... args) {
			try {
				java.lang.Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				// args[2] is the requested MethodType, which the returned site's target must match
				// exactly.
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				// Errors pass through unchanged; any other throwable is wrapped in
				// BootstrapMethodError.
				throw new BootstrapMethodError(throwable);
			}
		}

		static java.lang.Object constant(MethodHandle bootstrap, java.lang.Object... args) {
			try {
				// Rejects any bootstrap that has fewer than two parameters or whose first
				// parameter is not a Lookup; identity then casts the result to the Class in
				// args[2].
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Reuses a LinkageError cause when there is one; otherwise the checks run in order and the
		 * last match wins, defaulting to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			Object result = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				result = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(ex.getMessage());
			}
			((LinkageError) result)
					.initCause(ex.getCause() == null ? ex : ex.getCause());
			return (LinkageError) result;
		}

		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

}
