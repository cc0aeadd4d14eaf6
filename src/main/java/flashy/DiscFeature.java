/*
 * Builds a clay shape at a spot found by moving a position downward, as a TickAction step. tick
 * first sinks the position while world.isValidPosition holds and gives up unless the block reached
 * is air. It then lays clay layers that shrink toward the top, mirrors them below the base, and
 * drives clay columns downward until height 50. Flags.debugFlag, read once per call, chooses
 * between two variants of the sinking, the layer shape, which blocks are replaced and the
 * mirroring. All randomness comes from the Random passed in.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class DiscFeature extends TickAction {

   /**
    * Resolved once, when the class initialises, by KeyResolver for this class; tick only folds it
    * into a local value.
    */
   private static final long secretKey =
      KeyResolver.forClass(0x76f2288a9268bc46L ^ 0xea88c1abaae4f0e3L,
                           0x46b0762b550a15c2L ^ 0xfeba63677fa25ce7L, MethodHandles.lookup().lookupClass())
      .resolve(0xf94d1d4234e04d0L ^ 0xf94669330d94ab4L);
   /**
    * This field is public and mutable. While it is true, every guarded branch in this class ends
    * in throw null, which raises a NullPointerException.
    */
   public static boolean $assertionsDisabled$;

   /**
    * Returns the same exception, so each catch below rethrows the original FlashyException
    * unchanged.
    */
   private static FlashyException wrapException(FlashyException ex1) {
      return ex1;
   }

   /**
    * Returns false only when the block reached after sinking is not air; otherwise it builds the
    * shape and returns true. pos is reassigned locally through down, offset and scaleUp.
    */
   @Override
   public boolean tick(World world, Random random, Vector32 pos)
   {
      long lockPhraseVar = secretKey ^ (0x8182376563ff4459L ^ 0x818204a58875bcdaL);
      // Read once, so every later branch in this call uses the same variant.
      boolean debug = Flags.debugFlag();
      if(debug)
      {
         // Sink through open positions, but never below height 2
         while(world.isValidPosition(pos))
         {
            if($assertionsDisabled$)
            {
               throw null;
            }
            // The height is checked before moving, so a start at y 2 or lower is not moved at all.
            if(pos.getY() <= 2)
            {
               if($assertionsDisabled$)
               {
                  throw null;
               }
               break;
            }
            try {
               pos = pos.down();
            } catch(FlashyException ex2) {
               throw wrapException(ex2);
            }
            if($assertionsDisabled$)
            {
               throw null;
            }
         }
      }
      else
      {
         try {
            // Steps down once before validity is first tested, unlike the flagged branch.
            pos = pos.down();
         } catch(FlashyException ex2) {
            throw wrapException(ex2);
         }
         if($assertionsDisabled$)
         {
            throw null;
         }
         // Without the flag the position moves down while it stays open
         while(world.isValidPosition(pos))
         {
            pos = pos.down();
         }
      }

      // The position where sinking stopped must hold air for anything to be built.
      if(world.getBlockState(pos).getType() != Blocks.AIR)
      {
         return false;
      }
      pos = pos.scaleUp(random.nextInt(4));
      // height is 7 to 10, and radius is 1 to 3. For example, height 7 gives radius 1 or 2, and
      // heights 8 to 10 give 2 or 3.
      int height = random.nextInt(4) + 7;
      int radius = height / 4 + random.nextInt(2);
      int layer;
      if(!debug)
      {
         // Without the flag, layers below index radius are not built, so layering starts partway
         // up.
         layer = radius;
      }
      else
      {
         layer = 0;
         if(radius > 1)
         {
            if($assertionsDisabled$)
            {
               throw null;
            }
            // This one-in-sixty roll is taken only when radius is 2 or 3.
            int roll = random.nextInt(60);
            if($assertionsDisabled$)
            {
               throw null;
            }
            // Now and then the shape starts high above the ground
            if(roll == 0)
            {
               if($assertionsDisabled$)
               {
                  throw null;
               }
               pos = pos.scaleUp(10 + random.nextInt(30));
            }
         }
      }

      // Layers shrink towards the top; each one is mirrored below the base
      for(; layer < height; layer++)
      {
         // size falls linearly from radius at layer 0 toward zero at the top. With height 8,
         // radius 2 and layer 4, size is 1.0, so ring is 1 and a 3 by 3 square is scanned.
         float size = (1.0F - (float)layer / height) * radius;
         int ring = FastMath.ceil(size);
         for(int dx = -ring; dx <= ring; dx++)
         {
            // The 0.25 offset widens the disc. With size 1.0, the edge cells at (1,0) give 0.5625
            // + 0.0625 = 0.625 and are kept, while the corners give 1.125 and are dropped, leaving
            // a plus shape.
            float fx = FastMath.absInt(dx) - 0.25F;
            for(int dz = -ring; dz <= ring; dz++)
            {
               float fz = FastMath.absInt(dz) - 0.25F;
               if(debug)
               {
                  if($assertionsDisabled$)
                  {
                     throw null;
                  }
                  // Skip cells outside the disc
                  if(!(dx == 0 && dz == 0) && !(fx * fx + fz * fz <= size * size))
                  {
                     continue;
                  }
                  // The rim is only partly filled
                  if((dx == -ring || dx == ring || dz == -ring || dz == ring) && random.nextFloat() > 0.75F)
                  {
                     continue;
                  }
               }
               else if(dx > 0)
               {
                  // Without the flag, only cells with dx of zero or less are filled, giving half
                  // of each square layer.
                  continue;
               }

               Block block = world.getBlockState(pos.offset(dx, layer, dz)).getType();
               // The flagged variant replaces STATE_17 material, stone, air and sand; the other
               // variant replaces stone only.
               if(debug ? block.getMaterial() == BlockState2.STATE_17 || block == Blocks.STONE || block == Blocks.AIR || block == Blocks.SAND
                        : block == Blocks.STONE)
               {
                  placeBlock(world, pos.offset(dx, layer, dz), Blocks.CLAY.getDefaultState());
                  if($assertionsDisabled$)
                  {
                     throw null;
                  }
               }

               // Mirroring skips layer 0, whose mirror is the same cell. With the flag it also
               // skips rings of 1; without it, it also skips layer 1.
               if(debug ? layer != 0 && ring > 1 : layer > 1)
               {
                  Block mirrored = world.getBlockState(pos.offset(dx, -layer, dz)).getType();
                  if(debug ? mirrored.getMaterial() == BlockState2.STATE_17 || mirrored == Blocks.STONE || mirrored == Blocks.AIR || mirrored == Blocks.SAND
                           : mirrored == Blocks.STONE)
                  {
                     placeBlock(world, pos.offset(dx, -layer, dz), Blocks.CLAY.getDefaultState());
                     if($assertionsDisabled$)
                     {
                        throw null;
                     }
                  }
               }
            }
         }
      }

      // stem comes from radius before clamping, so radius 1 gives 0 and only the centre column is
      // built.
      int stem = radius - 1;
      if(!debug)
      {
         if($assertionsDisabled$)
         {
            throw null;
         }
         // Without the flag this pass probes the first column down to height 50
         Vector32 column = pos.offset(stem, -1, -stem);
         if(Math.abs(stem) > 1)
         {
            world.getBlockState(column).getType();
         }
         while(column.getY() > 50)
         {
            if(column.getY() > 50)
            {
               world.getBlockState(column).getType();
            }
            column = column.down();
         }
      }

      // The stem spans at most three columns in each direction
      if(stem < 0)
      {
         if($assertionsDisabled$)
         {
            throw null;
         }
         stem = 0;
      }
      else
      {
         if($assertionsDisabled$)
         {
            throw null;
         }
         if(stem > 1)
         {
            if($assertionsDisabled$)
            {
               throw null;
            }
            stem = 1;
         }
      }

      for(int sx = -stem; sx <= stem; sx++)
      {
         if($assertionsDisabled$)
         {
            throw null;
         }
         for(int sz = -stem; sz <= stem; sz++)
         {
            Vector32 column = pos.offset(sx, -1, sz);
            // A run of 50 places clay in an unbroken line for up to 50 steps before the first gap.
            int run = 50;
            // Corner columns start with a short run
            if(Math.abs(sx) == 1 && Math.abs(sz) == 1)
            {
               if($assertionsDisabled$)
               {
                  throw null;
               }
               // nextInt(5) may return 0; the run then drops to -1 after the first block, and a
               // gap follows at once.
               run = random.nextInt(5);
            }
            while(column.getY() > 50)
            {
               Block block = world.getBlockState(column).getType();
               // Clay is accepted here so that a column can continue through clay already placed;
               // any other block ends that column.
               if(!(block.getMaterial() == BlockState2.STATE_17 || block == Blocks.STONE || block == Blocks.AIR
                     || block == Blocks.SAND || block == Blocks.CLAY))
               {
                  break;
               }
               placeBlock(world, column, Blocks.CLAY.getDefaultState());
               column = column.down();
               run--;
               // After each run the column skips a random gap
               if(run <= 0)
               {
                  if($assertionsDisabled$)
                  {
                     throw null;
                  }
                  // The gap of 1 to 5 steps comes from scaleDown, applied after the down step just
                  // taken.
                  column = column.scaleDown(random.nextInt(5) + 1);
                  run = random.nextInt(5);
               }
            }
         }
      }
      // Reached whenever the starting block was air, however many blocks were placed.
      return true;
   }

}
