/*
 * A block whose tile entity is a Furnace, driven by activation, neighbour changes, placement and a
 * background column scan. scheduleUpdate hands the scan to a shared executor. That scan posts a
 * main-thread task for each Blocks.INACTIVE block below, which ticks its Furnace. Activation on
 * the server opens the Furnace as the player's container, and neighbour changes tick it and
 * schedule another update.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FurnaceBlock extends Block {
   public static boolean disabledFlag;
   private static final long decryptedKey = CachedNode.combine(0x4B03F9DB7E3C23E3L ^ 0x7559B0B2DDC75D59L, 0x53B467DCF2131437L ^ 0x3E8262A9560166FFL, MethodHandles.lookup().lookupClass()).findNext(0xE2C9DA49A371D9ACL ^ 0xE2C90623F8016435L);

   // Scans the column below the given position on a background thread
   public static void scheduleUpdate(World world, Vector32 pos) {
      // Returns at once, before the scan has run. Results reach the world only through the tasks
      // the scan posts to the main thread.
      HttpUtil.executor.submit(new FurnaceBlock$1(world, pos));
   }

   @Override
   public RenderType getRenderType() {
      return RenderType.MODEL;
   }

   @Override
   public TileEntity createTileEntity(World world, int meta) {
      return new Furnace();
   }

   /**
    * On the client, with checkFlag false, the click is reported as handled without touching the
    * tile. On the server, a Furnace is opened and OPEN_GUI is sent, and a missing or other tile
    * still yields true. With checkFlag true, the result is simply whether the tile is a Furnace.
    */
   @Override
   public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float hitX, float hitY, float hitZ) {
      long key = decryptedKey ^ (0x9E93361800063587L ^ 0x9E9319B84B94803FL);
      boolean sessionOver = Flags.checkFlag();
      if(!sessionOver && world.isClient) {
         if(disabledFlag) {
            throw null;
         }

         return true;
      } else {
         TileEntity tile = world.getTileEntity(pos);
         boolean isFurnace = tile instanceof Furnace;
         if(sessionOver) {
            return isFurnace;
         }

         if(!isFurnace) {
            return true;
         }

         if(disabledFlag) {
            throw null;
         }

         // The Furnace is passed to openContainer as ItemSlots, and the message is sent only after
         // the container is open.
         player.openContainer((ItemSlots)((Furnace)tile));
         player.sendMessage(Action3.OPEN_GUI);
         if(disabledFlag) {
            throw null;
         }

         return true;
      }
   }

   @Override
   public boolean isSolid() {
      return false;
   }

   @Override
   public int getRenderId() {
      return 3;
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   /**
    * Each neighbour change ticks the Furnace once and schedules an update for this block at the
    * same position. Positions without a Furnace tile are left alone.
    */
   @Override
   public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block block) {
      long key = decryptedKey ^ (0x18CD90E834DB454FL ^ 0x18CDD14EB034AF64L);
      TileEntity tile = world.getTileEntity(pos);

      try {
         if(tile instanceof Furnace) {
            ((Furnace)tile).updateTick();
            world.scheduleBlockUpdate(pos, this, 1, 0);
            if(disabledFlag) {
               throw null;
            }
         }
      } catch (GameException e) {
         throw e;
      }
   }

   /**
    * Block's placement logic runs first. Then, only when the placing stack is empty, its display
    * name becomes the Furnace's label. With checkFlag false, a non-Furnace tile ends the method;
    * with it true, the cast is unchecked.
    */
   @Override
   public void onEntityPlaced(World world, Vector32 pos, BindingState state, Entity2 placer, ItemStack2 stack) {
      long key = decryptedKey ^ (0x1364A3112F0EB70FL ^ 0x1364EAC1304DE9A7L);
      boolean sessionOver = Flags.checkFlag();
      super.onEntityPlaced(world, pos, state, placer, stack);
      if(stack.isEmpty()) {
         TileEntity tile = world.getTileEntity(pos);

         try {
            if(!sessionOver) {
               if(!(tile instanceof Furnace)) {
                  return;
               }

               if(disabledFlag) {
                  throw null;
               }
            }
         } catch (GameException e) {
            throw e;
         }

         ((Furnace)tile).setLabel(stack.getDisplayName());
      }

   }

   /**
    * Hardness 3.0 and the MACHINES colour are applied after Block's constructor has set STATE_14
    * and KIND_32.
    */
   public FurnaceBlock() {
      super(BlockState2.STATE_14, BlockType.KIND_32);
      this.setHardness(3.0F);
      this.setMapColor(CreativeTabs.MACHINES);
   }
}
