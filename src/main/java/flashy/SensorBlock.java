/*
 * A rail block that switches to powered while a Vehicle overlaps an inset box above it, and off
 * once none remains. Its state has two properties, a restricted RailShape and a powered flag,
 * packed into metadata as three shape bits plus bit 8. The static initializer decrypts both
 * property names and builds the properties before any instance exists, so the constructor and
 * createBlockState can use them. updatePower is called from onBlockAdded, from onNeighborChange
 * while unpowered and from random ticks while powered. It writes the new state and notifies
 * neighbours. While powered the block emits level 15 and feeds comparators from the entity it
 * finds.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SensorBlock extends RailBlock {
   /**
    * Per-class value from CachedNode; the static initializer XORs it with two constants to form
    * the DES key for the property names.
    */
   private static final long seed = CachedNode.lookup(0xe2cb6ffc9616b837L ^ 0x314acb9493ed6e5cL, 0xf7e4fd83d365f221L ^ 0x2f66ddb7004de9b3L, MethodHandles.lookup().lookupClass()).derive(0xae86d0f18b361ba9L ^ 0xae8616c60d3352a2L);
   /**
    * Shape property whose name is the second decoded string; the predicate below limits its
    * allowed values.
    */
   public static final EnumLookup modeProperty;
   public static boolean assertionsDisabled;
   /**
    * Powered flag whose name is the first decoded string; it drives every power, comparator and
    * metadata method.
    */
   public static final BooleanProperty poweredProperty;

   // Decrypts the property names before the properties are created.
   static {
      try {
         long key = seed ^ 0x29f3bc1ae721b01eL ^ 0x29f3bef98290c660L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is split big-endian: byte 0 is the top eight bits, and the loop fills bytes 1
         // to 7.
         keyBytes[0] = (byte) (key >>> 56);
         int index = 1;
         while (index < 8) {
            // Shifting left by index*8 and then right by 56 isolates one byte; for index 1 that is
            // bits 55 to 48.
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
            index++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero eight-byte IV.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunkLength = 8;
         // Starts at -1 because each pass increments offset first, which skips the length char
         // that comes before every chunk after the first.
         int offset = -1;

         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }

            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
            // unchanged.
            String decoded = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }

            strings[count++] = decoded;
            if ((offset += chunkLength) >= length) {
               break;
            }

            // The char at the current offset holds the next chunk's length; the offset++ at the
            // top of the loop then steps past it.
            chunkLength = data.charAt(offset);
            if (assertionsDisabled) {
               throw null;
            }
         }

         if (assertionsDisabled) {
            throw null;
         }

         // Filters the RailShape values that the property accepts; the answer depends on the flow
         // flag read at each call.
         modeProperty = EnumLookup.ofFiltered(strings[1], RailShape.class, new Predicate() {
            private static boolean assertionsOff;
            private static final long seed = CachedNode.lookup(0x30111fa17c5c806eL ^ 0x35a238de30d55940L, 0xe415f2372a105d0bL ^ 0xe9cf27ac4ea51e7bL, MethodHandles.lookup().lookupClass()).derive(0x3d95aa46a2502357L ^ 0x3d954b2887eaa3c0L);

            public boolean test(RailShape type) {
               long key = seed ^ 0xa04a268c42a567e8L ^ 0xa04a661104fee35bL;
               boolean flag = Flags.getFlowFlag();
               RailShape excluded = RailShape.NORTH_EAST;
               // With the flow flag clear, the four corner shapes NORTH_EAST, NORTH_WEST,
               // SOUTH_EAST and SOUTH_WEST are each rejected in turn.
               if (!flag) {
                  if (type == excluded) {
                     return false;
                  }

                  if (assertionsOff) {
                     throw null;
                  }

                  excluded = RailShape.NORTH_WEST;
                  if (assertionsOff) {
                     throw null;
                  }

                  if (type == excluded) {
                     return false;
                  }

                  if (assertionsOff) {
                     throw null;
                  }

                  excluded = RailShape.SOUTH_EAST;
                  if (assertionsOff) {
                     throw null;
                  }

                  if (type == excluded) {
                     return false;
                  }

                  if (assertionsOff) {
                     throw null;
                  }

                  excluded = RailShape.SOUTH_WEST;
                  if (assertionsOff) {
                     throw null;
                  }
               }

               // With the flow flag set, excluded is still NORTH_EAST, so only that shape is
               // rejected.
               return type != excluded;
            }

            @Override
            public boolean apply(Object object) {
               return this.test((RailShape)object);
            }
         });
         poweredProperty = BooleanProperty.of(strings[0]);
      } catch (Throwable t) {
         // Rethrows any failure unchanged, checked ones included, so a decryption or lookup error
         // stops class initialization.
         throw rethrow(t);
      }
   }

   @Override
   public int getStrongPower(BlockAccess world, Vector32 pos, BindingState state, Direction2 side) {
      long key = seed ^ 0x1417b0d1e367be02L ^ 0x1417e1d59f84c93eL;
      // Strong power is 15 only when the block is powered and the queried side is UP; every other
      // case gives 0.
      if (!(Boolean)state.getValue(poweredProperty)) {
         if (assertionsDisabled) {
            throw null;
         }

         return 0;
      }

      if (side == Direction2.UP) {
         if (assertionsDisabled) {
            throw null;
         }

         return 15;
      }

      return 0;
   }

   @Override
   public int getTickDelay(World world) {
      return 20;
   }

   @Override
   public boolean isSignalSource() {
      // Always true.
      return "   ".length() > 0;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // Values below 0xC0 are copied as single chars, including stray continuation bytes in the
         // range 0x80 to 0xBF.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0xF) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }
         // Advances past the last byte consumed, so the total step is 1, 2 or 3 per decoded char.
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // count can be less than the byte length, so only the filled part of chars is used.
      return new String(chars, 0, count);
   }

   @Override
   public int getWeakPower(BlockAccess world, Vector32 pos, BindingState state, Direction2 side) {
      long key = seed ^ 0x8ccf182ff1abb832L ^ 0x8ccf15a96551546dL;
      // Weak power is 15 on every side while powered.
      if ((Boolean)state.getValue(poweredProperty)) {
         if (assertionsDisabled) {
            throw null;
         }

         return 15;
      }

      return 0;
   }

   @Override
   public int getPowerFlags(BindingState state) {
      long key = seed ^ 0x867fcae84b836672L ^ 0x867fa8e98284994dL;
      // Metadata is the shape meta with bit 8 set for powered; for example, shape meta 2 while
      // powered gives 10.
      int flags = 0 | ((RailShape)state.getValue(modeProperty)).getMeta();
      if ((Boolean)state.getValue(poweredProperty)) {
         flags |= 8;
      }

      return flags;
   }

   @Override
   public int getComparatorInputOverride(World world, Vector32 pos) {
      long key = seed ^ 0xbdc82fa709d6018fL ^ 0xbdc8535d8a3c5f79L;
      BindingState state = world.getBlockState(pos);
      if ((Boolean)state.getValue(poweredProperty)) {
         // ClientSyncedEntity is checked first; only when none overlaps does a Vehicle passing
         // containerFilter supply the score.
         List entities = this.getEntitiesInBounds(world, pos, ClientSyncedEntity.class, new Predicate[0]);
         if (!entities.isEmpty()) {
            return ((ClientSyncedEntity)entities.get(0)).getSyncHelper().getSuccessCount();
         }

         entities = this.getEntitiesInBounds(world, pos, Vehicle.class, new Predicate[]{Predicates2.containerFilter});
         if (!entities.isEmpty()) {
            return BlockAllocator.computeScore((ItemSlots)entities.get(0));
         }
      }

      return 0;
   }

   /**
    * Queries Vehicles in the inset box and sets the powered state to match whether any were found.
    */
   private void updatePower(World world, Vector32 pos, BindingState state) {
      long key = seed ^ 0x982f875707173559L ^ 0x982fee7e2fa35febL;
      boolean flag = Flags.getFlowFlag();
      boolean powered = (Boolean)state.getValue(poweredProperty);
      boolean hasEntity = false;
      List entities = this.getEntitiesInBounds(world, pos, Vehicle.class, new Predicate[0]);
      boolean result = entities.isEmpty();

      // With the flow flag clear, hasEntity becomes true when the query found a Vehicle, and only
      // a change of state writes anything.
      if (!flag) {
         if (!result) {
            if (assertionsDisabled) {
               throw null;
            }

            hasEntity = true;
         }

         result = hasEntity;
         if (result) {
            if (assertionsDisabled) {
               throw null;
            }

            if (assertionsDisabled) {
               throw null;
            }

            if (!powered) {
               if (assertionsDisabled) {
                  throw null;
               }

               // Flag 3 is passed on the write; the block, the one below it and the render range
               // are all updated, so the new power level spreads.
               world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf(true)), 3);
               world.notifyNeighbors(pos, this);
               world.notifyNeighbors(pos.down(), this);
               world.markBlockRangeForUpdate(pos, pos);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }

         result = hasEntity;
         if (!result) {
            if (assertionsDisabled) {
               throw null;
            }

            if (assertionsDisabled) {
               throw null;
            }

            if (powered) {
               if (assertionsDisabled) {
                  throw null;
               }

               world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf(false)), 3);
               world.notifyNeighbors(pos, this);
               world.notifyNeighbors(pos.down(), this);
               world.markBlockRangeForUpdate(pos, pos);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }

         result = hasEntity;
      }

      if (result) {
         // Schedules a recheck after getTickDelay (20 ticks) while the result is true.
         world.scheduleUpdate(pos, this, this.getTickDelay(world));
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Runs on every call, so comparators see the new entity count even when the power state is
      // unchanged.
      world.updateComparatorOutput(pos, this);
   }

   @Override
   public void onRandomTick(World world, Vector32 pos, BindingState state, Random random) {
      long key = seed ^ 0xfcc57d22be3e0eb8L ^ 0xfcc50145b5ec03abL;
      // Server side only; a powered rail rechecks on random ticks so it can turn off after the
      // Vehicle leaves.
      if (!world.isRemote) {
         if ((Boolean)state.getValue(poweredProperty)) {
            if (assertionsDisabled) {
               throw null;
            }

            this.updatePower(world, pos, state);
            if (assertionsDisabled) {
               throw null;
            }
         }

      }
   }

   @Override
   public Property2 getProperty() {
      return modeProperty;
   }

   @Override
   public void onNeighborChange(World world, Vector32 pos, BindingState state, Entity entity) {
      long key = seed ^ 0xe73516400d98ade9L ^ 0xe735020df9619ec8L;
      if (!world.isRemote) {
         // Only an unpowered rail reacts here; switching off is left to random ticks.
         if (!(Boolean)state.getValue(poweredProperty)) {
            if (assertionsDisabled) {
               throw null;
            }

            this.updatePower(world, pos, state);
            if (assertionsDisabled) {
               throw null;
            }
         }

      }
   }

   private BoundingBox3 getBoundingBox(Vector32 pos) {
      float inset = 0.2F;
      // Insets x and z by 0.2 on each side and the top by 0.2; at the origin the box is 0.2 to 0.8
      // on x and z and 0 to 0.8 on y.
      return new BoundingBox3(pos.getX() + inset, pos.getY(), pos.getZ() + inset, pos.getX() + 1 - inset, pos.getY() + 1 - inset, pos.getZ() + 1 - inset);
   }

   @Override
   public void onTickUpdate(World world, Vector32 pos, BindingState state, Random random) {
   }

   @Override
   public void onBlockAdded(World world, Vector32 pos, BindingState state) {
      super.onBlockAdded(world, pos, state);
      this.updatePower(world, pos, state);
   }

   private static GameException unwrapException(GameException exception) {
      return exception;
   }

   protected List getEntitiesInBounds(World world, Vector32 pos, Class entityType, Predicate[] filter) {
      long key = seed ^ 0xf3efb05855e515d9L ^ 0xf3efbc35bbab4e24L;
      BoundingBox3 box = this.getBoundingBox(pos);

      try {
         // Only a one-element array applies its predicate; an empty or longer array gets an
         // unfiltered query.
         if (filter.length != 1) {
            List entities = world.getEntitiesWithinBox(entityType, box);
            if (assertionsDisabled) {
               throw null;
            }

            return entities;
         }
      } catch (GameException exception) {
         throw unwrapException(exception);
      }

      return world.getEntitiesWithinBoxMatching(entityType, box, filter[0]);
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      long key = seed ^ 0x4906ffdd88aca4acL ^ 0x49068d84b3732e65L;
      BindingState state;
      BooleanProperty property;
      int powered;

      try {
         // Inverse of getPowerFlags: meta 10 gives shape meta 2 (10 & 7) and powered true (10 &
         // 8).
         state = this.getDefaultState().withValue(modeProperty, RailShape.fromMeta(meta & 7));
         property = poweredProperty;
         if ((meta & 8) > 0) {
            powered = 1;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            powered = 0;
         }
      } catch (GameException exception) {
         throw unwrapException(exception);
      }

      return state.withValue(property, Boolean.valueOf(powered != 0));
   }

   public SensorBlock() {
      super(true);
      // New blocks start unpowered with shape NORTH_SOUTH.
      this.setDefaultState(this.stateContainer.getDefaultState().withValue(poweredProperty, Boolean.valueOf(false)).withValue(modeProperty, RailShape.NORTH_SOUTH));
      // Random ticks are needed so that onRandomTick can clear the powered state.
      this.setTickRandomly(true);
   }

   @Override
   public boolean canProvidePower() {
      return 1 != 0;
   }

   @Override
   protected BlockStateContainer createBlockState() {
      // Both properties must already exist at this point, which the static initializer ensures.
      return new BlockStateContainer(this, new Property2[]{modeProperty, poweredProperty});
   }

   /**
    * Throws t unchecked; thanks to erasure, checked throwables pass through without wrapping, and
    * the return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
