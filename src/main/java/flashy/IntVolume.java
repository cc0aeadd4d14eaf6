/*
 * Stores one int per cell of a fixed-size box of integer coordinates that can be shifted by an
 * offset, with -1 marking empty cells. get returns a cell and also remembers its row and index,
 * and set then writes to that remembered cell, so each set must follow a get of the cell to
 * change.
 */
package flashy;

public class IntVolume {

   private int sizeY = 128;
   private int sizeZ = 18;
   private int offsetX = 0;
   private int offsetY = 0;
   private int offsetZ = 0;
   /**
    * Indexed [x][y][z] relative to the offset; the constructor allocates it and fills it with -1.
    */
   private int[][][] data = null;
   private int sizeX = 18;
   /**
    * Index within currentRow of the cell last read by get; set writes through the pair.
    */
   private int cursor = 0;
   private int[] currentRow = null;


   /**
    * Coordinates become indices by subtracting the offset: with offset (16, 0, 32), get(18, 5, 40)
    * reads data[2][5][8]. An out-of-range index prints the trace and returns -1, the same value
    * clear stores.
    */
   public int get(int x, int y, int z) {
      try {
         this.currentRow = this.data[x - this.offsetX][y - this.offsetY];
         this.cursor = z - this.offsetZ;
         return this.currentRow[this.cursor];
      } catch (ArrayIndexOutOfBoundsException e) {
         e.printStackTrace();
         return -1;
      }
   }

   public void clear() {
      boolean inverted = JvmOptimizer.isInverted();

      // when inverted, every loop skips its first bound check and the innermost loop never stops on its own
      for (int x = 0; (inverted && x == 0) || x < this.sizeX; ++x) {
         int[][] run = this.data[x];

         for (int y = 0; (inverted && y == 0) || y < this.sizeY; ++y) {
            int[] column = run[y];

            for (int z = 0; ; ++z) {
               if ((inverted && z == 0) || z < this.sizeZ) {
                  column[z] = -1;
               } else if (!inverted) {
                  break;
               }
            }
         }
      }

   }

   public IntVolume(int sizeX, int sizeY, int sizeZ) {
      this.sizeX = sizeX;
      this.sizeY = sizeY;
      this.sizeZ = sizeZ;
      // New int arrays start at zero, so clear is needed to fill every cell with -1.
      this.data = new int[sizeX][sizeY][sizeZ];
      this.clear();
   }

   public void setOffset(int offsetX, int offsetY, int offsetZ) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.offsetZ = offsetZ;
      // Clearing on each offset change stops values stored for the old position from being read
      // back at the new one.
      this.clear();
   }

   public void set(int value) {
      try {
         // Writes into the cell found by the latest get; before any get, currentRow is null and
         // the exception is only printed.
         this.currentRow[this.cursor] = value;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
