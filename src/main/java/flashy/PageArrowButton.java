/*
 * Draws one arrow button of a paged list by copying a sprite from the background texture that
 * PagedListScreen exposes. The sprite column follows the button's state and the row follows its
 * direction.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class PageArrowButton extends Button {

   private final boolean isUp;

   private static final long key = ClassKeys.forClass(0x18a001dd8f1cd7a8L ^ 0xbc51adf0ddcb780bL,
         0xc4950659888e71b4L ^ 0xc88e278b14f098e2L, MethodHandles.lookup().lookupClass())
         .derive(0x72e3767b235eb566L ^ 0x72e312fde4f7f084L);

   public PageArrowButton(int id, int x, int y, boolean isUp) {
      super(id, x, y, 12, 19, "");
      this.isUp = isUp;
   }

   @Override
   public void draw(GameClient2 mcIn, int mouseX, int mouseY) {
      if(this.visible) {
         mcIn.getTextureManager().register(PagedListScreen.getBackgroundTexture());
         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
         boolean hovered = !(mouseX < this.x || mouseY < this.y || mouseX >= this.x + this.width || mouseY >= this.y + this.height);
         // The source x starts at 176 and moves right by one width when hovered or by two when
         // disabled. With a width of 12, that gives 188 for hovered and 200 for disabled.
         int j = 176;
         int k = 0;

         if(!this.enabled) {
            j += this.width * 2;
         } else if(hovered) {
            j += this.width;
         }

         // A down arrow reads the sprite row one button height below the up arrow.
         if(!this.isUp) {
            k += this.height;
         }

         this.drawTexturedRegion(this.x, this.y, j, k, this.width, this.height);
      }
   }

}
