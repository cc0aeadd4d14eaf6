/*
 * Records which entities an owner creature has been checked against, using Flags.isDebug() to
 * choose the mode. In debug mode, addItem consults and updates the visited and pending lists so
 * each entity reaches owner.track at most once until clear empties both lists. A static
 * initializer derives a DES key from cipherSeed and decrypts lockKey, the label pushed onto the
 * owner's world profiler around each track call.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemRegistry {

    private static final long cipherSeed =
            CachedNode.combine(0x961bae43f6c38431L ^ 0xafbd0ca78e653bd4L,
                    0x23d5b4d0efc488c6L ^ 0x8e4b3224178c1104L, ItemRegistry.class)
                    .derive(0x8b6664820a97db95L ^ 0x8b6652464609d720L);
    private static final String lockKey;

    /**
     * Holds entities for which owner.track returned true, while pending holds those for which it
     * returned false.
     */
    List visited = Lists.newArrayList();
    List pending = Lists.newArrayList();

    LivingCreature owner;

    // Decrypts the key handed to the owner's lock
    static {
        try {
            long seed = cipherSeed ^ 0x8d24e95e3c77b6d3L ^ 0x8d24e6a84e931654L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2; // decrypt
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] raw = new byte[8];
            for (int i = 0; i < 8; i++) {
                // Key bytes are taken big-endian from the seed: i=0 shifts by 56 to take the top
                // byte, and i=7 shifts by 0 to take the lowest byte.
                raw[i] = (byte) (seed >>> (8 - 1 - i) * 8);
            }
            byte[] iv = new byte[8];
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(raw)), ivSpec);
            byte[] ciphertext = cipher.doFinal("".getBytes("ISO-8859-1"));
            String st = decodeString(ciphertext);
            st = st.intern();
            lockKey = st;
        } catch (Throwable x) {
            // Any failure here, checked or not, propagates out and makes class initialization
            // fail.
            throw rethrow(x);
        }
    }

    public boolean addItem(Entity entity) {
        boolean noHits = Flags.isDebug();
        boolean flag = visited.contains(entity);

        // Outside debug mode, the result is simply whether visited already holds the entity, and
        // neither list changes.
        if (noHits) {
            if (flag) {
                return true;
            }
            // entities refused before are refused again
            if (pending.contains(entity)) {
                return false;
            }

            owner.world.profiler.push(lockKey);
            flag = owner.track(entity);
        }

        owner.world.profiler.pop();
        if (!noHits) {
            return flag;
        }
        if (flag) {
            visited.add(entity);
        } else {
            pending.add(entity);
        }

        return flag;
    }

    public void clear() {
        visited.clear();
        pending.clear();
    }

    private static FlashyException propagate(FlashyException x) {
        return x;
    }

    public ItemRegistry(LivingCreature owner) {
        this.owner = owner;
    }

    /**
     * Decodes bytes in a UTF-8 style, combining 110xxxxx pairs and 1110xxxx triples into single
     * chars, e.g. 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
     */
    private static String decodeString(byte[] bytes) {
        int out = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int c = bytes[i] & 0xff;
            if (c < 0xC0) {
                // bytes below 0xC0 are taken as single chars
                chars[out++] = (char) c;
            } else if (c < 0xE0) {
                // 110x xxxx   10xx xxxx
                i++;
                chars[out++] = (char) (((c & 0x1F) << 6) | (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                // 1110 xxxx  10xx xxxx  10xx xxxx
                i++;
                int c2 = bytes[i];
                i++;
                int c3 = bytes[i];
                chars[out++] = (char) (((c & 0x0F) << 12) |
                        ((c2 & 0x3F) << 6) |
                        (c3 & 0x3F));
            }
            // a three-byte lead too close to the end is skipped
            i++;
        }
        // out may be smaller than length, because each multi-byte sequence yields one char.
        return new String(chars, 0, out);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
