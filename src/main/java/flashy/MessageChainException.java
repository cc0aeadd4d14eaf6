/*
 * Builds an IOException whose message is assembled from labelled MessageSegment groups of parts
 * plus a detail string. wrap turns any exception into this type, and addPart and endSegment fill
 * the segment at the front of the list. Fixed text (header, separator, file-not-found text) comes
 * from the link* methods. Each link* method lazily builds a call site whose first call decrypts an
 * entry of stringTable, then pins the result as a constant handle. The static initializer must
 * finish first, because seedKey, stringTable and decryptedCache are all set there. CallSiteLinkage
 * caches each created handle, or its LinkageError, in a fixed slot so that only the first outcome
 * is kept.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Checked exception that collects labelled segments of parts. seedKey is the per-class seed from
 * which every cipher key and lookup key below is XORed.
 */
@SuppressWarnings({"RedundantThrows", "UnusedDeclaration"}) public class MessageChainException extends IOException{private static final long seedKey;
    
    // Filled once by the static initializer. Each entry is still encrypted under a second key, and
    // decrypt reads it at the index it computes from a slot and a seed.
    private static final String[] stringTable;
    
    private static boolean assertionsOff;
    // Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so a thread
    // reuses its own Cipher between init and doFinal instead of building new ones for each string.
    private static final Map cipherStates;
    
