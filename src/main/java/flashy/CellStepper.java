/*
 * A generated structure piece with a doorway whose kind (open gap, wooden door, iron bars or iron
 * door) is picked at random and saved to a tag under a text key. It builds new neighbouring pieces
 * next to its bounding box, using its orientation to choose the side. It also places the doorway
 * blocks. The tag keys come from a small DES-encrypted string table that is decrypted when the
 * class loads. Reads of those keys go through call sites that are linked on first use and cached
 * in an atomic array, so later reads return a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

abstract class CellStepper extends ShapeFeature {
	
		/**
		 * Packed entries, one per encrypted string, decrypted once in the static block below;
		 * decodeString indexes it with the same index space as decodedCache.
		 */
		private static final String[] stringTable;
		/**
		 * Holds each fully decoded string after its first lookup; a null slot means that entry has
		 * not been decoded yet.
		 */
		private static final String[] decodedCache;
		
		/**
		 * Class-wide key material from which both the table key and each call site's key are
		 * derived; it is declared before the static block, so it is set when that block runs.
		 */
		private static final long seed = CachedNode.combine( 0xd6b6b6c4849510acL ^ 0x809c12333f9bf2d8L, 0x77d91dc7999f4469L ^ 0xc5dc5d31897a1182L, MethodHandles.lookup().lookupClass()).findNext(0x9188798f63bcbe8eL ^ 0x91882d1e494b48a2L );
		
		// Decrypts the packed string table with a DES key derived from the class seed
		static {
			try {
				// The 8 key bytes are the big-endian bytes of this long; for example
				// 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
				long keySeed = seed ^ (0x173e5eb37ec3cff6L ^ 0x173e498ea2ae1e09L);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				int mode = Cipher.DECRYPT_MODE;
				SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
				byte[] key = new byte[8];
				for ( int kb = 0; kb < 8; kb++ )
					key[kb] = (byte) (keySeed << (kb * 8) >>> 56);
				DESKeySpec keySpec = new DESKeySpec(key);
				SecretKey secret = factory.generateSecret(keySpec);
				// An all-zero IV, matching the one used by decodeString, so both decrypt with the
				// same cipher settings.
				IvParameterSpec iv = new IvParameterSpec(new byte[8]);
				cipher.init(mode, secret, iv);
				
				String[] strings = new String[2];
				int sIndex = 0;
				String in;
				in = "";
				int len = in.length();
				
					int sLen = 24;
					int j = -1;
					while( true ) {
						// Starting from -1, the first increment lands on 0, and later increments
						// step past the length character read at the end of the loop.
						j++;
						
						String sub = in.substring(j, j + sLen);
						
						// ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext
						// bytes come back unchanged.
						String decrypted = bytesToString(cipher.doFinal(sub.getBytes("ISO-8859-1"))).intern();
						strings[sIndex++] = decrypted;
						
						// every further entry is prefixed by its length
						if ( ( j += sLen ) >= len ) break;
						sLen = in.charAt(j);
					}
					
				decodedCache = new String[2];
				stringTable = strings;
				
			} catch ( Throwable ex ) {
				// Any checked crypto or encoding exception leaves the initializer unchecked, which
				// fails class loading.
				throw rethrow(ex);
			}
		}
	
	/**
	 * Current doorway kind; writeToTag saves it and readFromTag restores it.
	 */
	protected Heading mode = Heading.OPENING;
	/**
	 * Draws 0..4, so 0 and 1 both give OPENING (2 chances in 5) and each door kind has 1 chance in
	 * 5.
	 */
	protected Heading chooseMode( final Random rand ) {
			switch( rand.nextInt( 5 )) {
				case 2: return Heading.WOOD_DOOR;
				case 3: return Heading.GRATES;
				case 4: return Heading.IRON_DOOR;
				default: return Heading.OPENING;
			}
	}
	
			// Lazily built switch keys for the Direction2 constants
			static int[] directionOrdinals() {
			try {
				if ( directionOrdinalTable != null ) {
					return directionOrdinalTable;
				}
				// One slot per constant; a constant not listed keeps key 0, which every switch
				// here sends to its default branch.
				int[] table = new int[Direction2.values().length];
				try {
					// If the constant is missing at run time, only its entry is skipped and the
					// rest of the table is still built.
					table[Direction2.DOWN.ordinal()] = 1;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Direction2.UP.ordinal()] = 2;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Direction2.NORTH.ordinal()] = 3;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Direction2.SOUTH.ordinal()] = 4;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Direction2.WEST.ordinal()] = 5;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Direction2.EAST.ordinal()] = 6;
				} catch ( NoSuchFieldError ex ) {}
				
				directionOrdinalTable = table;
				return table;
			} catch ( Throwable ex ) {
				throw rethrow(ex);
			}
		}
		/**
		 * Built on first call and then reused; two racing first calls just build equal tables.
		 */
		private static int[] directionOrdinalTable;
	
	public CellStepper() { super(); }
	protected CellStepper( final int order ) { super(order); }
	/**
	 * Builds a piece beside the low side of the box: facing NORTH or SOUTH it goes at minX-1
	 * facing WEST, and facing WEST or EAST at minZ-1 facing NORTH; offX shifts it up, offY along
	 * the wall. For example, with min (10,20,30), offX=1, offY=3 and NORTH, the piece is at
	 * (9,21,33). For UP, DOWN or no orientation the result is null.
	 */
	protected ShapeFeature spawnUp( final PieceContainer container, final List pieces, final Random rand, final int offX, final int offY ) {
		try {
			if ( this.orientation == null ) return null;
			
			switch( directionOrdinals()[this.orientation.ordinal()] ) {
				case 3: return StructureGenerator2.place(container, pieces, rand, (bounds.minX - 1), bounds.minY + offX, bounds.minZ + offY, Direction2.WEST, this.getOrder());
				case 4: return StructureGenerator2.place(container, pieces, rand, (bounds.minX - 1), bounds.minY + offX, bounds.minZ + offY, Direction2.WEST, this.getOrder());
				case 5: return StructureGenerator2.place(container, pieces, rand, (bounds.minX + offY), bounds.minY + offX, bounds.minZ - 1, Direction2.NORTH, this.getOrder());
				case 6: return StructureGenerator2.place(container, pieces, rand, (bounds.minX + offY), bounds.minY + offX, bounds.minZ - 1, Direction2.NORTH, this.getOrder());
				default: return null;
			}
		} catch ( Throwable ex ) {
			throw rethrow(ex);
		}
	}
	/**
	 * Mirror of spawnUp on the high side: maxX+1 facing EAST, or maxZ+1 facing SOUTH, with the
	 * same offset roles.
	 */
	protected ShapeFeature spawnDown( final PieceContainer container, final List pieces, final Random rand, final int offX, final int offY ) {
		try {
			if ( this.orientation == null ) return null;
			
			switch( directionOrdinals()[this.orientation.ordinal()] ) {
				case 3: return StructureGenerator2.place(container, pieces, rand, (bounds.maxX + 1), bounds.minY + offX, bounds.minZ + offY, Direction2.EAST, this.getOrder());
				case 4: return StructureGenerator2.place(container, pieces, rand, (bounds.maxX + 1), bounds.minY + offX, bounds.minZ + offY, Direction2.EAST, this.getOrder());
				case 5: return StructureGenerator2.place(container, pieces, rand, (bounds.minX + offY), bounds.minY + offX, bounds.maxZ + 1, Direction2.SOUTH, this.getOrder());
				case 6: return StructureGenerator2.place(container, pieces, rand, (bounds.minX + offY), bounds.minY + offX, bounds.maxZ + 1, Direction2.SOUTH, this.getOrder());
				default: return null;
			}
		} catch ( Throwable ex ) {
			throw rethrow(ex);
		}
	}
	/**
	 * Continues straight ahead in the piece's own orientation, one block past the face it points
	 * to (NORTH minZ-1, SOUTH maxZ+1, WEST minX-1, EAST maxX+1); here offX is the sideways shift
	 * and offY the vertical one.
	 */
	protected ShapeFeature spawnNext( final PieceContainer container, final List pieces, final Random rand, final int offX, final int offY ) {
		try {
			if ( this.orientation == null ) return null;
			
			switch( directionOrdinals()[this.orientation.ordinal()] ) {
				case 3: return StructureGenerator2.place(container, pieces, rand, (bounds.minX + offX), bounds.minY + offY, bounds.minZ - 1, this.orientation, this.getOrder());
				case 4: return StructureGenerator2.place(container, pieces, rand, (bounds.minX + offX), bounds.minY + offY, bounds.maxZ + 1, this.orientation, this.getOrder());
				case 5: return StructureGenerator2.place(container, pieces, rand, (bounds.minX - 1), bounds.minY + offY, bounds.minZ + offX, this.orientation, this.getOrder());
				case 6: return StructureGenerator2.place(container, pieces, rand, (bounds.maxX + 1), bounds.minY + offY, bounds.minZ + offX, this.orientation, this.getOrder());
				default: return null;
			}
		} catch ( Throwable ex ) {
			throw rethrow(ex);
		}
	}
	
			// Lazily built switch keys for the Heading constants
			static int[] modeOrdinals() {
			try {
				if ( modeOrdinalTable != null ) {
					return modeOrdinalTable;
				}
				// Same lazy key table as directionOrdinals, for the doorway kinds.
				int[] table = new int[Heading.values().length];
				try {
					table[Heading.OPENING.ordinal()] = 1;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Heading.WOOD_DOOR.ordinal()] = 2;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Heading.GRATES.ordinal()] = 3;
				} catch ( NoSuchFieldError ex ) {}
				try {
					table[Heading.IRON_DOOR.ordinal()] = 4;
				} catch ( NoSuchFieldError ex ) {}
				
				modeOrdinalTable = table;
				return table;
			} catch ( Throwable ex ) {
				throw rethrow(ex);
			}
		}
		private static int[] modeOrdinalTable;
	
	/**
	 * Draws a 3x3 doorway in the plane z, spanning x..x+2 and y..y+2, for the given kind; each
	 * block goes through placeBlock with area, which limits where it may be placed.
	 */
	protected void emitSprites( final World world, final Random rand, final BoundingBox area, final Heading mode, final int x, final int y, final int z ) {
		try {
	if ( Flags.isEnabled() ) {
		
		// Only the iron-door case breaks out of the switch; all others return, so only that case
		// also gets the second button below.
		switch( modeOrdinals()[mode.ordinal()] ) {
			case 2:
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x, y, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x, y + 1, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x, y + 2, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 1, y + 2, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 2, y + 2, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 2, y + 1, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 2, y, z, area );
				// The middle column, bottom two blocks, holds the door; the top block uses meta
				// value 8 while the bottom one uses the default state.
				placeBlock( world, Blocks.WOODEN_DOOR.defaultState(), x + 1, y, z, area );
				placeBlock( world, Blocks.WOODEN_DOOR.withMeta(8), x + 1, y + 1, z, area );
				return;
			case 3:
				// The middle gap is cleared first, then the frame is filled with bars.
				placeBlock( world, Blocks.AIR.defaultState(), x + 1, y, z, area );
				placeBlock( world, Blocks.AIR.defaultState(), x + 1, y + 1, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x, y, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x, y + 1, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x, y + 2, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x + 1, y + 2, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x + 2, y + 2, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x + 2, y + 1, z, area );
				placeBlock( world, Blocks.IRON_BARS.defaultState(), x + 2, y, z, area );
				return;
			case 4:
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x, y, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x, y + 1, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x, y + 2, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 1, y + 2, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 2, y + 2, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 2, y + 1, z, area );
				placeBlock( world, Blocks.STONE_BRICK.defaultState(), x + 2, y, z, area );
				placeBlock( world, Blocks.IRON_DOOR.defaultState(), x + 1, y, z, area );
				placeBlock( world, Blocks.IRON_DOOR.withMeta(8), x + 1, y + 1, z, area );
				// This button sits one block in front of the frame (z+1); the code after the
				// switch adds one behind it (z-1).
				placeBlock( world, Blocks.STONE_BUTTON.withMeta(resolveState(Blocks.STONE_BUTTON, 4)), x + 2, y + 1, z + 1, area );
				break;
			default:
				// x+3-1 is x+2, so the whole 3x3 opening is filled with air, both fill states
				// being air.
				fillBox( world, area, x, y, z, x + 3 - 1, y + 3 - 1, z, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false );
				return;
		}
		
	}
	// reached after the iron door case and whenever the flag is off
	placeBlock( world, Blocks.STONE_BUTTON.withMeta(resolveState(Blocks.STONE_BUTTON, 3)), x + 2, y + 1, z - 1, area );
	} catch ( Throwable ex ) {
		throw rethrow(ex);
	}}
	
	/**
	 * True only for a non-null box whose minY is above 10; for example minY 10 gives false.
	 */
	protected static boolean hasContent( final BoundingBox area ) {
		try {
			return ( area != null ) && ( area.minY > 10 );
		} catch ( Throwable ex ) {
			throw rethrow(ex);
		}
	}
	
	/**
	 * Saves the doorway kind by enum name; the key is fetched through call site B and must equal
	 * the key readFromTag uses, or a saved piece cannot be read back.
	 */
	@Override
	protected void writeToTag( final CompoundTag tag ) {tag.setString(decodeSiteB(1110880528 ^ 1110873834, 0x30d7ea047d640adeL ^ 0x3b1ea83849e6c216L ^ (seed ^ (0x7415ed379f12c83aL ^ 0x7415d1b0f50ce59dL)))
			, mode.name());}
	/**
	 * Enum.valueOf throws IllegalArgumentException for a name that is not a Heading constant.
	 */
	@Override
	protected void readFromTag( final CompoundTag tag ) {mode = Heading.valueOf(tag.getString(decodeSiteA(1769601951 ^ 1769576933, 0xc39ca3c5c92523b2L ^ 0xff3a38280346df2cL ^ (seed ^ (0x767e77acb1e07aa6L ^ 0x767e5f583c01a6d6L)))));}
	
			/**
			 * Generic erasure lets a checked Throwable escape without a throws clause; the
			 * RuntimeException return type lets callers write throw rethrow(ex) as a terminating
			 * statement.
			 */
			private static <T extends Throwable> RuntimeException rethrow( final Throwable throwable ) throws T { throw (T) throwable; }
		
		// Decodes the modified UTF-8 bytes produced by the string cipher
		private static String bytesToString(byte[] buff) {
			// The output can never be longer than the input, so a char buffer of len is enough and
			// pos marks how much is used.
			int val, len = buff.length;
			int pos = 0;
			char[] cBuff = new char[len];
			for ( int i = 0; i < len; i++ ) {
				// Any byte below 0xC0, including a stray continuation byte, becomes one char as it
				// stands.
				if ( ( val = 0xFF & buff[i] ) < 0xC0 ) {
					cBuff[pos++] = (char)val;
				} else if ( val < 0xE0 ) {
					// Two-byte form, for example 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
					cBuff[pos++] = (char) (((val & 0x1F) << 6) | (buff[++i] & 0x3F));
				} else if (i < len - 2) {
					// The three-byte form is used only when two more bytes follow; a lead byte too
					// near the end is dropped.
					cBuff[pos++] = (char) (((val & 0xF) << 12) | ((buff[++i] & 0x3F) << 6)
							| (buff[++i] & 0x3F));
				}
			}
			
			return new String(cBuff, 0, pos);
		}
		
			/**
			 * Per-thread cipher objects keyed by thread id, so a Cipher initialized by one thread
			 * is not reused by another.
			 */
			private static final Map threadParams = new HashMap(13);
			
			/**
			 * Decrypts one table entry with a key built from seed, caches it in decodedCache and
			 * returns the cached copy on later calls.
			 */
			private static String decodeString(int idx, long seed) {
				try {
				// The stored index is mixed with the low 15 bits of seed, so the result must fall
				// in 0..1 (the size of both tables); otherwise the array access throws.
				idx = ((int) (seed & 0x7FFF)) ^ idx ^ 0x560D;
				
				if ( decodedCache[idx] == null ) {
					// Created on this thread's first decode and reused afterwards; the cipher is
					// re-initialized with the entry's own key on every decode.
					Object[] params = (Object[]) threadParams.get(Thread.currentThread().getId());
					if ( params == null ) {
						try {
							params = new Object[3];
							params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
							params[1] = SecretKeyFactory.getInstance("DES");
							params[2] = new IvParameterSpec(new byte[8]);
							
							threadParams.put(Thread.currentThread().getId(), params);
						} catch ( Exception fuckErrorHandling ) {
							throw new RuntimeException("flashy/Ew$p", fuckErrorHandling);
						}
					}
					
					// Same big-endian byte split as the static block, but from the seed passed by
					// the call site.
					final byte[] key = new byte[8];
					for ( int kb = 0; kb < 8; kb++ )
						key[kb] = (byte) (seed << (kb * 8) >>> 56);
					
						DESKeySpec keySpec = new DESKeySpec(key);
						SecretKey secret = ((SecretKeyFactory) params[1]).generateSecret(keySpec);
						((Cipher) params[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) params[2]);
						
						byte[] bytes = stringTable[idx].getBytes("ISO-8859-1");
						decodedCache[idx] = bytesToString(((Cipher) params[0]).doFinal(bytes));
				}
				return decodedCache[idx];
				} catch ( Throwable ex ) {
					throw rethrow(ex);
				}
			}
	
	/**
	 * Links call site A (cell 0) on first use and stores either the site or the LinkageError, so a
	 * failed link fails again the same way on every later call.
	 */
	private static String decodeSiteA( final int idx, final long seed ) {
		CallLinkage linkage = CallLinkage.cells.get(0);
		if ( linkage == null ) {
			try {
				CallLinkage.keep( 0, CallLinkage.site( bootstrapHandle(), MethodHandles.lookup(), new String(), decodeType() ), null );
			} catch ( final LinkageError err ) {
				CallLinkage.keep( 0, null, err );
			}
			linkage = CallLinkage.cells.get(0);
		}
		try {
			// invokeExact needs the target to be exactly (int,long)String, which is the type
			// decodeType gives the site.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact( idx, seed );
		} catch ( final Throwable ex ) {
			throw CallLinkage.pass(ex);
		}
	}
	
	/**
	 * First-call target of a site: it decodes the string from the two collected arguments, then
	 * rebinds the site to a constant so later calls skip decryption.
	 */
	private static Object bootstrapConstant( final MethodHandles.Lookup lookup, final MutableCallSite site, final String info, final Object[] constants ) {
		final int cIndex = (int) constants[0];
		final long sKey = (long) constants[1];
		final String str = decodeString(cIndex, sKey);
		// The constant handle ignores the (int,long) arguments so it keeps the site's type.
		final MethodHandle retFilter = MethodHandles.dropArguments(MethodHandles.constant(String.class, str), 0, int.class, long.class);
		site.setTarget(retFilter);
		return str;
	}
	
	/**
	 * Same as decodeSiteA but cached in cell 3, giving writeToTag its own site.
	 */
	private static String decodeSiteB( final int idx, final long seed ) {
		CallLinkage linkage = CallLinkage.cells.get(3);
		if ( linkage == null ) {
			try {
				CallLinkage.keep( 3, CallLinkage.site( bootstrapHandle(), MethodHandles.lookup(), new String(), decodeType() ), null );
			} catch ( final LinkageError err ) {
				CallLinkage.keep( 3, null, err );
			}
			linkage = CallLinkage.cells.get(3);
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact( idx, seed );
		} catch ( final Throwable ex ) {
			throw CallLinkage.pass(ex);
		}
	}
	
