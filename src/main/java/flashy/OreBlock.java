/*
 * An ore block that drops ORE_DROP, 3 to 7 at a time, and experience capped at 9.
 */
package flashy;

import java.util.Random;

public class OreBlock extends Block {

        protected OreBlock() {

                super(BlockState2.STATE_11, BlockType.KIND_20);
                setKind(Kind.ALPHA);

        }

        @Override
        public int getExpDrop(int fortune, Random random) {
                // This rolls quantity separately from the drop count, so quantity 7 with fortune 3
                // and a bonus of 3 gives 10, capped to 9.
                return Math.min(9, getQuantityDropped(random) + random.nextInt(1 + fortune));
        }

        @Override
        public ItemStack getItemDropped(BindingState state, Random random, int fortune) {
                return Items.ORE_DROP;
        }

        @Override
        public int getQuantityDropped(Random random) {

                return 3 + random.nextInt(5);

        }

}
