package flashy;

import java.lang.invoke.MethodHandles;

public class ActivatableTask extends MobFlag {
   private static final long seed;
   private boolean active;
   private CreatureMob owner;
   final CreatureMob outer;

   public boolean isReady() {
      return this.active;
   }

   static {
      long keygenKey1 = 0x6981bbca6f7b9089L ^ 0x18054c2c05d28547L;
      long keygenKey2 = 0x36dfd4ea91fcfb61L ^ 0x32575504cac1cd7fL;
      Class<?> caller = MethodHandles.lookup().lookupClass();
      long keygenKey3 = 0x93b4b703ba252510L ^ 0x93b425dda2d3f79dL;
      seed = KeyDeriver.combine(keygenKey1, keygenKey2, caller).findNext(keygenKey3);
   }

   public boolean isActive() {
      return this.active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public ActivatableTask(CreatureMob owner, CreatureMob owner2) {
      super(owner2);
      this.outer = owner;
      this.owner = owner2;
   }

   @Override
   public void apply() {
      boolean clientSide = Flags.isClientSide();
      if (clientSide) {
         if (!this.active) return;
         this.owner.beginPhase(BehaviorState.ACTIVE);
      }
      this.active = false;
   }
}
