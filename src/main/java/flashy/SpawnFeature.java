package flashy;

import java.util.Random;

public class SpawnFeature
extends Block {
    public static boolean assertionsOff;

    public SpawnFeature() {
        super(BlockState2.STATE_19);
        this.setKind(Kind.ALPHA);
    }

    @Override
    public BlockType getDefaultResult(BlockState blockState) {
        return BlockType.KIND_30;
    }

    @Override
    public Item chooseSpawn(BlockState blockState, Random random, int n) {
        return Item.fromBlock(Blocks.DROPPED_BLOCK);
    }
}
