/*
 * Draws a container screen for an ItemSlots owner: the foreground shows the owner's title centred
 * at the top and the Context's display name near the bottom, and the background binds one texture
 * and draws the whole panel centred. The texture's ResourceLocation is built once during class
 * initialization by deriving an eight-byte DES key, decrypting a literal in CBC mode and decoding
 * the plaintext with decodeString.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedOverlayRenderer extends AbstractContainerScreen {

    public ItemSlots owner;
    private final Context renderer;
    public static boolean halted;

    private static final ResourceLocation cacheKey;

    public EncryptedOverlayRenderer(Context renderer, ItemSlots owner) {
        // The container is a FixedTileGrid over the same renderer and owner the screen keeps.
        super(new FixedTileGrid(renderer, owner));
        this.renderer = renderer;
        this.owner = owner;
    }

    @Override
    protected void drawForegroundLayer(int mouseX, int mouseY) {
        String s = this.owner.createCursor().getText();
        fontRenderer.drawString(s, this.width / 2 - fontRenderer.getWidth(s) / 2, 6, 0X404040);
        // The label sits at height - 94, so a height of 166 places it at y = 72.
        fontRenderer.drawString(this.renderer.getDisplayName().getText(), 8, this.height - 96 + 2, 0X404040);
    }

    @Override
    protected void drawBackground(float partialTicks, int mouseX, int mouseY) {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.mc.getTextureManager().register(cacheKey);
        // Centres the panel: a screen 320 wide and a panel 176 wide start it at x = 72.
        drawTexturedRegion((screenWidth - width) / 2, (screenHeight - height) / 2,
                0, 0, width, height);
    }

    // Derives the DES key and decrypts the resource name.
    static {
        try {
            // The key long is the result of CachedNode.combine(...).findNext(...) XORed with a
            // constant, computed inline rather than read from a field.
            final long keyValue = CachedNode.combine(0xbfe8bde9c9915295L ^ 0x684889304202afe7L, 0x5d45e711535134a2L ^ 0xafeda3ed9f7ace04L, MethodHandles.lookup().lookupClass()).findNext(0x4997b75c9f188dd1L ^ 0x499738b6c41adb1fL) ^ (0x4bec4c45c8f5b300L ^ 0x4bec3da3661b4f92L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Byte i takes bits 63 - 8i down to 56 - 8i, a big-endian split;
                // 0x0102030405060708 gives bytes 01 to 08.
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
                if (halted) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (halted) {
                throw null;
            }
            // ISO-8859-1 turns each char of the literal into one byte of ciphertext; the decoded
            // result is interned.
            final String intern = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (halted) {
                throw null;
            }
            final String s = intern;
            if (halted) {
                throw null;
            }
            cacheKey = new ResourceLocation(s);
        }
        catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged and ends class initialization.
            throw sneakyThrow(t);
        }
    }

    // Decodes the bytes as one-, two- or three-byte UTF-8 style sequences.
    private static String decodeString(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Bytes below 0xC0, continuation bytes included, pass through as one char each.
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
                if (halted) {
                    throw null;
                }
            } else if (value < 0xE0) {
                char c = (char) ((char) (value & 0x1F) << 6);
                index++;
                char c1 = (char) (c | (char) (bytes[index] & 0x3F));
                chars[count++] = c1;
                if (halted) {
                    throw null;
                }
            } else if (index < length - 2) {
                char c = (char) ((char) (value & 0x0F) << 12);
                index++;
                char c1 = (char) (c | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char c2 = (char) (c1 | (char) (bytes[index] & 0x3F));
                chars[count++] = c2;
            }
            index++;
            if (halted) {
                throw null;
            }
        }
        // count can be below the array length, so only the filled prefix is used.
        return new String(chars, 0, count);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
