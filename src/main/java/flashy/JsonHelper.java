/*
 * Reads typed values from Gson trees: fixed-length float and int arrays from a JSON array, and
 * boolean, float or string members of an object, with the caller's default used when the input or
 * member is absent. The text pieces of the length-mismatch messages are fetched through the six
 * decryptSite methods. Each one links its own call site once through bootstrap; the first call
 * through that site reaches bootstrapString and decrypt, and the site's target is then swapped for
 * a constant string. decrypt depends on encryptedStrings, which the static initializer fills, and
 * LinkageCell keeps each looked-up handle, linked site or linkage failure in its own slot so later
 * calls reuse it.
 */
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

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

public class JsonHelper
{
    private static boolean assertionsOff;
    /**
     * Six-slot cache parallel to encryptedStrings; a null slot means that entry has not been
     * decrypted yet, and decrypt fills it on first request.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and an IV, so each
     * thread reuses its own cipher objects in decrypt.
     */
    private static final Map threadCiphers;
    /**
     * Filled by the static initializer with the first decryption of each chunk; decrypt decrypts
     * an entry again under its per-call key, using the same index as decryptedStrings.
     */
    private static final String[] encryptedStrings;
    /**
     * Every siteKey and the initializer's key are derived from this by XOR; it is declared above
     * the static block, so it is set before that block reads it.
     */
    private static final long key = CachedNode.combine(0xD51ED9E0BEA6B2A1L ^ 0xB7626D2364E6F089L, 0x8C7800E72A311C24L ^ 0x87959491EBE2CEB5L, MethodHandles.lookup().lookupClass()).findNext(0xC3A007C680583AACL ^ 0xC3A0CCDE606F63CFL);

    /**
     * Passing a null default means a null json yields null rather than an array.
     */
    public static float[] getFloatArray(final JsonElement json, final int length) {
        float[] noDefault = null;
        return getFloatArray(json, length, noDefault);
    }
    
    public static int[] getIntArray(final JsonElement json, final int length) {
        int[] noDefault = null;
        return getIntArray(json, length, noDefault);
    }
    
    /**
     * Returns defaultValue only for a null json; otherwise the element must be an array of exactly
     * length entries. Example: length 3 with [1,2] throws JsonParseException, while [1,2.5,3]
     * returns {1.0f, 2.5f, 3.0f}. The exception message joins three fetched text pieces with the
     * actual size, the expected length and the array.
     */
    public static float[] getFloatArray(final JsonElement json, final int length, final float[] defaultValue) {
        // siteKey is mixed into the long argument of each message below, so those messages depend
        // on key as well as on their own constants.
        long siteKey = JsonHelper.key ^ (0x7F8CE1C79D885B1DL ^ 0x7F8C840547A339A7L);
        if (json == null) {
            return defaultValue;
        }
        // An element that is not an array makes getAsJsonArray throw rather than fall back to the
        // default.
        final JsonArray jsonarray = json.getAsJsonArray();
        if (jsonarray.size()!=length)
            throw new JsonParseException(decryptSite5(-104872474 ^ -104859024, 0x59CFEACEDA169382L ^ 0x2B784897FC287604L ^ siteKey) + jsonarray.size() + decryptSite4(1383247387 ^ 1383266649,  0x8DE084F5540BA089L ^ 0xD1DD894448842DDDL ^ siteKey) + length + decryptSite3(1148720095 ^ 1148727754, 0x99A968D1C9C1532EL ^ 0xD54437225FED2B2CL ^ siteKey) + jsonarray);
        final float[] afloat = new float[jsonarray.size()];
        for (int i = 0; i < afloat.length; ++i) {
            // Each entry goes through Gson's getAsFloat, so a non-numeric entry throws at its own
            // index.
            afloat[i] = jsonarray.get(i).getAsFloat();
        }
        return afloat;
    }
    
    public static String getString(final JsonObject json, final String key) {
        String noDefault = null;
        return getString(json, key , noDefault);
    }
    
