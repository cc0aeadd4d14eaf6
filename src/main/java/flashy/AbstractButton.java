/*
 * Defines a button block that can be mounted on any side of a neighbouring block. Its state is a
 * facing plus a pressed flag, packed into four metadata bits, and it gives 15 power while pressed.
 * A click (onActivated), or a Projectile inside the box on an instance with emitsSignal set, sets
 * the flag, notifies the button's cell and the block behind it, and schedules a tick whose delay
 * comes from getLightValue; randomDisplayTick later clears the flag or re-checks for projectiles.
 * The strings passed to EnumProperty.of, BooleanProperty.of and playSound come from a
 * DES-encrypted table decoded in the static initializer. They are fetched through lazily linked
 * call sites that cache each decoded value.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses differ only in the emitsSignal flag passed to the protected constructor; every
 * behaviour below branches on that one field.
 */
public abstract class AbstractButton extends Block {

    /**
     * Created in the static initializer from a decoded name; the constructor, metadata and bounds
     * code all read it, so it must exist before any instance is built.
     */
    public static final EnumProperty FACING;
    public static final BooleanProperty POWERED;

    /**
     * Class-wide long fixed at class initialization; each method that needs a decoded string XORs
     * it with its own constant pair to get the key it passes to a stringSite method. It is
     * declared before the static block so that it is already set when that block runs.
     */
    private static final long decryptionKey = CachedNode.combine(0x18aaa794e5d8899aL ^ 0xc796b81b9ad8b858L,
            0x416ddbd562a75776L ^ 0x11d848411cc23922L, MethodHandles.lookup().lookupClass())
            .findNext(0x6e73af0ecdb91850L ^ 0x6e73fac987c88124L);
    /**
     * Holds what the initializer's first decryption pass produced; decodeString decrypts an entry
     * a second time, with a per-call key, the first time that entry is asked for.
     */
    private static final String[] cipherStrings;
    /**
     * Lazily filled, same indexes as cipherStrings; a null slot means the entry has not been
     * decoded yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to an Object[] of {Cipher, SecretKeyFactory, IvParameterSpec} so
     * decodeString reuses one cipher set per thread instead of creating one on every call.
     */
    private static final Map threadCipherCache;
    /**
     * Built on first use by getFacingIndexMap; indexed by Direction2 ordinal.
     */
    private static int[] facingIndexMap;

    /**
     * When true, the button also presses itself while a Projectile is inside its box and uses a
     * 30-tick delay instead of 20.
     */
    private final boolean emitsSignal;

    // Decrypts the packed DES string table and creates the block properties from it.
    static {
        try {
            // Derives this block's own key by XOR with a constant pair; the same value (var0) is
            // later XORed into the stringSite0 and stringSite1 arguments.
            final long var0 = AbstractButton.decryptionKey ^ (0xfc03e907a878dfc8L ^ 0xfc03fd20996e33eeL);
            threadCipherCache = new HashMap<>(13);
            final Cipher var1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int var2 = 2;
            final SecretKeyFactory var3 = SecretKeyFactory.getInstance("DES");
            final byte[] var4 = new byte[8];

            // Splits the long into 8 key bytes, most significant first: byte i is (v << 8i) >>>
            // 56, so 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
            var4[0] = (byte) (var0 >>> 56);

            for (int var5 = 1; var5 < 8; ++var5) {
                var4[var5] = (byte) (var0 << var5 * 8 >>> 56);
            }

            final DESKeySpec var6 = new DESKeySpec(var4);
            // Mode 2 is Cipher.DECRYPT_MODE; one cipher instance serves every segment of the
            // table.
            var1.init(var2, var3.generateSecret(var6), new IvParameterSpec(new byte[8]));
            // The table has room for four entries; count is the next free slot, shared by both
            // parts of the loop.
            final String[] var7 = new String[4];
            int count = 0;
            String var8 = "";
            int var10 = "".length();
            // Length of the first segment; each following segment's length is read from the
            // character just after the previous segment.
            int var11 = 16;
            int var9 = -1;

            // Walks the packed text segment by segment: each segment is decrypted, its bytes
            // turned into a String, interned and stored in var7. When the first part runs out, the
            // loop switches to the second part with a starting length of 32; when that part runs
            // out, it leaves via break outer.
            outer:
            while (true) {
                var9++;
                String var12 = var8.substring(var9, var9 + var11);
                int part = -1;
                do {
                    final String decoded = AbstractButton.bytesToString(var1.doFinal(var12.getBytes("ISO-8859-1"))).intern();
                    switch (part) {
                        case 0:
                            var7[count++] = decoded;
                            // Moves past the decoded segment; if text remains, the char at that
                            // point is the next segment's length.
                            if ((var9 += var11) < var10) {
                                var11 = var8.charAt(var9);
                                break;
                            }
                            break outer;
                        default:
                            var7[count++] = decoded;
                            if ((var9 += var11) < var10) {
                                var11 = var8.charAt(var9);
                                continue outer;
                            }
                            // second part of the table
                            var8 = "";
                            var10 = "".length();
                            var11 = 32;
                            var9 = -1;
                            break;
                    }
                    // Reached after a second-part entry, or right after switching parts; reads the
                    // next segment and marks that the loop is now in the second part (part 0).
                    var9++;
                    var12 = var8.substring(var9, var9 + var11);
                    part = 0;
                } while (true);
            }

            // From here on decodeString can look entries up by index; FACING and POWERED below
            // need that, so these assignments must come first.
            cipherStrings = var7;
            decryptedStrings = new String[4];
            // The two int constants are XORed into an id and the long constants with var0 into a
            // key; decodeString combines both to pick the table slot.
            FACING = EnumProperty.of(AbstractButton.stringSite0(920555527 ^ 920560943,
                    0x734fdcde11f09614L ^ 0xe6c06b787ff9ff9L ^ var0));
            POWERED = BooleanProperty.of(AbstractButton.stringSite1(-199308438 ^ -199306650,
                    0x22b0ad86de67a378L ^ 0x5a5d6d83301b86b0L ^ var0));
        } catch (final Throwable var15) {
            // Passes the original throwable on without wrapping; since it is not an Error, the JVM
            // still reports it as ExceptionInInitializerError, and the class stays unusable.
            throw rethrow(var15);
        }
    }

