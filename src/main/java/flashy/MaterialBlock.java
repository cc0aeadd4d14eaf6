package flashy;

public class MaterialBlock extends Block {

    public MaterialBlock() {
        super(Material.ROCK);
        setCreativeTab(Material3.ALPHA);
    }

    @Override
    public BlockType getMaterial(BlockState state) {
        return BlockType.ADOBE;
    }

}
