/*
 * Draws a container screen over two slot groups and a Flagged entity. Its container is a
 * RuledPlanner built from both groups, the entity and the client player. drawScreen stores the
 * cursor in offsetX/offsetY, and drawBackground reads them to turn the entity preview, drawn by
 * ModelPreview.drawEntity, toward the cursor. The background texture path is set once in the
 * static initializer. Extra texture regions are drawn only when the entity reports a chest or that
 * it can be saddled.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DualSlotPanel extends AbstractContainerScreen {
    /**
     * This is the seed for the static block's DES key. Static initializers run in textual order,
     * so this field is computed before the block below reads it.
     */
    private static final long stringKey = CachedNode.combine(0x1763149e7a255333L ^ 0x3d2b039d8d172558L, 0xcd28c8668f1a8c7fL ^ 0xc5e6d90a24c1b9d7L, MethodHandles.lookup().lookupClass()).findNext(0xd320c6a817900fccL ^ 0xd32075055c41f1c3L);
    private static final ResourceLocation panelTexture;
    private Flagged flagged;
    private ItemSlots primarySlots;
    private ItemSlots secondarySlots;
    private float offsetX;
    private float offsetY;

    @Override
    protected void drawForegroundLayer(int n, int n2) {
        // The secondary group's name goes at the top of the panel, and the primary group's name
        // goes 94 pixels above the bottom edge (height - 96 + 2).
        FontRenderer2.drawString(this.secondarySlots.createCursor().getName(), 8, 6, 4210752);
        FontRenderer2.drawString(this.primarySlots.createCursor().getName(), 8, this.height - 96 + 2, 4210752);
    }

    public DualSlotPanel(ItemSlots primarySlots, ItemSlots secondarySlots, Flagged flagged) {
        super(new RuledPlanner(primarySlots, secondarySlots, flagged, GameClient2.getInstance().player));
        this.primarySlots = primarySlots;
        this.secondarySlots = secondarySlots;
        this.flagged = flagged;
        // A value XORed with itself is 0, so hasBorder is set to false.
        this.hasBorder = (2056547473 ^ 2056547473) != 0;
    }

    @Override
    public void drawScreen(int n, int n2, float f2) {
        // drawBackground gets no cursor position of its own, so it aims the entity preview from
        // these fields.
        this.offsetX = n;
        this.offsetY = n2;
        super.drawScreen(n, n2, f2);
    }

    // Decrypts the texture path with a DES key derived from stringKey.
    static {
        try {
            long keySeed = stringKey ^ (0x7988061d9db9cf1fL ^ 0x798825eea5220b2dL);
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int cipherMode = 2;
            SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            byte[] array = new byte[8];
            array[0] = (byte)(keySeed >>> 56);
            int n = 1;
            while (n < array.length) {
                // This splits keySeed into eight bytes, most significant first. Shifting left by
                // n*8 and then unsigned right by 56 leaves byte n, so array[1] holds bits 55 to
                // 48.
                array[n] = (byte)(keySeed << n * 8 >>> 56);
                ++n;
            }
            instance.init(cipherMode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final String decodeString = decodeString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            panelTexture = new ResourceLocation(decodeString);
        }
        catch (Throwable t) {
            // rethrow lets any Throwable, checked or not, escape unchanged, so a failure here
            // makes class initialization fail.
            throw rethrow(t);
        }
    }

    // Decodes a UTF-8-like byte sequence; lead bytes below 192 are taken as single chars.
    private static String decodeString(byte[] byArray) {
        int n = 0;
        char[] cArray = new char[byArray.length];
        int n2 = 0;
        while (n2 < cArray.length) {
            int n3;
            if ((n3 = 255 & byArray[n2]) < 192) {
                cArray[n++] = (char)n3;
            } else if (n3 < 224) {
                // Example: bytes 0xC3 0xA9 give (3 << 6) | 41 = 233.
                cArray[n++] = (char)((char)(n3 & 31) << 6 | (char)(byArray[++n2] & 63));
            } else if (n2 < cArray.length - 2) {
                cArray[n++] = (char)((char)(n3 & 15) << 12 | (char)(byArray[++n2] & 63) << 6 | (char)(byArray[++n2] & 63));
            }
            ++n2;
        }
        return new String(cArray, 0, n);
    }

    @Override
    protected void drawBackground(float n, int n2, int guiTop) {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.minecraft.getTextureManager().register(DualSlotPanel.panelTexture);
        int guiLeft = (this.screenWidth - this.width) / 2;
        // The guiTop parameter is overwritten with the centred position. For example, screenHeight
        // 240 and height 166 give guiTop 37.
        guiTop = (this.screenHeight - this.height) / 2;
        this.drawTexturedRect(guiLeft, guiTop, 0, 0, this.width, this.height);
        if (this.flagged.hasChest()) {
            // The chest strip is copied from the texture directly below the main panel (v =
            // height).
            this.drawTexturedRect(guiLeft + 79, guiTop + 17, 0, this.height, 90, 54);
        }
        if (this.flagged.canBeSaddled()) {
            // The saddle slot's source sits 54 pixels further down, just past the 54-pixel-tall
            // chest strip.
            this.drawTexturedRect(guiLeft + 7, guiTop + 35, 0, this.height + 54, 18, 18);
        }
        // The preview is drawn at scale 17, and its look offsets are measured from (guiLeft+51,
        // guiTop+25) to the cursor.
        ModelPreview.drawEntity(guiLeft + 51, guiTop + 60, 17, (float) (guiLeft + 51) - this.offsetX, (float)(guiTop + 75 - 50) - this.offsetY, this.flagged);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable is thrown as
        // is; callers write throw rethrow(t) so the compiler sees that the statement ends there.
        throw (T) t;
    }
}
