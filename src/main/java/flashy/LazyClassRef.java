/*
 * Holds a reference to a class, given either directly or by name, and resolves a name with
 * Class.forName at most once, caching the result. The String constructor resolves the name at
 * once, so later loadClass calls only return the cached Class, which is null when the lookup
 * failed. A static initializer builds a DES key from a derived long and decrypts the prefix that
 * loadClass logs, together with the class name, when the class is not found. isLoadable reports
 * whether that cached resolution produced a class.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LazyClassRef {
    /**
     * True once resolution has been attempted, whether or not it succeeded.
     */
    private boolean loaded;
    private static boolean assertionsDisabled;
    /**
     * The resolved class, or null when the lookup failed.
     */
    private Class clazz;
    private String className;
    private static final String errorPrefix;
    
    /**
     * Per-class long that the static initializer and the methods combine by XOR with constants.
     */
    private static final long key = KeyDeriver.create( 0x42f93deb2665b2bfL ^ 0x80a78334336ba0dL, 0xc5fd83caa0edbb7dL ^ 0x3f018498dd4e1498L, MethodHandles.lookup().lookupClass() ).derive( 0xe92e68e83317b7dbL ^ 0xe92efdf5fee9e613L );
    
    /**
     * The unchecked cast to K lets checked throwables leave methods that do not declare them.
     */
    private static <K extends Throwable> RuntimeException rethrow( Throwable p ) throws K { throw (K) p; }
    private static Exception passThrough( Exception p ) { return p; }
    
    // Decodes a UTF-8 style byte sequence (one, two or three bytes per char)
    private static String decodeBytes( byte[] bytes ) {
        // Counts chars written, which falls below bytes.length when multi-byte sequences occur:
        // bytes 0xC3 0xA9 give ((0x03 << 6) | 0x29) = 0xE9, one char.
        int length = 0;
        char[] charArray = new char[ bytes.length ];
        for( int i = 0 ; i < bytes.length ; i++) {
            int b = bytes[i] & 0xFF;
            // Bytes below 0xC0, including stray continuation bytes, map straight to a char.
            if( b < 0xC0 ) {
                charArray[length++] = (char)b;
                if( assertionsDisabled ) throw null;
            }
            else if( b < 0xE0 ) {
                charArray[length++] = (char)( ( ( b & 0x1F) << 6 ) | ( bytes[++i] & 0x3F ) );
                if( assertionsDisabled ) throw null;
            }
            else if( i < bytes.length - 2 ) {
                charArray[length++] = (char)( ( ( b & 0x0F) << 12 ) | ( ( bytes[++i] & 0x3F) << 6 ) | ( bytes[++i] & 0x3F ) );
            }
            if( assertionsDisabled ) throw null;
        }
        return new String( charArray, 0, length );
    }
    
    // Decrypts the prefix used for the "class not found" message
    static {
        try {
            long long0 = key ^ (0x9b8d0449bb307f84L ^ 0x9b8d2abd09d96811L);
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            int int0 = (int)(-44441975L ^ -44441973L);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] byteArray = new byte[(int)(0x10FE032EL ^ 0x10FE0326L)];
            byteArray[(int)(0x3B15E784L ^ 0x3B15E784L)] = (byte)( long0 >>> (int)(1599091355L ^ 1599091363L) );
            for( int int1 = (int)(1609170561L ^ 1609170560L) ; int1 < (int)(0xF276E0B1L ^ 0xF276E0B9L) ; ++int1) {
                // Fills each remaining key slot with a successive byte of long0.
                byteArray[int1] = (byte)( long0 << ( int1 * (int)(0x549AC231L ^ 0x549AC239L) ) >>> (int)(206663625L ^ 206663665L) );
                if( assertionsDisabled ) throw null;
            }
            cipher.init( int0, secretKeyFactory.generateSecret( new DESKeySpec( byteArray ) ), new IvParameterSpec( new byte[(int)(0x87D210L ^ 0x87D218L)] ) );
            int int2 = (int)(1289213259L ^ -1289213260L);
            if( assertionsDisabled ) throw null;
            String string0 = decodeBytes( cipher.doFinal( "".getBytes( "ISO-8859-1" ) ) ).intern();
            if( assertionsDisabled ) throw null;
            errorPrefix = string0;
            if( assertionsDisabled ) throw null;
        }
        catch( Throwable t ) {
            // Any failure here aborts class initialization with the original throwable.
            throw rethrow( t );
        }
    }
    
    public boolean isLoadable() {
        boolean result = false;
        try {
            long long0 = key ^ (0x69f00876e5a6aa7cL ^ 0x69f00a23716e9752L);
            try {
                // Triggers resolution if it has not happened yet; false means the lookup left
                // clazz null.
                result = ( this.loadClass() != null );
            }
            catch( FlashyException e ) {
                throw passThrough( e );
            }
        }
        catch( Throwable t  ) {
            throw rethrow( t );
        }
        return result;
    }
    
    public LazyClassRef( Class clazz ) {
        this.loaded = false;
        this.clazz = null;
        // A class given directly counts as loaded, so loadClass never looks it up by name.
        this.clazz = clazz;
        this.className = clazz.getName();
        this.loaded = true;
    }
    
    public LazyClassRef( String className ) {
        this.loaded = false;
        this.clazz = null;
        this.className = null;
        this.className = className;
        // A missing class is only logged here, so construction still succeeds with a null class.
        this.loadClass();
    }
    
    public Class loadClass() {
        try {
            long long0 = key ^ (0xeceef58b32f51f5bL ^ 0xeceec45338daa516L);
            if( !this.loaded ) {
                // Marked before the lookup so that a failed lookup is not retried.
                this.loaded = true;
                try {
                    this.clazz = Class.forName( this.className );
                }
                catch( ClassNotFoundException e ) {
                    // Logs the decrypted prefix followed by the name, then returns null.
                    GameContext.log( errorPrefix + this.className );
                    if( assertionsDisabled ) throw null;
                    return this.clazz;
                }
                catch( Throwable t ) {
                    // Other failures from Class.forName, such as linkage errors, are printed and
                    // also yield null.
                    t.printStackTrace();
                    return this.clazz;
                }
                if( assertionsDisabled ) throw null;
            }
        }
        catch( Throwable t2  ) {
            throw rethrow( t2 );
        }
        return this.clazz;
    }
    
    public String getClassName() {
        return this.className;
    }
}
