/*
 * Draws a chest tile entity with an animated lid. It picks a single or double model and one of six
 * textures from the neighbouring tiles, the destroy stage, the tile's meta type and the seasonal
 * flag. render casts the tile and hands it to renderTileEntity, which resolves metadata and
 * neighbours, binds a texture, sets up the GL transforms, interpolates the lid angle and draws the
 * model. Flags.isActive decides which branch each of those steps takes. The texture locations are
 * decrypted once, in the static initializer.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChestRenderer extends Renderer
{
    /**
     * This is declared before the static block, and static initializers run in textual order, so
     * it is already set when the block derives the cipher key from it.
     */
    private static final long decodeKey = KeyDeriver.combine(0xe2db051a23740b42L ^ 0x128595e21a009f1dL, 0x7871e6be9a321a37L ^ 0xfe155734925917daL, MethodHandles.lookup().lookupClass()).findNext(0x8d2c98c4da23022L ^ 0x8d25399d7ef1652L);
    public static boolean assertionsDisabled;
    /**
     * This is fixed once in the constructor and then selects the seasonal textures on every later
     * call, so a renderer built before the 24th keeps the plain textures through the holiday.
     */
    private boolean lidOpen;
    private static final ResourceLocation chestTexture;
    private static final ResourceLocation trappedChestTexture;
    private static final ResourceLocation christmasChestTexture;
    private static final ResourceLocation doubleChestTexture;
    private static final ResourceLocation trappedDoubleChestTexture;
    private static final ResourceLocation christmasDoubleChestTexture;
    private HatModel singleChestModel;
    /**
     * This is typed as HatModel so the ModelTail instance can be driven through the same hatTop
     * lid and renderAll calls as the single model.
     */
    private HatModel doubleChestModel;
    
    
    public ChestRenderer() {
        this.lidOpen = false;
        this.singleChestModel = new HatModel();
        this.doubleChestModel = new ModelTail();
        final Calendar calendar = Calendar.getInstance();
        // set from December 24th to 26th
        if (calendar.get(Calendar.MONTH) + 1 == 12) {
            if (calendar.get(Calendar.DATE) >= 24 && calendar.get(Calendar.DATE) <= 26) {
                this.lidOpen = true;
            }
        }
    }
    
    public void renderTileEntity(final SignalNode te, final double x, final double y, final double z, final float partialTicks, final int destroyStage) {
        final boolean world = Flags.isActive();
        GlStateManager.enableDepth();
        // 515 is GL_LEQUAL, so fragments at equal depth still pass.
        GlStateManager.depthFunc(515);
        GlStateManager.depthMask(true);
        int meta;
        // With the flag on and no world, metadata is taken as 0, and the facing code below then
        // leaves the angle at 0.
        if (world && !te.hasWorld()) {
            meta = 0;
        }
        else {
            final Block blockState = te.getBlockType();
            meta = te.getBlockMetadata();
            if (world) {
                if (blockState instanceof FenceBlock2 && meta == 0) {
                    ((FenceBlock2)blockState).updateState(te.getWorld(), te.getPos(), te.getWorld().getBlockState(te.getPos()));
                    // updateState may rewrite the stored metadata, so it is read again afterwards.
                    meta = te.getBlockMetadata();
                }
            }
            else {
                meta = (blockState instanceof FenceBlock2) ? 1 : 0;
            }
            te.refreshNeighbors();
        }
        // With the flag on, a tile that has a neighbour above or to the north returns here, so
        // only one tile of a pair draws the model. East is tried before south.
        SignalNode adjacent = te.up;
        if (world) {
            if (adjacent != null) {
                return;
            }
            adjacent = te.north;
            if (adjacent != null) {
                return;
            }
            adjacent = te.east;
            if (adjacent == null) {
                adjacent = te.south;
            }
        }
        HatModel model;
        if (world && adjacent == null) {
            model = this.singleChestModel;
            // A destroy stage of 0 or more binds that handles entry in place of the chest texture.
            // It then scales the texture matrix (5890, GL_TEXTURE) four times before switching
            // back to modelview (5888). This push is popped after the model is drawn.
            if (destroyStage >= 0) {
                this.enqueue(handles[destroyStage]);
                GlStateManager.matrixMode(5890);
                GlStateManager.pushMatrix();
                GlStateManager.scale(4.0f, 4.0f, 1.0f);
                GlStateManager.translate(0.0625f, 0.0625f, 0.0625f);
                GlStateManager.matrixMode(5888);
            }
            else if (te.getMeta() == 1) {
                this.enqueue(ChestRenderer.trappedChestTexture);
            }
            else if (this.lidOpen) {
                this.enqueue(ChestRenderer.christmasChestTexture);
            }
            else {
                this.enqueue(ChestRenderer.chestTexture);
            }
        }
        else {
            // without the flag a single chest binds its textures and then goes on as a large chest
            if (adjacent == null) {
                if (destroyStage != 0) {
                    this.enqueue(ChestRenderer.christmasChestTexture);
                }
                this.enqueue(ChestRenderer.chestTexture);
            }
            model = this.doubleChestModel;
            if (world) {
                if (destroyStage >= 0) {
                    this.enqueue(handles[destroyStage]);
                    GlStateManager.matrixMode(5890);
                    GlStateManager.pushMatrix();
                    // The double model is twice as wide, so the crack texture repeats 8 times
                    // across instead of 4.
                    GlStateManager.scale(8.0f, 4.0f, 1.0f);
                    GlStateManager.translate(0.0625f, 0.0625f, 0.0625f);
                    GlStateManager.matrixMode(5888);
                }
                else if (te.getMeta() == 1) {
                    this.enqueue(ChestRenderer.trappedDoubleChestTexture);
                }
                else if (this.lidOpen) {
                    this.enqueue(ChestRenderer.christmasDoubleChestTexture);
                }
                else {
                    this.enqueue(ChestRenderer.doubleChestTexture);
                }
            }
            else {
                if (destroyStage != 0) {
                    this.enqueue(ChestRenderer.christmasDoubleChestTexture);
                }
                this.enqueue(ChestRenderer.doubleChestTexture);
            }
        }
        GlStateManager.pushMatrix();
        GlStateManager.enableRescaleNormal();
        int angle;
        if (world) {
            if (destroyStage < 0) {
                GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            }
            // This moves the origin to the block offset by one in y and z, flips y and z with the
            // negative scale, and then centres on the block so the rotation turns about its
            // middle.
            GlStateManager.translate((float)x, (float)y + 1.0f, (float)z + 1.0f);
            GlStateManager.scale(1.0f, -1.0f, -1.0f);
            GlStateManager.translate(0.5f, 0.5f, 0.5f);
            angle = 0;
        }
        else {
            angle = destroyStage;
        }
        if (world) {
            // Metadata 2 to 5 maps to facings 180, 0, 90 and -90 degrees. Any other value keeps
            // the angle set above.
            if (meta == 2) {
                angle = 180;
            }
            if (meta == 3) {
                angle = 0;
            }
            if (meta == 4) {
                angle = 90;
            }
            if (meta == 5) {
                angle = -90;
            }
            // For a pair facing 2 or 5, the pivot shifts one block so that the wide model covers
            // both tiles after rotation.
            if (meta == 2 && te.east != null) {
                GlStateManager.translate(1.0f, 0.0f, 0.0f);
            }
            if (meta == 5 && te.south != null) {
                GlStateManager.translate(0.0f, 0.0f, -1.0f);
            }
        }
        SignalNode lidSource;
        if (!world && meta == 2) {
            lidSource = te.south;
        }
        else {
            // Together with the +0.5 translate above, this rotates about the block centre and then
            // returns to the corner origin that the model expects.
            GlStateManager.rotate(angle, 0.0f, 1.0f, 0.0f);
            GlStateManager.translate(-0.5f, -0.5f, -0.5f);
            lidSource = te;
        }
        // This interpolates between ticks. For example, renderProgress 0.2, progress 0.4 and
        // partialTicks 0.5 give 0.3. The base comes from lidSource while the per-tick step always
        // comes from te.
        float lidAngle = lidSource.renderProgress + (te.progress - te.renderProgress) * partialTicks;
        SignalNode neighbour = te.up;
        if (world) {
            if (neighbour != null) {
                final float neighbourAngle = neighbour.renderProgress + (te.up.progress - te.up.renderProgress) * partialTicks;
                if (neighbourAngle > lidAngle) {
                    lidAngle = neighbourAngle;
                }
            }
            neighbour = te.north;
        }
        int mode;
        if (world) {
            if (neighbour != null) {
                final float neighbourAngle = neighbour.renderProgress + (te.north.progress - te.north.renderProgress) * partialTicks;
                if (neighbourAngle > lidAngle) {
                    lidAngle = neighbourAngle;
                }
            }
            // The cubic easing makes the lid move fast at first and settle slowly. For example,
            // lidAngle 0.5 gives openness 0.5, cube 0.125, and a rotation of -(0.875 × π/2) ≈
            // -1.37 rad. A value of 0 gives 0 and a value of 1 gives -π/2.
            final float openness = 1.0f - lidAngle;
            model.hatTop.rotateAngleX = -((1.0f - openness * openness * openness) * 3.1415927f / 2.0f);
            model.renderAll();
            GlStateManager.disableRescaleNormal();
            GlStateManager.popMatrix();
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            // Only a destroy-stage render pushed the texture matrix, so only that path pops it and
            // restores modelview. Plain renders end here.
            if (destroyStage < 0) {
                return;
            }
            GlStateManager.matrixMode(5890);
            GlStateManager.popMatrix();
            mode = 5888;
        }
        else {
            final float neighbourAngle = neighbour.renderProgress + (te.north.progress - te.north.renderProgress) * partialTicks;
            // Without the flag, the value later passed to matrixMode is the sign of this
            // comparison: 1, 0 or -1.
            mode = (neighbourAngle > lidAngle) ? 1 : ((neighbourAngle == lidAngle) ? 0 : -1);
        }
        GlStateManager.matrixMode(mode);
    }
    
    @Override
    public void render(final TileEntity te, final double x, final double y, final double z, final float partialTicks, final int destroyStage) {
        // The cast throws ClassCastException for any tile entity that is not a SignalNode.
        this.renderTileEntity((SignalNode)te, x, y, z, partialTicks, destroyStage);
    }
    
    /**
     * This rebuilds chars from UTF-8 style sequences. A lead below 0xE0 takes one continuation
     * byte; for example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. Bytes below 0xC0, including lone
     * continuation bytes, map straight to chars.
     */
    private static String decodeString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] value = new char[length];
        int i = 0;
        while (i < length) {
            final int n2;
            if ((n2 = (0xFF & array[i])) < 0xC0) {
                value[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                value[n++] = (char)((n2 & 0x1F) << 6 | (array[++i] & 0x3F));
            }
            else if (i < length - 2) {
                value[n++] = (char)((n2 & 0x0F) << 12 | (array[++i] & 0x3F) << 6 | (array[++i] & 0x3F));
            }
            ++i;
        }
        // n counts the chars written and never exceeds the input length, so the unused tail of the
        // buffer is cut off.
        return new String(value, 0, n);
    }
    
    /**
     * Because of type erasure the cast is unchecked, so any Throwable, including checked ones,
     * propagates undeclared. The RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    
    static {
        try {
            final long key = ChestRenderer.decodeKey ^ (0x1ff45bee6aab43e8L ^ 0x1ff46525a276731bL);
            final Cipher cipher = Cipher.getInstance("");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            // This packs the long big-endian, so byte i is the i-th byte from the top. For
            // example, 0x0102030405060708 yields 01 through 08.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // DESKeySpec reads the first eight bytes as the key, and the IV is eight bytes long to
            // match DES's block size.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[6];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunkLength = 40;
            // index starts at -1 so the first increment lands on 0. For later chunks, the
            // increment skips the length character; for example, a 40-char chunk at 0 leaves index
            // at 40, the length is read there, and the next chunk starts at 41.
            int index = -1;
            boolean lastBatch = false;
            // the character after each chunk gives the length of the next one; two batches are read in turn
            while (true) {
                ++index;
                final String chunk = data.substring(index, index + chunkLength);
                // Both batches together must yield at most six chunks, or the array index
                // overflows. intern returns the canonical instance of each decoded string.
                strings[count++] = decodeString(cipher.doFinal(chunk.getBytes(""))).intern();
                if ((index += chunkLength) < length) {
                    chunkLength = data.charAt(index);
                    continue;
                }
                if (lastBatch) {
                    break;
                }
                data = "";
                length = "".length();
                // The second batch starts fresh, with its own first chunk length.
                chunkLength = 48;
                index = -1;
                lastBatch = true;
            }
            // The final fields are assigned exactly once, from fixed array positions, so the batch
            // order decides which decoded string becomes which texture.
            trappedDoubleChestTexture = new ResourceLocation(strings[4]);
            christmasDoubleChestTexture = new ResourceLocation(strings[3]);
            doubleChestTexture = new ResourceLocation(strings[2]);
            trappedChestTexture = new ResourceLocation(strings[5]);
            christmasChestTexture = new ResourceLocation(strings[1]);
            chestTexture = new ResourceLocation(strings[0]);
        }
        catch (Throwable t) {
            // Any failure aborts class initialisation. The JVM wraps a non-Error in
            // ExceptionInInitializerError, and the class cannot be used afterwards.
            throw rethrow(t);
        }
    }
}
