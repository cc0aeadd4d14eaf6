/*
 * Describes a non-full, non-replaceable block drawn in the cutout layer that reports having a tile
 * entity yet returns null when asked to create one. Breaking it yields Items.STRING, and
 * harvesting calls setInWeb on the harvesting entity.
 */
package flashy;

import java.util.Random;

public class StoneBlock extends Block {

    public static boolean assertionsDisabled;

    @Override
    public BoundingBox3 createTileEntity(final World world, final Vector32 pos, final BindingState state) {
        return null;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    protected boolean hasTileEntity() {
        return true;
    }

    @Override
    public boolean isReplaceable() {
        return false;
    }

    @Override
    public RenderType getBlockLayer() {
        return RenderType.CUTOUT;
    }

    @Override
    public ItemStack getResourceDrop(final BindingState state, final Random random, final int n) {
        // State, random source and count are ignored; the drop is always Items.STRING.
        return Items.STRING;
    }

    @Override
    public void harvestBlock(final World world, final Vector32 pos, final BindingState state, final Entity entity) {
        entity.setInWeb();
    }

    public StoneBlock() {
        super(BlockState2.STATE_13);
        this.setMaterial(Kind.BETA);
    }
}