public static boolean assertionsDisabled;

/**
 * Result of a one-time link: either a value or the error from linking. cells holds site A (0), the
 * bootstrap handle (1), the constant handle (2) and site B (3).
 */
private static final class CallLinkage {
	final Object value;
	final LinkageError error;
	
	CallLinkage( final Object linkedValue, final LinkageError linkedError ) {
		this.value = linkedValue;
		this.error = linkedError;
	}
	
	static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
	
	/**
	 * Compare-and-set makes the first stored result win; a thread that loses the race gets the
	 * winner's result back.
	 */
	static CallLinkage keep( final int cell, final Object linkedValue, final LinkageError linkedError ) {
		cells.compareAndSet( cell, null, new CallLinkage( linkedValue, linkedError ) );
		return cells.get(cell);
	}
	
	/**
	 * Rethrows the stored link error on each call instead of trying to link again.
	 */
	Object get() {
		if ( this.error != null ) throw this.error;
		return this.value;
	}
	
	/**
	 * Runs the bootstrap and accepts only a CallSite whose type equals args[2]; Errors pass
	 * through and other throwables become BootstrapMethodError.
	 */
	static Object site( final MethodHandle bootstrap, final Object... args ) {
		try {
			final Object made = bootstrap.invokeWithArguments( args );
			if ( made instanceof CallSite == false ) throw new ClassCastException();
			if ( ((CallSite) made).getTarget().type().equals( (MethodType) args[2] ) == false ) throw new WrongMethodTypeException();
			return made;
		} catch ( Error ex ) { throw ex;
		} catch ( Throwable ex ) { throw new BootstrapMethodError(ex); }
	}
	
