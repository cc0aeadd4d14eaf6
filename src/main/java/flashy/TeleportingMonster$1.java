/*
 * Filters candidates by casting each to SpawnPacket and accepting those whose isValidTarget
 * returns true.
 */
package flashy;

import com.google.common.base.Predicate;

class TeleportingMonster$1 implements Predicate {
   final TeleportingMonster outer;

   TeleportingMonster$1(TeleportingMonster monster) {
      this.outer = monster;
   }

   @Override
   public boolean apply(Object candidate) {
      // Non-SpawnPacket input throws ClassCastException.
      return this.isEligible((SpawnPacket)candidate);
   }

   public boolean isEligible(SpawnPacket packet) {
      return packet.isValidTarget();
   }
}
