/*
 * Builds a text report of JVM heap use: call reads Runtime's free, total and max memory, converts
 * each to mebibytes by integer division, and joins raw and converted figures with label strings.
 * Those labels are held DES-encrypted in a static table that the static initializer fills. Each
 * stringSite method resolves a MutableCallSite once. On the first call through that site,
 * bootstrapConstant decrypts the text via decryptString and rebinds the site to return it as a
 * constant. Resolved sites and handles live in the shared CallLinkage cells array, so later calls
 * skip resolution.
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

/**
 * Callable whose result is the heap summary; owner is stored, but call does not read it.
 */
class MemoryReport implements Callable {
	
	final ErrorReport owner;
	
	MemoryReport(ErrorReport owner) {
		this.owner = owner;
	}
	
	@Override
	public String call() {
		// Every stringSite seed below is a literal XORed with this per-call key, so changing
		// cipherKey changes every seed.
		long key = cipherKey ^ 0x6fd8e7131506L;
		Runtime runtime = Runtime.getRuntime();
		long max = runtime.maxMemory();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		
		// Integer division truncates: 1572864000 bytes gives 1536000 and then 1500, while 1048575
		// bytes gives 0.
		long maxM = max / 1024L / 1024L;
		long totalM = total / 1024L / 1024L;
		long freeM = free / 1024L / 1024L;
		
		// Appends free, freeM, total, totalM, max and maxM in that order, each followed by a
		// label. stringSite4 and stringSite2 get the same index and seed, so decryptString maps
		// them to the same slot.
		return new StringBuilder().append(free).append(stringSite6(23495, 0x45961602396e0a49L ^ key)).append(freeM).append(stringSite5(25111, 0x601912e879d93398L ^ key)).append(total).append(stringSite4(18945, 0x7b5dde6c3f9b1b8bL ^ key)).append(totalM).append(stringSite3(30372, 0x1c5a00da81f5272fL ^ key)).append(max).append(stringSite2(18945, 0x7b5dde6c3f9b1b8bL ^ key)).append(maxM).append(stringSite1(2146, 0x4f7d0e3b94c259ebL ^ key)).toString();
	}
	
	
	
