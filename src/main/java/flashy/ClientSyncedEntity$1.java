/*
 * Adapts a ClientSyncedEntity to SyncHelper. It takes the world, entity and positions from its
 * owner, and it copies the helper's command and last output into the owner's data watcher.
 */
package flashy;

import io.netty.buffer.ByteBuf;

class ClientSyncedEntity$1 extends SyncHelper {
   public static boolean trapEnabled;
   final ClientSyncedEntity owner;

   @Override
   public int getSyncSize() {
      // This evaluates to 1, which matches the single int that writeTo emits.
      return (int) ((long) 1331839604 ^ 1331839605);
   }

   @Override
   public void writeTo(ByteBuf buf) {
      buf.writeInt(this.owner.getEntityId());
   }

   @Override
   public World getWorld() {
      return this.owner.world;
   }

   @Override
   public Entity getEntity() {
      return this.owner;
   }

   @Override
   public void sendUpdates() {
      // Slot 23 carries the command and slot 24 the last output as JSON. ClientSyncedEntity
      // registers these slots in initDataWatcher and reads them back in setVariant.
      this.owner.getDataWatcher().setValue((int) ((long) 1939176731 ^ 1939176716), this.getCommand());
      this.owner.getDataWatcher().setValue((int) ((long) 628076909 ^ 628076917), ExpressionAdapter.toJson(this.getLastOutput()));
   }

   @Override
   public Vector32 getPosition() {
      // Y is raised by half a block here, while getVec returns the raw position.
      return new Vector32(this.owner.posX, this.owner.posY + 0.5D, this.owner.posZ);
   }

   ClientSyncedEntity$1(ClientSyncedEntity owner) {
      this.owner = owner;
   }

   @Override
   public Vec32 getVec() {
      return new Vec32(this.owner.posX, this.owner.posY, this.owner.posZ);
   }
}
