/*
 * Defines a narrow pillar-shaped block. Each placement gets its own EntryStore2 tile entity, and
 * that tile entity decides whether a player's use succeeds. On the remote side, use reports
 * success without checking. The full-block, transparency, survival and passability answers are
 * fixed constants: not full, transparent, always survives, not passable.
 */
package flashy;

import java.util.Random;

public class BaseBlock extends AbstractSlotBehavior {
    @Override
    public BoundingBox3 getBlockEntity(World world, Vector32 position, BindingState x) {
        return null;
    }
    @Override
    public boolean onUse(World world, Vector32 position, BindingState x, Player2 player, Direction2 side, float a, float b, float c) {
        // The XOR evaluates to 1, so the remote side returns true without looking at any tile
        // entity.
        if(world.remote) return (int)((long)0x56995D6B ^ 0x56995D6A) != 0;
        TileEntity te = world.getTileEntity(position);
        // Fails when there is no tile entity or when it is not the EntryStore2 that
        // createTileEntity makes.
        return (te instanceof EntryStore2) && ((EntryStore2)te).containsTracker(player);
    }
    @Override
    public boolean isFullBlock() {
        return (int)((long)0x46D2AF0C ^ 0x46D2AF0C) != 0;
    }
    protected BaseBlock() {
        super(BlockState2.STATE_25);
        // A half-width of 0.25 gives a footprint of 0.25 to 0.75 in x and z, with full height from
        // 0 to 1.
        float v = 0.25f;
        setBounds(0.5f - v, 0, 0.5f - v, 0.5f + v, 1, 0.5f + v);
    }
    @Override
    public boolean isTransparent() {
        return ((int)((long)0x473494FA ^ 0x473494FB)) != 0;
    }
    @Override
    public boolean canSurvive(BlockAccess world, Vector32 position) {
        return ((int)((long)0xE37062D3 ^ 0xE37062D2)) != 0;
    }
    @Override
    public ItemStack getRenderType(World world, Vector32 position) {
        return Items.BASE_BLOCK_ITEM;
    }
    @Override
    public BoundingBox3 onNeighborChanged(World world, Vector32 position) {
        // Bounds are refreshed from the current state before delegating to the superclass.
        setBoundsFromState((BlockAccess) world, position);
        return super.onNeighborChanged(world, position);
    }
    @Override
    public boolean isConnectable(World world, Vector32 position) {
        // The constant evaluates to 0, so connection is refused whenever canConnectAnywhere holds.
        if(canConnectAnywhere(world, position)) return (int)((long)0x5456B45A ^ 0x5456B45A) != 0;
        return super.isConnectable(world, position);
    }
    @Override
    public TileEntity createTileEntity(World world, int x) {
        return new EntryStore2();
    }
    @Override
    public boolean isPassable() {
        return (int)((long)0x50E1F2F5 ^ 0x50E1F2F5) != 0;
    }
    @Override
    public ItemStack getPlacementState(BindingState a, Random b, int c) {
        return Items.BASE_BLOCK_ITEM;
    }
}
