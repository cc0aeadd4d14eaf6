/*
 * Renders a stack-carrying entity as one or more bobbing, spinning copies of its item model, with
 * the number of copies growing with stack size. renderTicker sets blend and texture state, then
 * calls renderLiving to place the stack and get the copy count. It draws each copy through the
 * LinkedStrings model set and restores state before ShadowRenderer's own rendering.
 * Flags.isFlagged switches to a path that moves transforms without drawing copies. Unflagged calls
 * whose decrypted overlay name is enabled in the client timer go entirely to
 * EntityRenderHelper.renderRotating.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LivingEntityRenderer extends ShadowRenderer
{
    private static final long cipherKey;
    private final LinkedStrings modelSet;
    public static boolean assertionsDisabled;
    /**
     * Reseeded with a fixed value on every renderTicker call, so the jitter between copies of a 3D
     * model is identical each frame and does not flicker.
     */
    private Random random;
    private static final String overlayPath;
    
    @Override
    public void render(final Entity entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.renderTicker((Ticker)entity, x, y, z, yaw, partialTicks);
    }
    
    private int renderLiving(final Ticker ticker, final double x, final double y, final double z, final float partialTicks, final Handle model) {
        final long key = LivingEntityRenderer.cipherKey ^ (0xB4EB15BB7833D39CL ^ 0xB4EB578CCDB3852AL);
        final ItemStack2 stack = ticker.getStack();
        final ItemStack item = stack.getItem();
        // An empty stack yields zero copies before any transform is applied; the caller's pushed
        // matrix is still popped afterwards.
        if (item == null) {
            return 0;
        }
        final boolean hasDepth = model.hasDepth();
        final int copies = this.getRotationStep(stack);
        final float baseOffset = 0.25f;
        // The vertical bob, sin((age + partialTicks) / 10 + angle) * 0.1 + 0.1, stays between 0
        // and 0.2, and a quarter of the ground transform's y scale lifts the stack further.
        final float bob = FastMath.fastSin((ticker.getAge() + partialTicks) / 10.0f + ticker.angle) * 0.1f + 0.1f;
        final float scaleY = model.getTransforms().select(BodyPart.GROUND).scale.y;
        GlStateManager.translate((float)x, (float)y + bob + 0.25f * scaleY, (float)z);
        if (hasDepth || this.renderManager.gameSettings != null) {
            if (!hasDepth && LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
            // The spin angle is in radians, and multiplying by 57.295776 gives degrees: age 20,
            // partialTicks 0 and angle 0 give 1 radian, about 57.3 degrees. Models without depth
            // spin only when gameSettings is set.
            GlStateManager.rotate(((ticker.getAge() + partialTicks) / 20.0f + ticker.angle) * 57.295776f, 0.0f, 1.0f, 0.0f);
        }
        // Flat copies are later spaced 0.046875 apart along z, so shifting back by half the total
        // span centres them. For 3 copies the shift is -0.046875, placing them at -0.046875, 0 and
        // 0.046875.
        if (!hasDepth) {
            // Centers the stacked flat copies along the z axis.
            GlStateManager.translate(-0.0f * (copies - 1) * 0.5f, -0.0f * (copies - 1) * 0.5f, -0.046875f * (copies - 1) * 0.5f);
        }
        // Colour is reset to opaque white so a tint left by earlier drawing does not carry into
        // the item.
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        return copies;
    }
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        return this.getTexture((Ticker)entity);
    }
    
    public void renderTicker(final Ticker ticker, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        final long key = LivingEntityRenderer.cipherKey ^ (0xB29FC08D0883F212L ^ 0xB29F95D62B2D2B1AL);
        final boolean flagged = Flags.isFlagged();
        if (!flagged && Client.instance.timer.isEnabled(LivingEntityRenderer.overlayPath)) {
            EntityRenderHelper.renderRotating(ticker, x, y, z, yaw, partialTicks);
            return;
        }
        final ItemStack2 stack = ticker.getStack();
        this.random.setSeed(0x640C3952A83E706AL ^ 0x640C3952A83E70D1L);
        boolean blurApplied = false;
        // Whether a texture was bound decides the source blend factor on the flagged path: 1
        // (GL_ONE) if bound, 0 (GL_ZERO) if not.
        final boolean textureBound = this.renderShadowOf(ticker);
        int blendSource = textureBound ? 1 : 0;
        if (!flagged) {
            if (textureBound) {
                // The texture handler is configured here and finished after drawing; blurApplied
                // records that this pair must be closed.
                this.renderManager.textureManager.getHandler(this.getTexture(ticker)).configure(false, false);
                blurApplied = true;
            }
            GlStateManager.enableRescaleNormal();
            // 516 is GL_GREATER, so fragments with alpha of 0.1 or less are discarded; 770 is
            // GL_SRC_ALPHA for normal alpha blending.
            GlStateManager.alphaFunc(516, 0.1f);
            GlStateManager.enableBlend();
            blendSource = 770;
        }
        // Colour uses the chosen source factor with 771 (GL_ONE_MINUS_SRC_ALPHA); alpha uses 1 and
        // 0, keeping the source alpha.
        GlStateManager.blendFuncSeparate(blendSource, 771, 1, 0);
        GlStateManager.pushMatrix();
        final Handle model = this.modelSet.getRenderer().getModel(stack);
        final int copies = this.renderLiving(ticker, x, y, z, partialTicks, model);
        int index = 0;
        if (flagged) {
            // This is a do-while, so one translation happens even when copies is zero; only the
            // transform moves and nothing is drawn.
            do {
                GlStateManager.translate(0.0f * model.getTransforms().select(BodyPart.GROUND).scale.x, 0.0f * model.getTransforms().select(BodyPart.GROUND).scale.y, 0.046875f * model.getTransforms().select(BodyPart.GROUND).scale.z);
                ++index;
            } while (index < copies);
        }
        else {
            while (index < copies) {
                if (model.hasDepth()) {
                    GlStateManager.pushMatrix();
                    if (index > 0) {
                        // Copies after the first get an offset from -0.15 to 0.15 on each axis
                        // from the seeded random, and are drawn at half scale.
                        GlStateManager.translate((this.random.nextFloat() * 2.0f - 1.0f) * 0.15f, (this.random.nextFloat() * 2.0f - 1.0f) * 0.15f, (this.random.nextFloat() * 2.0f - 1.0f) * 0.15f);
                    }
                    GlStateManager.scale(0.5f, 0.5f, 0.5f);
                    model.getTransforms().applyTransform(BodyPart.GROUND);
                    this.modelSet.renderItem(stack, model);
                    GlStateManager.popMatrix();
                }
                else {
                    GlStateManager.pushMatrix();
                    model.getTransforms().applyTransform(BodyPart.GROUND);
                    this.modelSet.renderItem(stack, model);
                    GlStateManager.popMatrix();
                    // After each flat copy the stack steps 0.046875 times the ground z scale along
                    // z, the spacing that renderLiving centred on.
                    GlStateManager.translate(0.0f * model.getTransforms().select(BodyPart.GROUND).scale.x, 0.0f * model.getTransforms().select(BodyPart.GROUND).scale.y, 0.046875f * model.getTransforms().select(BodyPart.GROUND).scale.z);
                }
                ++index;
            }
        }
        GlStateManager.popMatrix();
        GlStateManager.disableRescaleNormal();
        GlStateManager.disableBlend();
        // The shadow texture is bound again, and the handler configured earlier is finished,
        // pairing with the setup above.
        if (!flagged) {
            this.renderShadowOf(ticker);
            if (blurApplied) {
                this.renderManager.textureManager.getHandler(this.getTexture(ticker)).finish();
            }
        }
        this.superRender(ticker, x, y, z, yaw, partialTicks);
    }
    
    // Larger stacks are drawn with more copies.
    private int getRotationStep(final ItemStack2 stack) {
        final long key = LivingEntityRenderer.cipherKey ^ (0xACB77A9323F7AFD8L ^ 0xACB75329D36D7F26L);
        // Copies by count: above 48 gives 5, 33 to 48 gives 4, 17 to 32 gives 3, 2 to 16 gives 2,
        // and 1 or less, including zero, gives 1.
        int copies = 1;
        if (stack.count > 48) {
            copies = 5;
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
        }
        else if (stack.count > 32) {
            copies = 4;
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
        }
        else if (stack.count > 16) {
            copies = 3;
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
        }
        else if (stack.count > 1) {
            copies = 2;
        }
        return copies;
    }
    
    protected ResourceLocation getTexture(final Ticker ticker) {
        return TextureAtlas.missingLocation;
    }
    
    public LivingEntityRenderer(final RenderManager2 renderManager, final LinkedStrings modelSet) {
        super(renderManager);
        this.random = new Random();
        this.modelSet = modelSet;
        this.shadowRadius = 0.15f;
        this.shadowScale = 0.75f;
    }
    
    /**
     * Uses the same decoding as BasicEntityRenderer.decodeBytes. Bytes below 0xC0 map directly,
     * two- and three-byte leads combine 5+6 and 4+6+6 bits, and a three-byte lead too close to the
     * end is dropped.
     */
    private static String decodeBytes(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
                if (LivingEntityRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
                if (LivingEntityRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++index;
                final char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }
            ++index;
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Rethrows any throwable without a throws clause; the return type only allows the throw
     * sneakyThrow(...) form.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Lets renderTicker reach ShadowRenderer.render explicitly, because this class overrides
     * render.
     */
    private void superRender(final Entity entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        super.render(entity, x, y, z, yaw, partialTicks);
    }
    
    // The overlay name is decrypted once when the class is loaded.
    static {
        cipherKey = CachedNode.combine(0xA3C1603CFDD9ECC6L ^ 0xE1B4F3FD7E37AD2EL, 0x2D23B2B482658A13L ^ 0x608B05A6EFDB1C5L, MethodHandles.lookup().lookupClass()).findNext(0x52F1B64515D97F47L ^ 0x52F12D9D86195CC7L);
        String s;
        try {
            // The DES key is cipherKey combined with a constant and split big-endian into eight
            // bytes. Any failure is rethrown and stops class initialization, so the class cannot
            // be used.
            final long key = LivingEntityRenderer.cipherKey ^ (0x199D69C1AECA2BE8L ^ 0x199D168B231399ABL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(key << index * 8 >>> 56);
                ++index;
                if (LivingEntityRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
            final String decoded = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
            s = decoded;
            if (LivingEntityRenderer.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
        overlayPath = s;
    }
}
