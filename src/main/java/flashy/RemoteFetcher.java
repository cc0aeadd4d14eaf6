/*
 * Checks a remote endpoint on a background thread, and passes the first field of the split reply
 * to GameContext.handleUpdate when it compares as newer. Every literal the check needs comes from
 * an 18-entry table through the stringSite methods. The static block decrypts that table once with
 * a DES key derived from seed, and decryptString decrypts a chosen entry a second time with the
 * key its caller passes, memoizing the result. Each stringSite method lazily builds a
 * MutableCallSite via bootstrap; the site's first call lands in bootstrapString, which relinks it
 * to return that string as a constant. CallSiteLinkage keeps the built handles and call sites, or
 * the LinkageError from building them, in numbered cells shared by all threads.
 */
package flashy;

import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Extends Thread so that the fetch runs in run(), off the caller's thread, once start() is called.
 */
public class RemoteFetcher extends Thread
{
    /**
     * Holds the plaintext for each of the 18 slots, filled lazily by decryptString. A null entry
     * means that slot has not yet been decrypted.
     */
    private static final String[] decryptedStrings;
    /**
     * Holds the 18 entries produced by the static block's first decryption pass. decryptString
     * decrypts each one again with a per-call key before use.
     */
    private static final String[] encryptedStrings;
    /**
     * Guards every throw null in this class: those branches run only while this flag is true.
     */
    private static boolean assertionsOff;
    /**
     * Maps a thread id to that thread's Object[3] of Cipher, SecretKeyFactory and IvParameterSpec.
     * Each thread therefore initialises its own Cipher instead of sharing one.
     */
    private static final Map cipherCache;
    /**
     * Computed in field-initializer order, before the static block below, which reads it to build
     * the table key. Every key passed to stringSite calls is this value XORed with constants.
     */
    private static final long seed = CachedNode.combine(0xf872109011d1c8e4L ^ 0xafb0451a79a3efb8L, 0xef68f1ed961ec01bL ^ 0xdd3cc5fcf3f35e84L, MethodHandles.lookup().lookupClass()).findNext(0x248f7b92e07406f8L ^ 0x248f48a2b5a29779L);

