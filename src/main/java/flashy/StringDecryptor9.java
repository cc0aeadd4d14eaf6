/*
 * Combines a running cost counter with a table of DES-encrypted strings. The static initializer
 * turns a class-derived key into DES key bytes, decrypts the embedded length-prefixed chunks into
 * the strings table, and creates INSTANCE. lookupString later decrypts a table entry again under a
 * key taken from its long argument and caches the result per index. boot and bootstrap wrap that
 * lookup in a MutableCallSite that returns a constant string after its first call, and linkString0
 * and linkString1 reach such call sites lazily through the Linkage cells so that tick can build
 * its limit message.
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

public class StringDecryptor9 {

	private static final String[] strings;
	private long elapsed;

	private static final long key = KeyDeriver.forClass(
			0x6233c99a88c300c6L ^ 0xd0ca9fb558e58c7cL,
			0xe6bc0364e9fcd28cL ^ 0x3686d16541835e74L,
			MethodHandles.lookup().lookupClass()).derive(
			0x742203cc1003cc2bL ^ 0x742280b94f31cd21L);
	private static final String[] cache;
	
	public static final StringDecryptor9 INSTANCE;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a thread reuses its
	 * own stateful Cipher between init and doFinal.
	 */
	private static final Map cipherParams;
	private final long limit;

	static {
		cipherParams = new HashMap(13);
		try {
			long sk = 0x2284c65980d2075L ^ 0x2281407bdc91bd4L ^ key;
			Cipher strings_cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory strings_factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the long big-endian: for j = 1 the shift left by 8 moves the second-highest
			// byte to the top, and the shift right by 56 extracts it.
			keyBytes[0] = (byte) (sk >>> 56);
			for (int j = 1; j < 8; ++j) {
				keyBytes[j] = (byte) (sk << j * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE.
			strings_cipher.init(2,
					strings_factory.generateSecret(
							new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			int strings_index = 0;
			strings = new String[2];
			String encoded = "";
			int length = encoded.length();
			// each chunk after the first is prefixed by its length
			int chunk = 56;
			// Starting at -1 makes the first increment land on 0; on later passes the increment
			// steps over the length character read at the end of the loop, e.g. after the first
			// 56-character chunk pos is 56, chunk becomes charAt(56), and the next chunk begins at
			// 57.
			int pos = -1;
			while (true) {
				pos++;
				String raw = encoded.substring(pos, pos + chunk);

				strings[strings_index++] = decodeBytes(
						strings_cipher.doFinal(raw
								.getBytes("ISO-8859-1"))
						).intern();
				if ((pos += chunk) >= length) {
					break;
				}
				chunk = encoded.charAt(pos);
			}
			cache = new String[2];
			INSTANCE = new StringDecryptor9$1(0xfb43504b9ab56182L ^ 0xfb43504b9ab56182L);
		} catch (Throwable s) {
			throw t0(s);
		}
	}

	/**
	 * Decodes UTF-8-style bytes: values below 0xC0 become chars directly, 0xC0 to 0xDF start a
	 * two-byte sequence, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9, and higher values take three
	 * bytes when at least two remain, otherwise that byte is dropped.
	 */
	private static String decodeBytes(byte[] c) {
	
		int o = 0;
		int z = c.length;
		char[] cs = new char[z];
		for (int i = 0; i < z;) {
			int a = c[i] & 0xFF;
			if (a < 0xC0) {
				cs[o++] = (char) a;
			} else if (a < 0xE0) {
				cs[o++] = (char) (((a & 0x1F) << 6) | (c[++i] & 0x3F));
			} else if (i < z - 2) {
				cs[o++] = (char) (((a & 0xF) << 12) | ((c[++i] & 0x3F) << 6) | (c[++i] & 0x3F));
			}
			++i;
		}
		return new String(cs, 0, o);
	}

	/**
	 * uu holds the call's int and long arguments; once the target is set to a constant that drops
	 * both, later calls at this site skip decryption entirely.
	 */
	private static Object boot(MethodHandles.Lookup caller,
			MutableCallSite callsite, 
			String methodName, 
			Object[] uu) {
		String decodedString = lookupString(((Integer) uu[0]).intValue(),
				((Long) uu[1]).longValue());
		MethodHandle dynamicString = MethodHandles.constant(String.class,
				decodedString);
		MethodHandle target = MethodHandles.dropArguments(dynamicString, 0,
				new Class[] { Integer.TYPE, Long.TYPE });
		callsite.setTarget(target);
		return decodedString;
	}

	// adds delta / 8 to the running total and fails once it exceeds the limit
	public void tick(long delta)
	{
		long seed = key ^ (0x46d316b0e748f713L ^ 0x46d3438cc5227d0dL);
		
		try
		{
			elapsed += delta / (0xabc35506f6dff96cL ^ 0xabc35506f6dff964L);
			if (elapsed > limit) {
				// The message is two looked-up strings interleaved with the current total and the
				// limit.
				throw new RuntimeException(new StringBuilder(linkString1(8615, 0x9c28d5448a4e87baL ^ 0xface159b00f2b270L ^ seed)).append(elapsed).append(linkString0(6708, 0xada11f9367b5b313L ^ 0x9adbdc41cea23d4bL ^ seed)).append(limit).toString());
			}
		} 		
		catch (RuntimeException re) {
			// xx returns the exception unchanged, so it is rethrown as is.
			throw xx(re);
		}
	}

	private static String lookupString(int arg0, long arg1) {
		try {
			// The mixed index must fall inside the strings and cache arrays, which hold two
			// entries; any other value throws ArrayIndexOutOfBoundsException, which t0 rethrows.
			int index = arg0 ^ (int) (arg1 & (0xd9b56b9d1a29a709L ^ 0xd9b56b9d1a29d8f6L)) ^ 0x520;
			if (cache[index] == null) {
				Object[] params;

				try {					
					Long threadId = Thread.currentThread().getId();
					params = (Object[]) cipherParams.get(threadId);
					if (params == null) {
						params = new Object[3];
						params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						params[1] = SecretKeyFactory.getInstance("DES");
						params[2] = new IvParameterSpec(new byte[8]);
						cipherParams.put(threadId, params);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/uB", e);
				}
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (arg1 >>> 56);
				for (int j = 1; j < 8; ++j) {
					keyBytes[j] = (byte) (arg1 << j * 8 >>> 56);
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey sk = ((SecretKeyFactory) params[1])
						.generateSecret(keySpec);
				((Cipher) params[0]).init(2, sk, (IvParameterSpec) params[2]);
				byte[] encoded = strings[index].getBytes("ISO-8859-1");
				byte[] result = ((Cipher) params[0]).doFinal(encoded);
				
				cache[index] = decodeBytes(result);
			}
			
			return cache[index];
		} 
		catch (Throwable th) {
			throw t0(th);
		}
	}
	
	/**
	 * Collects the call's arguments into an Object[] and prepends the lookup, the call site itself
	 * and the name, so boot can retarget the very site that invoked it; explicitCastArguments
	 * adapts the handle to methodType.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup,
			String methodName, MethodType methodType) {
		MutableCallSite result = new MutableCallSite(methodType);
		try {
			MethodHandle bootstrapTarget = bootHandle().asCollector(Object[].class,
					methodType.parameterCount());
			result.setTarget(MethodHandles.explicitCastArguments(
					(MethodHandle) MethodHandles.insertArguments(
							bootstrapTarget, 0, new Object[] { lookup, result,
									methodName }), methodType));
		} catch (Exception e) {
			throw new RuntimeException("flashy/uB"
										+ " : " + methodName + " : "
										+ methodType.toString(), e);
		}
		return result;
	}

	public StringDecryptor9(long limit) {
		this.limit = limit;
	}

	/**
	 * The unchecked generic cast lets any Throwable, checked or not, escape undeclared; it never
	 * returns, and callers write throw t0(x) only to satisfy the compiler.
	 */
	private static <T extends Throwable> RuntimeException t0(Throwable t) throws T {
		throw (T) t;
	}
	
	private static RuntimeException xx(RuntimeException re) {
		return re;
	}
	

	/**
	 * Memoises either a resolved value or its LinkageError in one of four cells: 0 and 2 hold the
	 * call sites for linkString0 and linkString1, 1 the bootstrap handle, 3 the boot handle.
	 * compareAndSet in keep means the first stored result wins and every racing thread gets that
	 * same one.
	 */
	private static final class Linkage {

		static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
		final Object value;
		final LinkageError error;

		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return (Linkage) cells.get(index);
		}

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Accepts only a CallSite whose target type equals arguments[2], the requested MethodType;
		 * other Errors pass through and any other Throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle method, Object... arguments) {
			try {
				Object site = method.invokeWithArguments(arguments);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) site).getTarget().type()
						.equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires at least two parameters with a Lookup first, then casts the handle's result
		 * through identity on the class given in arguments[2].
		 */
		static Object constant(MethodHandle method, Object... arguments) {
			try {
				if (method.type().parameterCount() < 2
						|| method.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class) arguments[2]).invoke(
						method.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the default
		 * IncompatibleClassChangeError is replaced by the error matching the reflective
		 * exception's type.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(
					e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
			throw (T) th;
		}
	}


	private static String linkString0(int arg0, long arg1) {
		Linkage site = (Linkage) Linkage.cells.get(0);
		if (site == null) {
			try {
				site = Linkage.keep(0, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", lookupType()), null);
			} catch (LinkageError e) {
				// The failure is cached as well, so later calls rethrow the same error from get
				// without retrying resolution.
				site = Linkage.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the exact (int, long) to String type, which lookupType supplies
			// and site has already checked.
			return (String) ((CallSite) site.get()).getTarget().invokeExact(
					arg0, arg1);
		} catch (Throwable th) {
			throw Linkage.pass(th);
		}
	}

	private static String linkString1(int arg0, long arg1) {
		Linkage site = (Linkage) Linkage.cells.get(2);
		if (site == null) {
			try {
				site = Linkage.keep(2, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "", lookupType()), null);
			} catch (LinkageError e) {
				site = Linkage.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) site.get()).getTarget().invokeExact(
					arg0, arg1);
		} catch (Throwable th) {
			throw Linkage.pass(th);
		}
	}

	/**
	 * The looked-up signature, given by bootstrapConstantType, matches boot's parameter list;
	 * asCollector in bootstrap depends on its trailing Object[].
	 */
	private static MethodHandle bootHandle() {
		Linkage handle = (Linkage) Linkage.cells.get(3);
		if (handle == null) {
			try {
				handle = Linkage.keep(3,
						MethodHandles.lookup().findStatic(
								StringDecryptor9.class, "",
								bootstrapConstantType()), null);
			} catch (ReflectiveOperationException e) {
				handle = Linkage.keep(3, null, Linkage.failure(e));
			} catch (LinkageError e) {
				handle = Linkage.keep(3, null, e);
			}
		}
		return (MethodHandle) handle.get();
	}



	private static MethodHandle bootstrapHandle() {
		Linkage handle = (Linkage) Linkage.cells.get(1);
		if (handle == null) {
			try {
				handle = Linkage.keep(1,
						MethodHandles.lookup().findStatic(
								StringDecryptor9.class, "",
								bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				handle = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				handle = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) handle.get();
	}

	private static MethodType bootstrapType() {

		return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
	}

	private static MethodType bootstrapConstantType() {
		return MethodType.methodType(Object.class, MethodHandles.Lookup.class,
				MutableCallSite.class, String.class, Object[].class);
	}

	private static MethodType lookupType() {
		return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
	}
}
