/*
 * Holds one matched placement of a three-dimensional pattern: a world origin, two directions,
 * three sizes and the loading cache it was matched with. getSample can fetch any cell again by
 * routing pattern offsets through Sampler.sampleAt and that cache. The rest of the class supports
 * its text. A static initializer fills a table of DES-encrypted entries keyed from seed,
 * decryptString decrypts one entry on first use and caches it, and toString gets its field labels
 * through call sites that are linked lazily and kept in the Linkage cells.
 */
package flashy;

import com.google.common.base.Objects;
import com.google.common.cache.LoadingCache;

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

public class Probe {
    /**
     * Only read in this class; whenever it is true, each guarded step throws a
     * NullPointerException through throw null.
     */
    private static boolean assertionsOff;
    private final Vector32 origin;
    private final Direction2 fromBlock;
    private final Direction2 toBlock;
    /**
     * Raw Guava cache keyed by world positions; getSample casts its values to LazyBinding, so it
     * must come from a loader that yields LazyBinding, as SampleLoader does.
     */
    private final LoadingCache cache;
    /**
     * Sampler.createProbe passes depth, width and height as the three sizes, so sizeA holds depth,
     * sizeB width and sizeC height; the fields are declared in A, C, B order, but the constructor
     * assigns each by name.
     */
    private final int sizeA;
    private final int sizeC;
    private final int sizeB;
    /**
     * Class-wide base key produced by KeyDeriver from two constants and this class; every
     * per-method key and the initializer's DES key are this value XORed with another constant.
     */
    private static final long seed = KeyDeriver.combine(0xd7ebee9e508e40c7L ^ 0xea8aa8f572c666afL,
            0x9384abd8489526b0L ^ 0xa6e6e81d1fcd6670L, MethodHandles.lookup().lookupClass())
            .derive(0xc161b5c27f15c1f0L ^ 0xc161da97fc28098cL);
    /**
     * Entries filled by the static initializer, still ciphertext for decryptString's per-call key;
     * decryptString reads them by slot.
     */
    private static final String[] strings;
    /**
     * Decrypted text per slot, null until decryptString first handles that slot; its length is set
     * separately in the static initializer.
     */
    private static final String[] cachedStrings;
    /**
     * Per-thread state for decryptString, keyed by thread id, each array holding a Cipher, a
     * SecretKeyFactory and an IvParameterSpec.
     */
    private static final Map keyCache = new HashMap<>((int) ((long) 943310653 ^ 943310640));

    public Vector32 getOrigin() {
        return origin;
    }

    public Direction2 getToBlock() {
        return toBlock;
    }

    public Direction2 getFromBlock() {
        return fromBlock;
    }

    public int getSizeA() {
        return sizeA;
    }

    /**
     * Sampler.sampleAt turns the offsets into a world position for this probe's direction pair,
     * and the cache returns the binding there, creating it on a miss; offsets follow the depth,
     * width, height order used by Sampler.createProbe.
     */
    public LazyBinding getSample(int depthOffset, int widthOffset, int heightOffset) {
        return (LazyBinding) cache.getUnchecked(
                Sampler.sampleAt(origin, getFromBlock(), getToBlock(), depthOffset, widthOffset, heightOffset));
    }

    /**
     * Stores the arguments as given, with no checks.
     */
    public Probe(Vector32 origin, Direction2 fromBlock, Direction2 toBlock, LoadingCache cache, int sizeA, int sizeB, int sizeC) {
        this.origin = origin;
        this.fromBlock = fromBlock;
        this.toBlock = toBlock;
        this.cache = cache;
        this.sizeA = sizeA;
        this.sizeB = sizeB;
        this.sizeC = sizeC;
    }

    public int getSizeB() {
        return sizeB;
    }

    @Override
    public String toString() {
        // Per-call key, seed XORed with a constant, then folded into each label's long argument so
        // every label lookup depends on seed.
        long key = seed ^ (0xbf39eade7696e1abL ^ 0xbf39b724f9bfc214L);
        // Each label comes from its own lazily linked call site and is paired with the field value
        // in Guava's toStringHelper output.
        return Objects.toStringHelper(this)
                .add(toName((int) ((long) 170886807 ^ 170903267), 0xe9ab00b5405b3467L ^ 0xdfa5cd03ff93dcc0L ^ key), toBlock)
                .add(fromName((int) ((long) 776206531 ^ 776187361), 0x1db5f99ee49ed241L ^ 0x7005d4ccd81e2fb3L ^ key), fromBlock)
                .add(originName((int) ((long) -596004884 ^ -596005139), 0x9be7bd089abbad4dL ^ 0xc30f91315b8c049dL ^ key), origin)
                .toString();
    }