    @Override
    public void run() {
        // This local shadows the static seed. Each stringSite call below XORs it with two literals
        // to form the key that decryptString uses, together with the call's id, to pick and
        // decrypt a table slot.
        long seed = RemoteFetcher.seed ^ 0x2f22edd0ded9dc64L ^ 0x2f22834606ae68c5L;
        // Read once, so the whole run takes one branch set. When it is false, each !b || condition
        // below is true, so the length check and the version comparison are bypassed.
        final boolean b = Flags.isEnabled();
        try {
            GameContext.log(stringSite0(3057, 0x5bcf28c49dae7c9L ^ 0x219c3fa7b645825eL ^ seed));
            final URL url = new URL(stringSite1(9071, 0xa66ce63c00032a0fL ^ 0x849f71cf15c66700L ^ seed));
            // Only the cast is done here; when b is false, connect() is never called explicitly
            // and getInputStream opens the connection on demand.
            final HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
            if (b) {
                // The request properties are attached only when both b and the reporting setting
                // are true. Otherwise the request goes out with no extra headers.
                if (GameContext.getDebugSettings().reporting) {
                    if (RemoteFetcher.assertionsOff) {
                        throw null;
                    }
                    // Each setRequestProperty pairs a decrypted header name with either a
                    // decrypted literal or a runtime value. Appending to an empty StringBuilder
                    // turns a null runtime value into the text null rather than throwing.
                    httpURLConnection.setRequestProperty(stringSite2(23141, 0x68e251d053933439L ^ 0x3669ec80c0c30036L ^ seed), stringSite3(7857, 0xe70513d9204d0c31L ^ 0xd8982086c3f0fcf1L ^ seed));
                    httpURLConnection.setRequestProperty(stringSite4(11184, 0xc0da14d21898ff35L ^ 0xaaef329267e33ae1L ^ seed), new StringBuilder().append(DesStrings.getDecoded()).toString());
                    httpURLConnection.setRequestProperty(stringSite5(26334, 0x34f039cb2afd80dcL ^ 0x6e8c6c2464980860L ^ seed), stringSite6(29328, 0xa515ec70247f4138L ^ 0xb9c535fea263ddc1L ^ seed));
                    httpURLConnection.setRequestProperty(stringSite7(13371, 0xdb727e76a4015c34L ^ 0x84e2e2efc93b8668L ^ seed), stringSite8(21762, 0x5476cdbe4fef8606L ^ 0x7e42b96cebe2bd6cL ^ seed));
                    // The value is a JVM system property whose key is itself a decrypted string.
                    httpURLConnection.setRequestProperty(stringSite9(1951, 0xe4f50fb52c468457L ^ 0xc57fb019d87a6da4L ^ seed), new StringBuilder().append(System.getProperty(stringSite10(10227, 0x99d636b1e5db3a92L ^ 0xb38882fc605f7311L ^ seed))).toString());
                    httpURLConnection.setRequestProperty(stringSite11(27341, 0xff90b3436a165ea8L ^ 0xd46d3beb43bada0aL ^ seed), new StringBuilder().append(GameContext.getClientInfo()).toString());
                    httpURLConnection.setRequestProperty(stringSite12(10446, 0xb6adff8d91239db4L ^ 0xa1de1490ffa95b1bL ^ seed), new StringBuilder().append(GameContext.clientName).toString());
                    httpURLConnection.setRequestProperty(stringSite13(9810, 0x287548466a040e70L ^ 0x2b58e9715cac4647L ^ seed), new StringBuilder().append(GameContext.clientVersion).toString());
                    if (RemoteFetcher.assertionsOff) {
                        throw null;
                    }
                }
                // Input only and no request body; these must be set before connect(), because
                // HttpURLConnection rejects them once connected.
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(false);
                httpURLConnection.connect();
            }
            try {
                // Any failure from here on reaches the inner catch, which disconnects before
                // rethrowing. The stream is closed only on the success path.
                final InputStream inputStream = httpURLConnection.getInputStream();
                final String s = GameContext.readStream(inputStream);
                inputStream.close();
                // Splits the whole reply on a decrypted separator; only element 0 is used.
                final String[] array = GameContext.split(s, stringSite14(22151, 0x7eb300443c4b9faeL ^ 0x16312ba9ffb8a74aL ^ seed));
                // With b set, an empty split result skips the update entirely. Without b, array[0]
                // is read directly.
                if (!b || array.length >= 1) {
                    final String s2 = array[0];
                    GameContext.log(new StringBuilder(stringSite15(10255, 0x65e5e18c9ce57b56L ^ 0x6fc4d131a665bd32L ^ seed)).append(s2).toString());
                    // handleUpdate runs only when compareVersions reports the remote value as
                    // greater than the decrypted reference string; equal or lower values end the
                    // run with just the log line.
                    if (!b || GameContext.compareVersions(s2, stringSite16(8108, 0x3a571611b035a046L ^ 0x26fd08937e09d187L ^ seed)) > 0) {
                        GameContext.handleUpdate(s2);
                    }
                    else if (RemoteFetcher.assertionsOff) {
                        throw null;
                    }
                }
            }
            catch (Throwable t) {
                // Disconnects on the failure path and then rethrows the same throwable. Exceptions
                // then reach the outer catch below, while Errors leave run().
                if (!b || httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                throw t;
            }
            // Success-path disconnect, mirroring the one in the inner catch. Between the two, the
            // connection is released on either outcome of the inner block.
            if (!b || httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        catch (Exception obj) {
            // Logs the exception's class name, a decrypted separator and its message (null is
            // rendered as text). The thread then simply ends; nothing is retried.
            GameContext.log(String.valueOf(String.valueOf(new StringBuilder(String.valueOf(obj.getClass().getName())).append(stringSite17(18820, 0xa798a8c7fd27b176L ^ 0xccd4e1a8490c969cL ^ seed)).append(obj.getMessage()))));
        }
    }

    static {
        try {
            // Capacity 13 is just an initial size; the map grows as more threads call
            // decryptString.
            cipherCache = new HashMap<>(13);
            // The table key is the class seed XORed with two literals, so changing seed changes
            // every decrypted entry.
            final long key = seed ^ 0xc9ce392458bb259fL ^ 0xc9ce582b3c578926L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the long into 8 bytes, most significant first. For example,
            // 0x0102030405060708L gives {1,2,3,4,5,6,7,8}: each (key << i*8) >>> 56 moves byte i
            // to the low end.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (RemoteFetcher.assertionsOff) {
                    throw null;
                }
            }
            // DES in CBC mode with PKCS5 padding. Every chunk is decrypted with doFinal, so each
            // chunk must be one complete ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Sized for exactly 18 entries, one per stringSite method. More chunks than that would
            // overflow count.
            final String[] strings = new String[18];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk of the first segment has an implied length of 40. Every later chunk
            // is preceded by one char whose value is its length, so offset skips that char before
            // each substring.
            int chunkLength = 40;
            int offset = -1;
            // the table is stored as length-prefixed chunks in two segments
            outer:
            while (true) {
                // Moves past the length char that was just read, or from -1 to 0 at the very start
                // of a segment.
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                // -1 marks the first segment, which is handled by the default branch below; 0
                // marks the second segment.
                int segment = -1;
                if (RemoteFetcher.assertionsOff) {
                    throw null;
                }
                do {
                    // The decrypted bytes go through decodeChars, and the resulting strings are
                    // interned. Those strings are the second-layer ciphertexts that decryptString
                    // later reads back as ISO-8859-1 bytes.
                    final String decoded = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (segment) {
                        case 0: {
                            strings[count++] = decoded;
                            // Advances past the chunk. If data remains, the char found there is
                            // the next chunk's length; otherwise the second segment is finished.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (RemoteFetcher.assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // Publishes the table only after both segments are decoded.
                            // decryptedStrings starts all null, so every slot is decrypted on
                            // first use.
                            encryptedStrings = strings;
                            decryptedStrings = new String[18];
                            if (RemoteFetcher.assertionsOff) {
                                throw null;
                            }
                            break outer;
                        }
                        default: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (RemoteFetcher.assertionsOff) {
                                    throw null;
                                }
                                // The first segment still has chunks, so the outer loop skips the
                                // length char and reads the next one.
                                continue outer;
                            }
                            // The first segment is exhausted: the loop switches to the second
                            // segment, whose first chunk has an implied length of 16, and restarts
                            // offset at -1.
                            data = "";
                            dataLength = "".length();
                            chunkLength = 16;
                            offset = -1;
                            break;
                        }
                    }
                    // Shared step for both segments: skip one char, cut the next chunk and mark
                    // the segment as the second one, so the next pass takes case 0.
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    segment = 0;
                } while (!RemoteFetcher.assertionsOff);
                throw null;
            }
        }
        catch (Throwable t) {
            // Re-throws whatever failed, checked or not, without wrapping. A failure here makes
            // class initialization fail, so the class becomes unusable.
            throw rethrow(t);
        }
    }
    
    /**
     * Target of each call site's first invocation. arguments holds the (int id, long key) that the
     * caller passed, boxed by asCollector in bootstrap.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        // Decrypts once via decryptString, which also stores the result in decryptedStrings.
        final String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        final Class[] array = new Class[2];
        array[0] = Integer.TYPE;
        array[1] = Long.TYPE;
        // later calls return the decrypted value directly
        site.setTarget(MethodHandles.dropArguments(constant, 0, array));
        return value;
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static Exception passException(final Exception n) {
        return n;
    }
    
    /**
     * Builds a MutableCallSite of the requested (int,long)String type. Its initial target is
     * stringBootstrapHandle with lookup, site and name bound up front and the remaining call
     * arguments gathered into an Object[].
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // asCollector gathers the call's own parameters, here id and key, into the trailing
            // Object[] that bootstrapString expects.
            final MethodHandle methodHandle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = lookup;
            array[1] = mutableCallSite;
            array[2] = name;
            // explicitCastArguments adapts the handle's Object return and boxed parameters to the
            // site's exact type; invokeExact in the stringSite methods needs that exact type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, array), type));
        }
        catch (Exception ex) {
            // Wraps any setup failure with the call-site name and type to make the failure
            // traceable.
            throw new RuntimeException(new StringBuilder().append("flashy/Gh").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
        }
        if (RemoteFetcher.assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Turns decrypted bytes into chars using one-, two- and three-byte forms. Bytes below 192 map
     * straight to a char. Because count only grows when a char is emitted, the returned string can
     * be shorter than the input.
     */
    private static String decodeChars(final byte[] array) {
        int count = 0;
        final int length;
        final char[] value = new char[length = array.length];
        int index = 0;
        while (index < length) {
            final int current;
            // Masking with 0xFF turns a signed byte into 0 to 255 before the range checks.
            if ((current = 0xFF & array[index]) < 192) {
                value[count++] = (char)current;
                if (RemoteFetcher.assertionsOff) {
                    throw null;
                }
            }
            else if (current < 224) {
                // A two-byte form keeps the low 5 bits of the lead byte and the low 6 bits of the
                // next byte. For example, bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(current & 31) << 6);
                ++index;
                value[count++] = (char)(high | (char)(array[index] & 63));
                if (RemoteFetcher.assertionsOff) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                // Builds 4 + 6 + 6 bits. For example, bytes 0xE2 0x82 0xAC give (2 << 12) | (2 <<
                // 6) | 0x2C = 0x20AC.
                final char high = (char)((char)(current & 15) << 12);
                ++index;
                final char middle = (char)(high | (char)(array[index] & 63) << 6);
                ++index;
                value[count++] = (char)(middle | (char)(array[index] & 63));
            }
            ++index;
            if (RemoteFetcher.assertionsOff) {
                throw null;
            }
        }
        return new String(value, 0, count);
    }
    
    /**
     * Returns the plaintext for one slot, decrypting and caching it on first request. Both the
     * slot and the second-layer key come from the caller's id and key.
     */
    private static String decryptString(final int id, final long key) {
        try {
            // table slot is derived from the call site's id and key
            final int slot = id ^ (int)(key & (0x42c7d195e9952054L ^ 0x42c7d195e9955fabL)) ^ 21805;
            // The check and the later store are not synchronized. Two threads may both decrypt the
            // same slot, and both write the same plaintext.
            if (RemoteFetcher.decryptedStrings[slot] == null) {
                Object[] ciphers;
                cached: {
                    try {
                        // The thread id is the cache key, so each thread gets and reuses its own
                        // cipher objects.
                        final Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[])RemoteFetcher.cipherCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        // Stored only after all three objects are built, so a failure in
                        // getInstance leaves no partial entry for the thread.
                        RemoteFetcher.cipherCache.put(threadId, ciphers);
                    }
                    catch (Exception obj) {
                        throw new RuntimeException("flashy/Gh", obj);
                    }
                    if (RemoteFetcher.assertionsOff) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // Same big-endian split as the static block, here applied to the caller's key
                // rather than the seed.
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    if (RemoteFetcher.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(desKeySpec);
                ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 maps each char 0 to 255 back to a single byte, recovering the bytes
                // of the first-layer result.
                final byte[] bytes = RemoteFetcher.encryptedStrings[slot].getBytes("ISO-8859-1");
                RemoteFetcher.decryptedStrings[slot] = decodeChars(((Cipher)ciphers[0]).doFinal(bytes));
            }
            return RemoteFetcher.decryptedStrings[slot];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Rethrows t as is. The unchecked cast to T is erased, so checked exceptions escape without
     * being declared. The RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Finds, once, a static method of this class with stringBootstrapType. The handle, or the
     * LinkageError from finding it, is kept in cell 0 and replayed on later calls.
     */
    private static MethodHandle stringBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0 ^ 0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0 ^ 0, MethodHandles.lookup().findStatic(RemoteFetcher.class, true ? "" : null, stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                // Converts the reflective exception into the matching LinkageError so that get()
                // can rethrow it.
                linkage = CallSiteLinkage.keep(0 ^ 0, null, CallSiteLinkage.failure(failure));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0 ^ 0, null, error);
            }
        }
        // get() rethrows a stored error each time, so a failed lookup fails every later call in
        // the same way.
        return (MethodHandle)linkage.get();
    }

    /**
     * Parameter types (Lookup, MutableCallSite, String, Object[]) returning Object; the lengths of
     * the space strings index slots 1 to 3.
     */
    private static MethodType stringBootstrapType() {
        final Class[] types = new Class[4];
        types[0 ^ 0] = MethodHandles.Lookup.class;
        types[" ".length()] = MutableCallSite.class;
        types["  ".length()] = String.class;
        types["   ".length()] = Object[].class;
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Lazily creates and caches, in cell 1, a call site of type (int,long)String, then invokes its
     * current target. The first call decrypts; later calls get the constant that bootstrapString
     * installed.
     */
    private static String stringSite0(final int id, final long key) {
        // The XORed literals here and in the two keep calls below all evaluate to 1, so this site
        // always uses cell 1.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x46 ^ 0x47);
        if (linkage == null) {
            try {
                // site() calls the bootstrap handle with the lookup, the name and the type, then
                // checks that the result's target has exactly stringSiteType.
                linkage = CallSiteLinkage.keep(0x36 ^ 0x37, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0x38 ^ 0x39, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int,long)String signature that stringSiteType fixes.
            // The cast and the primitive arguments here match it.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Finds, once, the static method whose type is siteBootstrapType. The handle, or the
     * LinkageError from finding it, is cached in cell 2 (each XOR pair here evaluates to 2).
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x72 ^ 0x70);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0x46 ^ 0x44, MethodHandles.lookup().findStatic(RemoteFetcher.class, true ? "" : null, siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                linkage = CallSiteLinkage.keep(0x7C ^ 0x7E, null, CallSiteLinkage.failure(failure));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0x5A ^ 0x58, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Types (Lookup, String, MethodType) returning CallSite; the XORed literals evaluate to
     * indices 0, 1 and 2.
     */
    private static MethodType siteBootstrapType() {
        final Class[] types = new Class[3];
        types[0x8E ^ 0x8E] = MethodHandles.Lookup.class;
        types[0xAF ^ 0xAE] = String.class;
        types[0xE9 ^ 0xEB] = MethodType.class;
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * The shape of every string call site: (int, long) returning String.
     */
    private static MethodType stringSiteType() {
        final Class[] types = new Class[2];
        types[0 ^ 0] = Integer.TYPE;
        types[" ".length()] = Long.TYPE;
        return MethodType.methodType(String.class, types);
    }

    /**
     * Same pattern as stringSite0, but with its own call site in cell 3 (0xAA ^ 0xA9).
     */
    private static String stringSite1(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xAA ^ 0xA9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 4.
     */
    private static String stringSite2(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 5; both XOR pairs evaluate to 5.
     */
    private static String stringSite3(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x40 ^ 0x45);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0x3C ^ 0x39, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 6; both XOR pairs evaluate to 6.
     */
    private static String stringSite4(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x5E ^ 0x58);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0x57 ^ 0x51, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 7; both XOR pairs evaluate to 7.
     */
    private static String stringSite5(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x63 ^ 0x64);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0x34 ^ 0x33, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 8.
     */
    private static String stringSite6(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 9.
     */
    private static String stringSite7(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 10 (0x9C ^ 0x96).
     */
    private static String stringSite8(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0x9C ^ 0x96);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 11.
     */
    private static String stringSite9(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 12 (0xA3 ^ 0xAF).
     */
    private static String stringSite10(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xA3 ^ 0xAF);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 13.
     */
    private static String stringSite11(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 14.
     */
    private static String stringSite12(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 15 (0xB6 ^ 0xB9).
     */
    private static String stringSite13(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0xB6 ^ 0xB9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 16.
     */
    private static String stringSite14(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 17.
     */
    private static String stringSite15(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 18.
     */
    private static String stringSite16(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, with cell 19, the last of the 20 cells.
     */
    private static String stringSite17(final int id, final long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. cells holds 20 entries:
     * cell 0 for the string bootstrap handle, cell 2 for the site bootstrap handle, and cells 1
     * and 3 to 19 for the 18 call sites.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(20);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet stores only into an empty cell. When threads race, the first store
            // wins and every caller gets that winner back, even one whose own attempt failed.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle with the given arguments. It requires the result to be a
         * CallSite whose target type equals the MethodType at index 2, and wraps any non-Error
         * failure in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[" ".length() + " ".length()])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a handle with at least two parameters, the first being Lookup. It invokes the
         * handle and passes the result through an identity handle of the class at index 2, which
         * checks the result against that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < "  ".length() || methodHandle.type().parameterType(0 ^ 0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final MethodHandle constant = MethodHandles.identity((Class)array["  ".length()]);
                final Object o = methodHandle.invokeWithArguments(array);
                return constant.invoke(o);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Uses the cause if it is already a LinkageError. Otherwise it picks the matching error
         * for the exception: IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other case.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's own cause when it has one, else the exception
            // itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as RemoteFetcher.rethrow, used by the stringSite methods so that
         * failures from invokeExact escape unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