	/**
	 * Checks that the bootstrap takes a Lookup first and at least two parameters, then converts
	 * its result to the class in args[2].
	 */
	static Object constant( final MethodHandle bootstrap, final Object... args ) {
		try {
			if ( bootstrap.type().parameterCount() < 2 ) throw new BootstrapMethodError();
			if ( ((MethodType)bootstrap.type()).parameterType(0) != MethodHandles.Lookup.class ) throw new BootstrapMethodError();
			final Object made = MethodHandles.identity( (Class) args[2] ).invoke( bootstrap.invokeWithArguments( args ) );
			return made;
		} catch ( Error ex ) { throw ex;
		} catch ( Throwable ex ) { throw new BootstrapMethodError(ex); }
	}
	
	/**
	 * Maps a reflective exception to the matching LinkageError. Later checks override earlier
	 * ones, and the cause is kept; for example a NoSuchMethodException with no cause becomes a
	 * NoSuchMethodError caused by itself.
	 */
	static LinkageError failure( final ReflectiveOperationException ex ) {
		if ( ( ex.getCause() instanceof LinkageError ) ) return (LinkageError) ex.getCause();
		LinkageError lie = new IncompatibleClassChangeError(ex.getMessage());
		if ( ( ex instanceof IllegalAccessException ) ) lie = new IllegalAccessError(ex.getMessage());
		if ( ( ex instanceof NoSuchMethodException ) ) lie = new NoSuchMethodError(ex.getMessage());
		if ( ( ex instanceof NoSuchFieldException ) ) lie = new NoSuchFieldError(ex.getMessage());
		lie.initCause( ex.getCause() == null ? ex : ex.getCause() );
		return lie;
	}
	
