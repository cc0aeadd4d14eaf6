/*
 * Draws the player's inventory screen with a preview of the player that turns toward the cursor.
 * It also supplies the static drawEntity routine that DualSlotPanel uses for its own preview.
 * drawScreen stores the cursor after super.drawScreen returns, and drawPanel aims the player model
 * at it. In creative mode, init and reset hand over to a CreativeInventoryScreen. Buttons 0 and 1
 * open a MapScreen or a FlashyPanel, each given this screen and the player's stats. drawLabel
 * draws the title, which the static initializer sets up.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ModelPreview extends ContainerScreen {
    private static final long stringKey = CachedNode.combine(0xc17bcccf9a0d3ed1L ^ 0xb8bb44adc9838b44L, 0x2c886d59607f5d6eL ^ 0xd22b7e78553d8902L, MethodHandles.lookup().lookupClass()).findNext(0xad11a68d418a3c08L ^ 0xad1174c8915eef3dL);
    private static final String title;
    private float mouseX;
    private float mouseY;

    /**
     * Draws the entity centred at (x, y), turned toward a cursor given as offsets from that point.
     * The five rotation fields it overwrites are saved first and restored before popMatrix, so the
     * entity's own state is unchanged afterwards. Each angle is atan(offset / 40) times a factor:
     * for example, mouseX 40 gives atan(1) ≈ 0.785, so body yaw ≈ 15.7 and yaw ≈ 31.4.
     */
    public static void drawEntity(int x, int y, int scale, float mouseX, float mouseY, Entity2 entity) {
        GlStateManager.enableColorMaterial();
        GlStateManager.pushMatrix();
        GlStateManager.translate(x, y, 50.0f);
        // The negative x scale mirrors the model, and the 180-degree turn about z below then turns
        // it over.
        GlStateManager.scale(-scale, scale, scale);
        GlStateManager.rotate(180.0f, 0.0f, 0.0f, 1.0f);
        float f2 = entity.renderYawOffset;
        float f3 = entity.rotationYaw;
        float f4 = entity.rotationPitch;
        float f5 = entity.prevRotationYawHead;
        float f6 = entity.rotationYawHead;
        // Lighting is enabled while the matrix is turned 135 degrees about y, and the turn is then
        // undone, so lighting is set up in that rotated frame while the model is not rotated.
        GlStateManager.rotate(135.0f, 0.0f, 1.0f, 0.0f);
        DrawBatch.enableStandardItemLighting();
        GlStateManager.rotate(-135.0f, 0.0f, 1.0f, 0.0f);
        // The whole model tilts about x according to the vertical cursor offset.
        GlStateManager.rotate(-(float) Math.atan(mouseY / 40.0f) * 20.0f, 1.0f, 0.0f, 0.0f);
        entity.renderYawOffset = (float) Math.atan(mouseX / 40.0f) * 20.0f;
        entity.rotationYaw = (float) Math.atan(mouseX / 40.0f) * 40.0f;
        entity.rotationPitch = -(float) Math.atan(mouseY / 40.0f) * 20.0f;
        // Current and previous head yaw both take the body yaw, so they show no difference between
        // them.
        entity.rotationYawHead = entity.rotationYaw;
        entity.prevRotationYawHead = entity.rotationYaw;
        GlStateManager.translate(0.0f, 0.0f, 0.0f);
        RenderManager2 renderManager2 = GameClient2.getInstance().getRenderManager();
        renderManager2.setEntityYaw(180.0f);
        // Shadows are off only for this single render and are turned back on right after.
        renderManager2.setShadowsEnabled(false);
        renderManager2.renderEntity(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f);
        renderManager2.setShadowsEnabled(true);
        entity.renderYawOffset = f2;
        entity.rotationYaw = f3;
        entity.rotationPitch = f4;
        entity.prevRotationYawHead = f5;
        entity.rotationYawHead = f6;
        GlStateManager.popMatrix();
        // Cleanup after the pop turns off lighting and normal rescaling, and disables 2D texturing
        // on the lightmap unit before making the default unit active again.
        DrawBatch.disableStandardItemLighting();
        GlStateManager.disableRescaleNormal();
        GlStateManager.setActiveTexture(Options.lightmapTexUnit);
        GlStateManager.disableTexture2D();
        GlStateManager.setActiveTexture(Options.defaultTexUnit);
    }

    public ModelPreview(Player2 player) {
        super(player.inventoryContainer);
        // 1690297888 ^ 1690297889 is 1, so backgroundEnabled is true.
        this.backgroundEnabled = (1690297888 ^ 1690297889) != 0;
    }

    @Override
    public void drawScreen(int n, int n2, float f2) {
        super.drawScreen(n, n2, f2);
        this.mouseX = n;
        this.mouseY = n2;
    }

    @Override
    protected void drawLabel(int n, int n2) {
        // The title goes through StringFormatter.format with an empty argument array.
        FontRenderer2.drawString(StringFormatter.format(title, new Object[0]), 86, 16, 4210752);
    }

    @Override
    protected void drawPanel(float f2, int n, int n2) {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.minecraft.getTextureManager().register(texture);
        int n3 = this.originX;
        int n4 = this.originY;
        this.drawTexturedRect(n3, n4, 0, 0, this.width, this.height);
        // The player preview is drawn at scale 30, with offsets measured from (originX+51,
        // originY+25) to the last stored cursor.
        ModelPreview.drawEntity(n3 + 51, n4 + 75, 30, (float) (n3 + 51) - this.mouseX, (float) (n4 + 75 - 50) - this.mouseY, this.minecraft.player);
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
    public void init() {
        // In creative mode this screen is replaced, but updateEffects still runs afterwards.
        if (this.minecraft.controller.isCreative()) {
            this.minecraft.displayScreen(new CreativeInventoryScreen(this.minecraft.player));
        }
        this.updateEffects();
    }

    @Override
    protected void onClick(Button button) throws IOException {
        // These are two independent checks, but index holds a single value, so at most one screen
        // opens.
        if (button.index == 0) {
            this.minecraft.displayScreen(new MapScreen(this, this.minecraft.player.getStats()));
        }
        if (button.index == 1) {
            this.minecraft.displayScreen(new FlashyPanel(this, this.minecraft.player.getStats()));
        }
    }

    // Decrypts the title with a DES key derived from stringKey.
    static {
        try {
            // This mixes stringKey into the DES key seed; it is split into bytes the same way
            // DualSlotPanel does.
            long keySeed = stringKey ^ (0x209e1ec652b3d291L ^ 0x209e1f40996819f6L);
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int cipherMode = 2;
            SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            byte[] array = new byte[8];
            array[0] = (byte)(keySeed >>> 56);
            int n = 1;
            while (n < array.length) {
                array[n] = (byte)(keySeed << n * 8 >>> 56);
                ++n;
            }
            instance.init(cipherMode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            title = decodeString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable t) {
            // Any failure here, checked or not, propagates and makes class initialization fail.
            throw rethrow(t);
        }
    }

    @Override
    public void reset() {
        // Buttons are cleared before either branch, so in creative mode the screen is left without
        // buttons as it hands over.
        this.buttons.clear();
        if (this.minecraft.controller.isCreative()) {
            this.minecraft.displayScreen(new CreativeInventoryScreen(this.minecraft.player));
        } else {
            super.reset();
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked, erased cast throws the original Throwable without declaring checked
        // exceptions.
        throw (T) t;
    }
}
