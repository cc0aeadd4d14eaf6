/*
 * A powered block whose tile entity is an ActionQueue. On each dispense it takes the stack in one
 * picked slot and either pushes a single item into an inventory in front of it or passes the stack
 * to a BaseBehavior handler. The direction comes from the block state's modeProperty, and the
 * slot's new content is written back at the end.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ItemPipeBlock extends PoweredBlock {
   /**
    * A single handler serves every stack, since getItemHandler ignores its argument.
    */
   private final ItemUseHandler itemHandler = new BaseBehavior();
   public static boolean disabledFlag;
   private static final long decryptedKey = CachedNode.combine(0x2583C12AE9ABC70EL ^ 0x1B672EFD52424B69L, 0xC4B7E81C1D5B55E3L ^ 0x8727CDFDB3C23606L, MethodHandles.lookup().lookupClass()).findNext(0xAA188086085CE049L ^ 0xAA18CD992C4C035BL);

   @Override
   protected ItemUseHandler getItemHandler(ItemStack2 itemStack) {
      return this.itemHandler;
   }

   /**
    * With checkFlag false, a missing queue or an unpicked slot ends the call early, the latter
    * after a world event. With checkFlag true, both checks are skipped and the inventory path is
    * taken even without a target.
    */
   @Override
   protected void dispense(World world, Vector32 pos) {
      long key = decryptedKey ^ (0x974756E6E0360A68L ^ 0x97473D1AD6387926L);
      boolean sessionOver = Flags.checkFlag();
      BlockPosContext context = new BlockPosContext(world, pos);

      try {
         ActionQueue inventory = (ActionQueue)context.getHeldItem();
         if(!sessionOver) {
            if(inventory == null) {
               return;
            }

            if(disabledFlag) {
               throw null;
            }
         }

         // Holds a slot index, negative when no slot was picked.
         int hasSpace = inventory.pickEmptySlot();

         try {
            if(!sessionOver && hasSpace < 0) {
               if(disabledFlag) {
                  throw null;
               }

               // Nothing to eject
               world.playEvent(1001, pos, 0);
               if(disabledFlag) {
                  throw null;
               }

               return;
            }
         } catch (GameException e) {
            throw e;
         }

         ItemStack2 spawnItem = inventory.getItem(hasSpace);
         ItemStack2 output;
         if(spawnItem != null) {
            // The facing decides both the target position and, through opposite(), the face the
            // item enters by.
            Direction2 side = (Direction2)world.getBlockState(pos).getValue(modeProperty);
            Vector32 outPos = pos.stepBy(side);
            ItemSlots sis = ItemStorage.findTile(world, outPos.getX(), outPos.getY(), outPos.getZ());
            if(sis != null || sessionOver) {
               if(!sessionOver && disabledFlag) {
                  throw null;
               }

               // Only one item is offered per dispense.
               ItemStack2 spawnStack = spawnItem.getStack().split(1);
               // The code treats a null result as the item having been taken by the target.
               spawnStack = ItemStorage.moveItems(sis, spawnStack, side.opposite());
               if(sessionOver) {
                  output = spawnStack;
               } else if(spawnStack == null) {
                  // One item was moved into the target, so take it from the source
                  if(disabledFlag) {
                     throw null;
                  }

                  // Example: a source stack of count 1 drops to 0 here, so null is written and the
                  // slot is cleared.
                  output = spawnItem.getStack();
                  --output.count;
                  if(output.count <= 0) {
                     output = null;
                     if(disabledFlag) {
                        throw null;
                     }
                  }
               } else {
                  // Something came back, so the slot keeps the source stack as it now stands.
                  output = spawnItem.getStack();
               }
            } else {
               if(disabledFlag) {
                  throw null;
               }

               // With no neighbouring inventory, the whole stack goes to the handler. Its returned
               // stack replaces the slot, and a count of 0 or less clears it.
               output = this.itemHandler.use(context, spawnItem);
               if(output != null) {
                  if(disabledFlag) {
                     throw null;
                  }

                  if(output.count <= 0) {
                     output = null;
                  }
               }
            }

            // Runs only when the slot held a stack, so an empty slot leaves the queue unchanged.
            inventory.setItem(hasSpace, output);
         }

      } catch (GameException e) {
         throw e;
      }
   }

   @Override
   public TileEntity createTileEntity(World world, int meta) {
      return new ActionQueue();
   }
}
