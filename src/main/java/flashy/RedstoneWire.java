/*
 * Models a door-like block two cells tall. The lower half stores facing and powered, and the upper
 * half stores side and power source. getActualState, getCombinedMetadata and the meta helpers let
 * either half see the full state of the pair. Neighbor updates, clicks and setPowered keep the
 * halves in step and remove the pair when support is lost. Property names and the localized-name
 * suffix are text resolved at run time: the static block decrypts a table of entries first. Then
 * each stringSite method links a call site once, and its first call decrypts one slot and rebinds
 * the site to a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Either half answers every query by reading the other half's cell, so both cells must hold this
 * same block type for the state to be complete.
 */
public class RedstoneWire extends Block
{
    /**
     * Values of the half property; getName gives the lowercase constant name, for example "upper".
     */
    public enum ConnectionType implements Named { UPPER, LOWER; public String getName() { return this.name().toLowerCase(); } }
    public enum SideType implements Named { LEFT, RIGHT; public String getName() { return this.name().toLowerCase(); } }
    /**
     * Base key derived once at class load. Each method XORs it with its own constant to get a
     * local key, and the static block uses one such key to decrypt the string table.
     */
    private static final long seed = SlotKeyHolder.create(0x90ed42b8aaf7262L ^ 0x22bcd9ec7f90bfdaL, 0xe5cbe0193ff4526eL ^ 0x4a9811a8c71afd5fL, MethodHandles.lookup().lookupClass()).key(0xa37a82c05025a7aaL ^ 0xa37a756714282c94L);
    public static boolean assertionsDisabled;
    public static final BooleanProperty powered;
    public static final EnumProperty facing;
    public static final EnumLookup sideType;
    public static final BooleanProperty powerSource;
    public static final EnumLookup connectionType;
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread reuses its own cipher objects instead of sharing one Cipher instance.
     */
    private static final Map cipherCache;
    /**
     * Plaintexts indexed by slot; a slot stays null until decryptString first fills it.
     */
    private static final String[] stringCache;
    /**
     * Entries produced by the static block's first decryption pass; decryptString decrypts each
     * entry again, with a key passed in by the call site.
     */
    private static final String[] encryptedStrings;
    
