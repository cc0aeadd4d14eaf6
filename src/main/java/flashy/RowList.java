/*
 * Adapts the owner's key and value lists to AbstractSlot, drawing one row per key, with the key at
 * x 10 and its value at x 230, and no row can be selected.
 */
package flashy;

class RowList extends AbstractSlot {

   final KeyValueListScreen owner;

   public RowList(KeyValueListScreen owner) {
      // The list spans y 80 to 40 pixels above the bottom, with rows one pixel taller than the
      // font line height.
      super(owner.client, owner.width, owner.height, 80, owner.height - 40, owner.font.lineHeight + 1);
      this.owner = owner;
   }

   @Override
   protected int getRowCount() {
      // The row count comes from keys, so values must be at least as long for drawRow to succeed.
      return KeyValueListScreen.keysOf(this.owner).size();
   }

   @Override
   protected boolean isSelectable(int index) {
      // No row is selectable, which is why select and reset do nothing.
      return false;
   }

   @Override
   protected void select(int index, boolean doubleClick, int mouseX, int mouseY) {
   }

   @Override
   protected int getRowHeight() {
      return this.width - 10;
   }

   @Override
   protected void reset() {
   }

   @Override
   protected void drawRow(int index, int x, int y, int height, int mouseX, int mouseY) {
      // Key and value share the row's y, and the value column begins 220 pixels right of the key
      // column.
      this.owner.font.drawString((String)KeyValueListScreen.keysOf(this.owner).get(index), 10, y, 16777215);
      this.owner.font.drawString((String)KeyValueListScreen.valuesOf(this.owner).get(index), 230, y, 16777215);
   }

}
