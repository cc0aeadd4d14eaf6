package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShadowRenderer2 implements RenderLayer
{
    private final CreatureRenderer renderer;
    private static final long seed;
    
    static {
            seed = LerpFactory.parse(0x9599238bda9636ffL ^ 0xb76850ca4673bbecL, 0xdec6a15b38b6f419L ^ 0xac026726b7836005L, MethodHandles.lookup().lookupClass()).findNext(0xb3c80eed2819dd84L ^ 0xb3c86c0bb621bed2L);
            try {
                    // The texture location is stored DES-encrypted with a key derived from the seed
                    final long key = ShadowRenderer2.seed ^ (0x42ac9310b975ecdfL ^ 0x42acc6e9b0f4765aL);
                    final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    final int mode = Cipher.DECRYPT_MODE;
                    final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                    final byte[] keyBytes = new byte[8];
                    keyBytes[0] = (byte)(key >>> 56);
                    for (int i = 1; i < 8; ++i) {
                            keyBytes[i] = (byte)(key << i * 8 >>> 56);
                            if (ShadowRenderer2.assertionsDisabled) {
                                    throw null;
                            }
                    }
                    cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                    if (ShadowRenderer2.assertionsDisabled) {
                            throw null;
                    }
                    final String s = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
                    if (ShadowRenderer2.assertionsDisabled) {
                            throw null;
                    }
                    resourceLocation = new ResourceLocation(s);
            }
            catch (Throwable t) {
                    throw rethrow(t);
            }
    }
    
    @Override
    public void render(final Entity2 entity2, final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7) {
            this.renderShadow((Entity3)entity2, n, n2, n3, n4, n5, n6, n7);
    }
    
    public void renderShadow(final Entity3 entity, final float swing, final float swingAmount, final float ticks, final float headYaw, final float headPitch, final float scale, final float partialTicks) {
            final long key = ShadowRenderer2.seed ^ (0x9f222dd5f177caL ^ 0x9f1835ec7bf96aL);
            final boolean enabled = Flags.isEnabled();
            boolean blend = entity.isVisible();
            if (enabled) {
                    if (!blend) {
                            return;
                    }
                    if (assertionsDisabled) {
                            throw null;
                    }
                    blend = !entity.isOnGround();
            }
            if (assertionsDisabled) {
                    throw null;
            }
            GlStateManager.setBlend(blend);
            this.renderer.registerShadow(resourceLocation);
            GlStateManager.enable(5890);
            GlStateManager.pushMatrix();
            final float x = entity.ticks + ticks;
            GlStateManager.translate(FastMath.fastCos(x * 0.02f) * 3.0f, x * 0.01f, 0.0f);
            GlStateManager.enable(5888);
            GlStateManager.disableBlend();
            final float color = 0.5f;
            GlStateManager.color(color, color, color, 1.0f);
            GlStateManager.normalize();
            GlStateManager.blendFunc(1, 1);
            this.shadowShape.animate(entity, swing, swingAmount, ticks);
            this.shadowShape.copyFrom(this.renderer.getRenderer());
            this.shadowShape.animate(entity, swing, swingAmount, headYaw, headPitch, scale, partialTicks);
            GlStateManager.enable(5890);
            GlStateManager.popMatrix();
            GlStateManager.enable(5888);
            GlStateManager.enableLighting();
            GlStateManager.popAttrib();
    }
    
    private static GameException passThrough(final GameException ex) {
            return ex;
    }
    
    public static boolean assertionsDisabled;
    
    @Override
    public boolean isTranslucent() {
            return false;
    }
    
    public ShadowRenderer2(final CreatureRenderer renderer) {
            this.shadowShape = new PartArrayModel(0.5f);
            this.renderer = renderer;
    }
    
    private final PartArrayModel shadowShape;
    private static final ResourceLocation resourceLocation;
    
    // Turns the decrypted bytes back into characters (one, two or three bytes per character)
    private static String decode(final byte[] array) {
            int count = 0;
            final int length = array.length;
            final char[] chars = new char[length];
            int index = 0;
            while (index < length) {
                    final int value = 0xFF & array[index];
                    if (value < 0xC0) {
                            chars[count++] = (char)value;
                            if (ShadowRenderer2.assertionsDisabled) {
                                    throw null;
                            }
                    }
                    else if (value < 0xE0) {
                            final char high = (char)((char)(value & 0x1F) << 6);
                            ++index;
                            chars[count++] = (char)(high | (char)(array[index] & 0x3F));
                            if (ShadowRenderer2.assertionsDisabled) {
                                    throw null;
                            }
                    }
                    else if (index < length - 2) {
                            final char high = (char)((char)(value & 0x0F) << 12);
                            ++index;
                            final char middle = (char)(high | (char)(array[index] & 0x3F) << 6);
                            ++index;
                            chars[count++] = (char)(middle | (char)(array[index] & 0x3F));
                    }
                    ++index;
                    if (ShadowRenderer2.assertionsDisabled) {
                            throw null;
                    }
            }
            return new String(chars, 0, count);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T)t;
    }
}
