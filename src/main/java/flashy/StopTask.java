package flashy;

import java.lang.invoke.MethodHandles;

class StopTask extends MoveHelper {
   private static final long seed;
   private CreatureMob owner;

   static {
      long keygenKey1 = 0x862df166b7a6fb84L ^ 0xb68e98e6d57802e1L;
      long keygenKey2 = 0x43f11f7191d67739L ^ 0x16ceed5a0d342466L;
      Class<?> caller = MethodHandles.lookup().lookupClass();
      long keygenKey3 = 0x27ee3bf7380dfc58L ^ 0x27ee4a139782ce83L;
      seed = KeyDeriver.combine(keygenKey1, keygenKey2, caller).findNext(keygenKey3);
   }

   public StopTask(CreatureMob owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public void updateRotation() {
      boolean remote = Flags.isRemote();
      if (!remote && this.owner.isAlive() && !this.owner.getPathing()) {
         this.owner.applySpeed(0.0);
      }
      super.updateRotation();
   }
}
