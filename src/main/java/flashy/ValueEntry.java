/*
 * A text field that draws a dark box with its text and, while active, a thin cursor bar after the
 * text. onActivate always turns the field inactive again.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ValueEntry
extends TextField {
   
   private static final long cipherKey =
                CachedNode.combine(
                            0x656D16E0B6E5D450L ^ 0xCA25E7902DC08363L,
                            0xE9E3687EBC49F0FDL ^ 0xD36F7F24695D9804L,
                            MethodHandles.lookup().lookupClass())
                      .findNext(0xC73153F32F38FF47L ^ 0xC7319527CB3BD760L);
   public static boolean assertionsDisabled;
   
   @Override
   public void onActivate() {
      // Setting active to false means the cursor bar is not drawn until something else sets active
      // again.
      this.active = false;
   }
   
   @Override
   public void onMove(double cursorX, double cursorY) {
      long key = cipherKey ^ (0x3704DE8E0D01E78BL ^ 0x370483FF8C0524B8L);
      boolean flag =
                FlowGuard.isSuppressed();
      
      // Stores the position relative to the handler, while the box itself is drawn 30 below the
      // given y.
      this.posX = cursorX - this.handler.getX();
      this.posY = cursorY - this.handler.getY();
      
      double left = cursorX;
      double top = cursorY + 30.0;
      double right = cursorX + this.width;
      double bottom = cursorY + this.height + 30.0;
      int color = this.handler.toColor(0x23, 0x23, 0x23);
      
      // When suppressed, the text and cursor are skipped, and the final drawRect draws only the
      // box with its first coordinates and colour.
      if (!flag) {
         ShapeRenderer.drawRect(
               left, top,
               right, bottom,
               color
         );
         
         FontRegistry.font12pt9.drawString(
               this.getText(),
               cursorX + 2.0,
               cursorY + 33.0,
               this.handler.toColor(0xC8, 0xC8, 0xC8)
         );
         
         // An inactive field returns here so the box is not drawn a second time.
         if (!this.active) return;
         
         if (assertionsDisabled) throw null;
         // cursor line behind the text
         left = cursorX + 2.0 + 
                     FontRegistry.font12pt9.getWidth(this.getText());
         top = cursorY + 37.0;
         // Appending 2 to the text adds the character "2", so the bar is as wide as that one glyph
         // and 0.5 high.
         right = cursorX + 2.0 + FontRegistry.font12pt9.getWidth(
               this.getText() + 2
         );
         bottom = cursorY + 37.5;
         color = this.handler.toColor(0xE6, 0xE6, 0xE6);
         if (assertionsDisabled) throw null;
      }
      
      // This call draws the cursor bar when the field is active, or the box alone when drawing is
      // suppressed.
      ShapeRenderer.drawRect(
            left,
            top,
            right,
            bottom,
            color
      );
   }
   
   

   public ValueEntry(
         Panel2 _handler,
         ColorTextRenderer _renderer,
         double _x,
         double _y,
         double _width,
         double _height) {
      super(
            _handler,
            _renderer,
            _x,
            _y,
            _width,
            _height
      );
   }
   
}
