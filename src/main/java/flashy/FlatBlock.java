package flashy;

public class FlatBlock extends Block
{
    public static boolean assertionsDisabled;

    public FlatBlock() {
        super(Material.STATE_19);
        setCreativeTab(Material3.ALPHA);
    }
        
    @Override
    public BlockType getBlockType(final BlockState blockState) {
        return BlockType.KIND_36;
    }
}
