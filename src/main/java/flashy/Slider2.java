/*
 * A clickable text control that draws a translucent rectangle with its label centered inside,
 * growing the rectangle by one pixel on each side while hovered. Position, size, enabled, visible
 * and hovered state come from the superclass fields. When the class loads, a key is derived and
 * used to DES-decrypt resourcePath, which render later wraps in a ResourceLocation and passes to
 * removeLayer.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Slider2 extends Button {
    private static final String resourcePath;
    private static final long classKey;

    public Slider2(int x, int y, int width, int height, int type, String text) {
        super(x, y, width, height, type, text);
    }

    @Override
    protected int getTextureOffset(boolean mouseOver) {
        // Disabled takes priority over hover, so a disabled control returns 0 even while the mouse
        // is over it.
        long key = classKey ^ 0x1466fdae8458L;
        int offset = 1;
        if (!super.enabled) {
            offset = 0;
        } else if (mouseOver) {
            offset = 2;
        }
        return offset;
    }

    @Override
    public boolean contains(GameClient2 gameClient2, int mouseX, int mouseY) {
        long key = classKey ^ 0x1f4f137ba85eL;
        // Bounds are half-open: with x=10 and width=20, mouseX 10 through 29 hits and 30 misses.
        return super.enabled && super.visible && mouseX >= super.x && mouseY >= super.y && mouseX < super.x + super.width && mouseY < super.y + super.height;
    }

    @Override
    public void mouseMoved(int mouseX, int mouseY) {
    }

    @Override
    public boolean isHovered() {
        // The hovered field is written only in draw, so this reflects the mouse position at the
        // last draw call.
        return super.hovered;
    }

    @Override
    public void draw(GameClient2 gameClient2, int mouseX, int mouseY) {
        long key = classKey ^ 0x596eabf915fdL;
        // When set, the visibility and bounds checks are skipped
        boolean overridden = RenderFlags.isOverridden();
        if (super.visible || overridden) {
            int hoveredFlag = (overridden ? (super.enabled ? 1 : 0) < super.x : super.enabled && mouseX >= super.x && mouseY >= super.y && mouseX < super.x + super.width && mouseY < super.y + super.height) ? 1 : 0;
            super.hovered = hoveredFlag != 0;
            // When hovered, with x=10 and width=20, the fill spans 9 to 31 instead of 10 to 30;
            // outside override mode its alpha is 150 when enabled and 75 when disabled.
            GuiDrawUtils.fillRect((double)(super.x - (super.hovered ? 1 : 0)), (double)(super.y - (super.hovered ? 1 : 0)), (double)(super.x + super.width + (super.hovered ? 1 : 0)), (double)(super.y + super.height + (super.hovered ? 1 : 0)), ColorPalette.cachedRgbAlpha(overridden ? (super.enabled ? 1 : 0) : 10, 10, 10, !overridden && super.enabled ? 150 : 75));
            // The label is lowered by half its measured height so it centers vertically; outside
            // override mode it is brighter (255 rather than 150) when hovered and fades to alpha
            // 100 when disabled.
            FontRegistry.textFont.drawCentered(this.text, (float)(super.x + super.width / 2), (float)(super.y + super.height / 2 - FontRegistry.metricsFont.getHeight(this.text) / 2), ColorPalette.cachedRgbAlpha(overridden ? (super.hovered ? 1 : 0) : (super.hovered ? 255 : 150), !overridden && super.hovered ? 255 : 150, !overridden && super.hovered ? 255 : 150, overridden ? (super.enabled ? 1 : 0) : (super.enabled ? 255 : 100)));
        }
    }

    @Override
    public void onScroll(int amountX, int amountY) {
    }

    static {
        // classKey must be set first because the decryption key below is derived from it.
        classKey = KeyDeriver.forClass(0xb2809d49e32ea70cL, 0xef60a38207d67ca0L, MethodHandles.lookup().lookupClass()).deriveKey(0x7c67458b09f8L);
        // Decrypts the resource path with a DES key derived from the class key
        try {
            long key = classKey ^ 0x6f5a6274d5aL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int index = 1;
            while (index < 8) {
                // Shifting left by 8*index and then right by 56 extracts the index-th most
                // significant byte, giving a big-endian key layout.
                keyBytes[index] = (byte)(key << index * 8 >>> 56);
                ++index;
            }
            // CBC is initialized with an all-zero IV.
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            resourcePath = Slider2.bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable throwable) {
            // Rethrowing from a static initializer makes class loading fail, with non-Error
            // throwables wrapped in ExceptionInInitializerError.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setWidth(int width) {
        super.width = width;
    }

    // Decodes UTF-8 style multi-byte sequences into a string
    private static String bytesToString(byte[] bytes) {
        // Bytes below 192 map directly to chars, 192 to 223 begin two-byte sequences, and higher
        // bytes begin three-byte sequences that are dropped if fewer than two bytes follow; for
        // example 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
        int count = 0;
        char[] chars = new char[bytes.length];
        int index = 0;
        while (index < chars.length) {
            int value;
            if ((value = (char)(bytes[index] & 0xFF)) < 192) {
                chars[count++] = (char)value;
            } else if (value < 224) {
                chars[count++] = (char)(((char)(value & 0x1F) << 6) | (char)(bytes[++index] & 0x3F));
            } else if (index < chars.length - 2) {
                chars[count++] = (char)(((char)(value & 0xF) << 12) | (char)((bytes[++index] & 0x3F) << 6) | (char)(bytes[++index] & 0x3F));
            }
            ++index;
        }
        return new String(chars, 0, count);
    }

    @Override
    public void render(AssetManifestLoader assetManifestLoader) {
        long key = classKey ^ 0x37c488318e4aL;
        assetManifestLoader.removeLayer(ComponentFactory.create(new ResourceLocation(resourcePath), 1.0f));
    }

    @Override
    public int getWidth() {
        return super.width;
    }

    @Override
    protected void drawOverlay(GameClient2 gameClient2, int mouseX, int mouseY) {
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so checked throwables escape without being declared;
        // the return type lets callers write throw.
        throw (T) thrown;
    }
}
