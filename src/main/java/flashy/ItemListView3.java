/*
 * Scrolling list with one 10-pixel row for each entry in Action3.entries. Each row shows the
 * entry's name on the left and its formatted statistic from the panel right-aligned. Rows
 * alternate between white and grey, and none can be selected or reacts to clicks.
 */
package flashy;

class ItemListView3
extends AbstractSlot
{
    final FlashyPanel panel;
    @Override
    protected void drawBackground()
    {
      panel.drawDefaultBackground();

    }
    @Override
    protected boolean isSelected(int index){
      return false;
    }
    @Override
    protected void elementClicked(int index, boolean doubleClick, int mouseX, int mouseY){
    }
    @Override
    protected int getSize()
    {
      return Action3.entries.size();

    }
    @Override
    protected int getContentHeight()
    {
      return this.getSize() * 10;

    }
    @Override
    protected void drawSlot(int index, int x, int y, int slotHeight, int mouseX, int mouseY)
    {
        RegistryEntry entry = (RegistryEntry) Action3.entries.get(index);
        panel.drawString(FlashyPanel.getFont(panel),entry.buildNode().getText(),x+2,y+1,(index % 2) == 0 ? 0xffffff:0x909090);
        String age = entry.format(FlashyPanel.getStats(panel).getValue(entry));
        // The value's right edge sits at x + 215, so its left edge is found by subtracting its
        // drawn width.
        panel.drawString(FlashyPanel.getFont(panel),age,x+2+213-FlashyPanel.getFont(panel).getWidth(age),y+1,(index % 2) == 0 ? 0xffffff:0x909090);
    }
    public ItemListView3(FlashyPanel panel1, GameClient2 client2){
      super(client2,panel1.width,panel1.height,32,panel1.height - 64,10);
      this.panel = panel1;
      this.setShowSelectionBox(false);
    }
}
