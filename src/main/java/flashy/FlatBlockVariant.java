/*
 * A STATE_19 block in the ALPHA creative tab whose block type is KIND_36 whatever state is passed.
 */
package flashy;

public class FlatBlockVariant extends Block
{   
    public static boolean assertionsDisabled;

    public FlatBlockVariant() {
        super(BlockState2.STATE_19);
        setCreativeTab(Kind.ALPHA);
    }
        
    @Override
    public BlockType getBlockType(final BindingState blockState) {
        return BlockType.KIND_36;
    }
}
