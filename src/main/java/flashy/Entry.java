/*
 * Holds a fixed int type and key with a replaceable value and a boolean flag, which can be set
 * through the instance setter or the static applyFlag.
 */
package flashy;

public class Entry {
   private Object value;
   private final int key;
   private final int type;
   private boolean flagged;


   public Object getValue() {
      return this.value;
   }

   public boolean isFlagged() {
      return this.flagged;
   }

   public Entry(int type, int key, Object value) {
      this.key = key;
      this.value = value;
      this.type = type;
      // The two constants differ only in the lowest bit, so their XOR is 1 and every new entry
      // starts flagged.
      this.flagged = (int) ((long) 1155547942 ^ 1155547943) != 0;
   }

   static void applyFlag(Entry entry, boolean f) {
      entry.flagged = f;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   public void setFlagged(boolean flagged) {
      this.flagged = flagged;
   }

   public int getKey() {
      return this.key;
   }

   public int getType() {
      return this.type;
   }
}
