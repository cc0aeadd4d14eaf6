/*
 * A plain block on STATE_19 in the ALPHA creative tab, which reports KIND_36 as its block type for
 * every state.
 */
package flashy;

public class FlatBlock extends Block
{
    public static boolean assertionsDisabled;

    public FlatBlock() {
        super(BlockState2.STATE_19);
        setCreativeTab(Kind.ALPHA);
    }
        
    @Override
    public BlockType getBlockType(final BindingState blockState) {
        return BlockType.KIND_36;
    }
}
