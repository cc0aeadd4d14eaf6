/*
 * Picks which chunks get a scattered structure and builds it there. On the first shouldGenerate
 * call, positions are laid out in rings around the origin from the world seed, moved into
 * candidate biomes when one is found nearby, and cached in cells. Later calls only compare against
 * that cache, and getCandidates reports the cached positions at height 64. createEntry builds
 * ScatterAttempt layouts for a chosen chunk. Option keys and the name come from a DES-encrypted
 * string table, decrypted lazily through method-handle call sites whose handles CallLinkage stores
 * once per slot.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScatterGenerator extends RegionFeatureSource {
    /**
     * Set once the ring layout is computed, so the seeded layout runs only once per instance.
     */
    private boolean finished = false;
    /**
     * One slot per structure position; its length, settable by an option, is how many positions
     * the layout creates, and entries stay null until shouldGenerate first runs.
     */
    private TextCipher[] cells = new TextCipher[3];
    /**
     * Positions per ring; it starts as the size of the first ring and grows each time a ring
     * fills.
     */
    private int count = 3;
    /**
     * Base spacing, in chunks, of the rings; multiplied by the ring number and a random factor.
     */
    private double scale = 32d;
    /**
     * Biomes with minTemperature above zero, passed to the biome provider when placing positions.
     */
    private List<Biome> candidates = Lists.newArrayList();

    /**
     * Creates a call site whose first target gathers all call arguments into an Object[] and
     * passes them, after the lookup, the site itself and the name, to the handle from
     * variableHandle; explicitCastArguments adapts that generic shape back to the site's type t.
     */
    private static CallSite bootstrap(MethodHandles.Lookup l, String n, MethodType t) {
        MutableCallSite ms = new MutableCallSite(t);
        try {
            java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.insertArguments(
                    variableHandle().asCollector(Object[].class, t.parameterCount()),
                    0, new Object[] {l, ms, n});
            ms.setTarget(java.lang.invoke.MethodHandles.explicitCastArguments(mh, t));
        } catch (Exception e) {
            throw new RuntimeException("flashy/Ej" + " : " + n + " : " + t.toString(), e);
        }
        return ms;
    }

    /**
     * Key material from KeyChain, mixed into every key this class uses.
     */
    private static final long classKey = KeyChain.forClass(0x2dc92c536712fe6eL ^ 0x13f604284e44e757L,
            0x4a6b24210093de6fL ^ 0xc65b8234f8318e93L, MethodHandles.lookup().lookupClass())
            .derive(0x22c1b96f636c933dL ^ 0x22c1c7d51711f883L);
    /**
     * Output of the static block's first decryption pass, one entry per table index; decrypt
     * decrypts these entries a second time.
     */
    private static final String[] strings;
    /**
     * Memo of fully decoded strings, filled on first use by decrypt.
     */
    private static final String[] decoded;
    /**
     * Per-thread cipher objects keyed by thread id, so each thread initialises its own Cipher.
     */
    private static final Map threadCache;

    static {
        // Any failure here is rethrown unchanged, which makes class initialisation fail.
        try {
            threadCache = new HashMap(13);
            final long keyBits = classKey ^ (0xd9781b6c8818813L ^ 0xd97dc6ccf94d375L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // key bytes in big-endian order
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int j = 1; j < 8; j++)
                keyBytes[j] = (byte) (keyBits << (8 * j) >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is all zero bytes, as in decrypt.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[4];
            String string = "";
            int string_len = string.length();
            // dep_idx starts at -1 because substring pre-increments it: with a first length of 16,
            // the first chunk is characters 0 to 15, the length char sits at 16, and the next
            // chunk starts at 17.
            int strings_ix = 0, cred_len = 16, dep_idx = -1;
            boolean secondPart = false;
            // each chunk is followed by the length of the next one
            for (;;) {
                String substring = string.substring(++dep_idx, dep_idx + cred_len);
                // Each chunk is decrypted, decoded by special and interned; results fill decrypted
                // in order across both parts, so the two parts together must yield at most four
                // chunks.
                decrypted[strings_ix++] = special(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if ((dep_idx += cred_len) < string_len) {
                    cred_len = string.charAt(dep_idx);
                    continue;
                }
                if (secondPart)
                    break;
                // When the first string runs out, the loop switches once to a second string whose
                // first chunk is 24 characters long, then stops at its end.
                secondPart = true;
                string = "";
                string_len = string.length();
                cred_len = 24;
                dep_idx = -1;
            }
            strings = decrypted;
            decoded = new String[4];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public ScatterGenerator(Map parameters) {
        this();
        long key = classKey ^ (0xb6028b3cfca33811L ^ 0xb602ec605ab65327L);
        Iterator iterator = parameters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Each key is compared with a table string fetched through an accessor. scale is
            // parsed as a double, and the second option replaces cells with a new all-null array
            // of the parsed length, which works because nothing has filled cells yet. The third
            // option sets count, and unknown keys are ignored.
            if (((String) entry.getKey()).equals(firstOptionKey(-1883571835 ^ -1883590511,
                    0x654b7c6ccdd4bcd4L ^ 0x7d22af8c4f6dc54dL ^ key)))
                this.scale = FastMath.parseDoubleClamped((String) entry.getValue(), this.scale, 1d);
            else if (((String) entry.getKey()).equals(secondOptionKey(1243907823 ^ 1243906138,
                    0x4b952b696e3bf44aL ^ 0x1a198f62badc4273L ^ key)))
                this.cells = new TextCipher[FastMath.parseIntClamped((String) entry.getValue(), this.cells.length, 1)];
            else if (((String) entry.getKey()).equals(thirdOptionKey(-26961046 ^ -26959264,
                    0x79b3f62c92897ceeL ^ 0x71fc79f82a21756bL ^ key)))
                this.count = FastMath.parseIntClamped((String) entry.getValue(), this.count, 1);
        }
    }

    public ScatterGenerator() {
        // Null entries in the biome list are skipped.
        for (Biome b : Biome.getAllBiomes())
            if (b != null && b.minTemperature > 0.0f)
                this.candidates.add(b);
    }

    /**
     * Before shouldGenerate has run, every cell is null, so the list is empty; afterwards each
     * position is returned at y 64.
     */
    @Override
    protected List getCandidates() {
        final List candidates = Lists.newArrayList();
        for (TextCipher cell : this.cells)
            if (cell != null)
                candidates.add(cell.withY(64));
        return candidates;
    }

    @Override
    public String getName() {
        return nameString(312578383 ^ 312574927,
                0xa8a5c23abaaa28acL ^ 0xd2b89a887c105935L ^ (classKey ^ (0x8e6ea9cf01192f65L ^ 0x8e6edbdc565497c4L)));
    }

    @Override
    protected Container2 createEntry(int x, int z) {
        // Rebuilds the attempt until it has children and its first child, the starting
        // PieceContainer, has a factory; each retry draws more from the shared random, so the
        // result depends on how many tries were needed.
        ScatterAttempt attempt = new ScatterAttempt(this.world, this.random, x, z);
        while (attempt.getChildren().isEmpty() || ((PieceContainer) attempt.getChildren().get(0)).factory == null)
            attempt = new ScatterAttempt(this.world, this.random, x, z);
        return attempt;
    }

    @Override
    protected boolean shouldGenerate(int x, int z) {
        if (!this.finished) {
            // The layout uses its own Random seeded with the world seed, so generators for the
            // same world compute the same positions whatever state the shared random is in.
            final Random r = new Random();
            r.setSeed(this.world.getSeed());
            double angle = r.nextDouble() * Math.PI * 2;
            int ring = 1;
            for (int i = 0;; i++) {
                if (i >= this.cells.length) {
                    this.finished = true;
                    break;
                }
                // Worked example with scale 32 and a draw of 0.5: on ring 1, (1.25 + 0.5) * 32 * 1
                // = 56 chunks from the origin; on ring 3, (3.75 + 0.5) * 32 * 3 = 408.
                double dist = (1.25 * ring + r.nextDouble()) * this.scale * ring;
                int dx = (int) Math.round(Math.cos(angle) * dist), dz = (int) Math.round(Math.sin(angle) * dist);
                // Chunk offsets become block coordinates at chunk centres (times 16 plus 8), and a
                // candidate biome is searched within 112 blocks using the same seeded r, so the
                // search stays reproducible.
                Vector32 pos = this.world.getBiomeProvider().pickRandomPosition(8 + (dx << 4), 8 + (dz << 4), 112, this.candidates, r);
                // Without a match the ring position is kept; a match is shifted right by 4 to get
                // chunk coordinates back.
                if (pos != null) {
                    dx = pos.getX() >> 4;
                    dz = pos.getZ() >> 4;
                }
                this.cells[i] = new TextCipher(dx, dz);
                // The angle step is 2π times ring over count; with ring 1 and count 3, positions
                // sit 120 degrees apart.
                angle += Math.PI * 2 * ring / this.count;
                // once a ring is full, move outwards and allow more cells on the next one
                if (i == this.count) {
                    ring += 2 + r.nextInt(5);
                    this.count += 1 + r.nextInt(2);
                }
            }
        }

        // Every cell is set once the layout above has run, so each entry here is non-null.
        for (TextCipher cell : this.cells)
            if (x == cell.originX && z == cell.originZ)
                return true;

        return false;
    }

    // decodes the modified UTF-8 form used by the string table
    private static String special(byte[] encrypted) {
        int n = 0;
        final int limit = encrypted.length;
        char b[] = new char[limit];

        // Bytes below 192 map straight to a char; 192 to 223 start a two-byte form of 5 plus 6
        // bits, for example 0xC3 0xA9 giving (3 << 6) | 41 = 233; higher values start a three-byte
        // form of 4, 6 and 6 bits.
        for (int i = 0; i < limit; i++) {
            int value = encrypted[i] & 255;
            if (value < 192) {
                b[n++] = (char) value;
            }
            else if (value < 224) {
                b[n++] = (char) ((value & 31) << 6 | encrypted[++i] & 63);
            }
            else if (i < limit - 2) {
                b[n++] = (char) ((value & 15) << 12 | (encrypted[++i] & 63) << 6 | encrypted[++i] & 63);
            }
        }

        // n counts the chars written, so the result is shorter than the input when multibyte forms
        // occur.
        return new String(b, 0, n);
    }

    /**
     * Mixes ii with the low 15 bits of keyBits to pick a table index, and on first use decrypts
     * that entry with a DES key built from all 64 bits of keyBits; the result is memoised in
     * decoded, so later calls for that index return the cached string without decrypting.
     */
    private static String decrypt(int ii, long keyBits) {
        try {
            ii = ii ^ (int) (keyBits & 0x7fff) ^ 9628;
            if (decoded[ii] == null) {
                Object[] crypto;
                try {
                    Long threadId = Thread.currentThread().getId();
                    crypto = (Object[]) threadCache.get(threadId);
                    // The thread's cached cipher is re-initialised with the caller's key on every
                    // cache miss.
                    if (crypto == null) {
                        crypto = new Object[]{
                                Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"),
                                new IvParameterSpec(new byte[8])
                        };
                        threadCache.put(threadId, crypto);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("flashy/Ej", ex);
                }
                final byte b[] = new byte[8];
                b[0] = (byte) (keyBits >>> 56); // key bytes in big-endian order
                for (int j = 1; j < 8; j++)
                    b[j] = (byte) (keyBits << (8 * j) >>> 56);
                DESKeySpec spec = new DESKeySpec(b);
                SecretKey key = ((SecretKeyFactory) crypto[1]).generateSecret(spec);
                ((Cipher) crypto[0]).init(2, key, (IvParameterSpec) crypto[2]);
                byte[] bytes = strings[ii].getBytes("ISO-8859-1");
                decoded[ii] = special(((Cipher) crypto[0]).doFinal(bytes));
            }
            return decoded[ii];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs on the first call through a site: it decrypts with that call's int and long, then swaps
     * the site's target for a constant handle that ignores both arguments, so later calls skip
     * decryption; returning value answers the first call.
     */
    private static Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup l, MutableCallSite ms, String n, Object[] bootstrapArgs) {
        String value = decrypt(((Integer) bootstrapArgs[0]).intValue(), ((Long) bootstrapArgs[1]).longValue());
        java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.constant(String.class, value);
        ms.setTarget(java.lang.invoke.MethodHandles.dropArguments(mh, 0, new Class[] {int.class, long.class}));
        return value;
    }

    /**
     * Throws any Throwable unchecked by casting to the erased type parameter; the RuntimeException
     * return type lets callers write throw rethrow(t) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Handle with bootstrapType's signature, the shape bootstrap has, kept in slot 1 so the lookup
     * happens once; a lookup failure is stored and rethrown on every later call.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Object result = CallLinkage.cells.get(1);
        if (result == null) {
            try {
                result = CallLinkage.keep(1,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                ScatterGenerator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                result = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                result = CallLinkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) ((CallLinkage) result).get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(java.lang.invoke.CallSite.class, new Class<?>[] {
                java.lang.invoke.MethodHandles.Lookup.class,
                String.class,
                MethodType.class});
    }

    /**
     * Type of the string call sites, taking an int index and a long key and returning a String;
     * CallLinkage.site checks each new site against it.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }

    /**
     * Slot 5 holds this accessor's call site, built on the first call; invokeExact needs the int,
     * long to String shape to match decryptType exactly.
     */
    private static String nameString(int index, long key) {
        Object result = CallLinkage.cells.get(5);
        if (result == null) {
            try {
                result = CallLinkage.keep(5, CallLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                result = CallLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((java.lang.invoke.CallSite) ((CallLinkage) result).get()).getTarget()
                    .invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as nameString, using slot 3.
     */
    private static String thirdOptionKey(int index, long key) {
        Object result = CallLinkage.cells.get(3);
        if (result == null) {
            try {
                result = CallLinkage.keep(3, CallLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                result = CallLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((java.lang.invoke.CallSite) ((CallLinkage) result).get()).getTarget()
                    .invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Handle with variableType's signature, the shape bootstrapConstant has, cached in slot 4;
     * bootstrap uses it as the first target of each site.
     */
    private static MethodHandle variableHandle() {
        Object result = CallLinkage.cells.get(4);
        if (result == null) {
            try {
                result = CallLinkage.keep(4,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                ScatterGenerator.class, "", variableType()), null);
            } catch (ReflectiveOperationException error) {
                result = CallLinkage.keep(4, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                result = CallLinkage.keep(4, null, error);
            }
        }
        return (MethodHandle) ((CallLinkage) result).get();
    }

    private static MethodType variableType() {
        return MethodType.methodType(Object.class, new Class<?>[] {
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class});
    }

    /**
     * Same pattern as nameString, using slot 0.
     */
    private static String firstOptionKey(int index, long key) {
        Object result = CallLinkage.cells.get(0);
        if (result == null) {
            try {
                result = CallLinkage.keep(0, CallLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                result = CallLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((java.lang.invoke.CallSite) ((CallLinkage) result).get()).getTarget()
                    .invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as nameString, using slot 2.
     */
    private static String secondOptionKey(int index, long key) {
        Object result = CallLinkage.cells.get(2);
        if (result == null) {
            try {
                result = CallLinkage.keep(2, CallLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                result = CallLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((java.lang.invoke.CallSite) ((CallLinkage) result).get()).getTarget()
                    .invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Records one linkage result per slot, either a value or the LinkageError met while producing
     * it; the six slots are indexed 0 to 5 by the methods above.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(6);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store to a slot wins through compareAndSet; a thread that loses the race
         * gets the stored record, so all threads see one value or one error per slot.
         */
        static CallLinkage keep(int cell, Object value, LinkageError error) {
            CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return (CallLinkage) CallLinkage.cells.get(cell);
        }

        /**
         * A stored error is thrown again on each call instead of the lookup being retried.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Calls the bootstrap handle with args, where args[2] must be the expected MethodType; a
         * result that is not a CallSite, or whose target type differs, is rejected. Errors pass
         * through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bsm, Object... args) {
            try {
                Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Accepts a handle only if it has at least two parameters and takes a Lookup first; its
         * result passes through an identity handle of the class in args[2], which checks the
         * result against that class.
         */
        static Object constant(java.lang.invoke.MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() >= 2 && mh.type().parameterType(0) == java.lang.invoke.MethodHandles.Lookup.class)
                    return MethodHandles.identity((Class) args[2]).invoke(mh.invokeWithArguments(args));
                throw new java.lang.BootstrapMethodError();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as it is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts, and anything else maps to
         * IncompatibleClassChangeError, with the cause attached.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError error = new java.lang.IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                error = new java.lang.IllegalAccessError(ex.getMessage());
            if (ex instanceof java.lang.NoSuchMethodException)
                error = new java.lang.NoSuchMethodError(ex.getMessage());
            if (ex instanceof java.lang.NoSuchFieldException)
                error = new java.lang.NoSuchFieldError(ex.getMessage());
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the string accessors.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
