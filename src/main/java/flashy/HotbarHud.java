/*
 * Draws a fading nine-slot hotbar overlay and a centred label for the selected entry, driven by a
 * HotbarState that exists only while the bar is shown. Calls to refresh, selectSlot and scrollSlot
 * stamp lastTick, and fadeProgress turns the time since that stamp into an opacity. render,
 * drawItems and drawSlot apply that opacity, and it also slides the bar down as it fades. Once the
 * opacity reaches zero, render closes the state, and the onPress callback clears it so that
 * isActive becomes false. The static initializer decrypts a string table that supplies both
 * texture locations.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HotbarHud extends ShapeRenderer2 implements PressListener {

   /**
    * Null whenever the bar is hidden, which isActive, render and renderLabel test; scrollSlot
    * dereferences it without a check, so it needs an active bar.
    */
   private HotbarState slots;
   /**
    * Time of the last interaction and the basis of fadeProgress; onPress resets it to 0, which
    * pins the opacity at 0.
    */
   private long lastTick;
   private final GameClient2 host;

   private static final ResourceLocation iconTexture;
   public static final ResourceLocation barTexture;

   public HotbarHud(GameClient2 x) {
      this.host = x;
   }

   public boolean isActive() {
      return this.slots != null;
   }

   public void renderLabel(ScaleFactors resolution) {
      final int alpha = (int) (this.fadeProgress() * 255F);
      if (alpha <= 3 || this.slots == null) {
         return;
      }
      final HotbarEntry renderItemStack = this.slots.getSelected();
      // Uses the selected entry's label, or the title of the current page when nothing is
      // selected.
      final String label = renderItemStack != HotbarState.EMPTY
         ? renderItemStack.getLabel().getText()
         : this.slots.getCurrent().getTitle().getText();
      if (label != null) {
         // Centres the text horizontally and places it 35 units above the bottom of the scaled
         // screen.
         final int x = (ScaleFactors.getBaseX() - this.host.fontRenderer.getStringWidth(label)) / 2;
         final int y = ScaleFactors.getBaseY() - 35;
         GlStateManager.pushMatrix();
         GlStateManager.enableBlend();
         GlStateManager.blendFuncSeparate(0x0302, 0x0303, 1, 0);
         this.host.fontRenderer.drawString(label, (float) x, (float) y, 0x00FFFFFF + (alpha << 24));
         GlStateManager.disableBlend();
         GlStateManager.popMatrix();
      }
   }

   private void drawSlot(int slotIndex, int xPos, float yPos, float alpha, HotbarEntry b) {
      final boolean flag = Flags.isEnabled();
      this.host.getTextureManager().register(HotbarHud.barTexture);

      if (b != HotbarState.EMPTY) {
         int i = (int) (alpha * 255F);
         GlStateManager.pushMatrix();
         if (!flag) {
            GlStateManager.translate(xPos, yPos, 0.0F);
         }
         // In the normal case, active entries are drawn at full brightness and inactive ones at
         // 0.25.
         final float j = flag ? xPos : b.isActive() ? 1.0F : 0.25F;
         GlStateManager.color(j, j, j, alpha);
         b.renderX(j, i);
         GlStateManager.popMatrix();

         // Reads the key bound to this slot index, so slotIndex must be a valid index into
         // hotbarKeys.
         final String s = String.valueOf(ActionController.getKeyName(this.host.settings.hotbarKeys[slotIndex].getKeyCode()));
         // The key name is right-aligned inside the 19-wide slot, 2 units from its edge, and is
         // drawn only for active entries that are visibly opaque.
         if (!flag && i > 3) {
            if (b.isActive()) {
               this.host.fontRenderer.drawString(
                  s,
                  xPos + 19 - 2 - this.host.fontRenderer.getStringWidth(s),
                  yPos + 6.0F + 3.0F,
                  0x00FFFFFF + (i << 24)
               );
            }
         }
      }
   }

   protected void drawItems(
      ScaleFactors scaledresolution,
      float slotAlpha,
      int startPos,
      float startY,
      EntryPage windowElements
   ) {
      GlStateManager.enableRescaleNormal();
      GlStateManager.enableBlend();
      GlStateManager.blendFuncSeparate(0x0302, 0x0303, 1, 0);
      GlStateManager.color(1F, 1F, 1F, slotAlpha);
      this.host.getTextureManager().register(HotbarHud.iconTexture);
      // The 182-wide bar background is centred on startPos, so it starts 91 units to its left.
      this.drawTexturedModal(startPos - 91, startY, 0, 0, 182, 22);

      if (windowElements.getStartIndex() >= 0) {
         // The 24×22 highlight sits one unit left of and above the slot at getStartIndex, which is
         // 20 units per slot; a negative index means no highlight is drawn.
         this.drawTexturedModal(
            (startPos - 91 - 1) + windowElements.getStartIndex() * 20,
            startY - 1F,
            0,
            22,
            24,
            22
         );
      }

      DrawBatch.begin();
      int u = 0;
      // Slot u sits at the screen centre minus 88 plus 20·u, so slot 0 is at −88 and slot 8 at
      // +72, inside the background.
      while (u < 9) {
         this.drawSlot(
            u,
            (ScaleFactors.getBaseX() / 2 - 90) + u * 20 + 2,
            startY + 3F,
            slotAlpha,
            windowElements.getRenderable(u)
         );
         ++u;
      }

      DrawBatch.end();
      GlStateManager.disableRescaleNormal();
      GlStateManager.disableBlend();
   }

   public void render(ScaleFactors scaledresolution, float partialTicks) {
      if (this.slots == null) {
         return;
      }

      final float slotAlpha = this.fadeProgress();
      // A fully faded bar closes its state instead of drawing it.
      if (slotAlpha <= 0F) {
         this.slots.close();
         return;
      }
      final int l = ScaleFactors.getBaseX() / 2;
      final float ll = zLevel;
      // Pushes the bar behind other GUI geometry, and restores zLevel afterwards so later drawing
      // is unaffected.
      zLevel = -90F;
      // The y position rises 22 units as the opacity goes from 0 to 1, so a fading bar slides off
      // the bottom of the screen.
      this.drawItems(scaledresolution, slotAlpha, l, (ScaleFactors.getBaseY() - 22F * slotAlpha), this.slots.getSlots());
      zLevel = ll;
   }

   public void refresh() {
      this.lastTick = GameClient2.getSystemTime();
      if (this.isActive()) {
         int c = this.slots.getSelectedIndex();
         if (c != -1) {
            // Re-selects the current index so the state refreshes; -1 means there is no selection
            // to keep.
            this.slots.select(c);
         }
      } else {
         this.slots = new HotbarState(this);
      }
   }

   @Override
   public void onPress(HotbarState state) {
      this.slots = null;
      this.lastTick = 0;
   }

   public void scrollSlot(int pos) {
      int c = this.slots.getSelectedIndex() + pos;
      // Skips empty or inactive slots in the direction of pos; from index 3 with pos +1, an empty
      // slot 4 and an active slot 5, it lands on 5.
      while (c >= 0 && c <= 8 && (this.slots.getSlot(c) == HotbarState.EMPTY || !this.slots.getSlot(c).isActive())) {
         c += pos;
      }
      // Running past slot 0 or slot 8 changes nothing and leaves the timer as it was.
      if (c >= 0 && c <= 8) {
         this.slots.select(c);
         this.lastTick = GameClient2.getSystemTime();
      }
   }

   public void selectSlot(int pos) {
      this.lastTick = GameClient2.getSystemTime();
      if (this.slots != null) {
         this.slots.select(pos);
      } else {
         // When no bar is shown, pos is ignored and a fresh state is created.
         this.slots = new HotbarState(this);
      }
   }

   private float fadeProgress() {
      final long p = GameClient2.getSystemTime();
      // The result is 1 for the first 3000 ms after lastTick, then falls linearly to 0 at 5000 ms;
      // after 4000 ms it is (−4000 + 5000) / 2000 = 0.5.
      return FastMath.clampFloat((this.lastTick - p + 5000L) / 2000.0F, 0.0F, 1F);
   }

   // Decodes the decrypted bytes as modified UTF-8
   private static String decodeString(byte[] b) {
      final char[] c = new char[b.length];
      int s1 = 0;
      final int i1 = c.length;
      int j1 = 0;
      while (j1 < i1) {
         final int k1;
         if ((k1 = b[j1] & 0xff) < 0xc0) {
            c[s1++] = (char) k1;
         } else if (k1 < 0xe0) {
            c[s1++] = (char) (((char) (k1 & 0x1f)) << 6 | (char) (b[++j1] & 0x3f));
         } else if (j1 < i1 - 2) {
            c[s1++] = (char) (((char) (k1 & 0xf)) << 12 | (char) ((b[++j1] & 0x3f)) << 6 | (char) (b[++j1] & 0x3f));
         }
         ++j1;
      }
      return new String(c, 0, s1);
   }

   /**
    * T is inferred as an unchecked type at the call site, so any Throwable, checked or not, can be
    * thrown without being declared; the return type lets callers write throw, which satisfies the
    * definite assignment of final fields.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }


   /**
    * Static initializers run in textual order, so this value is computed from CachedNode, with
    * this class as context, before the block below reads it.
    */
   private static final long xorKey = CachedNode.combine(0xd163ae8b2b6b8439L ^ 0x2bd8df53a55d3b23L, 0x507ccc5949f1c136L ^ 0x3832391b5daddd09L, MethodHandles.lookup().lookupClass()).findNext(0xc6a48d53a3a42118L ^ 0xc6a4ea1657f5f78aL);
   static {
      try {
         // The DES key bytes are taken from the derived long, most significant byte first
         long key = xorKey ^ (0xe490960b51ca1e39L ^ 0xe490c2abd6c5fdc1L);

         Cipher decCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Sets up DES in CBC mode with an IV from a newly allocated byte array, which Java
         // zero-fills.
         decCipher.init(
               624282920 ^ 624282922,
               SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{
                     (byte)(key >>> 56),
                     (byte)(key << 8 >>> 56),
                     (byte)(key << 16 >>> 56),
                     (byte)(key << 24 >>> 56),
                     (byte)(key << 32 >>> 56),
                     (byte)(key << 40 >>> 56),
                     (byte)(key << 48 >>> 56),
                     (byte)(key << 56 >>> 56)
               })),
               new IvParameterSpec(new byte[1030431190 ^ 1030431198])
         );

         String[] n = new String[-1952983267 ^ -1952983265];

         int j = -1528346909 ^ -1528346909;

         // Each chunk's length is stored in the character that follows the previous chunk
         String xor = "";
         int xorLength = xor.length();
         int get = -1935180718 ^ -1935180686;
         int xIndex = -605660939 ^ 605660938;
         while (true) {
            // Each chunk starts one character after the current index; ISO-8859-1 maps each char
            // to exactly one byte, giving the ciphertext.
            byte[] encryptedCharBytes = xor.substring(++xIndex, xIndex + get).getBytes("ISO-8859-1");

            // Decrypted entries are interned and stored in table order, so later index lookups
            // depend on the order of the chunks.
            n[j++] = decodeString(decCipher.doFinal(encryptedCharBytes)).intern();

            xIndex += get;
            if (xIndex >= xorLength) {
               break;
            }
            // Reads the next chunk's length from the character at the current index, which the
            // next iteration then skips.
            get = xor.charAt(xIndex);
         }

         String[] h = n;
         // Both texture locations come from the decrypted table; any failure while decrypting
         // propagates out of class initialization through rethrow.
         iconTexture = new ResourceLocation(h[1809781307 ^ 1809781307]);
         barTexture = new ResourceLocation(h[824851671 ^ 824851670]);
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }
}
