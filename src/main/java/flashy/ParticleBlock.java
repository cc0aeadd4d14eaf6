/*
 * A see-through cutout block backed by a CipherBackedStore tile entity. It yields nothing through
 * its item and quantity hooks, and getDroppedItem returns null. When something falls on it, the
 * parent handling runs first, then experience is dropped.
 */
package flashy;

import java.util.Random;

public class ParticleBlock extends AbstractSlotBehavior {

        protected ParticleBlock() {
                super(BlockState2.STATE_19);
        }

        @Override
        public TileEntity createTileEntity(World world, int meta) {
                return new CipherBackedStore();
        }

        @Override
        public boolean isOpaque() {
                return false;
        }

        @Override
        public RenderType getRenderType() {
                return RenderType.CUTOUT;
        }

        @Override
        public ItemStack getDroppedItem(World world, Vector32 position) {
                return null;
        }

        @Override
        public void onFallenUpon(World world, Vector32 pos, BindingState state, float amount, int dimension) {
                super.onFallenUpon(world, pos, state, amount, dimension);

                // Each nextInt(15) gives 0 to 14, so the drop ranges from 15 to 43.
                dropExperience(world, pos, 15 + world.random.nextInt(15) + world.random.nextInt(15));

        }

        @Override
        public int getQuantityDropped(Random random) {
                return 0;
        }

        @Override
        public ItemStack getItemDropped(BindingState state, Random random, int fortune) {
                return null;
        }

        @Override
        public int getInvalidIndex() {
                return 3;
        }

}
