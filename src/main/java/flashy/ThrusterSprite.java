/*
 * Builds a sprite that tracks a Vehicle on the remote side, copying its position and setting
 * intensity from its horizontal speed while it moves. The resource name handed to the base
 * constructor is decrypted in the static initializer with the same DES scheme, keyed from this
 * class's KeyTable seed. update is the only writer of the ramp field, and it sets ready only once
 * the vehicle is dead.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ThrusterSprite
    extends AbstractSprite
{
    private static final long seed = KeyTable.forClass(0x1862888c811e282bL ^ 0x7ee7b826385ecaf3L,
            0x710d1b2e3ca3afd2L ^ 0xae956a5e8c6b6acaL, MethodHandles.lookup().lookupClass())
            .get(0xca72373f31b67bc8L ^ 0xca724b2be85b2cc4L);
    private final Vehicle body;
    /**
     * Rises by 0.0025 on each moving update and is clamped to 0 to 1, so it needs 400 consecutive
     * moving updates to reach 1; dropping below the speed threshold resets it to 0.
     */
    private float ramp = 0.0F;
    private static final String resourceName;
    public static boolean assertionsDisabled;

    static
    {
        try
        {
            long key = seed ^ (0xf7df20b726894748L ^ 0xf7df60bfe2344001L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8)
            {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                index++;
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int flags = -1;
            if (assertionsDisabled)
            {
                throw null;
            }
            String text = decodeUtf8(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled)
            {
                throw null;
            }
            resourceName = text;
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Unlike ObjectSprite, this constructor does not assign the render mode, so it keeps whatever
     * the base classes set.
     */
    public ThrusterSprite(Vehicle body)
    {
        super(new ResourceLocation(resourceName));
        this.body = body;
        this.visible = true;
        this.frameIndex = 0;
    }

    @Override
    public void update() {
        long key = seed ^ (0x22e5df56cc40c70aL ^ 0x22e5bb26c26aa886L);
        boolean remote = Flags.isRemote();
        if (remote)
        {
            // A dead vehicle ends tracking: ready is set, and position and intensity keep their
            // last values.
            if (this.body.isDead)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }
                this.ready = true;
                return;
            }
            this.x = (float) this.body.posX;
            this.y = (float) this.body.posY;
            this.z = (float) this.body.posZ;
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        // Speed uses X and Z motion only, so vertical movement does not count: motion (0.3, y,
        // 0.4) gives 0.5.
        float speed = FastMath.sqrt(this.body.motionX * this.body.motionX + this.body.motionZ * this.body.motionZ);
        if (remote)
        {
            if (speed >= 0.01D)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }
                // In the moving case, intensity is speed capped at 0.5 and multiplied by 0.7, so
                // 0.3 gives 0.21 and anything from 0.5 up gives 0.35.
                this.ramp = FastMath.clampFloat(this.ramp + 0.0025F, 0.0F, 1.0F);
                this.intensity = 0.0F + FastMath.clampFloat(speed, 0.0F, 0.5F) * 0.7F;
                return;
            }
            this.ramp = 0.0F;
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        // Reached when the side is not remote or when speed is below 0.01; ready is left unchanged
        // in both cases.
        this.intensity = 0.0F;
    }

    private static <V extends java.lang.Throwable> RuntimeException sneakyThrow(final java.lang.Throwable t) throws V
    {
        throw (V)t;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeUtf8(byte[] bytes)
    {
        // Handles single bytes below 0xC0, two-byte leads from 0xC0 to 0xDF, and three-byte leads
        // from 0xE0, the last only when two bytes follow.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length)
        {
            int value = 0xFF & bytes[index];
            if (value < 0xC0)
            {
                chars[count++] = (char) value;
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (value < 0xE0)
            {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (index < length - 2)
            {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
}