	/**
	 * Root key for the static table and for call-time seeds. This field initializer comes before
	 * the static block in the source, so it is set before that block reads it.
	 */
	private static final long cipherKey = KeyDeriver.derive(0xb4079594dfa8ced8L, 0xb1faa248c245f1fdL, MethodHandles.lookup().lookupClass()).derive(0x5a12bba846a1L);
	/**
	 * Never assigned, so it stays false and the guarded throw null branches do not run.
	 */
	private static boolean assertionsOff;
	/**
	 * Ciphertext entries in the order the static block reads them; decryptString indexes this
	 * table by slot.
	 */
	private static final String[] strings;
	/**
	 * Set from stringSite0 at the end of the static block; call does not read it.
	 */
	private static final String label;
	/**
	 * Maps a thread id to that thread's Cipher, key factory and IV, because a Cipher keeps state
	 * between init and doFinal.
	 */
	private static final Map threadCiphers;
	/**
	 * Cache parallel to strings; a null slot means that entry has not been decrypted yet.
	 */
	private static final String[] decodedStrings;
	// Decodes modified UTF-8 bytes into a string.
	private static String decodeUtf8(byte[] key) {
		int p0 = 0;
		int max = key.length;
		char[] p1 = new char[max];
		for (int p2 = 0; p2 < max; ++p2) {
			int p3 = 0xff & key[p2];
			// A byte below 0xc0 becomes one char, so a continuation byte standing alone passes
			// through unchanged.
			if (p3 < 0xc0) {
				p1[p0++] = (char)p3;
				if (assertionsOff) {
					throw null;
				}
			} else if (p3 < 0xe0) {
				// Two-byte form: 0xc3 0xa9 gives (0x03<<6)|0x29 = 0xe9.
				p1[p0++] = (char)((char)((char)(p3 & 0x1f) << 6) | (char)(key[++p2] & 0x3f));
				if (assertionsOff) {
					throw null;
				}
			} else if (p2 < max - 2) {
				char high = (char)((char)(p3 & 0x0f) << 12);
				char middle = (char)(high | (char)(key[++p2] & 0x3f) << 6);
				p1[p0++] = (char)(middle | (char)(key[++p2] & 0x3f));
			}
			if (assertionsOff) {
				throw null;
			}
		}
		// p0 counts chars written, and that count never exceeds the byte count, so the array sized
		// to the input always fits.
		return new String(p1, 0, p0);
	}
	/**
	 * Decrypts the string for args[0] and args[1], then retargets the site to a constant handle
	 * that ignores the int and long arguments. Later calls therefore return the value without
	 * decrypting again.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}
	/**
	 * Builds a site of the requested type whose first target collects its arguments into an
	 * Object[]. It forwards them, with lookup, site and name prepended, to a handle shaped like
	 * bootstrapConstant.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			// explicitCastArguments turns the Object return into the site's String return, so
			// invokeExact in the stringSite methods matches the type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			// The message carries the site name and type, so the site that failed can be
			// identified.
			throw new RuntimeException(new StringBuilder().append("flashy/oe$5").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (assertionsOff) {
			throw null;
		}
		return site;
	}
	static {
		try {
			threadCiphers = new HashMap(13);
			// The static table has its own key, derived from cipherKey with a different constant
			// than the call-time seeds.
			long key = cipherKey ^ 0x3408d3246b5fL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Packs the long big-endian: byte i is (key << 8i) >>> 56, so 0x0102030405060708 gives
			// bytes 01 to 08.
			keyBytes[0] = (byte) (key >>> 56);
			int keyIndex = 1;
			while (keyIndex < 8) {
				keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
				keyIndex++;
				if (assertionsOff) {
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] dst = new String[6];
			int index = 0;
			String dataStr = "";
			int dataStrLen = dataStr.length();
			// dataOff is the length of the next entry; the first entry of each blob is 32 chars
			// long.
			int dataOff = 32;
			int pos = -1;
			// Walks two packed blobs of encrypted entries; after the first entry of a blob,
			// each entry is preceded by a char holding its length.
			outer: while (true) {
				pos++;
				String src = dataStr.substring(pos, pos + dataOff);
				int phase = -1;
				if (assertionsOff) {
					throw null;
				}
				do {
					// ISO-8859-1 maps each char from 0 to 255 to one byte, which turns the stored
					// chars back into ciphertext bytes.
					String decoded = decodeUtf8(cipher.doFinal(src.getBytes("ISO-8859-1"))).intern();
					// Phase -1 reads the first blob through the default branch, which switches to
					// the second blob when the first is used up. Phase 0 reads the second blob and
					// ends the loop.
					switch (phase) {
						case 0:
							dst[index++] = decoded;
							if ((pos += dataOff) < dataStrLen) {
								dataOff = dataStr.charAt(pos);
								if (assertionsOff) {
									throw null;
								}
								break;
							}
							// The table is published only after both blobs are read. The empty
							// cache is created before label is resolved, because stringSite0
							// reaches decryptString, which reads both arrays.
							strings = dst;
							decodedStrings = new String[6];
							label = stringSite0(110, 0x27b4fd82267d2fbfL ^ key);
							if (assertionsOff) {
								throw null;
							}
							break outer;
						default:
							dst[index++] = decoded;
							if ((pos += dataOff) < dataStrLen) {
								dataOff = dataStr.charAt(pos);
								if (assertionsOff) {
									throw null;
								}
								continue outer;
							}
							dataStr = "";
							dataStrLen = dataStr.length();
							dataOff = 32;
							pos = -1;
							break;
					}
					pos++;
					src = dataStr.substring(pos, pos + dataOff);
					phase = 0;
				} while (!assertionsOff);
				throw null;
			}
		} catch (Throwable thrown) {
			// Throws the original throwable without a checked declaration; the JVM then reports it
			// as a class-initialization failure.
			throw rethrow(thrown);
		}
	}
	
	// Decrypts and caches the string stored at the slot derived from the index and seed.
	private static String decryptString(int index, long seed) {
		try {
			// Worked case: index 3048 with a seed whose low 16 bits are 0 gives 3048^0^3050 = 2.
			// The slot must fall in 0 to 5 to index the six-entry arrays.
			int slot = index ^ (int) (seed & 0xffffL) ^ 3050;
			if (decodedStrings[slot] == null) {
				Object[] state;
				lookup: {
					try {
						// Creates a new state triple only on a thread's first call, then reuses it
						// under that thread's id.
						Long threadId = Thread.currentThread().getId();
						state = (Object[]) threadCiphers.get(threadId);
						if (state != null) {
							break lookup;
						}
						state = new Object[3];
						state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[1] = SecretKeyFactory.getInstance("DES");
						state[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, state);
					} catch (Exception e) {
						throw new RuntimeException("flashy/oe$5", e);
					}
					if (assertionsOff) {
						throw null;
					}
				}
				// The seed itself becomes the DES key, packed big-endian like the static key.
				byte[] key = new byte[8];
				key[0] = (byte) (seed >>> 56);
				int keyIndex = 1;
				while (keyIndex < 8) {
					key[keyIndex] = (byte) (seed << keyIndex * 8 >>> 56);
					keyIndex++;
					if (assertionsOff) {
						throw null;
					}
				}
				DESKeySpec dks = new DESKeySpec(key);
				// The thread's cipher is re-initialised with this key on each miss, so one Cipher
				// serves every slot.
				SecretKey k = ((SecretKeyFactory) state[1]).generateSecret(dks);
				((Cipher) state[0]).init(Cipher.DECRYPT_MODE, k, (IvParameterSpec) state[2]);
				byte[] bytes = strings[slot].getBytes("ISO-8859-1");
				// Once a slot is filled, later calls return it without touching the cipher.
				decodedStrings[slot] = decodeUtf8(((Cipher) state[0]).doFinal(bytes));
			}
			return decodedStrings[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	/**
	 * Throws the given throwable as unchecked. The RuntimeException return type lets callers write
	 * throw rethrow(x), so the compiler sees that path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	/**
	 * Looks up a static MemoryReport handle of bootstrapType's shape once and keeps it in cell 1.
	 * A failed lookup is stored as a LinkageError that get rethrows on every later call.
	 */
	private static MethodHandle bootstrapHandle() {
		CallLinkage f = CallLinkage.cells.get(1);
		if (f == null) {
			try {
				Object value = MethodHandles.lookup().findStatic(MemoryReport.class, "", bootstrapType());
				f = CallLinkage.keep(1, value, (LinkageError) null);
			} catch (ReflectiveOperationException error) {
				f = CallLinkage.keep(1, (Object) null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				f = CallLinkage.keep(1, (Object) null, error);
			}
		}
		return (MethodHandle)f.get();
	}
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}
	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class[]{int.class, long.class});
	}
	/**
	 * Same pattern as bootstrapHandle, using cell 2 and the shape of bootstrapConstant.
	 */
	private static MethodHandle constantBootstrapHandle() {
		CallLinkage f = CallLinkage.cells.get(2);
		if (f == null) {
			try {
				Object value = MethodHandles.lookup().findStatic(MemoryReport.class, "", constantBootstrapType());
				f = CallLinkage.keep(2, value, (LinkageError) null);
			} catch (ReflectiveOperationException error) {
				f = CallLinkage.keep(2, (Object) null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				f = CallLinkage.keep(2, (Object) null, error);
			}
		}
		return (MethodHandle)f.get();
	}
	private static MethodType constantBootstrapType() {
		return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}
	/**
	 * Each stringSite method uses its own cell: 0, then 3 to 8. The first call builds a site
	 * through CallLinkage.site and keeps it. Every call then invokes the site's current target,
	 * which returns the cached string once bootstrapConstant has run.
	 */
	private static String stringSite0(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(0);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(0, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(0, (Object) null, error);
			}
		}
		try {
			// invokeExact needs the exact (int,long)String type, which the String cast and
			// primitive arguments supply.
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	/**
	 * Same as stringSite0, using cell 3.
	 */
	private static String stringSite1(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(3);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(3, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(3, (Object) null, error);
			}
		}
		try {
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	private static String stringSite2(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(4);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(4, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(4, (Object) null, error);
			}
		}
		try {
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	private static String stringSite3(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(5);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(5, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(5, (Object) null, error);
			}
		}
		try {
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	private static String stringSite4(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(6);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(6, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(6, (Object) null, error);
			}
		}
		try {
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	private static String stringSite5(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(7);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(7, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(7, (Object) null, error);
			}
		}
		try {
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	/**
	 * Same as stringSite0, using cell 8.
	 */
	private static String stringSite6(int p0, long p1) {
		CallLinkage f = CallLinkage.cells.get(8);
		if (f == null) {
			try {
				Object value = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				f = CallLinkage.keep(8, value, (LinkageError) null);
			} catch (LinkageError error) {
				f = CallLinkage.keep(8, (Object) null, error);
			}
		}
		try {
			return (String) ((CallSite) f.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}
	/**
	 * Holds either a resolved value or the LinkageError raised while resolving it, one per cell
	 * index.
	 */
	private static final class CallLinkage {
		
		/**
		 * Nine cells: 0 and 3 to 8 hold call sites, 1 and 2 hold bootstrap handles.
		 */
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(9);
		final Object value;
		final LinkageError error;
		
		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
			
		}
		
		static CallLinkage keep(int n, Object x, LinkageError error) {
			// compareAndSet keeps the first result stored. A thread that loses the race returns
			// the winner's entry, so every caller sees one value per cell.
			cells.compareAndSet(n, null, new CallLinkage(x, error));
			return (CallLinkage) cells.get(n);
		}
		
		Object get() {
			// A stored failure is rethrown on each access instead of retrying the resolution.
			if (error != null) throw this.error;
			return value;
		}
		
		/**
		 * Calls the bootstrap with lookup, name and type, and requires a CallSite whose target
		 * type equals args[2]. Errors pass through unchanged; other throwables are wrapped in
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle boot, Object... args) {
			try {
				Object callsite = boot.invokeWithArguments(args);
				if (!(callsite instanceof CallSite)) throw new ClassCastException();
				if (!(((CallSite) callsite).getTarget().type().equals(args[2]))) throw new WrongMethodTypeException();
				return (CallSite) callsite;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
		
		static Object constant(MethodHandle boot, Object... args) {
			try {
				if (boot.type().parameterCount() < 2 ||
						boot.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class) args[2]).invoke(boot.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
		
		/**
		 * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
		 * NoSuchField exceptions map to their Error forms and anything else to
		 * IncompatibleClassChangeError, with the cause attached.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError)
				return (LinkageError) ex.getCause();
			LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				err = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				err = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				err = new NoSuchFieldError(ex.getMessage());
			}
			err.initCause(ex.getCause() != null ? ex.getCause() : ex);
			return err;
		}
		
		/**
		 * Same unchecked rethrow as rethrow, used by the stringSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
			throw (T) x;
		}
		
	}
}
