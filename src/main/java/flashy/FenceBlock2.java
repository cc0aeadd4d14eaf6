/*
 * A horizontally facing block that can join one same-type neighbour into a pair. It limits
 * placement to pairs, works out the facing of both halves from neighbouring solid blocks, sizes
 * the collision bounds toward the partner, opens a combined inventory from the tile entities of
 * both halves, and, when variant is 1, emits power from the SignalNode's ticksLeft. The strings it
 * needs are held as cipher output and decrypted on first use. A siteString method fetches a cached
 * call site whose first call runs bootstrapString and decryptString and then rebinds the site to
 * the plain result. The static block must fill both string tables before DIRECTION_PROPERTY asks
 * for its name.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FenceBlock2
extends Block {
    /**
     * Fixed per instance. Value 1 turns on power output through isEnabled, and values 0 and 1 pick
     * which statistic onBlockActivated records.
     */
    public final int variant;
    /**
     * Three slots, filled lazily by decryptString and indexed like encryptedStrings; a null slot
     * means that entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Holds the output of the cipher pass run in the static block; decryptString runs a second
     * pass on each entry, keyed by the long supplied by its caller.
     */
    private static final String[] encryptedStrings;
    /**
     * Computed once during class initialisation; the methods XOR it with their own constants to
     * get per-method values.
     */
    private static final long seed = KeyDeriver.combine(0xfa6bed14135378f4L ^ 0xa816c4db2316c2ffL, 0x355148a2299065baL ^ 0xb4c73fddc56d76bbL, FenceBlock2.class)
        .findNext(0x5c53606d2971d674L ^ 0x5c5331a536579bcdL);
    /**
     * Maps a thread id to an Object[3] of {Cipher, SecretKeyFactory, IvParameterSpec}, so a thread
     * reuses its own Cipher rather than sharing one across threads.
     */
    private static final Map threadCipherCache;
    /**
     * Limited to the horizontal plane, so the facing is never UP or DOWN; getStateFromMeta also
     * maps vertical values to NORTH.
     */
    public static final EnumProperty DIRECTION_PROPERTY;
    /**
     * Defaults to false; when true, each guarded throw null statement raises a
     * NullPointerException at that point.
     */
    public static boolean debugFlag;

    static {
        try {
            long l = FenceBlock2.seed ^ (0x3c27f1cb553b82fL ^ 0x3c27e42c1c33ba6L);
            threadCipherCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // the DES key is taken from the bytes of the derived seed
            byte[] byArray = new byte[8];
            // The first byte is the top eight bits; the loop takes byte k as (l << 8k) >>> 56. For
            // example, l = 0x0102030405060708 gives the key bytes 1, 2, 3, 4, 5, 6, 7, 8.
            byArray[0] = (byte) (l >>> 56);
            int n2 = 1;
            while (n2 < 8) {
                byArray[n2] = (byte) (l << n2 * 8 >>> 56);
                ++n2;
                if (FenceBlock2.debugFlag) throw null;
            }
            DESKeySpec dESKeySpec = new DESKeySpec(byArray);
            SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
            // Decryption uses CBC with an IV of eight zero bytes and PKCS5 padding, so doFinal
            // strips the padding from each chunk.
            cipher.init(n, secretKey, new IvParameterSpec(new byte[8]));
            String[] stringArray = new String[3];
            int count = 0;
            String string = "";
            int n4 = string.length();
            int chunkLength = 40;
            // Starting at -1 lets the ++ at the top of the loop land on 0 for the first chunk.
            // Later it steps over the length char, so the first chunk is [0,40), its length char
            // sits at 40 and the next chunk starts at 41.
            int position = -1;
            // each chunk is preceded by its length, stored as a char
            while (true) {
                ++position;
                String string2 = string.substring(position, position + chunkLength);
                if (FenceBlock2.debugFlag) throw null;
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the chunk
                // comes back as the original cipher bytes.
                byte[] byArray2 = string2.getBytes("ISO-8859-1");
                byte[] byArray3 = cipher.doFinal(byArray2);
                String string4 = FenceBlock2.bytesToString(byArray3);
                String string5 = string4.intern();
                if (FenceBlock2.debugFlag) throw null;
                stringArray[count++] = string5;
                // The loop ends once position reaches or passes the string's length; otherwise the
                // char at position becomes the next chunk length.
                if ((position += chunkLength) >= n4) {
                    break;
                }
                chunkLength = string.charAt(position);
                if (FenceBlock2.debugFlag) throw null;
            }
            encryptedStrings = stringArray;
            decryptedStrings = new String[3];
            if (FenceBlock2.debugFlag) throw null;
            // Must run after encryptedStrings and decryptedStrings are assigned, because
            // siteString0 goes through decryptString, which reads both arrays.
            DIRECTION_PROPERTY = EnumProperty.ofFiltered(FenceBlock2.siteString0(2012736476 ^ 2012730316, 0xc68d7c9b584c82e9L ^ 0xc6aa334502597f17L ^ l), Direction2.Plane.HORIZONTAL);
        }
        catch (Throwable throwable) {
            // rethrow passes any Throwable on unchanged, checked or not; when it escapes the
            // static block, the JVM wraps it in ExceptionInInitializerError.
            throw FenceBlock2.rethrow(throwable);
        }
    }

    @Override
    public int getStrongPower(BlockAccess blockAccess, Vector32 blockPos2, BindingState blockState, Direction2 side) {
        long l = FenceBlock2.seed ^ (0x3312281b2c7d5239L ^ 0x33127385db9e7774L);
        // Strong power is given only on the UP side and equals the weak power there; every other
        // side gets 0.
        if (side == Direction2.UP) {
            int n = this.getWeakPower(blockAccess, blockPos2, blockState, side);
            if (FenceBlock2.debugFlag) throw null;
            return n;
        }
        return 0;
    }

    @Override
    public void setBlockBoundsBasedOnState(BlockAccess blockAccess, Vector32 blockPos2) {
        long l = FenceBlock2.seed ^ (0xaef18392172565c1L ^ 0xaef1b01f4261e3e6L);
        // Neighbours are checked in the order north, south, west, east, and the first same-type
        // one wins. That side's bound goes to the block edge (z=0, z=1, x=0 or x=1), the other
        // sides stay inset by 1/16, and the height is 0.875.
        if (blockAccess.getBlockState(blockPos2.north()).getType() == this) {
            this.setBlockBounds(0.0625f, 0.0f, 0.0f, 0.9375f, 0.875f, 0.9375f);
            if (FenceBlock2.debugFlag) throw null;
            return;
        }
        if (blockAccess.getBlockState(blockPos2.south()).getType() == this) {
            this.setBlockBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 1.0f);
            if (FenceBlock2.debugFlag) throw null;
            return;
        }
        if (blockAccess.getBlockState(blockPos2.west()).getType() == this) {
            this.setBlockBounds(0.0f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
            if (FenceBlock2.debugFlag) throw null;
            return;
        }
        if (blockAccess.getBlockState(blockPos2.east()).getType() == this) {
            this.setBlockBounds(0.0625f, 0.0f, 0.0625f, 1.0f, 0.875f, 0.9375f);
            if (FenceBlock2.debugFlag) throw null;
            return;
        }
        // With no same-type neighbour, the box is inset by 1/16 on all four sides, the same box
        // the constructor sets.
        this.setBlockBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
    }

    @Override
    public int getPowerValue(World world, Vector32 blockPos2) {
        // Scores the combined target, so a paired block reports on the contents of both halves;
        // findConnectionTarget returns null when there is no node or the block is shielded.
        return BlockAllocator.computeScore(this.findConnectionTarget(world, blockPos2));
    }

    @Override
    public void updateConnections(World world, Vector32 blockPos2, BindingState blockState, Entity2 livingEntity2, ItemStack2 itemStack) {
        long l = FenceBlock2.seed ^ (0x67b6c2120bb104faL ^ 0x67b69a45951a016fL);
        // Converts yaw into a quarter-turn index by rounding yaw/90; & 3 wraps negative values.
        // For example, yaw 90 gives floor(1.5) = 1, and yaw -90 gives floor(-0.5) = -1, which & 3
        // turns into 3. The opposite direction is then used.
        Direction2 side = Direction2.fromHorizontalIndex(MathUtil.floor(livingEntity2.rotationYaw * 4.0f / 360.0f + 0.5) & 3).opposite();
        BindingState blockState2 = blockState.withValue(DIRECTION_PROPERTY, side);
        Vector32 blockPos3 = blockPos2.north();
        Vector32 blockPos4 = blockPos2.south();
        Vector32 blockPos5 = blockPos2.west();
        Vector32 blockPos6 = blockPos2.east();
        int n = this == world.getBlockState(blockPos3).getType() ? 1 : 0;
        int n2 = this == world.getBlockState(blockPos4).getType() ? 1 : 0;
        int n3 = this == world.getBlockState(blockPos5).getType() ? 1 : 0;
        int n4 = this == world.getBlockState(blockPos6).getType() ? 1 : 0;
        // With no same-type neighbour, only this block gets the new facing.
        if (n == 0 && n2 == 0 && n3 == 0 && n4 == 0) {
            if (FenceBlock2.debugFlag) throw null;
            world.setBlockState(blockPos2, blockState2, 3);
            if (FenceBlock2.debugFlag) throw null;
        } else {
            // A north or south partner is updated only when the facing lies on the X axis, which
            // matches how updateState orients north-south pairs. When the facing is on the other
            // axis, neither block is written in this branch.
            if (side.getAxis() == Direction2.Axis.X && (n != 0 || n2 != 0)) {
                if (n != 0) {
                    world.setBlockState(blockPos3, blockState2, 3);
                    if (FenceBlock2.debugFlag) throw null;
                } else {
                    world.setBlockState(blockPos4, blockState2, 3);
                }
                world.setBlockState(blockPos2, blockState2, 3);
            } else if (side.getAxis() == Direction2.Axis.Z && (n3 != 0 || n4 != 0)) {
                if (n3 != 0) {
                    world.setBlockState(blockPos5, blockState2, 3);
                    if (FenceBlock2.debugFlag) throw null;
                } else {
                    world.setBlockState(blockPos6, blockState2, 3);
                }
                world.setBlockState(blockPos2, blockState2, 3);
                if (FenceBlock2.debugFlag) throw null;
            }
        }
        // Loads the item's tag into the new SignalNode; if the tile entity is missing or of
        // another type, the tag is ignored.
        if (itemStack.hasTag()) {
            TileEntity tileEntity = world.getTileEntity(blockPos2);
            if (!(tileEntity instanceof SignalNode)) return;
            ((SignalNode) tileEntity).readFromNbt(itemStack.getTag());
            if (FenceBlock2.debugFlag) throw null;
        }
    }

    private boolean isTopBlocked(World world, Vector32 blockPos2) {
        // A normal cube directly above is one of the two conditions in isShielded that stop the
        // block from opening.
        return world.getBlockState(blockPos2.up()).getType().isNormalCube();
    }

    protected FenceBlock2(int n) {
        super(BlockState2.STATE_25);
        // Sets NORTH as the default facing before the variant is stored; the initial bounds equal
        // the unpaired box used in setBlockBoundsBasedOnState.
        this.setDefaultState(this.blockState.getDefaultState().withValue(DIRECTION_PROPERTY, Direction2.NORTH));
        this.variant = n;
        this.setMaterial(Kind.BETA);
        this.setBlockBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
    }

    // decodes the bytes as one-, two- or three-byte character sequences
    private static String bytesToString(byte[] byArray) {
        // n counts the chars written, so the result can be shorter than the input. A byte below
        // 192 becomes one char directly, which covers 128 to 191 as well.
        int n = 0;
        int length = byArray.length;
        char[] cArray = new char[length];
        int i = 0;
        while (i < length) {
            int n2 = 255 & byArray[i];
            if (n2 < 192) {
                cArray[n++] = (char) n2;
                if (FenceBlock2.debugFlag) throw null;
            } else if (n2 < 224) {
                char c = (char) ((char) (n2 & 31) << 6);
                ++i;
                char c2 = (char) (c | (char) (byArray[i] & 63));
                cArray[n++] = c2;
                if (FenceBlock2.debugFlag) throw null;
            } else if (i < length - 2) {
                char c = (char) ((char) (n2 & 15) << 12);
                ++i;
                char c2 = (char) (c | (char) (byArray[i] & 63) << 6);
                ++i;
                char c3 = (char) (c2 | (char) (byArray[i] & 63));
                cArray[n++] = c3;
            }
            ++i;
            if (FenceBlock2.debugFlag) throw null;
        }
        return new String(cArray, 0, n);
    }

    @Override
    public int getMetaFromState(BindingState blockState) {
        // Stores the facing index as metadata; getStateFromMeta does the reverse.
        return ((Direction2) blockState.getValue(DIRECTION_PROPERTY)).getIndex();
    }

    public ConnectionTarget findConnectionTarget(World world, Vector32 blockPos2) {
        long l = FenceBlock2.seed ^ (0x3c232a3f3c071ed4L ^ 0x3c2379b59ec44a87L);
        TileEntity tileEntity = world.getTileEntity(blockPos2);
        // With no SignalNode here, or when this block is shielded, there is nothing to open and
        // the result is null.
        if (!(tileEntity instanceof SignalNode)) return null;
        ConnectionTarget lockableContainer = (SignalNode) tileEntity;
        if (this.isShielded(world, blockPos2)) {
            return null;
        }
        Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
        if (FenceBlock2.debugFlag) throw null;
        while (iterator.hasNext()) {
            Direction2 side = (Direction2) iterator.next();
            Vector32 blockPos3 = blockPos2.stepBy(side);
            Block block = world.getBlockState(blockPos3).getType();
            // Only same-type neighbours count. A shielded partner blocks the whole target, while a
            // partner with no SignalNode is skipped.
            if (block != this) continue;
            if (this.isShielded(world, blockPos3)) {
                if (FenceBlock2.debugFlag) throw null;
                return null;
            }
            TileEntity tileEntity2 = world.getTileEntity(blockPos3);
            if (!(tileEntity2 instanceof SignalNode)) continue;
            // Puts the west or north half first and the other half second, so clicking either half
            // gives the same order. For example, with A west of B, clicking A gives (A, B) through
            // this branch, and clicking B gives (A, B) through the branch below.
            if (side != Direction2.WEST && side != Direction2.NORTH) {
                if (FenceBlock2.debugFlag) throw null;
                lockableContainer = new CompositeInventory(FenceBlock2.siteString1(-340190642 ^ -340181024, 0xae8b9677be5dc03eL ^ 0xfc5dd42099d6f7a6L ^ l), lockableContainer, (SignalNode) tileEntity2);
                if (FenceBlock2.debugFlag) throw null;
                continue;
            }
            lockableContainer = new CompositeInventory(FenceBlock2.siteString2(-1975112533 ^ -1975121963, 0x793f0bf5afde49a9L ^ 0x221cfb102c3270e0L ^ l), (SignalNode) tileEntity2, lockableContainer);
        }
        return lockableContainer;
    }

    @Override
    public boolean isEnabled() {
        long l = FenceBlock2.seed ^ (0x23cff89b2a8ca686L ^ 0x23cfa96e69b1d8f4L);
        // Power output is on only for variant 1; getWeakPower returns 0 otherwise.
        return this.variant == 1;
    }

    private boolean hasEntityNear(World world, Vector32 blockPos2) {
        // Looks at the one-block space directly above (y+1 to y+2) and returns true on the first
        // AnimalEntity whose isSilent() reports true.
        Iterator iterator = world.getEntitiesOfClass(AnimalEntity.class, new BoundingBox3(blockPos2.getX(), blockPos2.getY() + 1, blockPos2.getZ(), blockPos2.getX() + 1, blockPos2.getY() + 2, blockPos2.getZ() + 1)).iterator();
        if (FenceBlock2.debugFlag) throw null;
        while (iterator.hasNext()) {
            if (!((AnimalEntity) iterator.next()).isSilent()) continue;
            return true;
        }
        return false;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        Property2[] blockProperty3Array = new Property2[1];
        blockProperty3Array[0] = DIRECTION_PROPERTY;
        return new BlockStateContainer(this, blockProperty3Array);
    }

    // decrypts one string lazily, with a cipher set kept per thread
    private static String decryptString(int n, long l) {
        try {
            // The slot is worked out from both arguments, so the int and long of a call site must
            // agree to land in a slot from 0 to 2.
            int n2 = n ^ (int) (l & 0x7fffL) ^ 23636;
            // Each slot is decrypted once and then read from decryptedStrings; there is no locking
            // around this check.
            if (decryptedStrings[n2] == null) {
                Object[] objectArray;
                try {
                    // Creates this thread's cipher objects the first time the thread decrypts.
                    Long threadId = Thread.currentThread().getId();
                    objectArray = (Object[]) threadCipherCache.get(threadId);
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, objectArray);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("flashy/ah", exception);
                }
                byte[] byArray = new byte[8];
                byArray[0] = (byte) (l >>> 56);
                int n3 = 1;
                while (n3 < 8) {
                    byArray[n3] = (byte) (l << n3 * 8 >>> 56);
                    ++n3;
                    if (FenceBlock2.debugFlag) throw null;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) objectArray[2]);
                byte[] byArray2 = encryptedStrings[n2].getBytes("ISO-8859-1");
                decryptedStrings[n2] = FenceBlock2.bytesToString(((Cipher) objectArray[0]).doFinal(byArray2));
            }
            return decryptedStrings[n2];
        }
        catch (Throwable throwable) {
            throw FenceBlock2.rethrow(throwable);
        }
    }

    @Override
    public void updateNeighborShapes(World world, Vector32 blockPos2, BindingState blockState) {
        // Re-evaluates this block, then each same-type horizontal neighbour, so both halves of a
        // pair settle their facing together.
        this.updateState(world, blockPos2, blockState);
        Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
        if (FenceBlock2.debugFlag) throw null;
        while (iterator.hasNext()) {
            Vector32 blockPos3 = blockPos2.stepBy((Direction2) iterator.next());
            BindingState blockState2 = world.getBlockState(blockPos3);
            if (blockState2.getType() != this) continue;
            this.updateState(world, blockPos3, blockState2);
            if (FenceBlock2.debugFlag) throw null;
        }
    }

    public BindingState getStateWithNeighbors(World world, Vector32 blockPos2, BindingState blockState) {
        Direction2 solidSide = null;
        Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
        if (FenceBlock2.debugFlag) throw null;
        while (iterator.hasNext()) {
            Direction2 side = (Direction2) iterator.next();
            BindingState blockState2 = world.getBlockState(blockPos2.stepBy(side));
            // Any same-type neighbour leaves the state unchanged, because pairs are oriented by
            // updateState instead.
            if (blockState2.getType() == this) {
                return blockState;
            }
            if (!blockState2.getType().isSolidBlock()) continue;
            if (solidSide == null) {
                solidSide = side;
                continue;
            }
            // more than one solid neighbour: fall back to the current facing
            if (FenceBlock2.debugFlag) throw null;
            // A second solid neighbour clears the choice and breaks out of the loop, so neighbours
            // after it are not checked for same type.
            solidSide = null;
            if (FenceBlock2.debugFlag) throw null;
            break;
        }
        if (solidSide != null) {
            if (FenceBlock2.debugFlag) throw null;
            // With exactly one solid neighbour, the block faces away from it.
            return blockState.withValue(DIRECTION_PROPERTY, solidSide.opposite());
        }
        // Otherwise the block starts from its current facing and turns away from solid blocks up
        // to three times: opposite, then rotateY, then opposite again. For example, north with a
        // solid block north becomes south; if south is also solid, it is rotated.
        Direction2 side = (Direction2) blockState.getValue(DIRECTION_PROPERTY);
        if (world.getBlockState(blockPos2.stepBy(side)).getType().isSolidBlock()) {
            side = side.opposite();
        }
        if (world.getBlockState(blockPos2.stepBy(side)).getType().isSolidBlock()) {
            side = side.rotateY();
        }
        if (world.getBlockState(blockPos2.stepBy(side)).getType().isSolidBlock()) {
            side = side.opposite();
        }
        return blockState.withValue(DIRECTION_PROPERTY, side);
    }

    private boolean isPartOfPair(World world, Vector32 blockPos2) {
        long l = FenceBlock2.seed ^ (0x5f35d60b18ad0bd2L ^ 0x5f35ea7e95b93d2eL);
        // True only when the position holds this block and has at least one same-type horizontal
        // neighbour.
        if (world.getBlockState(blockPos2).getType() != this) {
            return false;
        }
        Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
        if (FenceBlock2.debugFlag) throw null;
        while (iterator.hasNext()) {
            if (world.getBlockState(blockPos2.stepBy((Direction2) iterator.next())).getType() == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canPlaceBlockAt(World world, Vector32 blockPos2) {
        long l = FenceBlock2.seed ^ (0xd4944c89ae775de3L ^ 0xd4945b94fea31b7eL);
        int n = 0;
        Vector32 blockPos3 = blockPos2.west();
        Vector32 blockPos4 = blockPos2.east();
        Vector32 blockPos5 = blockPos2.north();
        Vector32 blockPos6 = blockPos2.south();
        // A neighbour that already has its own partner refuses placement outright, so a pair never
        // grows into a chain of three.
        if (world.getBlockState(blockPos3).getType() == this) {
            if (this.isPartOfPair(world, blockPos3)) {
                if (FenceBlock2.debugFlag) throw null;
                return false;
            }
            ++n;
        }
        if (world.getBlockState(blockPos4).getType() == this) {
            if (this.isPartOfPair(world, blockPos4)) {
                if (FenceBlock2.debugFlag) throw null;
                return false;
            }
            ++n;
        }
        if (world.getBlockState(blockPos5).getType() == this) {
            if (this.isPartOfPair(world, blockPos5)) {
                if (FenceBlock2.debugFlag) throw null;
                return false;
            }
            ++n;
        }
        if (world.getBlockState(blockPos6).getType() == this) {
            if (this.isPartOfPair(world, blockPos6)) {
                if (FenceBlock2.debugFlag) throw null;
                return false;
            }
            ++n;
        }
        // Allowed with zero or one single neighbour. For example, unpaired same-type blocks both
        // west and east give n = 2, which refuses placement because it would join three blocks.
        return n <= 1;
    }

    @Override
    public BindingState getStateFromMeta(int n) {
        long l = FenceBlock2.seed ^ (0xc8ced71684a7a002L ^ 0xc8ceafd5347878baL);
        Direction2 side = Direction2.fromMeta(n);
        // Metadata that decodes to UP or DOWN falls back to NORTH, keeping the property
        // horizontal.
        if (side.getAxis() == Direction2.Axis.Y) {
            side = Direction2.NORTH;
        }
        return this.getDefaultState().withValue(DIRECTION_PROPERTY, side);
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.ENTITY;
    }

    @Override
    public void onNeighborBlockChange(World world, Vector32 blockPos2, BindingState blockState, Block block) {
        long l = FenceBlock2.seed ^ (0x6936e2739d0702cdL ^ 0x6936b2529800b3dbL);
        // After the base handling, the SignalNode is told to refresh its cached block information.
        super.onNeighborBlockChange(world, blockPos2, blockState, block);
        TileEntity tileEntity = world.getTileEntity(blockPos2);
        if (!(tileEntity instanceof SignalNode)) {
            return;
        }
        tileEntity.updateContainingBlockInfo();
        if (FenceBlock2.debugFlag) throw null;
    }

    @Override
    public void breakBlock(World world, Vector32 blockPos2, BindingState blockState) {
        long l = FenceBlock2.seed ^ (0x9dca18ec01b642a8L ^ 0x9dca480b4e7ca341L);
        TileEntity tileEntity = world.getTileEntity(blockPos2);
        // Contents are dropped and comparator levels updated before super.breakBlock runs, while
        // the tile entity can still be reached.
        if (tileEntity instanceof ItemSlots) {
            InventoryDropper.dropInventory(world, blockPos2, (ItemSlots) tileEntity);
            world.updateComparatorOutputLevel(blockPos2, this);
            if (FenceBlock2.debugFlag) throw null;
        }
        super.breakBlock(world, blockPos2, blockState);
    }

    @Override
    public int getWeakPower(BlockAccess blockAccess, Vector32 blockPos2, BindingState blockState, Direction2 side) {
        long l = FenceBlock2.seed ^ (0x3e4087d81e7b620fL ^ 0x3e4080c40181dc21L);
        if (!this.isEnabled()) {
            return 0;
        }
        int n = 0;
        TileEntity tileEntity = blockAccess.getTileEntity(blockPos2);
        if (tileEntity instanceof SignalNode) {
            // ticksLeft is clamped to the range 0 to 15; for example, 20 gives 15 and -3 gives 0.
            // Without a SignalNode the result is 0.
            n = ((SignalNode) tileEntity).ticksLeft;
        }
        return MathUtil.clamp(n, 0, 15);
    }

    private boolean isShielded(World world, Vector32 blockPos2) {
        long l = FenceBlock2.seed ^ (0x7e9ef3fe3ae9b497L ^ 0x7e9ee698b108caa5L);
        // Shielded means a normal cube directly above, or a silent animal in the space above.
        if (this.isTopBlocked(world, blockPos2)) {
            return true;
        }
        if (this.hasEntityNear(world, blockPos2)) {
            return true;
        }
        if (FenceBlock2.debugFlag) throw null;
        return false;
    }

    @Override
    public boolean onBlockActivated(World world, Vector32 blockPos2, BindingState blockState, Player2 player, Direction2 side, float f, float f2, float f3) {
        long l = FenceBlock2.seed ^ (0x1751643493acf1daL ^ 0x17515a1359d61f5fL);
        // The client side reports the action as handled and does nothing else; the server opens
        // the container.
        if (world.isRemote) {
            return true;
        }
        ConnectionTarget lockableContainer = this.findConnectionTarget(world, blockPos2);
        // The target is cast to ItemSlots for the GUI. The method returns true even when the
        // target is null and nothing opens.
        if (lockableContainer != null) {
            player.displayGui((ItemSlots) lockableContainer);
            if (this.variant == 0) {
                if (FenceBlock2.debugFlag) throw null;
                player.addStat(Action3.CHEST_OPENED);
                if (FenceBlock2.debugFlag) throw null;
            } else if (this.variant == 1) {
                player.addStat(Action3.TRAPPED_CHEST_TRIGGERED);
                if (FenceBlock2.debugFlag) throw null;
            }
        }
        return true;
    }

    @Override
    public TileEntity createNewTileEntity(World world, int n) {
        return new SignalNode();
    }

    // links a string call site to bootstrapString, which swaps in the decrypted constant on first use
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // The returned site's target is bootstrapString with the lookup, the site and the name
        // bound in front. The call's own arguments are collected into an Object[], and
        // explicitCastArguments turns the Object result into the type the site asks for.
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = FenceBlock2.bootstrapStringHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = mutableCallSite;
            objectArray[2] = string;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, objectArray), methodType));
        }
        catch (Exception exception) {
            throw new RuntimeException("flashy/ah" + " : " + string + " : " + methodType.toString(), exception);
        }
        if (FenceBlock2.debugFlag) throw null;
        return mutableCallSite;
    }

    public BindingState updateState(World world, Vector32 blockPos2, BindingState blockState) {
        long l = FenceBlock2.seed ^ (0x832d31f872e6527dL ^ 0x832d4ef260885b4eL);
        // while the world reports a lock, neighbours are read but the state stays as it is
        boolean locked = Flags.isUpdateLocked();
        // On the client side with no lock, the state is returned untouched and nothing is written.
        if (!locked && world.isRemote) {
            if (FenceBlock2.debugFlag) throw null;
            return blockState;
        }
        BindingState northState = world.getBlockState(blockPos2.north());
        BindingState southState = world.getBlockState(blockPos2.south());
        BindingState westState = world.getBlockState(blockPos2.west());
        BindingState eastState = world.getBlockState(blockPos2.east());
        Direction2 side = (Direction2) blockState.getValue(DIRECTION_PROPERTY);
        Block northBlock = northState.getType();
        Block southBlock = southState.getType();
        Block westBlock = westState.getType();
        Block eastBlock = eastState.getType();
        // A lock also enters this branch, so a locked update reads the partner's west and east
        // neighbours and returns before changing anything.
        if (locked || northBlock == this || southBlock == this) {
            // paired along the north-south line: faces east or west
            Vector32 otherPos = northBlock == this ? blockPos2.north() : blockPos2.south();
            BindingState otherWestState = world.getBlockState(otherPos.west());
            BindingState otherEastState = world.getBlockState(otherPos.east());
            if (locked) {
                return blockState;
            }
            // East is the default, with WEST copied from the partner so both halves agree. Solid
            // blocks on one side of the pair, counting both halves, then turn the facing away from
            // them.
            side = Direction2.EAST;
            // The two solid checks below cannot both hold, so at most one of them overrides the
            // facing.
            Direction2 otherSide = northBlock == this ? (Direction2) northState.getValue(DIRECTION_PROPERTY) : (Direction2) southState.getValue(DIRECTION_PROPERTY);
            if (otherSide == Direction2.WEST) {
                side = Direction2.WEST;
            }
            Block otherWest = otherWestState.getType();
            Block otherEast = otherEastState.getType();
            if ((westBlock.isSolidBlock() || otherWest.isSolidBlock()) && !eastBlock.isSolidBlock() && !otherEast.isSolidBlock()) {
                side = Direction2.EAST;
            }
            if ((eastBlock.isSolidBlock() || otherEast.isSolidBlock()) && !westBlock.isSolidBlock() && !otherWest.isSolidBlock()) {
                side = Direction2.WEST;
            }
        } else {
            boolean northSolid = northBlock.isSolidBlock();
            boolean southSolid = southBlock.isSolidBlock();
            // Pairs along the west-east line use the same rules with north and south; a block with
            // no partner keeps its current facing.
            if (westBlock == this || eastBlock == this) {
                // paired along the west-east line: faces north or south
                Vector32 otherPos = westBlock == this ? blockPos2.west() : blockPos2.east();
                BindingState otherNorthState = world.getBlockState(otherPos.north());
                BindingState otherSouthState = world.getBlockState(otherPos.south());
                side = Direction2.SOUTH;
                Direction2 otherSide = westBlock == this ? (Direction2) westState.getValue(DIRECTION_PROPERTY) : (Direction2) eastState.getValue(DIRECTION_PROPERTY);
                if (otherSide == Direction2.NORTH) {
                    side = Direction2.NORTH;
                }
                Block otherNorth = otherNorthState.getType();
                Block otherSouth = otherSouthState.getType();
                if ((northSolid || otherNorth.isSolidBlock()) && !southSolid && !otherSouth.isSolidBlock()) {
                    side = Direction2.SOUTH;
                }
                if ((southSolid || otherSouth.isSolidBlock()) && !northSolid && !otherNorth.isSolidBlock()) {
                    side = Direction2.NORTH;
                }
            }
        }
        // Every path that gets here writes the state, even when the facing is unchanged.
        blockState = blockState.withValue(DIRECTION_PROPERTY, side);
        world.setBlockState(blockPos2, blockState, 3);
        return blockState;
    }

    @Override
    public BindingState getPlacementState(World world, Vector32 blockPos2, Direction2 side, float f, float f2, float f3, int n, Entity2 livingEntity2) {
        // New blocks take the placing entity's facing; the pair is oriented later by
        // updateConnections and updateState.
        return this.getDefaultState().withValue(DIRECTION_PROPERTY, livingEntity2.getFacing());
    }

    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        // objectArray holds the call's own (int, long) arguments, which pick and key the string.
        String string2 = FenceBlock2.decryptString((Integer) objectArray[0], (Long) objectArray[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        // The constant ignores the int and long arguments, so after the first call the site
        // returns the decrypted string without running decryptString again.
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, int.class, long.class);
        mutableCallSite.setTarget(methodHandle);
        return string2;
    }

    @Override
    public boolean isPassable() {
        return false;
    }

    @Override
    public boolean requiresUpdates() {
        return true;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so any Throwable is thrown without being declared. The
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) throwable;
    }

    private static String siteString0(int dynamicIndex, long l) {
        // Cell 0 holds this site. The first call creates it through bootstrap, and a LinkageError
        // raised while linking is stored so that later calls throw the same error.
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, CallLinkage.site(FenceBlock2.bootstrapHandle(), MethodHandles.lookup(), "", FenceBlock2.stringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long) returning String; site()
            // checks this against stringType.
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(dynamicIndex, l);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to bootstrap. A ReflectiveOperationException is stored as a
        // LinkageError through failure.
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(FenceBlock2.class, "", FenceBlock2.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameters and return type of bootstrap.
        Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType stringType() {
        // The type of every string call site: an int and a long in, a String out.
        Class<?>[] classArray = {int.class, long.class};
        return MethodType.methodType(String.class, classArray);
    }

    private static String siteString1(int dynamicIndex, long l) {
        // Same as siteString0, but uses cell 2.
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, CallLinkage.site(FenceBlock2.bootstrapHandle(), MethodHandles.lookup(), "", FenceBlock2.stringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(dynamicIndex, l);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String siteString2(int dynamicIndex, long l) {
        // Same as siteString0, but uses cell 3.
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(FenceBlock2.bootstrapHandle(), MethodHandles.lookup(), "", FenceBlock2.stringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(dynamicIndex, l);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapStringHandle() {
        // Cell 4 holds the handle to bootstrapString, which bootstrap binds into each site.
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, MethodHandles.lookup().findStatic(FenceBlock2.class, "", FenceBlock2.bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callLinkage = CallLinkage.keep(4, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(4, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    private static MethodType bootstrapStringType() {
        // Matches bootstrapString's signature, including the trailing Object[] that asCollector
        // fills.
        Class<?>[] classArray = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    private static final class CallLinkage {
        /**
         * Five write-once cells: 0, 2 and 3 hold call sites, and 1 and 4 hold method handles.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallLinkage keep(int index, Object object, LinkageError linkageError) {
            CallLinkage callLinkage = new CallLinkage(object, linkageError);
            // compareAndSet lets the first writer win; a thread that loses gets the stored entry
            // instead of its own.
            cells.compareAndSet(index, null, callLinkage);
            return cells.get(index);
        }

        Object get() {
            // Returns the stored value, or throws the stored error on every call.
            if (this.error == null) return this.value;
            throw this.error;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) throw new ClassCastException();
                // objectArray[2] is the requested MethodType; a site whose target has another type
                // is refused.
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) throw new WrongMethodTypeException();
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                // Errors pass through unchanged, and any other failure is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Requires a handle taking at least two parameters with a Lookup first;
                // objectArray[2] gives the class the result is cast to.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Class<?> c = (Class<?>) objectArray[2];
                return MethodHandles.identity(c).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as it is; any other exception is mapped by
            // classify, with the cause attached by annotate.
            if (!(reflectiveOperationException.getCause() instanceof LinkageError)) return CallLinkage.annotate(reflectiveOperationException, CallLinkage.classify(reflectiveOperationException));
            return (LinkageError) reflectiveOperationException.getCause();
        }

        private static LinkageError classify(ReflectiveOperationException reflectiveOperationException) {
            // Defaults to IncompatibleClassChangeError, then picks a specific error for access,
            // missing method or missing field, keeping the message.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            return linkageError;
        }

        private static LinkageError annotate(ReflectiveOperationException reflectiveOperationException, LinkageError linkageError) {
            // Attaches the exception's own cause if it has one, otherwise the exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException);
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Works like rethrow: it throws any Throwable unchecked while letting callers write
            // throw pass(t).
            throw (T) throwable;
        }
    }
}
