/*
 * Defines a block that owns a tile entity, clears its own position as soon as it is added, and
 * forwards activation events to that tile entity. Connection checks look at the four horizontal
 * neighbours and compare their material with BlockState2.STATE_31, and canConnectAnywhere chains
 * canConnectOn across north, south, west and east. The shared static flag checksDisabled makes
 * both the connection scan and the missing-tile-entity path throw. Every FlashyException is passed
 * on unchanged.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public abstract class AbstractSlotBehavior extends Block implements ChestBlock {
   /**
    * Shared by every instance and subclass. When true, canConnectAnywhere throws a
    * NullPointerException whenever early return is off and north is not connected, and
    * onBlockActivated throws one when no tile entity exists.
    */
   public static boolean checksDisabled;
   // Per-class key derived when the class is loaded
   private static final long seed = KeyDeriver.create(0x0F8DACA02D5329D3L, 0x7BE2E4821346BC25L, MethodHandles.lookup().lookupClass()).deriveKey(0x0000A7D78D1B7838L);

   @Override
   public void onBlockAdded(World world, Vector32 pos, BindingState binding) {
      // Parent handling runs first, while the block still occupies pos. The clear that follows
      // then empties that position.
      super.onBlockAdded(world, pos, binding);
      world.clearAt(pos);
   }

   protected AbstractSlotBehavior(BlockState2 state) {
      // Uses the state's own type as the block type, so both constructors end in the two-argument
      // one that marks the block as owning a tile entity.
      this(state, state.getType());
   }

   /**
    * Returns the exception unchanged, so each catch that calls it rethrows the same
    * FlashyException it caught.
    */
   private static FlashyException unwrapError(FlashyException error) {
      return error;
   }

   protected boolean canConnectOn(World world, Vector32 pos, Direction2 direction) {
      long key = seed ^ 0x0000005A8FAC0F9BL;

      try {
         // True only when the neighbour one step in the given direction has material STATE_31. The
         // block at pos itself is not examined.
         return world.getAt(pos.stepBy(direction)).getType().getMaterial() == BlockState2.STATE_31;
      } catch (FlashyException error) {
         throw unwrapError(error);
      }
   }

   protected boolean canConnectAnywhere(World world, Vector32 pos) {
      long key = seed ^ 0x0000281037B4B62FL;
      // When set, the result of each check is returned right away
      boolean returnEarly = !Flags.isActive();

      try {
         boolean connected = this.canConnectOn(world, pos, Direction2.NORTH);
         if (returnEarly) {
            return connected;
         }
         // Directions are tried in the order north, south, west, east, and the first match returns
         // true. The result is false only when all four fail.
         if (connected) {
            return true;
         }

         if (checksDisabled) {
            throw null;
         }

         connected = this.canConnectOn(world, pos, Direction2.SOUTH);
         if (returnEarly) {
            return connected;
         }

         if (checksDisabled) {
            throw null;
         }

         if (connected) {
            return true;
         }

         if (checksDisabled) {
            throw null;
         }

         connected = this.canConnectOn(world, pos, Direction2.WEST);
         if (returnEarly) {
            return connected;
         }

         if (checksDisabled) {
            throw null;
         }

         if (connected) {
            return true;
         }

         if (checksDisabled) {
            throw null;
         }

         connected = this.canConnectOn(world, pos, Direction2.EAST);
         if (returnEarly) {
            return connected;
         }

         if (checksDisabled) {
            throw null;
         }

         if (connected) {
            return true;
         }

         if (checksDisabled) {
            throw null;
         }

         return false;
      } catch (FlashyException error) {
         // Each level rethrows the same object, so callers receive the original FlashyException
         // with its stack trace intact.
         try {
            throw unwrapError(error);
         } catch (FlashyException inner) {
            try {
               throw unwrapError(inner);
            } catch (FlashyException nested) {
               try {
                  throw unwrapError(nested);
               } catch (FlashyException wrapped) {
                  try {
                     throw unwrapError(wrapped);
                  } catch (FlashyException cause) {
                     FlashyException pending = cause;

                     try {
                        throw unwrapError(pending);
                     } catch (FlashyException last) {
                        throw unwrapError(last);
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public boolean onBlockActivated(World world, Vector32 pos, BindingState binding, int eventId, int eventParam) {
      long key = seed ^ 0x00000F566D4999EFL;
      // Parent handling runs whether or not a tile entity exists.
      super.onBlockActivated(world, pos, binding, eventId, eventParam);
      TileEntity tileEntity = world.getTileEntity(pos);

      try {
         // With no tile entity at pos, the event is reported as unhandled (false), unless
         // checksDisabled makes it throw.
         if (tileEntity == null) {
            boolean handled = false;
            if (checksDisabled) {
               throw null;
            }

            return handled;
         }

         // Otherwise the tile entity's own result decides whether the event counts as handled.
         boolean handled = tileEntity.handleEvent(eventId, eventParam);
         return handled;
      } catch (FlashyException error) {
         throw unwrapError(error);
      }
   }

   @Override
   public int getInvalidIndex() {
      // Always -1 for this block and for any subclass that does not override it.
      return -1;
   }

   protected AbstractSlotBehavior(BlockState2 state, BlockType type) {
      super(state, type);
      // Marks every instance as owning a tile entity, which onBlockActivated looks up at pos and
      // forwards events to.
      this.hasTileEntity = true;
   }
}