    protected AbstractButton(final boolean emitsSignal) {
        super(BlockState2.STATE_28);
        // Starts every button facing NORTH and unpressed; getStateForPlacement and
        // getStateFromMeta replace the facing.
        this.setDefaultState(this.blockState.getDefaultState().withValue(AbstractButton.FACING, Direction2.NORTH).withValue(AbstractButton.POWERED, Boolean.valueOf(false)));
        this.setTickRandomly(true);
        this.setCreativeTab(CreativeTabs.REDSTONE);
        this.emitsSignal = emitsSignal;
    }

    /**
     * Buttons have no collision box.
     *
     * @param world the world
     * @param pos   the block coordinates
     * @param state the block state
     * @return always null
     */
    @Override
    public BoundingBox3 getCollisionBox(final World world,
                                        final Vector32 pos,
                                        final BindingState state) {
        return null;
    }

    /**
     * Converts the state into its metadata value.
     *
     * @param state the block state
     * @return the metadata
     */
    @Override
    public int getMetaFromState(final BindingState state) {
        int i;

        // Maps the facing through its index to a 3-bit code that getStateFromMeta reverses: DOWN
        // 0, EAST 1, WEST 2, SOUTH 3, NORTH 4, UP 5 (index 2, and any unmapped facing, take the
        // default 5).
        switch (AbstractButton.getFacingIndexMap()[((Direction2) state.getValue(AbstractButton.FACING)).ordinal()]) {
            case 1:
                i = 0;
                break;
            case 3:
                i = 4;
                break;
            case 4:
                i = 3;
                break;
            case 5:
                i = 2;
                break;
            case 6:
                i = 1;
                break;
            default:
                i = 5;
        }

        // Bit 8 carries the pressed flag, e.g. a pressed EAST button is 1 | 8 = 9, and
        // getStateFromMeta(9) gives EAST (9 & 7 = 1) with the flag set (9 & 8 > 0).
        if ((Boolean) state.getValue(AbstractButton.POWERED)) {
            i |= 8;
        }

        return i;
    }

    /**
     * Called when an entity collides with the block.
     *
     * @param world  the world
     * @param pos    the block coordinates
     * @param state  the block state
     * @param entity the entity
     */
    @Override
    public void onEntityCollision(final World world, final Vector32 pos, final BindingState state, final Entity entity) {
        // Only the non-remote world changes state; remote worlds ignore collisions.
        if (!world.isRemote) {
            if (this.emitsSignal) {
                if (!(Boolean) state.getValue(AbstractButton.POWERED)) {
                    // An already-pressed button is skipped here; while it stays pressed, its
                    // scheduled re-checks in randomDisplayTick keep it up to date.
                    this.checkEntitiesAndPower(world, pos, state);
                }
            }
        }
    }

