/*
 * Draws one row of the scrollable list and places it from the position the list passes in. The
 * background colour comes from the condition supplied at construction, and the click action goes
 * up to the ActionButton parent. The row also shows the option's name and a star when the option
 * is marked.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;

public class SelectableEntry
extends ActionButton {

   public static boolean assertionsDisabled;
   /**
    * Tells whether this row is currently highlighted; the list supplies a check against its own
    * selection.
    */
   private Validator2 condition;
   public Option option;
   private static final long cipherKey =
                CachedNode.combine(
                            0x1452D6AA031D304FL ^ 0xB0B299DA88EAE7F3L,
                            0x2A237565BF437472L ^ 0xDECD15B8985FFAA0L,
                            MethodHandles.lookup().lookupClass())
                      .findNext(0x22AD3A1A90FBD564L ^ 0x22ADBB157D49A8FBL);


   @Override
   public void onMove(double cursorX, double cursorY) {
      long key = cipherKey ^ (0xF0B55FBA7DDDD317L ^ 0xF0B571CAB8B83841L);
      
      // Stores the position relative to the handler, with posY shifted by 30 to match where the
      // row is drawn.
      posX = cursorX - this.handler.getX();
      this.posY = cursorY - this.handler.getY() + 30.0;
      
      boolean enabled = FlowGuard.isEnabled();
      
      double top = cursorY + 28.0;
      double right = cursorX + this.width;
      double bottom = cursorY + 28.0 + height;
      // without the guard the raw check result (0 or 1) is used as the colour
      int color = this.condition.check() ? 1 : 0;
      
      // With the guard enabled, a false check gives an opaque dark grey and a true check gives a
      // translucent blue.
      if (enabled && color == 0) {
         color = new Color(0x19, 0x19, 0x19, 0xFF).getRGB();
      } else {
         if (enabled) {
            if (assertionsDisabled) throw null;
            color = new Color(0x00, 0xBE, 0xFF, 0x78).getRGB();
            if (assertionsDisabled) throw null;
         }
         if (assertionsDisabled) throw null;
      }
      
      ShapeRenderer.drawRect(
            cursorX,
            top,
            right,
            bottom,
            color
      );
      
      // Without the guard, only the rectangle is drawn, with no star or name.
      if (!enabled) return;
      
      if (this.option.isMarked()) {
         if (assertionsDisabled) throw null;
         FontRegistry.font24pt22.drawString(
               "*",
               cursorX + 2.0,
               cursorY + 4.0,
               new Color(0xFF, 0xFF, 0xFF).getRGB()
         );
         if (assertionsDisabled) throw null;
      }
      
      // The name is centred on the row's horizontal middle.
      FontRegistry.font16pt11.drawCenteredString(
            this.option.getName(),
            (float)(cursorX + this.width / 2.0),
            (float)(cursorY + 30.0),
            new Color(0xDC, 0xDC, 0xDC, 0xFF).getRGB()
      );
   }
   
   
   public SelectableEntry(
         Panel2 _handler,
         Option _option,
         double _x,
         double _y,
         double _width,
         double _height,
         Action _action,
         Validator2 _condition) {
   super(
         _handler,
         _x,
         _y,
         _width,
         _height,
         _action);
   // The option is kept public so callers can read which option the row stands for.
   this.option = _option;
   this.condition = _condition;
}
}
