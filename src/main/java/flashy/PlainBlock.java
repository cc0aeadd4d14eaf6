package flashy;

public class PlainBlock extends Block
{
    public static boolean flowGuard;
    
    @Override
    public boolean isFullCube() {
        return true;
    }
    
    @Override
    public int getWeakPower(final BlockAccess blockAccess, final BlockPos2 blockPos2, final BlockState blockState, final Side side) {
        return 15;
    }
    
    public PlainBlock(final Material material, final BlockType type) {
        super(material, type);
    }
}