    /**
     * Called when the block is clicked by a player.
     *
     * @param world  the world
     * @param pos    the position of the block clicked
     * @param state  the block state
     * @param player the entity doing the clicking
     * @return a boolean indicating whether an action was taken
     */
    @Override
    public boolean onActivated(final World world,
                               final Vector32 pos,
                               final BindingState state,
                               final Player2 player,
                               final Direction2 side,
                               final float hitX,
                               final float hitY,
                               final float hitZ) {
        // Per-method key, XORed into the stringSite4 argument below.
        final long key = AbstractButton.decryptionKey ^ (0xd7729c2cb7038aa3L ^ 0xd772cb480c362198L);

        // A second click while pressed is reported as handled but touches neither the state nor
        // the pending tick, so the press does not last longer.
        if ((Boolean) state.getValue(AbstractButton.POWERED)) {
            return true;
        }

        world.setBlockState(pos, state.withValue(AbstractButton.POWERED, Boolean.valueOf(true)), 3);
        world.markBlockRangeForRenderUpdate(pos, pos);
        world.playSound(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, AbstractButton.stringSite4(1769398397 ^ 1769399915, 0x2e90cdccd76f9c9L ^ 0x17ddfa36a29e8404L ^ key), 0.3F, 0.6F);
        // Neighbours are told only after the new state is written, so a neighbour that reads power
        // gets the pressed value.
        this.notifyNeighbors(world, pos, (Direction2) state.getValue(AbstractButton.FACING));
        // The release comes later through the scheduled tick; its delay is 30 or 20 depending on
        // emitsSignal.
        world.scheduleTick(pos, this, this.getLightValue(world));
        return true;
    }

    /**
     * Updates the button's own cell and the cell opposite its facing, which is the block that
     * isSideSolid checks at placement, i.e. the block it is mounted on.
     */
    private void notifyNeighbors(final World worldIn, final Vector32 pos, final Direction2 facing) {
        worldIn.notifyBlock(pos, this);
        worldIn.notifyBlock(pos.stepBy(facing.getOpposite()), this);
    }

    /**
     * Syncs the pressed flag with whether any Projectile overlaps the button, making only the
     * change that differs from the stored flag.
     */
    private void checkEntitiesAndPower(final World worldIn, final Vector32 pos, final BindingState state) {
        // Per-method key, XORed into the stringSite2 and stringSite3 arguments.
        final long key = AbstractButton.decryptionKey ^ (0xb579cf86e864e423L ^ 0xb579969a0e0e88b2L);
        // minX..maxZ are fields of the block object, not of a position, so they must be set for
        // this state before the box is built from them.
        this.updateBounds(state);
        // The bounds are cell-relative, so pos is added; e.g. an unpressed NORTH button at (10,
        // 64, 5) queries x 10.3125-10.6875, y 64.375-64.625, z 5.875-6.0.
        final List<Projectile> list = worldIn.getEntitiesWithin(Projectile.class, new BoundingBox3(pos.getX() + this.minX, pos.getY() + this.minY, pos.getZ() + this.minZ, pos.getX() + this.maxX, pos.getY() + this.maxY, pos.getZ() + this.maxZ));
        final boolean flag = !list.isEmpty();
        final boolean flag1 = (Boolean) state.getValue(AbstractButton.POWERED);

        // Projectile present and not yet pressed: press, notify, redraw and play a sound with
        // pitch 0.6.
        if (flag && !flag1) {
            worldIn.setBlockState(pos, state.withValue(AbstractButton.POWERED, Boolean.valueOf(true)));
            this.notifyNeighbors(worldIn, pos, (Direction2) state.getValue(AbstractButton.FACING));
            worldIn.markBlockRangeForRenderUpdate(pos, pos);
            worldIn.playSound(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, AbstractButton.stringSite2(345502432 ^ 345504566, 0xe66ebc95c74d58abL ^ 0xefe37347fdbbed0dL ^ key), 0.3F, 0.6F);
        }

        // Nothing present but still pressed: release, with a lower pitch of 0.5.
        if (!flag && flag1) {
            worldIn.setBlockState(pos, state.withValue(AbstractButton.POWERED, Boolean.valueOf(false)));
            this.notifyNeighbors(worldIn, pos, (Direction2) state.getValue(AbstractButton.FACING));
            worldIn.markBlockRangeForRenderUpdate(pos, pos);
            worldIn.playSound(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, AbstractButton.stringSite3(-1826060411 ^ -1826058669, 0x2e32a2e52ad36c3dL ^ 0x27bf6d371025d99bL ^ key), 0.3F, 0.5F);
        }

        // While anything is inside, another check is scheduled, so the button stays pressed until
        // the box is empty.
        if (flag) {
            worldIn.scheduleTick(pos, this, this.getLightValue(worldIn));
        }
    }

