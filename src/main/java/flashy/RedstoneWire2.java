/*
 * Implements a redstone-style wire block whose state holds a power level and four side connection
 * values. When it is placed, changed or told of a neighbor change on the server side, it
 * recomputes its power from nearby wires and from the world's indirect power, writes the new
 * level, and queues its position and its neighbors in a shared pending set that
 * updateSurroundingWires drains into neighbor notifications. The updating flag is cleared only
 * while indirect power is read, so the wire gives no power of its own during that read. Side
 * values are derived on demand, and the property objects come from a string table built in the
 * static initializer.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneWire2 extends Block
{
    /**
     * Power level property; the static initializer creates it with the range 0 to 15, which
     * matches the divisions by 15 in the colour and particle code.
     */
    public static final IntegerProperty power;
    public static final EnumLookup east;
    /**
     * Positions collected by calculateWireState that still need neighbor notifications; being a
     * HashSet, a position queued twice is notified once.
     */
    private final Set pending;
    public static final EnumLookup west;
    public static final EnumLookup south;
    public static boolean assertionsDisabled;
    /**
     * Assigned during class initialization before the static block runs, because static
     * initializers execute in source order; the string-table setup reads this value, so the field
     * must stay declared above that block.
     */
    private static final long key = CachedNode.combine(0x271FC9A0ECE1726BL ^ 0xE942CF0ED48C1E15L, 0x1978577B54E239D7L ^ 0xE5D732B83672C6E5L, MethodHandles.lookup().lookupClass()).findNext(0xB2BA2AC13240EAE1L ^ 0xB2BAFAEB51054826L);
    public static final EnumLookup north;
    /**
     * When false, getWeakPower and getPowerFromSide both return 0, so this wire does not count as
     * a power source.
     */
    private boolean updating;
    
    public RedstoneWire2() {
        super(BlockState2.STATE_28);
        // The XOR yields 1, so the wire starts out able to give power.
        this.updating = ((int)((long)-1349822334 ^ -1349822333L)) != 0;
        this.pending = Sets.newHashSet();
        // All four sides default to NONE and power to 0; getActualState fills in the real sides
        // when the state is queried.
        this.setDefaultState(this.blockState.getDefaultState().withValue(RedstoneWire2.west, SideState.NONE).withValue(RedstoneWire2.south, SideState.NONE).withValue(RedstoneWire2.north, SideState.NONE).withValue(RedstoneWire2.east, SideState.NONE).withValue(RedstoneWire2.power, Integer.valueOf((int)((long)-1898291579 ^ -1898291579L))));
        // Full width and depth, one sixteenth of a block tall; randomDisplayTick places particles
        // at that same height.
        this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.0625f, 1.0f);
    }
    
    @Override
    public ItemStack getCollisionShape(final BindingState iblockstate, final Random rand, final int unused) {
        return Items.redstone;
    }
    
    @Override
    public boolean isOpaqueCube() {
        // The XOR is 0, so this returns false.
        return (int)((long)-487904560 ^ -487904560L) != 0;
    }
    
    @Override
    public ItemStack getShape(final World worldIn, final Vector32 pos) {
        return Items.redstone;
    }
    
    @Override
    public boolean isUpdating() {
        return this.updating;
    }
    
    /**
     * The pending set is copied and cleared before the loop. If a notification leads back into
     * this block's methods, they can add new positions to the set without disturbing the
     * iteration, and those positions are handled by that inner call.
     */
    private BindingState updateSurroundingWires(final World worldIn, final Vector32 pos, final BindingState state) {
        final BindingState blockState = this.calculateWireState(worldIn, pos, pos, state);
        final List<Vector32> list = (List<Vector32>)Lists.newArrayList(this.pending);
        this.pending.clear();
        for (final Vector32 blockPos : list) {
            worldIn.notifyNeighborsOfStateChange(blockPos, this);
        }
        return blockState;
    }
    
    /**
     * Both callers pass the same position as pos and originalPos. j starts as this wire's current
     * power, because getMaxPower reads the wire itself at originalPos.
     */
    private BindingState calculateWireState(final World worldIn, final Vector32 pos, final Vector32 originalPos, final BindingState blockState) {
        BindingState iblockstate = blockState;
        final int i = (int)blockState.getValue(RedstoneWire2.power);
        int j = 0;
        j = this.getMaxPower(worldIn, originalPos, j);
        // Turned off only around the indirect power read, so the value of k comes from other
        // sources and not from this wire.
        this.updating = ((int)((long)980023738 ^ 980023738L) != 0);
        final int k = worldIn.getIndirectPower(pos);
        this.updating = ((int)((long)-1246025691 ^ -1246025692L) != 0);
        // The XOR gives 1, so a source beats the current level when k > j - 1, that is, when k >=
        // j.
        if (k > 0 && k > j - (int)((long)-705285099 ^ -705285100L)) {
            j = k;
        }
        int l = (int)((long)1279895082 ^ 1279895082L);
        for (final Direction2 enumfacing : Direction2.Plane.HORIZONTAL) {
            final Vector32 blockPos = pos.stepBy(enumfacing);
            // With pos equal to originalPos every horizontal neighbor differs in X or Z, so this
            // check and the Y checks below pass for the shown callers.
            final boolean flag2 = blockPos.getX() != originalPos.getX() || blockPos.getZ() != originalPos.getZ();
            if (flag2) {
                l = this.getMaxPower(worldIn, blockPos, l);
            }
            // A solid neighbor lets power climb from a wire on top of it, but only when the block
            // above this wire is not solid; a non-solid neighbor lets power come from a wire one
            // step down.
            if (worldIn.getBlockState(blockPos).getType().isNormalCube()) {
                if (!worldIn.getBlockState(pos.up()).getType().isNormalCube() && flag2 && pos.getY() >= originalPos.getY()) {
                    l = this.getMaxPower(worldIn, blockPos.up(), l);
                }
            }
            else if (!worldIn.getBlockState(blockPos).getType().isNormalCube() && flag2 && pos.getY() <= originalPos.getY()) {
                l = this.getMaxPower(worldIn, blockPos.down(), l);
            }
        }
        // Example: this wire at 5, neighbor wires at most 8, no source: l = 8 > 5 gives j = 7.
        // With neighbors at most 3 instead, j only drops to 4, so power decays by one per
        // recalculation, and the queued notifications drive further passes.
        if (l > j) {
            j = l - (int)((long)-1655395119 ^ -1655395120L);
        }
        else if (j > 0) {
            --j;
        }
        else {
            j = (int)((long)1658197060 ^ 1658197060L);
        }
        if (k > j - (int)((long)1262012345 ^ 1262012344L)) {
            j = k;
        }
        if (i != j) {
            iblockstate = blockState.withValue(RedstoneWire2.power, Integer.valueOf(j));
            // The state is written only if the world still holds the exact state passed in.
            // Otherwise an inner update has already replaced it, and writing would overwrite the
            // newer value. The flag argument works out to 2.
            if (worldIn.getBlockState(pos) == blockState) {
                worldIn.setBlockState(pos, iblockstate, (int)((long)-1846499006 ^ -1846499008L));
            }
            // This position and one step in each direction are queued whenever the level changes,
            // including when the world state was not written.
            this.pending.add(pos);
            for (final Direction2 enumfacing2 : Direction2.values()) {
                final Vector32 blockPos3 = pos.stepBy(enumfacing2);
                this.pending.add(blockPos3);
            }
        }
        return iblockstate;
    }
    
    /**
     * Returns the larger of power and the level of a wire of this block type at pos; any other
     * block leaves power unchanged.
     */
    private int getMaxPower(final World worldIn, final Vector32 pos, final int power) {
        if (worldIn.getBlockState(pos).getType() == this) {
            final int i = (int)worldIn.getBlockState(pos).getValue(RedstoneWire2.power);
            if (i > power) {
                return i;
            }
        }
        return power;
    }
    
    /**
     * Does nothing unless pos holds this wire. Otherwise it notifies that wire and every block one
     * step from it, so the wire's own recalculation reaches its surroundings.
     */
    private void updateNeighbors(final World worldIn, final Vector32 pos) {
        if (worldIn.getBlockState(pos).getType() == this) {
            worldIn.notifyNeighborsOfStateChange(pos, this);
            for (final Direction2 enumfacing : Direction2.values()) {
                worldIn.notifyNeighborsOfStateChange(pos.stepBy(enumfacing), this);
            }
        }
    }
    
    @Override
    public void onPlace(final World worldIn, final Vector32 pos, final BindingState state) {
        super.onPlace(worldIn, pos, state);
        // Runs on the server side only. It notifies every neighbor, recomputes this wire, then
        // refreshes adjacent wires at the same level and one level up or down.
        if (!worldIn.isRemote) {
            for (final Direction2 enumfacing : Direction2.values()) {
                worldIn.notifyNeighborsOfStateChange(pos.stepBy(enumfacing), this);
            }
            this.updateSurroundingWires(worldIn, pos, state);
            final Iterator iterator2 = Direction2.Plane.HORIZONTAL.iterator();
            while (iterator2.hasNext()) {
                final Direction2 enumfacing2 = (Direction2)iterator2.next();
                this.updateNeighbors(worldIn, pos.stepBy(enumfacing2));
            }
            final Iterator iterator3 = Direction2.Plane.HORIZONTAL.iterator();
            while (iterator3.hasNext()) {
                final Direction2 enumfacing3 = (Direction2)iterator3.next();
                final Vector32 blockPos = pos.stepBy(enumfacing3);
                // A solid neighbor can carry a connected wire on its top; a non-solid one can have
                // a connected wire below it.
                if (worldIn.getBlockState(blockPos).getType().isNormalCube()) {
                    this.updateNeighbors(worldIn, blockPos.up());
                }
                else {
                    this.updateNeighbors(worldIn, blockPos.down());
                }
            }
        }
    }
    
    @Override
    public void onStateChanged(final World worldIn, final Vector32 pos, final BindingState state) {
        // The same sequence as onPlace, except that the first notification goes only to the
        // neighbors in the vertical plane.
        if (!worldIn.isRemote) {
            this.updateSurroundingWires(worldIn, pos, state);
            final Iterator iterator = Direction2.Plane.VERTICAL.iterator();
            while (iterator.hasNext()) {
                final Direction2 enumfacing = (Direction2)iterator.next();
                worldIn.notifyNeighborsOfStateChange(pos.stepBy(enumfacing), this);
            }
            final Iterator iterator2 = Direction2.Plane.HORIZONTAL.iterator();
            while (iterator2.hasNext()) {
                final Direction2 enumfacing2 = (Direction2)iterator2.next();
                this.updateNeighbors(worldIn, pos.stepBy(enumfacing2));
            }
            final Iterator iterator3 = Direction2.Plane.HORIZONTAL.iterator();
            while (iterator3.hasNext()) {
                final Direction2 enumfacing3 = (Direction2)iterator3.next();
                final Vector32 blockPos = pos.stepBy(enumfacing3);
                if (worldIn.getBlockState(blockPos).getType().isNormalCube()) {
                    this.updateNeighbors(worldIn, blockPos.up());
                }
                else {
                    this.updateNeighbors(worldIn, blockPos.down());
                }
            }
        }
    }
    
    @Override
    public void neighborChanged(final World worldIn, final Vector32 pos, final BindingState state, final Block blockIn) {
        if (!worldIn.isRemote) {
            // When the support below is gone, the wire drops as an item and becomes air. The early
            // return skips recalculation because the block no longer exists.
            if (!this.canSurvive(worldIn, pos)) {
                this.dropAsItem(worldIn, pos, state, (int)((long)-1195493941 ^ -1195493941L));
                worldIn.setBlockToAir(pos);
                return;
            }
            this.updateSurroundingWires(worldIn, pos, state);
        }
    }
    
    @Override
    public BoundingBox getItem(final World worldIn, final Vector32 pos, final BindingState state) {
        return null;
    }
    
    @Override
    public int getWeakPower(final BlockAccess blockAccess, final Vector32 pos, final BindingState blockState, final Direction2 side) {
        // Returns 0 while calculateWireState is reading indirect power; otherwise it gives the
        // same value as getPowerFromSide.
        if (!this.updating) {
            return (int)((long)1509471238 ^ 1509471238L);
        }
        return this.getPowerFromSide(blockAccess, pos, blockState, side);
    }
    
    @Override
    public int getPowerFromSide(final BlockAccess blockAccess, final Vector32 pos, final BindingState blockState, final Direction2 side) {
        if (this.updating) {
            final int i = (int)blockState.getValue(RedstoneWire2.power);
            if (i == 0) {
                return (int)((long)-1579706155 ^ -1579706155L);
            }
            // Power is always given upward at full strength.
            if (side == Direction2.UP) {
                return i;
            }
            final EnumSet<Direction2> enumset = (EnumSet<Direction2>)EnumSet.noneOf(Direction2.class);
            for (final Direction2 enumfacing : Direction2.Plane.HORIZONTAL) {
                if (!this.canConnectSide(blockAccess, pos, enumfacing)) {
                    continue;
                }
                enumset.add(enumfacing);
            }
            // A wire with no horizontal connections gives full power to every horizontal side.
            if (side.getAxis().isHorizontal() && enumset.isEmpty()) {
                return i;
            }
            // Full power is given toward side only if the wire connects on side and on neither
            // side.rotateY() nor side.rotateYCCW(); any other layout gives 0.
            if (enumset.contains(side) && !enumset.contains(side.rotateY())) {
                if (enumset.contains(side.rotateYCCW())) {
                    return (int)((long)-1985178714 ^ -1985178714L);
                }
                return i;
            }
        }
        return (int)((long)-1985178714 ^ -1985178714L);
    }
    
    /**
     * Checks in this order: a wire on top of a solid neighbor, when the block above this wire is
     * not solid; a neighbor that accepts a connection from this side; a powered repeater facing
     * side; and finally a wire one step down beside a non-solid neighbor.
     */
    public boolean canConnectSide(final BlockAccess worldIn, final Vector32 pos, final Direction2 side) {
        final Vector32 blockPos = pos.stepBy(side);
        final BindingState iblockstate = worldIn.getBlockState(blockPos);
        final Block block = iblockstate.getType();
        final boolean flag = block.isNormalCube();
        final boolean flag2 = worldIn.getBlockState(pos.up()).getType().isNormalCube();
        if (!flag2 && flag && canConnectToWire(worldIn, blockPos.up())) {
            return (int)((long)710484331 ^ 710484330L) != 0;
        }
        if (isConnectingSide(iblockstate, side)) {
            return (int)((long)686334173 ^ 686334172L) != 0;
        }
        if (block == Blocks.poweredRepeater && iblockstate.getValue(RedstoneDiode.FACING) == side) {
            return (int)((long)555860609 ^ 555860608L) != 0;
        }
        if (flag || !canConnectToWire(worldIn, blockPos.down())) {
            return (int)((long)735027495 ^ 735027495L) != 0;
        }
        return (int)((long)-1335598678 ^ -1335598677L) != 0;
    }
    
    protected static boolean canConnectToWire(final BlockAccess worldIn, final Vector32 pos) {
        return isPowered(worldIn.getBlockState(pos));
    }
    
    /**
     * Passing a null side skips the third branch of isConnectingSide, and the repeater branch
     * compares its facing against null.
     */
    protected static boolean isPowered(final BindingState blockState) {
        return isConnectingSide(blockState, null);
    }
    
    protected static boolean isConnectingSide(final BindingState state, final Direction2 side) {
        final Block block = state.getType();
        // Any redstone wire connects from every side.
        if (block == Blocks.redstoneWire) {
            return (int)((long)-1132928295 ^ -1132928296L) != 0;
        }
        if (Blocks.unpoweredRepeater.isSameType(block)) {
            final Direction2 enumfacing = (Direction2)state.getValue(RedstoneDiode.FACING);
            // A repeater accepts connections only along its facing axis, front or back.
            return enumfacing == side || enumfacing.getOpposite() == side;
        }
        // Any other block that reports isUpdating connects from any non-null side.
        if (block.isUpdating() && side != null) {
            return (int)((long)465331891 ^ 465331890L) != 0;
        }
        return (int)((long)-1391023417 ^ -1391023417L) != 0;
    }
    
    @Override
    public int getWeakPowerAt(final BlockAccess worldIn, final Vector32 pos, final int strength) {
        final BindingState iblockstate = worldIn.getBlockState(pos);
        if (iblockstate.getType() != this) {
            return super.getWeakPowerAt(worldIn, pos, strength);
        }
        final int i = (int)iblockstate.getValue(RedstoneWire2.power);
        return this.getPowerColor(i);
    }
    
    /**
     * Red runs from 0.4 to 1.0 with power, and is fixed at 0.3 when unpowered. Green stays 0 until
     * f*f*0.7 passes 0.5, reaching 0.2 at level 15. Blue is f*f*0.6 - 0.7, which is below zero for
     * every level up to 15 and so always clamps to 0.
     */
    private int getPowerColor(final int powerLevel) {
        float f = powerLevel / 15.0f;
        float f2 = f * 0.6f + 0.4f;
        if (powerLevel == 0) {
            f2 = 0.3f;
        }
        float f3 = f * f * 0.7f - 0.5f;
        float f4 = f * f * 0.6f - 0.7f;
        if (f3 < 0.0f) {
            f3 = 0.0f;
        }
        if (f4 < 0.0f) {
            f4 = 0.0f;
        }
        // Each component is scaled to 0 to 255, clamped, shifted into its own bit field and
        // combined with a constant by OR.
        return (int)((long)206573750 ^ -212856650L) | FastMath.clampInt((int)(f2 * 255.0f), (int)((long)913458263 ^ 913458263L), (int)((long)-9484366 ^ -9484467L)) << (int)((long)-1754830509 ^ -1754830525L) | FastMath.clampInt((int)(f3 * 255.0f), (int)((long)-664247126 ^ -664247126L), (int)((long)-1642451487 ^ -1642451682L)) << (int)((long)-1367324918 ^ -1367324926L) | FastMath.clampInt((int)(f4 * 255.0f), (int)((long)1797902730 ^ 1797902730L), (int)((long)-1233766582 ^ -1233766475L));
    }
    
    @Override
    public int getPower(final BindingState blockState) {
        return (int)blockState.getValue(RedstoneWire2.power);
    }
    
    @Override
    public BindingState getStateFromPower(final int powerLevel) {
        return this.getDefaultState().withValue(RedstoneWire2.power, Integer.valueOf(powerLevel));
    }
    
    @Override
    protected BlockStateContainer createBlockState() {
        // Declares the four side properties and the power property; withValue is used only with
        // these five.
        return new BlockStateContainer(this, new Property2[] { RedstoneWire2.west, RedstoneWire2.south, RedstoneWire2.north, RedstoneWire2.east, RedstoneWire2.power });
    }
    
    @Override
    public boolean canSurvive(final World worldIn, final Vector32 pos) {
        // The wire survives on a block with a solid top surface, or on glowstone.
        return World.hasSolidTopSurface(worldIn, pos.down()) || worldIn.getBlockState(pos.down()).getType() == Blocks.glowstone;
    }
    
    @Override
    public boolean isFullCube() {
        return (int)((long)-1476326035 ^ -1476326035L) != 0;
    }
    
    @Override
    public void randomDisplayTick(final World worldIn, final Vector32 pos, final BindingState stateIn, final Random rand) {
        final int i = (int)stateIn.getValue(RedstoneWire2.power);
        // Unpowered wire shows no particles. The position is the block centre, offset up to 0.1 in
        // X and Z, at the wire's top height. The colour uses the same formulas as getPowerColor,
        // with no special case for level 0.
        if (i != 0) {
            final double d0 = pos.getX() + 0.5 + (rand.nextFloat() - 0.5) * 0.2;
            final double d2 = pos.getY() + 0.0625f;
            final double d3 = pos.getZ() + 0.5 + (rand.nextFloat() - 0.5) * 0.2;
            final float f = i / 15.0f;
            float f2 = f * 0.6f + 0.4f;
            float f3 = Math.max(0.0f, f * f * 0.7f - 0.5f);
            float f4 = Math.max(0.0f, f * f * 0.6f - 0.7f);
            worldIn.spawnParticle(ParticleType.REDSTONE, d0, d2, d3, (double)f2, (double)f3, (double)f4, new int[(int)((long)-644117405 ^ -644117405L)]);
        }
    }
    
    @Override
    public RenderType getRenderLayer() {
        return RenderType.CUTOUT;
    }
    
    @Override
    public BindingState getActualState(final BindingState state, final BlockAccess worldIn, final Vector32 pos) {
        // Side values are computed from the surrounding blocks each time this is called and are
        // not stored in the placed state.
        return state.withValue(RedstoneWire2.east, this.getSideState(worldIn, pos, Direction2.EAST)).withValue(RedstoneWire2.south, this.getSideState(worldIn, pos, Direction2.SOUTH)).withValue(RedstoneWire2.west, this.getSideState(worldIn, pos, Direction2.WEST)).withValue(RedstoneWire2.north, this.getSideState(worldIn, pos, Direction2.NORTH));
    }
    
    private SideState getSideState(final BlockAccess worldIn, final Vector32 pos, final Direction2 direction) {
        final Vector32 blockPos = pos.stepBy(direction);
        final BindingState iblockstate = worldIn.getBlockState(pos.stepBy(direction));
        final Block block = iblockstate.getType();
        // SIDE covers a direct connection and a wire one step down beside a non-solid neighbor. UP
        // requires the block above this wire to be non-solid, the neighbor to be solid, and a wire
        // on top of that neighbor.
        if (!isConnectingSide(worldIn.getBlockState(blockPos), direction) && (block.isBlockNormalCube() || !isPowered(worldIn.getBlockState(blockPos.down())))) {
            final Block block2 = worldIn.getBlockState(pos.up()).getType();
            if (!block2.isBlockNormalCube() && block.isBlockNormalCube() && isPowered(worldIn.getBlockState(blockPos.up()))) {
                return SideState.UP;
            }
            return SideState.NONE;
        }
        return SideState.SIDE;
    }
    
    // Decodes modified UTF-8 bytes into a string
    private static String decodeChars(final byte[] bytes) {
        // count tracks chars written and index tracks bytes read, so the result is trimmed to
        // count. A lead byte that would need two more bytes near the end of the array is skipped.
        int count = (int)((long)-476036018 ^ -476036018L);
        final int length;
        final char[] chars = new char[length = bytes.length];
        int index = (int)((long)-1846950029 ^ -1846950029L);
        while (index < length) {
            int value;
            if ((value = (int)((long)200892648 ^ 200892439L) & bytes[index]) < (int)((long)-978536736 ^ -978536928L)) {
                chars[count++] = (char)value;
            }
            else if (value < (int)((long)265567190 ^ 265567030L)) {
                // A two-byte form keeps the low bits of the lead byte as the high part and fills
                // the rest from the low six bits of the next byte.
                final char high = (char)((char)(value & (int)((long)-1016310341 ^ -1016310364L)) << (int)((long)-378704901 ^ -378704899L));
                index++;
                chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)-1361007614 ^ -1361007555L)));
            }
            else if (index < length - (int)((long)1267990734 ^ 1267990732L)) {
                // A three-byte form joins the lead byte's low bits with the low bits of the next
                // two bytes, shifted step by step.
                final char high = (char)((char)(value & (int)((long)146622929 ^ 146622942L)) << (int)((long)1539356941 ^ 1539356929L));
                index++;
                final char middle = (char)(high | (char)(bytes[index] & (int)((long)1655989109 ^ 1655989066L)) << (int)((long)832883913 ^ 832883919L));
                index++;
                chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)-1060246915 ^ -1060246974L)));
            }
            index++;
        }
        return new String(chars, (int)((long)488581697 ^ 488581697L), count);
    }
    
    /**
     * The unchecked cast lets any Throwable, including a checked one, propagate unchanged from the
     * static initializer. Declaring a RuntimeException return lets the caller write throw, which
     * tells the compiler that the catch path ends abruptly, as the final fields need for definite
     * assignment.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    static {
        try {
            // Decrypts the string table used for the property names
            final long keyBits = RedstoneWire2.key ^ (0x7D8105E853408525L ^ 0x7D812853BE07BF54L);
            final Cipher cipher = Cipher.getInstance("");
            final int mode = (int)((long)-1550150788 ^ -1550150786L);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)((long)-820550439 ^ -820550447L)];
            keyBytes[(int)((long)608374864 ^ 608374864L)] = (byte)(int)(keyBits >>> (int)((long)-355326510 ^ -355326486L));
            for (int i = (int)((long)-1361190084 ^ -1361190083L); i < (int)((long)1648856352 ^ 1648856360L); i++) {
                keyBytes[i] = (byte)(int)(keyBits << i * (int)((long)556751342 ^ 556751334L) >>> (int)((long)-1812072488 ^ -1812072480L));
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-620665306 ^ -620665298L)]));
            // Decrypted entries are stored in order of decryption. Each chunk's length is read
            // from the character just before it, and the loop switches to a second data source
            // once, ending after that source with lastPart set.
            final String[] strings = new String[(int)((long)-608421794 ^ -608421797L)];
            int count = (int)((long)-2093112663 ^ -2093112663L);
            String data = "";
            int dataLength = "".length();
            int chunkLength = (int)((long)1134447139 ^ 1134447147L);
            int offset = (int)((long)1326459461 ^ -1326459462L);
            boolean lastPart = false;
            while (true) {
                offset++;
                final String chunk = data.substring(offset, offset + chunkLength);
                // Interning makes each property name share one String instance with equal literals
                // elsewhere.
                strings[count++] = decodeChars(cipher.doFinal(chunk.getBytes(""))).intern();
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = (int)((long)-1424538516 ^ -1424538524L);
                offset = (int)((long)299268950 ^ -299268951L);
                lastPart = true;
            }
            // Each side property is built over every SideState value; its name is taken by index
            // from the decrypted table.
            west = EnumLookup.ofAll(strings[(int)((long)1794403762 ^ 1794403763L)], SideState.class);
            south = EnumLookup.ofAll(strings[(int)((long)2135827933 ^ 2135827929L)], SideState.class);
            north = EnumLookup.ofAll(strings[(int)((long)1310166631 ^ 1310166631L)], SideState.class);
            east = EnumLookup.ofAll(strings[(int)((long)1337088261 ^ 1337088262L)], SideState.class);
            power = IntegerProperty.create(strings[(int)((long)-1683711298 ^ -1683711300L)], (int)((long)193300700 ^ 193300700L), (int)((long)-440269591 ^ -440269594L));
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
