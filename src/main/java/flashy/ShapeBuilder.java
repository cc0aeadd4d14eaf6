/*
 * Turns sprite images into model elements. bake walks partNames in order and looks up each part's
 * texture through the bundle and atlas. buildDefaultElements then pairs a flat 16 by 16 slab with
 * one thin element per run of exposed pixel borders, which collectEdges, mergeEdge and Edge
 * gather. Fixed strings come from a DES-encrypted table set up in the static initializer and are
 * read through the stringSite methods. Their call sites are created once, kept in CallLinkage
 * cells, and invoked with a code and a mask that decryptString turns into a table index.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

import org.lwjgl.util.vector.Vector3f;

public class ShapeBuilder {
	private static final long key = KeySource.forClass( 0xafba0421d6024002L, 0x662ee129b51910c7L,
			MethodHandles.lookup( ).lookupClass( ) ).derive( 0xbcb3be5fd6fbL );
	
	/**
	 * encryptedStrings holds the ciphertext chunks read by the static initializer;
	 * decryptedStrings uses the same indices, fills lazily in decryptString and keeps each
	 * plaintext after its first decryption.
	 */
	private static final String[ ] encryptedStrings, decryptedStrings;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decryptString reuses
	 * one stateful Cipher per thread.
	 */
	private static final Map cache;
	/**
	 * Filled once, at the end of the static initializer; its order fixes the order and tint index
	 * used by bake.
	 */
	public static final List partNames;
	
	private static boolean assertionsOff;
	
	// Decrypts the string table and resolves the part names.
	static {
		try {
			// The DES key is the 8 bytes of seed from the most significant end: bs[0] is bits 63
			// to 56, and shifting left by i*8 then right by 56 brings byte i down, so i = 1 gives
			// bits 55 to 48.
			long seed = key ^ 0x2f289931149cL;
			cache = new HashMap<>( 13 );
			
			Cipher instance;
			Cipher cipher = instance = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
			int i = Cipher.DECRYPT_MODE;
			SecretKeyFactory instance1 = SecretKeyFactory.getInstance( "DES" );
			
			byte[ ] bs = new byte[ 8 ];
			bs[ 0 ] = ( byte ) ( seed >>> 56 );
			int i1 = 1;
			while ( i1 < 8 ) {
				bs[ i1 ] = ( byte ) ( seed << i1 * 8 >>> 56 );
				i1++ ;
				
				if ( assertionsOff )
					throw null;
			}
			
			cipher.init( i, instance1.generateSecret( new DESKeySpec( bs ) ),
					new IvParameterSpec( new byte[ 8 ] ) );
			
			String[ ] ss = new String[ 8 ];
			int i2 = 0;
			String s = "";
			int length = "".length( );
			int i3 = 16;
			int i4 = -1;
			// Reads length-prefixed chunks: i4 is the read position and i3 the current chunk
			// length, and the char right after a chunk gives the next chunk's length. Each chunk
			// is taken as ISO-8859-1, so every char becomes one ciphertext byte.
			l1:
				while ( true ) {
					i4++ ;
					String s1 = s.substring( i4, i4 + i3 );
					int i5 = -1;
					
					if ( assertionsOff )
						throw null;
					
					do {
						String s2 = decodeUtf8( instance.doFinal( s1.getBytes( "ISO-8859-1" ) ) )
								.intern( );
						switch ( i5 ) {
						case 0: {
							ss[ i2++ ] = s2;
							if ( ( i4 += i3 ) < length ) {
								i3 = s.charAt( i4 );
								
								if ( assertionsOff )
									throw null;
								
								break;
							}
							// decryptedStrings must exist before the stringSite calls below reach
							// decryptString, so both arrays are published first.
							encryptedStrings = ss;
							decryptedStrings = new String[ 8 ];
							
							if ( assertionsOff )
								throw null;
							
							String[ ] names = new String[ 5 ];
							names[ 0 ] = stringSite0( 3857, 0x6f910d6c57a65ad1L ^ seed );
							names[ 1 ] = stringSite1( 7996, 0x5ba7724d06194afeL ^ seed );
							names[ 2 ] = stringSite2( 6575, 0x2e5ea8c3e9674c69L ^ seed );
							names[ 3 ] = stringSite3( 8467, 0x77f2cdba3c59f4d7L ^ seed );
							names[ 4 ] = stringSite4( 21775, 0x76b259d681aa80caL ^ seed );
							partNames = Lists.newArrayList( names );
							break l1;
						}
						default:
							ss[ i2++ ] = s2;
							if ( ( i4 += i3 ) < length ) {
								i3 = s.charAt( i4 );
								
								if ( assertionsOff )
									throw null;
								
								continue l1;
							}
							s = "";
							length = "".length( );
							i3 = 16;
							i4 = -1;
							break;
						}
						i4++ ;
						s1 = s.substring( i4, i4 + i3 );
						i5 = 0;
					} while ( !assertionsOff );
					
					throw null;
				}
		} catch ( Throwable t ) {
			throw sneakyThrow( t );
		}
	}
	
	/**
	 * Creates a MutableCallSite of the requested type. Its target is constantHandle with lookup,
	 * the site itself and the name bound first and the remaining arguments gathered into an Object
	 * array, and explicitCastArguments adapts it to type, such as (int, long) String for the
	 * stringSite methods. A failure becomes a RuntimeException naming the method and type.
	 */
	private static CallSite bootstrap( MethodHandles.Lookup lookup, String method,
			MethodType type ) {
		MutableCallSite site = new MutableCallSite( type );
		try {
			MethodHandle handle = constantHandle( ).asCollector( Object[ ].class, type.parameterCount( ) );
			site.setTarget( MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments( handle, 0,
							new Object[ ] { lookup, site, method } ), type ) );
		} catch ( Exception e ) {
			throw new RuntimeException( "flashy/iC" + " : " + method + " : " + type.toString( ), e );
		}
		
		if ( assertionsOff )
			throw null;
		
		return site;
	}
	
	/**
	 * Decrypts the string for args[0] and args[1], then retargets site to a handle that drops its
	 * int and long arguments and returns that string, so later calls through the same site skip
	 * decryptString.
	 */
	private static Object bootstrapConstant( MethodHandles.Lookup lookup, MutableCallSite site,
			String name, Object[ ] args ) {
		String constant = decryptString( ( ( Integer ) args[ 0 ] ).intValue( ),
				( ( Long ) args[ 1 ] ).longValue( ) );
		MethodHandle handle = MethodHandles.constant( String.class, constant );
		site.setTarget( MethodHandles.dropArguments( handle, 0,
				new Class[ ] { int.class, long.class } ) );
		return constant;
	}
	
	/**
	 * The cast to T is unchecked under erasure, so any Throwable, checked or not, leaves
	 * unwrapped; the return type only lets callers write throw sneakyThrow(t).
	 */
	private static < T extends Throwable > RuntimeException sneakyThrow( Throwable t ) throws T {
		throw ( T ) t;
	}
	
	/**
	 * Cell 1 caches the lookup of a static method with bootstrapType's signature, the one
	 * bootstrap has; a failed lookup is cached as a LinkageError, so later calls rethrow it
	 * instead of retrying.
	 */
	private static MethodHandle siteHandle( ) {
		CallLinkage cl = CallLinkage.cells.get( 1 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 1, MethodHandles.lookup( ).findStatic(
						ShapeBuilder.class, "", bootstrapType( ) ), null );
			} catch ( ReflectiveOperationException e ) {
				cl = CallLinkage.keep( 1, null, CallLinkage.failure( e ) );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 1, null, e );
			}
		}
		return ( MethodHandle ) cl.get( );
	}
	
	private static MethodType bootstrapType( ) {
		Class< ? >[ ] calleeTypes = new Class[ ] { MethodHandles.Lookup.class, String.class,
				MethodType.class };
		return MethodType.methodType( CallSite.class, calleeTypes );
	}
	
	private static MethodHandle constantHandle( ) {
		CallLinkage cl = CallLinkage.cells.get( 10 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 10, MethodHandles.lookup( ).findStatic( ShapeBuilder.class,
						"", constantSiteType( ) ), null );
			} catch ( ReflectiveOperationException e ) {
				cl = CallLinkage.keep( 10, null, CallLinkage.failure( e ) );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 10, null, e );
			}
		}
		return ( MethodHandle ) cl.get( );
	}
	
	private static MethodType constantSiteType( ) {
		Class< ? >[ ] calleeTypes = new Class[ ] { MethodHandles.Lookup.class, MutableCallSite.class,
				String.class, Object[ ].class };
		return MethodType.methodType( Object.class, calleeTypes );
	}
	
	/**
	 * invokeExact in the stringSite methods needs the site target to have exactly this (int, long)
	 * String type.
	 */
	private static MethodType stringSiteType( ) {
		Class< ? >[ ] ptypes = new Class[ ] { int.class, long.class };
		return MethodType.methodType( String.class, ptypes );
	}
	
	/**
	 * Cell 0 keeps this method's call site, created on first use through siteHandle and
	 * CallLinkage.site; the other stringSite methods repeat this with cells 2 to 9, so each has
	 * its own site.
	 */
	private static String stringSite0( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 0 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 0, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 0, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite1( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 2 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 2, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 2, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite2( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 3 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 3, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 3, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite3( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 4 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 4, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 4, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite4( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 5 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 5, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 5, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite5( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 6 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 6, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 6, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite6( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 7 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 7, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 7, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite7( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 8 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 8, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 8, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	private static String stringSite8( int code, long mask ) {
		CallLinkage cl = CallLinkage.cells.get( 9 );
		if ( cl == null ) {
			try {
				cl = CallLinkage.keep( 9, CallLinkage.site( siteHandle( ),
						MethodHandles.lookup( ), "", stringSiteType( ) ), null );
			} catch ( LinkageError e ) {
				cl = CallLinkage.keep( 9, null, e );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cl.get( ) ).getTarget( ).invokeExact( code, mask );
		} catch ( Throwable t ) {
			throw CallLinkage.< RuntimeException >pass( t );
		}
	}
	
	/**
	 * Holds either a resolved value or the LinkageError met while resolving it, in one of 11
	 * shared cells.
	 */
	private static final class CallLinkage {
		final static AtomicReferenceArray< CallLinkage > cells = new AtomicReferenceArray< >( 11 );
		final Object value;
		final LinkageError error;
		
		CallLinkage( Object value, LinkageError error ) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet only fills an empty cell, so when threads race the first stored result
		 * wins and every caller gets that instance back.
		 */
		static CallLinkage keep( int cell, Object value, LinkageError error ) {
			cells.compareAndSet( cell, null, new CallLinkage( value, error ) );
			return cells.get( cell );
		}
		
		Object get( ) {
			if ( this.error != null )
				throw this.error;
			return this.value;
		}
		
		/**
		 * Runs a bootstrap handle with args laid out as lookup, name, type, and checks that the
		 * result is a CallSite whose target type equals args[2]. Errors pass through; any other
		 * failure becomes a BootstrapMethodError.
		 */
		static Object site( MethodHandle bootstrap, Object... args ) {
			try {
				Object ret = bootstrap.invokeWithArguments( args );
				if ( !( ret instanceof CallSite ) )
					throw new ClassCastException( );
				if ( !( ( CallSite ) ret ).getTarget( ).type( ).equals( args[ 2 ] ) )
					throw new WrongMethodTypeException( );
				return ret;
			} catch ( Error e ) {
				throw e;
			} catch ( Throwable t ) {
				throw new BootstrapMethodError( t );
			}
		}
		
		/**
		 * Requires a handle of at least two parameters with a Lookup first; passing the result
		 * through identity of the class in args[2] converts it to that type.
		 */
		static Object constant( MethodHandle bootstrap, Object... args ) {
			try {
				if ( bootstrap.type( ).parameterCount( ) < 2 || bootstrap.type( )
						.parameterType( 0 ) != MethodHandles.Lookup.class )
					throw new BootstrapMethodError( );
				return MethodHandles.identity( ( Class< ? > ) args[ 2 ] )
						.invoke( bootstrap.invokeWithArguments( args ) );
			} catch ( Error e ) {
				throw e;
			} catch ( Throwable t ) {
				throw new BootstrapMethodError( t );
			}
		}
		
		/**
		 * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException get their Error counterparts, and
		 * anything else becomes IncompatibleClassChangeError, with the cause kept.
		 */
		static LinkageError failure( ReflectiveOperationException t ) {
			if ( t.getCause( ) instanceof LinkageError )
				return ( LinkageError ) t.getCause( );
			LinkageError e = new IncompatibleClassChangeError( t.getMessage( ) );
			if ( t instanceof IllegalAccessException )
				e = new IllegalAccessError( t.getMessage( ) );
			if ( t instanceof NoSuchMethodException )
				e = new NoSuchMethodError( t.getMessage( ) );
			if ( t instanceof NoSuchFieldException )
				e = new NoSuchFieldError( t.getMessage( ) );
			e.initCause( t.getCause( ) == null ? t : t.getCause( ) );
			return e;
		}
		
		static < T extends Throwable > RuntimeException pass( Throwable t ) throws T {
			throw ( T ) t;
		}
	}
	
	/**
	 * The index is x XOR the low 15 bits of k XOR 18808, so a code selects an entry only together
	 * with its mask. The key comes from k in the same byte order as in the static initializer.
	 */
	private static String decryptString( int x, long k ) {
		try {
			int index = x ^ ( int ) ( k & 0x7fffL ) ^ 18808;
			if ( decryptedStrings[ index ] == null ) {
				Object[ ] c;
				l1: {
					try {
						// A Cipher holds state between init and doFinal, so each thread id gets
						// its own set, created on that thread's first decryption.
						Long threadId = Thread.currentThread( ).getId( );
						c = ( Object[ ] ) cache.get( threadId );
						if ( c != null )
							break l1;
						c = new Object[ 3 ];
						c[ 0 ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
						c[ 1 ] = SecretKeyFactory.getInstance( "DES" );
						c[ 2 ] = new IvParameterSpec( new byte[ 8 ] );
						cache.put( threadId, c );
					} catch ( Exception e ) {
						throw new RuntimeException( "flashy/iC", e );
					}
				}
				byte[ ] bytes = new byte[ 8 ];
				bytes[ 0 ] = ( byte ) ( k >>> 56 );
				for ( int i = 1; i < 8; ++i ) {
					bytes[ i ] = ( byte ) ( k << ( i * 8 ) >>> 56 );
					
					if ( assertionsOff )
						throw null;
				}
				DESKeySpec keySpec = new DESKeySpec( bytes );
				SecretKey key = ( ( SecretKeyFactory ) c[ 1 ] ).generateSecret( keySpec );
				( ( Cipher ) c[ 0 ] ).init( Cipher.DECRYPT_MODE, key, ( IvParameterSpec ) c[ 2 ] );
				bytes = encryptedStrings[ index ].getBytes( "ISO-8859-1" );
				decryptedStrings[ index ] = decodeUtf8( ( ( Cipher ) c[ 0 ] ).doFinal( bytes ) );
			}
			return decryptedStrings[ index ];
		} catch ( Throwable t ) {
			throw sneakyThrow( t );
		}
	}
	
	/**
	 * A byte below 192 is copied as a char. A lead byte from 192 to 223 adds the low 6 bits of one
	 * following byte. A higher lead byte takes two following bytes when at least two remain,
	 * otherwise it is dropped. For C3 A9: (0xC3 & 31) << 6 = 192, OR (0xA9 & 63) = 41, gives 233,
	 * the char é.
	 */
	private static String decodeUtf8( byte[ ] bytes ) {
		char[ ] chars = new char[ bytes.length ];
		int i = 0, c;
		for ( int j = 0, length = bytes.length; j < length; ++j ) {
			c = 255 & bytes[ j ];
			if ( c < 192 )
				chars[ i++ ] = ( char ) c;
			else if ( c < 224 ) {
				char cx = ( char ) c;
				cx = ( char ) ( cx & 31 );
				cx = ( char ) ( cx << 6 );
				j += 1;
				cx |= ( char ) ( bytes[ j ] & 63 );
				chars[ i++ ] = cx;
			} else if ( j < length - 2 ) {
				char cx = ( char ) c;
				cx = ( char ) ( cx & 15 );
				cx = ( char ) ( cx << 12 );
				j += 1;
				cx |= ( char ) ( bytes[ j ] & 63 ) << 6;
				j += 1;
				cx |= ( char ) ( bytes[ j ] & 63 );
				chars[ i++ ] = cx;
			}
			
			if ( assertionsOff )
				throw null;
		}
		return new String( chars, 0, i );
	}
	
	/**
	 * Extends the edge of the given side that lies on the same line, or starts a new one.
	 * 
	 * @param edges
	 *            the list of all edges
	 * @param s
	 *            the side of the edge
	 * @param col
	 *            the pixel column
	 * @param row
	 *            the pixel row
	 */
	private void mergeEdge( List< Edge > edges, Side s, int col, int row ) {
		Edge edge = null;
		Iterator< Edge > iterator = edges.iterator( );
		while ( iterator.hasNext( ) ) {
			Edge current = iterator.next( );
			if ( current.getSide( ) != s )
				continue;
			int i = Side.isHorizontal( s ) ? row : col;
			if ( current.getFixed( ) != i )
				continue;
			edge = current;
			
			if ( assertionsOff )
				throw null;
			
			break;
		}
		int f = Side.isHorizontal( s ) ? row : col;
		int m = Side.isHorizontal( s ) ? col : row;
		if ( edge == null ) {
			edges.add( new Edge( s, m, f ) );
			return;
		}
		edge.extendTo( m );
	}
	
	// Positions outside the image count as transparent, as do pixels with zero alpha.
	private boolean isTransparent( int[ ] array, int col, int row, int columns, int rows ) {
		if ( col < 0 || row < 0 )
			return true;
		if ( col >= columns )
			return true;
		if ( row >= rows )
			return true;
		// Alpha is bits 24 to 31 of the ARGB pixel at row * columns + col; 0x00FFFFFF has alpha 0
		// and counts as transparent, 0xFF000000 does not.
		return ( array[ row * columns + col ] >> 24 & 255 ) == 0;
	}
	
	private void addFaceIfExposed( Side side, List< Edge > edges, int[ ] array, int col, int row,
			int columns, int rows, boolean has ) {
		// A face is recorded only when the pixel itself is opaque (has) and its neighbour at the
		// side's offset is transparent, including neighbours outside the image.
		if ( isTransparent( array, col + side.getOffsetX( ), row + side.getOffsetY( ), columns, rows )
				&& has )
			mergeEdge( edges, side, col, row );
	}
	
	/**
	 * The back face's UVs run 16,0 to 0,16, mirroring u against the front. The slab covers the
	 * full 16 by 16 square and z 7.5 to 8.5, one unit thick; the elements from buildElements
	 * follow it in the list.
	 */
	private List buildDefaultElements( int tint, String sprite, AnimatedSprite image ) {
		Map faces = Maps.newHashMap( );
		
		float u1 = 0;
		float v1 = 0;
		float u2 = 16;
		float v2 = 16;
		faces.put( Direction2.FRONT, new BakedFace( null, tint, sprite,
				new QuadSource( new float[ ] { u1, v1, u2, v2 }, 0 ) ) );
		
		u1 = 16;
		v1 = 0;
		u2 = 0;
		v2 = 16;
		faces.put( Direction2.BACK, new BakedFace( null, tint, sprite,
				new QuadSource( new float[ ] { u1, v1, u2, v2 }, 0 ) ) );
		
		List< CubeElement > elements = Lists.newArrayList( );
		
		elements.add( new CubeElement( new Vector3f( 0, 0, 7.5f ), new Vector3f( 16, 16, 8.5f ),
				faces, null, true ) );
		elements.addAll( buildElements( image, sprite, tint ) );
		
		return elements;
	}
	
	public TranslationBundle bake( TextureAtlas atlas, TranslationBundle bundle ) {
		long seed = key ^ 0x5d8f25cab86cL;
		Map faces = Maps.newHashMap( );
		List allElements = Lists.newArrayList( );
		
		// The loop stops at the first part the bundle does not match, so later parts are skipped
		// even if they match; i becomes that layer's tint.
		for ( int i = 0; i < partNames.size( ); i++ ) {
			String part = ( String ) partNames.get( i );
			if ( !bundle.matchesValue( part ) )
				break;
			
			String px = bundle.translate( part );
			faces.put( part, px );
			
			AnimatedSprite image = atlas.getLoadedSprite( new ResourceLocation( px ).toString( ) );
			List layerElements = buildDefaultElements( i, part, image );
			allElements.addAll( layerElements );
		}
		
		if ( allElements.isEmpty( ) )
			return null;
		
		// One more entry is added: the bundle's own translation when it matches the key, else a
		// texture already stored in faces.
		String extraKey = stringSite5( 7407, 0x5514fc8ea78a65d8L ^ seed );
		String extraValue;
		if ( bundle.matchesValue( stringSite6( 18491, 0x460270e00b66310aL ^ seed ) ) )
			extraValue = bundle.translate( stringSite7( 18491, 0x460270e00b66310aL ^ seed ) );
		else
			extraValue = ( String ) faces.get( stringSite8( 12652, 0x2b382566f44a485fL ^ seed ) );
		faces.put( extraKey, extraValue );
		return new TranslationBundle( allElements, faces, false, false, bundle.toSettings( ) );
	}
	
	private List collectEdges( AnimatedSprite image ) {
		int columns = image.getWidth2( );
		int rows = image.getHeight2( );
		ArrayList edges = Lists.newArrayList( );
		
		// Edges from every frame share one list, so a border found in several frames reuses the
		// same Edge rather than adding a copy; only the first array of each frame is read.
		for ( int frame = 0; frame < image.getFrameCount( ); frame++ ) {
			int[ ] array = image.getFrame( frame )[ 0 ];
			
			for ( int row = 0; row < rows; row++ )
				for ( int col = 0; col < columns; col++ ) {
					boolean has = !isTransparent( array, col, row, columns, rows );
					
					addFaceIfExposed( Side.UP, edges, array, col, row, columns, rows, has );
					addFaceIfExposed( Side.DOWN, edges, array, col, row, columns, rows, has );
					addFaceIfExposed( Side.LEFT, edges, array, col, row, columns, rows, has );
					addFaceIfExposed( Side.RIGHT, edges, array, col, row, columns, rows, has );
				}
		}
		return edges;
	}
	
	/**
	 * Pixel coordinates map into 0 to 16 model units by 16 / width and 16 / height, and top and
	 * bottom subtract from 16 because image rows count downward. For a 16 by 16 image, an UP edge
	 * on row 0 spanning columns 2 to 4 gives x 2 to 5 at y 16, with u 2 to 5 and v 0.
	 */
	private List buildElements( AnimatedSprite image, String sprite, int tint ) {
		boolean flag = Flags.isReverse( );
		
		float width = image.getWidth2( );
		float height = image.getHeight2( );
		
		List elements = Lists.newArrayList( );
		
		Iterator iterator = collectEdges( image ).iterator( );
		// With the flag set, the iterator is read without checking hasNext and no element is added.
		while ( flag || iterator.hasNext( ) ) {
			Edge edge = ( Edge ) iterator.next( );
			
			float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
			float u1 = 0, v1 = 0, u2 = 0, v2 = 0;
			float uScale = 0, vScale = 0;
			float min = edge.getMin( );
			float max = edge.getMax( );
			float fix = edge.getFixed( );
			Side side = edge.getSide( );
			
			// with the flag set, the DOWN, LEFT and RIGHT assignments run in sequence
			switch ( flag ? Side.DOWN : side ) {
				case UP:
					u1 = x1 = min;
					x2 = u2 = max + 1;
					v1 = y1 = fix;
					v2 = y2 = fix;
					// v uses 16 / (height - 1) so that rows 0 to height - 1 span 0 to 16: with
					// height 16, row 15 gives v = 15 * 16 / 15 = 16.
					uScale = 16.0F / width;
					vScale = 16.0F / ( height - 1.0F );
					break;
				case DOWN:
					v2 = v1 = fix;
					u1 = x1 = min;
					x2 = u2 = max + 1;
					y1 = fix + 1;
					y2 = fix + 1;
					uScale = 16.0F / width;
					vScale = 16.0F / ( height - 1.0F );
					if ( !flag )
						break;
				case LEFT:
					u1 = x1 = fix;
					u2 = x2 = fix;
					v2 = y1 = min;
					y2 = v1 = max + 1;
					uScale = 16.0F / ( width - 1.0F );
					vScale = 16.0F / height;
					if ( !flag )
						break;
				case RIGHT:
					u2 = u1 = fix;
					x1 = fix + 1;
					x2 = fix + 1;
					v2 = y1 = min;
					y2 = v1 = max + 1;
					uScale = 16.0F / ( width - 1.0F );
					vScale = 16.0F / height;
					break;
				default:
					break;
			}
			
			float xScale = 16.0F / width;
			float yScale = 16.0F / height;
			float left = x1 * xScale;
			float right = x2 * xScale;
			float top = 16.0F - y1 * yScale;
			float bottom = 16.0F - y2 * yScale;
			
			Map faces = Maps.newHashMap( );
			faces.put( side.getFacing( ), new BakedFace( null, tint, sprite, new QuadSource(
					new float[ ] { u1 * uScale, v1 * vScale, u2 * uScale, v2 * vScale }, 0 ) ) );
			
			if ( flag )
				continue;
			
			// Each element is flat in x or y, lying on the pixel border, and one unit deep in z
			// like the slab.
			switch ( side ) {
				case UP:
					elements.add( new CubeElement( new Vector3f( left, top, 7.5f ),
							new Vector3f( right, top, 8.5f ), faces, null, true ) );
					break;
				case DOWN:
					elements.add( new CubeElement( new Vector3f( left, bottom, 7.5f ),
							new Vector3f( right, bottom, 8.5f ), faces, null, true ) );
					break;
				case LEFT:
					elements.add( new CubeElement( new Vector3f( left, top, 7.5f ),
							new Vector3f( left, bottom, 8.5f ), faces, null, true ) );
					break;
				case RIGHT:
					elements.add( new CubeElement( new Vector3f( right, top, 7.5f ),
							new Vector3f( right, bottom, 8.5f ), faces, null, true ) );
					break;
				default:
					break;
			}
			
		}
		return elements;
	}
}
