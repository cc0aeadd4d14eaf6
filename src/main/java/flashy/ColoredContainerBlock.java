package flashy;

import java.lang.invoke.MethodHandles;

public class ColoredContainerBlock extends ContainerBlock {

    private static final long SEED = KeyDeriver.create(0x3818f15fdf417e5cL ^ 0xb254377b55d651b3L, 0xa8feb94249b9a931L ^ 0x22edff8357ebe260L, MethodHandles.lookup().lookupClass()).derive(0x2ba0b16c452c9b80L ^ 0x2ba06d8260130653L);

    @Override
    public BlockState getStateFromMeta(int i) {
        final boolean flag = World.flowSwitch();
        Side.BlockStateType materialType = Side.BlockStateType.Y;
        i &= 12;
        if (flag) {
            if (i == 4) {
                materialType = Side.BlockStateType.Z;
            }
        }
        else if (i == 4) {
            materialType = Side.BlockStateType.X;
        }
        else if (i == 8) {
            materialType = Side.BlockStateType.Z;
        }
        return this.getDefaultState().withProperty(ColoredContainerBlock.AXIS, materialType);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        final boolean flag = World.flowSwitch();
        int material = 0;
        final Side.BlockStateType materialType = (Side.BlockStateType) state.getValue(ColoredContainerBlock.AXIS);
        if (flag) {
            if (materialType == Side.BlockStateType.X) {
                material |= 8;
            }
            return material;
        }
        if (materialType == Side.BlockStateType.X) {
            material |= 4;
            return material;
        }
        if (materialType == Side.BlockStateType.Z) {
            material |= 8;
        }
        return material;
    }

    public ColoredContainerBlock() {
        super(Material.GRASS, BlockType.YELLOW);
        this.setDefaultState(this.blockState.getBaseState().withProperty(ColoredContainerBlock.AXIS, Side.BlockStateType.Y));
        setCreativeTab(Material3.ALPHA);
    }

    @Override
    protected ItemStack createTileEntity(BlockState state) {
        return new ItemStack(Item.fromBlock(this), 1, 0);
    }

    @Override
    public BlockState onBlockPlaced(final World world, final BlockPos2 pos, final Side dir, final float f1, final float f2, final float f3, final int i, final LivingEntity2 entity) {
        return super.onBlockPlaced(world, pos, dir, f1, f2, f3, i, entity).withProperty(ColoredContainerBlock.AXIS, dir.getAxis());
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new BlockProperty3[] { ColoredContainerBlock.AXIS });
    }

    private static GameException passThrough(final GameException exception) {
        return exception;
    }

}
