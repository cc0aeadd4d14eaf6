/*
 * Builds a sprite that follows an Entity4 on the remote side while it is alive and submerged,
 * copying its position and deriving intensity and rate from its interpolated value on each update.
 * The resource name passed to the base constructor comes from a static initializer. That
 * initializer decrypts a byte string with DES, using a key built from a KeyTable seed, then turns
 * the bytes into text with decodeUtf8. Once the sprite stops tracking, update sets the inherited
 * ready flag.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ObjectSprite extends AbstractSprite {
    public static boolean assertionsDisabled;
    private final Entity4 stage;
    /**
     * A long fetched from KeyTable for this class; the static initializer XORs it with a constant
     * to form the DES key.
     */
    private static final long seed = KeyTable.forClass(0xbd6bd4599d44d4daL ^ 0xae03a0a62ebe8866L,
            0xa35b2596e976d0d3L ^ 0x2a0b040cc4faf2bfL, MethodHandles.lookup().lookupClass())
            .get(0x8184b9b7b2c16742L ^ 0x81848fb8a930b3bcL);
    private static final String resourceName;

    static {
        try {
            long key = seed ^ (0x3c73d888f3e99a01L ^ 0x3c73b50c9b261d20L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Packs the long into key bytes, most significant first: for key 0x0102030405060708
            // the array becomes 01, 02 … 08, since shifting left by index*8 and then unsigned
            // right by 56 isolates one byte.
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                index++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int flags = -1;
            if (assertionsDisabled) {
                throw null;
            }
            String text = decodeUtf8(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            resourceName = text;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows any failure unchanged, so a checked crypto exception aborts
            // class initialization instead of leaving resourceName unset.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void update() {
        long key = seed ^ (0x26a77b50081f7eebL ^ 0x26a75a5b02862028L);
        boolean remote = Flags.isRemote();
        if (remote) {
            if (!this.stage.isDead) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Only a live, submerged stage is tracked; if the stage is dead, is not submerged,
                // or the side is not remote, control falls through and ready is set.
                if (this.stage.isSubmerged()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.x = (float) this.stage.posX;
                    this.y = (float) this.stage.posY;
                    this.z = (float) this.stage.posZ;
                    float partial = this.stage.getInterpolated(0.0F);
                    // Intensity grows with the square of the interpolated value and rate grows
                    // linearly from 0.7: a value of 0.5 gives intensity 0.25 and rate 0.95.
                    this.intensity = 0.0F + 1.0F * partial * partial;
                    this.rate = 0.7F + 0.5F * partial;
                    return;
                }
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Nothing in this class clears ready again, so once set it stays set.
        this.ready = true;
    }

    public ObjectSprite(Entity4 stage2) {
        super(new ResourceLocation(resourceName));
        this.stage = stage2;
        this.mode = RenderMode.DEFAULT;
        this.visible = true;
        this.frameIndex = 0;
    }

    private static <V extends java.lang.Throwable> RuntimeException sneakyThrow(final java.lang.Throwable t) throws V {
        throw (V) t;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        // Sizing the char array to the byte count is enough, because every branch consumes at
        // least one byte for each char it writes.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
}
