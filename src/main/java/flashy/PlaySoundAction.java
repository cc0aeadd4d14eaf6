/*
 * Defines a single-stack item that makes an Entity3 sit, plays soundEvent at it and consumes one
 * item. onTrigger forwards to applyEffect with no player. Targets already sitting or suffocating
 * are left unchanged, but the call still reports true. soundEvent is built once, during class
 * initialisation, by DES decryption followed by decodeBytes. With Flags.skipChecks() set,
 * applyEffect only reports whether the entity is an Entity3.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlaySoundAction extends ItemStack
{
    private static final long lookupKey = CachedNode.of(0xa8eb75a75be698afL ^ 0x6d878ea8a4ef0b42L,
            0x79f384ed995e47dcL ^ 0xf029b01e94de1b0dL, MethodHandles.lookup().lookupClass())
            .resolve(0x38b0f84b836d2ae5L ^ 0x38b0f2c4edf36f28L);
    /**
     * Interned once in the static block and read by applyEffect for every successful use.
     */
    private static final String soundEvent;

    static
    {
        try {
            // The DES key comes from lookupKey mixed with a constant. Its eight bytes are then
            // taken most significant first, so for i = 1 the shifts leave bits 48 to 55.
            long key = lookupKey ^ (0x99ff18fc283ad10fL ^ 0x99ff2806f49d1643L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The cipher is set up for CBC decryption with an IV of eight zero bytes.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            soundEvent = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (javax.crypto.NoSuchPaddingException e) {
            // Each checked exception is rethrown unchecked through thrown, so class initialisation
            // fails with it.
            throw thrown(e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw thrown(e);
        } catch (java.security.spec.InvalidKeySpecException e) {
            throw thrown(e);
        } catch (java.security.InvalidKeyException e) {
            throw thrown(e);
        } catch (java.security.InvalidAlgorithmParameterException e) {
            throw thrown(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw thrown(e);
        } catch (javax.crypto.BadPaddingException e) {
            throw thrown(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw thrown(e);
        }
    }
    
    /**
     * Turns bytes into chars with UTF-8 style rules. A byte below 0xC0 is copied as one char. A
     * lead byte from 0xC0 to 0xDF joins the next byte, so 0xC3 0xA9 gives (0x03 << 6) | 0x29 =
     * 0xE9. A lead byte of 0xE0 or above takes three bytes only while two more remain; otherwise
     * it is dropped. len counts the chars written, and the result is trimmed to it.
     */
    private static String decodeBytes(byte[] ba)
    {
        int len = 0;
        int len2 = ba.length;
        char[] out = new char[len2];
        for (int i2 = 0; i2 < len2; i2++) {
            int c = 0xff & ba[i2];
            if (c < 0xc0) {
                out[len++] = (char) c;
            }
            else if (c < 0xe0) {
                out[len++] = (char) (((c & 0x1f) << 6)
                        | ((char)(ba[++i2] & 0x3f)));
            }
            else if (i2 < len2 - 2) {
                out[len++] = (char) (((c & 0x0f) << 12)
                        | ((char)(ba[++i2] & 0x3f) << 6)
                        | ((char)(ba[++i2] & 0x3f)));
            }
        }
        return new String(out, 0, len);
    }
    
    /**
     * The cast to T is unchecked and erased, so any Throwable escapes without a throws clause. The
     * return type lets callers write throw thrown(e).
     */
    private static <T extends Throwable> RuntimeException thrown(Throwable t) throws T
    {
        throw (T) t;
    }

    public PlaySoundAction()
    {
        // Each stack holds at most one item.
        maxStackSize = 1;
        setKind(Kind.DELTA);
    }

    @Override
    public boolean onTrigger(ItemStack2 item, Entity2 remote, Entity2 local)
    {
        // No player is passed on this path. Its result is ignored, and the constant sums to 15019,
        // so this returns true.
        applyEffect(item, null, remote);
        return -1212 + 42177 - 33619 + 7673 != 0;
    }
    
    @Override
    public boolean applyEffect(ItemStack2 item, Player2 player, Entity2 remote)
    {
        boolean bypass = Flags.skipChecks();
        // A null entity also fails this test.
        boolean isTarget = remote instanceof Entity3;
        if (bypass)
        {
            return isTarget;
        }
        if (!isTarget)
        {
            return false;
        }
        Entity3 target = (Entity3)remote;
        if (target.isSitting())
        {
            // Sums to 7473, so an already sitting target gives true with no sound or item use.
            return 38900 + 8527 + 5423 - 6417 - 38960 != 0;
        }
        if (target.isSuffocating())
        {
            // Sums to 12734, so a suffocating target also gives true with nothing changed.
            return 44729 + 13305 + 44562 - 1015 - 88847 != 0;
        }
        // The argument sums to 3, which is nonzero, so the target is set sitting.
        target.setSitting(-970 + 6808 - 4479 - 1356 != 0);
        target.world.playSoundAt(target, soundEvent, 0.5f, 1.0f);
        item.count -= 1;
        // Sums to 24337, so a used item returns true.
        return 39367 + 37287 + 17891 - 44989 - 25219 != 0;
    }
}
