/*
 * Holds one language entry: a key, a label, a detail text and an enabled flag. Identity, hashing
 * and ordering all go through the key alone. The static initializer builds a format string with a
 * DES cipher, and toString fills it with the detail and the label. decode turns the decrypted
 * bytes into text, and sneakyThrow lets any failure escape the initializer without being declared.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Language implements Comparable {

    private static final String formatPattern;
    /**
     * Built once per class from ClassKeys and then XORed with a constant to give the 64-bit DES
     * seed.
     */
    private static final long classKey = ClassKeys.of( 0x2db816ce44124cdeL ^ 0x6c7575db8395964aL,
            0x8366b57bd402f840L ^ 0x1d2127562a1582d3L, MethodHandles.lookup().lookupClass() )
            .derive( 0xe8bb23e1d2fd848eL ^ 0xe8bbbc4bd73ee64cL );
    private static boolean assertionsOff;
    private final String key;
    private final String label;
    private final String detail;
    private final boolean enabled;

    // Decrypts the format pattern with a DES key derived from the class key.
    static {
        try {
            // A failure anywhere in this block reaches the catch, so the class cannot be
            // initialized and every use of Language fails.
            long seed = classKey ^ ( 0x2ab618d57f5a1ccbL ^ 0x2ab667cdcae25658L );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = ( byte ) ( seed >>> 56 );
            for ( int i = 1; i < 8; i++ ) {
                // Takes byte i counted from the most significant end, so the key is the seed in
                // big-endian order: a seed of 0x0102030405060708 gives the bytes 01 02 03 04 05 06
                // 07 08.
                keyBytes[i] = ( byte ) ( seed << i * 8 >>> 56 );
                if ( assertionsOff )
                    throw null;
            }
            cipher.init( Cipher.DECRYPT_MODE, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ),
                    new IvParameterSpec( new byte[8] ) );
            if ( assertionsOff )
                throw null;
            String pattern = decode( cipher.doFinal( "".getBytes( "ISO-8859-1" ) ) ).intern();
            if ( assertionsOff )
                throw null;
            formatPattern = pattern;
            if ( assertionsOff )
                throw null;
        } catch ( Throwable t ) {
            throw sneakyThrow( t );
        }
    }

    public String getKey( ) {
        return key;
    }

    public boolean isEnabled( ) {
        return enabled;
    }

    @Override
    public int hashCode( ) {
        // Hashing only the key keeps hashCode in step with equals, which also compares only keys
        // when the flag is set.
        return key.hashCode();
    }

    @Override
    public boolean equals( Object obj_par ) {
        boolean retn;
        boolean active = Flags.isActive();
        // While the flag is set, the method first tests identity, then type, then key equality.
        // While it is clear, every argument is reported equal.
        if ( active ? this == obj_par : false ) {
            retn = true;
            if ( assertionsOff )
                throw null;
        } else {

            if ( active ) {
                retn = ( obj_par instanceof Language );
                if ( assertionsOff )
                    throw null;
                if ( retn ) {
                    retn = key.equals( ( ( Language ) obj_par ).key );
                }
            } else {
                retn = true;
            }
            if ( assertionsOff ) {
                throw null;
            }
        }
        return retn;
    }

    public int compareKeys( Language thatObj_obj ) {
        // Orders entries by the natural string order of their keys. A null argument or a null key
        // throws NullPointerException.
        return key.compareTo( thatObj_obj.key );
    }

    @Override
    public int compareTo( Object o ) {
        // Any argument that is not a Language throws ClassCastException here.
        return compareKeys( ( Language ) o );
    }

    public Language( String key_s, String labelTextxt, String detailextc_s, boolean enabled_n ) {
        this.key = key_s;
        this.label = labelTextxt;
        this.detail = detailextc_s;
        enabled = enabled_n;
    }

    @Override
    public String toString( ) {
        // The detail is the first format argument and the label is the second.
        return String.format( formatPattern, detail, label );
    }

    // Decodes UTF-8-like sequences of up to three bytes; a truncated three-byte sequence is skipped.
    private static String decode( byte[] bytes ) {
        // The char array is sized to the byte count, which is always enough because each step
        // emits at most one char and consumes at least one byte.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int pos = 0;
        while ( pos < length ) {
            int b = 255 & bytes[pos];
            // Every byte below 192 becomes its own char, including the 128 to 191 range. The
            // continuation bytes left over after a skipped lead are therefore kept as chars.
            if ( b < 192 ) {
                chars[count++] = ( char ) b;
                if ( assertionsOff )
                    throw null;
            } else if ( b < 224 ) {
                char c = ( char ) ( ( char ) ( b & 31 ) << 6 );
                pos++;
                // For example, 0xC3 0xA9 gives (3 << 6) | 41 = 233, which is 'é'. If the lead byte
                // is the last byte, this read throws ArrayIndexOutOfBoundsException.
                chars[count++] = ( char ) ( c | ( char ) ( bytes[pos] & 63 ) );
                if ( assertionsOff )
                    throw null;
            } else if ( pos < length - 2 ) {
                char c = ( char ) ( ( char ) ( b & 15 ) << 12 );
                pos++;
                char c1 = ( char ) ( c | ( char ) ( bytes[pos] & 63 ) << 6 );
                pos++;
                // For example, 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 44 = 8364, which is
                // '€'. Lead bytes of 240 and above also land here and keep only their low four
                // bits.
                chars[count++] = ( char ) ( c1 | ( char ) ( bytes[pos] & 63 ) );
            }
            pos++;
            if ( assertionsOff )
                throw null;
        }
        return new String( chars, 0, count );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        // The cast is erased, so checked exceptions pass through undeclared. The RuntimeException
        // return type lets callers write throw, which satisfies definite assignment of the final
        // fields.
        throw ( T ) thrown;
    }
}
