/*
 * Makes a mob target whatever last hurt it and can alert nearby mobs of its exact class to do the
 * same. shouldExecute fires once per change of the revenge timer, and only if that attacker passes
 * canAttack. startExecuting sets the owner's target and records the timer. When sightRequired is
 * set, it scans allies around the owner. Allies are skipped if they are the owner, already have a
 * target, share the attacker's team, or have a class exactly listed in avoidClasses. Each
 * remaining ally is passed to onTarget, which subclasses may override. The parent's startExecuting
 * runs last.
 */
package flashy;

import java.util.List;

public class ThreatAvoidGoal extends TargetSelectorGoal {

    private final Class[] avoidClasses;
    private boolean sightRequired;
    private int lastCheckTick;

    public ThreatAvoidGoal(MovingEntity mob, boolean sightRequired, Class[] avoidClasses){
        super(mob, false);
        this.sightRequired = sightRequired;
        this.avoidClasses = avoidClasses;
        setMutexBits(1);
    }

    protected void onTarget(MovingEntity ally, Entity2 threat) {
        ally.setAttackTarget(threat);
    }

    @Override
    public boolean shouldExecute() {
        int time = owner.getRevengeTimer();
        // An unchanged timer means no new hit since the last response, so the goal does not
        // restart on the same attack.
        if(time == this.lastCheckTick) return false;
        if(!canAttack(this.owner.getRevengeTarget(), false)) return false;
        return true;
    }

    @Override
    public void startExecuting() {
        this.owner.setAttackTarget(this.owner.getRevengeTarget());
        // Recording the timer here keeps shouldExecute false until the owner is hit again.
        this.lastCheckTick = this.owner.getRevengeTimer();

        // find nearby allies to warn/update
        if(sightRequired) {
            double dist = this.getTargetDistance();
            // The box is a one-block cube at the owner grown by the target distance horizontally
            // and 10 vertically. A distance of 16 spans from posX-16 to posX+17.
            List<MovingEntity> allies = this.owner.world.getEntitiesWithinBox(this.owner.getClass(),
                    new BoundingBox3(this.owner.posX, this.owner.posY, this.owner.posZ,
                            this.owner.posX + 1.0, this.owner.posY + 1.0, this.owner.posZ + 1.0).expand(dist, 10.0, dist));
            for(MovingEntity ally : allies){
                if(this.owner == ally) continue;
                if(ally.getAttackTarget() != null) continue;
                if(ally.isSameTeam(this.owner.getRevengeTarget())) continue;
                // allies of one of the listed classes are not alerted
                boolean foundThreat = false;
                for(Class avoidClass : this.avoidClasses){
                    // The comparison is exact class identity, so subclasses of a listed class are
                    // still alerted.
                    if(ally.getClass() == avoidClass){
                        foundThreat = true;
                        break;
                    }
                }

                if(foundThreat) continue;
                this.onTarget(ally, this.owner.getRevengeTarget());
            }
        }
        super.startExecuting();
    }
}
