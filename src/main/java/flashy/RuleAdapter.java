/*
 * Turns a JSON object into a Rule for Gson: toRule reads a name, a two-integer span, an enabled
 * flag and a priority, and rebuilds the name as a ResourceLocation whose path gets a fixed prefix.
 * Every key and message text comes from one of the decryptLinked methods, each of which links a
 * MutableCallSite on first use through bootstrapMethod and bootstrap. A site's first call decrypts
 * its string with decryptString and then retargets the site to a constant. Linked handles and
 * sites live in the eight slots of linkage.cells and decrypted values in strings, so each is built
 * once. The static block must finish first, because it fills table, which decryptString reads.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class RuleAdapter implements JsonDeserializer {

    private static boolean assertionsOff;
    /**
     * Declared before the static block, which mixes it into the outer cipher key; each read method
     * also mixes it into the long argument of its decryptLinked call.
     */
    private static final long seed = CachedNode.open(0x1c8fd61b1c6d8f1L ^ 0xb6db6eeebc21f7baL, 0xcf1108e052f16ce2L ^ 0x6f594915c1a4058dL, MethodHandles.lookup().lookupClass()).derive(0x796e2f554091a34aL ^ 0x796e2d7a4c88771dL);

    public RuleAdapter() {
        super();
    }

    /**
     * Reads the enabled flag with false as the default; the key text comes from decryptLinked0.
     */
    private boolean readFlag(JsonObject object) {
        return JsonUtil.getBooleanOrDefault(object, decryptLinked0(-1217301970 ^ -1217317599, 0xcf72d1994fbc9a5bL ^ 0x9454e79e62362fa5L ^ (seed ^ (0x149187c9c0c5e8daL ^ 0x1491b251a750abe4L))), false);
    }

    /**
     * The key text comes from decryptLinked1; toRule passes the result to parseLocator.
     */
    protected String readName(JsonObject object) {
        return JsonUtil.getString(object, decryptLinked1(-1825549414 ^ -1825539976, 0x680979f8218241ceL ^ 0x2bae05a1f121f2a6L ^ (seed ^ (0x5b8471286c0a7df7L ^ 0x5b8442031d1754b4L))));
    }

    private static JsonParseException passThrough(JsonParseException exception) {
        return exception;
    }

    /**
     * Parses s first to split the domain from the path, then builds a new locator with the same
     * domain and the prefix from decryptLinked2 placed before the path; l mixes the seed with a
     * constant and keys that call.
     */
    private ResourceLocation parseLocator(String s) {
        long l = seed ^ (0xc15c1e83f9785f15L ^ 0xc15c4954fba289d0L);
        ResourceLocation location = new ResourceLocation(s);
        return new ResourceLocation(location.getDomain(), new StringBuilder(decryptLinked2(-577235666 ^ -577210253, 0xcc85bb817a438a8fL ^ 0xc712d6e0c5f800dfL ^ l)).append(location.getPath()).toString());
    }

    /**
     * Per-thread cipher, key factory and zero IV, keyed by thread id, so each thread reuses its
     * own Cipher objects.
     */
    private static final Map cache;
    /**
     * Decrypted values by index, filled on first request and returned directly afterwards.
     */
    private static final String[] strings;

    // Decrypts the string of a call site once and caches it; ciphers are kept per thread.
    private static String decryptString(int i, long l) {
        try {
            // The index mixes i with low bits of l and a constant; it picks both the entry of
            // table and the slot of strings.
            int index = i ^ (int) (l & (0x894456884afd11b3L ^ 0x894456884afd6e4cL)) ^ (62471837 ^ 62472719);
            if (strings[index] == null)
            {
                Object[] parts;
                try
                {
                    // A Cipher keeps state between init and doFinal, so each thread gets its own
                    // set instead of sharing one.
                    Long threadId = Thread.currentThread().getId();
                    parts = (Object[]) cache.get(threadId);
                    if (parts == null)
                    {
                        parts = new Object[3];
                        parts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        parts[1] = SecretKeyFactory.getInstance("DES");
                        parts[2] = new IvParameterSpec(new byte[8]);
                        cache.put(threadId, parts);
                    }
                }
                catch (Exception exception)
                {
                    throw new RuntimeException("flashy/iF$c$a", exception);
                }
                // Key bytes are the eight bytes of l from the most significant down; l =
                // 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (l >>> 56);
                for (int j = 1; j < 8; j++)
                {
                    keyBytes[j] = (byte) (l << j * 8 >>> 56);
                    if (assertionsOff)
                    {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) parts[1]).generateSecret(spec);
                ((Cipher) parts[0]).init(2, key, (IvParameterSpec) parts[2]);
                // table entries are text from the outer decryption; ISO-8859-1 turns each char
                // into one byte, keeping values below 256 as they are.
                byte[] bytes = table[index].getBytes("ISO-8859-1");
                // Second decryption, keyed by l; caching the result means later calls skip the
                // cipher entirely.
                strings[index] = readUtf(((Cipher) parts[0]).doFinal(bytes));
            }
            return strings[index];
        } catch (Throwable throwable) {
            // Any failure, checked ones included, leaves unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * Finds once, in slot 7 of linkage.cells, the static handle of collectorType that every string
     * call site targets first; a lookup failure is stored as a LinkageError and rethrown on each
     * later call.
     */
    private static MethodHandle bootstrapCollector()
    {
        linkage cellLink = linkage.cells.get(7);
        if( cellLink == null )
        {
            try
            {
                MethodType collectorType = collectorType();
                Object obj = MethodHandles.lookup().findStatic(RuleAdapter.class, "", collectorType);
                cellLink = linkage.keep(7, obj, null);
            } catch( ReflectiveOperationException reflectiveOperationException )
            {
                cellLink = linkage.keep(7, null, linkage.failure( reflectiveOperationException ));
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(7, null, linkageError);
            }
        }
        return (MethodHandle) cellLink.get();
    }

    /**
     * Type (Lookup, MutableCallSite, String, Object[]) returning Object, the shape of
     * bootstrapConstant.
     */
    private static MethodType collectorType()
    {
        Class[] collectorParameter =
            {
                MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
            };
        return MethodType.methodType(Object.class, collectorParameter);
    }

    /**
     * Reads name, span, flag and priority in that order, so an invalid span throws before the flag
     * and priority are read.
     */
    public Rule toRule(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = element.getAsJsonObject();
        String name = readName(object);
        BlockRotation span = readSpan(object);
        boolean flag = readFlag(object);
        int priority = readPriority(object);
        return new Rule(parseLocator(name), span, flag, priority);
    }

    /**
     * Six strings left by the outer decryption in the static block, each decrypted again by
     * decryptString when first asked for.
     */
    private static final String[] table;

    static {
        try {
            cache = new HashMap<>(13);
            // The outer key mixes the class seed with a constant; this block must complete before
            // any decryptString call reads table.
            long l = seed ^ (0x3c5b197eb6ccb6e5L ^ 0x3c5b455664d22dbbL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The encrypted strings come in two packed blocks of length-prefixed chunks.
            String[] decoded = new String[6];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunkLength = 16;
            int offset = -1;
            boolean secondBlock = false;
            while (true) {
                // offset starts one before each chunk and is bumped past its length char; e.g. a
                // 16-char chunk followed by a char of value 8 reads [0,16), takes length 8 at 16,
                // then reads [17,25).
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (assertionsOff) {
                    throw null;
                }
                // intern() makes equal decoded strings share one instance.
                decoded[count++] = readUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < length) {
                    chunkLength = packed.charAt(offset);
                    if (assertionsOff) {
                        throw null;
                    }
                    continue;
                }
                // When the first block runs out the loop restarts on the second block with the
                // same first-chunk length of 16; running out of the second block ends it.
                if (secondBlock) {
                    break;
                }
                packed = "";
                length = "".length();
                chunkLength = 16;
                offset = -1;
                secondBlock = true;
            }
            table = decoded;
            strings = new String[6];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Reads two integers, each defaulting to 0, and asks BlockRotation.of for the matching
     * rotation. With Flags.flagOne() true the result is returned even when null; otherwise a null
     * result throws JsonParseException whose message joins text from decryptLinked4, the first
     * number, text from decryptLinked3 and the second number.
     */
    protected BlockRotation readSpan(JsonObject object) {
        long l = seed ^ (0x23a27804ce679182L ^ 0x23a26d1c00d97fb1L);
        boolean flag = Flags.flagOne();
        int first = JsonUtil.getIntOrDefault(object, "", 0);
        int second = JsonUtil.getIntOrDefault(object, "", 0);
        BlockRotation rotation = BlockRotation.of(first, second);
        if (flag) {
            return rotation;
        }
        if (rotation != null) {
            return rotation;
        }
        if (assertionsOff) {
            throw null;
        }
        throw new JsonParseException(new StringBuilder(decryptLinked4(-446699500 ^ -446722541, 0x7939651e8af29f41L ^ 0x4a55be53748026bbL ^ l)).append(first).append(decryptLinked3(-1304009848 ^ -1304021039, 0xee1812531e35f32fL ^ 0xcfeaf7ed52d2f88eL ^ l)).append(second).toString());
    }

    /**
     * Priority defaults to 1; the key text comes from decryptLinked5.
     */
    protected int readPriority(JsonObject object) {
        return JsonUtil.getIntOrDefault(object, decryptLinked5(329229926 ^ 329244087, 0x7f83d88328fa49d7L ^ 0xa8bfdaca3c45529L ^ (seed ^ (0xab0997859596b065L ^ 0xab09896864bde680L))), 1);
    }

    // Decodes the modified UTF-8 form produced by the string encryption.
    private static String readUtf(byte[] bytes) {
        int count = 0;
        int length;
        // Each char uses at least one byte, so bytes.length chars always suffice and count marks
        // how many were filled.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // A byte below 0xC0, lone continuation bytes included, becomes one char of the same
            // value.
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 0xE0) {
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0xF) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    // Links a string call site to a constant holding its decrypted value.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // Gathers all of the call's arguments, the int and the long, into an Object[] for the
            // collector.
            MethodHandle handle = bootstrapCollector().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // Fixes the Lookup, the site itself and the name as the first three collector
            // arguments and casts to the site's (int, long) String type, so the site's first call
            // lands in bootstrapConstant with the site at hand.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception exception) {
            // The message names the call site and its type.
            throw new RuntimeException(new StringBuilder().append("flashy/iF$c$a").append(" : ").append(name).append(" : ").append(type.toString()).toString(), exception);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Runs on a site's first call: decrypts with the passed int and long, then retargets the site
     * to a constant handle that drops both arguments, so later calls return the same String
     * without decrypting. Returns the value so the first call gets it too.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Gson entry point; SectionMap registers this adapter for Rule.class, so each
     * context.deserialize(..., Rule.class) lands here.
     */
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return toRule(element, type, context);
    }

    /**
     * Throws the argument unchanged; the unchecked cast to T is erased, and the RuntimeException
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }

    /**
     * Holds one linking outcome, a value or the LinkageError it failed with, plus the shared
     * slots: 0 and 2 to 6 for the decryptLinked call sites, 1 for the bootstrap handle and 7 for
     * the collector handle.
     */
    private static final class linkage
    {

        /**
         * The erased cast lets checked throwables from invokeExact leave without wrapping or
         * declaration.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable)
            throws T
        {
            throw (T) throwable;
        }

        /**
         * Calls the bootstrap and accepts only a CallSite whose target type equals arguments[2],
         * the requested MethodType; Errors pass through and anything else becomes
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(arguments);
                if( !(made instanceof CallSite) )
                    throw new ClassCastException();
                if( !((CallSite) made).getTarget().type().equals(arguments[2]) )
                    throw new WrongMethodTypeException();
                return made;
            } catch( Error error )
            {
                throw error;
            } catch( Throwable throwable )
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, then passes its
         * result through an identity handle of the class in arguments[2], which casts it or
         * throws.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if( bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class )
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch( Error error )
            {
                throw error;
            } catch( Throwable throwable )
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Rethrows a stored error, so a slot that failed to link fails the same way on every later
         * use.
         */
        Object get()
        {
            if( error == null )
            {
                return value;
            } else
            {
                throw error;
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: the cause itself when it already is one,
         * else IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type,
         * falling back to IncompatibleClassChangeError, with the cause set to the original cause
         * or, lacking one, the exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown)
        {
            if( thrown.getCause() instanceof LinkageError )
            {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if( thrown instanceof IllegalAccessException )
                error = new IllegalAccessError(thrown.getMessage());
            if( thrown instanceof NoSuchMethodException )
                error = new NoSuchMethodError(thrown.getMessage());
            if( thrown instanceof NoSuchFieldException )
                error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static linkage keep(int cell, Object value, LinkageError error)
        {
            // compareAndSet keeps only the first outcome stored in a slot, so threads racing to
            // link all receive the same winner from the get that follows.
            cells.compareAndSet(cell, null, new linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Eight slots, indexes 0 to 7, each filled once.
         */
        static final AtomicReferenceArray<linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

            linkage(Object value, LinkageError error)
            {
                this.value = value;
                this.error = error;
            }

    }


    /**
     * Links slot 0 on first use through bootstrapMethod and decryptType, then invokes the site's
     * target; the first invocation decrypts and later ones return the constant. Supplies the key
     * read by readFlag.
     */
    private static String decryptLinked0(int i, long l)
    {
        linkage cellLink = linkage.cells.get(0);
        if( cellLink == null )
        {
            try
            {
                Object site = linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType());
                cellLink = linkage.keep(0, site, null);
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(0, null, linkageError);
            }
        }

        try
        {
            // The String cast and the int and long arguments form the exact (int, long) String
            // signature that invokeExact requires; any other shape throws
            // WrongMethodTypeException.
            return (String) ((CallSite) cellLink.get()).getTarget().invokeExact(i, l);
        } catch( Throwable throwable )
        {
            // Failures, checked ones included, leave unwrapped through linkage.pass.
            throw linkage.pass(throwable);
        }
    }

    /**
     * Finds once, in slot 1, the static handle of bootstrapType with which each call-site slot is
     * bootstrapped.
     */
    private static MethodHandle bootstrapMethod()
    {
        linkage cellLink = linkage.cells.get(1);
        if( cellLink == null )
        {
            try
            {
                MethodType bootstrapType = bootstrapType();
                Object obj = MethodHandles.lookup().findStatic(RuleAdapter.class, "", bootstrapType);
                cellLink = linkage.keep(1, obj, null);
            } catch( ReflectiveOperationException reflectiveOperationException )
            {
                cellLink = linkage.keep(1, null, linkage.failure( reflectiveOperationException ));
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) cellLink.get();
    }

    /**
     * The (Lookup, String, MethodType) CallSite shape that linkage.site invokes, matching
     * bootstrap.
     */
    private static MethodType bootstrapType()
    {
        Class[] bootstrapParameter =
            {
                MethodHandles.Lookup.class, String.class, MethodType.class
            };
        return MethodType.methodType(CallSite.class, bootstrapParameter);
    }

    /**
     * (int, long) String, the type of each string call site and of its later constant target.
     */
    private static MethodType decryptType()
    {
        Class[] decryptParameter =
            {
                Integer.TYPE, Long.TYPE
            };
        return MethodType.methodType(String.class, decryptParameter);
    }

    /**
     * As decryptLinked0 but on slot 2; supplies the key read by readName.
     */
    private static String decryptLinked1(int i, long l)
    {
        linkage cellLink = linkage.cells.get(2);
        if( cellLink == null )
        {
            try
            {
                Object site = linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType());
                cellLink = linkage.keep(2, site, null);
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(2, null, linkageError);
            }
        }

        try
        {
            return (String) ((CallSite) cellLink.get()).getTarget().invokeExact(i, l);
        } catch( Throwable throwable )
        {
            throw linkage.pass(throwable);
        }
    }

    /**
     * As decryptLinked0 but on slot 3; supplies the path prefix added by parseLocator.
     */
    private static String decryptLinked2(int i, long l)
    {
        linkage cellLink = linkage.cells.get(3);
        if( cellLink == null )
        {
            try
            {
                Object site = linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType());
                cellLink = linkage.keep(3, site, null);
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(3, null, linkageError);
            }
        }

        try
        {
            return (String) ((CallSite) cellLink.get()).getTarget().invokeExact(i, l);
        } catch( Throwable throwable )
        {
            throw linkage.pass(throwable);
        }
    }

    /**
     * As decryptLinked0 but on slot 4; supplies the text placed between the two numbers in
     * readSpan's error message.
     */
    private static String decryptLinked3(int i, long l)
    {
        linkage cellLink = linkage.cells.get(4);
        if( cellLink == null )
        {
            try
            {
                Object site = linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType());
                cellLink = linkage.keep(4, site, null);
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(4, null, linkageError);
            }
        }

        try
        {
            return (String) ((CallSite) cellLink.get()).getTarget().invokeExact(i, l);
        } catch( Throwable throwable )
        {
            throw linkage.pass(throwable);
        }
    }

    /**
     * As decryptLinked0 but on slot 5; supplies the opening text of readSpan's error message.
     */
    private static String decryptLinked4(int i, long l)
    {
        linkage cellLink = linkage.cells.get(5);
        if( cellLink == null )
        {
            try
            {
                Object site = linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType());
                cellLink = linkage.keep(5, site, null);
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(5, null, linkageError);
            }
        }

        try
        {
            return (String) ((CallSite) cellLink.get()).getTarget().invokeExact(i, l);
        } catch( Throwable throwable )
        {
            throw linkage.pass(throwable);
        }
    }

    /**
     * As decryptLinked0 but on slot 6; supplies the key read by readPriority.
     */
    private static String decryptLinked5(int i, long l)
    {
        linkage cellLink = linkage.cells.get(6);
        if( cellLink == null )
        {
            try
            {
                Object site = linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType());
                cellLink = linkage.keep(6, site, null);
            } catch( LinkageError linkageError )
            {
                cellLink = linkage.keep(6, null, linkageError);
            }
        }

        try
        {
            return (String) ((CallSite) cellLink.get()).getTarget().invokeExact(i, l);
        } catch( Throwable throwable )
        {
            throw linkage.pass(throwable);
        }
    }

}
