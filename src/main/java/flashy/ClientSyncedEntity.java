/*
 * Wraps a SyncHelper around a vehicle entity. Interaction opens the helper's editor, and a powered
 * signal fires the helper's trigger, with at least four ticks between triggers. The command and
 * last output live in the helper and are saved through its NBT methods. They are also copied into
 * data watcher slots 23 and 24, and setVariant copies changes in those slots back into the helper.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ClientSyncedEntity extends Vehicle {
   /**
    * Holds the ticksExisted value at the last trigger. It starts at 0, so a new entity can first
    * fire once it has existed for four ticks.
    */
   private int variant;
   private static final long lookupKey = CachedNode.combine(
      0x7e43ef535f09d11cL ^ 0xd3aa819cbd9e9487L, 0x35bc07c2f71d9ff5L ^ 0x348c6c570aa1ab7L, MethodHandles.lookup().lookupClass()
   )
      .findNext(0x5dbda6902abc59b3L ^ 0x5dbdb9c57001f73dL);
   public static boolean trapEnabled;
   private final SyncHelper syncHelper = new ClientSyncedEntity$1(this);

   public ClientSyncedEntity(World world) {
      super(world);
      this.variant = (int) ((long) 1016371816 ^ 1016371816);
   }

   @Override
   public boolean processInteract(Player2 player) {
      // Returns false after passing the player to the helper's editor.
      this.syncHelper.openEditor(player);
      return (int) ((long) 1548277228 ^ 1548277228) != 0;
   }

   @Override
   public void onStateChanged(int x, int y, int z, boolean powered) {
      long key = lookupKey ^ (0xa1cdb993c4cc6a2L ^ 0xa1cf4ad335419d2L);
      boolean toggle = Flags.flowToggle();
      int elapsed;
      if (toggle) {
         if (!powered) {
            return;
         }

         if (trapEnabled) {
            throw null;
         }

         // Example: with the last trigger at tick 100, a powered signal at tick 103 gives 3 and is
         // ignored. At tick 104 it fires, and variant becomes 104.
         elapsed = this.ticksExisted - this.variant;
         if (trapEnabled) {
            throw null;
         }
      } else {
         // Without the toggle, elapsed is only 0 or 1, so the four-tick check below always returns
         // before any trigger.
         elapsed = powered ? 1 : 0;
      }

      // Triggers at most once every four ticks
      if (elapsed < (int) ((long) -1539084043 ^ -1539084047)) {
         return;
      }

      this.getSyncHelper().trigger(this.world);
      if (trapEnabled) {
         throw null;
      }

      this.variant = this.ticksExisted;
   }

   @Override
   protected void initDataWatcher() {
      super.initDataWatcher();
      // Both slots start as empty strings: slot 23 for the command and slot 24 for the last
      // output's JSON.
      this.getDataWatcher().putValue((int) ((long) -1735780142 ^ -1735780155), "");
      this.getDataWatcher().putValue((int) ((long) -2000118339 ^ -2000118363), "");
   }

   @Override
   public void setVariant(int id) {
      long key = lookupKey ^ (0x451854c90b762993L ^ 0x45180c5c79b3b9c6L);
      boolean toggle = Flags.flowToggle();
      super.setVariant(id);
      if (toggle) {
         // Slot 24 changed, so its JSON is parsed into the helper's last output. Any Throwable
         // from parsing or storing is swallowed and the method returns.
         if (id == (int) ((long) 97492467 ^ 97492459)) {
            if (trapEnabled) {
               throw null;
            }

            try {
               this.syncHelper.setLastOutput(ExpressionAdapter.fromJson(this.getDataWatcher().getString((int) ((long) -1202080221 ^ -1202080197))));
            } catch (Throwable e) {
               return;
            }

            if (trapEnabled) {
               throw null;
            }

            return;
         }

         if (trapEnabled) {
            throw null;
         }

         // Only slot 23 gets past this point, and its string becomes the helper's command.
         if (id != (int) ((long) -148077161 ^ -148077184)) {
            return;
         }
      } else if (id != (int) ((long) 97492467 ^ 97492459)) {
         return;
      }

      this.syncHelper.setCommand(this.getDataWatcher().getString((int) ((long) 1396221429 ^ 1396221410)));
      if (trapEnabled) {
         throw null;
      }
   }

   public ClientSyncedEntity(World world, double x, double y, double z) {
      super(world, x, y, z);
      this.variant = (int) ((long) 223276692 ^ 223276692);
   }

   @Override
   protected void readNbt(CompoundTag tag) {
      super.readNbt(tag);
      this.syncHelper.readFromNbt(tag);
      // Copies the freshly loaded command and output into the watcher so that both slots agree
      // with the helper after loading.
      this.getDataWatcher().setValue((int) ((long) -719859895 ^ -719859874), this.getSyncHelper().getCommand());
      this.getDataWatcher().setValue((int) ((long) -376470447 ^ -376470455), ExpressionAdapter.toJson(this.getSyncHelper().getLastOutput()));
   }

   @Override
   public DriveState getDriveState() {
      return DriveState.CLIENT_SYNCED;
   }

   @Override
   public BindingState getDefaultBlock() {
      return Blocks.displayBlock.getDefaultState();
   }

   @Override
   protected void writeNbt(CompoundTag tag) {
      super.writeNbt(tag);
      this.syncHelper.writeToNbt(tag);
   }

   public SyncHelper getSyncHelper() {
      return this.syncHelper;
   }
}
