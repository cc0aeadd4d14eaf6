/*
 * A plain block of STATE_19 in Kind.ALPHA; every state reports KIND_30, and chooseSpawn ignores
 * random and count, always returning a DROPPED_BLOCK stack.
 */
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
    public BlockType getDefaultResult(BindingState blockState) {
        return BlockType.KIND_30;
    }

    @Override
    public ItemStack chooseSpawn(BindingState blockState, Random random, int n) {
        return ItemStack.fromBlock(Blocks.DROPPED_BLOCK);
    }
}
