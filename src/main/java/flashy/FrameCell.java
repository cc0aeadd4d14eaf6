package flashy;

public class FrameCell {
   private final int index;
   private final int flags;

   // -1 marks a cell without a value of its own.
   public FrameCell(int index) {
      this(index, -1);
   }

   public FrameCell(int index, int flags) {
      this.index = index;
      this.flags = flags;
   }

   /**
    * A flags value of -1, whether given or defaulted, counts as solid.
    */
   public boolean isSolid() {
      return this.flags == -1;
   }

   public int getFlags() {
      return this.flags;
   }

   public int getIndex() {
      return this.index;
   }
}
