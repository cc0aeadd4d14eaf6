/*
 * Shows the option manager's items as a vertical list of selectable rows with a scrollbar, where
 * at most one option is selected at a time. rebuild makes one SelectableEntry per item and wires
 * its click action to setSelected and its highlight check to isSelected, so the selection state
 * lives only in this list. scrollOffset is the index of the first visible child. onPress and
 * onMove act on the 19 children from that index, while onScroll moves the offset and passes the
 * wheel event to the 9 children from it.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;

public class ScrollableList
extends ContainerElement {

   /**
    * The option currently selected, or null when none is; it changes only through setSelected.
    */
   private Option selected;
   
   /**
    * Index of the first visible child; onScroll raises it only while it is below children.size() -
    * 19 and lowers it only while it is above 0.
    */
   private int scrollOffset;
   
   public static boolean assertionsDisabled;
   
   private static final long cipherKey =
         CachedNode.combine(
                     0xE1D32C50D59A0D74L ^ 0xD7163212D068BBE8L,
                     0x885B365BFEC46BD8L ^ 0x0E2DD524D005F967L,
                     MethodHandles.lookup().lookupClass())
               .findNext(0xED167934B4AC32D0L ^ 0xED1667F5F9D9170EL);
   
   
   public Option getSelected() {
      return this.selected;
   }
   
   
   /**
    * Compares by identity, so only the exact Option instance stored in selected counts.
    */
   private boolean isSelected(Option _option) {
      long key = cipherKey ^ (0x322615C0399670C9L ^ 0x322652CD2DBBD097L);
      if (this.selected == _option) {
         if (assertionsDisabled) throw null;
         return true;
      }
      return false;
   }
   
   
   /**
    * Passes the press to the visible children in list order and returns true at the first one that
    * handles it; returns false if none do.
    */
   @Override
   public boolean onPress(int key) {
      Iterator<Element> i = this.children.iterator();
      if (assertionsDisabled) throw null;
      while (i.hasNext()) {
         Element e = i.next();
         if (this.children.indexOf(e) < this.scrollOffset) continue;
         if (this.children.indexOf(e) >= this.scrollOffset + 19)
            continue;
         if (assertionsDisabled) throw null;
         if (!e.onPress(key)) continue;
         if (assertionsDisabled) throw null;
         return true;
      }
      return false;
   }
   
   
   /**
    * Builds one row for the option, with a click handler that toggles the selection and a
    * highlight check that reads it back.
    */
   private void addItem(Option _option) {
      // Rows are 10 high and placed by the option's index in the manager's list, so index 3 starts
      // at posY + 40; the width leaves 2.5 free for the scrollbar strip.
      this.children.add(new SelectableEntry(
            this.handler,
            _option,
            this.posX,
            this.posY + 10.0 + 10 * Client.input.optionManager.getItems()
                                                .indexOf(_option),
            this.width - 2.5,
            10.0,
            _key -> this.setSelected(_option, _key),
            () -> this.isSelected(_option)
      ));
   }


   @Override
   public void onMove(double x, double y) {
      long m = cipherKey ^ (0xB4F6BBF2DBC3917CL ^ 0xB4F6C4D77FD662B0L);
      boolean u = FlowGuard.isSuppressed(),
              g = u;
      // Thumb size in a worked case: height 190 with 38 children gives a sliderHeight of 5 and a
      // thumb of 190 - 19 * 5 = 95, moved down 5 per step of scrollOffset. With no children the
      // double division gives infinity and does not throw.
      double innerHeight = this.height;
      double sliderHeight = innerHeight / this.children.size();
      if (this.children.size() > 19)
         innerHeight -= 
               (this.children.size() - 19) * sliderHeight;
      double scroll = sliderHeight * scrollOffset;

      ShapeRenderer.drawRect(
            x,
            y + 20.0,
            x + this.width,
            y + this.height + 71.0,
            new Color(0x00, 0x00, 0x00, 0x43)
                       .getRGB()
     );
      ShapeRenderer.drawRect(
            x + this.width - 2.5,
            y + scroll + 20.0,
            x + this.width - 1.0,
            y + scroll + innerHeight,
            this.handler.toColor(0xFF, 0xFF, 0xFF)
      );
      int ind = 0;
      Iterator<Element> i = this.children.iterator();
      if (!g) {
         while (i.hasNext()) {
            Element e = i.next();
            if (this.children.indexOf(e) < this.scrollOffset)
               continue;
            if (assertionsDisabled) throw null;
            if (this.children.indexOf(e) >= 
                  this.scrollOffset + 19)
               continue;
            if (assertionsDisabled) throw null;
            // Visible children are stacked 10 apart from y by their row on screen, not by their
            // list index. Passing handler.getX() + e.posX keeps each child at its own horizontal
            // position.
            e.onMove(
                  this.handler.getX() + e.posX,
                  y + 10 * ind
            );
            ind++;
            if (assertionsDisabled) throw null;
         }
         return;
      }
      // suppressed: only walks the iterator, draws nothing and never returns normally
      boolean checkNext = false;
      while (true) {
         int result = checkNext
               ? (i.hasNext() ? 1 : 0)
               : this.children.indexOf(i.next());
         checkNext = result == 0;
      }
   }
   
   
   /**
    * Only button 0 changes the selection. Clicking the selected option again clears it, and
    * clicking any other option selects that one.
    */
   private void setSelected(Option _option, int _button) {
      long key = cipherKey ^ (0xABF3FE04553FE8D5L ^ 0xABF38ACCA3798DD8L);
      if (_button != 0) return;
      if (this.selected != _option) {
         if (assertionsDisabled) throw null;
         this.selected = _option;
         if (assertionsDisabled) throw null;
      }
      else this.selected = null;
   }
   
   
   public void rebuild() {
      // Clearing first keeps old rows from staying after the item list has changed.
      this.children.clear();
      Client.input.optionManager.getItems().forEach(
            (java.util.function.Consumer<Option>) this::addItem
      );
   }
   
   
   public ScrollableList(
         Panel2 _handler,
         double _x,
         double _y,
         double _width,
         double _height) {
      super(
            _handler,
            _x,
            _y,
            _width,
            _height
      );
      // rebuild runs after super so that the row positions use posX, posY and width already set by
      // the parent.
      this.scrollOffset = 0;
      this.rebuild();
   }


   @Override
   public void onScroll(int dir) {
      long key = cipherKey ^ (0x2620E2CD0F7E52B9L ^ 0x2620862502A51618L);
      
      // Wheel events with the mouse to the right of the list's width are ignored.
      if (this.handler.getMouseX() > this.handler.getX() + this.width) return;
      
      
      scroll:
      if (dir == 1) {
         // A dir of 1 scrolls down, and any other value scrolls up. With 25 children the offset
         // stops at 6; with 19 or fewer the bound is 0 or negative, so the list does not scroll
         // down.
         if (this.scrollOffset >= this.children.size() - 19) 
            break scroll;
         if (assertionsDisabled) throw null;
         this.scrollOffset ++;
         if (assertionsDisabled) throw null;
      } else if (this.scrollOffset > 0) {
         this.scrollOffset --;
         if (assertionsDisabled) throw null;
      }
      Iterator<Element> i = this.children.iterator();
      if (assertionsDisabled) throw null;
      // Forwards the wheel event to the children in the window [scrollOffset, scrollOffset + 9).
      while(true) {
         if (!i.hasNext()) return;
         Element e = i.next();
         if (this.children.indexOf(e) < this.scrollOffset)
            continue;
         if (this.children.indexOf(e) >= 
               this.scrollOffset + 9)
            continue;
         if (assertionsDisabled) throw null;
         e.onScroll(dir);
         if (assertionsDisabled) throw null;
      }
   }
}
