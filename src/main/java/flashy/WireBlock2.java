/*
 * Defines a thin block that clings to walls, with five boolean sides: UP plus the four horizontal
 * ones. Only the four horizontal sides are stored, as four metadata bits; UP is worked out from
 * the block above. The outline is sized from the sides that are set, and on random ticks the block
 * spreads up, sideways or down while fewer than five like blocks are nearby. Support checks all go
 * through isConnectableBlock, getPropertyFor and facingIndexMap, and neighborChanged removes the
 * block once updateConnections leaves no side set. The property names and one error text come from
 * lazily linked call sites that decrypt entries of a table filled by the static initializer, so
 * that initializer must finish before any property or decryptSite call is used.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WireBlock2 extends Block {
   /**
    * Derived once at class load from three constants and this class through KeyDerivation. Every
    * method XORs it with its own constant into a local key. Only the static initializer and
    * getPropertyFor feed that key into decryption seeds.
    */
   private static final long decryptionKey = KeyDerivation.of(0xeb44d4d8e2fb3c05L ^ 0x7fa0d4bb313ec194L,
         0xb7a5747ec2759e32L ^ 0xa4fd96af927a3564L, MethodHandles.lookup().lookupClass())
         .derive(0x354475f7bf2b1e41L ^ 0x35446d12c4e2933aL);
   /**
    * Ciphertexts stored by the static initializer, six slots in all, one for each decryptSite
    * method.
    */
   private static final String[] stringTable;
   /**
    * Plaintexts filled in on demand by decryptString, using the same six slots as stringTable; a
    * null slot means that entry has not been decrypted yet.
    */
   private static final String[] stringCache;
   /**
    * Maps a thread id to that thread's Object[3] of Cipher, SecretKeyFactory and IV, so
    * decryptString builds these objects once per thread rather than once per string.
    */
   private static final Map decryptCache;
   // Never set in this class; while it stays false the guarded paths never throw.
   public static boolean guardFlag;
   /**
    * Built lazily by facingIndexMap and null until its first call; once set, it is returned as is.
    */
   private static int[] facingIndexCache;
   public static final BooleanProperty UP;
   public static final BooleanProperty NORTH;
   public static final BooleanProperty EAST;
   public static final BooleanProperty SOUTH;
   public static final BooleanProperty WEST;
   /**
    * Holds five entries in the order UP, NORTH, SOUTH, WEST, EAST. countPoweredSides only counts
    * over it, so the order changes nothing there; createBlockState uses its own array in another
    * order.
    */
   public static final BooleanProperty[] connectionProperties;

   static {
      try {
         // Local key for this initializer: its eight bytes become the DES key below, and it is
         // also XORed into each property-name seed.
         long key = decryptionKey ^ (0xf3aada4be0e5e1a1L ^ 0xf3aaef9212055743L);
         decryptCache = new HashMap<>(-1954529725 ^ -1954529714);
         Cipher instance;
         // instance and cipher refer to the same Cipher object. The loop decrypts through
         // instance, so the init call on cipher further down must come before the loop.
         Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Evaluates to 2, which is Cipher.DECRYPT_MODE.
         int mode = 1950281703 ^ 1950281701;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Eight bytes, the DES key length. Byte 0 is the top byte of key and the loop fills bytes
         // 1 to 7 with the following bytes, so keyBytes holds key in big-endian order.
         byte[] keyBytes = new byte[-853911056 ^ -853911048];
         keyBytes[-318200980 ^ -318200980] = (byte) (int) (key >>> (-1241811428 ^ -1241811420));
         int index = -229330063 ^ -229330064;
         while (index < (1314674776 ^ 1314674768)) {
            // Shifting left by 8 times index and then unsigned right by 56 isolates byte number
            // index, counted from the most significant end; for index 1 that is bits 55 down to
            // 48.
            keyBytes[index] = (byte) (int) (key << index * (1167167315 ^ 1167167323)
                  >>> (-355100795 ^ -355100739));
            index++;
            if (guardFlag) {
               throw null;
            }
         }
         // DESKeySpec reads the first eight bytes of keyBytes, and the IV is a fixed 8-byte array,
         // so the same key always yields the same plaintexts.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[1529681303 ^ 1529681311]));
         // Six slots, matching the six strings fetched later through decryptSite0 to decryptSite5.
         String[] decoded = new String[166968929 ^ 166968935];
         int count = -1762888138 ^ -1762888138;
         String blob = "";
         int length = "".length();
         int chunkLength = 1735110109 ^ 1735110133;
         // Evaluates to -1, so the first offset++ points at index 0 of the blob.
         int offset = 1649664454 ^ -1649664455;
         // Reads the blob as length-prefixed chunks. After each chunk, the char at the new offset
         // gives the next chunk's length, and the next offset++ steps past that length char.
         l1: while (true) {
            offset++;
            String chunk = blob.substring(offset, offset + chunkLength);
            // Evaluates to -1, which selects the default case. That case moves on to a second blob
            // segment when the first runs out and sets pass to 0; case 0 then ends the whole loop
            // at the end of that segment.
            int pass = -1254402585 ^ 1254402584;
            if (guardFlag) {
               throw null;
            }
            do {
               // Each chunk's chars are turned back into bytes with ISO-8859-1, decrypted, decoded
               // by bytesToString and interned, then stored in the next free slot of decoded.
               String text = bytesToString(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0: {
                     decoded[count++] = text;
                     // Steps past the chunk. If input remains, the char at the new offset becomes
                     // the next chunk length; otherwise decoding stops.
                     if ((offset += chunkLength) < length) {
                        chunkLength = blob.charAt(offset);
                        if (guardFlag) {
                           throw null;
                        }
                        break;
                     }
                     break l1;
                  }
                  default:
                     decoded[count++] = text;
                     if ((offset += chunkLength) < length) {
                        chunkLength = blob.charAt(offset);
                        if (guardFlag) {
                           throw null;
                        }
                        continue l1;
                     }
                     // The first segment is used up, so the offsets restart for the second
                     // segment, with offset again one before its start.
                     blob = "";
                     length = "".length();
                     chunkLength = 1659125104 ^ 1659125088;
                     offset = -2037455640 ^ 2037455639;
                     break;
               }
               offset++;
               chunk = blob.substring(offset, offset + chunkLength);
               pass = -1408764830 ^ -1408764830;
            } while (!guardFlag);
            throw null;
         }
         stringTable = decoded;
         stringCache = new String[65336905 ^ 65336911];
         if (guardFlag) {
            throw null;
         }
         // Each property name comes from a different decryptSite method. The long seed mixes a
         // constant for this call with key, and decryptString combines the int with that seed to
         // choose the table slot.
         UP = BooleanProperty.of(decryptSite0(1198388986 ^ 1198367684,
               0x138e960d020d4b54L ^ 0x6185483babdf1b33L ^ key));
         NORTH = BooleanProperty.of(decryptSite1(1098783243 ^ 1098807662,
               0xc95d9f1bf7a4d832L ^ 0x8b9c474d94173e0fL ^ key));
         EAST = BooleanProperty.of(decryptSite2(-1429119022 ^ -1429128547,
               0x294e9a8318e8c74fL ^ 0x5db21b85245da75aL ^ key));
         SOUTH = BooleanProperty.of(decryptSite3(-1742896481 ^ -1742883099,
               0xbf5d87eae3d58cc3L ^ 0x8eb5a7c927623de7L ^ key));
         WEST = BooleanProperty.of(decryptSite4(14178481 ^ 14186555,
               0x75a6bb85a8b2922fL ^ 0x417d3f414d0937faL ^ key));
         // Five entries are placed at indexes 0 to 4 as UP, NORTH, SOUTH, WEST, EAST.
         BooleanProperty[] properties = new BooleanProperty[1403826486 ^ 1403826483];
         properties[1530245738 ^ 1530245738] = UP;
         properties[-1795837931 ^ -1795837932] = NORTH;
         properties[703198164 ^ 703198166] = SOUTH;
         properties[1160150051 ^ 1160150048] = WEST;
         properties[959196056 ^ 959196060] = EAST;
         connectionProperties = properties;
      } catch (Throwable undeclared) {
         // rethrow passes the original throwable on unchanged, checked or not, so a failure here
         // surfaces as itself during class initialization.
         throw rethrow(undeclared);
      }
   }

   @Override
   public int getTickRate(Random random) {
      return -1869690832 ^ -1869690832;
   }

   /**
    * Shears rule, applied only when the world is not remote and the player holds shears: it
    * records this block's mine stat and spawns one vine stack with damage 0 at pos. Every other
    * case, including an empty hand, goes to the superclass method.
    */
   @Override
   public void onEntityCollided(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tileEntity) {
      try {
         long key = decryptionKey ^ (0x557eb3c2ca6c0764L ^ 0x557edb3cb1e52baeL);
         l1: {
            if (world.remote) {
               break l1;
            }
            // Tested before getItem, so an empty hand never reaches the shears comparison.
            if (player.getHeldItem() == null) {
               break l1;
            }
            if (guardFlag) {
               throw null;
            }
            if (player.getHeldItem().getItem() != Items.shears) {
               break l1;
            }
            if (guardFlag) {
               throw null;
            }
            // Indexed by this block's id, so Action3.mineBlockStats needs an entry at that id.
            player.addStat(Action3.mineBlockStats[Block.getIdOf(this)]);
            spawnAsEntity(world, pos, new ItemStack2(Blocks.vine, 1881334078 ^ 1881334079,
                  -1384733640 ^ -1384733640));
            if (guardFlag) {
               throw null;
            }
            // Returning here skips the superclass method, so its handling does not also run after
            // the shears drop.
            return;
         }
         super.onEntityCollided(world, player, pos, state, tileEntity);
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Uses the codes from facingIndexMap: 2 for UP, 3 to 6 for the horizontal sides, 1 for DOWN. UP
    * checks the block above pos. A horizontal side checks the block one step against side, which
    * is the face the block would cling to. DOWN, or a facing with no code, returns false.
    */
   @Override
   public boolean canPlaceBlockOnSide(World world, Vector32 pos, Direction2 side) {
      try {
         long key = decryptionKey ^ (0xaf87dd254283cc6dL ^ 0xaf878a447ac2bd19L);
         switch (facingIndexMap()[side.ordinal()]) {
            case 2:
               return isConnectableBlock(world.getBlockState(pos.up()).getType());
            case 3:
            case 4:
            case 5:
            case 6:
               break;
            default:
               return (-49485457 ^ -49485457) != 0;
         }
         return isConnectableBlock(world.getBlockState(pos.stepBy(side.getOpposite())).getType());
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Starts from the default state with all five sides cleared. A horizontal facing then sets the
    * side opposite to it; for example, facing EAST sets WEST. UP or DOWN leaves every side false.
    */
   @Override
   public BindingState onBlockPlaced(World world, Vector32 pos, Direction2 facing, float hitX, float hitY, float hitZ,
         int meta, Entity2 placer) {
      try {
         long key = decryptionKey ^ (0xe93727370eed5d43L ^ 0xe937619d63769f6aL);
         BindingState state = getDefaultState().withValue(UP, Boolean.valueOf((-1085415815 ^ -1085415815) != 0))
               .withValue(NORTH, Boolean.valueOf((-271579130 ^ -271579130) != 0))
               .withValue(EAST, Boolean.valueOf((888014393 ^ 888014393) != 0))
               .withValue(SOUTH, Boolean.valueOf((-1244298494 ^ -1244298494) != 0))
               .withValue(WEST, Boolean.valueOf((1200782065 ^ 1200782065) != 0));
         BindingState result;
         if (facing.getAxis().isHorizontal()) {
            result = state.withValue(getPropertyFor(facing.getOpposite()),
                  Boolean.valueOf((-1826475504 ^ -1826475503) != 0));
            if (guardFlag) {
               throw null;
            }
            return result;
         }
         result = state;
         return result;
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Builds and caches a table from Direction2 ordinal to a code: DOWN 1, UP 2, NORTH 3, SOUTH 4,
    * WEST 5, EAST 6, and 0 for any other constant. getPropertyFor and canPlaceBlockOnSide switch
    * on these codes, so the codes and their cases must change together.
    */
   static int[] facingIndexMap() {
      try {
         long key = decryptionKey ^ (0x561404f12f8e7536L ^ 0x561402daa2264f0aL);
         // Read once into a local, so the null test and the return see the same array. Two threads
         // may both build the table, but they produce equal contents.
         int[] cached = facingIndexCache;
         if (cached != null) {
            return cached;
         }
         int[] indices = new int[Direction2.values().length];
         l1: {
            // Each entry sits in its own try, so a missing enum constant (NoSuchFieldError) only
            // skips that entry and leaves it at 0.
            try {
               indices[Direction2.DOWN.ordinal()] = 159436970 ^ 159436971;
            } catch (NoSuchFieldError e) {
               break l1;
            }
            if (guardFlag) {
               throw null;
            }
         }
         l2: {
            try {
               indices[Direction2.EAST.ordinal()] = 1741033739 ^ 1741033741;
            } catch (NoSuchFieldError e) {
               break l2;
            }
            if (guardFlag) {
               throw null;
            }
         }
         l3: {
            try {
               indices[Direction2.NORTH.ordinal()] = -1719734134 ^ -1719734135;
            } catch (NoSuchFieldError e) {
               break l3;
            }
            if (guardFlag) {
               throw null;
            }
         }
         l4: {
            try {
               indices[Direction2.SOUTH.ordinal()] = -1743140331 ^ -1743140335;
            } catch (NoSuchFieldError e) {
               break l4;
            }
            if (guardFlag) {
               throw null;
            }
         }
         l5: {
            try {
               indices[Direction2.UP.ordinal()] = 950481713 ^ 950481715;
            } catch (NoSuchFieldError e) {
               break l5;
            }
            if (guardFlag) {
               throw null;
            }
         }
         // The last entry also catches, but both branches store the cache and return the same
         // array.
         try {
            indices[Direction2.WEST.ordinal()] = 1481000678 ^ 1481000675;
         } catch (NoSuchFieldError e) {
            facingIndexCache = indices;
            return indices;
         }
         if (guardFlag) {
            throw null;
         }
         facingIndexCache = indices;
         return indices;
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   public boolean isReplaceable(World world, Vector32 pos) {
      return (-1446576754 ^ -1446576753) != 0;
   }

   @Override
   public BoundingBox3 getCollisionBoundingBox(World world, Vector32 pos, BindingState state) {
      return null;
   }

   @Override
   public RenderType getBlockLayer() {
      return RenderType.CUTOUT;
   }

   /**
    * Starts from an inverted box (mins 1, maxes 0) and lets each set side stretch it into a
    * 1/16-thick slab on that face that spans the other two axes fully. Sides combine: WEST alone
    * gives x from 0 to 0.0625, while WEST plus EAST gives minX 0 and maxX 1, the full width. If no
    * horizontal side is set and the block above is connectable, the box is a top slab with y from
    * 0.9375 to 1; if that test also fails, the box stays inverted.
    */
   @Override
   public void setBlockBoundsFromState(BlockAccess access, Vector32 pos) {
      try {
         long key = decryptionKey ^ (0xfe25fb4a96bc6dfL ^ 0xfe24a85d8fa5842L);
         float thickness = 0.0625F;
         float minX = 1.0F;
         float minY = 1.0F;
         float minZ = 1.0F;
         float maxX = 0.0F;
         float maxY = 0.0F;
         float maxZ = 0.0F;
         int attached = -2002314668 ^ -2002314668;
         // The state is read from access for each side, so the bounds follow the stored state at
         // pos, not the UP value that getActualState computes.
         if ((Boolean) access.getBlockState(pos).getValue(WEST)) {
            maxX = Math.max(maxX, 0.0625F);
            minX = 0.0F;
            minY = 0.0F;
            maxY = 1.0F;
            minZ = 0.0F;
            maxZ = 1.0F;
            attached = -1896904133 ^ -1896904134;
         }
         if ((Boolean) access.getBlockState(pos).getValue(EAST)) {
            minX = Math.min(minX, 0.9375F);
            maxX = 1.0F;
            minY = 0.0F;
            maxY = 1.0F;
            minZ = 0.0F;
            maxZ = 1.0F;
            attached = -1965379552 ^ -1965379551;
         }
         if ((Boolean) access.getBlockState(pos).getValue(NORTH)) {
            maxZ = Math.max(maxZ, 0.0625F);
            minZ = 0.0F;
            minX = 0.0F;
            maxX = 1.0F;
            minY = 0.0F;
            maxY = 1.0F;
            attached = -642916124 ^ -642916123;
         }
         if ((Boolean) access.getBlockState(pos).getValue(SOUTH)) {
            minZ = Math.min(minZ, 0.9375F);
            maxZ = 1.0F;
            minX = 0.0F;
            maxX = 1.0F;
            minY = 0.0F;
            maxY = 1.0F;
            attached = 1075056711 ^ 1075056710;
         }
         l1: {
            // Used only when none of the four side branches ran, which is what attached records.
            if (attached != 0 || !isConnectableBlock(access.getBlockState(pos.up()).getType())) {
               break l1;
            }
            if (guardFlag) {
               throw null;
            }
            minY = Math.min(minY, 0.9375F);
            maxY = 1.0F;
            minX = 0.0F;
            maxX = 1.0F;
            minZ = 0.0F;
            maxZ = 1.0F;
         }
         setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * A full cube for item rendering, whatever the state.
    */
   @Override
   public void setBlockBoundsForItemRender() {
      setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   private static Throwable wrapError(Throwable e) {
      return e;
   }

   /**
    * Maps a facing to its property through the codes from facingIndexMap. DOWN (code 1) and
    * facings with no code reach the throw, whose message is the facing followed by the string
    * fetched through decryptSite5.
    */
   public static BooleanProperty getPropertyFor(Direction2 facing) {
      try {
         long key = decryptionKey ^ (0xa069c8abe40ac615L ^ 0xa069d2d44446b538L);
         switch (facingIndexMap()[facing.ordinal()]) {
            case 2:
               return UP;
            case 3:
               return NORTH;
            case 4:
               return SOUTH;
            case 5:
               return WEST;
            case 6:
               return EAST;
            default:
               break;
         }
         throw new IllegalArgumentException(facing + decryptSite5(-1396674606 ^ -1396679761,
               0x6f5d00cde4876717L ^ 0x3281c32b4b8513feL ^ key));
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // Decrypts one entry of the string table and caches the result.
   private static String decryptString(int index, long seed) {
      try {
         // The table slot is index XORed with the low bits of seed and a constant, so index alone
         // does not decide the slot; the same index with a different seed can pick another one.
         int slot = index ^ (int) (seed & (0xd89b56e4836b943aL ^ 0xd89b56e4836bebc5L)) ^ (264717736 ^ 264729754);
         // Each slot is decrypted at most once, and later calls return the stored text. Two
         // threads may race to fill a slot, but they compute the same result.
         if (stringCache[slot] == null) {
            Object[] cached;
            l1: {
               try {
                  // Crypto objects are kept per thread: the thread id keys decryptCache, and a
                  // missing entry gets a new Object[3] with Cipher, SecretKeyFactory and IV at
                  // indexes 0, 1 and 2.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[]) decryptCache.get(threadId);
                  if (cached != null) {
                     break l1;
                  }
                  cached = new Object[90396547 ^ 90396544];
                  cached[-569013281 ^ -569013281] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[-2095360379 ^ -2095360380] = SecretKeyFactory.getInstance("DES");
                  cached[-2011258908 ^ -2011258906] = new IvParameterSpec(new byte[1672287227 ^ 1672287219]);
                  decryptCache.put(threadId, cached);
               } catch (Exception e) {
                  // A failure to obtain the DES algorithm becomes a RuntimeException that carries
                  // the cause.
                  throw new RuntimeException("flashy/cD", e);
               }
               if (guardFlag) {
                  throw null;
               }
            }
            // Same key layout as the static initializer: the eight bytes of seed, from most to
            // least significant.
            byte[] keyBytes = new byte[-130800738 ^ -130800746];
            keyBytes[1689181912 ^ 1689181912] = (byte) (int) (seed >>> (816784358 ^ 816784350));
            int i = -206746802 ^ -206746801;
            while (i < (705396145 ^ 705396153)) {
               keyBytes[i] = (byte) (int) (seed << i * (-720586408 ^ -720586416)
                     >>> (2076392871 ^ 2076392863));
               i++;
               if (guardFlag) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is initialised again on every cache miss, because each seed gives its own
            // key.
            SecretKey secretKey = ((SecretKeyFactory) cached[1231979496 ^ 1231979497]).generateSecret(spec);
            ((Cipher) cached[-824613846 ^ -824613846]).init(136354429 ^ 136354431, secretKey,
                  (IvParameterSpec) cached[1490710175 ^ 1490710173]);
            // ISO-8859-1 turns each char from 0 to 255 back into exactly one byte, recovering the
            // ciphertext bytes that were stored as chars.
            byte[] bytes = stringTable[slot].getBytes("ISO-8859-1");
            stringCache[slot] = bytesToString(((Cipher) cached[-514666684 ^ -514666684]).doFinal(bytes));
         }
         return stringCache[slot];
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Returns the foliage colour of the biome at pos and ignores pass.
    */
   @Override
   public int getPowerLevel(BlockAccess access, Vector32 pos, int pass) {
      return access.getBiome(pos).getFoliageColorAt(pos);
   }

   /**
    * Reads the four horizontal sides from meta bits: 1 is SOUTH, 2 is WEST, 4 is NORTH, 8 is EAST.
    * UP keeps its default and higher bits are ignored. Example: meta 5 sets SOUTH and NORTH only,
    * and meta 16 sets nothing.
    */
   @Override
   public BindingState getStateFromMeta(int meta) {
      try {
         long key = decryptionKey ^ (0x386c2be2d43a372L ^ 0x3869cc1b9496370L);
         BindingState state = getDefaultState();
         BooleanProperty south = SOUTH;
         int hasSouth;
         if ((meta & (1745615548 ^ 1745615549)) > 0) {
            hasSouth = 1602500036 ^ 1602500037;
            if (guardFlag) {
               throw null;
            }
         } else {
            hasSouth = -966739813 ^ -966739813;
         }
         BindingState withSouth = state.withValue(south, Boolean.valueOf(hasSouth != 0));
         BooleanProperty west = WEST;
         int hasWest;
         if ((meta & (169835912 ^ 169835914)) > 0) {
            hasWest = 1668415189 ^ 1668415188;
            if (guardFlag) {
               throw null;
            }
         } else {
            hasWest = -634679159 ^ -634679159;
         }
         BindingState withWest = withSouth.withValue(west, Boolean.valueOf(hasWest != 0));
         BooleanProperty north = NORTH;
         int hasNorth;
         if ((meta & (-2055966739 ^ -2055966743)) > 0) {
            hasNorth = -1401291038 ^ -1401291037;
            if (guardFlag) {
               throw null;
            }
         } else {
            hasNorth = -1096072642 ^ -1096072642;
         }
         BindingState withNorth = withWest.withValue(north, Boolean.valueOf(hasNorth != 0));
         BooleanProperty east = EAST;
         int hasEast;
         if ((meta & (-440294339 ^ -440294347)) > 0) {
            hasEast = 824130322 ^ 824130323;
            if (guardFlag) {
               throw null;
            }
         } else {
            hasEast = -182177773 ^ -182177773;
         }
         return withNorth.withValue(east, Boolean.valueOf(hasEast != 0));
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Inverse of getStateFromMeta: SOUTH adds 1, WEST 2, NORTH 4 and EAST 8, so a state with WEST
    * and EAST gives 10. UP is not stored; getActualState rebuilds it.
    */
   @Override
   public int getMetaFromState(BindingState state) {
      long key = decryptionKey ^ (0x99307603d1edc864L ^ 0x99303824b73f7d90L);
      int meta = 263432205 ^ 263432205;
      if ((Boolean) state.getValue(SOUTH)) {
         meta |= -1159583722 ^ -1159583721;
      }
      if ((Boolean) state.getValue(WEST)) {
         meta |= -740829973 ^ -740829975;
      }
      if ((Boolean) state.getValue(NORTH)) {
         meta |= -1957349708 ^ -1957349712;
      }
      if ((Boolean) state.getValue(EAST)) {
         meta |= -1241399079 ^ -1241399087;
      }
      return meta;
   }

   /**
    * Random growth. When Flags.isClientSide() is false, it does nothing in a remote world and
    * otherwise goes on in one tick out of four. It then counts like blocks in a 9 by 3 by 9 box
    * and picks a random facing. UP tries to grow into air above. A horizontal facing whose side is
    * not set tries to attach or spread sideways. Every other case grows into the block below, or
    * adds sides to a like block there.
    */
   @Override
   public void randomTick(World world, Vector32 pos, BindingState state, Random random) {
      try {
         long key = decryptionKey ^ (0xe07d7f7285cbab31L ^ 0xe07d2f3321ccece9L);
         // Read once; every later branch tests this copy, so the choice cannot change partway
         // through a tick.
         boolean clientSide = Flags.isClientSide();
         int roll;
         l1: {
            // A remote world starts roll at 1, so the next check returns at once.
            roll = world.remote ? 1 : 0;
            if (clientSide) {
               break l1;
            }
            if (roll != 0) {
               return;
            }
            if (guardFlag) {
               throw null;
            }
            // nextInt(4) is 0 one time in four; any other roll returns below.
            roll = world.random.nextInt(405918316 ^ 405918312);
            if (guardFlag) {
               throw null;
            }
         }
         l2: {
            if (clientSide) {
               break l2;
            }
            if (roll != 0) {
               return;
            }
            if (guardFlag) {
               throw null;
            }
            // roll is reused as the scan radius 4, so dx and dz both run from -4 to 4.
            roll = 1556279786 ^ 1556279790;
         }
         int radius = roll;
         // Number of like blocks still allowed before the area counts as crowded; starts at 5.
         int remaining = 2002779096 ^ 2002779101;
         // Set to 1 when the scan finds its fifth like block. Later, every path that would place
         // or change a block next to this one returns early while it is set.
         int crowded = -1498422655 ^ -1498422655;
         int dx = -radius;
         int checkX;
         if (clientSide) {
            checkX = 0;
         } else {
            checkX = 1;
         }
         // Counts nearby blocks of this type; too many stops upward growth.
         l3: while (true) {
            if (checkX == 0) {
               int dz = -radius;
               int checkZ;
               if (clientSide) {
                  checkZ = 0;
               } else {
                  checkZ = 1;
               }
               l4: while (true) {
                  if (checkZ != 0) {
                     if (dz > radius) {
                        if (clientSide) {
                           break;
                        }
                        dx++;
                        if (guardFlag) {
                           throw null;
                        }
                        checkX = 1;
                        continue l3;
                     }
                     checkZ = 0;
                     continue;
                  }
                  // Evaluates to -1; with the bound of 1 below, dy covers one layer below, the
                  // same layer and one layer above.
                  int dy = 370767068 ^ -370767069;
                  int checkY;
                  if (clientSide) {
                     checkY = 0;
                  } else {
                     checkY = 1;
                  }
                  while (true) {
                     l6: {
                        if (checkY != 0) {
                           if (dy <= (802066226 ^ 802066227)) {
                              checkY = 0;
                              continue;
                           }
                           if (!clientSide) {
                              dz++;
                              checkZ = 1;
                              break;
                           }
                        } else if (world.getBlockState(pos.offset(dx, dy, dz)).getType() == this) {
                           int reached;
                           l7: {
                              // Example: this block plus four like neighbours. The fifth hit
                              // brings remaining to 0, crowded becomes 1, and break l4 ends the
                              // whole scan.
                              remaining--;
                              reached = remaining;
                              if (clientSide) {
                                 break l7;
                              }
                              if (reached > 0) {
                                 break l6;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              reached = 608590387 ^ 608590386;
                           }
                           crowded = reached;
                           if (!clientSide) {
                              break l4;
                           }
                        }
                     }
                     dy++;
                     checkY = 1;
                  }
               }
            } else if (dx <= radius) {
               checkX = 0;
               continue;
            }
            break;
         }
         // The facing is random, so the branch taken below differs from tick to tick.
         Direction2 facing = Direction2.random(random);
         Vector32 above = pos.up();
         int test;
         l8: {
            Direction2 side;
            l9: {
               l10: {
                  side = facing;
                  if (clientSide) {
                     break l9;
                  }
                  if (side != Direction2.UP) {
                     break l10;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  // Upward growth needs y below a fixed height limit and air at the position
                  // above. If either fails, control drops to the horizontal test, which sends UP
                  // to the downward path.
                  test = pos.getY();
                  if (clientSide) {
                     break l8;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  if (test >= (-308122040 ^ -308121929)) {
                     break l10;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  test = world.isAirAt(above) ? 1 : 0;
                  if (clientSide) {
                     break l8;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  if (test == 0) {
                     break l10;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  // Crowding only stops new placements; the tests before it just choose the
                  // branch.
                  if (crowded != 0) {
                     return;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  // Starts from this block's own state, so only sides already set here can carry
                  // into the new block above.
                  BindingState spread = state;
                  Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
                  int fetch;
                  if (clientSide) {
                     fetch = 0;
                  } else {
                     fetch = 1;
                  }
                  // Grows upward, keeping only sides that find support.
                  l15: while (true) {
                     boolean nextBoolean;
                     l16: {
                        if (fetch == 0) {
                           Direction2 horizontal = (Direction2) iterator.next();
                           // A true coin clears the side at once. On false, the side survives only
                           // if the block beside the position above, in that direction, is
                           // connectable.
                           nextBoolean = random.nextBoolean();
                           l17: {
                              if (!clientSide) {
                                 if (nextBoolean) {
                                    break l17;
                                 }
                                 nextBoolean = isConnectableBlock(world.getBlockState(above.stepBy(horizontal)).getType());
                                 if (guardFlag) {
                                    throw null;
                                 }
                              }
                              if (clientSide) {
                                 break l16;
                              }
                              if (nextBoolean) {
                                 fetch = 1;
                                 continue;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                           }
                           // A side that was already false simply stays false, so sides missing
                           // from this block never appear above.
                           spread = spread.withValue(getPropertyFor(horizontal),
                                 Boolean.valueOf((292707619 ^ 292707619) != 0));
                           fetch = 1;
                           continue;
                        }
                        nextBoolean = iterator.hasNext();
                     }
                     do {
                        if (nextBoolean) {
                           fetch = 0;
                           continue l15;
                        }
                        // After the last side, the new state is written only if at least one of N,
                        // E, S or W is still set; otherwise the tick ends without placing
                        // anything.
                        nextBoolean = (Boolean) spread.getValue(NORTH);
                     } while (clientSide);
                     l18: {
                        l19: {
                           if (clientSide) {
                              break l18;
                           }
                           if (nextBoolean) {
                              break l19;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           boolean hasEast = (Boolean) spread.getValue(EAST);
                           if (clientSide) {
                              break l18;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           if (hasEast) {
                              break l19;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           boolean hasSouth = (Boolean) spread.getValue(SOUTH);
                           if (clientSide) {
                              break l18;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           if (hasSouth) {
                              break l19;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           boolean hasWest = (Boolean) spread.getValue(WEST);
                           if (clientSide) {
                              break l18;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           if (!hasWest) {
                              return;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           break l19;
                        }
                        // Places the grown copy above pos; its UP value is copied from this
                        // block's state.
                        world.setBlockState(above, spread, -1072279276 ^ -1072279274);
                        if (guardFlag) {
                           throw null;
                        }
                     }
                     if (clientSide) {
                        break l10;
                     }
                     return;
                  }
               }
               side = facing;
               if (guardFlag) {
                  throw null;
               }
            }
            // Reached by an UP facing that failed its checks (test becomes 0) or by a horizontal
            // facing (test 1). Test 0, which covers DOWN and failed UP, leads to the downward
            // path.
            test = side.getAxis().isHorizontal() ? 1 : 0;
         }
         Vector32 target;
         l26: {
            l27: {
               l29: {
                  if (clientSide) {
                     break l27;
                  }
                  if (test == 0) {
                     break l29;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  // A horizontal facing whose side is already set also goes to the downward path.
                  test = ((Boolean) state.getValue(getPropertyFor(facing))).booleanValue() ? 1 : 0;
                  if (clientSide) {
                     break l27;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  if (test != 0) {
                     break l29;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  if (crowded != 0) {
                     return;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  // The neighbor in the chosen facing is the spot being considered for attaching
                  // or spreading.
                  Vector32 neighbor = pos.stepBy(facing);
                  Block neighborBlock = world.getBlockState(neighbor).getType();
                  BlockState2 neighborMaterial;
                  l32: {
                     l33: {
                        neighborMaterial = neighborBlock.material;
                        if (clientSide) {
                           break l32;
                        }
                        // A neighbor with STATE_17 material takes the spreading branch; any other
                        // material goes to the attach test further down.
                        if (neighborMaterial != BlockState2.STATE_17) {
                           break l33;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        // Spreads sideways into the empty neighbor or around a corner.
                        Direction2 clockwise = facing.rotateY();
                        Direction2 counterClockwise = facing.rotateYCCW();
                        // The two sides at right angles to facing decide which sideways or corner
                        // moves are possible.
                        boolean hasClockwise = (Boolean) state.getValue(getPropertyFor(clockwise));
                        boolean hasCounterClockwise = (Boolean) state.getValue(getPropertyFor(counterClockwise));
                        Vector32 clockwisePos = neighbor.stepBy(clockwise);
                        Vector32 counterClockwisePos = neighbor.stepBy(counterClockwise);
                        boolean check;
                        l34: {
                           l35: {
                              check = hasClockwise;
                              if (clientSide) {
                                 break l34;
                              }
                              if (!check) {
                                 break l35;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              // First try: a new block at neighbor clinging clockwise, if this
                              // block has its clockwise side and the block beside neighbor in that
                              // direction is connectable.
                              check = isConnectableBlock(world.getBlockState(clockwisePos).getType());
                              if (clientSide) {
                                 break l34;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              if (!check) {
                                 break l35;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              world.setBlockState(neighbor,
                                    getDefaultState().withValue(getPropertyFor(clockwise),
                                          Boolean.valueOf((1472925762 ^ 1472925763) != 0)),
                                    -1347829983 ^ -1347829981);
                              if (!clientSide) {
                                 return;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              break l35;
                           }
                           check = hasCounterClockwise;
                           if (guardFlag) {
                              throw null;
                           }
                        }
                        l39: {
                           l40: {
                              if (clientSide) {
                                 break l39;
                              }
                              if (!check) {
                                 break l40;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              // Second try: the same move for the counter-clockwise side.
                              check = isConnectableBlock(world.getBlockState(counterClockwisePos).getType());
                              if (clientSide) {
                                 break l39;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              if (!check) {
                                 break l40;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              world.setBlockState(neighbor,
                                    getDefaultState().withValue(getPropertyFor(counterClockwise),
                                          Boolean.valueOf((-1330595195 ^ -1330595196) != 0)),
                                    -858606440 ^ -858606438);
                              if (!clientSide) {
                                 return;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              break l40;
                           }
                           check = hasClockwise;
                           if (guardFlag) {
                              throw null;
                           }
                        }
                        l44: {
                           l45: {
                              if (clientSide) {
                                 break l44;
                              }
                              if (!check) {
                                 break l45;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              // Third try wraps round an outer corner. If clockwisePos is air and
                              // the block beside pos in the clockwise direction is connectable, a
                              // new block goes diagonally to clockwisePos, clinging to that block,
                              // which lies opposite facing from it.
                              check = world.isAirAt(clockwisePos);
                              if (clientSide) {
                                 break l44;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              if (!check) {
                                 break l45;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              check = isConnectableBlock(world.getBlockState(pos.stepBy(clockwise)).getType());
                              if (clientSide) {
                                 break l44;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              if (!check) {
                                 break l45;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              world.setBlockState(clockwisePos,
                                    getDefaultState().withValue(getPropertyFor(facing.getOpposite()),
                                          Boolean.valueOf((-1260000109 ^ -1260000110) != 0)),
                                    -2086525465 ^ -2086525467);
                              if (!clientSide) {
                                 return;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              break l45;
                           }
                           check = hasCounterClockwise;
                           if (guardFlag) {
                              throw null;
                           }
                        }
                        l51: {
                           l52: {
                              if (clientSide) {
                                 break l51;
                              }
                              if (!check) {
                                 break l52;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              // Fourth try: the same corner move for the counter-clockwise side.
                              check = world.isAirAt(counterClockwisePos);
                              if (clientSide) {
                                 break l51;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              if (!check) {
                                 break l52;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              check = isConnectableBlock(world.getBlockState(pos.stepBy(counterClockwise)).getType());
                              if (clientSide) {
                                 break l51;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              if (!check) {
                                 break l52;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              world.setBlockState(counterClockwisePos,
                                    getDefaultState().withValue(getPropertyFor(facing.getOpposite()),
                                          Boolean.valueOf((1940035799 ^ 1940035798) != 0)),
                                    -1025604647 ^ -1025604645);
                              if (!clientSide) {
                                 return;
                              }
                              if (guardFlag) {
                                 throw null;
                              }
                              break l52;
                           }
                           // Last try: if the block above neighbor is connectable, a block with no
                           // sides is placed at neighbor; otherwise the tick ends.
                           check = isConnectableBlock(world.getBlockState(neighbor.up()).getType());
                           if (guardFlag) {
                              throw null;
                           }
                        }
                        l58: {
                           if (clientSide) {
                              break l58;
                           }
                           if (!check) {
                              return;
                           }
                           if (guardFlag) {
                              throw null;
                           }
                           // Placed with every side false; the only support it has is the
                           // connectable block above, checked just before.
                           world.setBlockState(neighbor, getDefaultState(), 1385066618 ^ 1385066616);
                           if (guardFlag) {
                              throw null;
                           }
                        }
                        if (!clientSide) {
                           return;
                        }
                     }
                     neighborMaterial = neighborBlock.material;
                     if (guardFlag) {
                        throw null;
                     }
                  }
                  boolean solid;
                  l59: {
                     // A neighbor of any other material is attached to only when its material is
                     // opaque and the block is a full cube; then this block gains the side that
                     // faces it.
                     solid = neighborMaterial.isOpaque();
                     if (clientSide) {
                        break l59;
                     }
                     if (!solid) {
                        return;
                     }
                     if (guardFlag) {
                        throw null;
                     }
                     solid = neighborBlock.isFullCube();
                     if (guardFlag) {
                        throw null;
                     }
                  }
                  l60: {
                     if (clientSide) {
                        break l60;
                     }
                     if (!solid) {
                        return;
                     }
                     if (guardFlag) {
                        throw null;
                     }
                     // Changes this block in place by adding the facing side; no new block is
                     // created.
                     world.setBlockState(pos,
                           state.withValue(getPropertyFor(facing),
                                 Boolean.valueOf((1827205411 ^ 1827205410) != 0)),
                           -1584539364 ^ -1584539362);
                     if (guardFlag) {
                        throw null;
                     }
                  }
                  if (clientSide) {
                     break l29;
                  }
                  return;
               }
               target = pos;
               if (clientSide) {
                  break l26;
               }
               if (guardFlag) {
                  throw null;
               }
               test = target.getY();
               if (guardFlag) {
                  throw null;
               }
            }
            // The downward path stops when y is 1 or less, so nothing grows down from those
            // heights.
            if (test <= (925533952 ^ 925533953)) {
               return;
            }
            target = pos.down();
            if (guardFlag) {
               throw null;
            }
         }
         Vector32 below = target;
         BindingState targetState = world.getBlockState(below);
         Block targetBlock = targetState.getType();
         Block found;
         l61: {
            l62: {
               found = targetBlock;
               if (clientSide) {
                  break l61;
               }
               // The block below has STATE_17 material, so a new block may be placed there.
               if (found.material != BlockState2.STATE_17) {
                  break l62;
               }
               if (guardFlag) {
                  throw null;
               }
               // Grows down into empty space with a random subset of sides.
               BindingState grown = state;
               // Each side of this block's state is cleared on a true coin, so every set side has
               // an even chance of carrying down.
               Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
               int fetch;
               if (clientSide) {
                  fetch = 0;
               } else {
                  fetch = 1;
               }
               l63: while (true) {
                  boolean hasNext;
                  if (fetch != 0) {
                     hasNext = iterator.hasNext();
                  } else {
                     Direction2 horizontal = (Direction2) iterator.next();
                     hasNext = random.nextBoolean();
                     if (!clientSide) {
                        if (hasNext) {
                           grown = grown.withValue(getPropertyFor(horizontal),
                                 Boolean.valueOf((-1947354872 ^ -1947354872) != 0));
                           fetch = 1;
                           continue;
                        }
                        fetch = 1;
                        continue;
                     }
                  }
                  do {
                     if (hasNext) {
                        fetch = 0;
                        continue l63;
                     }
                     // Same rule as above: the copy is placed only if some horizontal side
                     // survives.
                     hasNext = (Boolean) grown.getValue(NORTH);
                  } while (clientSide);
                  l64: {
                     l65: {
                        if (clientSide) {
                           break l64;
                        }
                        if (hasNext) {
                           break l65;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        boolean hasEast = (Boolean) grown.getValue(EAST);
                        if (clientSide) {
                           break l64;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (hasEast) {
                           break l65;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        boolean hasSouth = (Boolean) grown.getValue(SOUTH);
                        if (clientSide) {
                           break l64;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (hasSouth) {
                           break l65;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        boolean hasWest = (Boolean) grown.getValue(WEST);
                        if (clientSide) {
                           break l64;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (!hasWest) {
                           return;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        break l65;
                     }
                     world.setBlockState(below, grown, -1017895153 ^ -1017895155);
                     if (guardFlag) {
                        throw null;
                     }
                  }
                  if (clientSide) {
                     break;
                  }
                  return;
               }
            }
            found = targetBlock;
            if (guardFlag) {
               throw null;
            }
         }
         if (found == this) {
            // Adds random sides of this block to the block below.
            BindingState grown = targetState;
            // Here the merge starts from the lower block's state. A side is added only when the
            // coin is true and this block has that side, and sides the lower block already has are
            // kept.
            Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
            int fetch;
            if (clientSide) {
               fetch = 0;
            } else {
               fetch = 1;
            }
            l72: while (true) {
               boolean hasNext;
               l73: {
                  if (fetch != 0) {
                     hasNext = iterator.hasNext();
                  } else {
                     BooleanProperty property = getPropertyFor((Direction2) iterator.next());
                     hasNext = random.nextBoolean();
                     if (!clientSide) {
                        if (!hasNext) {
                           fetch = 1;
                           continue;
                        }
                        hasNext = (Boolean) state.getValue(property);
                        if (clientSide) {
                           break l73;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (!hasNext) {
                           fetch = 1;
                           continue;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        grown = grown.withValue(property, Boolean.valueOf((24448082 ^ 24448083) != 0));
                        fetch = 1;
                        continue;
                     }
                  }
               }
               // When iteration ends, the merged state is written if it has any horizontal side,
               // even when no coin added anything.
               while (!hasNext) {
                  hasNext = (Boolean) grown.getValue(NORTH);
                  if (!clientSide) {
                     l74: {
                        if (clientSide) {
                           break l72;
                        }
                        if (hasNext) {
                           break l74;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        boolean hasEast = (Boolean) grown.getValue(EAST);
                        if (clientSide) {
                           break l72;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (hasEast) {
                           break l74;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        boolean hasSouth = (Boolean) grown.getValue(SOUTH);
                        if (clientSide) {
                           break l72;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (hasSouth) {
                           break l74;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        boolean hasWest = (Boolean) grown.getValue(WEST);
                        if (clientSide) {
                           break l72;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        if (!hasWest) {
                           break l72;
                        }
                        if (guardFlag) {
                           throw null;
                        }
                        break l74;
                     }
                     world.setBlockState(below, grown, 1979315748 ^ 1979315750);
                     if (guardFlag) {
                        throw null;
                     }
                     break l72;
                  }
               }
               fetch = 0;
            }
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Registers all five properties in the order UP, NORTH, EAST, SOUTH, WEST. This order differs
    * from connectionProperties, which is only used for counting.
    */
   @Override
   protected BlockStateContainer createBlockState() {
      Property2[] properties = new Property2[-2147222486 ^ -2147222481];
      properties[432177290 ^ 432177290] = UP;
      properties[1723321305 ^ 1723321304] = NORTH;
      properties[-1896596952 ^ -1896596950] = EAST;
      properties[-564171823 ^ -564171822] = SOUTH;
      properties[808427685 ^ 808427681] = WEST;
      return new BlockStateContainer(this, properties);
   }

   // Drops sides that lost their support; returns false when no side is left.
   private boolean updateConnections(World world, Vector32 pos, BindingState state) {
      try {
         // Compared by reference after the loop; the world is written only when the local state
         // differs from the one passed in.
         BindingState original = state;
         Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
         if (guardFlag) {
            throw null;
         }
         while (true) {
            l2: {
               l3: {
                  if (iterator.hasNext()) {
                     break l2;
                  }
                  // countPoweredSides counts all five properties, so a state whose only set
                  // property is UP still counts as having a side.
                  if (countPoweredSides(state) != 0) {
                     break l3;
                  }
                  if (guardFlag) {
                     throw null;
                  }
                  return (-311313849 ^ -311313849) != 0;
               }
               l4: {
                  if (original == state) {
                     break l4;
                  }
                  world.setBlockState(pos, state, 1474797678 ^ 1474797676);
                  if (guardFlag) {
                     throw null;
                  }
               }
               return (548825590 ^ 548825591) != 0;
            }
            Direction2 facing = (Direction2) iterator.next();
            BooleanProperty property = getPropertyFor(facing);
            // A side is left alone if it is unset or if the block in that direction is
            // connectable.
            if (!(Boolean) state.getValue(property) || isConnectableBlock(world.getBlockState(pos.stepBy(facing)).getType())) {
               continue;
            }
            if (guardFlag) {
               throw null;
            }
            // An unsupported side is also kept when the block above is of this type and has that
            // same side, so support can come from a like block above.
            BindingState aboveState = world.getBlockState(pos.up());
            l5: {
               if (aboveState.getType() != this) {
                  break l5;
               }
               if ((Boolean) aboveState.getValue(property)) {
                  continue;
               }
               if (guardFlag) {
                  throw null;
               }
            }
            // Otherwise the side is cleared in the local state only; the world write waits until
            // every side has been checked.
            state = state.withValue(property, Boolean.valueOf((-443542186 ^ -443542186) != 0));
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * UP is never stored in meta. Here it is true exactly when the block above reports
    * isNormalCube.
    */
   @Override
   public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos) {
      return state.withValue(UP, Boolean.valueOf(access.getBlockState(pos.up()).getType().isNormalCube()));
   }

   /**
    * Builds a MutableCallSite whose first target forwards to the handle from constantHandle, with
    * lookup, the site and name put first and the call's own arguments gathered into an Object[].
    * For the (int, long) string sites, the first call therefore runs bootstrapString, which
    * replaces the target with a constant.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the site's parameters, here index and seed, into the trailing
         // Object[] parameter.
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[-48850629 ^ -48850632];
         arguments[779122849 ^ 779122849] = lookup;
         arguments[-781858645 ^ -781858646] = site;
         arguments[-683392008 ^ -683392006] = name;
         // explicitCastArguments adapts the Object result to the site's return type, String here,
         // so invokeExact with the site type matches exactly.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
               -677731874 ^ -677731874, arguments), type));
      } catch (Exception e) {
         // The message names the call site and its type, so a failed link can be traced to its
         // site.
         throw new RuntimeException(new StringBuilder().append("flashy/cD").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      if (guardFlag) {
         throw null;
      }
      return site;
   }

   /**
    * Returns FoliageColors.getBasicColor() for every state.
    */
   @Override
   public int getLightOpacity(BindingState state) {
      return FoliageColors.getBasicColor();
   }

   /**
    * Runs on the first call through a string site. It decrypts the entry chosen by index and seed,
    * then retargets the site to a constant that drops its int and long arguments, so later calls
    * return the same String without decrypting again. The value is also returned for this first
    * call.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer) arguments[-1178766236 ^ -1178766236]).intValue(),
            ((Long) arguments[-346246935 ^ -346246936]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[1972621875 ^ 1972621873];
      dropped[615471524 ^ 615471524] = int.class;
      dropped[-1212675890 ^ -1212675889] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 1672789987 ^ 1672789987, dropped));
      return value;
   }

   @Override
   public boolean isOpaqueCube() {
      return (2037485261 ^ 2037485261) != 0;
   }

   /**
    * Works only when the world is not remote. It re-checks the sides with updateConnections and,
    * when none is left, drops this block's items with fortune 0 and then sets pos to air.
    */
   @Override
   public void neighborChanged(World world, Vector32 pos, BindingState state, Block neighbor) {
      try {
         long key = decryptionKey ^ (0xf4b7d4700a11b140L ^ 0xf4b7a2ed2bc318ecL);
         if (world.remote) {
            return;
         }
         if (updateConnections(world, pos, state)) {
            return;
         }
         if (guardFlag) {
            throw null;
         }
         // The drop comes before removal, while pos still holds this block.
         dropBlockAsItem(world, pos, state, 342699620 ^ 342699620);
         world.setBlockToAir(pos);
         if (guardFlag) {
            throw null;
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // Decodes bytes in a UTF-8 style encoding into a string.
   private static String bytesToString(byte[] bytes) {
      int count = -291509081 ^ -291509081;
      int length;
      // There are never more chars than bytes, so the array is sized to the byte count and the
      // result is cut to count.
      char[] chars = new char[length = bytes.length];
      int i = 2120715649 ^ 2120715649;
      while (i < length) {
         int value;
         // Masks the byte to the range 0 to 255; values below 192 each become one char unchanged.
         if ((value = (1772332645 ^ 1772332698) & bytes[i]) < (-1613368986 ^ -1613368922)) {
            chars[count++] = (char) value;
            if (guardFlag) {
               throw null;
            }
         } else if (value < (187608388 ^ 187608484)) {
            // Values from 192 to 223 take two bytes: the low five bits shifted left by 6, then the
            // next byte's low six bits. For example, 0xC3 followed by 0xA9 gives (3 << 6) | 41 =
            // 233.
            char c = (char) ((char) (value & (415444144 ^ 415444143))
                  << (1783066372 ^ 1783066370));
            i++;
            char c1 = (char) (c | (char) (bytes[i] & (1468322349 ^ 1468322322)));
            chars[count++] = c1;
            if (guardFlag) {
               throw null;
            }
         } else if (i < length - (-544260967 ^ -544260965)) {
            char c = (char) ((char) (value & (793409006 ^ 793408993))
                  << (1607707635 ^ 1607707647));
            i++;
            char c1 = (char) (c | (char) (bytes[i] & (-503242031 ^ -503242002))
                  << (518153761 ^ 518153767));
            i++;
            char c2 = (char) (c1 | (char) (bytes[i] & (517554724 ^ 517554715)));
            chars[count++] = c2;
         }
         i++;
         if (guardFlag) {
            throw null;
         }
      }
      return new String(chars, -801116694 ^ -801116694, count);
   }

   /**
    * A neighbor supports attachment only when the block is a full cube and its material reports
    * isNormalCube; both must hold.
    */
   private boolean isConnectableBlock(Block block) {
      try {
         long key = decryptionKey ^ (0x77218dd756309cc6L ^ 0x7721abcf5b4229f7L);
         if (!block.isFullCube()) {
            return (919667086 ^ 919667086) != 0;
         }
         if (!block.material.isNormalCube()) {
            return (919667086 ^ 919667086) != 0;
         }
         if (guardFlag) {
            throw null;
         }
         return (48768145 ^ 48768144) != 0;
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   public boolean isFullCube() {
      return (191090686 ^ 191090686) != 0;
   }

   /**
    * Returns no item for ordinary drops; the shears case in onEntityCollided spawns its own stack.
    */
   @Override
   public ItemStack getItemDrop(BindingState state, Random random, int fortune) {
      return null;
   }

   /**
    * Sets material STATE_9, every side false in the default state, tickable true and the grass
    * step sound.
    */
   public WireBlock2() {
      super(BlockState2.STATE_9);
      setDefaultState(blockState.getDefaultState().withValue(UP, Boolean.valueOf((-1681779204 ^ -1681779204) != 0))
            .withValue(NORTH, Boolean.valueOf((-190477558 ^ -190477558) != 0))
            .withValue(EAST, Boolean.valueOf((644898823 ^ 644898823) != 0))
            .withValue(SOUTH, Boolean.valueOf((-1583869608 ^ -1583869608) != 0))
            .withValue(WEST, Boolean.valueOf((-1131265862 ^ -1131265862) != 0)));
      setTickable((722222866 ^ 722222867) != 0);
      setStepSound(GRASS_SOUND);
   }

   @Override
   public int getQuantityDropped() {
      // Returns FoliageColors.getBasicColor() as the drop count.
      return FoliageColors.getBasicColor();
   }

   /**
    * Counts the true values among the five connectionProperties, UP included, giving 0 to 5; for
    * example, UP and WEST set gives 2.
    */
   public static int countPoweredSides(BindingState state) {
      try {
         int count = -1193536318 ^ -1193536318;
         BooleanProperty[] properties;
         int length = (properties = connectionProperties).length;
         int i = 334215618 ^ 334215618;
         if (guardFlag) {
            throw null;
         }
         while (true) {
            if (i >= length) {
               return count;
            }
            BooleanProperty property = properties[i];
            l1: {
               if (!(Boolean) state.getValue(property)) {
                  break l1;
               }
               count++;
               if (guardFlag) {
                  throw null;
               }
            }
            i++;
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * The unchecked cast to T is erased, so the original throwable, checked or not, leaves this
    * method unwrapped. The RuntimeException return type lets callers write throw rethrow(e) so the
    * compiler accepts the path.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Lazily links cell 0 of CallSiteLinkage.cells to a CallSite made by the bootstrap handle, or
    * stores the LinkageError so every later call throws it again. It then invokes the site's
    * current target with index and seed.
    */
   private static String decryptSite0(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         // getTarget is read on every call, so once bootstrapString has retargeted the site, the
         // constant answer is used.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         // pass rethrows the throwable unchanged, so checked throwables from the target keep their
         // own type.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle, looked up by findStatic on this class with bootstrapType.
    * Reflective failures are turned into LinkageErrors by failure and stored, so each get throws
    * them again.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(WireBlock2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Signature (Lookup, String, MethodType) returning CallSite, the shape of bootstrapCallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) returning String, the type of each string site.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as decryptSite0, using cell 2.
    */
   private static String decryptSite1(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decryptSite0, using cell 3.
    */
   private static String decryptSite2(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decryptSite0, using cell 4.
    */
   private static String decryptSite3(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decryptSite0, using cell 5.
    */
   private static String decryptSite4(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decryptSite0, using cell 6; getPropertyFor calls it for its error text.
    */
   private static String decryptSite5(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7 holds the handle with constantType that every string site's first target calls.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, MethodHandles.lookup().findStatic(WireBlock2.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object, the shape of bootstrapString.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Caches link results in eight atomic cells; each cell holds either a linked value or the
    * LinkageError raised while linking it.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first result stored; a thread that loses the race returns the
         // winner's entry through cells.get.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A failed link stays failed: the same error object is thrown on every call.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes a bootstrap method and checks that the result is a CallSite whose target type
       * equals arguments[2], the requested MethodType. Errors pass through unchanged, and any
       * other throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap taking at least two parameters with Lookup first. It invokes the
       * bootstrap with the arguments and passes the result through identity for the class in
       * arguments[2], which checks the result against that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective failure into the matching LinkageError. A LinkageError cause is
       * returned as is. Otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException become IllegalAccessError, NoSuchMethodError and NoSuchFieldError,
       * and anything else becomes IncompatibleClassChangeError. The cause is set to the original
       * cause, or to the exception itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast rethrow as rethrow: the throwable leaves unchanged, checked or not.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
