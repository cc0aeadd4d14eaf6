/*
 * Draws a container screen for an ItemSlots source. The foreground centers the source's title and
 * writes the context's display name near the bottom. The background draws a texture whose location
 * is decrypted once in the static initializer, then adds two overlays driven by stack-limit value
 * 0 of the source. The constructor wraps the context and source in a BlockEntityContainer and
 * keeps both for drawing.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HintOverlay extends AbstractContainerScreen {
    private final Context rendererContext;
    private static final ResourceLocation cachedText;
    private ItemSlots source;
    static {
      cachedText = new ResourceLocation(decryptLocation());

    }
    @Override
    protected void drawForegroundLayer(int mouseX, int mouseY){
      String s0 = this.source.createCursor().getText();
      // The title is centered by subtracting half its drawn width from half the screen width.
      fontRenderer.drawString(s0,width / 2 - fontRenderer.getWidth(s0) / 2,6,0x404040);
      fontRenderer.drawString(this.rendererContext.getDisplayName().getText(),8,height - 96 + 2,0x404040);

    }
    @Override
    protected void drawBackground(float partialTicks, int mouseX, int mouseY){
      GlStateManager.color(1.0f,1.0f,1.0f,1.0f);
      Client.getTextureManager().register(cachedText);
      // k and l are the offsets that center the width-by-height panel within the screen.
      int k = (screenWidth - width) / 2;
      int l = (screenHeight - height) / 2;
      this.drawTexturedRegion(k,l,0,0,width, height);

      int mills = source.getStackLimit(0);
      // A value of zero or below draws neither overlay.
      if (mills <= 0) {
        return;
      }
      // The bar shrinks as the value grows toward 400: a value of 100 gives 28 * 0.75 = 21 pixels,
      // while 400 or more gives zero or less and draws nothing.
      int excess = (int)(28 * (1.0f - (float)mills / 400.0f));
      if (excess > 0) {
        this.drawTexturedRegion(k + 97,l + 16,176,0,9,excess);
      }
      // The halved value, taken modulo 7, cycles through seven frame heights: a value of 10 gives
      // 5 % 7 = 5 and a height of 6.
      int idx = mills / 2 % 7;
      int btn_prog = 0;
      switch (idx) {
        case 0:
          btn_prog = 29;
          break;
        case 1:
          btn_prog = 24;
          break;
        case 2:
          btn_prog = 20;
          break;
        case 3:
          btn_prog = 16;
          break;
        case 4:
          btn_prog = 11;
          break;
        case 5:
          btn_prog = 6;
          break;
        case 6:
          btn_prog = 0;
          break;
        default:
          btn_prog = excess;
          break;

      }
      if (btn_prog > 0) {
        // The image is bottom-aligned, so its top moves down by as many pixels as its height falls
        // short of 29.
        this.drawTexturedRegion(k + 65,l + 14 + 29 - btn_prog,185,29 - btn_prog,12,btn_prog);
      }
    }    
    public HintOverlay(Context a, ItemSlots b)
    {
        super(new BlockEntityContainer(a, b));
        this.rendererContext = a;
        this.source = b;
    }
    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences into chars, and only the len chars
     * actually written form the result. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 233. A lead
     * byte of 224 or more within the last two positions writes nothing.
     */
    private static String bytesToString(byte[] b) {
      char[] c = new char[b.length];
      int len = 0;
      for (int i = 0; i < c.length; i++) {
        int j = b[i] & 255;
        if (j < 192) {
          c[(len++)] = ((char)j);
        } else if (j < 224) {
          j &= 31;
          char ch = (char)((char)j << '\006');
          j = b[(++i)] & 0x3F;
          ch = (char)(ch | j);
          c[(len++)] = ch;
        } else if (i < c.length - 2) {
          j &= 15;
          char ch = (char)((char)j << '\f');
          j = b[(++i)] & 0x3F;
          ch = (char)(ch | (char)j << '\006');
          j = b[(++i)] & 0x3F;
          ch = (char)(ch | j);
          c[(len++)] = ch;
        }
      }
      return new String(c,0,len);
    }
    private static String decryptLocation(){
      // The 64-bit key comes from KeyDeriver, created with this class's lookup class, and is then
      // XORed with a fixed mask.
      long cryptKey = KeyDeriver.create(0xc483e3e6d26fab6eL ^ 0xdf633b7e705797d4L,0x44651be6d50215d7L ^ 0xd3007be276f4644fL,MethodHandles.lookup().lookupClass()).derive(0xfcb235f1d44fd96cL ^ 0xfcb299a4c2b26c0eL) ^ (0xbae242224e10f38cL ^ 0xbae274c5469d6b89L);
      try
      {
        // Mode 2 passed to init is Cipher.DECRYPT_MODE, and the decrypted bytes are decoded by
        // bytesToString and interned.
        Cipher ptext = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // the DES key is the derived key split into bytes, most significant first
        ptext.init(2,SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)(cryptKey >>> 56),(byte)(cryptKey << 8 >>> 56),(byte)(cryptKey << 16 >>> 56),(byte)(cryptKey << 24 >>> 56),(byte)(cryptKey << 32 >>> 56),(byte)(cryptKey << 40 >>> 56),(byte)(cryptKey << 48 >>> 56),(byte)(cryptKey << 56 >>> 56)})),new IvParameterSpec(new byte[8]));
        return bytesToString(ptext.doFinal("".getBytes("ISO-8859-1"))).intern();
      }
      catch (Throwable t)
      {
        // Every failure, checked or not, is rethrown as it is, and the RuntimeException return
        // type lets the call sit after throw.
        throw rethrow(t);

      }

    }
    /**
     * The unchecked cast to T lets a checked exception escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
