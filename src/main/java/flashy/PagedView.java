/*
 * Shows option widgets split into pages, two to a row, inside a scrolling list. The constructor
 * turns every PageEntry of every page into a widget once, stores it by id and collects the text
 * fields in build order, then builds the row pairs for the current page. Changing page rebuilds
 * those pairs from the stored widgets and moves visibility from the old page's widgets to the new
 * page's. Clicks track the selected widget, and key input goes to the selected text field, with
 * Tab cycling focus and a paste spread across several fields.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class PagedView extends TileMap {
   /**
    * Index into slots of the page now shown; it starts at 0.
    */
   private int currentIndex;
   /**
    * ComponentPair rows for the current page only, after construction; getTile and getEntryCount
    * read from it.
    */
   private final List entries = Lists.newArrayList();
   private ShapeRenderer2 selected;
   /**
    * Widget for each spec id, filled once by buildSlots and shared by every page switch.
    */
   private final IntHashMap slotMap = new IntHashMap();
   /**
    * Text fields of all pages in page order, left column before right, used for Tab cycling and
    * paste.
    */
   private final List textFields = Lists.newArrayList();
   /**
    * Pages of specs; each inner array is read two at a time as one row.
    */
   private final PageEntry[][] slots;
   private Host owner;
   private static final long hashKey = CachedNode.of(0x70bfc9156ed03a07L ^ 0x55faf5308b5093cfL,
         0x135d9d11c69923e3L ^ 0x288589bc2f32bf35L, MethodHandles.lookup().lookupClass())
         .keyFor(0x93e710bc674d2e18L ^ 0x93e7dbf12273f309L);
   public static boolean debugDisabled;

   /**
    * buildSlots must run before rebuildEntries, because rebuildEntries looks widgets up in
    * slotMap. buildSlots also fills entries with rows for every page, which rebuildEntries clears
    * and replaces with the rows of page 0. updatePages is not called here, so each widget starts
    * with its spec's own visibility.
    */
   public PagedView(GameClient2 client, int width, int height, int top, int bottom, int slotHeight, Host owner, PageEntry[][] slots) {
      super(client, width, height, top, bottom, slotHeight);
      this.owner = owner;
      this.slots = slots;
      this.centerVertically = false;
      this.buildSlots();
      this.rebuildEntries();
   }

   public void next() {
      long key = hashKey ^ (0x73d6cfb4a4a6ed5cL ^ 0x73d6bb891289c441L);
      // Stays on the last page instead of moving past it.
      if (this.currentIndex >= this.slots.length - 1) {
         return;
      }
      this.setCurrentIndex(this.currentIndex + 1);
      if (debugDisabled) {
         throw null;
      }
   }

   /**
    * Rebuilds the current page's rows from already created widgets. For example, a page with 5
    * entries gives 3 rows: (e0,e1), (e2,e3), (e4,null).
    */
   private void rebuildEntries() {
      this.entries.clear();
      int index = 0;
      if (debugDisabled) {
         throw null;
      }

      while (index < this.slots[this.currentIndex].length) {
         PageEntry first = this.slots[this.currentIndex][index];
         PageEntry second;
         if (index < this.slots[this.currentIndex].length - 1) {
            second = this.slots[this.currentIndex][index + 1];
            if (debugDisabled) {
               throw null;
            }
         } else {
            second = null;
         }

         // A null slot in the page gives a null widget in that side of the row.
         ShapeRenderer2 firstComponent = first != null ? (ShapeRenderer2)this.slotMap.get(first.getId()) : null;
         ShapeRenderer2 secondComponent;
         if (second != null) {
            secondComponent = (ShapeRenderer2)this.slotMap.get(second.getId());
            if (debugDisabled) {
               throw null;
            }
         } else {
            secondComponent = null;
         }

         ComponentPair pair = new ComponentPair(firstComponent, secondComponent);
         this.entries.add(pair);
         index += 2;
      }
   }

   /**
    * There is no bounds check, so index must lie between 0 and getPageCount() - 1, or slots[index]
    * throws ArrayIndexOutOfBoundsException. currentIndex is set before rebuildEntries because that
    * method reads it.
    */
   public void setCurrentIndex(int index) {
      long key = hashKey ^ (0x57c91d97e5a0967aL ^ 0x57c94cd5dfdf9a9fL);
      if (index != this.currentIndex) {
         int previous = this.currentIndex;
         this.currentIndex = index;
         this.rebuildEntries();
         this.updatePages(previous, index);
         // Each page switch starts scrolled to the top.
         this.amountScrolled = 0.0F;
      }
   }

   public int getCurrentIndex() {
      return this.currentIndex;
   }

   /**
    * Sets the enabled flag of Button widgets in the current page's rows only; widgets of other
    * types and of other pages are left alone.
    */
   public void setAllLocked(boolean enabled) {
      Iterator iterator = this.entries.iterator();
      if (debugDisabled) {
         throw null;
      }

      while (iterator.hasNext()) {
         ComponentPair pair = (ComponentPair)iterator.next();
         if (ComponentPair.getFirst(pair) instanceof Button) {
            ((Button)ComponentPair.getFirst(pair)).enabled = enabled;
            if (debugDisabled) {
               throw null;
            }
         }

         if (ComponentPair.getSecond(pair) instanceof Button) {
            ((Button)ComponentPair.getSecond(pair)).enabled = enabled;
            if (debugDisabled) {
               throw null;
            }
         }
      }
   }

   @Override
   public boolean tryPlace(int x, int y, int button) {
      long key = hashKey ^ (0xd91507fff725904aL ^ 0xd9157f905126f1d9L);
      // The inherited result is returned unchanged; the selection only changes when the point maps
      // to a row index of 0 or more.
      boolean result = super.tryPlace(x, y, button);
      int index = this.getSlotIndexAt(x, y);
      if (index >= 0) {
         ComponentPair pair = this.getTile(index);
         if (this.selected != ComponentPair.getLastClicked(pair) && this.selected != null) {
            if (debugDisabled) {
               throw null;
            }

            // the previously selected text field loses focus
            if (this.selected instanceof TextInputField2) {
               if (debugDisabled) {
                  throw null;
               }

               ((TextInputField2)this.selected).setFocused(false);
               if (debugDisabled) {
                  throw null;
               }
            }
         }

         // The row's last clicked widget becomes the selection that keyTyped works on.
         this.selected = ComponentPair.getLastClicked(pair);
      }

      return result;
   }

   private TextInputField2 createTextField(int x, int y, TextSpec spec) {
      // Text fields have a fixed size of 150 by 20 and report to the owner as their listener.
      TextInputField2 field = new TextInputField2(spec.getId(), this.client.fontRenderer, x, y, 150, 20);
      field.setText(spec.getText());
      field.setListener(this.owner);
      field.setVisible(spec.isVisible());
      field.setValidator(spec.getValidator());
      return field;
   }

   @Override
   public int getListWidth() {
      return 400;
   }

   public ShapeRenderer2 getComponent(int id) {
      return (ShapeRenderer2)this.slotMap.get(id);
   }

   private TextListWidget createToggle(int x, int y, ToggleSpec spec, boolean fullWidth) {
      long key = hashKey ^ (0x42a282d6b7ae083aL ^ 0x42a2e74106c955d7L);
      TextListWidget widget;
      if (fullWidth) {
         // A full-width toggle keeps equal margins on both sides: with width 400 and x 45 its
         // width is 400 - 90 = 310.
         widget = new TextListWidget(this.client.fontRenderer, spec.getId(), x, y, this.width - x * 2, 20, -1);
         if (debugDisabled) {
            throw null;
         }
      } else {
         widget = new TextListWidget(this.client.fontRenderer, spec.getId(), x, y, 150, 20, -1);
      }

      widget.visible = spec.isVisible();
      widget.addLine(spec.getText());
      widget.alignLeft();
      return widget;
   }

   @Override
   public int getEntryCount() {
      return this.entries.size();
   }

   public int getPageCount() {
      return this.slots.length;
   }

   /**
    * Only Button, TextInputField2 and TextListWidget have their visibility set; any other widget
    * type is left unchanged.
    */
   private void setComponentFlag(ShapeRenderer2 component, boolean visible) {
      long key = hashKey ^ (0x759e8dde9753084L ^ 0x759c02084fe0a66L);
      if (component instanceof Button) {
         ((Button)component).visible = visible;
         if (debugDisabled) {
            throw null;
         }
         return;
      }

      if (component instanceof TextInputField2) {
         ((TextInputField2)component).setVisible(visible);
         if (debugDisabled) {
            throw null;
         }
         return;
      }

      if (!(component instanceof TextListWidget)) {
         return;
      }

      ((TextListWidget)component).visible = visible;
      if (debugDisabled) {
         throw null;
      }
   }

   /**
    * Hides every widget of the old page, then shows every widget of the new one; null slots are
    * skipped.
    */
   private void updatePages(int oldPage, int newPage) {
      PageEntry[] oldSlots = this.slots[oldPage];
      if (debugDisabled) {
         throw null;
      }

      for (int i = 0; i < oldSlots.length; i++) {
         PageEntry slot = oldSlots[i];
         if (slot == null) {
            continue;
         }

         this.setComponentFlag((ShapeRenderer2)this.slotMap.get(slot.getId()), false);
         if (debugDisabled) {
            throw null;
         }
      }

      PageEntry[] newSlots = this.slots[newPage];
      if (debugDisabled) {
         throw null;
      }

      for (int i = 0; i < newSlots.length; i++) {
         PageEntry slot = newSlots[i];
         if (slot != null) {
            this.setComponentFlag((ShapeRenderer2)this.slotMap.get(slot.getId()), true);
            if (debugDisabled) {
               throw null;
            }
         }
      }
   }

   /**
    * Builds every page's widgets once, at construction.
    */
   private void buildSlots() {
      PageEntry[][] pages = this.slots;
      if (debugDisabled) {
         throw null;
      }

      for (int pageIndex = 0; pageIndex < pages.length; pageIndex++) {
         PageEntry[] page = pages[pageIndex];
         if (debugDisabled) {
            throw null;
         }

         // Steps by two so each pass builds one row; an odd-length page leaves a last row with no
         // right-hand partner.
         for (int i = 0; i < page.length; i += 2) {
            PageEntry first = page[i];
            PageEntry second;
            if (i < page.length - 1) {
               second = page[i + 1];
               if (debugDisabled) {
                  throw null;
               }
            } else {
               second = null;
            }

            // a component without a partner in its row takes the full width
            ShapeRenderer2 firstComponent = this.createComponent(first, 0, second == null);
            // The right column sits 160 pixels to the right of the left one, which leaves a 10
            // pixel gap after a 150 wide widget.
            ShapeRenderer2 secondComponent = this.createComponent(second, 160, first == null);
            ComponentPair pair = new ComponentPair(firstComponent, secondComponent);
            this.entries.add(pair);
            // Specs of unknown type give a null widget and are neither stored by id nor added to
            // textFields.
            if (first != null && firstComponent != null) {
               if (debugDisabled) {
                  throw null;
               }

               this.slotMap.put(first.getId(), firstComponent);
               if (firstComponent instanceof TextInputField2) {
                  if (debugDisabled) {
                     throw null;
                  }

                  this.textFields.add((TextInputField2)firstComponent);
                  if (debugDisabled) {
                     throw null;
                  }
               }
            }

            if (second != null && secondComponent != null) {
               if (debugDisabled) {
                  throw null;
               }

               this.slotMap.put(second.getId(), secondComponent);
               if (secondComponent instanceof TextInputField2) {
                  if (debugDisabled) {
                     throw null;
                  }

                  this.textFields.add((TextInputField2)secondComponent);
                  if (debugDisabled) {
                     throw null;
                  }
               }
            }
         }

         if (debugDisabled) {
            throw null;
         }
      }
   }

   @Override
   protected int getContentHeight() {
      // Adds 32 pixels below the inherited content height.
      return super.getContentHeight() + 32;
   }

   private SliderWidget createCheckbox(int x, int y, ButtonSpec spec) {
      SliderWidget slider = new SliderWidget(this.owner, spec.getId(), x, y, spec.getLabel(), spec.getMin(), spec.getMax(), spec.getValue(), spec.getStep());
      slider.visible = spec.isVisible();
      return slider;
   }

   public ShapeRenderer2 getSelected() {
      return this.selected;
   }

   /**
    * While Flags.isActive() is true, keys are ignored unless a text field is selected.
    */
   public void keyTyped(char typedChar, int keyCode) {
      long key = hashKey ^ (0xf7df032835df0288L ^ 0xf7df7a06fbba7f6aL);
      boolean active = Flags.isActive();
      if (active) {
         if (!(this.selected instanceof TextInputField2)) {
            return;
         }

         if (debugDisabled) {
            throw null;
         }
      }

      TextInputField2 field = (TextInputField2)this.selected;
      // A paste combination skips the normal key path and goes to the clipboard spreading below.
      boolean paste = BaseScreen.isPasteCombo(keyCode);
      if (active && !paste) {
         if (debugDisabled) {
            throw null;
         }

         // Tab moves the focus to the next text field, Shift+Tab to the previous one
         if (keyCode == 15) {
            if (debugDisabled) {
               throw null;
            }

            field.setFocused(false);
            // The search wraps at both ends: with 4 fields, Shift+Tab from index 0 goes to 3 and
            // Tab from 3 goes to 0.
            int index = this.textFields.indexOf(this.selected);
            if (BaseScreen.isShiftKeyDown()) {
               if (index == 0) {
                  index = this.textFields.size() - 1;
               } else {
                  index--;
               }
            } else if (index == this.textFields.size() - 1) {
               index = 0;
            } else {
               index++;
            }

            this.selected = (ShapeRenderer2)this.textFields.get(index);
            field = (TextInputField2)this.selected;
            field.setFocused(true);
            // For example, with bottom 200, yPos 190 and slotHeight 24, fieldBottom is 214 and the
            // list scrolls down by 14.
            int fieldBottom = field.yPos + this.slotHeight;
            int fieldTop = field.yPos;
            // scroll the newly focused field into view
            if (fieldBottom > this.bottom) {
               this.amountScrolled += (float)(fieldBottom - this.bottom);
               return;
            }

            if (fieldTop >= this.top) {
               return;
            }

            this.amountScrolled -= (float)(this.top - fieldTop);
            return;
         }

         // Every other key goes to the selected field itself.
         field.keyTyped(typedChar, keyCode);
         return;
      }

      // pasted text is split on ';' and spread over the text fields, starting at the selected one
      String[] values = BaseScreen.getClipboardString().split(";");
      int startIndex = this.textFields.indexOf(this.selected);
      int index = startIndex;
      // the bounds are only checked before the first value while active
      for (int i = 0; i < values.length || (i == 0 && !active); i++) {
         ((TextInputField2)this.textFields.get(index)).setText(values[i]);
         // While active, the field index wraps to 0 after the last field and the loop stops on
         // coming back to the start field. With 3 fields, field 1 selected and "a;b;c;d", fields
         // 1, 2 and 0 get a, b and c, and d is dropped.
         if (active && index == this.textFields.size() - 1) {
            index = 0;
            if (debugDisabled) {
               throw null;
            }
         } else {
            index++;
            if (debugDisabled) {
               throw null;
            }
         }

         if (index == startIndex) {
            if (active) {
               break;
            }

            if (debugDisabled) {
               throw null;
            }
         }

         if (debugDisabled) {
            throw null;
         }
      }
   }

   private IconButton createIconButton(int x, int y, IconSpec spec) {
      // Icon buttons report to the owner and take their visibility from the spec.
      IconButton button = new IconButton(this.owner, spec.getId(), x, y, spec.getLabel(), spec.getIcon());
      button.visible = spec.isVisible();
      return button;
   }

   public void previous() {
      long key = hashKey ^ (0x224789cc89737286L ^ 0x2247cdb60df862e5L);
      // Stays on the first page instead of moving before it.
      if (this.currentIndex <= 0) {
         return;
      }
      this.setCurrentIndex(this.currentIndex - 1);
      if (debugDisabled) {
         throw null;
      }
   }

   @Override
   public ComponentPair getTile(int index) {
      // Row index refers to the current page's rows, not to all pages.
      return (ComponentPair)this.entries.get(index);
   }

   /**
    * Chooses the widget by spec type; the left column starts at width / 2 - 155, so with width 400
    * it is at x 45 and the right column at x 205. The y passed is always 0.
    */
   private ShapeRenderer2 createComponent(PageEntry slot, int xOffset, boolean fullWidth) {
      long key = hashKey ^ (0x5d065971881532adL ^ 0x5d06384966f7deecL);
      ShapeRenderer2 component;
      if (slot instanceof ButtonSpec) {
         component = this.createCheckbox(this.width / 2 - 155 + xOffset, 0, (ButtonSpec)slot);
         if (debugDisabled) {
            throw null;
         }
         return component;
      }

      if (slot instanceof IconSpec) {
         component = this.createIconButton(this.width / 2 - 155 + xOffset, 0, (IconSpec)slot);
         if (debugDisabled) {
            throw null;
         }
         return component;
      }

      if (slot instanceof TextSpec) {
         component = this.createTextField(this.width / 2 - 155 + xOffset, 0, (TextSpec)slot);
         if (debugDisabled) {
            throw null;
         }
         return component;
      }

      if (slot instanceof ToggleSpec) {
         component = this.createToggle(this.width / 2 - 155 + xOffset, 0, (ToggleSpec)slot, fullWidth);
         if (debugDisabled) {
            throw null;
         }
         return component;
      }

      // Any other spec type, and a null slot, yield no widget.
      return null;
   }
}