    /**
     * Same flow as the float version, with entries converted by getAsInt and its three message
     * pieces fetched through decryptSite2, decryptSite1 and decryptSite0.
     */
    public static int[] getIntArray(JsonElement json, final int length, final int[] defaultValue) {
        long siteKey = JsonHelper.key ^ (0xC728856B5EE6A00BL ^ 0xC728DD8204975253L);
        if (json == null)
            return defaultValue;
        final JsonArray jsonarray = json.getAsJsonArray();
        if (jsonarray.size()!=length)
            throw new JsonParseException(decryptSite2(351349215 ^ 351361549, 0x6CDB6572906D11CEL ^ 0x47D289A4EECA8EBL ^ siteKey) + jsonarray.size() + decryptSite1(-2127460860 ^ -2127453473,  0x5C79364477990D72L ^ 0x2E10FE1EF9BB635AL ^ siteKey) + length + decryptSite0(1539357292 ^ 1539346938, 0x199DD8FE4454B4EBL ^ 0x662B24FF7CB8558BL ^ siteKey) + jsonarray);
        int[] i = new int[jsonarray.size()];
        for (int j = 0; j < i.length; ++j) {
            i[j] = jsonarray.get(j).getAsInt();
        }
        return i;
    }
    
    /**
     * json.get returns null only for a missing key; an explicit JSON null member comes back as a
     * JsonNull, so the default is not used for it.
     */
    public static boolean getBoolean(final JsonObject json, final String key, final boolean defaultValue) {
        final JsonElement jsonelement = json.get(key);
        return (jsonelement == null) ? defaultValue : jsonelement.getAsBoolean();
    }
    
    public static float getFloat(final JsonObject json, final String key, final float defaultValue) {
        final JsonElement jsonelement = json.get(key);
        return (jsonelement == null) ? defaultValue : jsonelement.getAsFloat();
    }
    
    public static String getString(final JsonObject json, final String key, final String defaultValue) {
        final JsonElement jsonelement = json.get(key);
        return (jsonelement == null) ? defaultValue : jsonelement.getAsString();
    }
    
    /**
     * Runs on the first call through a linked site. args holds that call's boxed int site number
     * and long, and decrypt turns them into the text. The site's target is then replaced by a
     * constant handle, so later calls return the same string without decrypting again, while this
     * first call returns the string directly.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] args) {
        final Long hackField= (Long)args[1];
        final int site=(Integer)args[0];
        final String encStr=decrypt(site, hackField);
        final MethodHandle mh = MethodHandles.constant(String.class,encStr);
        // dropArguments keeps the (int,long)String type the site was created with, which setTarget
        // requires.
        callSite.setTarget(MethodHandles.dropArguments(mh,0,new Class<?>[]{int.class, long.class}));
        return encStr;
    }
    
    /**
     * Builds a mutable site whose first target is bootstrapString, with lookup, the site itself
     * and name bound in front. asCollector gathers the call's own arguments into an Object[].
     * Example: for type (int,long)String, a call (7, k) reaches bootstrapString as (lookup, site,
     * name, [Integer 7, Long k]). explicitCastArguments boxes the primitives and casts the Object
     * result to String.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        final MutableCallSite callsite = new MutableCallSite(type);
        try {
            MethodHandle mh = bootstrapStringHandle();
            mh=mh.asCollector(Object[].class,type.parameterCount());
            mh = MethodHandles.insertArguments(mh,0,lookup,callsite,name);
            mh = MethodHandles.explicitCastArguments(mh,type);
            callsite.setTarget(mh);
        } catch (Exception e) {
            // Any failure while building the handle is reported with the name and type of the
            // requested site.
            throw new RuntimeException("flashy/FA"  + " : " + name + " : " + type.toString(),e);
        }
        return callsite;
    }

    static {
        // Builds a DES/CBC cipher from key mixed with a constant, then decrypts every chunk of
        // each blob with it and stores the interned results as encryptedStrings.
        try {
            threadCiphers = new HashMap<>(13);
            long khack=key^(0x930059CAE63F8066L ^ 0x930052FB2C221CEEL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            int i;
            byte[] bDesKey = new byte[8];
            // Splits the long into eight bytes, most significant first; (khack << i*8) >>> 56
            // brings byte i down to the low byte. Example: for 0x0102030405060708, i=1 gives 0x02.
            bDesKey[0] = (byte) (khack >>> 56);
            for ( i = 1; i < 8; i++) {
                bDesKey[i] = (byte) ((khack << i*8) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(bDesKey);
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            IvParameterSpec theIV = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, theIV);

            // two blobs of encrypted chunks; every chunk after the first is preceded by a char holding its length
            String[] blobs = {"", ""};
            // Length of each blob's first chunk; every later chunk length is read from the char
            // just before that chunk.
            int[] firstChunkLengths = {24, 40};
            // Six slots match decryptedStrings and the six message sites; a seventh chunk would
            // not fit in the array.
            String[] strings = new String[6];
            int count = 0;
            for (int part = 0; part < blobs.length; part++) {
                String blob = blobs[part];
                int chunkLength = firstChunkLengths[part];
                int pos = 0;
                while (true) {
                    // Example trace: with a first length of 24 and a char of value 16 at position
                    // 24, the chunks are chars 0 to 23 and then 25 to 40, and the loop ends once
                    // pos reaches 41 at the end of the blob.
                    String encs = blob.substring(pos, pos + chunkLength);
                    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chars
                    // turn back into the original cipher bytes.
                    byte[] encbuf = encs.getBytes("ISO-8859-1");
                    byte[] clearbuf = cipher.doFinal(encbuf);
                    strings[count++] = utf8Decode(clearbuf).intern();
                    pos += chunkLength;
                    if (pos >= blob.length()) {
                        break;
                    }
                    chunkLength = blob.charAt(pos);
                    pos++;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[6];
        } catch (Throwable t) {
            // rethrow propagates the original throwable unchanged, checked ones included; the JVM
            // then reports the failed class initialization.
            throw rethrow(t);
        }
    }
 
    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars, and the output never needs
     * more chars than there are bytes. Bytes below 192 pass through as one char each. Example: C3
     * A9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 0xE9. A lead byte of 224 or more within the
     * last two bytes is skipped with no output.
     */
    private static String utf8Decode(byte[] buf) {
        char[] chars = new char[buf.length];
        char c;
        int c1;
        byte c2, c3;
        int opos = 0;
        int i = 0;
        while (i < chars.length) {
            c1 = buf[i] & 0xff;
            if (c1 < 192) {
                chars[opos++] = (char) c1;
            } else if (c1 < 224) {
                c2 = buf[++i];
                c = (char) ((c1 & 0x1F) << 6 | c2 & 0x3F);
                chars[opos++] = c;
            } else if (i < chars.length - 2) {
                c2 = buf[++i];
                c3 = buf[++i];
                c = (char) ((c1 & 0x0F) << 12 | (c2 & 0x3F) << 6 | c3 & 0x3F);
                chars[opos++] = c;
            }
            i++;
        }
        String s = new String(chars, 0, opos);
        return s;
    }
    