	static < T extends Throwable > RuntimeException pass( final Throwable ex ) throws T { throw (T) ex; }
	
}

/**
 * Makes a mutable site whose first target gathers the call's arguments into an Object[] and passes
 * them, with lookup, site and mhType, to the constant handle.
 */
private static CallSite bootstrapSite( final MethodHandles.Lookup lookup, final String mhType, final MethodType callSiteType ) {
	final MutableCallSite site = new MutableCallSite( callSiteType );
	final MethodHandle cstl;
	try {
		cstl = (MethodHandle) ( constantHandle()
				.asCollector( Object[].class, callSiteType.parameterCount() ) );
		
		// Pre-binding the first three parameters leaves only the Object[] collector, whose
		// arguments then get cast to the site's own type.
		final MethodHandle bound = MethodHandles.insertArguments(cstl, 0, lookup, site, mhType);
		final MethodHandle can = MethodHandles.explicitCastArguments(bound, callSiteType);
		
		site.setTarget( can );
	} catch ( final Exception ex ) {
		throw new RuntimeException("flashy/Ew$p" + " : " + mhType + " : " + callSiteType.toString(), ex);
	}
	return site;
}

/**
 * Resolves the site bootstrap handle once (cell 1), turning reflective failures into LinkageErrors
 * through failure().
 */
