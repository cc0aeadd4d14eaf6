/*
 * Wraps another Screen and forwards lifecycle, input and rendering calls to it, giving it this
 * screen's button list and font through entry and text helpers. Some handlers call the delegate
 * and then the BaseScreen version; render, key presses, mouse release, confirmResult and onEvent
 * go only to the delegate. Entries are stored as Buttons taken from TextButtons, and clicks and
 * value reads unwrap them as DelegatingControl.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListScreenWrapper extends BaseScreen {
   /**
    * Set once in the constructor; every forwarded call goes to this screen.
    */
   private Screen delegate;
   
   public void addEntry(TextButton entry) {
      this.buttons.add(entry.getButton());
   }

   @Override
   public void onMouseReleased(int mouseX, int mouseY, int state) {
      this.delegate.mouseReleased(mouseX, mouseY, state);
   }

   public int indexOf(String text) {
      // Returns the pixel width of the text in this screen's font, not a list position.
      return this.font.getStringWidth(text);
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      this.delegate.render(mouseX, mouseY, partialTicks);
   }

   /**
    * Every button in the list must be a DelegatingControl, or the cast throws ClassCastException;
    * the result keeps the list order.
    */
   public List getEntryValues() {
      List values = Lists.newArrayListWithExpectedSize(this.buttons.size());
      Iterator iterator = this.buttons.iterator();

      while(iterator.hasNext()) {
         Button button = (Button)iterator.next();
         DelegatingControl control = (DelegatingControl) button;
         values.add(control.getDelegate());
      }

      return values;
   }

   public ListScreenWrapper(Screen delegate) {
      this.delegate = delegate;
      // Replaces the inherited list with a synchronized one so entry add, remove and clear calls
      // lock on the list; iteration in getEntryValues still runs unlocked.
      this.buttons = Collections.synchronizedList(Lists.newArrayList());
   }

   @Override
   public void confirmResult(boolean result, int id) {
      this.delegate.confirmResult(result, id);
   }

   public int getSpacing() {
      return this.font.fontHeight;
   }

   @Override
   public void load() throws IOException {
      // The delegate lays out first so the base load runs after that.
      this.delegate.layout();
      super.load();
   }

   @Override
   public void onRemoved() {
      this.delegate.removed();
      super.onRemoved();
   }

   public void removeEntry(TextButton entry) {
      this.buttons.remove(entry.getButton());
   }

   @Override
   public void onMouseDragged(int x1, int y1, int x2, int y2, int button, int extra) {
      this.delegate.mouseDragged(x1, y1, x2, y2, button, extra);
      super.onMouseDragged(x1, y1, x2, y2, button, extra);
   }

   @Override
   final public void onButtonClicked(Button button) throws IOException {
      // Final so subclasses cannot change the unwrapping; the delegate receives the wrapped
      // control, not the Button, and a non-DelegatingControl button throws ClassCastException.
      this.delegate.buttonClicked(((DelegatingControl) button).getDelegate());
   }

   public void drawStringAt(String text, int x, int y, int color) {
      super.drawLabel(this.font, text, x, y, color);
   }
   
   @Override
   public void onMouseClicked(int mouseX, int mouseY, int button) throws IOException {
      this.delegate.mouseClicked(mouseX, mouseY, button);
      super.onMouseClicked(mouseX, mouseY, button);
   }

   public void drawTextFloat(String text, int x, int y, int color) {
      // Only x is widened to float; y is passed as given.
      super.drawCenteredLabel(this.font, text, (float)x, y, color);
   }

   public void drawText(String text, int x, int y, int color) {
      this.font.drawString(text, (float)x, (float)y, color);
   }

   @Override
   public void onMouseEvent() throws IOException {
      this.delegate.mouseEvent();
      super.onMouseEvent();
   }

   @Override
   public void onKeyPressed(char typedChar, int keyCode) throws IOException {
      this.delegate.keyPressed(typedChar, keyCode);
   }

   public void clearEntries() {
      this.buttons.clear();
   }

   @Override
   public void init() {
      this.delegate.init();
      super.init();
   }

   @Override
   public void tick() {
      this.delegate.tick();
      super.tick();
   }

   public Screen getDelegate() {
      return this.delegate;
   }

   public List getEntries(String text, int width) {
      // Wraps the text to the given pixel width using this screen's font.
      return this.font.splitLines(text, width);
   }

   @Override
   public void onEvent(int mouseX, int mouseY, int button, long time) {
      this.delegate.onEvent(mouseX, mouseY, button, time);
   }
}