    /**
     * Random ticks do nothing for buttons.
     *
     * @param worldIn the world
     * @param pos     the block coordinates
     * @param state   the block state
     * @param rand    the random generator
     */
    @Override
    public void randomTick(final World worldIn, final Vector32 pos, final BindingState state, final Random rand) {
    }

    /**
     * Delay used when scheduling this block's tick: 30 if emitsSignal is set, otherwise 20.
     */
    @Override
    public int getLightValue(final World world) {
        // Not a light level: the shown code uses it only as the scheduleTick delay.
        return this.emitsSignal ? 30 : 20;
    }

    /**
     * Called when a neighboring block changed; drops the button when the block it sits on is no longer solid.
     *
     * @param world    the world
     * @param pos      the position of this block
     * @param state    the block state
     * @param neighbor the type of the neighboring block
     */
    @Override
    public void neighborChanged(final World world,
                                final Vector32 pos,
                                final BindingState state,
                                final Block neighbor) {
        // breakIfUnsupported has already dropped the button when no side at all is solid; after
        // that only the specific mounting side is checked.
        if (this.breakIfUnsupported(world, pos, state)) {

            final Direction2 enumfacing = (Direction2) state.getValue(AbstractButton.FACING);

            // Drops the button when the block behind it (opposite its facing) is no longer solid,
            // even if another side is.
            if (!AbstractButton.isSideSolid(world, pos, enumfacing.getOpposite())) {
                this.dropBlockAsItem(world, pos, state, 0);
                world.removeBlock(pos);
            }
        }
    }

    /**
     * Set this block's bounding box for item rendering.
     */
    @Override
    public void setDefaultBounds() {
        // A centred box 6/16 wide and 4/16 high and deep, e.g. x runs 0.5 - 3/16 = 0.3125 to
        // 0.6875.
        final float f = 3.0F / 16.0F;
        final float f1 = 2.0F / 16.0F;
        final float f2 = 2.0F / 16.0F;
        this.setBounds(0.5F - f, 0.5F - f1, 0.5F - f2, 0.5F + f, 0.5F + f1, 0.5F + f2);
    }

    @Override
    public BindingState getStateForPlacement(final World world,
                                             final Vector32 pos,
                                             final Direction2 facing,
                                             final float hitX,
                                             final float hitY,
                                             final float hitZ,
                                             final int meta,
                                             final Entity2 placer) {
        // Uses the clicked facing when the block it would hang on is solid, otherwise falls back
        // to DOWN; both start unpressed.
        return AbstractButton.isSideSolid(world, pos, facing.getOpposite()) ? this.getDefaultState().withValue(AbstractButton.FACING, facing).withValue(AbstractButton.POWERED, Boolean.valueOf(false)) : this.getDefaultState().withValue(AbstractButton.FACING, Direction2.DOWN).withValue(AbstractButton.POWERED, Boolean.valueOf(false));
    }

    @Override
    public void setBoundsBasedOnState(final BlockAccess access, final Vector32 pos) {
        // Reads the state at pos and resizes the shared bounds to it.
        this.updateBounds(access.getBlockState(pos));
    }

    private void updateBounds(final BindingState state) {
        final Direction2 enumfacing = (Direction2) state.getValue(AbstractButton.FACING);
        final boolean flag = (Boolean) state.getValue(AbstractButton.POWERED);
        final float f = 0.25F;
        final float f1 = 0.375F;
        // Plate thickness: 1/16 when pressed, 2/16 when not, so a press visibly sinks the button.
        final float f2 = (float) (flag ? 1 : 2) / 16.0F;
        final float f3 = 0.125F;
        // Half-extents across the plate: 3/16 along the long axis and 2/16 (f3) along the short
        // one; f and f1 do not take part in any of the boxes.
        final float f4 = 0.1875F;

        switch (AbstractButton.getFacingIndexMap()[enumfacing.ordinal()]) {
            // Index 1 (DOWN): the plate sits against the top of the cell, e.g. unpressed y runs
            // 0.875-1.0.
            case 1:
                this.setBounds(0.5F - f4, 1.0F - f2, 0.5F - f3, 0.5F + f4, 1.0F, 0.5F + f3);
                break;
            // Index 2 (UP): the plate rests on the bottom of the cell, y from 0 up to the
            // thickness.
            case 2:
                this.setBounds(0.5F - f4, 0.0F, 0.5F - f3, 0.5F + f4, 0.0F + f2, 0.5F + f3);
                break;
            // Index 3 (NORTH): the plate sits against the high-z face of the cell.
            case 3:
                this.setBounds(0.5F - f4, 0.5F - f3, 1.0F - f2, 0.5F + f4, 0.5F + f3, 1.0F);
                break;
            // Index 4 (SOUTH): the plate sits against the z = 0 face.
            case 4:
                this.setBounds(0.5F - f4, 0.5F - f3, 0.0F, 0.5F + f4, 0.5F + f3, 0.0F + f2);
                break;
            // Index 5 (WEST): the plate sits against the high-x face.
            case 5:
                this.setBounds(1.0F - f2, 0.5F - f3, 0.5F - f4, 1.0F, 0.5F + f3, 0.5F + f4);
                break;
            // Index 6 (EAST): the plate sits against the x = 0 face.
            case 6:
                this.setBounds(0.0F, 0.5F - f3, 0.5F - f4, 0.0F + f2, 0.5F + f3, 0.5F + f4);
                break;
            // An unmapped facing (index 0) leaves the previous bounds in place.
            default:
                break;
        }
    }

