/*
 * Registers a command that gives each LabeledElement held in the client's timer entries a random
 * colour, and prints a decoded message if reading those entries throws. The command's strings come
 * through decodeFirst, decodeSecond and decodeThird. Each of these links a MutableCallSite through
 * bootstrap on first use. That call site's first call runs bootstrapTarget, which DES-decrypts the
 * string by id and rebinds the site to a constant. LinkageCell stores the linked sites and handles
 * in a five-slot atomic array, shared by all threads.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RainbowColorizer extends Command {

	/**
	 * Source of the hue and saturation picked in apply for each element.
	 */
	private Random random = new Random();

	/**
	 * Base seed that every key and string id in this class is XORed against, so all decoding
	 * depends on this one value.
	 */
	private static final long cipherSeed = CachedNode.combine(0x94cf51fbe620203aL ^ 0xa47106f02733e3ceL, 0x95a037aab535b34cL ^ 0x6e9d220408279319L, MethodHandles.lookup().lookupClass()).findNext(0x7e526ec25f9474f2L ^ 0x7e52fd8bf256a366L);
	/**
	 * Lazily filled cache of final strings, indexed by the resolved id; a slot stays null until
	 * decryptString first fills it.
	 */
	private static final String[] decryptedStrings;
	/**
	 * When true, every guarded step executes throw null and so raises a NullPointerException.
	 */
	public static boolean assertionsDisabled;
	private static final String[] encryptedStrings;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread
	 * initialises its own Cipher.
	 */
	private static final Map threadCipherCache = new HashMap<Long, Object[]>(13);
	static {
		try {
			// Builds the class-level DES key from the top byte down, so byte i of the key is bits
			// 63-8i..56-8i of the seed; for seed 0x0102030405060708 the key is 01 02 03 04 05 06
			// 07 08.
			long cipherSeed = RainbowColorizer.cipherSeed ^ (0x6f3b1b0b5ed8fcf5L ^ 0x6f3b28c801f23c32L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (cipherSeed >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (cipherSeed << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] strings = new String[3];
			int idResolved = 0;
			String data = "";
			int dataLength = "".length();
			int length = 16;
			int index = -1;
			// Each chunk is prefixed by a character holding the length of the next one
			while (true) {
				index++;
				String chunk = data.substring(index, index + length);
				if (assertionsDisabled) {
					throw null;
				}
				// Each decrypted chunk is only a first layer; decryptString decrypts it again
				// later with a per-string key.
				String name = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) {
					throw null;
				}
				strings[idResolved++] = name;
				// Advancing past the chunk and then reading one character means each later chunk
				// length comes from the character right after the previous chunk.
				if ((index += length) >= dataLength) {
					break;
				}
				length = data.charAt(index);
				if (assertionsDisabled) {
					throw null;
				}
			}
			encryptedStrings = strings;
			decryptedStrings = new String[3];
			if (assertionsDisabled) {
				throw null;
			}
		} catch (Throwable ex) {
			// Rethrows unchanged, checked exceptions included, so a failure surfaces as the
			// class's initialisation error.
			throw rethrow(ex);
		}
	}

	/**
	 * Decodes the UTF-8 style one-, two- and three-byte forms into chars; for example, bytes C3 A9
	 * give ((0x03 << 6) | 0x29) = 0xE9. A three-byte lead within two bytes of the end adds no
	 * char, and outputCount trims the unused tail of the array.
	 */
	private static String bytesToString(byte[] bytes) {
		int outputCount = 0;
		int length;
		char[] output = new char[length = bytes.length];
		for (int i = 0; i < length; i++) {
			int inputChar = 0xff & bytes[i];
			if (inputChar < 0xc0) {
				output[outputCount++] = (char) inputChar;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (inputChar < 0xe0) {
				char resolvedChar0 = (char) ((char) (inputChar & 0x1f) << 6);
				i++;
				char resolvedChar1 = (char) (resolvedChar0 | (char) (bytes[i] & 0x3f));
				output[outputCount++] = resolvedChar1;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (i < length - 2) {
				char resolvedChar2 = (char) ((char) (inputChar & 0xf) << 12);
				i++;
				char resolvedChar3 = (char) (resolvedChar2 | (char) (bytes[i] & 0x3f) << 6);
				i++;
				char resolvedChar4 = (char) (resolvedChar3 | (char) (bytes[i] & 0x3f));
				output[outputCount++] = resolvedChar4;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(output, 0, outputCount);
	}

	public RainbowColorizer() {
		// Passes one decoded string and a one-element array holding another decoded string to the
		// Command constructor.
		super(decodeFirst(-395793919 ^ -395804054, 0xf0e2620045923d90L ^ 0xd9b0011b3ed86fd6L ^ cipherSeed ^ (0x6f007d6e61ea2783L ^ 0x6f007fcb8a4caee9L)), new String[] {decodeSecond(733738796 ^ 733726957, 0xb67a6e8cc7e04aeaL ^ 0xa43c7b283e0f8f07L ^ cipherSeed ^ (0x6f007d6e61ea2783L ^ 0x6f007fcb8a4caee9L))});
	}

	private static Exception unwrapException(Exception ex) {
		return ex;
	}

	@Override
	public void apply(String[] args) {
		// Per-call key for the failure message decoded at the end of apply.
		long seed = RainbowColorizer.cipherSeed ^ (0xeed32da60a16d324L ^ 0xeed31e5fa6052baaL);
		boolean flag = Flags.isEnabled();
		failed: {
			Iterator i;
			try {
				i = Client.instance.timer.getEntries().values().iterator();
			} catch (Exception exc) {
				break failed;
			}
			// Elements are only taken while the flag is set; otherwise the loop keeps polling hasNext
			boolean f1 = !flag;
			while (true) {
				try {
					while (true) {
						// With the flag set, each element is taken only after hasNext confirmed
						// one, so f1 alternates between checking and consuming.
						if (f1 && flag) {
							if (assertionsDisabled) {
								throw null;
							}
							LabeledElement element = (LabeledElement) i.next();
							if (element != null) {
								// Saturation is (0..7999 + 500) / 10000, that is 0.05 to 0.8499,
								// while brightness is fixed at 0.9 and the hue spans the full
								// circle.
								element.setColorRgb(Color.getHSBColor(random.nextFloat(), (random.nextInt(8000) + 500) / 10000.0F, 0.9F).getRGB());
							}
							f1 = false;
							continue;
						}
						if (!i.hasNext()) {
							break;
						}
						f1 = true;
					}
				} catch (Exception exc) {
					// Any exception during iteration leaves the labelled block and falls through
					// to printing the decoded message.
					break failed;
				}
				if (flag) {
					if (assertionsDisabled) {
						throw null;
					}
					// Returning here skips the message, so it prints only after an exception.
					return;
				}
				f1 = false;
			}
		}
		System.out.println(decodeThird(-98896119 ^ -98922875, 0x187054dd65c31374L ^ 0x79c8e58d8f936132L ^ seed));
	}

	/**
	 * Runs on the first call through a linked site: it decrypts the string and replaces the site's
	 * target with a constant that ignores its int and long arguments. Later calls therefore return
	 * the cached string without decrypting again.
	 */
	private static Object bootstrapTarget(MethodHandles.Lookup lookup, MutableCallSite callSite, String id, Object[] args) {
		String str = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle mh = MethodHandles.constant(String.class, str);
		Class[] parameterTypes = new Class[2];
		parameterTypes[0] = int.class;
		parameterTypes[1] = long.class;
		callSite.setTarget(MethodHandles.dropArguments(mh, 0, parameterTypes));
		return str;
	}

	private static String decryptString(int id, long seed) {
		try {
			// The low bits of the seed are mixed into the id to get the array index, so a given id
			// only resolves correctly with its matching seed.
			id = id ^ (int) (seed & (0x175b19d8d1cc530aL ^ 0x175b19d8d1cc2cf5L)) ^ (1130972210 ^ 1130966293);

			if (RainbowColorizer.decryptedStrings[id] == null) {

				Object[] objs;
				cached: {
					try {
						Long threadId = Thread.currentThread().getId();
						// A thread with no entry gets a new Cipher, factory and IV set, stored
						// under its id for reuse.
						objs = (Object[]) RainbowColorizer.threadCipherCache.get(threadId);
						if (objs != null) {
							break cached;
						}
						objs = new Object[3];
						objs[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						objs[1] = SecretKeyFactory.getInstance("DES");
						objs[2] = new IvParameterSpec(new byte[8]);
						RainbowColorizer.threadCipherCache.put(threadId, objs);
					} catch (Exception exc) {
						throw new RuntimeException("flashy/GA", exc);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}

				byte[] keyBytes = new byte[8];
				// Same big-endian byte layout as the static key, but built from the caller's seed,
				// so each string has its own key.
				keyBytes[0] = (byte) (seed >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (seed << i * 8 >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}

				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory) objs[1]).generateSecret(keySpec);
				((Cipher) objs[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) objs[2]);

				byte[] data = RainbowColorizer.encryptedStrings[id].getBytes("ISO-8859-1");

				RainbowColorizer.decryptedStrings[id] = bytesToString(((Cipher) objs[0]).doFinal(data));
			}

			return RainbowColorizer.decryptedStrings[id];
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Links a call site whose first target is bootstrapTarget. The call's int and long arguments
	 * are packed into an Object[], the lookup, site and name are prepended, and the result is cast
	 * to the site's type so invokeExact matches.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		final MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle bootstrapTarget = targetHandle().asCollector(Object[].class, type.parameterCount());
			bootstrapTarget = MethodHandles.insertArguments(bootstrapTarget, 0, new Object[]{lookup, callSite, name});
			bootstrapTarget = MethodHandles.explicitCastArguments(bootstrapTarget, type);
			callSite.setTarget(bootstrapTarget);
		} catch (Exception exc) {
			throw new RuntimeException("flashy/GA" + " : " + name + " : " + type.toString(), exc);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return callSite;
	}

	/**
	 * The generic cast is erased, so any Throwable escapes without a throws clause; the return
	 * type lets callers write throw rethrow(ex).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
		throw (T) ex;
	}

	/**
	 * Slot 0 holds this site and slots 2 and 3 serve the other decoders; a linkage failure is
	 * cached too, so every later call rethrows the same error.
	 */
	private static String decodeFirst(int someBoolInt, long flag) {
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(0, null, ex);
			}
		}
		try {

			return (String) ((CallSite) cell.get()).getTarget().invokeExact(someBoolInt, flag);

		} catch (Throwable ex) {
			throw LinkageCell.pass(ex);
		}
	}

	private static String decodeThird(int someInt, long flag) {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(3, null, ex);
			}
		}
		try {

			return (String) ((CallSite) cell.get()).getTarget().invokeExact(someInt, flag);
		} catch (Throwable ex) {
			throw LinkageCell.pass(ex);
		}
	}

	private static String decodeSecond(int someInt, long flag) {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(2, null, ex);
			}
		}
		try {

			return (String) ((CallSite) cell.get()).getTarget().invokeExact(someInt, flag);
		} catch (Throwable ex) {
			throw LinkageCell.pass(ex);
		}
	}

	/**
	 * Finds the static bootstrap-shaped method of this class once and keeps it, or the mapped
	 * LinkageError, in slot 1.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(RainbowColorizer.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				cell = LinkageCell.keep(1, null, LinkageCell.failure(ex));
			} catch (LinkageError e) {
				cell = LinkageCell.keep(1, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * Same as bootstrapHandle for the target method, kept in slot 4 and used by bootstrap to build
	 * each site's first target.
	 */
	private static MethodHandle targetHandle() {
		LinkageCell cell = LinkageCell.cells.get(4);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(4, MethodHandles.lookup().findStatic(RainbowColorizer.class, "", targetType()), null);
			} catch (ReflectiveOperationException ex) {
				cell = LinkageCell.keep(4, null, LinkageCell.failure(ex));
			} catch (LinkageError e) {
				cell = LinkageCell.keep(4, null, e);
			}
		}

		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType targetType() {
		return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	private static MethodType decodeType() {
		return MethodType.methodType(String.class, new Class[]{int.class, long.class});
	}

	/**
	 * Holds either a linked value or the error raised while linking it; get throws the error every
	 * time it is present.
	 */
	private final static class LinkageCell {

		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(5);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first writer for a slot wins; racing callers all receive whatever cell ended up
		 * stored.
		 */
		static LinkageCell keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap handle with (lookup, name, type) and rejects results that are not
		 * CallSites or whose target type differs from the requested type. Errors pass through, and
		 * other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle handle, Object... args) {
			try {
				Object o = handle.invokeWithArguments(args);

				if (!(o instanceof CallSite))
					throw new ClassCastException();

				if (!((CallSite) o).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();

				return o;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a handle whose first of at least two parameters is a Lookup; the result is
		 * passed through identity of the class in args[2], which casts it to that type.
		 */
		static Object constant(MethodHandle handle, Object... args) {
			try {
				if (handle.type().parameterCount() < 2 ||
						handle.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the error type is picked from the
		 * exception type, with the later checks overriding the default
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError)
				return (LinkageError) ex.getCause();
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException)
				error = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException)
				error = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException)
				error = new NoSuchFieldError(ex.getMessage());
			error.initCause(ex.getCause() == null ? ex : ex.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as rethrow, used by the decoders to pass errors from invokeExact.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
			throw (T) ex;
		}
	}
}
