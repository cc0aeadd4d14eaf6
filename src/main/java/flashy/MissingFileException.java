/*
 * A FileNotFoundException whose message is built by filling a format string with a caller's text
 * and a file. The format comes from a DES decryption in the static initializer, keyed from a
 * ClassKeys value, and it must succeed before any instance can be created. decode and sneakyThrow
 * play the same roles as in Language.
 */
package flashy;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MissingFileException extends FileNotFoundException {

    private static final String messageFormat;
    /**
     * Its derived value is XORed with a constant to give the seed whose eight big-endian bytes
     * form the DES key.
     */
    private static final long key = ClassKeys.of( 0xfe51ad845dad69ecL ^ 0x69f72cbed91577c9L,
            0xdd949baaefe9e336L ^ 0x8dbe896c1207f1dcL, MethodHandles.lookup().lookupClass() )
            .derive( 0x44764fc3ee3fc6e5L ^ 0x4476e17433453dbaL );
    private static boolean assertionsOff;

    // Decrypts the message format with a DES key derived from the class key.
    static {
        try {
            long seed = key ^ ( 0xc3b83d1d80096580L ^ 0xc3b8644f4a085236L );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = ( byte ) ( seed >>> 56 );
            for ( int i = 1; i < 8; i++ ) {
                keyBytes[i] = ( byte ) ( seed << i * 8 >>> 56 );
                if ( assertionsOff )
                    throw null;
            }
            cipher.init( Cipher.DECRYPT_MODE, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ),
                    new IvParameterSpec( new byte[8] ) );
            if ( assertionsOff )
                throw null;
            String format = decode( cipher.doFinal( "".getBytes( "ISO-8859-1" ) ) ).intern();
            if ( assertionsOff )
                throw null;
            messageFormat = format;
            if ( assertionsOff )
                throw null;
        } catch ( Throwable t ) {
            // Any failure here is rethrown unchecked, which makes class initialization fail, so
            // the constructor can never run with an unset format.
            throw sneakyThrow( t );
        }
    }

    public MissingFileException( File file, String msg ) {
        // The caller's message is the first format argument and the file is the second. The file
        // is formatted through its toString, which for java.io.File is its path.
        super( String.format( messageFormat, msg, file ) );
    }

    // Decodes UTF-8-like sequences of up to three bytes; a truncated three-byte sequence is skipped.
    private static String decode( byte[] bytes ) {
        int count = 0;
        int length = bytes.length;
        // Each step emits at most one char, so an array of the byte length always has room.
        char[] chars = new char[length];
        int pos = 0;
        while ( pos < length ) {
            int b = 255 & bytes[pos];
            if ( b < 192 ) {
                chars[count++] = ( char ) b;
                if ( assertionsOff )
                    throw null;
            } else if ( b < 224 ) {
                char c = ( char ) ( ( char ) ( b & 31 ) << 6 );
                pos++;
                // This reads one byte past the lead. A two-byte lead at the very end of the input
                // throws ArrayIndexOutOfBoundsException.
                chars[count++] = ( char ) ( c | ( char ) ( bytes[pos] & 63 ) );
                if ( assertionsOff )
                    throw null;
            } else if ( pos < length - 2 ) {
                char c = ( char ) ( ( char ) ( b & 15 ) << 12 );
                pos++;
                char c1 = ( char ) ( c | ( char ) ( bytes[pos] & 63 ) << 6 );
                pos++;
                chars[count++] = ( char ) ( c1 | ( char ) ( bytes[pos] & 63 ) );
            }
            // After a truncated three-byte lead, only the lead is skipped here. The bytes after it
            // are then read as single-byte chars.
            pos++;
            if ( assertionsOff )
                throw null;
        }
        return new String( chars, 0, count );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        throw ( T ) thrown;
    }
}