    /**
     * Derives the slot index from ix, the bits of encryptedKey kept by a mask, and a constant. It
     * returns the cached text when that slot is already set. Otherwise it decrypts the slot's
     * entry with a DES key built from all eight bytes of encryptedKey, decodes the result and
     * caches it for all threads.
     */
    private static String decrypt(int ix, long encryptedKey) {
        try {
            int index=ix
                    ^(int)(encryptedKey & (0x4CFFB80927C0D431L ^ 0x4CFFB80927C0ABCEL))
                    ^ (1044686399 ^ 1044689216);
            String ddecs=decryptedStrings[index];
            if (ddecs!=null)  return decryptedStrings[index];
            else {
                // one cipher set per thread, created on first use
                Object[] tcipher = (Object[]) threadCiphers.get(Thread.currentThread().getId());
                if (tcipher == null) {
                    tcipher=new Object[3];
                    try {
                        tcipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tcipher[1] = SecretKeyFactory.getInstance("DES");
                        tcipher[2] = new IvParameterSpec(new byte[8]);
                        Thread currentThread = Thread.currentThread();
                        threadCiphers.put(currentThread.getId(), tcipher);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/FA", e);
                    }
                }

                // Uses the same most-significant-first byte split as the static initializer.
                byte[] bDesKey = new byte[8];
                bDesKey[0] = (byte) (encryptedKey >>> 56);
                for (int i = 1; i < 8; i++) {
                    bDesKey[i] = (byte) ((encryptedKey << i * 8) >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(bDesKey);
                SecretKey secretKey = ((SecretKeyFactory) tcipher[1]).generateSecret(desKeySpec);
                ((Cipher) tcipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) tcipher[2]);
                String encs = encryptedStrings[index];
                byte[] encbuf = encs.getBytes("ISO-8859-1");
                byte[] clearbuf = ((Cipher) tcipher[0]).doFinal(encbuf);
                String cleartext = utf8Decode(clearbuf);
                decryptedStrings[index] = cleartext;
                return decryptedStrings[index];
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the result of a one-time lookup or link, either a value or the error it raised. The
     * eight cells serve slot 0 for bootstrapStringHandle, slot 1 for decryptSite0, slot 2 for
     * bootstrapHandle and slots 3 to 7 for decryptSite1 to decryptSite5.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a cell only while the slot is still null, and the method returns
         * whatever the slot then holds. Threads that race here all end up with the first stored
         * cell, and a stored failure is thrown again on every later get.
         */
        static LinkageCell keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes bootstrap with args and accepts only a CallSite whose target type equals
         * args[2], the requested MethodType. Errors pass through unchanged and any other throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object candidate = bootstrap.invokeWithArguments(args);
                if (!(candidate instanceof CallSite))
                    throw new ClassCastException();
                CallSite site = (CallSite) candidate;
                if (!site.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return candidate;
            } catch (Error bootstrapError) {
                throw bootstrapError;
            } catch (Throwable bootstrapFailure) {
                throw new BootstrapMethodError(bootstrapFailure);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters and Lookup first. The result is
         * passed through an identity handle of the type in args[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                Class<?> constantType = (Class<?>) args[2];
                return MethodHandles.identity(constantType).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error bootstrapError) {
                throw bootstrapError;
            } catch (Throwable bootstrapFailure) {
                throw new BootstrapMethodError(bootstrapFailure);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError and anything else to IncompatibleClassChangeError, with the cause set
         * to the original cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflection) {
            if (reflection.getCause() instanceof LinkageError)
                return (LinkageError) reflection.getCause();
            LinkageError error = new IncompatibleClassChangeError(reflection.getMessage());
            if (reflection instanceof IllegalAccessException)
                error = new IllegalAccessError(reflection.getMessage());
            if (reflection instanceof NoSuchMethodException)
                error = new NoSuchMethodError(reflection.getMessage());
            if (reflection instanceof NoSuchFieldException)
                error = new NoSuchFieldError(reflection.getMessage());
            error.initCause(reflection.getCause() == null ? reflection : reflection.getCause());
            return error;
        }

        /**
         * Rethrows unchanged, just as rethrow does, for use inside LinkageCell's callers.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * Looks up the static method matching bootstrapStringType once and keeps the handle, or the
     * mapped failure, in slot 0.
     */
    private static MethodHandle bootstrapStringHandle() {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(JsonHelper.class, "", JsonHelper.bootstrapStringType()), null);
            } catch (ReflectiveOperationException reflection) {
                cell = LinkageCell.keep(0, null, LinkageCell.failure(reflection));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        // get throws the stored error instead of returning when the lookup failed.
        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrapString's parameters: lookup, site, name and the collected call arguments.
     */
    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links slot 1's site once through bootstrap with type (int,long)String, then invokes its
     * current target. The first call runs bootstrapString, which swaps the target to a constant,
     * so later calls return the cached text. invokeExact needs exactly (int,long)String, which the
     * primitive arguments and the String cast supply.
     */
    private static String decryptSite0(int site, long hacked) {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, LinkageCell.site(JsonHelper.bootstrapHandle(), MethodHandles.lookup(), "", JsonHelper.decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, hacked);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target raised, without wrapping it.
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Looks up the site-building method once and keeps its handle, or the mapped failure, in slot
     * 2.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(JsonHelper.class, "", JsonHelper.bootstrapType()), null);
            } catch (ReflectiveOperationException reflection) {
                cell = LinkageCell.keep(2, null, LinkageCell.failure(reflection));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * The standard call-site bootstrap shape: lookup, name and type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type of every message site: an int site number and a long key in, the text out.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same flow as decryptSite0 but with slot 3, so this message has its own site and its own
     * cached constant.
     */
    private static String decryptSite1(int site, long hacked) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(JsonHelper.bootstrapHandle(), MethodHandles.lookup(), "", JsonHelper.decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, hacked);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same flow with slot 4.
     */
    private static String decryptSite2(int site, long hacked) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(JsonHelper.bootstrapHandle(), MethodHandles.lookup(), "", JsonHelper.decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, hacked);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same flow with slot 5.
     */
    private static String decryptSite3(int site, long hacked) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(JsonHelper.bootstrapHandle(), MethodHandles.lookup(), "", JsonHelper.decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, hacked);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same flow with slot 6.
     */
    private static String decryptSite4(int site, long hacked) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(JsonHelper.bootstrapHandle(), MethodHandles.lookup(), "", JsonHelper.decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, hacked);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same flow with slot 7.
     */
    private static String decryptSite5(int site, long hacked) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(JsonHelper.bootstrapHandle(), MethodHandles.lookup(), "", JsonHelper.decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, hacked);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }
}