    static {
        try {
            // The key must be ready before any stringSite call below, because those calls read
            // encryptedStrings and stringCache, which this block fills first.
            final long key = RedstoneWire.seed ^ (0xc7315edcc5ad0b49L ^ 0xc731198b93e7be99L);
            cipherCache = new HashMap<>(13);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The value 2 is Cipher.DECRYPT_MODE.
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Spreads the 64-bit key big-endian over eight bytes. For key 0x0102030405060708 the
            // bytes are 01, 02, ..., 08, since byte n is (key << 8n) >>> 56.
            keyBytes[0] = (byte)(key >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte)(key << n * 8 >>> 56);
                ++n;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decrypted = new String[8];
            int count = 0;
            // the entries are length-prefixed chunks spread over two data blocks
            String data = "";
            int dataLength = data.length();
            int chunkLength = 16;
            int index = -1;
            boolean lastBlock = false;
            while (true) {
                // index points at the length character, so the chunk starts one position later;
                // the first chunk has a fixed length of 16 because no length character precedes
                // it.
                ++index;
                final String chunk = data.substring(index, index + chunkLength);
                // Each chunk is an ISO-8859-1 byte sequence, so every char maps to exactly one
                // byte before DES decryption.
                decrypted[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, the next char holds the following chunk's length. For example, a
                // char with value 24 makes the next chunk 24 chars long.
                if ((index += chunkLength) < dataLength) {
                    chunkLength = data.charAt(index);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                // Switches to the second data block and resets the cursor. lastBlock makes the
                // loop end when this block is used up.
                data = "";
                dataLength = data.length();
                chunkLength = 16;
                index = -1;
                lastBlock = true;
            }
            encryptedStrings = decrypted;
            stringCache = new String[8];
            // The facing property only accepts directions in the horizontal plane, so getFacing
            // and rotation of the horizontal index always stay within its values.
            facing = EnumProperty.ofFiltered(stringSite0(5250, 0x508a16e7d27f1788L ^ 0x6ed7913a65ba3d35L ^ key), Direction2.Plane.HORIZONTAL);
            powered = BooleanProperty.of(stringSite1(22181, 0xfa70a84b4472e423L ^ 0xc4b53aaaf5ae0cbbL ^ key));
            sideType = EnumLookup.ofAll(stringSite2(26230, 0x60054802dea336f9L ^ 0x1bbb7342a7deeeb4L ^ key), SideType.class);
            powerSource = BooleanProperty.of(stringSite3(23254, 0xc7e98c2f61fc273bL ^ 0xa635b8955e7f43d3L ^ key));
            connectionType = EnumLookup.ofAll(stringSite4(26535, 0x9ee5eae8cd3f4c9dL ^ 0xa463b90bdf689502L ^ key), ConnectionType.class);
        }
        catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the static initializer without wrapping them.
            throw rethrow(thrown);
        }
    }
    
    @Override
    public boolean isOpaqueCube() {
        return false;
    }
    
    @Override
    public BindingState getActualState(BindingState state, final BlockAccess world, final Vector32 pos) {
        // Copies the missing half's properties from the other cell, so a state seen at either
        // position carries all five values. If the other cell is not this block, the stored state
        // is returned unchanged.
        final long seed = RedstoneWire.seed ^ (0xa86595520e84b0a4L ^ 0xa865fe8347f7dd96L);
        if (state.getValue(RedstoneWire.connectionType) == ConnectionType.LOWER) {
            final BindingState blockstate = world.getBlockState(pos.up());
            if (blockstate.getType() == this) {
                state = state.withValue(RedstoneWire.sideType, (SideType)blockstate.getValue(RedstoneWire.sideType)).withValue(RedstoneWire.powerSource, (Boolean)blockstate.getValue(RedstoneWire.powerSource));
            }
        }
        else {
            final BindingState blockstate = world.getBlockState(pos.down());
            if (blockstate.getType() == this) {
                state = state.withValue(RedstoneWire.facing, (Direction2)blockstate.getValue(RedstoneWire.facing)).withValue(RedstoneWire.powered, (Boolean)blockstate.getValue(RedstoneWire.powered));
            }
        }
        return state;
    }
    
    /**
     * Bit 8 marks the upper half in both stored and combined meta. For example, 13 is upper and 5
     * is lower.
     */
    protected static boolean isUpper(final int meta) {
        final long seed = RedstoneWire.seed ^ (0xaf1c39c50c0701aL ^ 0xaf1a0d17addd161L);
        if ((meta & 8) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Clears the half bit and keeps bits 0–2. For example, 13 becomes 5.
     */
    protected static int removeHalfBit(final int meta) {
        return meta & 7;
    }
    
    @Override
    public void onNeighborBlockChange(final World world, final Vector32 pos, final BindingState state, final Block neighborBlock) {
        // An upper half forwards the update to the lower half, which owns the powered state. The
        // lower half checks that the pair is intact and supported. It then recomputes whether the
        // pair should be powered, writes powerSource to the upper half and powered to the lower
        // half, redraws, and plays an effect only when the value changes.
        final long seed = RedstoneWire.seed ^ (0x4e7c12e7e1032734L ^ 0x4e7c186bb8f21371L);
        final boolean flag = Flags.isActive();
        if (state.getValue(RedstoneWire.connectionType) == ConnectionType.UPPER) {
            final Vector32 blockpos = pos.down();
            final BindingState blockstate = world.getBlockState(blockpos);
            // With the flag on, an upper half whose lower half is gone removes itself. Otherwise
            // it hands the update to the lower half, unless this same block type caused it; that
            // guard stops the halves from calling each other back and forth.
            if (flag) {
                if (blockstate.getType() != this) {
                    world.setBlockToAir(pos);
                }
                else if (neighborBlock != this) {
                    this.onNeighborBlockChange(world, blockpos, blockstate, neighborBlock);
                }
                return;
            }
            // with the flag off, the update goes on below with this block's own position
            if (blockstate.getType() == this) {
                return;
            }
            this.onNeighborBlockChange(world, blockpos, blockstate, neighborBlock);
        }
        final Vector32 blockpos2 = pos.up();
        final BindingState blockstate2 = world.getBlockState(blockpos2);
        final boolean flag2;
        // Breaking happens first: losing the upper half or the solid surface below removes this
        // cell. Losing the surface also removes the upper half. The item drop happens only when
        // world.isRemote is false.
        if (flag) {
            boolean broken = false;
            if (blockstate2.getType() != this) {
                world.setBlockToAir(pos);
                broken = true;
            }
            if (!World.hasSolidTopSurface(world, pos.down())) {
                world.setBlockToAir(pos);
                broken = true;
                if (blockstate2.getType() == this) {
                    world.setBlockToAir(blockpos2);
                }
            }
            if (broken) {
                if (!world.isRemote) {
                    this.dropBlockAsItem(world, pos, state, 0);
                }
                return;
            }
            // Power counts at either cell. An update is ignored when nothing is powered and the
            // neighbor cannot supply power, so ordinary block changes do not close the block.
            flag2 = world.isBlockPowered(pos) || world.isBlockPowered(blockpos2);
            if (!flag2 && !neighborBlock.canProvidePower()) {
                return;
            }
        }
        else {
            // With the flag off, the new value is whether the cell below has a solid top; a false
            // result ends the update without a change.
            flag2 = World.hasSolidTopSurface(world, pos.down());
            if (!flag2) {
                return;
            }
        }
        // Updates caused by this block type are ignored, which also covers the writes this method
        // makes to the other half.
        if (neighborBlock == this) {
            return;
        }
        // Compares against the upper half's powerSource, so repeated updates with the same result
        // write nothing.
        if (flag2 == ((Boolean)blockstate2.getValue(RedstoneWire.powerSource)).booleanValue()) {
            return;
        }
        if (flag) {
            // Flag 2 is passed to setBlockState for both writes. With the flag on, powerSource is
            // stored on the upper half first, and powered changes only if it still differs.
            world.setBlockState(blockpos2, blockstate2.withValue(RedstoneWire.powerSource, Boolean.valueOf(flag2)), 2);
            if (flag2 == ((Boolean)state.getValue(RedstoneWire.powered)).booleanValue()) {
                return;
            }
        }
        world.setBlockState(pos, state.withValue(RedstoneWire.powered, Boolean.valueOf(flag2)), 2);
        world.markBlockRangeForRenderUpdate(pos, pos);
        // The effect id depends on the flag and the new value: 1003 or 1006 with the flag on, 1
        // with it off.
        world.playAuxSFX(null, flag ? (flag2 ? 1003 : 1006) : 1, pos, 0);
    }
    
    @Override
    public BindingState getStateFromMeta(final int meta) {
        final long seed = RedstoneWire.seed ^ (0xd7fe7830926ad5deL ^ 0xd7fe5a5e7e438835L);
        // Inverse of getMetaFromState. For example, meta 13 (8|4|1) gives an upper half on the
        // RIGHT side with powerSource false, because bit 2 is clear. Meta 6 gives a lower half
        // with horizontal index 2 rotated counter-clockwise, powered true.
        if ((meta & 8) > 0) {
            final BindingState defaultState = this.getDefaultState().withValue(RedstoneWire.connectionType, ConnectionType.UPPER);
            final SideType side = (meta & 1) > 0 ? SideType.RIGHT : SideType.LEFT;
            return defaultState.withValue(RedstoneWire.sideType, side).withValue(RedstoneWire.powerSource, Boolean.valueOf((meta & 2) > 0));
        }
        final BindingState defaultState = this.getDefaultState().withValue(RedstoneWire.connectionType, ConnectionType.LOWER).withValue(RedstoneWire.facing, Direction2.fromHorizontalIndex(meta & 3).rotateCounterClockwise());
        return defaultState.withValue(RedstoneWire.powered, Boolean.valueOf((meta & 4) > 0));
    }
    
    @Override
    public RenderType getBlockLayer() {
        return RenderType.CUTOUT;
    }
    
    @Override
    public String getLocalizedName() {
        final long seed = RedstoneWire.seed ^ (0xadf0df045b93f24L ^ 0xadf4714bcab565fL);
        // Appends a resolved suffix to the unlocalized name, applies a resolved regex replaceAll,
        // then passes the result to Translations.translate.
        return Translations.translate(new StringBuilder(String.valueOf(this.getUnlocalizedName())).append(stringSite7(26669, 0x124667071b3d5df8L ^ 0x15db1a39c6c55744L ^ seed)).toString().replaceAll(stringSite5(23644, 0xa4af854bda2bf5c3L ^ 0xdf83d8a93b15cb0dL ^ seed), stringSite6(24566, 0x8b214a83cd3698aeL ^ 0xbbc5e9e4d74c25cfL ^ seed)));
    }
    
    private static String decryptString(final int index, final long seed) {
        try {
            // The slot depends on both the site's index and the low 15 bits of its key. An index
            // only finds its entry together with the key passed at the same call site.
            final int slot = index ^ (int)(seed & 0x7FFFL) ^ 5263;
            if (RedstoneWire.stringCache[slot] == null) {
                Object[] threadContext;
                try {
                    // Cipher objects are kept per thread id, so threads decrypting at once do not
                    // reinitialize the same Cipher.
                    final Long currentId = Thread.currentThread().getId();
                    threadContext = (Object[])RedstoneWire.cipherCache.get(currentId);
                    if (threadContext == null) {
                        threadContext = new Object[3];
                        threadContext[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadContext[1] = SecretKeyFactory.getInstance("DES");
                        threadContext[2] = new IvParameterSpec(new byte[8]);
                        RedstoneWire.cipherCache.put(currentId, threadContext);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/au", ex);
                }
                final byte[] keyBytes = new byte[8];
                // Same big-endian key spread as in the static block, here using the per-call key.
                keyBytes[0] = (byte)(seed >>> 56);
                int key = 1;
                while (key < 8) {
                    keyBytes[key] = (byte)(seed << key * 8 >>> 56);
                    ++key;
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)threadContext[1]).generateSecret(keySpec);
                ((Cipher)threadContext[0]).init(2, secretKey, (IvParameterSpec)threadContext[2]);
                final byte[] rawCipher = RedstoneWire.encryptedStrings[slot].getBytes("ISO-8859-1");
                // The decrypted plaintext is cached, so each slot is decrypted at most once per
                // run, barring two threads filling it at the same time.
                RedstoneWire.stringCache[slot] = bytesToString(((Cipher)threadContext[0]).doFinal(rawCipher));
            }
            return RedstoneWire.stringCache[slot];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Tests bit 4 of stored or combined meta, which is the lower half's powered flag.
     */
    protected static boolean isPowered(final int meta) {
        final long seed = RedstoneWire.seed ^ (0x715ecdde863896f9L ^ 0x715e9eee78f18d27L);
        if ((meta & 4) != 0) {
            return true;
        }
        return false;
    }
    
    @Override
    public int getMobilityFlag() {
        return 1;
    }
    
    /**
     * Bit 16 exists only in combined meta; getCombinedMetadata sets it from bit 1 of the upper
     * half.
     */
    protected static boolean isRightSide(final int meta) {
        final long seed = RedstoneWire.seed ^ (0xc05be427e9b3cff8L ^ 0xc05bc19b28c0ac6bL);
        if ((meta & 16) != 0) {
            return true;
        }
        return false;
    }
    
    @Override
    public BoundingBox3 getCollisionBoundingBox(final World world, final Vector32 pos, final BindingState state) {
        // Bounds are set on the block instance through setBlockBounds, so they must be recomputed
        // for this position before the superclass reads them.
        this.setBlockBoundsBasedOnState((BlockAccess)world, pos);
        return super.getCollisionBoundingBox(world, pos, state);
    }
    
    /**
     * Decodes a modified-UTF-8-style byte array. Bytes below 192 become one char each, 192–223
     * start a two-byte char, and higher bytes start a three-byte char. For example, 0xC3 0xA9
     * gives (3 << 6) | 41 = 233, and 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 44 = 8364.
     */
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 255 & array[i];
            if (n2 < 192) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 224) {
                final char high = (char)((char)(n2 & 31) << 6);
                ++i;
                array2[n++] = (char)(high | (char)(array[i] & 63));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(n2 & 15) << 12);
                ++i;
                final char middle = (char)(high | (char)(array[i] & 63) << 6);
                ++i;
                array2[n++] = (char)(middle | (char)(array[i] & 63));
            }
            ++i;
        }
        // Continuation bytes shrink the output, so only the first n chars are used.
        return new String(array2, 0, n);
    }
    
    @Override
    protected BlockStateContainer createBlockState() {
        // The container holds all five properties on every state, even though each half stores
        // only its own in meta.
        return new BlockStateContainer(this, new Property2[] { RedstoneWire.connectionType, RedstoneWire.facing, RedstoneWire.powered, RedstoneWire.sideType, RedstoneWire.powerSource });
    }
    
    @Override
    public void onBlockHarvested(final World world, final Vector32 pos, final BindingState state, final Player2 player) {
        final long seed = RedstoneWire.seed ^ (0x100b91b8ecb1fdb4L ^ 0x100bde8e13f43ec3L);
        final Vector32 blockpos = pos.down();
        // In creative mode, breaking the upper half also clears the lower half when it is still
        // this block type.
        if (player.capabilities.isCreativeMode && state.getValue(RedstoneWire.connectionType) == ConnectionType.UPPER) {
            if (world.getBlockState(blockpos).getType() == this) {
                world.setBlockToAir(blockpos);
            }
        }
    }
    
    @Override
    public boolean isFullCube() {
        return false;
    }
    
    protected RedstoneWire(final BlockState2 properties) {
        super(properties);
        // The default is a closed lower half facing NORTH on the LEFT side with no power source;
        // placement code is expected to set the upper half's values.
        this.setDefaultState(this.blockState.getDefaultState().withValue(RedstoneWire.facing, Direction2.NORTH).withValue(RedstoneWire.powered, Boolean.valueOf(false)).withValue(RedstoneWire.sideType, SideType.LEFT).withValue(RedstoneWire.powerSource, Boolean.valueOf(false)).withValue(RedstoneWire.connectionType, ConnectionType.LOWER));
    }
    
    public void setPowered(final World world, final Vector32 pos, final boolean value) {
        final long seed = RedstoneWire.seed ^ (0xfc44dd8860b5af99L ^ 0xfc44d1b4fd3a3b73L);
        final BindingState blockstate = world.getBlockState(pos);
        if (blockstate.getType() != this) {
            return;
        }
        // All power changes go to the lower half. From the upper half, pos.down() is used and its
        // cell must also be this block type.
        final Vector32 blockpos = (blockstate.getValue(RedstoneWire.connectionType) == ConnectionType.LOWER) ? pos : pos.down();
        // The identity check holds exactly when pos was kept as is, which lets the state already
        // read be reused.
        final BindingState blockstate2 = (pos == blockpos) ? blockstate : world.getBlockState(blockpos);
        if (blockstate2.getType() != this) {
            return;
        }
        // No write, redraw or effect happens when the lower half already has the requested value.
        if (((Boolean)blockstate2.getValue(RedstoneWire.powered)).booleanValue() == value) {
            return;
        }
        world.setBlockState(blockpos, blockstate2.withValue(RedstoneWire.powered, Boolean.valueOf(value)), 2);
        // Redraws the range from the lower half to the given position, so both halves refresh when
        // called on the upper half.
        world.markBlockRangeForRenderUpdate(blockpos, pos);
        world.playAuxSFX(null, value ? 1003 : 1006, pos, 0);
    }
    
    @Override
    public ItemStack getItemDropped(final BindingState state, final Random random, final int fortune) {
        final long seed = RedstoneWire.seed ^ (0x2f1c32dc95a2a238L ^ 0x2f1c58a4997bad20L);
        // Only the lower half yields an item, so breaking a whole pair gives one drop instead of
        // two.
        if (state.getValue(RedstoneWire.connectionType) == ConnectionType.UPPER) {
            return null;
        }
        return this.getItemForWire();
    }
    
    /**
     * Maps this block instance to its item by identity; any block not listed falls back to
     * Items.OAK_DOOR.
     */
    private ItemStack getItemForWire() {
        final long seed = RedstoneWire.seed ^ (0x4d4a0f833d5407c5L ^ 0x4d4a27bc4406a4ceL);
        if (this == Blocks.IRON_DOOR) {
            return Items.IRON_DOOR;
        }
        if (this == Blocks.SPRUCE_DOOR) {
            return Items.SPRUCE_DOOR;
        }
        if (this == Blocks.BIRCH_DOOR) {
            return Items.BIRCH_DOOR;
        }
        if (this == Blocks.JUNGLE_DOOR) {
            return Items.JUNGLE_DOOR;
        }
        if (this == Blocks.ACACIA_DOOR) {
            return Items.ACACIA_DOOR;
        }
        if (this == Blocks.DARK_OAK_DOOR) {
            return Items.DARK_OAK_DOOR;
        }
        return Items.OAK_DOOR;
    }
    
    @Override
    public boolean isPassable(final BlockAccess world, final Vector32 pos) {
        // The block can be passed through exactly when the pair's powered bit is set.
        return isPowered(getCombinedMetadata(world, pos));
    }
    
    @Override
    public BoundingBox3 getSelectedBoundingBox(final World world, final Vector32 pos) {
        this.setBlockBoundsBasedOnState((BlockAccess)world, pos);
        return super.getSelectedBoundingBox(world, pos);
    }
    
    @Override
    public ItemStack getItem(final World world, final Vector32 pos) {
        return this.getItemForWire();
    }
    
    public static boolean isPoweredAt(final BlockAccess world, final Vector32 pos) {
        return isPowered(getCombinedMetadata(world, pos));
    }
    
    @Override
    public HitResult collisionRayTrace(final World world, final Vector32 pos, final Vec32 start, final Vec32 end) {
        this.setBlockBoundsBasedOnState((BlockAccess)world, pos);
        return super.collisionRayTrace(world, pos, start, end);
    }
    
    @Override
    public void setBlockBoundsBasedOnState(final BlockAccess world, final Vector32 pos) {
        // Uses combined meta, so facing, powered and side are all available whichever half is
        // queried.
        this.setBoundsFromMeta(getCombinedMetadata(world, pos));
    }
    
    private void setBoundsFromMeta(final int meta) {
        final long seed = RedstoneWire.seed ^ (0x651a429466516507L ^ 0x651a1a968efb4751L);
        // The panel is 0.1875 (3/16) thick. Bounds start as the full 1×2×1 space and are then
        // narrowed to a 1-high slab on one edge.
        final float n2 = 0.1875f;
        this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 2.0f, 1.0f);
        final Direction2 facing = getFacing(meta);
        final boolean flag = isPowered(meta);
        final boolean flag2 = isRightSide(meta);
        // When powered, the slab moves to an edge beside the facing edge. The side bit chooses
        // which one: for EAST, LEFT puts it at low z and RIGHT at high z.
        if (flag) {
            if (facing == Direction2.EAST) {
                if (!flag2) {
                    this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, n2);
                }
                else {
                    this.setBlockBounds(0.0f, 0.0f, 1.0f - n2, 1.0f, 1.0f, 1.0f);
                }
            }
            else if (facing == Direction2.SOUTH) {
                if (!flag2) {
                    this.setBlockBounds(1.0f - n2, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
                }
                else {
                    this.setBlockBounds(0.0f, 0.0f, 0.0f, n2, 1.0f, 1.0f);
                }
            }
            else if (facing == Direction2.WEST) {
                if (!flag2) {
                    this.setBlockBounds(0.0f, 0.0f, 1.0f - n2, 1.0f, 1.0f, 1.0f);
                }
                else {
                    this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, n2);
                }
            }
            else if (facing == Direction2.NORTH) {
                if (!flag2) {
                    this.setBlockBounds(0.0f, 0.0f, 0.0f, n2, 1.0f, 1.0f);
                }
                else {
                    this.setBlockBounds(1.0f - n2, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
                }
            }
        }
        else if (facing == Direction2.EAST) {
            this.setBlockBounds(0.0f, 0.0f, 0.0f, n2, 1.0f, 1.0f);
        }
        else if (facing == Direction2.SOUTH) {
            this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, n2);
        }
        else if (facing == Direction2.WEST) {
            this.setBlockBounds(1.0f - n2, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
        }
        else if (facing == Direction2.NORTH) {
            this.setBlockBounds(0.0f, 0.0f, 1.0f - n2, 1.0f, 1.0f, 1.0f);
        }
    }
    
    // lower half's meta without the half bit, plus 8 for the upper half, 16 for the right side, 32 for the power source
    public static int getCombinedMetadata(final BlockAccess world, final Vector32 pos) {
        final long seed = RedstoneWire.seed ^ (0x9bdd678421177b63L ^ 0x9bdd2b2a467d6540L);
        final BindingState blockstate = world.getBlockState(pos);
        // The isUpper test picks which cell is the lower one and which is the upper one. For
        // example, with lower meta 6 and upper meta 9, a call on the lower cell gives 6 | 16 = 22,
        // and a call on the upper cell gives 6 | 8 | 16 = 30.
        final int c = blockstate.getType().getMetaFromState(blockstate);
        final boolean flag = isUpper(c);
        final BindingState blockstate2 = world.getBlockState(pos.down());
        final int c2 = blockstate2.getType().getMetaFromState(blockstate2);
        final int n = flag ? c2 : c;
        final BindingState blockstate3 = world.getBlockState(pos.up());
        final int c3 = blockstate3.getType().getMetaFromState(blockstate3);
        final int n2 = flag ? c : c3;
        // Bits 0 and 1 of the upper half's meta become combined bits 16 (right side) and 32 (power
        // source).
        final boolean flag2 = (n2 & 1) != 0;
        final boolean flag3 = (n2 & 2) != 0;
        return removeHalfBit(n) | (flag ? 8 : 0) | (flag2 ? 16 : 0) | (flag3 ? 32 : 0);
    }
    
    @Override
    public int getMetaFromState(final BindingState blockState) {
        final long seed = RedstoneWire.seed ^ (0x385c2a1eb2e52ed5L ^ 0x385c1828ac1406c8L);
        int n = 0;
        // An upper half stores 8, plus 1 for RIGHT and 2 for powerSource. A lower half stores the
        // clockwise-rotated horizontal index of its facing in bits 0–1, plus 4 for powered.
        // getStateFromMeta undoes the rotation.
        if (blockState.getValue(RedstoneWire.connectionType) == ConnectionType.UPPER) {
            n |= 8;
            if (blockState.getValue(RedstoneWire.sideType) == SideType.RIGHT) {
                n |= 1;
            }
            if ((Boolean)blockState.getValue(RedstoneWire.powerSource)) {
                n |= 2;
            }
        }
        else {
            n |= ((Direction2)blockState.getValue(RedstoneWire.facing)).rotateClockwise().getHorizontalIndex();
            if ((Boolean)blockState.getValue(RedstoneWire.powered)) {
                n |= 4;
            }
        }
        return n;
    }
    
    public static Direction2 getFacing(final int meta) {
        // Reads bits 0–1 and rotates counter-clockwise, matching the clockwise rotation used when
        // writing meta.
        return Direction2.fromHorizontalIndex(meta & 3).rotateCounterClockwise();
    }
    
    public static Direction2 getFacingAt(final BlockAccess world, final Vector32 pos) {
        return getFacing(getCombinedMetadata(world, pos));
    }
    
    @Override
    public boolean canPlaceBlockAt(final World world, final Vector32 pos) {
        final long seed = RedstoneWire.seed ^ (0x2a0f647902031c51L ^ 0x2a0f29c90e21df9fL);
        // The upper half goes in the cell above, so the highest allowed y for the lower half is
        // 254.
        if (pos.getY() >= 255) {
            return false;
        }
        // Needs a solid top below, and both this cell and the one above must pass the superclass
        // placement check.
        if (!World.hasSolidTopSurface(world, pos.down())) {
            return false;
        }
        if (!super.canPlaceBlockAt(world, pos)) {
            return false;
        }
        if (!super.canPlaceBlockAt(world, pos.up())) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean onBlockActivated(final World world, final Vector32 pos, final BindingState state, final Player2 player, final Direction2 side, final float n, final float n2, final float n3) {
        final long seed = RedstoneWire.seed ^ (0x9cdb041d09b1a34dL ^ 0x9cdb60979f3dc89bL);
        // For this material the click is consumed and no state changes.
        if (this.material == BlockState2.STATE_23) {
            return true;
        }
        // Clicks on either half act on the lower half; a false return means the cell below an
        // upper half is not this block.
        final Vector32 blockpos = (state.getValue(RedstoneWire.connectionType) == ConnectionType.LOWER) ? pos : pos.down();
        final BindingState blockstate = pos.equals(blockpos) ? state : world.getBlockState(blockpos);
        if (blockstate.getType() != this) {
            return false;
        }
        // The state returned by without(powered) is written with flag 2. The effect id is then
        // chosen from its powered value: 1003 when true, 1006 when false.
        final BindingState blockstate2 = blockstate.without(RedstoneWire.powered);
        world.setBlockState(blockpos, blockstate2, 2);
        world.markBlockRangeForRenderUpdate(blockpos, pos);
        final int n5 = (Boolean)blockstate2.getValue(RedstoneWire.powered) ? 1003 : 1006;
        world.playAuxSFX(player, n5, pos, 0);
        return true;
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // The site's first target collects the (int, long) call arguments into an Object[] and
        // prepends lookup, site and name before calling resolveString. explicitCastArguments
        // adapts that Object-returning handle to the site's type.
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/au").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        return site;
    }
    
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        // arguments[0] is the int index and arguments[1] is the long key passed at the call site.
        final String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // Rebinds the site to a constant that ignores its (int, long) arguments. Later calls
        // return the cached text without decrypting, and the arguments passed on those calls no
        // longer matter.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }
    
    /**
     * The unchecked cast lets any Throwable, checked or not, escape undeclared. The
     * RuntimeException return type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    private static String stringSite0(final int index, final long key) {
        // Cell 0 holds this site's linkage. The first caller builds it; a LinkageError is stored
        // too, so later calls rethrow the same error instead of trying again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which siteType supplies and
            // Linkage.site checks.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle, or the LinkageError from looking it up, for all
        // eight string sites.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RedstoneWire.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType siteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Same pattern as stringSite0, using cell 2.
     */
    private static String stringSite1(final int index, final long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern as stringSite0, using cell 3.
     */
    private static String stringSite2(final int index, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern as stringSite0, using cell 4.
     */
    private static String stringSite3(final int index, final long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern as stringSite0, using cell 5.
     */
    private static String stringSite4(final int index, final long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern as stringSite0, using cell 6.
     */
    private static String stringSite5(final int index, final long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern as stringSite0, using cell 7.
     */
    private static String stringSite6(final int index, final long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern as stringSite0, using cell 8.
     */
    private static String stringSite7(final int index, final long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle resolverHandle() {
        // Cell 9 caches the resolver handle that bootstrap wraps around each new call site.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, MethodHandles.lookup().findStatic(RedstoneWire.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(9, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType resolverType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static final class Linkage {
        /**
         * Ten cells: 0 and 2–8 hold the eight call sites, 1 holds the bootstrap handle, and 9
         * holds the resolver handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet means the first writer wins. Every thread then uses the linkage
            // returned from the cell, even if it built its own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        Object get() {
            if (error != null) {
                // A stored failure is rethrown on every access.
                throw error;
            }
            return value;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                // arguments[2] is the MethodType passed by the caller. The site is rejected unless
                // its target has exactly that type, so invokeExact cannot fail later on a type
                // mismatch.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first. The bootstrap result is
                // then passed through an identity handle of the class in arguments[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // Maps the reflective exception to the matching LinkageError subtype, with
            // IncompatibleClassChangeError as the default. The last matching test wins, and the
            // cause is kept.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // Same unchecked rethrow as RedstoneWire.rethrow, so call-site failures propagate
            // unwrapped.
            throw (T)thrown;
        }
    }
}
