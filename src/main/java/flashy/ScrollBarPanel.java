/*
 * Draws a scrollable slot list whose layout and row behaviour come from a PanelView, mapping each
 * AbstractSlot callback onto a model method. render records the mouse position, lets the model
 * reset, draws the rows through the inherited header and selection methods, covers the areas above
 * and below the list, then draws a scrollbar from the list height, the model's maximum scroll and
 * the current scroll amount. GL state changed for the scrollbar is restored at the end.
 */
package flashy;

public class ScrollBarPanel extends AbstractSlot {
   public int getWidth() {
      return this.width;
   }

   public ScrollBarPanel(PanelView model, int left, int top, int width, int height, int slotHeight) {
      super(GameClient2.getInstance(), left, top, width, height, slotHeight);
      this.model = model;
   }

   @Override
   protected int getScrollTop() {
      // The model's value is used as the scrollbar's left x in render.
      return model.getCenterX();
   }

   public int getHeight() {
      return this.height;
   }
   
   private final PanelView model;

   @Override
   protected int getMaxScroll() {
      // Used in render as the total content height in the thumb-size division.
      return model.getFlags();
   }

   @Override
   protected boolean canScrollTo(int index) {
      return this.model.isEnabled(index);
   }

   @Override
   protected void updateSlider(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {
      this.model.draw(index, x, y, slotHeight, mouseX, mouseY);
   }

   @Override
   protected int getScrollPos() {
      return this.model.getMargin();
   }

   @Override
   protected void resetScroll() {
      this.model.onReset();
   }

   @Override
   protected void onSelect(int index, boolean doubleClick, int mouseX, int mouseY) {
      this.model.onFlagsChanged(index, doubleClick, mouseX, mouseY);
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      if (!this.visible) {
         return;
      }
      // Stored so getMouseY and inherited code can read the latest position.
      this.mouseX = mouseX;
      this.mouseY = mouseY;
      this.resetScroll();
      int barLeft = this.getScrollTop();
      // The bar is always 6 pixels wide.
      int barRight = barLeft + 6;
      this.drawBackground();
      GlStateManager.disableLighting();
      GlStateManager.disableFog();
      RenderManager renderManager = RenderManager.getInstance();
      VertexBuilder builder = renderManager.getState();
      // Centers the list width within the panel and indents rows by 2 pixels.
      int rowLeft = this.left + this.width / 2 - this.getListWidth() / 2 + 2;
      // Rows move up as amountScrolled grows, starting 4 pixels below the top edge.
      int rowTop = this.top + 4 - (int) this.amountScrolled;
      if (this.hasHeader) {
         this.drawListHeader(rowLeft, rowTop, renderManager);
      }
      this.drawSelectionBox(rowLeft, rowTop, mouseX, mouseY);
      GlStateManager.disableDepth();
      // Covers rows scrolled past the top and bottom edges by drawing over those strips after the
      // rows.
      this.overlayBackground(0, this.top, 255, 255);
      this.overlayBackground(this.bottom, this.height, 255, 255);
      GlStateManager.enableBlend();
      GlStateManager.blendFuncSeparate(770, 771, 0, 1);
      GlStateManager.disableAlpha();
      GlStateManager.shadeModel(7425);
      GlStateManager.disableTexture();
      int scrollRange = this.getScrollRange();
      if (scrollRange > 0) {
         // Thumb height scales with visible height over content height, clamped to [32, visible -
         // 8]; with top 32, bottom 232 and max scroll 800, 200 * 200 / 800 = 50.
         int barHeight = FastMath.clampInt((this.bottom - this.top) * (this.bottom - this.top) / this.getMaxScroll(), 32, this.bottom - this.top - 8);
         // Maps scroll onto the free track; with amountScrolled 300, scroll range 600 and thumb
         // 50, 300 * 150 / 600 + 32 = 107. The amount is truncated to int before multiplying.
         int barTop = (int) this.amountScrolled * (this.bottom - this.top - barHeight) / scrollRange + this.top;
         if (barTop < this.top) {
            barTop = this.top;
         }

         // scrollbar track
         builder.initialize(7, VertexFormats.POSITION_TEX_COLOR);
         builder.putPosition(barLeft, this.bottom, 0.0D).putScaledTexCoords(0.0D, 1.0D).putColor(0, 0, 0, 255).nextVertex();
         builder.putPosition(barRight, this.bottom, 0.0D).putScaledTexCoords(1.0D, 1.0D).putColor(0, 0, 0, 255).nextVertex();
         builder.putPosition(barRight, this.top, 0.0D).putScaledTexCoords(1.0D, 0.0D).putColor(0, 0, 0, 255).nextVertex();
         builder.putPosition(barLeft, this.top, 0.0D).putScaledTexCoords(0.0D, 0.0D).putColor(0, 0, 0, 255).nextVertex();
         // Each shape is four vertices built into the shared builder and drawn at once, so the
         // builder is free for the next one.
         renderManager.renderFrame();

         // scrollbar thumb
         builder.initialize(7, VertexFormats.POSITION_TEX_COLOR);
         builder.putPosition(barLeft, barTop + barHeight, 0.0D).putScaledTexCoords(0.0D, 1.0D).putColor(128, 128, 128, 255).nextVertex();
         builder.putPosition(barRight, barTop + barHeight, 0.0D).putScaledTexCoords(1.0D, 1.0D).putColor(128, 128, 128, 255).nextVertex();
         builder.putPosition(barRight, barTop, 0.0D).putScaledTexCoords(1.0D, 0.0D).putColor(128, 128, 128, 255).nextVertex();
         builder.putPosition(barLeft, barTop, 0.0D).putScaledTexCoords(0.0D, 0.0D).putColor(128, 128, 128, 255).nextVertex();
         renderManager.renderFrame();

         // thumb highlight
         builder.initialize(7, VertexFormats.POSITION_TEX_COLOR);
         // Inset one pixel on the right and bottom, so the gray thumb shows as a darker edge
         // around the lighter face.
         builder.putPosition(barLeft, barTop + barHeight - 1, 0.0D).putScaledTexCoords(0.0D, 1.0D).putColor(192, 192, 192, 255).nextVertex();
         builder.putPosition(barRight - 1, barTop + barHeight - 1, 0.0D).putScaledTexCoords(1.0D, 1.0D).putColor(192, 192, 192, 255).nextVertex();
         builder.putPosition(barRight - 1, barTop, 0.0D).putScaledTexCoords(1.0D, 0.0D).putColor(192, 192, 192, 255).nextVertex();
         builder.putPosition(barLeft, barTop, 0.0D).putScaledTexCoords(0.0D, 0.0D).putColor(192, 192, 192, 255).nextVertex();
         renderManager.renderFrame();
      }

      this.renderDecorations(mouseX, mouseY);
      // Reverses the texture, shading, alpha and blend changes made for the scrollbar so later
      // drawing starts from the prior state.
      GlStateManager.enableTexture();
      GlStateManager.shadeModel(7424);
      GlStateManager.enableAlpha();
      GlStateManager.disableBlend();
   }

   /**
    * Returns the value recorded at the last visible render, not a live reading.
    */
   public int getMouseY() {
      return this.mouseY;
   }
}
