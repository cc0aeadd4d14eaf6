/*
 * A three-dimensional byte grid whose cells are addressed relative to a movable origin. getByte
 * subtracts the origin from each coordinate, reads that cell, and remembers its row and z index.
 * writeByte then stores into that remembered cell, so each write needs a getByte call before it.
 * Building the grid or moving the origin refills every cell through fill.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ByteVolume {
   private int sizeX = (int)781579452L ^ 781579438;
   private int sizeY = (int)1022176422L ^ 1022176294;
   private int sizeZ = (int)1598704754L ^ 1598704736;
   /**
    * Offsets subtracted from caller coordinates in getByte; each starts at zero because a value
    * XORed with itself is zero.
    */
   private int originX = (int)-2041469572L ^ -2041469572;
   private int originY = (int)-2126662728L ^ -2126662728;
   private int originZ = (int)-916712611L ^ -916712611;
   private byte[][][] data = null;
   /**
    * Shared between getByte and writeByte: the row and z index chosen by the last getByte.
    */
   private byte[] currentRow = null;
   private int index = (int)40840508L ^ 40840508;
   private static boolean assertionsOff;
   private static final long seed = KeyDeriver.create(0x5ba4c0882cf0052dL ^ 0x6653c2310f506274L, 0xf17de50548b5a24bL ^ 0x10044248f7a78eaeL, MethodHandles.lookup().lookupClass())
         .derive(0x217df88812197cc8L ^ 0x217d92f504e7d848L);


   // Writes into the row and position last selected by getByte.
   public void writeByte(byte value) {
      try {
         this.currentRow[this.index] = value;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      if(assertionsOff) {
         throw null;
      }
   }

   // Sets every cell to -1. When the flag is clear, each loop enters its body before checking its bound.
   public void fill() {
      long key = seed ^ 0x939cd20681827218L ^ 0x939cd8dd6a9bab33L;
      boolean flag = Flags.getFlag();
      int x = 389393191 ^ (int)(389393191L);
      // Each check flag decides whether the next pass tests the bound (true) or runs the loop body
      // (false).
      boolean checkX = flag;

      while(true) {
         if(checkX) {
            if(x >= this.sizeX) {
               return;
            }

            // The bound held, so clearing the flag lets the next pass run the body for this x.
            checkX = false;
            continue;
         }

         byte[][] plane = this.data[x];
         int y = -1853394574 ^ (int)(-1853394574L);
         boolean checkY = flag;

         while(true) {
            if(checkY) {
               if(y >= this.sizeY) {
                  x++;
                  checkX = true;
                  break;
               }

               checkY = false;
               continue;
            }

            byte[] row = plane[y];
            int z = -1840440708 ^ (int)(-1840440708L);
            boolean checkZ = flag;

            while(true) {
               if(checkZ) {
                  if(z < this.sizeZ) {
                     checkZ = false;
                     continue;
                  }

                  if(z >= this.sizeZ) {
                     y++;
                     checkY = true;
                     break;
                  }
               } else {
                  row[z] = (byte)(-627982599 ^ 627982598);
               }

               // After each body run, the next pass tests the bound. With sizeZ = 2 the passes
               // write row[0] and row[1], then z = 2 fails the bound and y advances.
               z++;
               checkZ = true;
            }
         }
      }
   }

   public void setOrigin(int x, int y, int z) {
      this.originX = x;
      this.originY = y;
      this.originZ = z;
      // Moving the origin discards all stored values.
      this.fill();
   }

   public ByteVolume(int sizeX, int sizeY, int sizeZ) {
      this.sizeX = sizeX;
      this.sizeY = sizeY;
      this.sizeZ = sizeZ;
      // All three sizes come from the constructor; the field defaults are overwritten before
      // allocation.
      this.data = new byte[this.sizeX][this.sizeY][this.sizeZ];
      this.fill();
   }

   public byte getByte(int x, int y, int z) {
      try {
         // With origin (10,0,0), getByte(12,3,4) reads data[2][3][4].
         this.currentRow = this.data[x - this.originX][y - this.originY];
         this.index = z - this.originZ;
         return this.currentRow[this.index];
      } catch (ArrayIndexOutOfBoundsException e) {
         // If only the z index is out of range, currentRow and index still hold the new values, so
         // a following writeByte fails inside its own catch.
         e.printStackTrace();
         return (byte)(-1606023442 ^ (int)(1606023441L));
      }
   }
}
