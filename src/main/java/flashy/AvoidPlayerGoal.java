/*
 * Makes the owner of a passive mob the goal's target: it starts only when the mob has an owner,
 * and assigns that owner before returning.
 */
package flashy;

public class AvoidPlayerGoal extends NearestTargetGoal2 {

    private final PassiveMobEntity entity;

    public AvoidPlayerGoal(PassiveMobEntity entity){
        super(entity, Player2.class, 8.0f);
        this.entity = entity;
    }

    @Override
    public boolean shouldExecute() {
        if(!entity.hasOwner()) return false;
        target = entity.getOwnerEntity();
        return true;
    }
}
