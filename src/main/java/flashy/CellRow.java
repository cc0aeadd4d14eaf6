/*
 * Holds a row of frame cells with a base, count, default value and enabled flag, and answers
 * per-cell queries by list position.
 */
package flashy;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CellRow implements Resource {
   private final List cells;
   private final int base;
   private final int count;
   private final int defaultValue;
   private final boolean enabled;

   public int getDefaultValue() {
      return this.defaultValue;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public int getSize() {
      return this.cells.size();
   }

   public CellRow(List cells, int base, int count, int defaultValue, boolean enabled) {
      this.cells = cells;
      this.base = base;
      this.count = count;
      this.defaultValue = defaultValue;
      this.enabled = enabled;
   }

   /**
    * A cell is on exactly when it is not solid, so isCellOn and valueAt divide cells the same way.
    */
   public boolean isCellOn(int index) {
      return !((FrameCell)this.cells.get(index)).isSolid();
   }

   public int getCount() {
      return this.count;
   }

   private FrameCell cellAt(int index) {
      return (FrameCell)this.cells.get(index);
   }

   /**
    * Solid cells report the row default instead of their own flags; for example, a default of 7
    * and a solid cell give 7.
    */
   public int valueAt(int index) {
      FrameCell cell = this.cellAt(index);
      return cell.isSolid()?this.defaultValue:cell.getFlags();
   }

   public int indexAt(int index) {
      return ((FrameCell)this.cells.get(index)).getIndex();
   }

   /**
    * Gathers each cell's index into a set, so duplicates collapse: indexes 3, 3, 5 give {3, 5}.
    */
   public Set indexSet() {
      Set out = Sets.newHashSet();
      Iterator iterator = this.cells.iterator();

      while(iterator.hasNext()) {
         FrameCell cell = (FrameCell)iterator.next();
         out.add(Integer.valueOf(cell.getIndex()));
      }

      return out;
   }

   public int getBase() {
      return this.base;
   }
}
