/*
 * Renders AiCreature entities with a caller-supplied model and shadow size, adds a CreatureLayer,
 * and gives every entity one static texture. The texture's ResourceLocation is built once at class
 * load. A long from CachedNode keyed by this class is split into DES key bytes, a DES/CBC cipher
 * runs over a byte sequence, and bytesToString turns the output into the path string. Any failure
 * escapes the static initializer through rethrow, which leaves the class uninitialised.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TexturedRenderer extends LayeredEntityRenderer
{
    /**
     * While false, each guarded throw null here is skipped; when true, those branches throw
     * NullPointerException.
     */
    public static boolean assertionsDisabled;
    private static final ResourceLocation texture;

    static {
        try {
            final long key = CachedNode.of(0x66565061e006ce2eL ^ 0x35188bc1dff7d634L, 0xf80fad2ec0291ed3L ^ 0x2224fe748743f852L, MethodHandles.lookup().lookupClass()).keyFor(0x365ec55524b50d73L ^ 0x365ec73908672654L) ^ (0xea5d00fba76476bbL ^ 0xea5d3919d74e19f4L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int opmode = 408898212 ^ 408898214;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[1307848486 ^ 1307848494];
            // Builds the key most significant byte first: the top byte goes to index 0, and each
            // later index takes the top byte after shifting left eight bits per index.
            array[1874112662 ^ 1874112662] = (byte)(key >>> (624631216 ^ 624631176));
            int i = -1888937976 ^ -1888937975;
            while (i < (-1656954758 ^ -1656954766)) {
                array[i] = (byte)(key << i * (-54553707 ^ -54553699) >>> (-975252365 ^ -975252405));
                ++i;
                if (TexturedRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(opmode, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[933741826 ^ 933741834]));
            int marker = 926840242 ^ -926840243;
            if (TexturedRenderer.assertionsDisabled) {
                throw null;
            }
            // Interned so the single texture path is one canonical String.
            final String intern = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (TexturedRenderer.assertionsDisabled) {
                throw null;
            }
            String d = intern;
            if (TexturedRenderer.assertionsDisabled) {
                throw null;
            }
            texture = new ResourceLocation(d);
        }
        catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    protected ResourceLocation getTexture(final AiCreature entity) {
        // Ignores its argument; every creature shares the texture built at class load.
        return TexturedRenderer.texture;
    }
    
    public TexturedRenderer(final RenderManager2 manager, final BaseModel model, final float shadowSize) {
        super(manager, model, shadowSize);
        // CreatureLayer is registered on this renderer after the base setup in super.
        this.addLayer(new CreatureLayer(this));
    }
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        // Both getShadowInfo and getTexture yield the one shared texture; a non-AiCreature
        // argument fails the cast.
        return this.getTexture((AiCreature)entity);
    }
    
    // Decodes the UTF-8 style byte sequence into a string.
    private static String bytesToString(final byte[] array) {
        // n tracks chars produced, which is at most the byte count.
        int n = 2078523220 ^ 2078523220;
        final int length;
        final char[] chars = new char[length = array.length];
        int i = -1404851091 ^ -1404851091;
        while (i < length) {
            int b;
            // Bytes are masked to 0..255; anything below the two-byte lead range maps straight to
            // one char.
            if ((b = (-815936953 ^ -815936840) & array[i]) < (-1989995582 ^ -1989995774)) {
                chars[n++] = (char)b;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (b < (-709363340 ^ -709363308)) {
                // Combines the lead's low five bits, shifted six, with six bits of the following
                // byte; for example, D0 B0 gives (0x10 << 6) | 0x30 = 0x430.
                final char high = (char)((char)(b & (-30515881 ^ -30515896)) << (-415349151 ^ -415349145));
                ++i;
                final char value = (char)(high | (char)(array[i] & (-907284321 ^ -907284320)));
                chars[n++] = value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - (441255321 ^ 441255323)) {
                // Needs two bytes after the lead; merges four lead bits shifted 12 with two
                // six-bit groups, or skips the lead when too few bytes remain.
                final char high = (char)((char)(b & (1922373697 ^ 1922373710)) << (-2065713062 ^ -2065713066));
                ++i;
                final char middle = (char)(high | (char)(array[i] & (-589883594 ^ -589883639)) << (989213342 ^ 989213336));
                ++i;
                final char value = (char)(middle | (char)(array[i] & (1832497206 ^ 1832497161)));
                chars[n++] = value;
            }
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, -828944573 ^ -828944573, n);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Throws the given Throwable unchanged; the unchecked cast to T lets checked exceptions
        // pass without a throws clause.
        throw (T)thrown;
    }
}
