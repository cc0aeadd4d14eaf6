/*
 * Stores a block coordinate triple plus min and max bounds. Action3 computes the bounds from this
 * object only after x, y and z are assigned, so it sees the coordinates already set.
 */
package flashy;

public class IntCoords {
   public final int blockY;
   public final RegistryEntry maxBounds;
   public final int blockX;
   public final int blockZ;
   public final RegistryEntry minBounds;

   public IntCoords(int x, int y, int z) {
      this.blockX = x;
      this.blockY = y;
      this.blockZ = z;
      this.minBounds = Action3.minBoundsOf(this);
      this.maxBounds = Action3.maxBoundsOf(this);
   }
}
