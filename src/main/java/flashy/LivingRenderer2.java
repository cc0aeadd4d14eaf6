/*
 * Renders a creature with a biped model, choosing per entity between two textures, two main models
 * and two layer lists. The static initializer builds a DES cipher from the class key, decrypts two
 * texture paths and stores them. The constructor adds its layers and takes two snapshots of the
 * superclass layer list, one before and one after the non-safe-mode changes. Each render goes
 * through renderEntity, which calls setupLayers to install the chosen model and list before the
 * superclass draws. getTexture and rotateCorpse are routed to selectTexture and applyBob.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LivingRenderer2 extends MobRenderer2 {
    /**
     * The model the superclass constructor created, kept so setupLayers can put it back after an
     * entity that used the headwear model.
     */
    private final BipedModel baseModel;
    /**
     * Headwear model used as the main model for alternate-texture entities on the fast path; its
     * head part also anchors the replacement arrow layer.
     */
    private final HeadwearModel state;
    /**
     * Layer list taken at the end of the constructor, after the non-safe-mode replacements; used
     * only for alternate-texture entities on the fast path.
     */
    private final List layers;
    /**
     * Layer list taken before those replacements; used in every other case.
     */
    private final List overlayLayers;
    private static final ResourceLocation defaultTexture;
    private static final ResourceLocation alternateTexture;
    private static final long key;

    static {
        key = CachedNode.combine(0xF810C2B783DCA60L ^ 0x14B56CCDA33B0380L, 0x396855485846776CL ^ 0x78CB178BF535DC95L, MethodHandles.lookup().lookupClass()).findNext(0x5F4AC530EC8EC497L ^ 0x5F4ADFFB1A21F2ADL);
        try {
            // The texture paths are stored DES-encrypted and decrypted once when the class loads
            final long desKey = LivingRenderer2.key ^ (0xF4358371A3C60899L ^ 0xF435F486133CAA14L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The long is split big-endian: byte i is the i-th most significant byte, got by
            // shifting it to the top and then down by 56.
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] array = new String[2];
            int count = 0;
            final String packed = "";
            final int length = packed.length();
            // Chunks are held as ISO-8859-1 characters so each char maps to one ciphertext byte;
            // the first chunk's length is fixed at 40, and later lengths are read from the char
            // just before each chunk.
            int chunkLength = 40;
            int offset = -1;
            while (true) {
                // offset starts at -1 so the first increment lands on 0; on later rounds the
                // increment steps past the length char read at the end of the previous round.
                ++offset;
                final String chunk = packed.substring(offset, offset + chunkLength);
                array[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // Each following chunk is prefixed by its length
                chunkLength = packed.charAt(offset);
            }
            defaultTexture = new ResourceLocation(array[0]);
            alternateTexture = new ResourceLocation(array[1]);
        } catch (final Throwable t) {
            // rethrow lets checked exceptions from the crypto calls propagate without being
            // declared; as with any exception from a static initializer, loading the class then
            // fails.
            throw rethrow(t);
        }
    }

    public LivingRenderer2(final RenderManager2 manager) {
        super(manager, new BowArmsModel(), 0.5f, 1.0f);
        final long n = LivingRenderer2.key ^ 0x271EBE94860A1B7AL ^ 0x271ECD3C57FA35A7L;
        // Reads the first layer the superclass constructor registered, so that list must not be
        // empty here; it is tested below for being an arrow layer.
        final RenderLayer renderLayer = (RenderLayer)super.layers.get(0);
        this.baseModel = (BipedModel)super.model;
        this.state = new HeadwearModel();
        final boolean safeMode = Flags.isSafeMode();
        this.addLayer(new HeldStackLayer(this));
        // The anonymous subclass swaps the two biped models for BowArmsModel instances at the same
        // 0.5 and 1.0 scales.
        final DualModelRenderer dualModelRenderer = new DualModelRenderer(this) {
            @Override
            protected void initialize() {
                super.primaryModel = new BowArmsModel(0.5f, true);
                super.secondaryModel = new BowArmsModel(1.0f, true);
            }
        };
        this.addLayer(dualModelRenderer);
        // Snapshot taken while the dual renderer is still in the list.
        this.overlayLayers = Lists.newArrayList((Iterable)super.layers);
        final boolean instance = renderLayer instanceof LayerArrow;
        // Outside safe mode, an arrow layer in first place is replaced by one tied to the headwear
        // model's head, and the dual renderer gives way to a TitleScreenRenderer; in safe mode
        // both snapshots hold the same layers.
        if (!safeMode) {
            if (instance) {
                this.removeLayer(renderLayer);
                this.addLayer(new LayerArrow(this.state.head));
            }
            this.removeLayer(dualModelRenderer);
            this.addLayer(new TitleScreenRenderer(this));
        }
        this.layers = Lists.newArrayList((Iterable)super.layers);
    }

    public void render(final LivingCreature livingCreature, final double n, final double n2, final double n3, final float n4, final float n5) {
        this.renderEntity((Animal)livingCreature, n, n2, n3, n4, n5);
    }

    @Override
    protected void rotateCorpse(final Entity2 entity2, final float n, final float n2, final float n3) {
        this.applyBob((Animal)entity2, n, n2, n3);
    }

    @Override
    protected ResourceLocation getTexture(final LivingCreature livingCreature) {
        return this.selectTexture((Animal)livingCreature);
    }

    protected ResourceLocation selectTexture(final Animal animal) {
        final long n = LivingRenderer2.key ^ 0x3302B0B38386B55CL ^ 0x3302BEECE1C0595EL;
        ResourceLocation resourceLocation;
        if (animal.hasAlternateTexture()) {
            resourceLocation = LivingRenderer2.alternateTexture;
        }
        else {
            resourceLocation = LivingRenderer2.defaultTexture;
        }
        return resourceLocation;
    }

    protected void applyBob(final Animal animal, final float n, final float n2, final float n3) {
        final long n4 = LivingRenderer2.key ^ 0x3F70585CD9CA3392L ^ 0x3F702D715B60F78BL;
        float n5 = n2;
        if (animal.isBaby()) {
            // The added angle is cos(limbSwing * 3.25) * pi / 4, so it swings between about -0.785
            // and 0.785; with limbSwing 0 it is the full 0.785.
            n5 += (float)(Math.cos(animal.limbSwing * 3.25) * 3.141592653589793 * 0.25);
        }
        super.rotateCorpse(animal, n, n5, n3);
    }

    protected void setupLayers(final Animal animal) {
        final long n = LivingRenderer2.key ^ 0xC8C4D38282A62126L ^ 0xC8C4A6F4A5501C2EL;
        final boolean fastPath = Flags.isFastPath();
        // Only the fast path switches the main model; otherwise the current main model is kept and
        // the pre-replacement layer list is used.
        if (fastPath) {
            if (animal.hasAlternateTexture()) {
                super.mainModel = this.state;
                super.layers = this.layers;
            }
            else {
                super.mainModel = this.baseModel;
                super.layers = this.overlayLayers;
            }
        }
        else {
            super.layers = this.overlayLayers;
        }
        // model is refreshed from mainModel after every choice, so whatever model is installed
        // must be a BipedModel for the cast to succeed.
        super.model = (BipedModel)super.mainModel;
    }

    public void renderEntity(final Animal animal, final double n, final double n2, final double n3, final float n4, final float n5) {
        // Must run before super.render, because the model and layer list are shared fields that
        // change from one entity to the next.
        this.setupLayers(animal);
        super.render(animal, n, n2, n3, n4, n5);
    }

    // Decodes the modified UTF-8 style bytes produced by the string decryption
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            final int first = 0xFF & bytes[i];
            // Bytes below 0xC0 become one char each; a lead byte from 0xC0 to 0xDF takes six bits
            // from the next byte, so 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            if (first < 0xC0) {
                chars[count++] = (char) first;
            }
            else if (first < 0xE0) {
                final char high = (char) ((first & 0x1F) << 6);
                i++;
                chars[count++] = (char) (high | (bytes[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char high = (char) ((first & 0x0F) << 12);
                i++;
                final char middle = (char) (high | (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
