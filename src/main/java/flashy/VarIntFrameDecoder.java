/*
 * Netty decoder that splits the inbound bytes into frames, each led by a variable-length integer
 * of at most three bytes giving the body length. When Flags.isRemote() is true, decode reads
 * prefix bytes until one has its high bit clear, parses them with DataStream's readVarInt, and
 * emits the body once it is fully buffered, otherwise rewinding to wait for more data. Three
 * prefix bytes all with the high bit set raise CorruptedFrameException with a message decrypted
 * once at class load. With the flag false, decode returns on its first pass without consuming or
 * emitting anything.
 */
package flashy;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VarIntFrameDecoder extends ByteToMessageDecoder
  {
    private static final String frameErrorMessage;
    private static final long decodeKey = KeyDeriver.deriveSame( 0x2edde3566d80e019L, 0x0bbe579356335d5eL, MethodHandles.lookup( ).lookupClass( ) ).decode( 0x6b883e885c98L );
    // Decrypts the frame error message with a DES key derived from decodeKey
    static
    {
       Cipher cipher = null;
       SecretKeyFactory factory = null;
         try
         {
            // This 64-bit value becomes the DES key bytes below.
            long keyLong = VarIntFrameDecoder.decodeKey ^ 0x210f2ff9d1d0L;
            cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            int mode = Cipher.DECRYPT_MODE;
            factory = SecretKeyFactory.getInstance( "DES" );
            byte [] key = new byte [ 8 ];
            // Big-endian split: key[i] takes the i-th byte from the top, for example i = 1 shifts
            // left 8 and keeps bits 55 to 48.
            key [ 0 ] = (byte) ( keyLong >>> 56 );
            int i = 1;
            while ( i < 8 )
            {
               key [ i ] = (byte) ( ( keyLong << i * 8 ) >>> 56 );
               i ++ ;
            }
            cipher.init( mode, factory.generateSecret( new DESKeySpec( key ) ), new IvParameterSpec( new byte [ 8 ] ) );
            // ISO-8859-1 maps each char of the literal to one byte, giving back the raw
            // ciphertext.
            byte [] decodeBytes = cipher.doFinal( "".getBytes( "ISO-8859-1" ) );
            frameErrorMessage = decodeString( decodeBytes ).intern( );
         } catch ( Throwable ex ) {
            // The leading throw tells the compiler this path ends, so the final field is
            // definitely assigned, and the class fails to initialise on any error.
            throw sneakyThrow( ex );
        }
    }
    /**
     * Decodes UTF-8-style bytes into chars: below 192 a byte is one char, 192 to 223 starts a
     * two-byte char, and higher starts a three-byte char; for example 0xC3 0xA9 gives (3 << 6) |
     * 0x29 = 233.
     */
    private static String decodeString( byte [] cs ) 
    {
        // Each char uses at least one byte, so the byte count bounds the char count; i counts
        // chars actually written.
        char [] chars = new char [ cs.length ];
        int i = 0;
        int j = 0;
        while ( j < chars.length )
        {
            int x = cs [ j ] & 255;
            if ( x < 192 ) 
            {
                chars [ i ++ ] = (char) x;
            }
            else if ( x < 224 )
            {
                char c = (char) ( (char) ( x & 31 ) << 6 );
                char d = (char) ( cs [ ++ j ] & 63 );
                chars [ i ++ ] = (char) ( c | d );
            }
            else if ( j < ( chars.length - 2 ) )
            {
                char c = (char) ( (char) ( x & 15 ) << 12 );
                char d = (char) ( (char) ( cs [ ++ j ] & 63 ) << 6 );
                char f = (char) ( cs [ ++ j ] & 63 );
                chars [ i ++ ] = (char) ( c | d | f ); 
            }
            j ++ ;
        }
        return new String( chars, 0, i );
    }
    
    private static java.lang.Exception unwrap( Exception ex ) 
    {
        return ex;
    } 
    protected void decode(ChannelHandlerContext context, ByteBuf buffer, List<Object> output) throws Exception 
    {
        boolean kraften = Flags.isRemote( );
        // The mark lets a partial prefix or body be rewound and read again on the next call.
        buffer.markReaderIndex( );
        byte [] storage = new byte [ 3 ];
        int countReachable;
        for ( int idx = 0; idx < storage.length; ++ idx )
        {
            boolean readable = buffer.isReadable( );
            if ( kraften )
            {
                if ( !readable )
                {
                    buffer.resetReaderIndex( );
                    return;
                }
                storage [ idx ] = buffer.readByte( );
            }
            // Without the flag the first pass goes straight to the length read and returns
            if ( !kraften || storage [ idx ] >= 0 )
            {
                // The whole three-byte array is wrapped, so slots not yet read stay zero.
                DataStream non = new DataStream( Unpooled.wrappedBuffer( storage ) );
                try
                {
                    countReachable = non.readVarInt( );
                    if ( kraften )
                    {
                        // For example, prefix 0x05 with 7 bytes left emits 5 bytes as a new buffer
                        // passed downstream and leaves 2 for the next call.
                        if ( buffer.readableBytes( ) >= countReachable )
                        {
                            output.add( buffer.readBytes( countReachable ) );
                            return;
                        }
                        buffer.resetReaderIndex( );
                    }
                } 
                finally
                {
                    non . release( );
                }
                return;
            }
        }
        // Reached only when all three prefix bytes are negative as signed bytes, that is, have the
        // continuation bit set.
        throw new CorruptedFrameException( VarIntFrameDecoder.frameErrorMessage );
    }

    /**
     * The unchecked cast to an erased T lets a checked throwable leave without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
