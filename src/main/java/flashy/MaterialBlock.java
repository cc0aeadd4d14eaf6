/*
 * A block built with STATE_19 whose getMaterial always returns KIND_16.
 */
package flashy;

public class MaterialBlock extends Block {

    public MaterialBlock() {
        super(BlockState2.STATE_19);
        setCreativeTab(Kind.ALPHA);
    }

    @Override
    public BlockType getMaterial(BindingState state) {
        return BlockType.KIND_16;
    }

}
