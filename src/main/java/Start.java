import flashy.CachedNode;
import flashy.FlowState;
import flashy.FlashyException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.minecraft.client.main.Main;

/**
 * Builds a fixed argument list from encrypted string constants, appends the caller's arguments and
 * hands the result to the imported Main.main. Each constant is decrypted once, on first use,
 * through a call site that then returns the cached plaintext.
 */
public class Start {

	/**
	 * Derived through CachedNode.combine and findNext with this class as input; every use below
	 * first XORs it with a use-specific constant before it becomes key bytes or is passed on.
	 */
	private static final long key = CachedNode.combine(0x073a6769e4376561L, 0x955ef7b4e20a3e3fL, MethodHandles.lookup().lookupClass()).findNext(0xd17264e1329fL);
	/**
	 * Ciphertext table indexed by the real string id; filled once by the static initializer and
	 * read by decryptString.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Plaintext per string id, filled lazily; a null slot means that id has not been decrypted
	 * yet.
	 */
	private static final String[] decryptedCache;
	/**
	 * Maps a boxed thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread
	 * builds these objects once and reuses them.
	 */
	private static final Map threadCipherCache = new HashMap(13);
	static {
		try {
			// Stored through setStrings into the strings field, which main and concatArrays read
			// back through getStrings.
			String[] encryptedData = new String[4];
			setStrings(encryptedData);
			long k = key;
			k = k ^ (0x4a4452ac3b95L);
			Cipher cipher;
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE. The key bytes are k split big-endian: byte i is k
			// shifted left by 8*i, keeping the top eight bits, so 0x0102030405060708 gives 01, 02,
			// ..., 08.
			cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(
				new byte[] { (byte) (k >>> 56), (byte) (k << (8 * 1) >>> 56), (byte) (k << (8 * 2) >>> 56), (byte) (k << (8 * 3) >>> 56), (byte) (k << (8 * 4) >>> 56), (byte) (k << (8 * 5) >>> 56), (byte) (k << (8 * 6) >>> 56), (byte) (k << (8 * 7) >>> 56) }
			)), new IvParameterSpec(new byte[8]));
			// Nine slots, matching decryptedCache and the nine stringSite methods.
			String[] strings = new String[9];
			// Both indexes start at -1 because each is pre-incremented before its first use.
			int x = -1;
			String buffer = "";
			int charCount = "".length();
			// Only the first segment has a fixed length; each later segment's length is read from
			// the character that precedes it.
			int encryptedChar = 32;
			int y = -1;
			boolean lastBuffer = false;
			// every segment after the first is preceded by a character holding its length
			while (true) {
				// After ++y, this takes characters y to y+encryptedChar, turns each into one byte
				// via ISO-8859-1 and decrypts them.
				strings[++x] = bytesToString(cipher.doFinal(buffer.substring(++y, y + encryptedChar).getBytes("ISO-8859-1"))).intern();
				// If characters remain after this segment, the one at y is the next length, and
				// the next ++y steps past it.
				if ((y += encryptedChar) < charCount) {
					encryptedChar = buffer.charAt(y);
					continue;
				}
				// The second buffer has been consumed, so the loop ends.
				if (lastBuffer) {
					break;
				}
				// Switches to the second buffer, whose first segment is 16 long; lastBuffer limits
				// the loop to two passes.
				buffer = "";
				charCount = "".length();
				encryptedChar = 16;
				y = -1;
				lastBuffer = true;
			}
			encryptedStrings = strings;
			decryptedCache = new String[9];
		} catch (Throwable t) {
			// Propagates the original throwable itself rather than a wrapper, so class
			// initialization fails with the real cause.
			throw rethrow(t);
		}
	}
	
	/**
	 * Returns the plaintext for a masked id. The real index is stringId XOR the low 15 bits of k
	 * XOR 3004: with k&0x7fff = 100, passing 3034 gives 3034^100^3004 = 2.
	 */
	private static String decryptString(int stringId, long k) {
		try {
			stringId ^= (int) (k & 0x7fffL) ^ 3004;
			if (decryptedCache[stringId] == null) {
				Object[] cipherTools = null;
				try {
					// The boxed thread id is the map key, so cipher objects are never shared
					// between threads through this map.
					Long threadId = Thread.currentThread().getId();
					cipherTools = (Object[]) threadCipherCache.get(threadId);
					if (cipherTools == null) {
						cipherTools = new Object[3];
						cipherTools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherTools[1] = SecretKeyFactory.getInstance("DES");
						cipherTools[2] = new IvParameterSpec(new byte[8]);
						threadCipherCache.put(threadId, cipherTools);
					}
				} catch (Exception e) {
					// Lookup failures are wrapped with the class name as the message.
					throw new RuntimeException("Start", e);
				}
				byte[] bytes = new byte[8];
				// Same big-endian byte split as the static initializer, but applied to k exactly
				// as passed in.
				for (int i = 0; i < 8; i++) {
					bytes[i] = (byte) (k << i * 8 >>> 56);
				}
				DESKeySpec keySpec = new DESKeySpec(bytes);
				SecretKey key = ((SecretKeyFactory) cipherTools[1]).generateSecret(keySpec);
				((Cipher) cipherTools[0]).init(2, key, (IvParameterSpec) cipherTools[2]);
				// ISO-8859-1 maps each stored character back to exactly one byte, the inverse of
				// how the static initializer stored it.
				bytes = encryptedStrings[stringId].getBytes("ISO-8859-1");
				decryptedCache[stringId] = bytesToString(((Cipher) cipherTools[0]).doFinal(bytes));
			}
			return decryptedCache[stringId];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Decodes a UTF-8-style byte sequence. A lead byte below 192 is copied as one char, so 0x80 to
	 * 0xBF also pass through. 192 to 223 start a two-byte sequence, and 224 and above start a
	 * three-byte sequence only if two bytes follow; otherwise that byte is dropped. j counts the
	 * chars written, and the string is cut to j.
	 */
	private static String bytesToString(byte[] bytes) {
		int j = 0;
		char[] chars = new char[bytes.length];
		for (int i = 0; i < chars.length; i++) {
			int b = 0xFF & bytes[i];
			if (b < 192) {
				chars[j++] = (char) b;
			} else if (b < 224) {
				char c = (char) (b & 0x1F);
				c <<= 6;
				// Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				c |= (char) (bytes[++i] & 0x3F);
				chars[j++] = c;
			} else if (i < bytes.length - 2) {
				char c = (char) (b & 0x0F);
				c <<= 12;
				c |= (char) ((bytes[++i] & 0x3F) << 6);
				// Example: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
				c |= (char) (bytes[++i] & 0x3F);
				chars[j++] = c;
			}
		}
		return new String(chars, 0, j);
	}

	/**
	 * Returns whatever setStrings last stored: the four-element array from the static initializer
	 * unless concatArrays has replaced it.
	 */
	public static String[] getStrings() {
		return strings;
	}

	/**
	 * Has no initializer, so the value stored during the static block is not reset when
	 * initialization reaches this declaration.
	 */
	private static String strings[];

	/**
	 * Returns its argument unchanged so callers can write throw requireError(e).
	 */
	private static FlashyException requireError(FlashyException e) {
		return e;
	}

	/**
	 * Each stringSiteN gets a masked id and a key made from k XOR two constants. Its first call
	 * decrypts, and later calls return the cached string. Index 3 is a plain literal.
	 */
	public static void main(String[] args) {
		long k = key;
		k = k ^ (0x571f4d73e258L);
		String[] _strings = getStrings();
		String[] newArgs = new String[10];
		newArgs[0] = stringSite0(28341, k ^ (0x2390bcd2b939e8ffL ^ 0x1464a553e50b2ebdL));
		newArgs[1] = stringSite1(28172, k ^ (0x76998686661dbb0bL ^ 0x4fce13b13348fdf3L));
		newArgs[2] = stringSite2(25734, k ^ (0x2a7e57ada7dfdbc4L ^ 0x5e5522561c4b17b7L));
		newArgs[3] = "0";
		newArgs[4] = stringSite3(10688, k ^ (0x4f3ad1a32a614cb8L ^ 0x4bd5cd156e83cd89L));
		newArgs[5] = stringSite4(31788, k ^ (0xd98dbaed5a5adf2fL ^ 0xb6deb982ec1a8bf5L));
		newArgs[6] = stringSite5(404, k ^ (0x9f402d0ab0be34fL ^ 0x42313a335492ca24L));
		newArgs[7] = stringSite6(12890, k ^ (0x1d2befc13ec1b295L ^ 0xd07f7bea52283dL));
		newArgs[8] = stringSite7(17060, k ^ (0xdb39bc96c10743cfL ^ 0xfe4f4d0ec2cc2998L));
		newArgs[9] = stringSite8(17122, k ^ (0xea81834af579251bL ^ 0xad9f9a9491c34f09L));
		// The built arguments come first and the caller's follow. The cast holds because
		// Arrays.copyOf keeps newArgs' runtime type String[].
		Main.main((String[]) concatArrays(newArgs, args));
		// _strings was read before the launch, so this checks the state as it was before Main.main
		// ran.
		if (_strings == null) {
			FlowState.setState(FlowState.getState() + 1);
		}
	}

	/**
	 * The result has the first array's runtime type and their combined length. With lengths 10 and
	 * 2, array2 lands at indexes 10 and 11. When FlowState is 0, it also replaces strings with a
	 * fresh two-element array. Both branches return the same array.
	 */
	public static Object[] concatArrays(Object[] array, Object[] array2) {
		long k = key;
		k = k ^ (0x76d5b4c7c7eeL);
		String[] _strings = getStrings();
		Object[] newArray = Arrays.copyOf(array, array.length + array2.length);
		try {
			System.arraycopy(array2, 0, newArray, array.length, array2.length);
			if ((FlowState.getState() == 0)) {
				setStrings(new String[2]);
			} else {
				return newArray;
			}
		} catch (FlashyException _e) {
			throw requireError(_e);
		}
		
		return newArray;
	}
	
	/**
	 * The site's first target collects all call arguments into an Object[] and calls linkString
	 * with the lookup, this same site and the name prepended. explicitCastArguments adapts the
	 * Object result to the requested return type.
	 */
	private static CallSite linkBootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		final MutableCallSite bootstrapCallSite = new MutableCallSite(type);
		try {
			MethodHandle target = MethodHandles.insertArguments(linkStringHandle().asCollector(Object[].class, type.parameterCount()), 0, new Object[] { lookup, bootstrapCallSite, name });
			bootstrapCallSite.setTarget(MethodHandles.explicitCastArguments(target, type));
		} catch (Exception e) {
			throw new RuntimeException("Start" + " : " + name + " : " + type.toString(), e);
		}
		return bootstrapCallSite;
	}
	
	/**
	 * args[0] is the int id and args[1] the long key. After decrypting, the site is retargeted to
	 * a constant that ignores (int, long), so later calls skip both linking and decryption.
	 */
	private static Object linkString(MethodHandles.Lookup callerClass, final MutableCallSite callSite, final String name, final Object[] args) {
		String string = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle constHandle = MethodHandles.constant(String.class, string);
		callSite.setTarget(MethodHandles.dropArguments(constHandle, 0, new Class<?>[] { int.class, long.class }));
		return string;
	}
	
	public static void setStrings(String[] s) {
		strings = s;
	}

	/**
	 * T is inferred as RuntimeException at each call, so the compiler sees no checked exception,
	 * while at run time the original object is thrown unchanged. The return type lets callers
	 * write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Emulated invokedynamic call sites and their lazily resolved handles
	
	private static String stringSite0(int arg0, long arg1) {
		// Cell 0 holds this site's CallSite or the LinkageError from building it. An error is
		// cached too, so every later call rethrows that same error without retrying.
		CallSiteLinkage site = CallSiteLinkage.cells.get(0);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's static type, (int, long) returning String, to equal the
			// target type; the String cast and the parameter types make them match.
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * The shared type of every string site: (int, long) returning String.
	 */
	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
	}

	/**
	 * Cell 1 caches the handle to the bootstrap method. A reflective failure is turned into the
	 * matching LinkageError and cached like any other error.
	 */
	private static MethodHandle linkBootstrapHandle() {
		CallSiteLinkage emulation = CallSiteLinkage.cells.get(1);
		if (emulation == null) {
			try {
				emulation = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Start.class, "", linkBootstrapType()), null);
			}
			catch (ReflectiveOperationException error) {
				emulation = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			}
			catch (LinkageError error) {
				emulation = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) emulation.get();
	}

	private static MethodType linkBootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	/**
	 * Matches linkString's parameters, the form linkBootstrap adapts with asCollector.
	 */
	private static MethodType linkStringType() {
		return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	/**
	 * Same scheme as stringSite0, using cell 2.
	 */
	private static String stringSite1(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(2);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 3.
	 */
	private static String stringSite2(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(3);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 4.
	 */
	private static String stringSite3(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(4);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 5.
	 */
	private static String stringSite4(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(5);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 6.
	 */
	private static String stringSite5(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(6);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 7.
	 */
	private static String stringSite6(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(7);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 8.
	 */
	private static String stringSite7(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(8);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Same scheme, cell 9.
	 */
	private static String stringSite8(int arg0, long arg1) {
		CallSiteLinkage site = CallSiteLinkage.cells.get(9);
		if (site == null) {
			try {
				site = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				site = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Cell 10 caches the handle to linkString, which every site's first target calls.
	 */
	private static MethodHandle linkStringHandle() {
		CallSiteLinkage emulation = CallSiteLinkage.cells.get(10);
		if (emulation == null) {
			try {
				emulation = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(Start.class, "", linkStringType()), null);
			}
			catch (ReflectiveOperationException error) {
				emulation = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
			}
			catch (LinkageError error) {
				emulation = CallSiteLinkage.keep(10, null, error);
			}
		}
		return (MethodHandle) emulation.get();
	}

	/**
	 * Write-once cells with eleven slots: 0 and 2 to 9 for the nine string sites, 1 for the
	 * bootstrap handle and 10 for the linkString handle. Each cell holds either a value or an
	 * error.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int entry, Object value, LinkageError error) {
			// compareAndSet installs only into an empty slot, so under a race the first stored
			// result wins and every caller gets that one back.
			cells.compareAndSet(entry, null, new CallSiteLinkage(value, error));
			return cells.get(entry);
		}

		/**
		 * Rethrows the stored error on every call, so a failed link stays failed.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * args are the lookup, name and type. The result must be a CallSite whose target type
		 * equals args[2]. Errors pass through as they are, and any other throwable becomes a
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle handle, Object... args) {
			try {
				Object result = handle.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Requires a handle with at least two parameters and Lookup first.
		 * identity(args[2]).invoke casts the bootstrap result to that class, and a mismatch ends
		 * up wrapped in BootstrapMethodError.
		 */
		static Object constant(MethodHandle handle, Object... args) {
			try {
				if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Reuses a cause that is already a LinkageError. Otherwise it picks IllegalAccessError,
		 * NoSuchMethodError or NoSuchFieldError by exception type, falling back to
		 * IncompatibleClassChangeError, and chains the original cause or the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				error = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(exception.getMessage());
			}
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		/**
		 * Same unchecked-rethrow form as rethrow: the original throwable escapes unwrapped.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}
}
