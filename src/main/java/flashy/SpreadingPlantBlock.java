/*
 * A block that relocates itself to a random nearby position when a player activates it or collides
 * with it, and that drops down when the position below it passes Config.canFlowInto. Placement and
 * neighbour changes schedule an update after getTickRate ticks, and a random tick runs the drop
 * check. Both relocation paths share growPlant.
 */
package flashy;

import java.util.Random;

public class SpreadingPlantBlock extends Block {
   public SpreadingPlantBlock() {
      super(BlockState2.STATE_6, BlockType.KIND_8);
      // The bounds are inset by one sixteenth on each horizontal side and span the full height.
      this.setBlockBounds(0.0625F, 0.0F, 0.0625F, 0.9375F, 1.0F, 0.9375F);
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public boolean isReplaceable() {
      return false;
   }

   @Override
   public boolean canPlaceBlockAt(BlockAccess access, Vector32 pos, Direction2 side) {
      return true;
   }

   @Override
   public ItemStack createTileEntity(World world, Vector32 pos) {
      return null;
   }

   @Override
   public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float hitX, float hitY, float hitZ) {
      this.growPlant(world, pos);
      return true;
   }

   @Override
   public void onEntityCollision(World world, Vector32 pos, Player2 player) {
      this.growPlant(world, pos);
   }

   @Override
   public void onBlockAdded(World world, Vector32 pos, BindingState state, Block neighbor) {
      world.scheduleBlockUpdate(pos, this, this.getTickRate(world));
   }

   @Override
   public void onNeighborChange(World world, Vector32 pos, BindingState state) {
      world.scheduleBlockUpdate(pos, this, this.getTickRate(world));
   }

   @Override
   public int getTickRate(World world) {
      return 5;
   }

   @Override
   public void randomTick(World world, Vector32 pos, BindingState state, Random random) {
      this.breakUnsupportedStack(world, pos);
   }

   private void breakUnsupportedStack(World world, Vector32 pos) {
      // Only a block with a passable position below it, at a non-negative height, is moved.
      if (Config.canFlowInto(world, pos.down()) && pos.getY() >= 0) {
         // The loaded-area check covers a box reaching 32 blocks in every direction, 65 on each
         // side.
         int range = 32;
         // With the surrounding area loaded, fall as an entity instead of dropping straight down
         if (!Config.flag && world.isAreaLoaded(pos.offset(-range, -range, -range), pos.offset(range, range, range))) {
            world.spawnEntity(new EntityTypeM(world, pos.getX() + 0.5F, pos.getY(), pos.getZ() + 0.5F, this.getDefaultState()));
            return;
         }

         world.removeBlock(pos);
         Vector32 below = pos;

         // The walk stops at the first position that fails canFlowInto, or at y 0.
         while(Config.canFlowInto(world, below) && below.getY() > 0) {
            below = below.down();
         }

         // The block is placed one above where the walk stopped. For example, from y 10 with 9 to
         // 5 passable and 4 not, it lands at 5. If the walk reaches y 0, nothing is placed and the
         // block is gone.
         if (below.getY() > 0) {
            world.setBlockState(below.offset(0, 1, 0), this.getDefaultState(), 2);
         }
      }

   }

   private void growPlant(World world, Vector32 pos) {
      boolean clientSide = Flags.isClientSide();
      BindingState state = world.getBlockState(pos);
      if (state.getType() == this) {
         int attempts = 0;

         // Look for a random nearby empty position, giving up after 1000 attempts
         Vector32 target;
         do {
            if (attempts >= 1000) {
               return;
            }

            // Subtracting two draws gives horizontal offsets from -15 to 15 and vertical offsets
            // from -7 to 7, more often near zero.
            target = pos.offset(world.rand.nextInt(16) - world.rand.nextInt(16), world.rand.nextInt(8) - world.rand.nextInt(8), world.rand.nextInt(16) - world.rand.nextInt(16));
            ++attempts;
         } while(!clientSide && world.getBlockState(target).getType().material != BlockState2.STATE_17);

         if (clientSide) {
            return;
         }

         // Remote worlds only show particles along the path; the move happens on the other side
         if (world.isRemote) {
            int count = 0;

            while(count < 128 && !clientSide) {
               double progress = world.rand.nextDouble();
               float velocityX = (world.rand.nextFloat() - 0.5F) * 0.2F;
               float velocityY = (world.rand.nextFloat() - 0.5F) * 0.2F;
               float velocityZ = (world.rand.nextFloat() - 0.5F) * 0.2F;
               // Each particle sits at a random point on the line from target to pos, jittered by
               // up to half a block.
               double x = (double)target.getX() + (double)(pos.getX() - target.getX()) * progress + (world.rand.nextDouble() - 0.5D) * 1.0D + 0.5D;
               double y = (double)target.getY() + (double)(pos.getY() - target.getY()) * progress + world.rand.nextDouble() * 1.0D - 0.5D;
               double z = (double)target.getZ() + (double)(pos.getZ() - target.getZ()) * progress + (world.rand.nextDouble() - 0.5D) * 1.0D + 0.5D;
               world.spawnParticle(ParticleType.PARTICLE, x, y, z, velocityX, velocityY, velocityZ, new int[0]);
               ++count;
            }

            return;
         }

         // The state is written to the target before the original is removed.
         world.setBlockState(target, state, 2);
         world.removeBlock(pos);
      }

   }
}
