/*
 * A block of material KIND_12 whose getDrops picks between flint and the block itself.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class WeightedDropBlock extends Config {

    private static final long SEED = KeyDeriver.create(0xca4a69e7d76aa344L ^ 0xfb66fd2c1b444b5L, 0x2a0a6144d51aa0c6L ^ 0xd2be9458f9208555L, MethodHandles.lookup().lookupClass()).derive(0xdbe32473731d1d1dL ^ 0xdbe32988fe0faa59L);

    @Override
    public BlockType getMaterial(BindingState state) {
        return BlockType.KIND_12;
    }

    @Override
    public ItemStack getDrops(BindingState state, Random random, int fortune) {
        boolean flowFlag = Flags.flowFlag();
        int roll = fortune;
        if (flowFlag) {
            if (roll > 3) {
                fortune = 3;
            }
            // Fortune is capped at 3 and shrinks the roll range. Fortune 0 gives flint one time in
            // 10, 1 one in 7, 2 one in 4, and 3 always, since nextInt(1) is 0. When flowFlag is
            // false, the roll is fortune itself, so flint drops exactly at fortune 0.
            roll = random.nextInt(10 - fortune * 3);
        }
        if (roll == 0) {
            return Items.FLINT;
        }
        return ItemStack.fromBlock(this);
    }

    private static GameException passThrough(final GameException exception) {
        return exception;
    }

}
