/*
 * Draws a color picker for an HsbColor setting and edits it from mouse input. onPress decides what
 * a press hits: while collapsed, a press on the swatch expands the picker; while expanded, it arms
 * the saturation/brightness field, the hue strip or the alpha bar, or collapses the picker. onMove
 * draws the picker at the mouse coordinates and, while a region is armed, writes the matching
 * values back to the setting. onPress rebuilds its hit boxes from the posX and posY that onMove
 * stores.
 */
package flashy;

import java.awt.Color;

public class ColorPickerWidget extends ColorPickerBase {
   /**
    * Set only when the setting is an HsbColor; every read and write of the color goes through it.
    */
   private HsbColor picker;
   /**
    * True while the picker is expanded; it also selects the height, 115 expanded versus 10
    * collapsed.
    */
   private boolean dragging;
   /**
    * Armed-region flags. onPress sets one per press, and onMove clears all three when the picker
    * is collapsed or the handler is open.
    */
   private boolean hueActive;
   private boolean satActive;
   private boolean brightActive;

   public ColorPickerWidget(Panel2 parent, Setting val, double posX, double posY, double width, double height) {
      super(parent, val, posX, posY, width, height);
      if (val instanceof HsbColor) {
         this.picker = (HsbColor)val;
      }

      this.hueActive = false;
      this.satActive = false;
      this.brightActive = false;
   }

   @Override
   public void onMove(double mouseX, double mouseY) {
      // Stored relative to the handler so that onPress can rebuild the same x as handler.getX() +
      // posX + 80.
      this.posX = mouseX - this.handler.getX();
      this.posY = mouseY - this.handler.getY();
      double x = mouseX + 80.0;
      double y = mouseY + 2.0;
      double width = 115.0;
      double height = (double)(this.dragging ? 115 : 10);
      // While the handler reports open, nothing is drawn and any armed region is released.
      if (this.handler.isOpen()) {
         this.hueActive = false;
         this.satActive = false;
         this.brightActive = false;
         return;
      }

      FontRegistry.font14pt10.drawString(
         this.getModel().getName(),
         mouseX + 6.0,
         mouseY + this.height / 2.0 - 5.5,
         this.handler.toColorScaled(255, 255, 255)
      );
      if (!this.dragging) {
         // collapsed: only the preview swatch is drawn
         ShapeRenderer.drawRect(
            x + 51.0, y + 2.0, x + width - 51.0, y + height - 2.0, ((Color)this.picker.getValue()).getRGB()
         );
         this.hueActive = false;
         this.satActive = false;
         this.brightActive = false;
         return;
      }

      ShapeRenderer.drawRect(
         x + 1.0, y + 1.0, x + width - 1.0, y + height - 1.0, new Color(24, 24, 24).getRGB()
      );

      float step = 0.01F;

      // saturation/brightness field, one column per saturation step
      for (int l = 0; l < 100; l++) {
         ShapeRenderer.drawGradientRect(
            x + 2.0 + l,
            y + 2.0,
            x + 3.0 + l,
            y + height - 14.0,
            Color.getHSBColor(this.picker.getHue(), (float)l * step, 1.0F).getRGB(),
            this.handler.toColorScaled(255, 255, 255)
         );

         for (int j = 0; j < 100; j++) {
            // While satActive is set, the cell under the mouse sets saturation to l*0.01 and
            // brightness to j*0.01; for example, column 40 and row 70 give 0.40 and 0.70.
            if (this.satActive && this.handler.isMouseInside(x + 2.0 + l, x + 4.0 + l, y + height - 13.0 - j, y + height - 15.0 - j)) {
               this.picker.setSaturation((float)l * step);
               this.picker.setBrightness((float)j * step);
            }
         }
      }

      // marker at the current saturation/brightness
      for (int l = 0; l < 100; l++) {
         for (int j = 0; j < 100; j++) {
            // Every cell within 0.025 of both current values gets a dark overlay, so the marker is
            // a block about five cells wide.
            if (Math.abs((float)l * step - this.picker.getSaturation()) < 0.025
               && Math.abs((float)j * step - this.picker.getBrightness()) < 0.025) {
               ShapeRenderer.drawRect(
                  x + 2.0 + l,
                  y + height - 14.0 - (double)j,
                  x + 3.0 + l,
                  y + height - 15.0 - (double)j,
                  this.handler.toColor(0, 0, 0, 200)
               );
            }
         }
      }

      if (this.hueActive) {
         // The hue range is 115 - 17 = 98. The offset is clamped to 0..98 and divided by that
         // range, so an offset of 49 yields hue 0.5.
         double range = height - 17.0;
         double offset = this.handler.getMouseY() - y + 2.0;
         if (offset < 0.0) {
            offset = 0.0;
         } else if (offset > range) {
            offset = range;
         }

         this.picker.setHue((float)(1.0 / range * offset));
      }

      int i = 0;

      while (i < 100) {
         ShapeRenderer.drawRect(
            x + width - 11.0, y + 2.0 + i, x + width - 2.0, y + 3.0 + i, Color.getHSBColor((float)i * step, 1.0F, 1.0F).getRGB()
         );
         // The 100 strip rows cover hue 0 to 0.99; rows within 0.025 of the current hue are
         // darkened to mark it.
         if (Math.abs((float)i * step - this.picker.getHue()) <= 0.025) {
            ShapeRenderer.drawRect(
               x + width - 11.0,
               y + 2.0 + i,
               x + width - 2.0,
               y + 3.0 + i,
               this.handler.toColor(0, 0, 0, 200)
            );
         }

         i++;
      }

      // alpha slider
      ShapeRenderer.drawRect(
         x + 2.0, y + height - 12.0, x + width - 2.0, y + height - 2.0, this.handler.toColor(40, 40, 40, 255)
      );
      ShapeRenderer.drawRect(
         x + 2.5, y + height - 11.5, x + width - 2.5, y + height - 2.5, ((Color)this.picker.value).getRGB()
      );
      // Alpha maps the 111-pixel bar onto 0..255. An offset of 55.5 gives 127.5, which is
      // truncated to 127; the knob position reverses that mapping.
      double barWidth = width - 4.0;
      if (this.brightActive) {
         double offset = this.handler.getMouseX() - x + 2.0;
         if (offset < 0.0) {
            offset = 0.0;
         } else if (offset > barWidth) {
            offset = barWidth;
         }

         this.picker.setAlpha(RandomUtil.clamp(255.0 / barWidth * offset, 0.0, 255.0).intValue());
      }

      double knob = this.picker.getAlpha() / 255.0 * barWidth;
      ShapeRenderer.drawRect(
         x + knob + 1.0,
         y + height - 11.5,
         x + knob + 2.0,
         y + height - 2.5,
         this.handler.toColor(0, 0, 0, 200)
      );
   }