    // Never empty, because both constructors add a segment. Index 0 is the segment that currently
    // receives parts, and older segments move toward the end.
    private final List segments = Lists.newArrayList();
    private final String detail;
    static {
        try {
            // seedKey is obtained from CachedNode with this class's lookup class as an input.
            // Every later key is XORed from it, so it has to be assigned before anything else in
            // this block.
            seedKey = CachedNode.combine(0x3f144987b5ecb038L ^ 0xab30968e25d56cdL,
                    0x5c565f7766ef525cL ^ 0x4f8f1fe1e8716067L,
                    MethodHandles.lookup().lookupClass()).findNext(
                    0x2d87609cdccc65efL ^ 0x2d87196e46534495L
                    );
            
            cipherStates = new HashMap((int) ((long) 1918619426 ^ 1918619439));
            
            // The table key is seedKey XOR a constant. wrap and getMessage use the same pattern to
            // form the keys they pass to the link methods.
            final long seed = seedKey ^ 
                    (0xdaec9fb092735480L ^ 0xdaecc2dae584bdf0L);
            Cipher cipherInstance;
            {
                // One Cipher serves the whole table pass. doFinal returns it to its initialised
                // state, so each block can be decrypted in turn without calling init again.
                final Cipher cipher = cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
                final int mode = (int) ((long) 957848581 ^ 957848583);
                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                final byte[] keyBytes = new byte[(int) ((long) -726216829 ^ -726216821)];
                // The first key byte is a top slice of seed taken by an unsigned right shift. The
                // loop shifts seed left by a multiple of i before the same right shift, so each
                // byte takes a different slice of the 64-bit value.
                keyBytes[(int) ((long) 1371843231 ^ 1371843231)] = (byte) (seed >>> (int) ((long) 2119856637 ^ 2119856581));
                int i = (int) ((long) -602725691 ^ -602725692);
                while (i < (int) ((long) 514221426 ^ 514221434)) {
                    keyBytes[i] = (byte) (seed << i * (int) ((long) 1620916133 ^ 1620916141)
                            >>> (int) ((long) -1970932155 ^ -1970932099));
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // DESKeySpec reads the key from the start of keyBytes. The IV is a freshly
                // allocated array, so it is zero-filled.
                cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -306175733 ^ -306175741)]));
            }
            {
                final String[] table = new String[(int) ((long) -44549039 ^ -44549038)];
                {
                    int tableIndex = (int) ((long) -151623987 ^ -151623987);
                    String source = "";

                    int sourceLength = source.length();
                    // each block is prefixed by the length of the next one
                    int chunk = (int) ((long) -328787078 ^ -328787102);
                    // pos is incremented at the top of every pass. After a block, pos therefore
                    // rests on the length char that follows it, and the next increment steps past
                    // that char to the first char of the block.
                    int pos = (int) ((long) -238635971 ^ 238635970);
                    while (true) {
                        pos++;
                        // ISO-8859-1 turns each char below 256 into exactly one byte, so the
                        // ciphertext handed to doFinal has as many bytes as the block has chars.
                        String block = source.substring(pos, pos + chunk);
                        if (assertionsOff) {
                            throw null;
                        }

                        String string = bytesToString(
                                cipherInstance.doFinal(
                                        block.getBytes("ISO-8859-1")
                                )
                        ).intern();
                        if (assertionsOff) {
                            throw null;
                        }

                        table[tableIndex++] = string;

                        // Stops once the position after the block reaches or passes the end of
                        // source. Otherwise the char at that position gives the next block's
                        // length.
                        if ((pos += chunk) >= sourceLength) {
                            break;
                        }
                        chunk = source.charAt(pos);
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                }
                // The table is published only after every block has been decoded, so decrypt never
                // sees a partly filled array.
                stringTable = table;
            }

            // Indexed with the same computed index as stringTable, so a slot's plaintext is cached
            // beside its ciphertext.
            decryptedCache = new String[(int) ((long) 642583491 ^ 642583488)];
            if (assertionsOff) {
                throw null;
            }
        } catch (final Throwable t) { throw rethrow(t); }
    }
    // decodes modified UTF-8 bytes
    private static String bytesToString(byte[] value) {
        // index counts chars written. The char array is sized to the byte count because each
        // output char consumes at least one byte.
        int index = (int) ((long) 234396362 ^ 234396362);
        final int len;
        final char[] var = new char[len = value.length];
        for (int i = (int) ((long) 1724534052 ^ 1724534052); i < len; i++) {
            int b;

            // Each byte is masked to an int and compared against thresholds to choose a one-, two-
            // or three-byte form. The two longer forms pull continuation bytes with ++i inside the
            // expression. The three-byte form runs only when enough bytes remain; otherwise the
            // lead byte is skipped and nothing is written.
            if ((b = (int) ((long) 1552366487 ^ 1552366440) & value[i]) < (int) ((long) 2010075789 ^ 2010075725)) var[index++] = (char) b;
            else if (b < (int) ((long) -1067339523 ^ -1067339747)) var[index++] = (char) ((char) ((char) (b
                    & (int) ((long) -881759895 ^ -881759882)) << (int) ((long) 681287826 ^ 681287828)) | (char) (value[++i]
                    & (int) ((long) 1293419627 ^ 1293419604)));
            else if (i < len - (int) ((long) 631714797 ^ 631714799))
                var[index++] = (char) ((char) ((char) (b & (int) ((long) 833136117 ^ 833136122)) << (int) ((long) 1349606077
                        ^ 1349606065)) | (char) (value[++i] & (int) ((long) 156582287 ^ 156582320)) << (int) ((long) 3439148
                        ^ 3439146) | (char) (value[++i] & (int) ((long) 22306699 ^ 22306740)));
            if (assertionsOff) {
                throw null;
            }
        }
        // Trims the result to the chars actually written, which is fewer than the array length
        // whenever multi-byte forms were read.
        return new String(var, (int) ((long) 974774668 ^ 974774668), index);
    }
    // Starts with one empty segment so that addPart, endSegment and getMessage can read the list
    // without checking for emptiness.
    public MessageChainException(String detail) {
        this.segments.add(new MessageSegment());
        this.detail = detail;
    }
    // Wraps e in a new instance unless reuse is allowed. Example: a FileNotFoundException always
    // gets a new instance with fixed text as its message and e as its cause.
    public static MessageChainException wrap(Exception e) {
        long seed = seedKey ^
                (0x378cf47a98f33004L ^ 0x378ce2e6f69bb2beL);
        // e is returned as is only when Flags.isStrict() is false and e is already a
        // MessageChainException. In strict mode even instances of this type are wrapped again.
        if (Flags.isStrict() || (!(e instanceof MessageChainException))) {
            String message = e.getMessage();
            if (e instanceof 
                    FileNotFoundException) {
                // The file-not-found text replaces e's own message. The key argument is two
                // constants XORed with this method's seed, and decrypt turns it into a cipher key
                // and a table index.
                message = linkFileNotFound((int) -1168292888 ^ -1168283335, 0xf9b788d98d0e2fc3L ^ 0xa78ccd5ab5dd22bcL ^ seed);
            }
            return new MessageChainException(message, e);
        }
        if (assertionsOff) {
            throw null;
        }
        return (MessageChainException) e;
    }
    // Parts always go to the segment at index 0, which MessageSegment stores newest first.
    public void addPart(String part) {
        MessageSegment.addPartTo((MessageSegment) segments.get((int) ((long) 1578462488 ^ 1578462488)), part);
    }
    // Labels the current segment, then pushes a fresh one to the front. Example: addPart("a"),
    // endSegment("L"), addPart("b") leaves segments as [{b}, L:{a}].
    public void endSegment(String s) {
        MessageSegment.setLabel((MessageSegment) segments.get((int) ((long) -157851869 ^ -157851869)), s);
        this.segments.add((int) ((long) -1038532546 ^ -1038532546), new MessageSegment());
    }
    @Override
    public String getMessage() {
        long seed = seedKey ^
                (0x70960306ce6128b6L ^ 0x709640f3eb49abd6L);
        // Concatenates the header, the text of one segment, a separator and detail. The segment is
        // picked by counting back from the end of the list, where the oldest segments sit, not
        // from the front segment that is still receiving parts.
        return new StringBuilder(linkHeader((int) ((long) 1114789375 ^ 1114777054), 0x757e8bfe1d932ef5L ^ 0x14ed3d17433ef8a1L ^ seed)).append(segments.get(segments.size() - (int) ((long) 2052460108 ^ 2052460109)).toString()).append(linkSeparator((int) ((long) 95010646 ^ 95014772), 0x8980a5874a76e7ebL ^ 0xe61905ab2ef5b1beL ^ seed)).append(detail).toString();
    }
    // rethrow casts to a type variable that is erased at run time, so any Throwable, checked or
    // not, is rethrown unchanged without a throws clause.
    private static <T extends Throwable> RuntimeException rethrow(Throwable origin) throws T { throw (T) origin; }private static CallSite bootstrap(MethodHandles.Lookup compilerLookup, String name, MethodType type) {
        // The new call site starts with the requested type. Its target is the handle from
        // constantBootstrapHandle with the call's own arguments gathered into an Object[] and
        // lookup, site and name bound in front. This matches constantBootstrapType.
        MutableCallSite callSite = new MutableCallSite(type);
        try {MethodHandle specification = constantBootstrapHandle();
            specification = specification.asCollector(Object[].class, type.parameterCount());
            specification = MethodHandles.insertArguments(specification, (int) ((long) -1963594627 ^ -1963594627),new Object[] {compilerLookup, callSite, name});
            // setTarget requires a handle of exactly the site's type. explicitCastArguments
            // converts the boxed arguments and Object return back to type, for example (int, long)
            // returning String.
            specification = MethodHandles.explicitCastArguments(specification, type);
            callSite.setTarget(specification);
        } catch (final Exception e) {
            throw new RuntimeException("flashy/mF" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return callSite;
    }
    // Runs on the first invocation of a site. args holds the boxed id and key, and the method
    // decrypts once. It then retargets the site to a constant handle that ignores its leading int
    // and long arguments, so the site keeps its type and later calls return the cached string
    // without decrypting.
    private static java.lang.Object constantBootstrap(final MethodHandles.Lookup compilerLookup, final MutableCallSite callSite, final String name, final Object[] args) {
        final String value = decrypt(((Integer) args[(int) ((long) -756820922 ^ -756820922)]).intValue(), ((Long) args[(int) ((long) 1775278275 ^ 1775278274)]).longValue());final MethodHandle specification = MethodHandles.constant(String.class, value);
        final Class[] param = new Class[(int) ((long) 1348605495 ^ 1348605493)];
        param[(int) ((long) -51891998 ^ -51891998)] = int.class;
        param[(int) ((long) -487416965 ^ -487416966)] = long.class;
        callSite.setTarget(MethodHandles.dropArguments(specification, (int) ((long) 718054903 ^ 718054903), param));
        return value;
    }
    // Same as the single-argument constructor, but records cause, which wrap relies on to keep the
    // original exception.
    public MessageChainException(String detail, Throwable cause) {
        super(cause);
        this.segments.add(new MessageSegment());
        this.detail = detail;
    }
    // decrypts a string table entry once and caches it
    private static String decrypt(final int slot, final long seed) {
        try {
            final int index = slot ^
                    (int) (seed & (0x5b89a76691071e39L ^ 0x5b89a766910761c6L)) ^
                    (int) ((long) -2081668412 ^ -2081655026);
            if (decryptedCache[index] != null)
                return decryptedCache[index];
            final Object[] cipherInfo;
            {
                try {
                    // Cipher objects keep state between init and doFinal, so each thread gets its
                    // own set, created on that thread's first miss and looked up by thread id
                    // afterwards.
                    final long threadId = Thread.currentThread().getId();
                    Object existingInfo = cipherStates.get(threadId);
                    if (existingInfo == null) {
                        cipherInfo = new Object[(int) ((long) 1551645603 ^ 1551645600)];

                        cipherInfo[(int) ((long) 1047193792 ^ 1047193792)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[(int) ((long) -1508801159 ^ -1508801160)] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[(int) ((long) 1792707986 ^ 1792707984)] = new IvParameterSpec(new byte[(int) ((long) -819145603 ^ -819145611)]);

                        cipherStates.put(threadId, cipherInfo);
                    } else {
                        cipherInfo = (Object[]) existingInfo;
                    }
                } catch (final Exception e) {
                    throw new RuntimeException("flashy/mF", e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }

            // The key is derived from the caller's seed with the same slicing as the static
            // initializer. This second key therefore differs from the one that first decoded the
            // table and depends on each call's key argument.
            final byte[] keyBytes = new byte[(int) ((long) 962920717 ^ 962920709)];
            keyBytes[(int) ((long) -866750091 ^ -866750091)] = (byte) (seed >>> (int) ((long) 321174504 ^ 321174480));
            int i = (int) ((long) -2039211189 ^ -2039211190);
            while (i < (int) ((long) 1140070125 ^ 1140070117)) {
                keyBytes[i] = (byte) (seed << i * (int) ((long) 332795553 ^ 332795561) >>> (int) ((long) 1660338598 ^ 1660338590));
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey key = ((SecretKeyFactory) cipherInfo[(int) ((long) -1685853884 ^ -1685853883)]).generateSecret(keySpec);
            ((Cipher) cipherInfo[(int) ((long) -1153107218 ^ -1153107218)]).init((int) ((long) -1310596090 ^ -1310596092), key, (IvParameterSpec) cipherInfo[(int) ((long) 1107705141 ^ 1107705143)]);
            // Reads the stored entry back as one byte per char, decrypts it with the per-call key,
            // decodes it, and stores the plaintext before returning it.
            final byte[] raw = stringTable[index].getBytes("ISO-8859-1");
            return decryptedCache[index] = bytesToString(((Cipher) cipherInfo[(int) ((long) 1902300990 ^ 1902300990)]).doFinal(raw));
        } catch (final Throwable t) { throw rethrow(t); }
    }
    private static final String[] decryptedCache;

    // Uses slot 0. The first caller creates the call site through the handle from bootstrapHandle;
    // if that throws a LinkageError, the error is stored so every later call rethrows the same
    // error.
    private static String linkSeparator(int id, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // The int and long arguments and the String cast give invokeExact the descriptor (int,
            // long) returning String. site has already checked that the target has this type, so
            // the call matches exactly.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, unchanged, including checked exceptions from
            // decrypt.
            throw CallSiteLinkage.pass(t);
        }
    }

    // Uses slot 1. It resolves a static method of this class with bootstrapType's shape once,
    // turning a reflective failure into the matching LinkageError, which is cached and rethrown on
    // every call.
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(MessageChainException.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    // The shape of bootstrap: a Lookup, a name and a MethodType, returning a CallSite.
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    // The type every link call site must have, which invokeExact in the link methods relies on.
    private static MethodType stringType() {
        return MethodType.methodType(String.class,
                new Class<?>[]{int.class, long.class});
    }

    // Same scheme as linkSeparator, but uses slot 2 for the header text that getMessage prepends.
    private static String linkHeader(int id, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Same scheme, using slot 3, for the message that wrap gives to a FileNotFoundException.
    private static String linkFileNotFound(int id, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Uses slot 4. It resolves a static method with constantBootstrapType's shape, which bootstrap
    // binds into each new call site.
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4,
                        MethodHandles.lookup().findStatic(MessageChainException.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    // The shape of constantBootstrap: bound Lookup, site and name, plus the call's arguments
    // collected into an Object[].
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    // Holds either a linked value or the LinkageError raised while linking it. cells has one slot
    // per link or handle method of this class.
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<CallSiteLinkage>(5);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first outcome stored in a slot. A thread that lost the race
         * discards its own result and returns the winner's, so all callers share one call site per
         * slot.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown on every call, so a slot that failed to link keeps failing the
         * same way rather than retrying.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Runs the bootstrap handle with args, expected as lookup, name and type. It rejects a
         * result that is not a CallSite, or whose target type differs from the requested one in
         * args[2]. Errors pass through, and anything else becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapHandle, Object... args) {
            try {
                Object ret = bootstrapHandle.invokeWithArguments(args);

                if (!(ret instanceof CallSite))
                    throw new ClassCastException();

                if (!((CallSite) ret).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return ret;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires at least two parameters with a Lookup first, invokes handle with args, and
         * passes the result through an identity handle of the class in args[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 ||
                        handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>) args[2]).invoke(
                        handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError. A LinkageError cause is returned
         * directly. Otherwise the error class follows the exception type, defaulting to
         * IncompatibleClassChangeError, and carries the deeper cause when there is one, else the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();

            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());

            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());

            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());

            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrow, used after invokeExact so a checked Throwable
         * escapes without being wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
