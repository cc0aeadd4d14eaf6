/*
 * A slab-like block whose shape and behaviour depend on the abstract isActive(). Active blocks are
 * full cubes that act as signal sources and conductors. Inactive blocks are half blocks whose half
 * is stored in typeProperty as TOP or BOTTOM: placement picks the half, updateShape turns it into
 * bounds, and canConnectTo compares it with the neighbouring slab. Bounds are kept on the block
 * instance by setBounds, so updateShape must run before any code that reads them. The static
 * initializer builds typeProperty, decrypting its name with a key derived from KEY_SEED.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class ConnectingBlock2 extends Block {
    /**
     * getName lowercases the constant, so TOP yields "top".
     */
    public enum ConnectionState implements Named { TOP, BOTTOM; public String getName() { return this.name().toLowerCase(); } }
    public static final EnumLookup typeProperty;
    /**
     * Computed once at class load from fixed constants and this class via KeySource; only the
     * static initializer reads it.
     */
    private static final long KEY_SEED = KeySource.of(0xb5c92dfce8015081L ^ 0xfff225706a20a87L,
            0x639651b8e69d3216L ^ 0x169877f221143501L, MethodHandles.lookup().lookupClass())
            .derive(0xfd9ad3cda4be233dL ^ 0xfd9a58030c94feb4L);

    public ConnectingBlock2(BlockState2 state) {
        super(state);
        if(isActive()) {
            fullBlock = true;
        } else {
            // Inactive blocks start as the lower half, with y running from 0 to 0.5.
            setBounds(0, 0, 0, 1, 0.5f, 1);
        }
        setLightOpacity(255);
    }


    @Override
    public boolean canConnectTo(BlockAccess world, Vector32 pos, Direction2 dir) {
        if(isActive()) {
            return super.canConnectTo(world, pos, dir);
        } else if(dir != Direction2.UP && dir != Direction2.DOWN && !super.canConnectTo(world, pos, dir)) {
            return false;
        } else {
            // The neighbour is the block reached by stepping opposite to dir from pos.
            BindingState neighbourState = world.getState(pos.stepBy(dir.opposite()));
            BindingState state = world.getState(pos);
            boolean neighbourConnects =
                    (isConnectable(neighbourState.getType()) && neighbourState.getValue(typeProperty) == ConnectionState.TOP);
            boolean thisConnects =
                    (isConnectable(state.getType()) && state.getValue(typeProperty) == ConnectionState.TOP);
            if(neighbourConnects) {
                if(dir == Direction2.DOWN) return true;
                if(dir == Direction2.UP && super.canConnectTo(world, pos, dir)) return true;
                // thisConnects already implies a connectable type, so this returns true unless
                // this block is itself a top slab.
                return !isConnectable(state.getType()) || !thisConnects;
            }
            if(dir == Direction2.UP) return true;
            if(dir == Direction2.DOWN && super.canConnectTo(world, pos, dir)) return true;
            // Returns true when this block is not a slab or is a top slab.
            return !isConnectable(state.getType()) || thisConnects;
        }
    }

    /**
     * Only these three slab blocks count, compared by identity.
     */
    protected static boolean isConnectable(Block block) {
        if (block == Blocks.STONE_SLAB) return true;
        if (block == Blocks.WOODEN_SLAB) return true;
        if (block == Blocks.STONE_SLAB2) return true;
        return false;
    }

    @Override
    public int getRandomWeight(Random random) {
        // Active blocks weigh 2, inactive ones 1.
        return (isActive()) ? 2 : 1;
    }

    @Override
    public void updateBounds() {
        if(isActive()) {
            setBounds(0, 0, 0, 1, 1, 1);
        } else {
            // Ignores TOP or BOTTOM, so inactive blocks fall back to the lower half here.
            setBounds(0, 0, 0, 1, 0.5f, 1);
        }
    }

    @Override
    public void addCollisionBoxes(World world, Vector32 pos, BindingState state, BoundingBox3 aabb, List list, Entity entity) {
        // Refreshes the bounds for this position first, so the base adds the box for the correct
        // half.
        updateShape(world, pos);
        super.addCollisionBoxes(world, pos, state, aabb, list, entity);
    }

    public abstract boolean isActive();

    @Override
    public boolean isSignalSource() {
        return isActive();
    }

    @Override
    public boolean isRedstoneConductor() {
        return isActive();
    }

    @Override
    public BindingState getStateForPlacement(World world, Vector32 pos, Direction2 dir, float x, float y, float z, int id, Entity2 ep) {
        BindingState state = super.getStateForPlacement(world, pos, dir, x, y, z, id, ep);
        // Defaults to BOTTOM; active blocks keep it unchanged.
        state = state.withValue(typeProperty, ConnectionState.BOTTOM);
        if(isActive()) {
            return state;
        } else if(dir == Direction2.DOWN || (dir != Direction2.UP && !(y <= 0.5))) {
            state = state.withValue(typeProperty, ConnectionState.TOP);
        }
        return state;
    }

    @Override
    public void updateShape(BlockAccess world, Vector32 pos) {
        if(isActive()) {
            setBounds(0, 0, 0, 1, 1, 1);
            return;
        }
        BindingState state = world.getState(pos);
        // If another block now occupies pos, the bounds are left as they were.
        if(state.getType() != this) return;
        boolean nearTop = (state.getValue(typeProperty) == ConnectionState.TOP);
        if(nearTop) {
            setBounds(0, 0.5f, 0, 1, 1, 1);
        } else {
            setBounds(0, 0, 0, 1, 0.5f, 1);
        }
    }

    static {
        EnumLookup enumValue2;
        try {
            // The DES key is KEY_SEED xor a constant.
            long key = KEY_SEED ^ (0x9a797df7845221d4L ^ 0x9a791545a24f3592L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key: the eight bytes of the derived long, most significant first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for(int j = 1; j < 8; j++) {
                // Shifting left by j*8 and then right by 56 isolates byte j; for j=1 it takes bits
                // 55 to 48.
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
            }
            // Decrypts in CBC mode with an all-zero IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String name = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // The property covers every ConnectionState value.
            enumValue2 = EnumLookup.ofAll(name, ConnectionState.class);
        } catch (Throwable e) {
            // Any failure is rethrown as it is, which makes class initialization fail.
            throw sneakyThrow(e);
        }
        typeProperty = enumValue2;
    }

    // Decodes modified UTF-8 style bytes into a string
    private static String decodeChars(byte[] rawBytes) {
        int i = 0;
        // The output can never be longer than the input, since each char uses at least one byte.
        char[] a = new char[rawBytes.length];
        for(int j = 0; j < a.length; j++) {
            int b = rawBytes[j] & 0xff;
            // Bytes below 0xc0, including 0x80 to 0xbf, are copied as single chars.
            if(b < 0xc0) {
                a[i++] = (char) b;
            } else if(b < 0xe0) {
                char ch = (char) (((char) (b & 0x1f) << 6));
                // Example: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
                ch |= (rawBytes[++j] & 0x3f);
                a[i++] = ch;
            } else if(j < a.length - 2) {
                char ch = (char) (((char) (b & 15) << 12));
                ch |= (char) ((rawBytes[++j] & 0x3f) << 6);
                ch |= (char) (rawBytes[++j] & 0x3f);
                a[i++] = ch;
            }
        }
        // Only the i chars actually written are kept.
        return new String(a, 0, i);
    }

    public abstract Property2 getBlockType();

    public abstract Object getDataValue(ItemStack2 stack);

    @Override
    protected boolean isTranslucent() {
        return false;
    }

    @Override
    public int getLightOpacity(World world, Vector32 pos) {
        // Keeps the low three bits, so the result lies in 0 to 7.
        return super.getLightOpacity(world, pos) & 7;
    }

    public abstract String getVariantName(int i);

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure lets a checked throwable escape undeclared, and the RuntimeException
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
