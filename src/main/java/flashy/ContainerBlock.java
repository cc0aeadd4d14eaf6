/*
 * Defines a block lower than a full cube that owns a RotatingTableEntity, which createTileEntity
 * supplies. Activation on the server opens that entity's GUI for the player. Placement with a
 * named item stack copies the stack's display name onto the entity. Random display ticks send
 * particles from nearby bookshelves toward the block. Both handlers look the entity up with
 * worldIn.getTileEntity and act only when the instanceof check passes.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ContainerBlock extends AbstractSlotBehavior {
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.combine(0x27027ec8f8ea63bL ^ 0xe635d1f338f12b5bL, 0x797ad8cf0ce9d9bcL ^ 0x7473dc0bb3c14834L, MethodHandles.lookup().lookupClass()).findNext(0x86c24c6c5b14727cL ^ 0x86c2efb43f203f4eL);

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    protected ContainerBlock() {
        super(BlockState2.STATE_19, BlockType.KIND_5);
        // Bounds are three quarters of a block tall (y from 0 to 0.75), in line with isFullCube
        // and isOpaqueCube returning false.
        setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.75f, 1.0f);
        setLightOpacity(0);
        setKind(Kind.BETA);
    }

    @Override
    public int getInvalidIndex() {
        return 3;
    }

    @Override
    public void randomDisplayTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
        long mask = key ^ (0xcb9601c6eb05408bL ^ 0xcb967cb057fa7197L);
        boolean flag = Flags.isPrimaryFlag();
        super.randomDisplayTick(worldIn, pos, state, rand);
        if (flag) {
            // The scan covers only the outer ring of a 5x5 square around the block, 16 cells in
            // all. For x of -1, 0 or 1, z visits -2 and then jumps from -1 straight to 2, after
            // which the loop ends. For x of -2 or 2, z visits all five values.
            for (int xCoord = -2; xCoord <= 2; xCoord++) {
                for (int zCoord = -2; zCoord <= 2; zCoord++) {
                    if (xCoord > -2 && xCoord < 2 && zCoord == -1) {
                        zCoord = 2;
                    }
                    // Each ring cell has a 1 in 16 chance per tick of being checked at all.
                    if (rand.nextInt(16) != 0) {
                        continue;
                    }
                    // A shelf counts at the block's own level (y 0) and one block above it (y 1).
                    for (int yCoord = 0; yCoord <= 1; yCoord++) {
                        if (worldIn.getBlockState(pos.offset(xCoord, yCoord, zCoord)).getType() != Blocks.BOOKSHELF) {
                            continue;
                        }
                        // a non-empty block between the table and the shelf stops this column
                        if (!worldIn.isAirBlock(pos.offset(xCoord / 2, 0, zCoord / 2))) {
                            // Integer division toward zero picks the cell midway to the shelf:
                            // offset (2, -1) checks (1, 0), and (-1, 2) checks (0, 1). Breaking,
                            // rather than continuing, also skips the y 1 shelf of that column.
                            break;
                        }
                        // The particle starts two blocks above the block's centre. Its last three
                        // values are the shelf's offset plus random jitter: a shelf at (2, 1, -2)
                        // gives x in [1.5, 2.5), y in (-1, 0] and z in [-2.5, -1.5).
                        worldIn.spawnParticle(ParticleType.ENCHANTMENT_TABLE, pos.getX() + 0.5d, pos.getY() + 2.0d, pos.getZ() + 0.5d, xCoord + rand.nextFloat() - 0.5d, yCoord - rand.nextFloat() - 1.0f, zCoord + rand.nextFloat() - 0.5d, new int[0]);
                    }
                }
            }
            return;
        }
        // with the flag off the x offset never advances and this loop never returns
        int xCoord = -2;
        for (int zCoord = -2; ; zCoord++) {
            int start = zCoord <= 2 ? xCoord : rand.nextInt(16);
            for (int yCoord = start; yCoord <= 1; yCoord++) {
                worldIn.isAirBlock(pos.offset(xCoord, yCoord, zCoord));
                worldIn.spawnParticle(ParticleType.ENCHANTMENT_TABLE, pos.getX() + 0.5d, pos.getY() + 2.0d, pos.getZ() + 0.5d, xCoord + rand.nextFloat() - 0.5d, yCoord - rand.nextFloat() - 1.0f, zCoord + rand.nextFloat() - 0.5d, new int[0]);
            }
        }
    }

    /**
     * Returns its argument unchanged, so callers can write throw rethrow(e).
     */
    private static FlashyException rethrow(FlashyException e) {
        return e;
    }

    @Override
    public boolean onBlockActivated(World worldIn, Vector32 pos, BindingState state, Player2 playerIn, Direction2 side, float hitX, float hitY, float hitZ) {
        long mask = key ^ (0xafc82da6d9f3654L ^ 0xafcdc2bf4530085L);
        // The client reports the click as handled without opening anything; only the server opens
        // the GUI.
        if (worldIn.isRemote) {
            return true;
        }
        TileEntity n = worldIn.getTileEntity(pos);
        try {
            if (n instanceof RotatingTableEntity) {
                playerIn.displayGui((RotatingTableEntity) n);
            }
        } catch (FlashyException e) {
            throw rethrow(e);
        }
        // Every path that does not throw returns true, even when no matching entity exists.
        return true;
    }

    @Override
    public void onBlockPlacedBy(World worldIn, Vector32 pos, BindingState state, Entity2 placer, ItemStack2 stack) {
        long mask = key ^ (0xa8b6b6fa06f0ffeaL ^ 0xa8b68e7bcbed222bL);
        super.onBlockPlacedBy(worldIn, pos, state, placer, stack);
        // Only a stack with a custom display name changes the entity's name.
        if (stack.hasDisplayName()) {
            TileEntity n = worldIn.getTileEntity(pos);
            try {
                if (n instanceof RotatingTableEntity) {
                    ((RotatingTableEntity) n).setCustomName(stack.getDisplayName());
                }
            } catch (FlashyException e) {
                throw rethrow(e);
            }
        }
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        // Each call creates a new entity.
        return new RotatingTableEntity();
    }
}
