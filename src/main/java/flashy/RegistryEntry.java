/*
 * Represents a named entry tied to an Expression, with a formatter that turns int values into
 * text. It also holds the shared number formats and formatter instances used across the package.
 * Constructing an entry creates its ViewAdapter and publishes it in AbstractRegistry.registry.
 * register then adds the entry to Action3's list and name map, refusing a name already present.
 * Hashing uses the name, and the decimal pattern and message fragments are stored encrypted and
 * decrypted through per-string call sites on first use.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RegistryEntry {
	/**
	 * Identity of the entry: hashCode, equals and register all key on it, so it must be non-null.
	 */
	public final String name;
	/**
	 * Set by markShown and printed by toString.
	 */
	public boolean shown;
	/**
	 * Expression whose next node buildNode decorates; its text also appears in duplicate-name
	 * errors.
	 */
	private final Expression owner;
	/**
	 * Used by format; the two-argument constructor supplies integerFormatter.
	 */
	private final NameLookup formatter;
	/**
	 * ViewAdapter built for this entry during construction and published under its key.
	 */
	private final AbstractRegistry registry;
	private Class type;

	/**
	 * Shared formatter instances, created once by the static block after both number formats.
	 */
	public static NameLookup integerFormatter;
	public static NameLookup durationFormatter;
	public static NameLookup rateFormatter;
	public static NameLookup tenthsFormatter;

	private static NumberFormat integerFormat;
	private static DecimalFormat decimalFormat;

	private static boolean assertionsOff;

	// Encrypted string table, its lazily decrypted values and per-thread cipher state
	private static final String[] encoded;
	private static final String[] decoded;
	private static final Map<Long, Object[]> threadCache;

	/**
	 * Base of every key in this class; each method XORs in its own mask.
	 */
	private static final long seed = KeyDerivation.forClass(0xd11dee64fa737376L ^ 0x30d408aa2c266feeL,
			0xa1a6b32d6ec6d20eL ^ 0x7e86043d4041d0aL, MethodHandles.lookup().lookupClass())
			.derive(0xf940217641add8adL ^ 0xf94061e87b06484dL);

	static {
		try {
			// Key for the static block's first pass only.
			long key = seed ^ (0x4d42568bc60bccd9L ^ 0x4d426e015e05fb20L);
			threadCache = new HashMap<>(13);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Eight key bytes, most significant first: 0x0A0B0C0D0E0F1011 gives 0A, 0B, and so on
			// up to 11.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				if (assertionsOff) {
					throw null;
				}
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Nine slots: the decimal pattern plus eight message fragments.
			String[] table = new String[9];
			int count = 0;
			String data = "";
			int length = ""
					.length();
			// The first part opens with a 24-character chunk; later chunks take their length from
			// the character just before them.
			int chunk = 24;
			int position = -1;
			boolean secondPart = false;
			// Each chunk is prefixed by its length; the table is stored in two parts
			while (true) {
				position++;
				String part = data.substring(position, position + chunk);
				if (assertionsOff) {
					throw null;
				}
				// ISO-8859-1 keeps one byte per char for the cipher; intern shares equal strings.
				String plain = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				table[count++] = plain;
				// Stepping past a chunk reaches the next length character, or the end of this
				// part.
				if ((position += chunk) < length) {
					chunk = data.charAt(position);
					if (assertionsOff) {
						throw null;
					}
					continue;
				}
				if (secondPart) {
					break;
				}
				// The second part restarts at position -1 with a 16-character first chunk;
				// finishing it breaks the loop.
				data = "";
				length = ""
						.length();
				chunk = 16;
				position = -1;
				secondPart = true;
			}
			// encoded and decoded must be assigned before decimalPattern runs below, because
			// decrypt reads both.
			encoded = table;
			decoded = new String[9];
			if (assertionsOff) {
				throw null;
			}
			// A US integer format groups digits, so 1234567 prints as 1,234,567.
			integerFormat = NumberFormat.getIntegerInstance(Locale.US);
			integerFormatter = new IntegerFormatter();
			// The decimal pattern is itself an encrypted string, decrypted here on first use.
			decimalFormat = new DecimalFormat(decimalPattern(-1372165826 ^ -1372182606,
					0xd4d654e84269e508L ^ 0x8f4efb5648085617L ^ key));
			// The formatters are created after both formats exist, since their lookup methods read
			// them through the getters.
			durationFormatter = new DurationFormatter();
			rateFormatter = new RateFormatter();
			tenthsFormatter = new TenthsFormatter();
		} catch (Throwable thrown) {
			// Rethrows the same throwable, so this class fails to initialize.
			throw sneakyThrow(thrown);
		}
	}

	public AbstractRegistry getRegistry() {
		return registry;
	}

	public Expression describe() {
		// Wraps the decorated node as [node] and copies its meta onto the wrapper, so alignment
		// and colour carry over.
		Expression expr = buildNode();
		Expression result = new KeyCursor("[").append(expr).appendText("]");
		result.setMeta(expr.getMeta());
		return result;
	}

	public Expression buildNode() {
		// Marks the owner's next expression with entry alignment and a NAME attribute carrying
		// this entry's name.
		Expression expr = owner.getNext();
		expr.getMeta().setAlign(Alignment.ENTRY);
		expr.getMeta().setColor(new Attribute(AttributeKind.NAME, new KeyCursor(name)));
		return expr;
	}

	public Class getType() {
		return type;
	}

	public RegistryEntry setType(final Class type) {
		this.type = type;
		return this;
	}

	/**
	 * Read by the formatter classes each time they format.
	 */
	static NumberFormat getIntegerFormat() {
		return integerFormat;
	}

	static DecimalFormat getDecimalFormat() {
		return decimalFormat;
	}

	public RegistryEntry(final String name, final Expression owner) {
		// Uses integerFormatter, which this class's static block sets before any constructor can
		// run.
		this(name, owner, integerFormatter);
	}

	public RegistryEntry(final String name, final Expression owner, final NameLookup formatter) {
		this.name = name;
		this.owner = owner;
		this.formatter = formatter;
		// Creating the adapter publishes it right away, so every entry appears in
		// AbstractRegistry.registry even if register is never called.
		this.registry = new ViewAdapter(this);
		AbstractRegistry.registry.put(registry.getKey(), registry);
	}

	public String format(final int value) {
		// Delegates to the formatter chosen at construction.
		return formatter.lookup(value);
	}

	public RegistryEntry markShown() {
		shown = true;
		return this;
	}

	public boolean isEnabled() {
		return false;
	}

	public RegistryEntry register() {
		// Per-method key mixed into each fragment call.
		long key = seed ^ (0xd97b7b61c1193d21L ^ 0xd97b427347a3eb9bL);
		try {
			// A name already in Action3.byName raises a RuntimeException that names the earlier
			// owner, this owner and the name, so calling register twice on one entry fails the
			// second time.
			if (Action3.byName.containsKey(name)) {
				throw new RuntimeException(new StringBuilder(collisionPrefix(994648356 ^ 994653603,
						0x4fd335c0bf6f2bd2L ^ 0x1905e03725452380L ^ key))
						.append(((RegistryEntry) Action3.byName.get(name)).owner)
						.append(collisionMiddle(317232620 ^ 317245352, 0xbeb3750a5bed4da1L ^ 0xda64e1f45fdf0331L ^ key))
						.append(owner)
						.append(collisionBeforeName(398567269 ^ 398587585,
								0x831a3f079e457322L ^ 0xe441bf72b3e33e51L ^ key))
						.append(name).toString());
			}
		} catch (RuntimeException e) {
			// relay returns the same exception for rethrow.
			throw relay(e);
		}
		// Appends the entry to the list, then maps the name to this entry.
		Action3.entries.add(this);
		Action3.byName.put(name, this);
		return this;
	}

	@Override
	public String toString() {
		// Interleaves decrypted text fragments with name, owner, shown, formatter and registry,
		// ending with a closing brace.
		long key = seed ^ (0x41cf81d5ac4afacdL ^ 0x41cfc8828caef5f6L);
		return new StringBuilder(toStringPrefix(-788695448 ^ -788715728, 0xfeea4705fde1ff05L ^ 0xa6e80daf8b956b0dL ^ key))
				.append(name)
				.append(afterNameText(842519597 ^ 842528310, 0x59bc979ebb5e97bfL ^ 0x7f7a6c2e8ef3f0f6L ^ key))
				.append(owner)
				.append(afterOwnerText(-1266584286 ^ -1266591999, 0x21a19d64fb8e3cf8L ^ 0x46b5afb669d9db81L ^ key))
				.append(shown)
				.append(afterShownText(-679141325 ^ -679145328, 0xb71bdb78a8c78a4aL ^ 0x8b0a69aec8cf7fbaL ^ key))
				.append(formatter)
				.append(afterFormatterText(1337968917 ^ 1337970682, 0xb00743989e0d77c6L ^ 0xb02c7431add9347eL ^ key))
				.append(registry).append('}').toString();
	}

	@Override
	public int hashCode() {
		// Hashes by name alone, so entries with equal names share a hash code.
		return name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		// With Flags.primary() false the checks run in order: same reference, null, exact class
		// match, then name equality. The exact class test means a subclass instance never equals a
		// plain entry.
		boolean alternate = Flags.primary();
		Object candidate = this;
		Object checked;
		try {
			if (!alternate) {
				if (candidate == obj) {
					if (assertionsOff) {
						throw null;
					}
					return true;
				}
				candidate = obj;
			}
			if (candidate == null) {
				return false;
			}
			checked = getClass();
			if (!alternate) {
				if (assertionsOff) {
					throw null;
				}
				if (checked != obj.getClass()) {
					return false;
				}
				if (assertionsOff) {
					throw null;
				}
				checked = obj;
				if (assertionsOff) {
					throw null;
				}
			}
		} catch (RuntimeException e) {
			throw relay(e);
		}
		final RegistryEntry other = (RegistryEntry) checked;
		return name.equals(other.name);
	}

	/**
	 * Returns its argument, so throw relay(e) rethrows it unchanged.
	 */
	private static RuntimeException relay(RuntimeException e) {
		return e;
	}

	private static String decrypt(int index, long key) {
		try {
			// The index XOR the low 15 bits of the key XOR a fixed mask gives the slot chosen by
			// the caller's pre-mixed arguments.
			int slot = index ^ (int) (key & 0x7FFF) ^ (-2122504129 ^ -2122511152);
			// A decoded slot returns at once.
			if (decoded[slot] == null) {
				Object[] cache;
				lookup: {
					try {
						// Cipher objects are looked up by thread id and created only on that
						// thread's first miss.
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
						throw new RuntimeException("flashy/yS", e);
					}
					if (assertionsOff) {
						throw null;
					}
				}
				// Most-significant-first split of the per-call key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
					if (assertionsOff) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cache[1]).generateSecret(spec);
				((Cipher) cache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cache[2]);
				// One byte per char restores the ciphertext for the second pass.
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
		// Never more chars than bytes, so count stays within the array.
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			// Bytes below 0xC0 each become one char.
			if ((value = 0xFF & bytes[index]) < 192) {
				chars[count++] = (char) value;
				if (assertionsOff) {
					throw null;
				}
			} else if (value < 224) {
				// 0xC3 0x9F gives (0x03 << 6) | 0x1F = 0xDF.
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
				if (assertionsOff) {
					throw null;
				}
			} else if (index < length - 2) {
				// Only when two bytes follow: 0xE2 0x84 0xA2 gives 0x2000 | 0x100 | 0x22 = 0x2122.
				char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
			}
			// Steps past the last byte that the branch used.
			index++;
			if (assertionsOff) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	/**
	 * Makes a site of the requested type whose first target is link, fed lookup, site, name and
	 * the packed call arguments, with link's Object result cast to String.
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
			throw new RuntimeException(new StringBuilder().append("flashy/yS").append(" : ").append(methodName)
					.append(" : ").append(type.toString()).toString(), e);
		}
		if (assertionsOff) {
			throw null;
		}
		return site;
	}

	// Resolves the string once and binds the call site to it as a constant
	private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String methodName, Object[] arguments) {
		// Unboxes the index and key packed by bootstrap's collector.
		String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// Later calls get the constant directly, since the dropped int and long parameters keep
		// the site's type.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	/**
	 * Rethrows any throwable unchecked; the return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 holds the decimal pattern's site; it is built once, with any LinkageError kept and
	 * rethrown.
	 */
	private static String decimalPattern(int index, long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int,long)String shape.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the bootstrap handle, with reflective failures converted by Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RegistryEntry.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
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
	 * Type of each string site, which Linkage.site checks against.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 2, linked the same way as decimalPattern.
	 */
	private static String collisionBeforeName(int index, long key) {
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
	 * Cell 3, linked the same way.
	 */
	private static String collisionMiddle(int index, long key) {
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
	 * Cell 4, linked the same way.
	 */
	private static String collisionPrefix(int index, long key) {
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
	 * Cell 5, linked the same way.
	 */
	private static String afterFormatterText(int index, long key) {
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
	 * Cell 6, linked the same way.
	 */
	private static String afterShownText(int index, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7, linked the same way.
	 */
	private static String afterOwnerText(int index, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 8, linked the same way.
	 */
	private static String afterNameText(int index, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9, linked the same way.
	 */
	private static String toStringPrefix(int index, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 10 caches the handle to link, which bootstrap wraps.
	 */
	private static MethodHandle linkHandle() {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, MethodHandles.lookup().findStatic(RegistryEntry.class, "", linkType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(10, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches link: lookup, site, name and packed arguments, returning Object.
	 */
	private static MethodType linkType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Write-once holders for linked handles, sites or the errors from making them.
	 */
	private static final class Linkage {
		/**
		 * Eleven cells: nine string sites plus the bootstrap and link handles.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first compareAndSet wins, and each caller returns whatever is stored.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A stored error is rethrown on every access.
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Accepts only a CallSite whose target type equals the requested one; failures other than
		 * Errors become BootstrapMethodError.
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
		 * Requires a Lookup-first bootstrap with at least two parameters, then casts its result to
		 * the class in arguments[2].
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
		 * Returns a LinkageError cause as is; otherwise picks the error subclass that matches the
		 * reflective exception.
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
			// The cause is the original cause if present, else the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Unchecked rethrow of what a call site throws.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
