/*
 * Places a block-attached entity against a side face of the clicked block and uses up one item.
 * canUse rejects top and bottom faces and spots the player cannot place at, then asks createAction
 * for an entity of the configured class. It spawns that entity only when the world is not remote.
 */
package flashy;

public class EntityCheckAction extends ItemStack {
    private final Class targetClass;

    public EntityCheckAction(Class targetClass) {
        this.targetClass = targetClass;
        setKind(Kind.BETA);
    }

    @Override
    public boolean canUse(ItemStack2 curStack, Player2 player, World world, Vector32 targetPos, Direction2 side, float hitX, float hitY, float hitZ) {
        if (side == Direction2.UP) {
            return false;
        }
        if (side == Direction2.DOWN) {
            return false;
        }

        Vector32 blockPos = targetPos.stepBy(side);

        if (!player.canPlaceItem(blockPos, side, curStack)) {
            return false;
        }

        BlockAttachedEntity entity = createAction(world, blockPos, side);
        // With no entity, or one that cannot survive there, the use still counts as handled but
        // nothing is spawned and the count is unchanged.
        if (entity == null) {
            return true;
        }
        if (!entity.canSurvive()) {
            return true;
        }

        if (!world.isRemote) {
            world.spawn(entity);
        }

        // The count drops on both remote and non-remote worlds; only the spawn is limited by
        // isRemote.
        curStack.count -= 1;

        return true;
    }

    /**
     * Matches targetClass by identity, so any other class, including a subclass, yields null.
     */
    private BlockAttachedEntity createAction(World world, Vector32 pos, Direction2 side) {
        if (targetClass == VariantHandler.class) {
            return new VariantHandler(world, pos, side);
        }
        if (targetClass == ItemFrameEntity.class) {
            return new ItemFrameEntity(world, pos, side);
        }
        return null;
    }
}
