/*
 * An abstract block whose placement state stores the axis of the clicked face under VARIANT_KEY.
 * VARIANT_KEY is an EnumLookup over VariantKey, built during class initialization from a name
 * decrypted with DES/CBC under a key derived from KEY_SEED. applyAreaEffect scans the cube within
 * 4 blocks of pos, but only if the cube within 5 blocks is loaded. In that scan, every STATE_18
 * block whose persistent flag is false gets it set to true.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class VariantBlock extends Block {

    public static final EnumLookup VARIANT_KEY;

    /**
     * Static initializers run in textual order, so this value is set before the static block below
     * reads it.
     */
    private static final long KEY_SEED = KeySource.forClass(0xcdf48437ae5b357fL ^ 0x441e8820b5877158L,
            0xe4e5568b81835e4aL ^ 0x59a6e401ef5c7a90L, MethodHandles.lookup().lookupClass())
            .derive(0x9a891fdbcda249bcL ^ 0x9a89273d1a59272aL);

    static {
        EnumLookup fp;
        try {
            // The static block derives this key from KEY_SEED by XOR with a constant.
            long key = KEY_SEED ^ (0x6b942845dde3908eL ^ 0x6b943a00eb066005L);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes, most significant byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // For i = 1, shifting left by 8 and then right by 56 isolates the second-highest
                // byte; each later i takes the next lower byte.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // An all-zero IV is used, so the result depends only on the key and the input.
            c.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The decoded name is interned and then resolved against the VariantKey constants.
            fp = EnumLookup.ofAll(unpackString(c.doFinal("".getBytes("ISO-8859-1"))).intern(), VariantKey.class);
        }
        catch (Throwable thrown) {
            // Any failure leaves VARIANT_KEY unset, and the JVM reports it as a failed class
            // initialization.
            throw rethrow(thrown);
        }
        VARIANT_KEY = fp;
    }

    /**
     * T is inferred as RuntimeException at the call site, so checked exceptions pass without being
     * declared. The return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String unpackString(byte[] bytes) {

        int count = 0;
        char[] chars = new char[bytes.length];

        char value;

        for(int index = 0; index < chars.length; ++index) {

            // Bytes below 0xC0 are single characters, 0xC0 to 0xDF start two-byte sequences, and
            // higher lead bytes need two bytes after them. For example, 0xC3 0xA9 becomes (3 << 6)
            // | 0x29 = 0xE9.
            if((value = (char)(255 & bytes[index])) < 192) {
                chars[count++] = value;
            }
            else if(value < 224) {
                chars[count++] = (char) (((value & 31) << 6) | (bytes[++index] & 63));
            }
            else if(index < chars.length - 2) {
                value = (char)(((value & 15) << 12) | ((bytes[++index] & 63) << 6) | (bytes[++index] & 63));
                chars[count++] = value;
            }

        }

        // Each sequence yields one char, so count never exceeds the array length.
        return new String(chars, 0, count);

    }

    public VariantBlock() {

        super(BlockState2.STATE_25);
        setKind(Kind.ALPHA);
        setHardness(2.0F);
        setSound(DEFAULT_SOUND);

    }

    @Override
    public void applyAreaEffect(World world, Vector32 pos, BindingState state) {

        int radius = 4;
        int loadRadius = radius + 1;

        // The loaded region is one block wider on every side than the region that is scanned.
        if (world.isAreaLoaded(pos.offset(-loadRadius, -loadRadius, -loadRadius), pos.offset(loadRadius, loadRadius, loadRadius))) {

            for (Iterator iterator = Vector32.rangeBetween(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius)).iterator(); iterator.hasNext(); ) {

                Vector32 target = (Vector32) iterator.next();
                BindingState targetState = world.getState(target);

                if (targetState.getType().setFancy() == BlockState2.STATE_18) {

                    boolean value = (Boolean) targetState.getValue(LeafBlock.persistent);

                    // Blocks that are already persistent are skipped, which avoids an unneeded
                    // state write.
                    if (value) {
                        continue;
                    }

                    world.setState(target, targetState.withValue(LeafBlock.persistent, true), 4);

                }

            }

        }

    }

    @Override
    public BindingState getStateForPlacement(World world, Vector32 pos, Direction2 facing, float hitX, float hitY, float hitZ, int meta, Entity2 placer) {

        // The variant is taken from the axis of the face that was clicked, so placement on
        // opposite faces gives the same value.
        return super.getStateForPlacement(world, pos, facing, hitX, hitY, hitZ, meta, placer).withValue(VARIANT_KEY, VariantKey.of(facing.getAxis()));

    }

}