   @Override
   public boolean onPress(int button) {
      double x = this.handler.getX() + this.posX + 80.0;
      double y = this.handler.getY() + this.posY + 2.0;
      double width = 115.0;
      double height = (double)(this.dragging ? 115 : 10);
      if (!this.dragging) {
         // While collapsed, only a 40-pixel strip centred on the swatch expands the picker; a
         // press anywhere else is not consumed.
         if (!this.handler.isMouseInside(x + width / 2.0 - 20.0, x + width / 2.0 + 20.0, y + 1.0, y + height - 1.0)) {
            return false;
         }

         this.dragging = true;
         return true;
      } else if (this.handler.isMouseInside(x + 2.0, x + 102.0, y + 2.0, y + height - 15.0)) {
         this.satActive = true;
         return true;
      } else if (this.handler.isMouseInside(x + width - 11.0, x + width - 2.0, y + 2.0, y + 4.0 + 100.0)) {
         this.hueActive = true;
         return true;
      } else if (this.handler.isMouseInside(x + 2.0, x + width - 2.0, y + height - 15.0, y + height - 2.0)) {
         this.brightActive = true;
         return true;
      } else {
         this.dragging = false;
         this.hueActive = false;
         this.satActive = false;
         this.brightActive = false;
         return true;
      }
   }

   @Override
   public void initGui() {
      this.hueActive = false;
      this.satActive = false;
      this.brightActive = false;
   }

   @Override
   public void init2() {
      // Unlike initGui, this also collapses the picker.
      this.dragging = false;
      this.hueActive = false;
      this.satActive = false;
      this.brightActive = false;
   }

   public boolean isDragging() {
      return this.dragging;
   }
}
