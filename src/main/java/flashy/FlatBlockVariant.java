package flashy;

public class FlatBlockVariant extends Block
{   
    public static boolean assertionsDisabled;

    public FlatBlockVariant() {
        super(Material.STATE_19);
        setCreativeTab(Material3.ALPHA);
    }
        
    @Override
    public BlockType getBlockType(final BlockState blockState) {
        return BlockType.KIND_36;
    }
}
