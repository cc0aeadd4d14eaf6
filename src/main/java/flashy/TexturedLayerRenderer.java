/*
 * Renders TamableAnimal entities with a BowArmsModel and one shared texture, plus a held-stack
 * layer and a two-model layer. The static initializer builds the texture's ResourceLocation once
 * at class load. It takes a long from CachedNode keyed by this class, splits it into DES key
 * bytes, runs a DES/CBC cipher over a byte sequence, and turns the output into a string with
 * bytesToString. Any failure is rethrown unchecked from the initializer, so the class fails to
 * initialise.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TexturedLayerRenderer extends MobRenderer2
{
    private static final ResourceLocation texture;
    public static boolean assertionsDisabled;
    
    static {
        try {
            final long key = CachedNode.of(0x4a8b61c052c5edfL ^ 0xbdc829e1f01fdff7L, 0x94a4248631219b17L ^ 0xefcfb404e5816483L, MethodHandles.lookup().lookupClass()).keyFor(0xc36dc5d0f48fdbdcL ^ 0xc36d9108b5077df8L) ^ (0xf12834f663c845faL ^ 0xf1284be46fda490bL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int opmode = 468341686 ^ 468341684;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[688911258 ^ 688911250];
            // Fills the key from the derived long, highest byte first: index 0 takes the top byte,
            // and each later index shifts the long left eight bits per index before taking the top
            // byte.
            array[-26279078 ^ -26279078] = (byte)(key >>> (1142030886 ^ 1142030878));
            int i = 1242499678 ^ 1242499679;
            while (i < (1369353337 ^ 1369353329)) {
                array[i] = (byte)(key << i * (-1134944817 ^ -1134944825) >>> (-1802256294 ^ -1802256286));
                ++i;
                if (TexturedLayerRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(opmode, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[-1307709310 ^ -1307709302]));
            int marker = 1353202907 ^ -1353202908;
            if (TexturedLayerRenderer.assertionsDisabled) {
                throw null;
            }
            // The decoded string is interned, so every lookup of this path shares one String
            // instance.
            final String intern = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (TexturedLayerRenderer.assertionsDisabled) {
                throw null;
            }
            String d = intern;
            if (TexturedLayerRenderer.assertionsDisabled) {
                throw null;
            }
            texture = new ResourceLocation(d);
        }
        catch (final Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave the initializer unwrapped
            // at this point.
            throw rethrow(thrown);
        }
    }
    
    public TexturedLayerRenderer(final RenderManager2 manager) {
        // Shadow size is 0.5; the fourth argument, 1.0, is passed through to MobRenderer2.
        super(manager, new BowArmsModel(), 0.5f, 1.0f);
        this.addLayer(new HeldStackLayer(this));
        // This DualModelRenderer replaces its two models in initialize with BowArmsModel instances
        // that differ only in their first argument, 0.5 and 1.0.
        this.addLayer(new DualModelRenderer(this) {
            @Override
            protected void initialize() {
                this.primaryModel = new BowArmsModel(0.5f, (-921899057 ^ -921899058) != 0);
                this.secondaryModel = new BowArmsModel(1.0f, (1107409879 ^ 1107409878) != 0);
            }
        });
    }
    
    // Decodes the UTF-8 style byte sequence into a string.
    private static String bytesToString(final byte[] array) {
        // n counts the chars written and can end below the input length, so only the first n chars
        // form the result.
        int n = 1173088155 ^ 1173088155;
        final int length;
        final char[] chars = new char[length = array.length];
        int i = -329797595 ^ -329797595;
        while (i < length) {
            int b;
            // Each byte is masked to 0..255; values below the two-byte lead range, stray
            // continuation bytes included, become one char each.
            if ((b = (-191819246 ^ -191819027) & array[i]) < (1143735159 ^ 1143735223)) {
                chars[n++] = (char)b;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (b < (400013639 ^ 400013735)) {
                // Two-byte form: the lead's low five bits are shifted left six and joined with the
                // next byte's low six bits; for example, bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(b & (-918684259 ^ -918684286)) << (-100186884 ^ -100186886));
                ++i;
                final char value = (char)(high | (char)(array[i] & (1828937379 ^ 1828937372)));
                chars[n++] = value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - (2042553725 ^ 2042553727)) {
                final char high = (char)((char)(b & (594667555 ^ 594667564)) << (-271050291 ^ -271050303));
                ++i;
                final char middle = (char)(high | (char)(array[i] & (1941426016 ^ 1941426015)) << (321451761 ^ 321451767));
                ++i;
                final char value = (char)(middle | (char)(array[i] & (-423428399 ^ -423428370)));
                chars[n++] = value;
            }
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 1896246333 ^ 1896246333, n);
    }
    
    protected ResourceLocation getTexture(final TamableAnimal entity) {
        // Every entity gets the same static texture; the argument is not read.
        return TexturedLayerRenderer.texture;
    }
    
    @Override
    protected ResourceLocation getTexture(final LivingCreature entity) {
        // A LivingCreature that is not a TamableAnimal fails this cast with ClassCastException.
        return this.getTexture((TamableAnimal)entity);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is unchecked under erasure, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T)thrown;
    }
}
