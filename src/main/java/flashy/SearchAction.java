/*
 * Handles a use on a RepeaterBlock. On a non-remote world, applyToNearby collects living creatures
 * in a box around the block. Each one that is moving and targeting this player is attached to a
 * HangingEntity at that position, which is reused if already there or created on the first match.
 * canUse returns true for any RepeaterBlock click, even when no creature is attached.
 */
package flashy;

import java.util.Iterator;
import java.util.List;

public class SearchAction extends ItemStack {
    @Override
    public boolean canUse(ItemStack2 curStack, Player2 player, World world, Vector32 targetPos, Direction2 side, float hitX, float hitY, float hitZ) {
        Block type = world.getState(targetPos).getType();

        if (!(type instanceof RepeaterBlock)) {
            return false;
        }

        if (world.isRemote) {
            return true;
        }

        applyToNearby(player, world, targetPos);

        return true;
    }

    public static boolean applyToNearby(Player2 player, World world, Vector32 targetPos) {
        HangingEntity entity = HangingEntity.findAt(world, targetPos);
        boolean found = false;
        // The box reaches 7 each way from the block coordinates; for example, x=10 spans 3.0 to
        // 17.0.
        BoundingBox3 box = new BoundingBox3(
                targetPos.getX() - 7.0,
                targetPos.getY() - 7.0,
                targetPos.getZ() - 7.0,
                targetPos.getX() + 7.0,
                targetPos.getY() + 7.0,
                targetPos.getZ() + 7.0
        );
        List<LivingCreature> nearbyMobs = world.getEntities(LivingCreature.class, box);
        Iterator<LivingCreature> iterator = nearbyMobs.iterator();

        while (iterator.hasNext()) {
            LivingCreature mob = iterator.next();
            // Skip creatures that are stationary or aimed at anyone other than this player.
            if (!mob.isMoving() || mob.getAttackTarget() != player) {
                continue;
            }
            found = true;

            // The hanging entity is created only when a creature matches, and every later match
            // shares the same one.
            if (entity == null) {
                entity = HangingEntity.create(world, targetPos);
            }
            mob.attachTo(entity, true);
        }
        return found;
    }

    public SearchAction() {
        setKind(Kind.THETA);
    }
}
