package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShadowLayerRenderer implements RenderLayer
{
    private final SheepRenderer renderer;
    private static final long seed;
    
    static {
            seed = LerpFactory.parse(0x4b6a79d57d4c2324L ^ 0xe027bd79aa26cf15L, 0x1068584450f94c6eL ^ 0x2fffa6ea8684199L, MethodHandles.lookup().lookupClass()).findNext(0xf1f0ac0b0eb42858L ^ 0xf1f055f4c7e1bb04L);
            try {
                    // The texture location is stored DES-encrypted with a key derived from the seed
                    final long key = ShadowLayerRenderer.seed ^ 0x33EC04167DD3461L ^ 0x33E976448E4AABEL;
                    final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    final int mode = Cipher.DECRYPT_MODE;
                    final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                    final byte[] keyBytes = new byte[8];
                    keyBytes[0] = (byte)(key >>> 56);
                    for (int i = 1; i < 8; ++i) {
                            keyBytes[i] = (byte)(key << i * 8 >>> 56);
                            if (ShadowLayerRenderer.assertionsDisabled) {
                                    throw null;
                            }
                    }
                    cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                    if (ShadowLayerRenderer.assertionsDisabled) {
                            throw null;
                    }
                    final String s = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
                    if (ShadowLayerRenderer.assertionsDisabled) {
                            throw null;
                    }
                    resourceLocation = new ResourceLocation(s);
            }
            catch (Throwable t) {
                    throw rethrow(t);
            }
    }
    
    @Override
    public boolean isTranslucent() {
            return (1000405781 ^ 0x3BA10655) != 0;
    }
    
    @Override
    public void render(final Entity2 entity2, final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7) {
            this.renderShadow((Weapon)entity2, n, n2, n3, n4, n5, n6, n7);
    }
    
    public void renderShadow(final Weapon entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scaleFactor, final float partialTicks) {
            final long key = ShadowLayerRenderer.seed ^ (0xc9b1b09e2be41e40L ^ 0xc9b1ed779692ddbbL);
            final boolean disabled = Flags.isDisabled();
            int state = !entity.isSheared() ? 1 : 0;
            if (!disabled) {
                    if (state == 0) {
                            return;
                    }
                    if (assertionsDisabled) {
                            throw null;
                    }
                    state = entity.isOnGround() ? 1 : 0;
                    if (assertionsDisabled) {
                            throw null;
                    }
                    if (state != 0) {
                            return;
                    }
                    if (assertionsDisabled) {
                            throw null;
                    }
                    this.renderer.bindTexture(resourceLocation);
                    state = entity.getFleeceColor().getMetadata();
                    if (assertionsDisabled) {
                            throw null;
                    }
            }
            final float[] colorComponents = Weapon.getVariantWeights(BlockType2.byMetadata(state));
            GlStateManager.color(colorComponents[0], colorComponents[1], colorComponents[2]);
            this.renderer.getRenderer().renderShadow(entity, limbSwing, limbSwingAmount, netHeadYaw, headPitch, scaleFactor, partialTicks);
    }
    
    private static GameException passThrough(final GameException ex) {
            return ex;
    }
    
    public ShadowLayerRenderer(final SheepRenderer renderer) {
            this.renderer = renderer;
    }
    
    public static boolean assertionsDisabled;
    
    private static final ResourceLocation resourceLocation;
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T)t;
    }
    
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
                            if (ShadowLayerRenderer.assertionsDisabled) {
                                    throw null;
                            }
                    }
                    else if (value < 0xE0) {
                            final char high = (char)((char)(value & 0x1F) << 6);
                            ++index;
                            chars[count++] = (char)(high | (char)(array[index] & 0x3F));
                            if (ShadowLayerRenderer.assertionsDisabled) {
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
                    if (ShadowLayerRenderer.assertionsDisabled) {
                            throw null;
                    }
            }
            return new String(chars, 0, count);
    }
}
