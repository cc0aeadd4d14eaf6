/*
 * Rolls a random count on each call: a base of 2 or 3 plus a uniform roll up to the argument,
 * clamped into 1 to 5. Placement always yields PATCH_DROP, and construction sets the kind to
 * ALPHA.
 */
package flashy;

import java.util.Random;

public class RandomPatchFeature2 extends Block {
    @Override
    public int getCount(int a, Random b) {
        // Random.nextInt needs a positive bound, so a must be at least 0. For example, a=4 with
        // offset 3 and roll 4 gives 7, which clamps to 5.
        return FastMath.clampInt(this.getRandomOffset(b) + b.nextInt(a + (int)((long)0x1A33F8E7 ^ 0x1A33F8E6)), (int)((long)0x96B03F0 ^ 0x96B03F1), (int)((long)0xFE32913 ^ 0xFE32916));
    }
    @Override
    public int getRandomOffset(Random random) {
        // Base 2 plus nextInt(2), so the result is 2 or 3.
        return (int)((long)0x4CB284C0 ^ 0x4CB284C2) + random.nextInt((int)((long)0x9998BF83 ^ 0x9998BF81));
    }
    @Override
    protected boolean canPlaceAnywhere() {
        return ((int)((long)0x45908E0B ^ 0x45908E0E)) != 0;
    }
    @Override
    public ItemStack getPlacementState(BindingState state, Random random, int pos) {
        return Items.PATCH_DROP;
    }
    @Override
    public BlockType getGenerationStep(BindingState state) {
        return BlockType.KIND_15;
    }
    public RandomPatchFeature2(BlockState2 state) {
        super(state);
        setKind(Kind.ALPHA);
    }
}
