/*
 * Holds a visibility flag and an array of SpriteDisplay elements, and draws the elements in order
 * when the list is visible.
 */
package flashy;

public class RenderList {
   private boolean visible = false;
   private SpriteDisplay[] elements = new SpriteDisplay[0];

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void addElement(SpriteDisplay element) {
      // Each add replaces the array with the one GameContext.append returns.
      this.elements = (SpriteDisplay[])((SpriteDisplay[])GameContext.append(this.elements, element));
   }

   /**
    * Returns the internal array itself.
    */
   public SpriteDisplay[] getElements() {
      return this.elements;
   }

   public void render(BipedModel model, SkinnedPlayer player, float partialTicks, float scale) {
      boolean active = !Flags.isActive();
      int index;
      if (active) {
         // with the flag set the visibility check is skipped and the first element is drawn unchecked
         index = this.visible ? 1 : 0;
         this.elements[index].render(model, player, partialTicks, scale);
         ++index;
      } else {
         // A hidden list draws nothing; ConfigLoader sets it visible before storing it.
         if (!this.visible) {
            return;
         }

         index = 0;
      }

      while (index < this.elements.length) {
         this.elements[index].render(model, player, partialTicks, scale);
         ++index;
      }
   }

   public boolean isVisible() {
      return this.visible;
   }
}
