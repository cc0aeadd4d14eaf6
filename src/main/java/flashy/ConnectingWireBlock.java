/*
 * Defines a thin wire block that detects entities overlapping its box and passes that signal along
 * a straight line of wire to a hook block facing back. Eight boolean properties hold its state.
 * Four of them (powered, lowProfile, raised, upward) are packed into metadata bits, while the four
 * connect flags are recomputed on every read by getActualState through isConnected. Entity contact
 * runs refreshPower, which flips powered, writes the new state and calls notifyWireNeighbors to
 * reach the hook; while powered, scheduled ticks repeat the check. The static initializer builds
 * the names of all eight properties by decrypting text with a DES key formed from seedKey.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectingWireBlock extends Block {
   public static final BooleanProperty powered;
   /**
    * Root value for keys: the static initializer XORs it with a constant to form its DES key, and
    * most methods XOR it into a local key the same way.
    */
   private static final long seedKey = CachedNode.derive(0x84885ed103751b34L ^ 0x557660091aad611aL,
         0xacb6bf0e0c4946c3L ^ 0x17232cb786caf4f4L, MethodHandles.lookup().lookupClass())
         .apply(0x780ed3cc78552c5cL ^ 0x780ea646da3978dfL);
   public static final BooleanProperty connectNorth;
   public static final BooleanProperty connectEast;
   public static final BooleanProperty upward;
   public static final BooleanProperty connectSouth;
   public static boolean $assertionsDisabled$;
   public static final BooleanProperty lowProfile;
   public static final BooleanProperty connectWest;
   public static final BooleanProperty raised;

   public ConnectingWireBlock() {
      super(BlockState2.STATE_28);
      // Every property starts false, so a new wire is unpowered, supported, flat and unconnected
      // until onPlaced and getActualState fill in real values.
      this.setDefaultState(stateContainer.getDefaultState().withValue(powered, Boolean.valueOf(false)).withValue(lowProfile, Boolean.valueOf(false)).withValue(raised, Boolean.valueOf(false)).withValue(upward, Boolean.valueOf(false)).withValue(connectNorth, Boolean.valueOf(false)).withValue(connectEast, Boolean.valueOf(false)).withValue(connectSouth, Boolean.valueOf(false)).withValue(connectWest, Boolean.valueOf(false)));
      // Starting box is 0.15625 (2.5/16) of a block tall; updateBounds replaces it for each state.
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.15625F, 1.0F);
      this.setTicksRandomly(true);
   }

   @Override
   public void onAdded(World world, Vector32 pos, BindingState state) {
      // Neighbors are given a copy with powered forced true; the stored state is left as it is.
      this.notifyWireNeighbors(world, pos, state.withValue(powered, Boolean.valueOf(true)));
   }

   @Override
   public ItemStack getDroppedItem(BindingState state, Random random, int fortune) {
      return Items.STRING;
   }

   @Override
   public void updateBounds(BlockAccess access, Vector32 pos) {
      long key = seedKey ^ (0x4dda5aaeae77fdb6L ^ 0x4dda685fb21963c1L);
      BindingState state = access.getBlockState(pos);
      boolean isRaised = (Boolean) state.getValue(raised);
      boolean isLowProfile = (Boolean) state.getValue(lowProfile);
      // Three heights: without lowProfile the box is 0.09375 (1.5/16) tall, lowProfile without
      // raised gives a half-block box, and lowProfile with raised gives a slab from 0.0625 to
      // 0.15625.
      if (!isLowProfile) {
         this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.09375F, 1.0F);
         if ($assertionsDisabled$) {
            throw null;
         }
         return;
      }
      if (!isRaised) {
         this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
         if ($assertionsDisabled$) {
            throw null;
         }
         return;
      }
      this.setBounds(0.0F, 0.0625F, 0.0F, 1.0F, 0.15625F, 1.0F);
   }

   @Override
   public BoundingBox3 getCollisionBox(World world, Vector32 pos, BindingState state) {
      return null;
   }

   @Override
   public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block neighbor) {
      long key = seedKey ^ (0x6cb38e172b646bd4L ^ 0x6cb3df4a6749c292L);
      boolean isLowProfile = (Boolean) state.getValue(lowProfile);
      boolean unsupported;
      // unsupported is true when the block below has no solid top; onPlaced stored the same test
      // in lowProfile.
      if (World.hasSolidTop(world, pos.down())) {
         unsupported = false;
         if ($assertionsDisabled$) {
            throw null;
         }
      } else {
         unsupported = true;
      }
      // Nothing happens while support still matches what was recorded at placement. Example: a
      // wire placed over air has lowProfile true; once a solid block appears below, unsupported
      // turns false, the two differ, and the wire drops as string and is removed.
      if (isLowProfile == unsupported) {
         return;
      }
      this.dropAsItem(world, pos, state, 0);
      world.removeBlock(pos);
      if ($assertionsDisabled$) {
         throw null;
      }
   }

   @Override
   public ItemStack getPickedItem(World world, Vector32 pos) {
      return Items.STRING;
   }

   @Override
   public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos) {
      // The connect flags are never saved in metadata, so they are rebuilt from the four
      // horizontal neighbors on each call.
      return state.withValue(connectNorth, Boolean.valueOf(isConnected(access, pos, state, Direction2.NORTH)))
            .withValue(connectEast, Boolean.valueOf(isConnected(access, pos, state, Direction2.EAST)))
            .withValue(connectSouth, Boolean.valueOf(isConnected(access, pos, state, Direction2.SOUTH)))
            .withValue(connectWest, Boolean.valueOf(isConnected(access, pos, state, Direction2.WEST)));
   }

   @Override
   public BindingState fromMeta(int meta) {
      long key = seedKey ^ (0xd7dc20d64b1ceb6fL ^ 0xd7dc5969b2e92b87L);
      BindingState state = this.getDefaultState();
      // Bit layout is 1 powered, 2 lowProfile, 4 raised, 8 upward. Example: meta 5 is binary 0101,
      // so powered and raised come out true and the other two false; bits above 8 are ignored.
      boolean isPowered = (meta & 1) > 0;
      if (isPowered && $assertionsDisabled$) {
         throw null;
      }
      state = state.withValue(powered, Boolean.valueOf(isPowered));
      boolean isLowProfile = (meta & 2) > 0;
      if (isLowProfile && $assertionsDisabled$) {
         throw null;
      }
      state = state.withValue(lowProfile, Boolean.valueOf(isLowProfile));
      boolean isRaised = (meta & 4) > 0;
      if (isRaised && $assertionsDisabled$) {
         throw null;
      }
      state = state.withValue(raised, Boolean.valueOf(isRaised));
      boolean isUpward = (meta & 8) > 0;
      if (isUpward && $assertionsDisabled$) {
         throw null;
      }
      return state.withValue(upward, Boolean.valueOf(isUpward));
   }

   @Override
   public void onEntityCollision(World world, Vector32 pos, BindingState state, Entity entity) {
      long key = seedKey ^ (0xbff2f40583542b33L ^ 0xbff2ebaeb5875233L);
      // Only the server side changes power, and an already powered wire is left to scheduledTick,
      // so repeated collisions do not start extra checks.
      if (world.remote) {
         return;
      }
      if ((Boolean) state.getValue(powered)) {
         return;
      }
      if ($assertionsDisabled$) {
         throw null;
      }
      this.refreshPower(world, pos);
      if ($assertionsDisabled$) {
         throw null;
      }
   }

   @Override
   public RenderType getRenderType() {
      return RenderType.TRANSLUCENT;
   }

   @Override
   public int toMeta(BindingState state) {
      long key = seedKey ^ (0xcb3c1df97592c678L ^ 0xcb3c741e7ebf7366L);
      // Inverse of fromMeta, giving a value from 0 to 15. Example: powered plus upward yields 1 |
      // 8 = 9.
      int meta = 0;
      if ((Boolean) state.getValue(powered)) {
         meta |= 1;
      }
      if ((Boolean) state.getValue(lowProfile)) {
         meta |= 2;
      }
      if ((Boolean) state.getValue(raised)) {
         meta |= 4;
      }
      if ((Boolean) state.getValue(upward)) {
         meta |= 8;
      }
      return meta;
   }

   @Override
   protected BlockStateContainer createStateContainer() {
      // The connect flags must be registered here even though toMeta ignores them, or
      // getActualState could not set them.
      return new BlockStateContainer(this, new Property2[]{powered, lowProfile, raised, upward, connectNorth, connectEast, connectWest, connectSouth});
   }

   static {
      try {
         long key = seedKey ^ (0x1203b57e0229239cL ^ 0x1203a22e8aaad925L);
         Cipher cipher = Cipher.getInstance("");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // the DES key is the big-endian byte form of the derived key
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         int index = 1;
         while (index < 8) {
            // Shifting left by index*8 and then unsigned right by 56 isolates one byte. Example:
            // index 1 keeps bits 55 to 48 of the key.
            keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            index++;
            if ($assertionsDisabled$) {
               throw null;
            }
         }
         // DES in decrypt mode with an all-zero 8-byte IV; the same cipher object is reused for
         // every chunk.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // One slot per property name; count advances once for each decrypted chunk.
         String[] decrypted = new String[8];
         int count = 0;
         String encoded = "";
         int encodedLength = "".length();
         // The first chunk is 16 chars long. Each later chunk's length is read from the char just
         // before it, and the offset++ at the loop top steps past that length char.
         int chunkLength = 16;
         int offset = -1;
         outer: while (true) {
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            if ($assertionsDisabled$) {
               throw null;
            }
            do {
               // Each chunk becomes bytes, is decrypted, and is turned back into text by decode;
               // the result is interned.
               String text = decode(cipher.doFinal(chunk.getBytes(""))).intern();
               switch (stage) {
                  case 0: {
                     decrypted[count++] = text;
                     if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        if ($assertionsDisabled$) {
                           throw null;
                        }
                        break;
                     }
                     String[] names = decrypted;
                     if ($assertionsDisabled$) {
                        throw null;
                     }
                     // Slots are read out of order, for example slot 6 names powered and slot 0
                     // names upward, so changing the order of the encrypted chunks changes which
                     // property gets which name.
                     powered = BooleanProperty.of(names[6]);
                     lowProfile = BooleanProperty.of(names[3]);
                     raised = BooleanProperty.of(names[2]);
                     upward = BooleanProperty.of(names[0]);
                     connectNorth = BooleanProperty.of(names[4]);
                     connectEast = BooleanProperty.of(names[7]);
                     connectSouth = BooleanProperty.of(names[1]);
                     connectWest = BooleanProperty.of(names[5]);
                     break outer;
                  }
                  default:
                     decrypted[count++] = text;
                     if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        if ($assertionsDisabled$) {
                           throw null;
                        }
                        continue outer;
                     }
                     // After the first buffer runs out, reading moves to a second buffer whose
                     // first chunk is 8 chars. The stage 0 path then finishes that buffer and
                     // creates the properties.
                     encoded = "";
                     encodedLength = "".length();
                     chunkLength = 8;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = encoded.substring(offset, offset + chunkLength);
               stage = 0;
            } while (!$assertionsDisabled$);
            throw null;
         }
      } catch (Throwable undeclared$) {
         // Any failure, checked or not, leaves the initializer unwrapped through rethrow$, so the
         // class fails to initialize.
         throw rethrow$(undeclared$);
      }
   }

   // Turns the decrypted bytes of a constant back into text (UTF-8 style, up to three bytes a char)
   private static String decode(byte[] bytes) {
      int count = 0;
      int length;
      // Each char uses at least one byte, so a char array the size of the input always has room.
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int lead;
         // A lead byte below 0xC0 is copied as a single char, so stray continuation bytes also
         // pass through unchanged.
         if ((lead = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) lead;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (lead < 0xE0) {
            // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (lead & 0x1F) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (lead & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }
         index++;
         if ($assertionsDisabled$) {
            throw null;
         }
      }
      // Only the count chars actually filled are used, since multi-byte sequences make the text
      // shorter than the byte array.
      return new String(chars, 0, count);
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public void randomDisplayTick(World world, Vector32 pos, BindingState state, Random random) {
   }

   @Override
   public void scheduledTick(World world, Vector32 pos, BindingState state, Random random) {
      long key = seedKey ^ (0x35a0967328ea7e9cL ^ 0x35a0e1f2e11239aeL);
      if (world.remote) {
         return;
      }
      // The current world state is read rather than the argument, since refreshPower may have
      // rewritten it after the tick was scheduled.
      if (!(Boolean) world.getBlockState(pos).getValue(powered)) {
         return;
      }
      if ($assertionsDisabled$) {
         throw null;
      }
      this.refreshPower(world, pos);
      if ($assertionsDisabled$) {
         throw null;
      }
   }

   @Override
   public void onPlaced(World world, Vector32 pos, BindingState state) {
      long key = seedKey ^ (0xcd7b59c3aa45e732L ^ 0xcd7b099baaef9f95L);
      boolean unsupported;
      if (World.hasSolidTop(world, pos.down())) {
         unsupported = false;
         if ($assertionsDisabled$) {
            throw null;
         }
      } else {
         unsupported = true;
      }
      BindingState placed = state.withValue(lowProfile, Boolean.valueOf(unsupported));
      world.setBlockState(pos, placed, 3);
      this.notifyWireNeighbors(world, pos, placed);
   }

   private void refreshPower(World world, Vector32 pos) {
      long key = seedKey ^ (0xdb0af60c3e05e706L ^ 0xdb0ad6a48dac9d2eL);
      BindingState state = world.getBlockState(pos);
      boolean enabled = Flags.enabled();
      boolean wasPowered = ((Boolean) state.getValue(powered)).booleanValue();
      boolean triggered = false;
      // The search box is the current bounds offset by pos, so the state-dependent height from
      // updateBounds sets how tall the detection area is.
      List entities = world.getEntitiesExcept(null, new BoundingBox3(pos.getX() + this.minX, pos.getY() + this.minY, pos.getZ() + this.minZ, pos.getX() + this.maxX, pos.getY() + this.maxY, pos.getZ() + this.maxZ));
      boolean schedule;
      if (!enabled) {
         schedule = entities.isEmpty();
      } else {
         if (!entities.isEmpty()) {
            if ($assertionsDisabled$) {
               throw null;
            }
            // powered as soon as one entity inside the box can trigger the wire
            Iterator iterator = entities.iterator();
            while (true) {
               if (!iterator.hasNext()) {
                  if ($assertionsDisabled$) {
                     throw null;
                  }
                  break;
               }
               // Entities that ignore pressure plates never trigger the wire.
               if (!((Entity) iterator.next()).ignoresPressurePlates()) {
                  triggered = true;
                  break;
               }
            }
         }
         // State is written and neighbors are notified only when power actually changes, so a wire
         // that stays occupied does not update its hook again.
         if (triggered != wasPowered) {
            if ($assertionsDisabled$) {
               throw null;
            }
            BindingState updated = state.withValue(powered, Boolean.valueOf(triggered));
            world.setBlockState(pos, updated, 3);
            this.notifyWireNeighbors(world, pos, updated);
         }
         // Rescheduling while triggered keeps scheduledTick running, and it switches power off on
         // the first check that finds no triggering entity.
         schedule = triggered;
      }
      if (!schedule) {
         return;
      }
      // The delay comes from tickRate; each scheduled tick calls back into refreshPower through
      // scheduledTick.
      world.scheduleUpdate(pos, this, this.tickRate(world));
      if ($assertionsDisabled$) {
         throw null;
      }
   }

   @Override
   public void onBreakByPlayer(World world, Vector32 pos, BindingState state, Player2 player) {
      long key = seedKey ^ (0x333727043363c82fL ^ 0x333733e3d9fa965bL);
      if (world.remote) {
         return;
      }
      // Cutting with shears is the only case that marks the wire: upward is set true, written with
      // flag 4.
      if (player.getHeldStack() == null) {
         return;
      }
      if ($assertionsDisabled$) {
         throw null;
      }
      if (player.getHeldStack().getItem() != Items.SHEARS) {
         return;
      }
      if ($assertionsDisabled$) {
         throw null;
      }
      world.setBlockState(pos, state.withValue(upward, Boolean.valueOf(true)), 4);
      if ($assertionsDisabled$) {
         throw null;
      }
   }

   private void notifyWireNeighbors(World world, Vector32 pos, BindingState state) {
      Direction2[] directions = new Direction2[]{Direction2.SOUTH, Direction2.WEST};
      int length = directions.length;
      int i = 0;
      if ($assertionsDisabled$) {
         throw null;
      }
      do {
         if (i >= length) {
            return;
         }
         Direction2 direction = directions[i];
         int distance = 1;
         if ($assertionsDisabled$) {
            throw null;
         }
         // follow the wire for up to 41 blocks until a hook facing back is reached
         while (distance < 42) {
            // Steps run from 1 to 41 along one direction, reading the block that many steps away.
            Vector32 target = pos.stepBy(direction, distance);
            BindingState targetState = world.getBlockState(target);
            // A hook counts only if it faces back toward this wire. Example: when walking SOUTH
            // the hook must face NORTH. It then gets updateHookState with the distance and this
            // wire's state; a hook facing any other way ends the walk without an update.
            if (targetState.getType() == Blocks.WIRE_HOOK) {
               if (targetState.getValue(WireHookBlock.facing) != direction.opposite()) {
                  break;
               }
               if ($assertionsDisabled$) {
                  throw null;
               }
               Blocks.WIRE_HOOK.updateHookState(world, target, targetState, false, true, distance, state);
               if ($assertionsDisabled$) {
                  throw null;
               }
               break;
            }
            // Any block that is neither wire nor hook breaks the line, so that direction is
            // dropped.
            if (targetState.getType() != Blocks.CONNECTING_WIRE) {
               if ($assertionsDisabled$) {
                  throw null;
               }
               break;
            }
            distance++;
         }
         i++;
      } while (!$assertionsDisabled$);
      throw null;
   }

   /**
    * Connection rule shared with getActualState: a hook on that side must face back toward pos,
    * and a wire on that side must have the same lowProfile value. Any other block never connects.
    */
   public static boolean isConnected(BlockAccess access, Vector32 pos, BindingState state, Direction2 direction) {
      long key = seedKey ^ (0x1d2e18590090b327L ^ 0x1d2e6c7aeb959844L);
      BindingState neighbor = access.getBlockState(pos.stepBy(direction));
      Block block = neighbor.getType();
      if (block == Blocks.WIRE_HOOK) {
         Direction2 opposite = direction.opposite();
         if (neighbor.getValue(WireHookBlock.facing) == opposite) {
            return true;
         }
         return false;
      }
      if (block == Blocks.CONNECTING_WIRE) {
         boolean ownLowProfile = (Boolean) state.getValue(lowProfile);
         boolean otherLowProfile = (Boolean) neighbor.getValue(lowProfile);
         if (ownLowProfile == otherLowProfile) {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Throws the given Throwable unchanged, without wrapping. The RuntimeException return type
    * exists only so callers can write throw rethrow$(...) and satisfy the compiler.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
