/*
 * A pillar-style block with one AXIS property, stored in metadata bits 4 and 8. The axis comes
 * from the placement face in onBlockPlaced. getStateFromMeta and getMetaFromState convert between
 * that axis and a metadata value. Each of them picks one of two mappings based on the result of
 * Flags.flowSwitch().
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ColoredContainerBlock extends PillarBlock {

    private static final long SEED = KeyDeriver.create(0x3818f15fdf417e5cL ^ 0xb254377b55d651b3L, 0xa8feb94249b9a931L ^ 0x22edff8357ebe260L, MethodHandles.lookup().lookupClass()).derive(0x2ba0b16c452c9b80L ^ 0x2ba06d8260130653L);

    @Override
    public BindingState getStateFromMeta(int i) {
        final boolean flag = Flags.flowSwitch();
        Direction2.Axis materialType = Direction2.Axis.Y;
        // Only bits 4 and 8 carry the axis and other bits are dropped, so 13 becomes 12, which
        // matches no case and yields Y. With the switch set, only 4 maps (to Z). Otherwise 4 gives
        // X, 8 gives Z, and 0 or 12 keep the default Y.
        i &= 12;
        if (flag) {
            if (i == 4) {
                materialType = Direction2.Axis.Z;
            }
        }
        else if (i == 4) {
            materialType = Direction2.Axis.X;
        }
        else if (i == 8) {
            materialType = Direction2.Axis.Z;
        }
        return this.getDefaultState().withValue(ColoredContainerBlock.AXIS, materialType);
    }

    @Override
    public int getMetaFromState(BindingState state) {
        final boolean flag = Flags.flowSwitch();
        // Y encodes as 0 under both mappings. With the switch set, only X sets a bit (8).
        // Otherwise X gives 4 and Z gives 8.
        int material = 0;
        final Direction2.Axis materialType = (Direction2.Axis) state.getValue(ColoredContainerBlock.AXIS);
        if (flag) {
            if (materialType == Direction2.Axis.X) {
                material |= 8;
            }
            return material;
        }
        if (materialType == Direction2.Axis.X) {
            material |= 4;
            return material;
        }
        if (materialType == Direction2.Axis.Z) {
            material |= 8;
        }
        return material;
    }

    public ColoredContainerBlock() {
        super(BlockState2.STATE_15, BlockType.KIND_19);
        // Y is the axis used until placement or metadata supplies another.
        this.setDefaultState(this.blockState.getDefaultState().withValue(ColoredContainerBlock.AXIS, Direction2.Axis.Y));
        setCreativeTab(Kind.ALPHA);
    }

    @Override
    protected ItemStack2 createTileEntity(BindingState state) {
        return new ItemStack2(ItemStack.fromBlock(this), 1, 0);
    }

    @Override
    public BindingState onBlockPlaced(final World world, final Vector32 pos, final Direction2 dir, final float f1, final float f2, final float f3, final int i, final Entity2 entity) {
        // Keeps whatever the parent placement returns and replaces only the axis, using the axis
        // of dir, so a face along X gives an X pillar.
        return super.onBlockPlaced(world, pos, dir, f1, f2, f3, i, entity).withValue(ColoredContainerBlock.AXIS, dir.getAxis());
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { ColoredContainerBlock.AXIS });
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the same instance.
     */
    private static GameException passThrough(final GameException exception) {
        return exception;
    }

}