private static MethodHandle bootstrapHandle() {
	CallLinkage linkage = CallLinkage.cells.get(1);
	if ( linkage == null ) {
		try { CallLinkage.keep( 1, MethodHandles.lookup().findStatic( CellStepper.class, "", bootstrapType() ), null );
		} catch ( final ReflectiveOperationException ex ) { CallLinkage.keep( 1, null, CallLinkage.failure(ex) );
		} catch ( final LinkageError err ) { CallLinkage.keep( 1, null, err ); }
		linkage = CallLinkage.cells.get(1);
	}
	return (MethodHandle) linkage.get();
}

/**
 * Resolves the first-call handle once (cell 2), whose signature is given by constantType.
 */
private static MethodHandle constantHandle() {
	CallLinkage linkage = CallLinkage.cells.get(2);
	if ( linkage == null ) {
		try { CallLinkage.keep( 2, MethodHandles.lookup().findStatic( CellStepper.class, "", constantType() ), null );
		} catch ( final ReflectiveOperationException ex ) { CallLinkage.keep( 2, null, CallLinkage.failure(ex) );
		} catch ( final LinkageError err ) { CallLinkage.keep( 2, null, err ); }
		linkage = CallLinkage.cells.get(2);
	}
	return (MethodHandle) linkage.get();
}

/**
 * Signature expected of the site bootstrap: lookup, name and call-site type, returning a CallSite.
 */
private static MethodType bootstrapType() {
	return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
}

/**
 * Matches bootstrapConstant's parameters: lookup, the site to rebind, a name and the collected
 * arguments.
 */
private static MethodType constantType() {
	return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
}

/**
 * The type every decode site must have; site() rejects a linked target of any other type.
 */
private static MethodType decodeType() {
	return MethodType.methodType(String.class, int.class, long.class);
}

/**
 * Returns its argument unchanged.
 */
private static Throwable passThrough(final Throwable throwable) { return throwable; }

}
