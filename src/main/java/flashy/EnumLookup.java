/*
 * Builds a lookup from names to enum constants, each cast to Named to get its name. The ofAll,
 * ofFiltered and ofArray factories all reach of, which calls the constructor. The constructor
 * copies the constants into an immutable set, which values returns, and fills a hash map keyed by
 * name. A repeated name raises IllegalArgumentException, and its message starts with a prefix that
 * the static initializer decrypts with DES when the class loads.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnumLookup extends AbstractLookup
{
    private static final long classKey = KeyRegistry.forClass(0x28a37cb8e29e80dbL ^ 0xdc72f37bdae8b55aL,
            0xb4f7f1473fcd57f7L ^ 0x969cb681e51f793dL, MethodHandles.lookup().lookupClass())
            .keyFor(0xb573c55a6f9968f4L ^ 0xb5738e3281822008L);
    /**
     * Public and mutable. When it is true, each check that reads it runs throw null, which raises
     * NullPointerException.
     */
    public static boolean tampered;
    private static final String duplicatePrefix;
    /**
     * Raw map from name to constant, filled only by the constructor.
     */
    private final Map byName = Maps.newHashMap();
    private final ImmutableSet constants;
    
    static {
        try {
            final long key = classKey ^ (0x8b36741c4b5960baL ^ 0x8b367528bf2ee345L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key made of the eight bytes of the derived key, most significant first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int index = 1;
            while (index < 8) {
                // For index 1 the left shift of 8 moves the second-highest byte to the top, and
                // >>>56 brings it down to the low byte.
                keyBytes[index] = (byte)(key << index * 8 >>> 56);
                ++index;
                if (tampered) {
                    throw null;
                }
            }
            // CBC with an IV of eight zero bytes, so decryption needs the same zero IV used to
            // encrypt.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (tampered) {
                throw null;
            }
            final String s = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (tampered) {
                throw null;
            }
            duplicatePrefix = s;
            if (tampered) {
                throw null;
            }
        }
        catch (Throwable ex) {
            // Rethrows checked crypto and encoding exceptions without declaring them. Thrown from
            // a static initializer, non-Error throwables reach callers wrapped in
            // ExceptionInInitializerError.
            throw sneakyThrow(ex);
        }
    }
    
    public static EnumLookup of(final String s, final Class clazz, final Collection collection) {
        return new EnumLookup(s, clazz, collection);
    }
    
    @Override
    public Collection values() {
        return this.constants;
    }
    
    public String nameOf(final Enum enum1) {
        return ((Named)enum1).getName();
    }
    
    // Turns the decrypted bytes back into characters using one, two or three byte sequences
    private static String decodeChars(final byte[] array) {
        int length = 0;
        final int length2 = array.length;
        final char[] value = new char[length2];
        int n2 = 0;
        while (n2 < length2) {
            final int n3 = 0xFF & array[n2];
            // Bytes below 0xC0, including stray continuation bytes, become one char each,
            // unchanged.
            if (n3 < 0xC0) {
                value[length++] = (char)n3;
                if (tampered) {
                    throw null;
                }
            }
            else if (n3 < 0xE0) {
                // Two-byte case: 0xC3 0xA9 gives (0x03<<6)|(0xA9&0x3F) = 0xC0|0x29 = 0xE9.
                final char c = (char)((char)(n3 & 0x1F) << 6);
                ++n2;
                final char c2 = (char)(c | (char)(array[n2] & 0x3F));
                value[length++] = c2;
                if (tampered) {
                    throw null;
                }
            }
            else if (n2 < length2 - 2) {
                // 0xE2 0x82 0xAC gives 0x2000|0x80|0x2C = 0x20AC.
                final char c3 = (char)((char)(n3 & 0x0F) << 12);
                ++n2;
                final char c4 = (char)(c3 | (char)(array[n2] & 0x3F) << 6);
                ++n2;
                final char c5 = (char)(c4 | (char)(array[n2] & 0x3F));
                value[length++] = c5;
            }
            ++n2;
            if (tampered) {
                throw null;
            }
        }
        // length can be less than the byte count, because one multi-byte sequence yields a single
        // char.
        return new String(value, 0, length);
    }
    
    @Override
    public String nameOf(final Comparable comparable) {
        // Throws ClassCastException if the value is not an Enum.
        return this.nameOf((Enum)comparable);
    }
    
    public static EnumLookup ofFiltered(final String s, final Class clazz, final Predicate predicate) {
        // Collections2.filter returns a lazy view, so the predicate runs while the constructor
        // iterates the collection.
        return of(s, clazz, Collections2.filter(Lists.newArrayList((Enum[])clazz.getEnumConstants()), predicate));
    }
    
    public static EnumLookup ofAll(final String s, final Class clazz) {
        return ofFiltered(s, clazz, Predicates.alwaysTrue());
    }
    
    protected EnumLookup(final String s, final Class clazz, final Collection collection) {
        super(s, clazz);
        // The set drops equal elements, but the loop below walks the original collection. A
        // constant passed twice to ofArray therefore meets its own name again and throws.
        this.constants = ImmutableSet.copyOf(collection);
        final Iterator iterator = collection.iterator();
        if (tampered) {
            throw null;
        }
        while (iterator.hasNext()) {
            final Enum enum1 = (Enum)iterator.next();
            final String name = ((Named)enum1).getName();
            if (this.byName.containsKey(name)) {
                // The message is the decrypted prefix, then the name, then a closing quote.
                throw new IllegalArgumentException(new StringBuilder(duplicatePrefix).append(name).append("'").toString());
            }
            this.byName.put(name, enum1);
        }
    }
    
    public static EnumLookup ofArray(final String s, final Class clazz, final Enum[] array) {
        return of(s, clazz, Lists.newArrayList(array));
    }
    
    /**
     * T is inferred as an unchecked type at the call site, so callers can write throw
     * sneakyThrow(ex) without declaring anything.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
