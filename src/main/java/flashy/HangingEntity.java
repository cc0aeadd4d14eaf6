/*
 * A leash knot entity fixed to a block position. It stays only while the block there is a
 * RepeaterBlock, it has a small box centred on that block, it saves and loads nothing through NBT,
 * and canBeAttackedBy returns false. On the server, interacting while holding a lead moves
 * creatures within seven blocks from the player's lead onto the knot. An interaction that moves
 * none kills the knot, and for a creative player it also releases every creature tied to it.
 * create spawns a knot with forceSpawn set, and findAt looks a knot up by its exact hanging
 * position.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

public class HangingEntity extends BlockAttachedEntity {
   private static final long lookupKey = CachedNode.combine(
      0x91cd198e2f5469d3L ^ 0x4e2747a09ee2872cL, 0x926a2583b0213cd3L ^ 0xf308713afe50231eL, MethodHandles.lookup().lookupClass()
   )
      .findNext(0x170489c330c43f6dL ^ 0x17045507b1965069L);
   public static boolean trapEnabled;

   @Override
   public boolean canSurvive() {
      return this.world.getBlockState(this.hangingPosition).getType() instanceof RepeaterBlock;
   }

   @Override
   public void readNbt(CompoundTag tag) {
   }

   @Override
   public void onDataChanged(Direction2 facing) {
   }

   public HangingEntity(World world, Vector32 pos) {
      super(world, pos);
      // Centres the entity in the block. For a block at y the box spans y+0.375 to y+0.875, and
      // horizontally it spans x+0.3125 to x+0.6875, with z the same.
      this.setPosition((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D);
      float offset = 0.125F;
      float halfWidth = 0.1875F;
      float halfHeight = 0.25F;
      this.setBoundingBox(
         new BoundingBox3(
            this.posX - (double)halfWidth,
            this.posY - (double)halfHeight + (double)offset,
            this.posZ - (double)halfWidth,
            this.posX + (double)halfWidth,
            this.posY + (double)halfHeight + (double)offset,
            this.posZ + (double)halfWidth
         )
      );
   }

   public static HangingEntity create(World world, Vector32 pos) {
      HangingEntity entity = new HangingEntity(world, pos);
      entity.forceSpawn = (int) ((long) 1327619787 ^ 1327619786) != 0;
      world.spawnEntity(entity);
      return entity;
   }

   public HangingEntity(World world) {
      super(world);
   }

   @Override
   public boolean canBeAttackedBy(CompoundTag tag) {
      return (int) ((long) 1785083448 ^ 1785083448) != 0;
   }

   @Override
   public float getYOffset() {
      return -0.0625F;
   }

   @Override
   public void onCollideWith(Entity entity) {
   }

   @Override
   public boolean isInRangeToRender(double distanceSq) {
      long key = lookupKey ^ (0x9ec265332092f513L ^ 0x9ec215006d922318L);
      try {
         // Returns true below 1024, which as a squared distance is 32 blocks, and false for
         // anything farther.
         if (distanceSq < 1024.0D) {
            return (int) ((long) -2021732048 ^ -2021732047) != 0;
         }
      } catch (FlashyException e) {
         throw wrapThrowable(e);
      }

      return (int) ((long) -1211118908 ^ -1211118908) != 0;
   }

   @Override
   public void writeNbt(CompoundTag tag) {
   }

   @Override
   public boolean processInteract(Player2 player) {
      long key = lookupKey ^ (0xe36c5cb880f164f7L ^ 0xe36c48fa4fb20379L);
      boolean toggle = Flags.flowToggle();
      // When Flags.flowToggle is false, the method returns world.isRemote without moving or
      // releasing any creature.
      ItemStack2 heldItem = player.getHeldItem();
      boolean leashed = (int) ((long) 939685895 ^ 939685895) != 0;

      leash: {
         try {
            if (toggle) {
               // An empty hand, a held item other than Items.lead, or a client world skips the
               // transfer.
               if (heldItem == null) {
                  break leash;
               }

               if (trapEnabled) {
                  throw null;
               }
            }

            if (heldItem.getItem() != Items.lead) {
               break leash;
            }

            if (!toggle) {
               break leash;
            }

            if (trapEnabled) {
               throw null;
            }

            if (this.world.isRemote) {
               break leash;
            }

            if (trapEnabled) {
               throw null;
            }
         } catch (FlashyException e) {
            throw wrapThrowable(e);
         }

         // The search box is a cube 14 blocks wide, centred on the knot.
         double radius = 7.0D;
         Iterator iterator = this.world
            .getEntitiesWithinBox(
               LivingCreature.class,
               new BoundingBox3(this.posX - radius, this.posY - radius, this.posZ - radius, this.posX + radius, this.posY + radius, this.posZ + radius)
            )
            .iterator();

         // Moves every creature the player holds on a lead onto this knot
         while (iterator.hasNext()) {
            LivingCreature creature = (LivingCreature)iterator.next();
            if (creature.getLeashed()) {
               try {
                  if (trapEnabled) {
                     throw null;
                  }

                  if (creature.getLeashedToEntity() == player) {
                     if (trapEnabled) {
                        throw null;
                     }

                     // The second argument is true. leashed records that at least one creature
                     // moved, which keeps the knot alive below.
                     creature.setLeashedToEntity(this, (int) ((long) -1184498617 ^ -1184498618) != 0);
                     leashed = (int) ((long) -1607215484 ^ -1607215483) != 0;
                  }
               } catch (FlashyException e) {
                  throw wrapThrowable(e);
               }
            }
         }
      }

      boolean remote = this.world.isRemote;
      try {
         if (!toggle) {
            return remote;
         }

         // Clients return true at once, so only the server moves, removes or releases anything.
         if (remote) {
            return (int) ((long) 659900430 ^ 659900431) != 0;
         }

         if (trapEnabled) {
            throw null;
         }

         if (leashed) {
            return (int) ((long) 659900430 ^ 659900431) != 0;
         }

         if (trapEnabled) {
            throw null;
         }

         // This point is reached only when no creature was moved. The knot is killed, and for a
         // player who is not in creative mode the interaction ends here with true.
         this.setDead();
         boolean creative = player.capabilities.isCreativeMode;
         if (trapEnabled) {
            throw null;
         }

         if (!creative) {
            return (int) ((long) 659900430 ^ 659900431) != 0;
         }

         if (trapEnabled) {
            throw null;
         }
      } catch (FlashyException e) {
         throw wrapThrowable(e);
      }

      // Creative players go on to a second scan of the same 14-block cube.
      double radius = 7.0D;
      Iterator iterator = this.world
         .getEntitiesWithinBox(
            LivingCreature.class,
            new BoundingBox3(this.posX - radius, this.posY - radius, this.posZ - radius, this.posX + radius, this.posY + radius, this.posZ + radius)
         )
         .iterator();

      // Releases every creature tied to this knot
      while (iterator.hasNext()) {
         LivingCreature creature = (LivingCreature)iterator.next();
         if (creature.getLeashed()) {
            try {
               if (trapEnabled) {
                  throw null;
               }

               if (creature.getLeashedToEntity() == this) {
                  if (trapEnabled) {
                     throw null;
                  }

                  // Only creatures held by this knot are released; creatures in the box led by a
                  // player or another knot are left alone.
                  creature.clearLeashed((int) ((long) -237186462 ^ -237186461) != 0, (int) ((long) 1791905479 ^ 1791905479) != 0);
               }
            } catch (FlashyException e) {
               throw wrapThrowable(e);
            }
         }
      }

      return (int) ((long) 659900430 ^ 659900431) != 0;
   }

   /**
    * Scans a cube reaching one block past pos on each axis and returns the first knot whose
    * hanging position equals pos, or null if none does. Knots that merely fall inside the cube are
    * skipped.
    */
   public static HangingEntity findAt(World world, Vector32 pos) {
      int x = pos.getX();
      int y = pos.getY();
      int z = pos.getZ();
      Iterator iterator = world.getEntitiesWithinBox(
            HangingEntity.class, new BoundingBox3((double)x - 1.0D, (double)y - 1.0D, (double)z - 1.0D, (double)x + 1.0D, (double)y + 1.0D, (double)z + 1.0D)
         )
         .iterator();
      if (trapEnabled) {
         throw null;
      } else {
         HangingEntity entity;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            entity = (HangingEntity)iterator.next();
         } while(!entity.getHangingPosition().equals(pos));

         return entity;
      }
   }

   @Override
   public int getWidth() {
      // Width and height both evaluate to 9.
      return (int) ((long) -1832192870 ^ -1832192877);
   }

   private static FlashyException wrapThrowable(FlashyException exception) {
      return exception;
   }

   @Override
   public int getHeight() {
      return (int) ((long) -205598671 ^ -205598664);
   }
}
