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
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	private static final long key = CachedNode.combine(0xa65fb76c50c38400L ^ 0x6d25d0f69e6134ceL,
			0xab4ad0e746db8c85L ^ 0x2ea2730078282a74L, MethodHandles.lookup().lookupClass())
			.findNext(0x69cd4865dea0b58aL ^ 0x69cd7fac2d67b78dL);

	private static final Map cache = new HashMap<>(13);

	private static final Pattern pattern;

	private static final String[] encryptedStrings;

	private static boolean assertionsOff;

	private static final String[] decryptedCache;

	static {

		try {
			long salt = key ^ (0xed74d5eac97b61e2L ^ 0xed74e07c8c0b1d85L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {
							(byte) (salt >>> 56), (byte) (salt << 1 * 8 >>> 56), (byte) (salt << 2 * 8 >>> 56),
							(byte) (salt << 3 * 8 >>> 56), (byte) (salt << 4 * 8 >>> 56), (byte) (salt << 5 * 8 >>> 56),
							(byte) (salt << 6 * 8 >>> 56), (byte) (salt << 7 * 8 >>> 56) })),
					new IvParameterSpec(new byte[8]));

			String[] strings = new String[2];
			int index = 0;
			String data = "";
			int length = data.length();
			int chunkLength = 40;
			int position = -1;
			// Every chunk after the first is preceded by a character holding its length.
			while (true) {
				position++;
				String chunk = data.substring(position, position + chunkLength);
				if (assertionsOff) {
					throw null;
				}
				String v = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsOff) {
					throw null;
				}
				strings[index++] = v;
				if ((position += chunkLength) >= length) {
					break;
				}
				chunkLength = data.charAt(position);
				if (assertionsOff) {
					throw null;
				}
			}
			encryptedStrings = strings;
			decryptedCache = new String[2];
			if (assertionsOff) {
				throw null;
			}
			pattern = Pattern.compile(bootstrapX(0x6222, 0x49be3de80ab1e58dL ^ 0x2f6f0e7e420ce100L ^ salt));
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	private static final String decodeChars(byte[] bytes) {

		int n = bytes.length, c, offset = 0, i = 0;

		char[] chars = new char[n];

		for (; i < n; i++) {
			if ((c = bytes[i] & 0xFF) < 0xC0) {
				chars[offset++] = (char) c;
				if (assertionsOff) {
					throw null;
				}
			} else if (c < 0xE0) {
				char c2 = (char) ((c & 0x1F) << 6);
				i++;

				chars[offset++] = (char) (c2 | (char) (bytes[i] & 0x3F));
				if (assertionsOff) {
					throw null;
				}
			} else if (i < n - 2) {
				char c2 = (char) ((c & 0x0F) << 12);
				char c3 = (char) (c2 | (char) (bytes[++i] & 0x3F) << 6);
				chars[offset++] = (char) (c3 | (char) (bytes[++i] & 0x3F));
			}
			if (assertionsOff) {
				throw null;
			}
		}
		return new String(chars, 0, offset);
	}

	public static String removeMatches(String s) {
		return pattern.matcher(s).replaceAll("");

	}

	private static String decryptSite(final int lineNumber, long xorSeed) {
		try {
			int id = lineNumber ^ (int) (xorSeed & 0x7FFF) ^ 0x5B09;

			if (decryptedCache[id] == null) {

				// Cipher objects are cached per thread.
				Object[] tuple;
				try {
					Long threadId = Thread.currentThread().getId();

					tuple = (Object[]) cache.get(threadId);
					if (tuple == null) {
						cache.put(threadId, tuple = new Object[] {
								Cipher.getInstance("DES/CBC/PKCS5Padding"),
								SecretKeyFactory.getInstance("DES"),
								new IvParameterSpec(new byte[8]) });
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/AN", e);
				}

				DESKeySpec keySpec = new DESKeySpec(new byte[] { (byte) (xorSeed >>> 56),
						(byte) (xorSeed << 1 * 8 >>> 56), (byte) (xorSeed << 2 * 8 >>> 56),
						(byte) (xorSeed << 3 * 8 >>> 56), (byte) (xorSeed << 4 * 8 >>> 56),
						(byte) (xorSeed << 5 * 8 >>> 56), (byte) (xorSeed << 6 * 8 >>> 56),
						(byte) (xorSeed << 7 * 8 >>> 56) });
				SecretKey secretKey = ((SecretKeyFactory) tuple[1]).generateSecret(keySpec);
				((Cipher) tuple[0]).init(Cipher.DECRYPT_MODE, secretKey,
						(IvParameterSpec) tuple[2]);
				byte[] contents = encryptedStrings[id].getBytes("ISO-8859-1");
				String s = decodeChars(((Cipher) tuple[0]).doFinal(contents));
				decryptedCache[id] = s;
			}
			return decryptedCache[id];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	// Bootstrap target: decrypts the string once, then binds the call site to the result.
	private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name,
			Object[] args) {
		String value = decryptSite(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[] { int.class, long.class }));
		return value;
	}

	// Formats a tick count (20 ticks per second) as minutes and seconds.
	public static String formatTicks(int ticks) {
		long mask = key ^ (0x6a75c4b92685f2e1L ^ 0x6a75cf05484ef341L);
		int totalSeconds = ticks / 20;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		if (seconds < 10) {
			String s = minutes + decryptSiteLinked(0x7AF6, 0x6e820eaf530b86a3L ^ 0x3214e48d14f6e73cL ^ mask)
					+ seconds;
			if (assertionsOff) {
				throw null;
			}
			return s;
		}
		return minutes + ":" + seconds;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Lazily linked call sites, one per slot; a failed link is kept and thrown again on use.
	private static final class CallSiteS {
		static final AtomicReferenceArray<CallSiteS> CACHE = new AtomicReferenceArray<>(4);

		final Object inner;

		final LinkageError error;

		CallSiteS(Object inner, LinkageError error) {
			this.inner = inner;
			this.error = error;
		}

		static CallSiteS getSite(int id, Object inner, LinkageError error) {
			CACHE.compareAndSet(id, null, new CallSiteS(inner, error));
			return CACHE.get(id);

		}

		Object task() {
			if (error != null) {
				throw error;
			} else {
				return inner;
			}
		}

		static Object site(MethodHandle b, Object... args) {
			try {
				Object result = b.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!(((CallSite) result).getTarget().type().equals(args[2]))) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle b, Object... args) {
			try {

				if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(b.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError mapException(ReflectiveOperationException x) {

			if (x.getCause() instanceof LinkageError) {
				return (LinkageError) x.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(x.getMessage());
			if (x instanceof IllegalAccessException) {
				error = new IllegalAccessError(x.getMessage());
			}
			if (x instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(x.getMessage());
			}
			if (x instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(x.getMessage());
			}
			error.initCause(x.getCause() == null ? x : x.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException throwException(Throwable t) throws T {
			throw (T) t;
		}

	}

	private static CallSite bsm(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);

		try {
			MethodHandle CONSTANT = constant();

			MethodHandle target = CONSTANT.asCollector(Object[].class, type.parameterCount());

			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0,
					new Object[] { lookup, callSite, name }), type));
		} catch (Exception e) {

			throw new RuntimeException("flashy/AN" + " : " + name + " : " + type.toString(), e);
		}

		if (assertionsOff) {
			throw null;
		}
		return callSite;
	}

	private static MethodType twoArgMetaFactoryType() {
		return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
	}

	private static MethodType decryptStringType() {
		return MethodType.methodType(String.class, int.class, long.class);
	}

	private static MethodType bootstrapConstantType() {
		return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class);
	}

	private static String bootstrapX(int lineNumber, long xorSeed) {

		CallSiteS cs = CallSiteS.CACHE.get(0);

		if (cs == null) {
			CallSiteS l = null;
			try {
				l = CallSiteS.getSite(0, CallSiteS.site(bootstrap(), MethodHandles.lookup(), "",
						decryptStringType()), null);
			} catch (LinkageError error) {

				l = CallSiteS.getSite(0, null, error);
			}
			cs = l;
		}

		try {
			return (String) ((CallSite) cs.task()).getTarget().invokeExact(lineNumber, xorSeed);
		} catch (Throwable throwable) {

			throw CallSiteS.throwException(throwable);
		}
	}

	private static MethodHandle bootstrap() {

		CallSiteS cs = CallSiteS.CACHE.get(1);

		if (cs == null) {
			CallSiteS l = null;
			try {
				l = CallSiteS.getSite(1,
						MethodHandles.lookup().findStatic(StringUtil.class, "", twoArgMetaFactoryType()),
						null);
			} catch (java.lang.ReflectiveOperationException e) {

				l = CallSiteS.getSite(1, null, CallSiteS.mapException(e));
			} catch (LinkageError error) {

				l = CallSiteS.getSite(1, null, error);
			}
			cs = l;
		}

		return (MethodHandle) cs.task();
	}

	private static MethodHandle constant() {

		CallSiteS cs = CallSiteS.CACHE.get(2);

		if (cs == null) {
			CallSiteS l = null;
			try {
				l = CallSiteS.getSite(2,
						MethodHandles.lookup().findStatic(StringUtil.class, "", bootstrapConstantType()),
						null);
			} catch (java.lang.ReflectiveOperationException e) {

				l = CallSiteS.getSite(2, null, CallSiteS.mapException(e));
			} catch (LinkageError error) {

				l = CallSiteS.getSite(2, null, error);
			}
			cs = l;
		}

		return (MethodHandle) cs.task();
	}

	private static String decryptSiteLinked(final int lineNumber, long xorSeed) {

		CallSiteS cs = CallSiteS.CACHE.get(3);

		if (cs == null) {
			CallSiteS l = null;
			try {
				l = CallSiteS.getSite(3, CallSiteS.site(bootstrap(), MethodHandles.lookup(), "", decryptStringType()),
						null);
			} catch (LinkageError error) {
				l = CallSiteS.getSite(3, null, error);
			}
			cs = l;
		}

		try {
			return (String) ((CallSite) cs.task()).getTarget().invokeExact(lineNumber, xorSeed);
		} catch (Throwable throwable) {
			throw CallSiteS.throwException(throwable);
		}
	}

}
