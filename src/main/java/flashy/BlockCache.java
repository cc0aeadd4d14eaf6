/*
 * Maps a block coordinate pair to a per-region PageCache and hands out a reader or writer for one
 * page inside that region. open derives the region file from x >> 5 and y >> 5 inside a
 * subdirectory of the given folder and caches one PageCache per File. Once the cache holds 256
 * entries, open empties it through closeAll. The directory and file name parts are DES-encrypted
 * constants that the bootstrap methods decrypt once, using keys built from seed, and then pin in
 * call sites. open and closeAll share the class lock, so eviction cannot interleave with a lookup.
 */
package flashy;

import com.google.common.collect.Maps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockCache {
	/**
	 * Region File to its open PageCache; File keys compare by path, so the same folder path and
	 * region numbers reuse one entry.
	 */
	private static final Map fileCache;

	public static DataInputStream openReader(File file, int x, int y) {
		// The region is picked by open via x >> 5 and the local page index 0..31 by x & 0x1f; x =
		// 70 gives region 2, page 6, and x = -1 gives region -1, page 31, because the arithmetic
		// shift rounds toward negative infinity.
		return open(file, x, y).getPageInputStream(x & 0x1f, y & 0x1f);
	}

	public static DataOutputStream openWriter(File file, int x, int y) {
		return open(file, x, y).getPageOutputStream(x & 0x1f, y & 0x1f);
	}

	/**
	 * Shares the class lock with open, which calls it while already holding that lock; Java
	 * monitors are reentrant, so this does not block.
	 */
	public static synchronized void closeAll() {
		try {
			boolean live = FlowGuard.on();
			Iterator iterator = BlockCache.fileCache.values().iterator();
			while (true) {
				if (!iterator.hasNext()) {
					// The map is cleared only after the iterator is exhausted, so no entry is
					// removed while it is being iterated.
					BlockCache.fileCache.clear();
					if (live)
						return;
					continue;
				}
				if (!live)
					continue;
				PageCache pageCache = (PageCache) iterator.next();
				try {
					if (pageCache == null)
						continue;
					pageCache.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public static synchronized PageCache open(File file, int x, int y) {
		try {
			// Each key argument below is a constant XORed with this value, which in turn depends
			// on seed.
			long l = seed ^ (0x7d72ae1e56fa73d1L ^ 0x7d72a6f534c5eaa7L);
			File file1 = new File(file, bootstrapSalt(0x3f38, 0xb85d4ec07e2269a7L ^ 0xf61dd34961116091L ^ l));
			boolean cachedOnly = FlowGuard.off();
			// Region file name: a decrypted prefix, then x >> 5 and y >> 5 joined by a dot, then a
			// decrypted suffix; x = 70, y = -3 gives the parts 2 and -1.
			File file2 = new File(file1,
					bootstrapKey(0x471c, 0xb5eb7b9b8b0048a6L ^ 0xbe5faf4d950bb9b5L ^ l) + (x >> 5) + "." + (y >> 5)
							+ bootstrapString(0x3be, 0xdfc5bf2404a6535dL ^ 0x85b6f2d2ea12e6eeL ^ l));
			PageCache pageCache = (PageCache) BlockCache.fileCache.get(file2);
			// When FlowGuard.off() reports true, only an existing entry is returned, possibly
			// null, and nothing is created.
			if (cachedOnly)
				return pageCache;
			if (pageCache != null)
				return pageCache;
			// The directory, with any missing parents, is created only on a cache miss, before the
			// PageCache is built for a file inside it.
			if (!file1.exists())
				file1.mkdirs();
			// Eviction drops every cached page, not just one; closeAll returns only after clearing
			// the map, so the put below leaves at most one entry.
			if (BlockCache.fileCache.size() >= 256)
				closeAll();
			pageCache = new PageCache(file2);
			BlockCache.fileCache.put(file2, pageCache);
			return pageCache;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Ciphertext per string slot, one ISO-8859-1 char per byte, filled by the static initializer.
	 */
	private static final String encrypted[];
	/**
	 * Plaintext cache parallel to encrypted; a null slot means it is not yet decrypted.
	 */
	private static final String decoded[];
	/**
	 * Per-class value from SeedProvider from which every decryption key here is derived; it is
	 * declared above the static block, so it is initialized before that block runs.
	 */
	private static final long seed = SeedProvider.of(0xc430e08920a94c07L ^ 0x81ed62619301b445L,
			0x1c3285134ebc665fL ^ 0x649e32080694c909L, MethodHandles.lookup().lookupClass())
			.derive(0xc982da7d414b70e8L ^ 0xc982c2f7ddcaa687L);

	// Decrypts one entry of the string table on first use; ciphers are kept per thread.
	private static String decryptString(int i, long l) {
		try {
			// The array index comes from i after XORing in the low 15 bits of l and then a fixed
			// mask, so i by itself is not the index.
			i ^= (int) (l & 0x7fff);
			i ^= 0x7e7f;
			if (BlockCache.decoded[i] == null) {
				Object[] cipherSet;
				try {
					// Cipher objects hold state between init and doFinal, so each thread looks up
					// its own set by thread id.
					Long threadId = Thread.currentThread().getId();
					cipherSet = (Object[]) BlockCache.threadCiphers.get(threadId);
					if (cipherSet == null) {
						cipherSet = new Object[3];
						cipherSet[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherSet[1] = SecretKeyFactory.getInstance("DES");
						cipherSet[2] = new IvParameterSpec(new byte[8]);
						BlockCache.threadCiphers.put(threadId, cipherSet);
					}
				} catch (Exception exception) {
					throw new RuntimeException("flashy/Cz", exception);
				}
				// Key bytes are l in big-endian order: l = 0x0102030405060708 gives the bytes 01
				// through 08.
				byte keyBytes[] = new byte[8];
				keyBytes[0] = (byte) (l >>> 56);
				for (int j = 1; j < 8; j++)
					keyBytes[j] = (byte) (l << (j * 8) >>> 56);

				DESKeySpec deskeyspec = new DESKeySpec(keyBytes);
				SecretKeyFactory secretKeyFactory = (SecretKeyFactory) cipherSet[1];
				SecretKey secretKey = secretKeyFactory.generateSecret(deskeyspec);
				Cipher cipher = (Cipher) cipherSet[0];
				// Mode 2 is Cipher.DECRYPT_MODE; init runs on every miss because the key depends
				// on l.
				cipher.init(2, secretKey, (IvParameterSpec) cipherSet[2]);
				// ISO-8859-1 maps each char 0-255 back to exactly one byte, restoring the raw
				// ciphertext.
				byte input[] = BlockCache.encrypted[i].getBytes("ISO-8859-1");
				BlockCache.decoded[i] = decodeChars(cipher.doFinal(input));
			}
			return BlockCache.decoded[i];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, filled lazily by decryptString.
	 */
	private static final Map threadCiphers = new HashMap<>(13);

	static {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The table key is seed mixed with two constants, laid out big-endian into eight DES
			// key bytes as in decryptString.
			long l = seed ^ 0x5fba65bf692ce86cL;
			l ^= 0x5fba17755fb01e0cL;
			cipher.init(2,
					SecretKeyFactory.getInstance("DES").generateSecret(
							new DESKeySpec(new byte[] {
									(byte) (int) (l >>> 56),
									(byte) (int) (l << 8 >>> 56),
									(byte) (int) (l << 16 >>> 56),
									(byte) (int) (l << 24 >>> 56),
									(byte) (int) (l << 32 >>> 56),
									(byte) (int) (l << 40 >>> 56),
									(byte) (int) (l << 48 >>> 56),
									(byte) (int) (l << 56 >>> 56) })),
					new IvParameterSpec(new byte[8]));
			String table[] = new String[3];
			int i = 0;
			String s = "";
			int j = s.length();
			int k = 16;
			// Each chunk is followed by the length of the next one.
			for (int i1 = -1;;) {
				// Starting i1 at -1 makes the first chunk begin at 0; later, ++i1 steps past the
				// length char that precedes each chunk.
				String s1 = s.substring(++i1, i1 + k);
				// Interned, so equal decrypted entries share one instance.
				s1 = decodeChars(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
				table[i++] = s1;
				if ((i1 += k) >= j)
					break;
				k = s.charAt(i1);
			}

			// fileCache is assigned at the end of this block; other threads calling open or
			// closeAll wait until class initialization has finished.
			encrypted = table;
			decoded = new String[3];
			fileCache = Maps.newHashMap();
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Decodes one to three bytes per char, in a UTF-8-like layout.
	private static String decodeChars(byte bytes[])
	{
		int i = 0;
		int length = bytes.length;
		// A byte never yields more than one char, so a buffer of length chars always fits; i
		// counts chars written and j counts bytes read.
		char chars[] = new char[length];
		int j = 0;
		while (j < length)
		{
			int k = bytes[j] & 0xff;
			// Any byte below 0xc0, including 0x80-0xbf, becomes a single char of that value.
			if (k < 0xc0)
				chars[i++] = (char) k;
			else
			if (k < 0xe0)
			{
				// Two-byte form: 0xc3 0xa9 gives (0x03 << 6) | 0x29 = 0xe9.
				chars[i++] = (char) ((k & 0x1f) << 6 | bytes[++j] & 0x3f);
			}
			else
			if (j < length - 2)
			{
				// Three-byte form, used only when two more bytes follow: 0xe2 0x82 0xac gives
				// 0x20ac. A lead byte of 0xe0 or above near the end is dropped on its own.
				chars[i++] = (char) ((k & 0xf) << 12 | (bytes[++j] & 0x3f) << 6 | bytes[++j] & 0x3f);
			}
			j++;
		}

		return new String(chars, 0, i);
	}

	// Holds a lazily linked handle or call site, or the error raised while linking it.
	private static final class LinkageCell
	{

		/**
		 * Slots 0 and 2 cache bootstrap method handles; slots 1, 3 and 4 cache the call sites of
		 * bootstrapSalt, bootstrapString and bootstrapKey.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		LinkageCell(Object pvalue, LinkageError error) {
			value = pvalue;
			this.error = error;
		}

		static LinkageCell keep(int i, Object obj, LinkageError error)
		{
			// compareAndSet from null keeps the first stored result when threads race; every
			// caller gets back the cell that won.
			cells.compareAndSet(i, null, new LinkageCell(obj, error));
			return cells.get(i);
		}

		Object get()
		{
			// A failed link is remembered and rethrown on each call instead of being retried.
			if (error != null)
				throw error;
			else
				return value;
		}

		static Object site(MethodHandle methodHandle, Object... arguments)
		{
			try
			{
				Object obj = methodHandle.invokeWithArguments(arguments);
				if (!(obj instanceof CallSite))
					throw new ClassCastException();
				// arguments[2] is the expected MethodType; the returned CallSite must already
				// target exactly that type.
				if (!((CallSite) obj).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				else
					return obj;
			}
			catch (Error error)
			{
				// Errors pass through unchanged; anything else, including the ClassCastException
				// and WrongMethodTypeException above, is wrapped in BootstrapMethodError.
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle methodHandle, Object... arguments)
		{
			try
			{
				// Requires at least two parameters with a Lookup first; the result is passed
				// through an identity handle of class arguments[2], which casts it to that type.
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				else
					return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * An existing LinkageError cause is returned as is; otherwise the exception kind selects
		 * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or IncompatibleClassChangeError,
		 * and the cause is set to the original cause or to the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException reflectiveoperationexception) {
			if (reflectiveoperationexception.getCause() instanceof LinkageError)
				return (LinkageError) reflectiveoperationexception.getCause();
			LinkageError linkageError = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
			if (reflectiveoperationexception instanceof IllegalAccessException)
				linkageError = new IllegalAccessError(reflectiveoperationexception.getMessage());
			if (reflectiveoperationexception instanceof NoSuchMethodException)
				linkageError = new NoSuchMethodError(reflectiveoperationexception.getMessage());
			if (reflectiveoperationexception instanceof NoSuchFieldException)
				linkageError = new NoSuchFieldError(reflectiveoperationexception.getMessage());
			linkageError.initCause(reflectiveoperationexception.getCause() == null
					? reflectiveoperationexception : reflectiveoperationexception.getCause());
			return linkageError;
		}

		/**
		 * Throws any throwable without declaring it; the RuntimeException return type lets callers
		 * write throw pass(t).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	/**
	 * Resolves a static method of type bootstrapType0, the same parameter list as
	 * bootstrapConstant, and caches the handle or the failure in slot 0.
	 */
	private static MethodHandle bootstrapHandle0() {
		LinkageCell linkageCell = LinkageCell.cells.get(0);
		if (linkageCell == null) {
			try {
				linkageCell = LinkageCell.keep(
						0,
						MethodHandles.lookup().findStatic(BlockCache.class, "", bootstrapType0()),
						null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				linkageCell = LinkageCell.keep(
						0,
						null,
						LinkageCell.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				linkageCell = LinkageCell.keep(0, null, linkageError);
			}
		}
		return (MethodHandle) linkageCell.get();
	}

	private static MethodType bootstrapType0() {
		Class<?> extra[] = new Class[4];
		extra[0] = MethodHandles.Lookup.class;
		extra[1] = MutableCallSite.class;
		extra[2] = String.class;
		extra[3] = Object[].class;
		return MethodType.methodType(Object.class, extra);
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup,
			MutableCallSite mutablecallsite, String s, Object arguments[]) {
		// Runs on a site's first call: it decrypts the slot chosen by the boxed int and long.
		String s1 = decryptString(
				((Integer) arguments[0]).intValue(),
				((Long) arguments[1]).longValue());
		MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
		Class<?> dropped[] = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		methodhandle = MethodHandles.dropArguments(methodhandle,
				0, dropped);
		// From now on the site returns this string and ignores its (int, long) arguments, so
		// different arguments at the same site still yield the first result.
		mutablecallsite.setTarget(methodhandle);
		return s1;
	}

	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String s,
			MethodType methodtype) {
		MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
		try {
			MethodHandle methodhandle = bootstrapHandle0();
			// The call's own arguments are collected into an Object[], and lookup, site and name
			// are bound in front; for the type (int, long)String, the array [i, l] reaches the
			// decrypting method.
			methodhandle = methodhandle.asCollector(Object[].class, methodtype.parameterCount());
			Object arguments[] = new Object[3];
			arguments[0] = lookup;
			arguments[1] = mutablecallsite;
			arguments[2] = s;
			methodhandle = MethodHandles.insertArguments(methodhandle,
					0, arguments);
			// Converts the Object result back to the site's return type, such as String.
			methodhandle = MethodHandles.explicitCastArguments(methodhandle,
					methodtype);
			mutablecallsite.setTarget(methodhandle);
		} catch (Exception exception) {
			throw new RuntimeException(new StringBuilder()
					.append("flashy/Cz").append(" : ")
					.append(s).append(" : ")
					.append(methodtype.toString()).toString(),
					exception);
		}
		return mutablecallsite;
	}

	/**
	 * Same caching as bootstrapHandle0, in slot 2, for a method of type bootstrapType1, the same
	 * shape as bootstrapCallSite.
	 */
	private static MethodHandle bootstrapHandle1()
	{
		LinkageCell linkageCell = LinkageCell.cells.get(2);
		if (linkageCell == null)
		{
			try
			{
				linkageCell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(BlockCache.class, "", bootstrapType1()), null);
			}
			catch (ReflectiveOperationException reflectiveoperationexception)
			{
				linkageCell = LinkageCell.keep(2, null, LinkageCell.failure(reflectiveoperationexception));
			}
			catch (LinkageError linkageerror)
			{
				linkageCell = LinkageCell.keep(2, null, linkageerror);
			}
		}
		return (MethodHandle) linkageCell.get();
	}

	private static MethodType bootstrapType1()
	{
		Class<?> parameters[] = {
				MethodHandles.Lookup.class, String.class, MethodType.class
			};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * (int, long)String is the type with which each string lookup site is linked.
	 */
	private static MethodType bootstrapType2()
	{
		Class<?> parameters[] = {
				int.class, long.class
			};
		return MethodType.methodType(String.class, parameters);
	}

	private static String bootstrapString(int i, long l1)
	{
		LinkageCell linkageCell = LinkageCell.cells.get(3);
		if (linkageCell == null)
		{
			try
			{
				// bootstrapString, bootstrapKey and bootstrapSalt each own a separate site, so
				// each one keeps its own first result.
				linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
			}
			catch (LinkageError linkageerror)
			{
				linkageCell = LinkageCell.keep(3, null, linkageerror);
			}
		}
		try
		{
			// invokeExact needs the static types to match (int, long)String exactly, hence the int
			// and long parameters and the String cast.
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l1);
		}
		catch (Throwable throwable1)
		{
			// Throwables from the target propagate unchanged and undeclared.
			throw LinkageCell.pass(throwable1);
		}
	}

	private static String bootstrapKey(int i, long l1)
	{
		LinkageCell linkageCell = LinkageCell.cells.get(4);
		if (linkageCell == null)
		{
			try
			{
				linkageCell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
			}
			catch (LinkageError linkageerror)
			{
				linkageCell = LinkageCell.keep(4, null, linkageerror);
			}
		}
		try
		{
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l1);
		}
		catch (Throwable throwable1)
		{
			throw LinkageCell.pass(throwable1);
		}
	}

	private static String bootstrapSalt(int i, long l1)
	{
		LinkageCell linkageCell = LinkageCell.cells.get(1);
		if (linkageCell == null)
		{
			try
			{
				linkageCell = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
			}
			catch (LinkageError linkageerror)
			{
				linkageCell = LinkageCell.keep(1, null, linkageerror);
			}
		}
		try
		{
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l1);
		}
		catch (Throwable throwable1)
		{
			throw LinkageCell.pass(throwable1);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
