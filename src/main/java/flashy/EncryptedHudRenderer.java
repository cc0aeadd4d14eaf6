/*
 * Draws a container screen for an ItemSlots owner: the foreground shows the owner's title centred
 * at the top and the Context's display name near the bottom, and the background binds one texture,
 * draws the panel, then overlays two gauges sized from the owner's stack limits. The texture's
 * ResourceLocation is built once during class initialization by turning the key field into an
 * eight-byte DES key, decrypting a literal in CBC mode and decoding the result with decodeString.
 * Because key is declared before the static block, its initializer runs first and the block sees
 * its value.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedHudRenderer extends AbstractContainerScreen {


    private ItemSlots owner;

    /**
     * Assigned only in the static block; if that block throws, class initialization fails and no
     * screen can be built.
     */
    private static final ResourceLocation cacheKey;

    private final Context renderer;

    public static boolean halted;

    public EncryptedHudRenderer(Context renderer, ItemSlots owner) {

        super(new SlotContainer2(renderer, owner));
        this.renderer = renderer;
        this.owner = owner;
    }

    @Override
    protected void drawForegroundLayer(int mouseX, int mouseY) {
        String s = this.owner.createCursor().getText();
        // Centres the title: with a width of 176 and a text width of 40, x is 88 - 20 = 68.
        fontRenderer.drawString(s, this.width / 2 - fontRenderer.getWidth(s) / 2, 6, 0X404040);
        fontRenderer.drawString(this.renderer.getDisplayName().getText(), 8, this.height - 96 + 2, 0X404040);
    }

    @Override
    protected void drawBackground(float partialTicks, int mouseX, int mouseY) {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        boolean b = Flags.isActive();
        this.mc.getTextureManager().register(cacheKey);
        // Centres the panel: a screen width of 320 and a panel width of 176 give k = 72.
        final int k = (screenWidth - width) / 2;
        final int l = (screenHeight - height) / 2;
        int diff;
        try {
            drawTexturedRegion(k, l, 0, 0, width, height);
            // diff is 1 when ChestBlockEntity.hasEnergy reports true and 0 otherwise; with Flags
            // inactive this value alone sets the width of the last gauge.
            diff = ChestBlockEntity.hasEnergy(owner) ? 1 : 0;
        } catch (FlashyException ex) {
            // unwrapException returns its argument unchanged, so the caught exception is rethrown
            // as is.
            throw unwrapException(ex);
        }
        if (b) {
            if (diff != 0) {
                if (halted) {
                    throw null;
                }
                diff = scaleByRatio(13);
                // Draws the gauge upward from its bottom edge: with diff 6 the region starts at l
                // + 42, reads texture row 6 and is 7 pixels tall.
                drawTexturedRegion(k + 56, l + 36 + 12 - diff, 176, 12 - diff, 14, diff + 1);
            }
            diff = computeScaled(24);
        }
        drawTexturedRegion(k + 79, l + 34, 176, 14, diff + 1, 16);

    }

    private static FlashyException unwrapException(final FlashyException ex) {
        return ex;
    }

    /**
     * Scales limit 0 by n over limit 1, using 200 when limit 1 is zero so the division cannot
     * fail; limits 100 and 200 with n = 13 give 1300 / 200 = 6.
     */
    private int scaleByRatio(final int n) {
        int f = owner.getStackLimit(1);
        if (f == 0) {
            f = 200;
        }
        return owner.getStackLimit(0) * n / f;
    }

    /**
     * With Flags inactive, returns limit 3 unchanged; when active, returns 0 if limit 3 or limit 2
     * is zero, else limit 2 * n / limit 3, so 50 and 200 with n = 24 give 6.
     */
    private int computeScaled(final int n) {
        final boolean b = Flags.isActive();
        final int totalMaxEnergy = owner.getStackLimit(2);
        final boolean b2 = b;
        final int limit = owner.getStackLimit(3);
        int c = limit;
        if (b2) {
            if (c == 0) {
                c = 0;
                return c;
            }
            if (halted) {
                throw null;
            }
            c = totalMaxEnergy;
        }
        if (b2) {
            if (c == 0) {
                return 0;
            }
            if (halted) {
                throw null;
            }
            c = totalMaxEnergy * n / limit;
            if (halted) {
                throw null;
            }
        }
        if (halted) {
            throw null;
        }
        return c;
    }

    private static final long key = CachedNode.combine(0xa04fbfe8bdff11e0L ^ 0x85173975fd935a24L, 0xd573930b7800f5b2L ^ 0xc9cdb2700a1a503fL, MethodHandles.lookup().lookupClass()).findNext(0xbc7867f632e2b319L ^ 0xbc78df1a541b45a0L);

    // Derives the DES key and decrypts the resource name.
    static {
        try {
            final long keyValue = key ^ (0xf7c0aca25766004aL ^ 0xf7c0c84f2c080f89L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the long big-endian: byte i holds bits 63 - 8i down to 56 - 8i, so
            // 0x0102030405060708 becomes bytes 01 through 08.
            keyBytes[0] = (byte) (keyValue >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
                if (halted) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (halted) {
                throw null;
            }
            // ISO-8859-1 maps each char of the literal to one byte of ciphertext; the decoded
            // plaintext is interned.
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
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
                if (halted) {
                    throw null;
                }
            } else if (value < 0xE0) {
                char c = (char) ((char) (value & 0x1F) << 6);
                index++;
                // Two-byte case: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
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
        // count can be smaller than the array length, so only the filled prefix becomes the
        // string.
        return new String(chars, 0, count);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
