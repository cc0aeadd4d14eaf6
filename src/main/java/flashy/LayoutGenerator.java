/*
 * Builds one fixed room piece. create accepts a rotated box only if it lies inside the allowed
 * area and overlaps no piece already in the list. distribute passes neighbouring pieces to
 * attachDirectional, and tryPlace writes the blocks. tryPlace uses coordinates local to the stored
 * bounds, so the layout is the same for every orientation. Later fills overwrite earlier ones, so
 * the order of calls in tryPlace decides the final shape.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class LayoutGenerator extends RoomGenerator {

   public static boolean assertionsDisabled;
   private static final long key = CachedNode.combine(0x24a035c92a4cf419L ^ 0xb6887f8c30329d24L,
         0xd53554477bab5bcfL ^ 0x96d2e56c9dbbbc46L,
         MethodHandles.lookup().lookupClass()).findNext(0x92cbae488bdddebbL ^ 0x92cb69dea36a0919L);

   public LayoutGenerator() {

   }

   /**
    * The Random argument is unused; orientation and bounds hold the box that create has already
    * checked.
    */
   public LayoutGenerator(int compOX, Random random, BoundingBox rect, Direction2 d) {
      super(compOX);
      this.orientation = d;
      this.bounds = rect;
   }

   /**
    * The box is made from x, y, z with offsets -2, 0, 0 and extents 7, 11, 7, turned by d. Returns
    * null when that box fails isInside or overlaps a piece in c.
    */
   public static LayoutGenerator create(List c, Random random, int x, int y, int z, int compOX, Direction2 d) {
      long mask = key ^ (0xd1dba9ec8547ac88L ^ 0xd1db8812090a152eL);
      BoundingBox rect = BoundingBox.fromRotation(x, y, z, -2, 0, 0, 7, 11, 7, d);
      if (!isInside(rect)) {
         return null;
      }

      if (ShapeFeature.overlaps(c, rect) != null) {
         return null;
      } else {
         if (assertionsDisabled) {
            throw null;
         }
         LayoutGenerator g = new LayoutGenerator(compOX, random, rect, d);

         if (assertionsDisabled) {
            throw null;
         } else {
            return g;
         }
      }
   }

   @Override
   public void distribute(ShapeFeature c, List children, Random rand) {
      // c must be a SlotRegistry, or the cast throws ClassCastException.
      this.attachDirectional((SlotRegistry) c, children, rand, 6, 2, false);
   }

   @Override
   public boolean tryPlace(World c, Random random, BoundingBox rect) {
      long mask = key ^ (0x599921908fd6d34eL ^ 0x59992ee35fd5940aL);
      this.fillShellWithEdges(c, rect, 0, 0, 0, 6, 1, 6, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      Flags.isVerbose();
      // Empties y 2 to 10 across the whole 7 by 7 footprint after the floor is laid. The wall
      // fills below must run after it, or it would erase them.
      this.fillShellWithEdges(c, rect, 0, 2, 0, 6, 10, 6, Blocks.Clear.getValue(), Blocks.Clear.getValue(), false);
      this.fillShellWithEdges(c, rect, 0, 2, 0, 1, 8, 0, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 5, 2, 0, 6, 8, 0, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 0, 2, 1, 0, 8, 6, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 6, 2, 1, 6, 8, 6, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 1, 2, 6, 5, 8, 6, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 0, 3, 2, 0, 5, 4, Blocks.Blocks.getValue(), Blocks.Blocks.getValue(), false);
      this.fillShellWithEdges(c, rect, 6, 3, 2, 6, 5, 2, Blocks.Blocks.getValue(), Blocks.Blocks.getValue(), false);
      this.fillShellWithEdges(c, rect, 6, 3, 4, 6, 5, 4, Blocks.Blocks.getValue(), Blocks.Blocks.getValue(), false);
      // These fills along z = 5 rise one block per step, from x = 5 (top y 2) to x = 1 (top y 6),
      // forming a stair up to the platform at y 7.
      this.placeBlock(c, Blocks.Bounds.getValue(), 5, 2, 5, rect);
      this.fillShellWithEdges(c, rect, 4, 2, 5, 4, 3, 5, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 3, 2, 5, 3, 4, 5, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 2, 2, 5, 2, 5, 5, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 1, 2, 5, 1, 6, 5, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 1, 7, 1, 5, 7, 4, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      // Runs after the east wall fill, so it cuts an opening at y 8, z 2 to 4.
      this.fillShellWithEdges(c, rect, 6, 8, 2, 6, 8, 4, Blocks.Clear.getValue(), Blocks.Clear.getValue(), false);
      this.fillShellWithEdges(c, rect, 2, 6, 0, 4, 8, 0, Blocks.Bounds.getValue(), Blocks.Bounds.getValue(), false);
      this.fillShellWithEdges(c, rect, 2, 5, 0, 4, 5, 0, Blocks.Blocks.getValue(), Blocks.Blocks.getValue(), false);

      // Calls fillColumn for each of the 49 cells of the footprint, starting at y = -1, just below
      // the floor.
      for (int x = 0; x <= 6; ++x) {
         if (assertionsDisabled) {
            throw null;
         }

         for (int z = 0; z <= 6; ++z) {
            this.fillColumn(c, Blocks.Bounds.getValue(), x, -1, z, rect);
         }
      }

      return true;
   }
}
