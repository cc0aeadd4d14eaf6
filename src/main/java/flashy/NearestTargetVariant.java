/*
 * Behaves as NearestTargetGoal2, but replaces the mutex bits with 3 after the superclass
 * constructor.
 */
package flashy;

public class NearestTargetVariant extends NearestTargetGoal2 {

	public NearestTargetVariant(LivingCreature mob, Class targetClass, float distance, float speedSq) {
        super(mob, targetClass, distance, speedSq);
        this.setMutexBits(3);
    }

}
