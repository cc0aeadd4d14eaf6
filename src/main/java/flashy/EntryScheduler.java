/*
 * Keeps a list of prioritised tasks and, on each call to run, decides which of them start, keep
 * running or are reset, then updates every running task inside profiler sections. Tasks enter
 * through add as ScheduledEntry wrappers and leave through removeTask. The entries list holds all
 * of them and activeEntries holds the ones currently executing; run, isBlocked and removeTask all
 * read and change these two lists. Whether a task may start depends on isBlocked, which weighs
 * active entries by priority, interruptibility and mutex bits. Profiler section names come from an
 * encrypted string table, decoded through method-handle call sites that are linked lazily and
 * cached per slot.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntryScheduler {

	/**
	 * Profiler given to the constructor; run brackets its start phase and its update phase in
	 * start/stop pairs on it.
	 */
	private final Profiler controller;
	/**
	 * Every registered entry, in insertion order; run and isBlocked walk it in this order.
	 */
	private List entries = Lists.newArrayList();
	/**
	 * Entries from the entries list whose task has been started and not yet reset.
	 */
	private List activeEntries = Lists.newArrayList();
	/**
	 * Counts the enabled calls to run that reach the period check.
	 */
	private int tickCount;
	/**
	 * Set once by the constructor; a zero value would make the modulo in run throw
	 * ArithmeticException.
	 */
	private int period;

	/**
	 * Seed for every decryption in the class, obtained from CachedNode for this class; the static
	 * initializer and run each mix it with further constants.
	 */
	private static final long key = CachedNode.combine(0x877ec255a5d79044L ^ 0xdfc2865c7c5bd392L, 0x1443aea1cc466184L ^ 0x14c72b1b41458546L, MethodHandles.lookup().lookupClass()).findNext(0x5dd66137af97b102L ^ 0x5dd6a4404c32175eL);
	/**
	 * Encrypted strings, one per chunk of the packed text, filled once by the static initializer.
	 */
	private static final String[] stringTable;
	/**
	 * Decrypted strings, filled lazily by decodeString at the index it computes.
	 */
	private static final String[] decodedCache;
	/**
	 * Per-thread cipher, key factory and IV, keyed by thread id, so each thread reuses its own
	 * Cipher instance.
	 */
	private static final Map threadCache = new HashMap(1733404252^1733404241);
	private static final Logger logger;

	static {
		try {
			long seed = (key ^ (0x51b31afe2cd13620L ^ 0x51b345ddac386252L));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// DES key bytes are taken from the seed, most significant byte first
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (seed << i * 8 >>> 56);
			}
			cipher.init(1104705551^1104705549, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(0x560b5522^0x560b552a)]));
			String[] strings = new String[(0x6454862^0x6454860)];
			int index = (0x1fadc034^0x1fadc034);
			String packed = "";
			int length = packed.length();
			int chunkLength = (-1880318758^-1880318782);
			int position = (1288371201^-1288371202);
			// Each chunk after the first is prefixed by its length
			while (true) {
				// Each pass decrypts chunkLength characters starting after position, reading each
				// character back as one byte through ISO-8859-1, and interns the decoded text.
				strings[index++] = decodeModifiedUtf8(cipher.doFinal(packed.substring(++position, position + chunkLength).getBytes("ISO-8859-1"))).intern();
				if ((position += chunkLength) >= length) {
					break;
				}
				// The character right after a chunk holds the next chunk's length; the
				// pre-increment in the next substring call steps past it.
				chunkLength = packed.charAt(position);
			}
			// The table is published only after every chunk has decoded; any failure leaves the
			// initializer unwrapped and surfaces as a class initialisation failure.
			stringTable = strings;
			decodedCache = new String[(0x4a493f1e^0x4a493f1c)];
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
		logger = LogManager.getLogger();
	}

	/**
	 * No duplicate check is made, so adding the same task twice gives two separate entries.
	 */
	public void add(int priority, Task2 task) {
		entries.add(new ScheduledEntry(this, priority, task));
	}

	/**
	 * Asks the task whether it should keep going; used for entries that are already active.
	 */
	private boolean isReady(ScheduledEntry entry) {
		return entry.task.shouldExecute();
	}

	public void run() {
		long seed = (key ^ (0xb2825fe91baefee6L ^ 0xb2821bcd5e2a9edeL));
		boolean enabled = Flags.isEnabled();
		this.controller.start(decodeFirst((-695072929^-695043066), (0xacaadcceddcd847aL ^ 0x8668d49fbedd028fL ^ seed)));
		// Because of the short circuit, tickCount only advances while the flag is on; with a
		// period of 3, calls where tickCount was 0, 3 or 6 before the increment do the full pass,
		// and the rest only prune active entries.
		if (enabled && this.tickCount++ % this.period == 0) {
			for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
				ScheduledEntry entry = (ScheduledEntry) i.next();
				// An active entry is left alone only if it is still unblocked and still ready;
				// otherwise it is reset and deactivated, and the check below may restart it in the
				// same pass.
				if (this.activeEntries.contains(entry)) {
					if (this.isBlocked(entry) && this.isReady(entry)) continue;
					entry.task.resetTask();
					this.activeEntries.remove(entry);
				}
				// Starts the entry when nothing blocks it and it agrees to run; an entry kept
				// above skips this through continue, so it is never started twice.
				if (this.isBlocked(entry) && entry.task.shouldExecute()) {
					entry.task.startExecuting();
					this.activeEntries.add(entry);
				}
			}
		} else {
			Iterator i = this.activeEntries.iterator();
			// Without the flag the first entry is taken unchecked and this loop never returns normally
			boolean more = !enabled || i.hasNext();
			while (true) {
				while (more) {
					ScheduledEntry entry = (ScheduledEntry) i.next();
					boolean ready = this.isReady(entry);
					if (!enabled) {
						if (!ready) break;
						continue;
					}
					// Unready tasks are reset and removed through the iterator, which avoids a
					// ConcurrentModificationException while walking activeEntries.
					if (!ready) {
						entry.task.resetTask();
						i.remove();
					}
					more = i.hasNext();
				}
				if (enabled) break;
				this.controller.stop();
				this.controller.start(decodeSecond((805613292^805629581), (0x3c785eaceb7afb4fL ^ 0x7ee75ff550aec683L ^ seed)));
				more = i.hasNext();
			}
		}
		// Closes the first section and opens the update section; both decodeSecond calls pass the
		// same arguments, so they get the same cached name.
		this.controller.stop();
		this.controller.start(decodeSecond((805613292^805629581), (0x3c785eaceb7afb4fL ^ 0x7ee75ff550aec683L ^ seed)));
		// Every active task, including one started in this call, gets one update per run.
		for (Iterator activeIterator = this.activeEntries.iterator(); activeIterator.hasNext(); ) {
			((ScheduledEntry) activeIterator.next()).task.updateTask();
		}
		this.controller.stop();
	}

	// True when the two tasks share no mutex bits
	private boolean conflicts(ScheduledEntry entry0, ScheduledEntry entry1) {
		long seed = (key ^ (0x769ff5ca05f46334L ^ 0x769fbf3cdab271dbL));
		// For example, masks 1 and 2 AND to 0 and give true, while masks 1 and 3 AND to 1 and give
		// false.
		if ((entry0.task.getMutexBits() & entry1.task.getMutexBits()) == 0) {
			return true;
		}
		return false;
	}

	// True when no active entry keeps this entry from running
	private boolean isBlocked(ScheduledEntry entry) {
		Iterator i = this.entries.iterator();
		while (i.hasNext()) {
			ScheduledEntry e = (ScheduledEntry) i.next();
			// Skipping itself keeps an entry from blocking on its own mutex bits.
			if (e == entry) continue;
			// An entry with a larger priority number blocks only while it is active and not
			// interruptible; one with an equal or smaller number blocks while it is active and its
			// mutex bits overlap.
			if (entry.priority < e.priority) {
				if (!e.task.isInterruptible() && this.activeEntries.contains(e)) return false;
			} else if (!this.conflicts(entry, e) && this.activeEntries.contains(e)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Selects a table index from n mixed with the low bits of l, and on first use decrypts that
	 * entry with a DES key built from all eight bytes of l.
	 */
	private static String decodeString(int n, long l) {
		try {
			int k = n ^ (int) (l & (0x2fae6457fe3b2332L ^ 0x2fae6457fe3b5ccdL)) ^ (175773252 ^ 175772450);
			// Only the first request for an index decrypts; later ones return the cached string.
			if (null == decodedCache[k]) {
				Object[] objArr;
				try {
					Long threadId = Thread.currentThread().getId();
					objArr = (Object[]) threadCache.get(threadId);
					if (null == objArr) {
						threadCache.put(threadId, objArr = new Object[] {
								Cipher.getInstance("DES/CBC/PKCS5Padding"),
								SecretKeyFactory.getInstance("DES"),
								new IvParameterSpec(new byte[8])});
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/qd", e);
				}
				// Key bytes come from l, most significant first, as in the static initializer.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (l >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (l << i * 8 >>> 56);
				}
				SecretKey secretKey = ((SecretKeyFactory) objArr[1]).generateSecret(new DESKeySpec(keyBytes));
				((Cipher) objArr[0]).init(2, secretKey, (IvParameterSpec) objArr[2]);
				// Table entries hold one ciphertext byte per character, so ISO-8859-1 restores the
				// bytes exactly.
				byte[] bs = stringTable[k].getBytes("ISO-8859-1");
				decodedCache[k] = (decodeModifiedUtf8(((Cipher) objArr[0]).doFinal(bs)));
			}
			return decodedCache[k];
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * Matches tasks by reference and removes every entry for this task; an active one is reset
	 * before leaving activeEntries, and removal from entries goes through the iterator.
	 */
	public void removeTask(Task2 task) {
		Iterator iterator;
		for (iterator = this.entries.iterator(); iterator.hasNext();) {
			ScheduledEntry scheduledEntry = (ScheduledEntry) iterator.next();
			if (scheduledEntry.task != task) continue;
			if (this.activeEntries.contains(scheduledEntry)) {
				task.resetTask();
				this.activeEntries.remove(scheduledEntry);
			}
			iterator.remove();
		}
	}

	/**
	 * The profiler must be non-null, since run calls it on every step.
	 */
	public EntryScheduler(Profiler timingTracker) {
		this.period = (-127608593^-127608596);
		this.controller = timingTracker;
	}

	/**
	 * Builds a mutable call site whose first target gathers the call's arguments into an Object[]
	 * and hands them, with the lookup, the site and the name, to the handle that linkHandle
	 * resolves.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
		MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			MethodHandle methodHandle = linkHandle().asCollector(Object[].class, methodType.parameterCount());
			Object[] objectArray = new Object[] { lookup, mutableCallSite, string };
			methodHandle = MethodHandles.insertArguments(methodHandle, 0, objectArray);
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
		} catch (Exception exception) {
			throw new RuntimeException("flashy/qd" + " : " + string + " : " + methodType.toString(), exception);
		}
		return mutableCallSite;
	}

	/**
	 * First-call target: decodes the string, then rebinds the site to a constant handle that drops
	 * the int and long, so later calls through this site return the same string without decoding.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
		String string2 = decodeString((Integer) objectArray[0], (Long) objectArray[1]);
		MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
		methodHandle = MethodHandles.dropArguments(methodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE });
		mutableCallSite.setTarget(methodHandle);
		return string2;
	}

	private static FlashyException passThrough(FlashyException flashyException) {
		return flashyException;
	}

	/**
	 * Throws any throwable, checked or not, without wrapping; the declared return type lets
	 * callers write throw rethrowUnchecked(t).
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Bytes below 0xC0 map directly, 0xC0 to 0xDF start two-byte characters, and higher bytes
	 * start three-byte characters; for example, C3 A9 gives (0x03<<6)|0x29 = 0xE9.
	 */
	private static String decodeModifiedUtf8(byte[] byArray) {
		int n = 0;
		int length = byArray.length;
		char[] cArray = new char[length];
		for (int i = 0; i < length; ++i) {
			int n2 = 0xFF & byArray[i];
			if (n2 < 0xC0) {
				cArray[n++] = (char) n2;
			} else if (n2 < 0xE0) {
				cArray[n++] = (char) ((n2 & 0x1F) << 6 | byArray[++i] & 0x3F);
			} else if (i < length - 2) {
				cArray[n++] = (char) ((n2 & 0x0F) << 12 | (byArray[++i] & 0x3F) << 6 | byArray[++i] & 0x3F);
			}
		}
		return new String(cArray, 0, n);
	}

	/**
	 * Links slot 0 once through the bootstrap handle and invokes its current target with n and l;
	 * the first call decodes and later calls hit the constant target.
	 */
	private static String decodeFirst(int n, long l) {
		CallLinkage linkage = CallLinkage.cells.get(0);
		if (linkage == null) {
			LinkageError err = null;
			// A linking failure is stored, so every later call rethrows it from linkage.get
			// instead of retrying.
			try { linkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), err); }
			catch (LinkageError e) { err = e; linkage = CallLinkage.keep(0, null, err); }
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
		}
		catch (Throwable t) { throw CallLinkage.pass(t); }
	}

	/**
	 * Resolves a static handle and caches it in slot 1, or caches the LinkageError that the lookup
	 * raised.
	 */
	private static MethodHandle bootstrapHandle() {
		CallLinkage linkage = CallLinkage.cells.get(1);
		if (linkage == null) {
			LinkageError err = null;
			try { linkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(EntryScheduler.class, "", bootstrapType()), err); }
			catch (ReflectiveOperationException e) { err = CallLinkage.failure(e); linkage = CallLinkage.keep(1, null, err); }
			catch (LinkageError e) { err = e; linkage = CallLinkage.keep(1, null, err); }
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() { Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class, params); }

	private static MethodType stringType() { Class<?>[] params = { int.class, long.class }; return MethodType.methodType(String.class, params); }

	/**
	 * Works like decodeFirst but with its own call site in slot 2, so its string is cached
	 * separately.
	 */
	private static String decodeSecond(int n, long l) {
		CallLinkage linkage = CallLinkage.cells.get(2);
		if (linkage == null) {
			LinkageError err = null;
			try { linkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), err); }
			catch (LinkageError e) { err = e; linkage = CallLinkage.keep(2, null, err); }
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
		}
		catch (Throwable t) { throw CallLinkage.pass(t); }
	}

	/**
	 * Resolves and caches the handle in slot 3 that bootstrap binds as each site's first target.
	 */
	private static MethodHandle linkHandle() {
		CallLinkage linkage = CallLinkage.cells.get(3);
		if (linkage == null) {
			LinkageError err = null;
			try { linkage = CallLinkage.keep(3, MethodHandles.lookup().findStatic(EntryScheduler.class, "", linkType()), err); }
			catch (ReflectiveOperationException e) { err = CallLinkage.failure(e); linkage = CallLinkage.keep(3, null, err); }
			catch (LinkageError e) { err = e; linkage = CallLinkage.keep(3, null, err); }
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType linkType() { Class<?>[] params = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class }; return MethodType.methodType(Object.class, params); }

	/**
	 * Write-once record per slot, holding either a value or the LinkageError to rethrow.
	 */
	private static final class CallLinkage {
	static final java.util.concurrent.atomic.AtomicReferenceArray<CallLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<CallLinkage>(4);
	final Object value;
	final LinkageError error;

	CallLinkage(Object value0, LinkageError error0) { this.value = value0; this.error = error0; }

	/**
	 * compareAndSet keeps only the first record for a slot; a racing thread gets back the winner's
	 * record, so all threads share one outcome.
	 */
	static CallLinkage keep(int slot, Object value, LinkageError error) { cells.compareAndSet(slot, null, new CallLinkage(value, error)); return cells.get(slot); }

	Object get() {
		if (error != null) { throw error; }
		return value;
	}

	/**
	 * Checks that the bootstrap returned a CallSite whose target type equals the requested type in
	 * args[2]; failures other than Error become BootstrapMethodError.
	 */
	static Object site(MethodHandle bootstrap, Object... args) {
		try {
			Object site = bootstrap.invokeWithArguments(args);
			if (!(site instanceof CallSite)) { throw new ClassCastException(); }
			if (!((CallSite) site).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); }
			return site;
		}
		catch (Error e) { throw e; }
		catch (Throwable t) { throw new BootstrapMethodError(t); }
	}

	/**
	 * Requires a bootstrap taking a Lookup first and at least two parameters, then passes its
	 * result through an identity handle of the type in args[2].
	 */
	static Object constant(MethodHandle bootstrap, Object... args) {
		try {
			if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) { throw new BootstrapMethodError(); }
			return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
		}
		catch (Error e) { throw e; }
		catch (Throwable t) { throw new BootstrapMethodError(t); }
	}

	/**
	 * Maps a reflective lookup failure to the matching LinkageError, reusing one already present
	 * as the cause.
	 */
	static LinkageError failure(ReflectiveOperationException e) {
		if (e.getCause() instanceof LinkageError) { return (LinkageError) e.getCause(); }
		LinkageError c = new IncompatibleClassChangeError(e.getMessage());
		if (e instanceof IllegalAccessException) { c = new IllegalAccessError(e.getMessage()); }
		if (e instanceof NoSuchMethodException) { c = new NoSuchMethodError(e.getMessage()); }
		if (e instanceof NoSuchFieldException) { c = new NoSuchFieldError(e.getMessage()); }
		c.initCause(e.getCause() == null ? e : e.getCause());
		return c;
	}

	/**
	 * Rethrows without wrapping, like rethrowUnchecked.
	 */
	static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
}
}