    static {
        try {
            long key = seed ^ (0xef6b46e98da182bL ^ 0xef6885c9273ffa4L);
            // DES in CBC mode with PKCS5 padding, the same setup decryptString builds per thread.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -923233388 ^ -923233386);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are cut from the 64-bit key: the first by an unsigned right shift,
            // each later one by shifting left by a multiple of its index and then right, so each
            // byte takes a different slice of the key.
            byte[] keyBytes = new byte[(int) ((long) -1465256452 ^ -1465256460)];
            keyBytes[(int) ((long) -1306226052 ^ -1306226052)] = (byte) (int) (key >>> (int) ((long) 2092920137 ^ 2092920177));
            int index = (int) ((long) 189370274 ^ 189370275);
            while (index < (int) ((long) 1360520048 ^ 1360520056)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 1064941179 ^ 1064941171)
                        >>> (int) ((long) 732075548 ^ 732075556));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1253061345 ^ -1253061353)]));
            // decoded gets one entry per chunk; count is the next free index.
            String[] decoded = new String[(int) ((long) 455145951 ^ 455145948)];
            int count = (int) ((long) -1119743226 ^ -1119743226);
            String encoded = "";
            int length = ""
                    .length();
            // The first chunk length comes from chunkLength; after each chunk the char at the new
            // offset gives the next chunk's length, and the increment at the loop top steps past
            // that char.
            int chunkLength = (int) ((long) 1052824347 ^ 1052824323);
            int offset = (int) ((long) -361394941 ^ 361394940);
            while (true) {
                offset++;
                String chunk = encoded.substring(offset, offset + chunkLength);
                int marker = (int) ((long) -590469144 ^ 590469143);
                if (assertionsOff) {
                    throw null;
                }
                // Each chunk's chars become bytes through ISO-8859-1, one byte per char below 256,
                // then pass through the cipher and toText; intern makes equal texts share one
                // instance.
                String text = toText(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                decoded[count++] = text;
                // The loop ends once offset reaches the end of encoded.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = encoded.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }
            strings = decoded;
            cachedStrings = new String[(int) ((long) -875095584 ^ -875095581)];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the initializer unchanged through rethrow, so
            // the class cannot initialize.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws its argument through an unchecked generic cast, so checked exceptions pass without a
     * throws clause; the RuntimeException return type only lets callers write throw rethrow(e) so
     * the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Bootstrap target for a string call site: reads the int index and long key, decrypts the
     * text, then points the site at a constant handle that ignores that int and long. Later calls
     * through the site return the text without decrypting, and this first call returns it
     * directly.
     */
    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String text = decryptString(((Integer) arguments[(int) ((long) 11554662 ^ 11554662)]).intValue(),
                ((Long) arguments[(int) ((long) 383673819 ^ 383673818)]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, text);
        Class[] dropped = new Class[(int) ((long) 1634071654 ^ 1634071652)];
        dropped[(int) ((long) 173610242 ^ 173610242)] = int.class;
        dropped[(int) ((long) -1620916883 ^ -1620916884)] = long.class;
        site.setTarget(MethodHandles.dropArguments(constant, (int) ((long) 1914667418 ^ 1914667418), dropped));
        return text;
    }

    /**
     * The slot is the index XORed with low bits of key and with a constant, so the key takes part
     * in choosing the slot as well as in building the DES key. Each result is stored in
     * cachedStrings, so later calls for the slot skip the cipher.
     */
    private static String decryptString(int index, long key) {
        try {
            int slot = index ^ (int) (key & (0xbdb73d4d9023d0e3L ^ 0xbdb73d4d9023af1cL))
                    ^ (int) ((long) -784486137 ^ -784496383);
            if (cachedStrings[slot] == null) {
                Object[] state;
                // The labeled block yields state: the array already stored for this thread, or a
                // new one put into keyCache before use; failures while creating it become a
                // RuntimeException.
                ready: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) keyCache.get(threadId);
                        if (state != null) {
                            break ready;
                        }
                        state = new Object[(int) ((long) -776342 ^ -776343)];
                        state[(int) ((long) 1811507181 ^ 1811507181)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) 1877180402 ^ 1877180403)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) 895385125 ^ 895385127)] = new IvParameterSpec(new byte[(int) ((long) 791412733
                                ^ 791412725)]);
                        keyCache.put(threadId, state);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/de$b", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Key bytes are cut from key by the same shifts as in the static initializer, so
                // one key value always gives the same DES key.
                byte[] keyBytes = new byte[(int) ((long) -824036618 ^ -824036610)];
                keyBytes[(int) ((long) 1483690309 ^ 1483690309)] = (byte) (int) (key >>> (int) ((long) 1238959906 ^ 1238959898));
                int position = (int) ((long) 1051947489 ^ 1051947488);
                while (position < (int) ((long) 2046673097 ^ 2046673089)) {
                    keyBytes[position] = (byte) (int) (key << position * (int) ((long) -770782993 ^ -770783001)
                            >>> (int) ((long) -1086883423 ^ -1086883431));
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) 1006524137 ^ 1006524136)]).generateSecret(spec);
                ((Cipher) state[(int) ((long) -78185533 ^ -78185533)])
                        .init((int) ((long) 1602419699 ^ 1602419697), secretKey,
                        (IvParameterSpec) state[(int) ((long) 1181430106 ^ 1181430104)]);
                // The stored entry is turned back into bytes with ISO-8859-1, run through this
                // thread's cipher and decoded by toText.
                byte[] bytes = strings[slot].getBytes("ISO-8859-1");
                cachedStrings[slot] = toText(((Cipher) state[(int) ((long) -1989166257 ^ -1989166257)]).doFinal(bytes));
            }
            return cachedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes by the value range of each lead byte: below the first bound one byte makes a char,
     * below the second the lead's low bits are shifted and joined with the next byte, otherwise
     * three bytes are combined. A lead in the three-byte range without enough bytes after it is
     * skipped. Since a char can take several bytes, count may end below bytes.length, and only the
     * first count chars form the String.
     */
    private static String toText(byte[] bytes) {
        int count = (int) ((long) 1717244797 ^ 1717244797);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 292276121 ^ 292276121);
        while (index < length) {
            int value;
            if ((value = (int) ((long) -1681432537 ^ -1681432360) & bytes[index]) < (int) ((long) -657531992 ^ -657532056)) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) -1337932251 ^ -1337932091)) {
                char high = (char) ((char) (value & (int) ((long) 1675356042 ^ 1675356053))
                        << (int) ((long) -1738347545 ^ -1738347551));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -170569382 ^ -170569371)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1091959799 ^ 1091959797)) {
                char high = (char) ((char) (value & (int) ((long) -943203581 ^ -943203572))
                        << (int) ((long) 762592221 ^ 762592209));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1600332137 ^ 1600332118))
                        << (int) ((long) 2039492722 ^ 2039492724));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -768941069 ^ -768941108)));
                chars[count++] = combined;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -897260978 ^ -897260978), count);
    }

    public int getSizeC() {
        return sizeC;
    }

    /**
     * Handle for this class's string bootstrap method, looked up once and kept in cell 0; a lookup
     * failure is stored as a LinkageError and thrown again on this and every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(Probe.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Binds the lookup, site and name as the first three arguments of the collecting handle, so
     * the call's own arguments form the Object array, and casts the result to the site's type. The
     * site starts with that target, which may then replace it, as linkString does.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers as many trailing arguments into one Object array as the site
            // type has parameters.
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[(int) ((long) 1190021538 ^ 1190021537)];
            arguments[(int) ((long) 1480185787 ^ 1480185787)] = lookup;
            arguments[(int) ((long) 1611853071 ^ 1611853070)] = site;
            arguments[(int) ((long) -1226944151 ^ -1226944149)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 808141212 ^ 808141212), arguments), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/de$b" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Type of the string bootstrap target: lookup, site, name and collected arguments in, Object
     * out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type of each label call site, an int index and a long key in and a String out; Linkage.site
     * checks each made site against it.
     */
    private static MethodType labelType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links a call site through the label bootstrap on first use and keeps it, or the linkage
     * error, in cell 1, then invokes its current target with index and key; any throwable from the
     * call passes out unchanged.
     */
    private static String originName(int index, long key) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(labelBootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Handle for the label bootstrap method, found once and kept in cell 2; failures are stored
     * and thrown again as LinkageError, as in bootstrapHandle.
     */
    private static MethodHandle labelBootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(Probe.class, "", labelBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Standard bootstrap shape: lookup, name and type in, a CallSite out.
     */
    private static MethodType labelBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Works like originName, but keeps its call site in cell 3 and supplies the fromBlock label.
     */
    private static String fromName(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(labelBootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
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
     * Works like originName, but keeps its call site in cell 4 and supplies the toBlock label.
     */
    private static String toName(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(labelBootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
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
     * One linked value or the error that prevented it, kept per cell so a link is reused once a
     * result is stored.
     */
    private static final class Linkage {
        /**
         * Cells 0 and 2 hold bootstrap handles; cells 1, 3 and 4 hold the label call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a result only if the cell is still empty and returns whatever the cell holds, so
         * when threads race the first stored Linkage wins and every caller gets that one.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link keeps failing the same way
         * instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Accepts the bootstrap result only if it is a CallSite whose target type equals the
         * requested type in arguments[2]; otherwise ClassCastException or WrongMethodTypeException
         * is raised and, like any non-Error failure, wrapped in BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters and a Lookup first, and passes its
         * result through an identity handle of the requested class so a value of the wrong type
         * fails the cast; non-Error failures become BootstrapMethodError.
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
         * An existing LinkageError cause is returned as is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException get their error counterparts and anything
         * else becomes IncompatibleClassChangeError, with the cause set to the original cause or,
         * if it has none, to the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used for failures from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
