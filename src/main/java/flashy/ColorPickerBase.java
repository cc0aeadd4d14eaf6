/*
 * Abstract base for color-picker elements. It keeps the Setting given at construction, exposed by
 * getModel, and ignores key presses and button presses by returning false, leaving onMove to
 * subclasses.
 */
package flashy;

public abstract class ColorPickerBase extends Element {
   private Setting model;

   @Override
   public boolean onKeyPressed(char key, int keyCode) {
      return false;
   }

   public Setting getModel() {
      return this.model;
   }

   @Override
   public abstract void onMove(double mouseX, double mouseY);

   public ColorPickerBase(Panel2 handler, Setting model, double posX, double posY, double width, double height) {
      super(handler, posX, posY, width, height);
      this.model = model;
   }

   @Override
   public boolean onPress(int button) {
      return false;
   }
}
