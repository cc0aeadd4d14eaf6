/*
 * Provides a header row with no input handling. It measures its formatted text once, then draws it
 * horizontally centered on the current screen, one pixel above the row's bottom edge less the font
 * height.
 */
package flashy;

public class TitleEntry implements TileVisitor {
   private final String text;
   private final int textWidth;
   final ModListWidget owner;

   public TitleEntry(ModListWidget listWidget, String mod) {
      this.owner = listWidget;
      this.text = StringFormatter.format(mod);
      this.textWidth = listWidget.getGame(listWidget).font.getStringWidth(this.text);
   }

   @Override
   public void onHover(int mouseX, int mouseY, int unused, int unused3, int unused4, int unused5) {
   }

   @Override
   public boolean canDrop(int mouseX, int mouseY, int mouseZ, int scroll, int height, int width) {
      // Always false, so presses on a header are never handled.
      return false;
   }

   @Override
   public void onSelect(int mouseX, int mouseY, int mouseZ) {
   }

   @Override
   public void onPlaced(int index, int x, int y, int width, int height, int mouseX, int mouseY, boolean isSelected) {
      // Centered x is half the screen width minus half the text width. For example, a screen 320
      // wide and text 60 wide give x = 130.
      this.owner.getGame(this.owner).font.drawString(this.text, this.owner.getGame(this.owner).currentScreen.width / 2 - this.textWidth / 2, y + height - this.owner.getGame(this.owner).font.fontHeight - 1, 16777215);
   }

}