    /**
     * Called when this block is removed; a pressed button updates its neighbors.
     *
     * @param world the world
     * @param pos   the block coordinates
     * @param state the block state
     */
    @Override
    public void onRemoved(final World world, final Vector32 pos, final BindingState state) {
        // Removing a pressed button must still tell the mounting block so it stops receiving
        // power; this runs before the superclass removal.
        if ((Boolean) state.getValue(AbstractButton.POWERED)) {
            this.notifyNeighbors(world, pos, (Direction2) state.getValue(AbstractButton.FACING));
        }

        super.onRemoved(world, pos, state);
    }

    /**
     * Power given to every side while the button is pressed.
     *
     * @param worldIn the block access
     * @param pos     the block coordinates
     * @param state   the block state
     * @param side    the side from which power is measured
     * @return the power
     */
    @Override
    public int getWeakPower(final BlockAccess worldIn,
                            final Vector32 pos,
                            final BindingState state,
                            final Direction2 side) {
        // Weak power ignores side and position: 15 on every side while pressed, 0 otherwise.
        return (Boolean) state.getValue(AbstractButton.POWERED) ? 15 : 0;
    }

    /**
     * Power given to the side the button faces while it is pressed.
     *
     * @param worldIn the block access
     * @param pos     the block coordinates
     * @param state   the block state
     * @param side    the side from which power is measured
     * @return the power
     */
    @Override
    public int getStrongPower(final BlockAccess worldIn,
                              final Vector32 pos,
                              final BindingState state,
                              final Direction2 side) {
        // Strong power is 15 only when the queried side equals the button's facing and it is
        // pressed, 0 in all other cases.
        return (Boolean) state.getValue(AbstractButton.POWERED) ? (state.getValue(AbstractButton.FACING) == side ? 15 : 0) : 0;
    }

    @Override
    public boolean isSignalSource() {
        return true;
    }

    /**
     * Convert the given metadata into a BindingState for this Block
     */
    @Override
    public BindingState getStateFromMeta(final int meta) {
        final Direction2 enumfacing;

        // Only the low three bits select the facing; codes 6 and 7 fall through to UP, so any int
        // decodes to a valid state.
        switch (meta & 7) {
            case 0:
                enumfacing = Direction2.DOWN;
                break;
            case 1:
                enumfacing = Direction2.EAST;
                break;
            case 2:
                enumfacing = Direction2.WEST;
                break;
            case 3:
                enumfacing = Direction2.SOUTH;
                break;
            case 4:
                enumfacing = Direction2.NORTH;
                break;
            case 5:
            default:
                enumfacing = Direction2.UP;
        }

        // Bit 8 is tested on its own, so higher bits in meta are ignored.
        return this.getDefaultState().withValue(AbstractButton.FACING, enumfacing).withValue(AbstractButton.POWERED, Boolean.valueOf((meta & 8) > 0));
    }

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFullBlock() {
        return false;
    }

    @Override
    public boolean canPlaceAt(final World world, final Vector32 pos, final Direction2 side) {
        // A button can go on a side only if the block it would hang on (opposite that side) is
        // solid.
        return AbstractButton.isSideSolid(world, pos, side.getOpposite());
    }

