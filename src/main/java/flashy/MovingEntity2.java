/*
 * Base movement for a living creature. Water, lava and open air each apply an acceleration through
 * moveFlying, a move and a damping factor, and the limb swing is then updated from the horizontal
 * distance travelled. moveRelative and applyMovement have empty bodies, so the base behaviour for
 * those calls does not run, and isAffectedByFluid returns false.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public abstract class MovingEntity2 extends LivingCreature {
   private static final long lookupKey = CachedNode.combine(
      0xf0e49ab10da61849L ^ 0xac4d284172fd1a19L, 0xdd17866e6ae53ad8L ^ 0x8724a1a355898245L, MethodHandles.lookup().lookupClass()
   )
      .findNext(0xcc63e8d70ce81ceaL ^ 0xcc63fbfd3aa784ddL);
   public static boolean trapEnabled;

   private static FlashyException wrapThrowable(FlashyException exception) {
      return exception;
   }

   public MovingEntity2(World world) {
      super(world);
   }

   @Override
   protected void applyMovement(double offsetY, boolean onGround, Block block, Vector32 pos) {
   }

   @Override
   public boolean isAffectedByFluid() {
      return (int) ((long) 318841780 ^ 318841780) != 0;
   }

   @Override
   public void moveRelative(float strafe, float forward) {
   }

   @Override
   public void moveEntityWithHeading(float strafe, float forward) {
      long key = lookupKey ^ (0x9773b55446bc1b35L ^ 0x9773a996e15a01eeL);
      // The paths described below are those taken when Flags.flowSwitch returns false. When it is
      // true, the 0.8 water branch and the lava check are skipped, and the method returns before
      // the limb swing update.
      boolean switched = Flags.flowSwitch();

      movement: {
         air: {
            lava: {
               boolean inFluid;
               fluid: {
                  try {
                     inFluid = this.isInWater();
                     if (switched) {
                        break fluid;
                     }

                     if (inFluid) {
                        if (trapEnabled) {
                           throw null;
                        }

                        // In water the method uses 0.02 acceleration, moves, scales all three
                        // motion components by 0.8, and skips the rest of the movement.
                        this.moveFlying(strafe, forward, 0.02F);
                        this.moveEntity(this.motionX, this.motionY, this.motionZ);
                        this.motionX *= 0.800000011920929D;
                        this.motionY *= 0.800000011920929D;
                        this.motionZ *= 0.800000011920929D;
                        if (!switched) {
                           break movement;
                        }

                        if (trapEnabled) {
                           throw null;
                        }
                     }

                     if (switched) {
                        break lava;
                     }

                     if (trapEnabled) {
                        throw null;
                     }

                     // inFluid is reused for lava, so the block below runs only for an entity that
                     // is in lava but not in water.
                     inFluid = this.isInLava();
                  } catch (FlashyException e) {
                     throw wrapThrowable(e);
                  }

                  if (trapEnabled) {
                     throw null;
                  }
               }

               try {
                  if (!inFluid) {
                     break air;
                  }

                  this.moveFlying(strafe, forward, 0.02F);
                  this.moveEntity(this.motionX, this.motionY, this.motionZ);
                  // Lava damps X and Y here and Z just after, all by 0.5, and then jumps to the
                  // limb swing update.
                  this.motionX *= 0.5D;
                  this.motionY *= 0.5D;
               } catch (FlashyException e) {
                  throw wrapThrowable(e);
               }

               if (trapEnabled) {
                  throw null;
               }
            }

            this.motionZ *= 0.5D;
            if (!switched) {
               break movement;
            }
         }

         // In open air, friction is 0.91, unless the entity is on the ground, where it is the
         // slipperiness of the block under its feet times 0.91.
         float friction = 0.91F;

         slip: {
            try {
               if (!switched) {
                  if (!this.onGround) {
                     break slip;
                  }

                  if (trapEnabled) {
                     throw null;
                  }
               }
            } catch (FlashyException e) {
               throw wrapThrowable(e);
            }

            // The block under the feet is taken at the floored X and Z, one below the floored minY
            // of the bounding box.
            friction = this.world
                  .getBlockState(
                     new Vector32(
                        FastMath.floorDouble(this.posX), FastMath.floorDouble(this.getBoundingBox().minY) - 1, FastMath.floorDouble(this.posZ)
                     )
                  )
                  .getType()
                  .slipperiness
               * 0.91F;
         }

         // Ground acceleration is scaled by the inverse cube of friction. For example, with
         // slipperiness 0.6 friction is 0.546, its cube is about 0.1628, the factor is about 1.0,
         // and acceleration is about 0.1. Airborne movement uses a flat 0.02.
         float accelFactor = 0.16277136F / (friction * friction * friction);
         float acceleration;
         try {
            if (this.onGround) {
               acceleration = 0.1F * accelFactor;
               if (trapEnabled) {
                  throw null;
               }
            } else {
               acceleration = 0.02F;
            }
         } catch (FlashyException e) {
            throw wrapThrowable(e);
         }

         this.moveFlying(strafe, forward, acceleration);
         float drag = 0.91F;

         if (!switched) {
            if (this.onGround) {
               if (trapEnabled) {
                  throw null;
               }

               // Drag repeats the friction lookup and is applied to all three components after the
               // move.
               drag = this.world
                     .getBlockState(
                        new Vector32(
                           FastMath.floorDouble(this.posX), FastMath.floorDouble(this.getBoundingBox().minY) - 1, FastMath.floorDouble(this.posZ)
                        )
                     )
                     .getType()
                     .slipperiness
                  * 0.91F;
            }

            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            this.motionX *= (double)drag;
            this.motionY *= (double)drag;
         }

         this.motionZ *= (double)drag;
      }

      this.prevLimbSwingAmount = this.limbSwingAmount;
      double dx = this.posX - this.prevPosX;
      double dz = this.posZ - this.prevPosZ;
      // The target is horizontal speed times 4, capped at 1. For example, 0.1 per tick gives 0.4,
      // while 0.3 gives 1.2 and is clamped to 1.
      float distance = FastMath.sqrt(dx * dx + dz * dz) * 4.0F;
      try {
         if (switched) {
            return;
         }

         if (distance > 1.0F) {
            if (trapEnabled) {
               throw null;
            }

            distance = 1.0F;
         }
      } catch (FlashyException e) {
         throw wrapThrowable(e);
      }

      // limbSwingAmount moves 40% of the way toward that target on each call, for example from 0
      // to 0.16 for a target of 0.4. limbSwing adds it up.
      this.limbSwingAmount += (distance - this.limbSwingAmount) * 0.4F;
      this.limbSwing += this.limbSwingAmount;
   }
}
