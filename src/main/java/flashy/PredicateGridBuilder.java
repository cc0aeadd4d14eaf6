/*
 * Builds a three-dimensional grid of Guava predicates from layers of equal-sized text rows and
 * hands it to a Sampler. Each character in a row is mapped to the predicate registered for it.
 * Callers use create, register symbols with withSymbol, add one or more layers with addRows, then
 * call build. The first addRows fixes the row count and width for every later layer, and build
 * refuses to run while any character seen in the rows still lacks a predicate. Error messages are
 * kept as DES-encrypted table entries, decrypted and cached on first use, and reached through
 * lazily linked per-message call sites.
 */
package flashy;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class PredicateGridBuilder {
    /**
     * Character to Predicate; a null value is a placeholder for a character seen in rows that has
     * no predicate registered yet.
     */
    private final Map symbols;
    /**
     * Each element is one String[] layer passed to addRows, in insertion order; its index becomes
     * the first dimension of the built grid.
     */
    private final List rows;
    /**
     * Length of every row in every layer; zero until the first addRows sets it.
     */
    private int width;
    /**
     * Number of rows in every layer; zero until the first addRows sets it.
     */
    private int rowCount;

    /**
     * Space is pre-mapped to alwaysTrue, so blank cells match anything unless withSymbol replaces
     * that mapping.
     */
    private PredicateGridBuilder() {
        symbols = Maps.newHashMap();
        symbols.put(' ', Predicates.alwaysTrue());
        rows = Lists.newArrayList();
    }

    /**
     * The grid is fully built and checked before the Sampler sees it, so a failure here leaves no
     * Sampler created.
     */
    public Sampler build() {
        return new Sampler(buildPredicates());
    }

    /**
     * The grid is indexed [layer][row][column]. For example, two layers of three rows of width
     * four give new Predicate[2][3][4].
     */
    private Predicate[][][] buildPredicates() {
        // Must run before filling, so that no null placeholder predicate is copied into the grid.
        checkSymbols();
        Predicate[][][] predicates = new Predicate[rows.size()][rowCount][width];
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            for (int i2 = 0; i2 < rowCount; i2++) {
                for (int i3 = 0; i3 < width; i3++) {
                    // The char autoboxes to Character, matching the keys stored by withSymbol and
                    // addRows; the indices stay in range because addRows checked every row's
                    // length.
                    predicates[i][i2][i3] = (Predicate) symbols.get(row[i2].charAt(i3));
                }
            }
        }
        return predicates;
    }

    /**
     * Overwrites any existing entry, including a null placeholder or the default space mapping,
     * and may be called before or after addRows because checks wait until build.
     */
    public PredicateGridBuilder withSymbol(char symbol, Predicate predicate) {
        symbols.put(symbol, predicate);
        return this;
    }

    public PredicateGridBuilder addRows(String[] newRows) {
        // Per-method key derived from the class key; it and the constants below select and unlock
        // the encrypted message texts.
        long _k = key ^ (0x65f77671563e6238L ^ 0x65f7236fe791eb8aL);
        // Rejects a null or empty array, or an empty first row, before any state changes.
        if (ArrayUtils.isEmpty(newRows) || StringUtils.isEmpty(newRows[0])) {
            throw new IllegalArgumentException(
                    decryptSite4(1885702747 ^ 1885716397, 0x4bab08dafb801666L ^ 0x572efdd1510ccd45L ^ _k));
        }
        // The first layer fixes the dimensions. For example, {"ab", "ba", "  "} sets rowCount to 3
        // and width to 2.
        if (rows.isEmpty()) {
            rowCount = newRows.length;
            width = newRows[0].length();
        }

        // Always holds on the first call; later layers must have exactly rowCount rows.
        if (newRows.length != rowCount) {
            throw new IllegalArgumentException(
                    new StringBuilder(decryptSite1(-373636680 ^ -373647111, 0xc018074803df6792L ^ 0x9a6f311e18b5d004L ^ _k))
                            .append(rowCount)
                            .append(decryptSite0(-1871912161 ^ -1871927611, 0xd6750eaf9af255adL ^ 0x8fcb58faee9a7ea5L ^ _k))
                            .append(newRows.length)
                            .append(")")
                            .toString());
        }
        for (String newRow : newRows) {
            // Every row, including the first, must have the fixed width; the message reports the
            // expected and actual lengths.
            if (newRow.length() != width) {
                throw new IllegalArgumentException(
                        new StringBuilder(decryptSite3(893721794 ^ 893737548, 0xd1ef8fd1a15e9367L ^ 0xfe1079103ebf3b3fL ^ _k))
                                .append(width)
                                .append(decryptSite2(-198404615 ^ -198389487, 0x1e907c2b5f7aeee6L ^ 0x27cdf78b453f44daL ^ _k))
                                .append(newRow.length())
                                .append(")")
                                .toString());
            }
            // Unknown characters are entered as null placeholders for checkSymbols to report;
            // existing mappings are left as they are. Placeholders from rows checked before a
            // failing row remain in the map.
            for (char c : newRow.toCharArray()) {
                if (!symbols.containsKey(c)) {
                    symbols.put(c, null);
                }
            }
        }
        // The layer is stored only after all of its rows passed the checks.
        rows.add(newRows);
        return this;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static PredicateGridBuilder create() {
        return new PredicateGridBuilder();
    }

    /**
     * Encrypted message bytes, one entry per message, filled by the static block.
     */
    private static final String[] encodedStrings;
    /**
     * Decrypted messages at the same indices as encodedStrings, filled lazily by decrypt.
     */
    private static final String[] decodedStrings;
    /**
     * Thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, so each thread reuses its own
     * cipher objects in decrypt.
     */
    private static final Map threadCallCache;
    /**
     * Joins the missing symbol characters with commas for the checkSymbols message.
     */
    private static final Joiner joiner;
    /**
     * Computed once during class initialization; each method XORs it with its own constant to get
     * a local key.
     */
    private static final long key = KeyDeriver.create(0x7bff1b806b1beb18L ^ 0xd748ca0a377fb3ffL, 0x92ea232dbf065f4aL ^ 0x1a7a14fd62abe1a5L, MethodHandles.lookup().lookupClass()).deriveKey(0x161c0fc8eb8c34b3L ^ 0x161c1d8609a713d7L);

    // Decodes modified UTF-8 bytes into a string
    private static String decode(byte[] bytes) {
        int length = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int value;
            if ((value = 0xff & bytes[i]) < 0xc0) {
                chars[length++] = (char) value;
            } else if (value < 0xe0) {
                chars[length++] = (char) ((value & 0x1f) << 6 | (bytes[++i] & 0x3f));
            } else if (i < bytes.length - 2) {
                chars[length++] = (char) ((value & 0x0f) << 12 | (bytes[++i] & 0x3f) << 6 | (bytes[++i] & 0x3f));
            }
        }
        return new String(chars, 0, length);
    }

    // Decrypts the string table, stored as length-prefixed chunks in two blocks
    static {
        // Builds a DES/CBC cipher with a zero IV and a key taken from _k, then decrypts the stored
        // chunks into strings.
        try {
            threadCallCache = new HashMap<Long, Object[]>(13);
            final long _k = key ^ (0x7e1755f543f8ff1aL ^ 0x7e1762940f047beeL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] deskey = new byte[8];
            // Key bytes run from most significant to least. Shifting left by i*8 and then unsigned
            // right by 56 isolates byte i. For example, 0x0102030405060708 gives {1, 2, 3, 4, 5,
            // 6, 7, 8}.
            deskey[0] = (byte) (_k >>> 56);
            for (int i = 1; i < 8; ++i) {
                deskey[i] = (byte) (_k << (i * 8) >>> 56);
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(deskey)), new IvParameterSpec(new byte[8]));

            // Seven slots, matching decodedStrings and the seven message sites.
            String[] strings = new String[7];
            int count = 0;

            String block = "";
            int blockLength = block.length();
            // The first chunk has a fixed length, and each later chunk is preceded by one char
            // that holds its length.
            int chunkLength = 48;
            int index = -1;
            // index starts at -1, so the first chunk spans [0, 48). After index += 48, the char at
            // 48 gives the next length, and the pre-increment skips it, so the next chunk starts
            // at 49.
            while (true) {
                index++;
                String chunk = block.substring(index, index + chunkLength);
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, recovering the
                // ciphertext bytes unchanged.
                strings[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) >= blockLength) {
                    break;
                }
                chunkLength = block.charAt(index);
            }

            // The second block uses the same length-prefixed layout, with a first chunk of 64
            // chars.
            block = "";
            blockLength = block.length();
            chunkLength = 64;
            index = -1;
            while (true) {
                index++;
                String chunk = block.substring(index, index + chunkLength);
                strings[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) >= blockLength) {
                    break;
                }
                chunkLength = block.charAt(index);
            }

            // The final fields are assigned only after every chunk has decrypted.
            encodedStrings = strings;
            decodedStrings = new String[7];
            joiner = Joiner.on(",");
        } catch (Throwable t) {
            // rethrow passes t on without wrapping it, and class initialization then fails.
            throw rethrow(t);
        }
    }

    /**
     * The first call decrypts the entry, then points the call site at a constant that ignores its
     * int and long arguments, so later calls skip decryption entirely.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup,
                                            MutableCallSite callsite,
                                            String name,
                                            Object[] arguments) {
        String v = decrypt(((Integer) arguments[0]), ((Long) arguments[1]));
        MethodHandle target = MethodHandles.constant(String.class, v.toString());
        callsite.setTarget(MethodHandles.dropArguments(target, 0, int.class, long.class));
        return v;
    }

    /**
     * Collects every character still mapped to null and fails with one message listing them. For
     * example, unregistered 'x' and 'y' appear as "x,y".
     */
    private void checkSymbols() {
        long _k = key ^ (0x8f729fe62148cf16L ^ 0x8f72b89d1e063253L);
        List<Character> list = Lists.newArrayList();
        Iterator<Map.Entry<Character, Predicate>> iterator = symbols.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry localEntry = (Map.Entry) iterator.next();
            if (localEntry.getValue() == null) {
                list.add((Character) localEntry.getKey());
            }
        }
        if (!list.isEmpty()) {
            throw new IllegalStateException(
                    new StringBuilder(decryptSite6(-1252479399 ^ -1252473862, 0x6191e05c28937db9L ^ 0x27fb052108280a3cL ^ _k))
                            .append(joiner.join(list))
                            .append(decryptSite5(-1277043312 ^ -1277044832, 0x28a0986c8dd52323L ^ 0x7b591bc98407b337L ^ _k))
                            .toString()
            );
        }
    }

    /**
     * Each cell holds either a linked value or the LinkageError from linking it. Slots 0 and 2 to
     * 7 hold the message call sites, slot 1 the bootstrap handle, and slot 8 the constant
     * bootstrap handle.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<CallSiteCell>(9);
        private final Object    value;
        private final LinkageError error;

        private CallSiteCell(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * compareAndSet lets the first writer win; a thread that loses the race gets the stored
         * cell, so every thread sees one result per slot.
         */
        static CallSiteCell keep(int index, Object value, LinkageError linkageError) {
            CallSiteCell cell, cas;
            cas = cells.compareAndSet(index, null, cell = new CallSiteCell(value, linkageError)) ? cell : cells.get(index);
            return cas;
        }

        /**
         * Rethrows the stored error on every call, so a slot that failed to link keeps failing the
         * same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). The result must be a CallSite whose
         * target type equals arguments[2]. Errors pass through, and other throwables are wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site;
                Object value;
                value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                site = (CallSite) value;
                if (!(((CallSite) site)
                        .getTarget().type()
                        .equals(arguments[2])
                ))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. Its result is passed through identity on the class in arguments[2], which
         * casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(((Class) arguments[2])).invoke(
                        bootstrap
                                .invokeWithArguments(arguments)
                );
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned as is. Otherwise the exception is
         * mapped to the matching LinkageError subclass, with IncompatibleClassChangeError as the
         * fallback, and its cause is set to the original cause or to ex itself.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (!(ex.getCause() instanceof LinkageError)) {
                LinkageError warning = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    warning = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    warning = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    warning = new NoSuchFieldError(ex.getMessage());
                }
                warning.initCause(ex.getCause() == null ? ex : ex.getCause());
                return warning;
            }
            return (LinkageError) ex.getCause();
        }

        /**
         * Same unchecked generic throw as rethrow, used by the message sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable dummy) throws T {
            throw (T) dummy;
        }
    }

    /**
     * T is inferred as an unchecked type at the call sites, so checked exceptions escape
     * undeclared. The declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decrypts and caches one table entry; the key comes from the call site
    private static String decrypt(int x, long l) {
        try {
            int i = x ^ (int) (l & (0xf1bf77f7a0f99105L ^ 0xf1bf77f7a0f9eefaL)) ^ (-877472514 ^ -877465042);

            if (decodedStrings[i] == null) {
                Object[] call = null;
                try {
                    // Reuses this thread's cipher objects, creating and storing them on the
                    // thread's first call.
                    call = (Object[]) threadCallCache.get(Thread.currentThread().getId());

                    if (call == null) {
                        call = new Object[3];
                        call[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        call[1] = SecretKeyFactory.getInstance("DES");
                        call[2] = new IvParameterSpec(new byte[8]);
                        threadCallCache.put(Thread.currentThread().getId(), call);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/dg", e);
                }

                // Same byte order as the static block: the most significant byte of l becomes key
                // byte 0.
                byte[] deskey = new byte[8];
                deskey[0] = (byte) (l >>> 56);
                for (int iter = 1; iter < 8; ++iter) {
                    deskey[iter] = (byte) (l << (iter * 8) >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(deskey);
                SecretKey key = ((SecretKeyFactory) call[1]).generateSecret(keySpec);

                ((Cipher) call[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) call[2]);
                byte[] string_bytes = encodedStrings[i].getBytes("ISO-8859-1");
                // The ciphertext is converted back to bytes with the same one-byte-per-char
                // charset used when the chunks were stored.
                decodedStrings[i] = decode(((Cipher) call[0]).doFinal(string_bytes));
            }

            return decodedStrings[i];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The site's target is bootstrapConstant with lookup, callsite and name bound in front and the
     * call's own arguments collected into an Object[]. explicitCastArguments adapts it to the site
     * type, so the first call runs bootstrapConstant, which then rebinds the target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callsite = new MutableCallSite(type);
        try {
            MethodHandle constantBootstrap = constantBootstrapHandle().asCollector(Object[].class, type
                    .parameterCount());
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles
                                    .insertArguments(constantBootstrap, 0, new Object[]{lookup, callsite,
                                            name}),
                            type
                    )
            );
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder()
                    .append("flashy/dg")
                    .append(" : ")
                    .append(name).append(" : ").append(type.toString()).toString(), e);
        }
        return callsite;
    }

    /**
     * The handle, or the failure to find it, is cached in slot 8, so the lookup runs at most once
     * per successful race.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCell result = CallSiteCell.cells.get(8);

        if (result == null) {
            try {
                result = CallSiteCell.keep(8, MethodHandles
                        .lookup()
                        .findStatic(PredicateGridBuilder.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                result = CallSiteCell.keep(8, null, CallSiteCell.failure(e));
            } catch (LinkageError e) {
                result = CallSiteCell.keep(8, null, e);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Must match bootstrapConstant's parameter list exactly for the lookup to succeed.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * On first use, links slot 0 through bootstrapHandle with type (int, long)String. invokeExact
     * needs exactly int and long arguments and a String result cast.
     */
    private static String decryptSite0(int arg0, long arg1) {
        Object temp;
        CallSiteCell result;
        result = CallSiteCell.cells.get(0);
        if (result == null)
            try {
                result = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(0, null, e);
            }
        try {
            temp = (String) ((CallSite) result.get())
                    .getTarget().invokeExact(arg0, arg1);

            return (String) temp;
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Cached in slot 1; like slot 8, a failed lookup is cached and rethrown by get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(
                        1,
                        MethodHandles.lookup().findStatic(PredicateGridBuilder.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException e1) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(e1));
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * The (Lookup, String, MethodType) -> CallSite shape that bootstrap has.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Type of every message call site: int and long in, String out.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same pattern as decryptSite0, using slot 2.
     */
    private static String decryptSite1(int arg0, long arg1) {
        CallSiteCell result = CallSiteCell.cells.get(2);
        if (result == null)
            try {
                result = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 3.
     */
    private static String decryptSite2(int arg0, long arg1) {
        CallSiteCell result = CallSiteCell.cells.get(3);
        if (result == null)
            try {
                result = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(3, null, e);
            }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String decryptSite3(int arg0, long arg1) {
        CallSiteCell result = CallSiteCell.cells.get(4);
        if (result == null)
            try {
                result = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(4, null, e);
            }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String decryptSite4(int arg0, long arg1) {
        CallSiteCell result = CallSiteCell.cells.get(5);
        if (result == null)
            try {
                result = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(5, null, e);
            }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 6.
     */
    private static String decryptSite5(int arg0, long arg1) {
        CallSiteCell result = CallSiteCell.cells.get(6);
        if (result == null)
            try {
                result = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(6, null, e);
            }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same pattern, using slot 7, the last message slot before the constant bootstrap handle in
     * slot 8.
     */
    private static String decryptSite6(int arg0, long arg1) {
        CallSiteCell result = CallSiteCell.cells.get(7);
        if (result == null)
            try {
                result = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), new String(), decryptType()), null);
            } catch (LinkageError e) {
                result = CallSiteCell.keep(7, null, e);
            }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }
}