    protected static boolean isSideSolid(final World worldIn, final Vector32 pos, final Direction2 side) {
        // Looks at the neighbour one step towards side; the DOWN case uses World.isSolidAt, the
        // others the neighbour's material solidity.
        final Vector32 blockpos = pos.stepBy(side);
        return side == Direction2.DOWN ? World.isSolidAt(worldIn, blockpos) : worldIn.getBlockState(blockpos).getType().getMaterial().isSolid();
    }

    /**
     * Drops and removes the button when no side around it is solid.
     *
     * @param world the world
     * @param pos   the position of this block
     * @param state the block state
     * @return true if the block can stay
     */
    private boolean breakIfUnsupported(final World world,
                                       final Vector32 pos,
                                       final BindingState state) {
        // Returns true without side effects when any neighbour is solid; otherwise drops the item
        // and removes the block, and the caller must not touch the cell again.
        if (this.hasSupportingSide(world, pos)) {
            return true;
        }

        this.dropBlockAsItem(world, pos, state, 0);
        world.removeBlock(pos);
        return false;
    }

    @Override
    public boolean hasSupportingSide(final World world, final Vector32 pos) {
        // Checks all six directions and returns on the first solid one; false only when none is
        // solid.
        for (final Direction2 direction : Direction2.values()) {
            if (AbstractButton.isSideSolid(world, pos, direction)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Releases a pressed button, or for one with emitsSignal set re-checks the entities on it.
     *
     * @param worldIn the world
     * @param pos     the block coordinates
     * @param state   the block state
     * @param rand    the random generator
     */
    @Override
    public void randomDisplayTick(final World worldIn, final Vector32 pos, final BindingState state, final Random rand) {
        // Per-method key, XORed into the stringSite5 argument.
        final long key = AbstractButton.decryptionKey ^ (0x6488526d2ea04487L ^ 0x64884dd3df3d5e5bL);

        // Only the non-remote world releases buttons; unpressed buttons are left alone.
        if (!worldIn.isRemote) {
            if ((Boolean) state.getValue(AbstractButton.POWERED)) {
                // With emitsSignal set, the release depends on whether projectiles remain;
                // checkEntitiesAndPower schedules the next check itself.
                if (this.emitsSignal) {
                    this.checkEntitiesAndPower(worldIn, pos, state);
                } else {
                    // Without emitsSignal, the button always releases: clear the flag, notify the
                    // mounting block, play the release sound and redraw.
                    worldIn.setBlockState(pos, state.withValue(AbstractButton.POWERED, Boolean.valueOf(false)));
                    this.notifyNeighbors(worldIn, pos, (Direction2) state.getValue(AbstractButton.FACING));
                    worldIn.playSound(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, AbstractButton.stringSite5(-300796286 ^ -300794028, 0x2e51573c4cc0018fL ^ 0x27dcde4c61c1c264L ^ key), 0.3F, 0.5F);
                    worldIn.markBlockRangeForRenderUpdate(pos, pos);
                }
            }
        }
    }

    /**
     * Build a block state container for this block.
     */
    @Override
    protected BlockStateContainer createBlockState() {
        // The container holds exactly the two properties; FACING and POWERED must already exist
        // when a block is built.
        return new BlockStateContainer(this, AbstractButton.FACING, AbstractButton.POWERED);
    }

    static int[] getFacingIndexMap() {
        // A cached table is returned as-is; concurrent first calls may each build one, but they
        // are filled the same way.
        final int[] cached = AbstractButton.facingIndexMap;
        if (cached != null) {
            return cached;
        }

        // Sized by the Direction2 values present at runtime; any facing not set below keeps 0,
        // which both switches treat as their default.
        final int[] ret = new int[Direction2.values().length];

        // a facing missing at runtime is simply left unmapped
        try {
            // Each assignment has its own NoSuchFieldError guard, so a missing constant skips only
            // its own entry.
            ret[Direction2.DOWN.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }

        try {
            ret[Direction2.UP.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }

        try {
            ret[Direction2.WEST.ordinal()] = 5;
        } catch (final NoSuchFieldError e) {
        }

        try {
            ret[Direction2.SOUTH.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }

        try {
            ret[Direction2.EAST.ordinal()] = 6;
        } catch (final NoSuchFieldError e) {
        }

        try {
            ret[Direction2.NORTH.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }

        // Published only after every entry is written, so a reader never sees a half-filled array
        // through this field.
        AbstractButton.facingIndexMap = ret;
        return ret;
    }

    /**
     * Returns the decoded string for (id, decKey) through call-site cell 0. The first call links a
     * MutableCallSite via the bootstrap handle and stores either the site or the LinkageError;
     * later calls reuse the stored result. Invoking the site's target decodes on the first call
     * and then becomes a constant, so repeated calls skip decryption.
     */
    private static String stringSite0(final int id,
                                      final long decKey) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep stores only if the cell is still empty, so when two threads race, both end
                // up using the first stored site.
                linked = CallSiteCache.keep(0, CallSiteCache.site(AbstractButton.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", AbstractButton.decodeStringType()), null);
            } catch (final LinkageError error) {
                // A linkage failure is cached too; every later call rethrows the same error from
                // get().
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long)String type, which bootstrapCallSite gives
            // the site's target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, decKey);
        } catch (final Throwable thrown) {
            // Passes any throwable on unchanged, checked ones included, without declaring them.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and invocation as stringSite0, using cell 2; used for the POWERED name.
     */
    private static String stringSite1(final int id,
                                      final long decKey) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(AbstractButton.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", AbstractButton.decodeStringType()), null);
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, decKey);
        } catch (final Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 3; used for the sound when a projectile presses the button.
     */
    private static String stringSite2(final int id,
                                      final long decKey) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(AbstractButton.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", AbstractButton.decodeStringType()), null);
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, decKey);
        } catch (final Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 4; used for the sound when the box empties.
     */
    private static String stringSite3(final int id,
                                      final long decKey) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(AbstractButton.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", AbstractButton.decodeStringType()), null);
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, decKey);
        } catch (final Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 5; used for the click sound in onActivated.
     */
    private static String stringSite4(final int id,
                                      final long decKey) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(AbstractButton.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", AbstractButton.decodeStringType()), null);
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, decKey);
        } catch (final Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 6; used for the release sound in randomDisplayTick.
     */
    private static String stringSite5(final int id,
                                      final long decKey) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(AbstractButton.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", AbstractButton.decodeStringType()), null);
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, decKey);
        } catch (final Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The unchecked cast to T, inferred as RuntimeException at the call site, lets any throwable
     * leave without a throws clause; the return type only lets callers write throw rethrow(t),
     * since the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Decrypts one entry of cipherStrings on first request and caches the text in
     * decryptedStrings; later requests for the same index skip the cipher.
     */
    private static String decodeString(final int id, final long decKey) {
        try {
            // The slot index comes from id, the low 15 bits of decKey and a fixed constant; an
            // out-of-range result throws, and rethrow passes that on.
            final int index = id ^ (int) (decKey & 0x7FFFL) ^ 3948;
            // Two threads may decode the same slot at once; both compute the same text, so the
            // last write does not change the result.
            if (AbstractButton.decryptedStrings[index] == null) {
                Object[] objectArray;
                try {
                    // One cipher set per thread, since a Cipher object holds per-operation state
                    // between init and doFinal.
                    final Long long1 = Thread.currentThread().getId();
                    objectArray = (Object[]) AbstractButton.threadCipherCache.get(long1);
                    if (objectArray == null) {
                        objectArray = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        AbstractButton.threadCipherCache.put(long1, objectArray);
                    }
                } catch (final Exception x2) {
                    throw new RuntimeException("flashy/Z", x2);
                }
                // Same key layout as the static initializer: decKey's bytes, most significant
                // first.
                final byte[] byteArray = new byte[8];
                byteArray[0] = (byte) (decKey >>> 56);
                for (int i = 1; i < 8; ++i) {
                    byteArray[i] = (byte) (decKey << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(byteArray);
                // The cipher is re-initialised on every decode because each call can bring a
                // different key; init mode 2 is decryption.
                final SecretKey secretKey = ((SecretKeyFactory) objectArray[1]).generateSecret(desKeySpec);
                ((Cipher) objectArray[0]).init(2, secretKey, (IvParameterSpec) objectArray[2]);
                // ISO-8859-1 maps each char 0-255 to exactly one byte, turning the stored text
                // back into the raw bytes it was built from.
                final byte[] bytes = AbstractButton.cipherStrings[index].getBytes("ISO-8859-1");
                AbstractButton.decryptedStrings[index] = AbstractButton.bytesToString(((Cipher) objectArray[0]).doFinal(bytes));
            }
            return AbstractButton.decryptedStrings[index];
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes bytes in a UTF-8-like way into chars, one, two or three bytes per char, and trims
     * the result to the chars actually written.
     */
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int n2 = 0;
        while (n2 < length) {
            final int n3 = 255 & array[n2];
            // Bytes below 0xC0, including 0x80-0xBF, each become one char of the same value.
            if (n3 < 192) {
                array2[n++] = (char) n3;
            } else if (n3 < 224) {
                final char c = (char) ((char) (n3 & 31) << 6);
                n2++;
                array2[n++] = (char) (c | (char) (array[n2] & 63));
            } else if (n2 < length - 2) {
                final char c2 = (char) ((char) (n3 & 15) << 12);
                n2++;
                final char c3 = (char) (c2 | (char) (array[n2] & 63) << 6);
                n2++;
                array2[n++] = (char) (c3 | (char) (array[n2] & 63));
            }
            // Steps past the last byte consumed by the branch above.
            n2++;
        }
        return new String(array2, 0, n);
    }

    /**
     * Looks up the static bootstrap method of this class with the (Lookup, String,
     * MethodType)CallSite type once and caches it in cell 1.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(AbstractButton.class, "", AbstractButton.bootstrapCallSiteType()), null);
            } catch (final ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so that get() can
                // throw them unchecked on every later call.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The (int, long)String type every stringSite call site is linked with.
     */
    private static MethodType decodeStringType() {
        final Class<?>[] parameterArray = new Class[2];
        parameterArray[0] = Integer.TYPE;
        parameterArray[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameterArray);
    }

    private static MethodType bootstrapCallSiteType() {
        final Class<?>[] parameterArray = new Class[3];
        parameterArray[0] = MethodHandles.Lookup.class;
        parameterArray[1] = String.class;
        parameterArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target runs bootstrapString with
     * the lookup, the site and name pre-bound and the call's arguments gathered into an Object[].
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup,
                                              final String name,
                                              final MethodType type) {
        final MutableCallSite callsite = new MutableCallSite(type);
        try {
            // asCollector packs the (int, long) call arguments into the trailing Object[]
            // parameter, boxing them to Integer and Long.
            final MethodHandle methodHandle = AbstractButton.bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = callsite;
            arguments[2] = name;
            // explicitCastArguments turns the handle's Object return into String so the target
            // matches type exactly, as invokeExact and CallSiteCache.site both require.
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, arguments), type));
        } catch (final Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/Z").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return callsite;
    }

    /**
     * Looks up the static per-call decoder with the type from bootstrapStringType once and caches
     * it in cell 7.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, MethodHandles.lookup().findStatic(AbstractButton.class, "", AbstractButton.bootstrapStringType()), null);
            } catch (final ReflectiveOperationException error) {
                linked = CallSiteCache.keep(7, null, CallSiteCache.failure(error));
            } catch (final LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapStringType() {
        final Class<?>[] parameterArray = new Class[4];
        parameterArray[0] = MethodHandles.Lookup.class;
        parameterArray[1] = MutableCallSite.class;
        parameterArray[2] = String.class;
        parameterArray[3] = Object[].class;
        return MethodType.methodType(Object.class, parameterArray);
    }

    /**
     * Runs on the first call through a site: decodes the string, then retargets the site so later
     * calls return it directly.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup,
                                          final MutableCallSite callsite,
                                          final String name,
                                          final Object[] varArgs) {
        // varArgs holds the boxed id and key collected by asCollector, in call order.
        final String string = decodeString(((Integer) varArgs[0]).intValue(), ((Long) varArgs[1]).longValue());
        final MethodHandle methodHandle = MethodHandles.constant(String.class, string);
        final Class<?>[] parameterArray = new Class[2];
        parameterArray[0] = Integer.TYPE;
        parameterArray[1] = Long.TYPE;
        // The new target ignores both (int, long) arguments and always returns the decoded string,
        // keeping the site's type.
        callsite.setTarget(MethodHandles.dropArguments(methodHandle, 0, parameterArray));
        return string;
    }

    /**
     * One-time linkage results for the call sites above, kept per cell index.
     */
    private static final class CallSiteCache {
        /**
         * Eight slots: 0 and 2-6 for the stringSite methods, 1 for the call-site bootstrap handle,
         * 7 for the string bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value,
                      final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot; reading the slot back returns whatever the
         * first writer stored, so every caller sees one shared result.
         */
        static CallSiteCache keep(final int id, final Object o, final LinkageError error) {
            CallSiteCache.cells.compareAndSet(id, null, new CallSiteCache(o, error));
            return CallSiteCache.cells.get(id);
        }

        /**
         * Either returns the linked value or rethrows the stored linkage error each time it is
         * read.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * Invokes a bootstrap and checks that it returned a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through unchanged; any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, invokes it, and
         * casts the result to the class in arguments[2] through an identity handle; other failures
         * become BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as-is; otherwise the exception type picks the error,
         * with later checks overriding IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // Chains the underlying cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked pass-through as rethrow; it never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable pass) throws T {
            throw (T) pass;
        }
    }

}
