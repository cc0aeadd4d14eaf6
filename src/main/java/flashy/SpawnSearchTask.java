/*
 * World feature that walks down from an origin through cells in either of two block states,
 * stopping at other material or height zero. If the cell reached is Stone or GRASS, it places the
 * target state just above. It then builds a stepped mound of the source state around that spot.
 * The mound shrinks from radius 2 to 0 over three layers and fills only non-solid cells, with
 * corner cells randomly skipped.
 */
package flashy;

import java.util.Random;

public class SpawnSearchTask extends ScatterFeature2 {

   private final BindingState sourceSet;
   private final BindingState targetSet;


   /**
    * The arguments arrive as target then source, the reverse of the field order.
    */
   public SpawnSearchTask(BindingState target, BindingState source) {
      super(false);
      this.targetSet = target;
      this.sourceSet = source;
   }

   @Override
   public boolean tick(World world, Random random, Vector32 origin) {
      Vector32 pos = origin;

      // descend through empty and foliage cells until something else or the bottom is reached
      while(true) {
         Block block = world.getCell(pos).getType();
         if(block.getState() != BlockState2.STATE_17 && block.getState() != BlockState2.STATE_18) {
            break;
         }

         // Stopping at y 0 keeps the walk from going below the bottom layer, even over a column
         // made entirely of the two passable states.
         if(pos.getY() <= 0) {
            break;
         }

         pos = pos.down();
      }

      Block ground = world.getCell(pos).getType();
      // Any other ground, including a passable cell left at y 0, places nothing.
      if(ground == Blocks.Stone || ground == Blocks.GRASS) {
         pos = pos.up();
         this.placeState(world, pos, this.targetSet);

         for(int y = pos.getY(); y <= pos.getY() + 2; y++) {
            // radius is 2 on the target's own layer, 1 on the layer above, and 0 two above. At
            // radius 0 the lone centre cell counts as a corner, so it is filled only half the
            // time.
            int radius = 2 - (y - pos.getY());

            for(int x = pos.getX() - radius; x <= pos.getX() + radius; x++) {
               int dx = x - pos.getX();

               for(int z = pos.getZ() - radius; z <= pos.getZ() + radius; z++) {
                  int dz = z - pos.getZ();

                  // corner cells are only filled half of the time
                  if(Math.abs(dx) != radius || Math.abs(dz) != radius || random.nextInt(2) != 0) {
                     Vector32 cell = new Vector32(x, y, z);
                     if(!world.getCell(cell).getType().isSolid()) {
                        this.placeState(world, cell, this.sourceSet);
                     }
                  }
               }
            }
         }
      }

      // Returns true whether or not anything was placed.
      return true;
   }
}
