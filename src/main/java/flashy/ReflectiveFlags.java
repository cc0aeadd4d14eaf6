/*
 * Reads a boolean dirty flag from Chunk objects by reflection. It finds the field once by toggling
 * setDirty and watching which boolean field follows it, then caches that Field. Log messages come
 * from a small encrypted string table: the static initializer decrypts its packed form with a DES
 * key built from the seed, and decrypt finishes each entry on first request. decryptText and
 * decryptLog reach their strings through method-handle call sites. IndyLinkCell stores those call
 * sites and their bootstrap handles in four slots, keeping linkage failures as well as successes.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.util.ArrayList;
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

public class ReflectiveFlags
{
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV so decrypt can reuse
     * them; a Cipher keeps state between init and doFinal, which is why each thread gets its own.
     */
    private static final Map cipherCache = new HashMap(13);

    /**
     * Base value that each method XORs with its own pair of constants to get its key mask; it
     * comes from CachedNode, looked up with this class.
     */
    private static final long seed = CachedNode.of(0x260fc2c1e3a48bedL ^ 0x996c814d5931b619L, 0x4ea9cb32db200ae5L ^ 0xfe28febff896a9d3L, MethodHandles.lookup().lookupClass())
            .findNext(0x1f885f8ff7431f33L ^ 0x1f88baa8a3949699L);

    /**
     * Results of the first decryption pass, one per table entry, which decrypt runs through DES a
     * second time.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache parallel to encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;

    /**
     * Set once the flag field cannot be found or read; after a failed search getFlag answers true
     * without searching again.
     */
    private static boolean disabled = false;

    /**
     * Boolean field of Chunk found by findBooleanField, kept so the search runs only once.
     */
    private static Field cachedField;

    static
    {
        try {
            long seedMask = seed ^ 0x1cba1c8f5d77255fL ^ 0x1cba251ac7b8083bL;
            Cipher cipher;
            SecretKey key;
            SecretKeyFactory keyFactory;
            byte tmpKey[];
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            keyFactory = SecretKeyFactory.getInstance("DES");
            // Spreads the 64-bit mask into eight key bytes, most significant first: shifting left
            // by i*8 and then right by 56 isolates byte i, so a mask of 0x0102030405060708 gives
            // key bytes 01 02 03 04 05 06 07 08.
            tmpKey = new byte[8];
            tmpKey[0] = (byte)(seedMask >>> 56);
            for (int i=1; i<8; i++) {
                tmpKey[i] = (byte)(seedMask << (i*8) >>> 56);
            }
            key = keyFactory.generateSecret(new DESKeySpec(tmpKey));
            // The IV is eight zero bytes, matching the one decrypt caches per thread.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));

        	// One slot per packed chunk; the loop below fills them in order.
        	encryptedStrings = new String[2];

            int encryptedStringsIndex = 0;
            String s = "";
            int passwordLength = s.length();
            int chunkLength = 48;
            byte[] bytes;

            // the first chunk has a fixed length, every following one is prefixed by its length
            int i = -1;
            while (true) {
                // The increment skips the length char: the first chunk starts at 0, and after it i
                // points at the char holding the next chunk's length, so with a first chunk of 48
                // the length is read at 48 and the next chunk starts at 49.
                i++;
                String tmp = s.substring(i, i+chunkLength);
            	// ISO-8859-1 turns each char 0 to 255 into exactly one byte, so the chunk becomes
            	// raw cipher bytes.
            	bytes = tmp.getBytes("ISO-8859-1");
                encryptedStrings[encryptedStringsIndex++] = decodeChars(cipher.doFinal(bytes)).intern();
                if ((i += chunkLength) >= passwordLength) {
                    break;
                }
                chunkLength = s.charAt(i);
            }

        	decryptedStrings = new String[2];

        } catch (Throwable tx) {
        	// sneakyThrow lets a checked exception from the cipher leave the initializer
        	// unwrapped, so a failure here stops the class from initialising.
        	throw sneakyThrow(tx);
        }
    }

    private static String decrypt(int index, long seedMask)
    {
        // The slot is recovered as index ^ (seedMask & 0x7FFF) ^ 0x4A65, so a caller must pass the
        // same seedMask it scrambled the index with; a result outside 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        index = index ^ (int)(seedMask & 0x7FFF) ^ 0x4A65;
    	
    	if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKey key;
            SecretKeyFactory keyFactory;
            IvParameterSpec ivSpec;
            byte tmpKey[];

            // The map is keyed by the boxed thread id, so each thread sees only the objects it
            // created.
            Object cachedObjs[] = (Object[])cipherCache.get(Thread.currentThread().getId());

            try {
                // The first call on a thread creates and stores the three objects; later calls on
                // that thread reuse them.
                if (cachedObjs == null) {
                    cachedObjs = new Object[3];
                    cachedObjs[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cachedObjs[1] = SecretKeyFactory.getInstance("DES");
                    cachedObjs[2] = new IvParameterSpec(new byte[8]);
                    cipherCache.put(Thread.currentThread().getId(), cachedObjs);
                }
            } catch (Exception e) {
            	// Creation failures, such as no DES provider, surface as an unchecked
            	// RuntimeException.
            	throw new RuntimeException("flashy/EX", e);
            }

            cipher = (Cipher)cachedObjs[0];
            keyFactory = (SecretKeyFactory)cachedObjs[1];
            ivSpec = (IvParameterSpec)cachedObjs[2];

            // Same byte layout as the static initializer: key byte i is byte i of seedMask counted
            // from the most significant end.
            tmpKey = new byte[8];
            tmpKey[0] = (byte)(seedMask >>> 56);
            for (int i=1; i<8; i++) {
                tmpKey[i] = (byte)(seedMask << (i*8) >>> 56);
            }
        
	        try {
		        key = keyFactory.generateSecret(new DESKeySpec(tmpKey));
		        // init resets the reused cipher, so state from an earlier call on this thread does
		        // not carry over.
		        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		
                byte bytes[];
		        bytes = encryptedStrings[index].getBytes("ISO-8859-1");
		        // If doFinal fails, for instance with a padding error under a wrong key, the slot
		        // stays null and the next call tries again.
		        decryptedStrings[index] = decodeChars(cipher.doFinal(bytes));
	        }
	        
	        catch (Throwable tx) {
	        	throw sneakyThrow(tx);
	        }
    	}
    	
    	return decryptedStrings[index];
    }

    /**
     * Turns bytes into chars by UTF-8-style lead bytes: below 0xC0 one byte is one char, 0xC0 to
     * 0xDF takes five bits plus six from the next byte, and 0xE0 and up takes four bits plus six
     * from each of the next two. For example C3 A9 gives (0x03<<6)|0x29 = 0xE9. A three-byte lead
     * with fewer than two bytes after it is skipped.
     */
    private static String decodeChars(byte b[]) {
        int charsIndex = 0;
        int len = b.length;
        char c[] = new char[len];

        for(int i=0; i<len; i++) {
            int highfill = b[i] & 0xFF;
            // Bytes 0x80 to 0xBF are taken as single chars here, not treated as continuation
            // bytes.
            if (highfill < 192) {
                c[charsIndex++] = (char)highfill;
            } else if (highfill < 224){
                char tchar = (char)(highfill & 0x1F);
                tchar <<= 6;
                i++;
                c[charsIndex++] = (char)(tchar | (b[i] & 0x3F));
            } else if (i < len-2) {
                char tchar = (char)(highfill & 0x0F);
                tchar <<= 12;
                i++;
                tchar |= (char)((b[i] & 0x3F)<<6);
                i++;
                c[charsIndex++] = (char)(tchar | (b[i] & 0x3F));
            }
        }
        
        // charsIndex can be below len because multi-byte sequences yield one char, so only the
        // written part is used.
        return new String(c, 0, charsIndex);
    }

    /**
     *    Reads the boolean field of the chunk that follows
     *    {@link Chunk#setDirty(boolean)}. Returns <b>true</b> when
     *    that field cannot be found or read.
     */
    public static boolean getFlag(Chunk chunk)
    {
        // Key mask for this method's log message.
        long seedMask = seed ^ 0x6f077f35a7c83b3cL ^ 0x6f07237890c29063L;
        
        if (cachedField != null) {
            try {
                return cachedField.getBoolean((Object)chunk);
            } catch (Exception x) {
                // A read failure logs a fixed message and the exception, sets disabled and answers
                // true; cachedField stays set, so the next call tries the read again.
                GameContext.log(decryptLog(0x3575, 0x8cf4c3148d2840aL ^ 0x128289accebb3854L ^ seedMask));
                GameContext.log(new StringBuilder(x.getClass().getName()).append(" ").append(x.getMessage()).toString());
                disabled = true;
                return true;
            }
        } else if (disabled) {
            return true;
        } else {
            // The search calls setDirty on this chunk, so its dirty state changes as a side
            // effect.
            cachedField = findBooleanField(chunk);
            if (cachedField == null) {
                disabled = true;
                return true;
            }
            try {
                return cachedField.getBoolean((Object)chunk);
            } catch (Exception x) {
                GameContext.log(decryptLog(0x3575, 0x8cf4c3148d2840aL ^ 0x128289accebb3854L ^ seedMask));
                GameContext.log(new StringBuilder(x.getClass().getName()).append(" ").append(x.getMessage()).toString());
                disabled = true;
                return true;
            }
        }
    }

    // Looks for the single boolean field of Chunk that is false after setDirty(false)
    // and true after setDirty(true); that field's original value is restored.
    private static Field findBooleanField(Chunk chunk)
    {
        // Key mask for the message logged when the search fails.
        long seedMask = seed ^ 0xb0817fec7c14fd41L ^ 0xb08159f70fc05fd6L;
        
        try {
            List fields = new ArrayList();
            List origValues = new ArrayList();
            // Only fields declared in Chunk itself are examined, not inherited ones.
            Field classFields[] = Chunk.class.getDeclaredFields();
            
            for (int i=0; i<classFields.length; i++)  {
                Field field = classFields[i];
                if (field.getType() == boolean.class) {
                    // setAccessible lets private fields be read and written; origValues holds each
                    // boxed value at the same position as its field.
                    field.setAccessible(true);
                    fields.add(field);
                    origValues.add(field.get((Object)chunk));
                }
            }
    
            // Every boolean is read after setDirty(false) and again after setDirty(true); a field
            // reading false then true becomes a candidate, while one reading true both times does
            // not.
            chunk.setDirty(false);
    
            List chunkValues = new ArrayList();
            Iterator iter = fields.iterator();
            while (iter.hasNext()) {
                Field field = (Field)iter.next();
                chunkValues.add(field.get((Object)chunk));
            }
    
            chunk.setDirty(true);
    
            List origValuesv2 = new ArrayList();
            iter = fields.iterator();
            while (iter.hasNext()) {
                Field field = (Field)iter.next();
                origValuesv2.add(field.get((Object)chunk));
            }
    
            List candidates = new ArrayList();
    
            for (int i = 0; i < fields.size(); i++) {
                Field field = (Field)fields.get(i);
                Boolean cleared = (Boolean)chunkValues.get(i);
                Boolean set = (Boolean)origValuesv2.get(i);
    
                if (!cleared && set) {
                	candidates.add(field);
                	// Only candidate fields get back the value they had before the toggling; other
                	// boolean fields keep whatever setDirty(true) left.
                	field.set((Object)chunk, (Boolean)origValues.get(i));
                }
            }
            
            // Zero or several candidates means the flag cannot be told apart, so control falls
            // through to the log and null.
            if (candidates.size() == 1) {
                return (Field)candidates.get(0);
            }

        } catch (Exception x) {
            // Reflection failures are logged by class and message and end the search like an
            // ambiguous result.
            GameContext.log(new StringBuilder(x.getClass().getName()).append(" ").append(x.getMessage()).toString());
        }
        
        GameContext.log(decryptText(0x1DEF, 0xa8350208e0b70520L ^ 0xfe299005cf3d182dL ^ seedMask));
        
        return null;
    }

    private static CallSite bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site's first target collects the call's arguments into an Object[] and passes them,
        // after lookup, site and name, to the handle from linkBootstrapHandle$flashy;
        // explicitCastArguments then adapts that generic handle to the site's own type. Failures
        // are reported with the name and type.
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = linkBootstrapHandle$flashy().asCollector(Object[].class, type.parameterCount());
            // insertArguments takes these three values as separate leading arguments, matching the
            // first three parameters of the link type.
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/EX").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    // Decrypts the string once and relinks the call site to a constant.
    private static Object linkDecrypt(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args[0] is the scrambled index and args[1] the key mask, boxed by the collector.
        String text = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, text);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // The new target ignores both arguments and returns this same string, so later calls
        // through the site do no decryption; this first call returns text directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return text;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown as is; the
     * RuntimeException return type lets callers write throw sneakyThrow(x) to end a path.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle bootstrapHandle$flashy() {
        // Slot 1 caches the handle, or the LinkageError from finding it, so the lookup runs once
        // and a failure is rethrown by cell.get on every later call.
        IndyLinkCell cell = IndyLinkCell.cells.get(1);
        if (cell == null) {
            try {
                cell = IndyLinkCell.store(1, MethodHandles.lookup().findStatic(ReflectiveFlags.class, "", bootstrapType$flashy()), null);
            } catch (ReflectiveOperationException error) {
                cell = IndyLinkCell.store(1, null, IndyLinkCell.toLinkageError(error));
            } catch (LinkageError error) {
                cell = IndyLinkCell.store(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType$flashy() {
        Class<?>[] arr$ = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, arr$);
    }

    private static MethodType decryptType$flashy() {
        Class<?>[] arr$ = new Class[] { Integer.TYPE, Long.TYPE };
        // (int, long) returning String, the exact type decryptText and decryptLog invoke with.
        return MethodType.methodType(String.class, arr$);
    }

    private static String decryptText(int field, long key) {
        // Slot 0 holds this method's call site, created once through bootstrapSite with the
        // bootstrap handle from slot 1.
        IndyLinkCell cell = IndyLinkCell.cells.get(0);
        if (cell == null) {
            try {
                cell = IndyLinkCell.store(0, IndyLinkCell.bootstrapSite(bootstrapHandle$flashy(), MethodHandles.lookup(), "", decryptType$flashy()), null);
            } catch (LinkageError error) {
                cell = IndyLinkCell.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match the target exactly: int and long
            // arguments and, through the cast, a String result.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(field, key);
        } catch (Throwable throwable) {
            // Throwables from the target, checked ones included, pass through unwrapped.
            throw IndyLinkCell.rethrowUnchecked(throwable);
        }
    }

    private static MethodHandle linkBootstrapHandle$flashy() {
        // Slot 2 caches the link handle, of the type from linkBootstrapType$flashy, in the same
        // way as slot 1.
        IndyLinkCell cell = IndyLinkCell.cells.get(2);
        if (cell == null) {
            try {
                cell = IndyLinkCell.store(2, MethodHandles.lookup().findStatic(ReflectiveFlags.class, "", linkBootstrapType$flashy()), null);
            } catch (ReflectiveOperationException error) {
                cell = IndyLinkCell.store(2, null, IndyLinkCell.toLinkageError(error));
            } catch (LinkageError error) {
                cell = IndyLinkCell.store(2, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType linkBootstrapType$flashy() {
        Class<?>[] arr$ = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, arr$);
    }

    private static String decryptLog(int field, long key) {
        // Works like decryptText but keeps its own call site in slot 3.
        IndyLinkCell cell = IndyLinkCell.cells.get(3);
        if (cell == null) {
            try {
                cell = IndyLinkCell.store(3, IndyLinkCell.bootstrapSite(bootstrapHandle$flashy(), MethodHandles.lookup(), "", decryptType$flashy()), null);
            } catch (LinkageError error) {
                cell = IndyLinkCell.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(field, key);
        } catch (Throwable throwable) {
            throw IndyLinkCell.rethrowUnchecked(throwable);
        }
    }

    /**
     * Holds either a value or the LinkageError from producing it, one per slot in cells.
     */
    private static final class IndyLinkCell {
        /**
         * Slots 0 and 3 hold call sites; slots 1 and 2 hold method handles.
         */
        static final AtomicReferenceArray<IndyLinkCell> cells = new AtomicReferenceArray<IndyLinkCell>(4);
        final Object value;
        final LinkageError error;

        IndyLinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static IndyLinkCell store(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored cell; when two threads race, both get back the
            // winner's cell.
            cells.compareAndSet(cell, null, new IndyLinkCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every get, so a failed link stays failed.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and requires a CallSite whose target
         * type equals the requested type at argument index 2; Errors pass through and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object bootstrapSite(MethodHandle bootstrap, Object... bsmArguments) {
            try {
                Object site = bootstrap.invokeWithArguments(bsmArguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(bsmArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object bootstrapConstant(MethodHandle bootstrap, Object... bsmArguments) {
            try {
                // Requires at least two parameters with a Lookup first, then passes the bootstrap
                // result through identity on the class at argument index 2, converting it to that
                // type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) bsmArguments[2]).invoke(bootstrap.invokeWithArguments(bsmArguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned directly; otherwise
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
            // matching errors, and anything else becomes IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError g = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                g = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                g = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                g = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause when present, otherwise the exception
            // itself.
            g.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return g;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, for the methods of this nested class.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

}
