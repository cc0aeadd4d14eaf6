/*
 * Steers and moves a ridden LivingCreature while a Player2 rides it. The creature turns toward the
 * rider's yaw, ramps its speed toward targetSpeed, and can run a timed boost. shouldExecute lets
 * the task run only while the creature is alive with a Player2 rider and either a boost is active
 * or isFleeing() holds. startExecuting and resetTask zero currentSpeed, and resetTask also ends
 * any boost. initState starts a boost and picks its length, and updateTask counts ticks against
 * that length, scales the forward input by a sine curve and ends the boost itself. updateTask also
 * probes the column ahead for a one-block step and, for non-creative riders, may wear down a held
 * boost item before calling moveWithHeading.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class PhysicsBoat extends Task2 {
   /**
    * The creature that is ridden and moved; updateTask also casts it to MovingEntity for its move
    * speed and jump helper, so the same object must be both.
    */
   private final LivingCreature entity;
   /**
    * Value that currentSpeed ramps toward and is capped at; isSlowed compares against 30% of it
    * and the item-wear check against 50%.
    */
   private final float targetSpeed;
   /**
    * Ticks elapsed in the current boost; initState zeroes it and updateTask adds one on each
    * boosting tick.
    */
   private int tickCounter;
   /**
    * Boost length in ticks, drawn by initState from 140 to 980; it also divides the sine phase,
    * and initState sets it before boosting becomes true.
    */
   private int interval;
   /**
    * True from initState until updateTask sees tickCounter pass interval, or until resetTask
    * clears it.
    */
   private boolean boosting;
   /**
    * Speed built up since the task started; it is the base of the forward input before any boost.
    */
   private float currentSpeed;
   private static final long keySeed;
   public static boolean assertionsDisabled;

   public PhysicsBoat(LivingCreature entity, float targetSpeed) {
      this.entity = entity;
      this.targetSpeed = targetSpeed;
      this.setMutexBits(7);
   }

   @Override
   public void startExecuting() {
      // Each run starts from standstill, so the ramp in updateTask builds up again from zero.
      this.currentSpeed = 0.0F;
   }

   /**
    * Needs a live creature carrying a Player2; beyond that, an active boost alone keeps it
    * running, and otherwise isFleeing() must be true.
    */
   @Override
   public boolean shouldExecute() {
      long key = keySeed ^ (0x527c057b36ca5b1aL ^ 0x527c2e720dd4e043L);
      if (!this.entity.isAlive()) {
         return false;
      }

      if (this.entity.rider == null) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!(this.entity.rider instanceof Player2)) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!this.boosting) {
         if (assertionsDisabled) {
            throw null;
         }

         if (!this.entity.isFleeing()) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return true;
   }

   /**
    * Ends any boost as well as zeroing speed, so the task stays idle afterwards unless isFleeing()
    * holds or initState starts a new boost.
    */
   @Override
   public void resetTask() {
      this.boosting = false;
      this.currentSpeed = 0.0F;
   }

   public boolean isBoosting() {
      return this.boosting;
   }

   /**
    * True only when no boost is running and currentSpeed exceeds 30% of targetSpeed: with
    * targetSpeed 1.0, a currentSpeed of 0.31 gives true and 0.3 gives false.
    */
   public boolean isSlowed() {
      long key = keySeed ^ (0xcc207126cb5f02feL ^ 0xcc207169b9b98444L);
      if (this.isBoosting()) {
         return false;
      }

      if (!(this.currentSpeed > this.targetSpeed * 0.3F)) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }

      return true;
   }

   // Turns toward the rider's yaw, adjusts speed and boost, jumps over single-block steps and moves forward.
   @Override
   public void updateTask() {
      long key = keySeed ^ (0x49258189ae66b8f8L ^ 0x4925d0bc667558e1L);
      // When Flags.isSet() returns true, the labeled blocks below break out early and skip their
      // adjustments; the notes below follow the path taken when it returns false.
      boolean flag = Flags.isSet();
      // These casts rely on shouldExecute having confirmed a Player2 rider; the creature itself
      // must also be a MovingEntity.
      Player2 player = (Player2)this.entity.rider;
      MovingEntity mover = (MovingEntity)this.entity;
      // Half the wrapped yaw gap, then clamped to 5 degrees either way: rider at 30 and creature
      // at 0 gives 15, clamped to 5, so the creature turns at most 5 degrees per tick.
      float yawDelta = FastMath.wrapDegrees(player.yaw - this.entity.yaw) * 0.5F;
      int state;
      clampHigh: {
         withinHigh: {
            state = yawDelta > 5.0F ? 1 : (yawDelta == 5.0F ? 0 : -1);
            if (flag) {
               break clampHigh;
            }

            if (state <= 0) {
               break withinHigh;
            }

            if (assertionsDisabled) {
               throw null;
            }

            yawDelta = 5.0F;
         }

         // Reuses state for the low-side comparison; a gap below -5 is raised to -5 in the next
         // block.
         state = yawDelta < -5.0F ? -1 : (yawDelta == -5.0F ? 0 : 1);
      }

      clampLow: {
         withinLow: {
            if (flag) {
               break clampLow;
            }

            if (state >= 0) {
               break withinLow;
            }

            if (assertionsDisabled) {
               throw null;
            }

            yawDelta = -5.0F;
         }

         // The turned yaw is stored before sin and cos are taken below, so the probe follows the
         // new heading.
         this.entity.yaw = FastMath.wrapDegrees(this.entity.yaw + yawDelta);
         state = this.currentSpeed < this.targetSpeed ? -1 : (this.currentSpeed == this.targetSpeed ? 0 : 1);
      }

      accelerate: {
         skipAccelerate: {
            if (flag) {
               break accelerate;
            }

            if (state >= 0) {
               break skipAccelerate;
            }

            if (assertionsDisabled) {
               throw null;
            }

            // Closes 1% of the remaining gap each tick: target 1.0 from 0 gives 0.01, then 0.0199,
            // so the ramp slows as it nears the target.
            this.currentSpeed += (this.targetSpeed - this.currentSpeed) * 0.01F;
            if (assertionsDisabled) {
               throw null;
            }
         }

         state = this.currentSpeed > this.targetSpeed ? 1 : (this.currentSpeed == this.targetSpeed ? 0 : -1);
      }

      capSpeed: {
         skipCap: {
            if (flag) {
               break capSpeed;
            }

            if (state <= 0) {
               break skipCap;
            }

            if (assertionsDisabled) {
               throw null;
            }

            // When currentSpeed starts above targetSpeed the ramp is skipped, and this clamp pulls
            // it straight down to the target.
            this.currentSpeed = this.targetSpeed;
            if (assertionsDisabled) {
               throw null;
            }
         }

         state = FastMath.floorDouble(this.entity.posX);
      }

      // Floored block coordinates of the creature's current position, used for the ground lookup
      // and the step test.
      int blockX = state;
      int blockY = FastMath.floorDouble(this.entity.posY);
      int blockZ = FastMath.floorDouble(this.entity.posZ);
      // speed is the forward input later given to moveWithHeading; only the boost below changes
      // it.
      float speed = this.currentSpeed;
      boost: {
         applyBoost: {
            PhysicsBoat self;
            int counter;
            endBoost: {
               int value;
               checkCounter: {
                  // tickCounter is post-incremented, so value holds the count from before this
                  // tick, and the boost ends once that old count exceeds interval; with interval
                  // 140 that happens on the 142nd boosting tick.
                  value = this.boosting ? 1 : 0;
                  if (flag) {
                     break checkCounter;
                  }

                  if (value == 0) {
                     break boost;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  self = this;
                  counter = self.tickCounter;
                  if (flag) {
                     break endBoost;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  value = counter;
                  self.tickCounter = counter + 1;
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               if (value <= this.interval) {
                  break applyBoost;
               }

               self = this;
               counter = 0;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // counter is 0 on this path, so boosting becomes false, yet the sine boost below still
            // applies on this final tick.
            self.boosting = counter != 0;
         }

         // The multiplier is 1 + 1.15·sin(π·tickCounter/interval): with interval 140 and
         // tickCounter 70 the sine is 1 and speed becomes 2.15 times currentSpeed; on the last
         // ticks the phase passes π and the sine dips slightly negative.
         speed += speed * 1.15F * FastMath.fastSin((float)this.tickCounter / this.interval * 3.1415927F);
      }

      // 0.91 applies in the air; on the ground it becomes the slipperiness of the block underfoot
      // times 0.91.
      float slipperiness = 0.91F;
      groundCheck: {
         LivingCreature living;
         readGround: {
            living = this.entity;
            if (flag) {
               break readGround;
            }

            if (!living.onGround) {
               break groundCheck;
            }

            if (assertionsDisabled) {
               throw null;
            }

            living = this.entity;
            if (assertionsDisabled) {
               throw null;
            }
         }

         // blockY - 1 selects the block directly beneath the creature's feet.
         slipperiness = living.world.getBlockState(new Vector32(FastMath.floor(blockX), FastMath.floor(blockY) - 1, FastMath.floor(blockZ))).getType().slipperiness * 0.91F;
      }

      // Friction rises as slipperiness falls: 0.91 in the air gives about 0.216, while a block
      // slipperiness of 0.6 gives 0.546 and a friction of about 1.0.
      float friction = 0.16277136F / (slipperiness * slipperiness * slipperiness);
      // Converts the creature's updated yaw from degrees to radians.
      float sin = FastMath.fastSin(mover.yaw * 3.1415927F / 180.0F);
      float cos = FastMath.fastCos(mover.yaw * 3.1415927F / 180.0F);
      // Dividing by max(speed, 1) keeps motion at speed·moveSpeed·friction up to speed 1 and flat
      // at moveSpeed·friction above it; motion only places the probe below and does not drive the
      // move.
      float motion = speed * (mover.getMoveSpeed() * friction / Math.max(speed, 1.0F));
      // Forward vector for the yaw: yaw 0 points toward +Z and yaw 90 toward -X.
      float offsetX = -(motion * sin);
      float offsetZ = motion * cos;
      int stepState;
      computeX: {
         adjust: {
            afterAxis: {
               alongZ: {
                  // The probe keeps only the larger axis, with a tie going to Z, zeroes the other,
                  // and pushes the kept offset out by half the creature's width in its own
                  // direction, so the tested column sits just past the creature's edge.
                  float absX = FastMath.absFloat(offsetX);
                  float absZ = FastMath.absFloat(offsetZ);
                  stepState = absX > absZ ? 1 : (absX == absZ ? 0 : -1);
                  if (flag) {
                     break afterAxis;
                  }

                  if (stepState <= 0) {
                     break alongZ;
                  }

                  float lateral;
                  pickLateral: {
                     int sign;
                     signCheck: {
                        if (assertionsDisabled) {
                           throw null;
                        }

                        sign = offsetX < 0.0F ? -1 : (offsetX == 0.0F ? 0 : 1);
                        if (flag) {
                           break signCheck;
                        }

                        negativeX: {
                           if (assertionsDisabled) {
                              throw null;
                           }

                           if (sign >= 0) {
                              break negativeX;
                           }

                           if (assertionsDisabled) {
                              throw null;
                           }

                           // A negative X offset is pushed further negative by half the width; the
                           // sign re-check below then adds nothing.
                           offsetX -= this.entity.width / 2.0F;
                        }

                        lateral = offsetX;
                        if (flag) {
                           break pickLateral;
                        }

                        sign = lateral > 0.0F ? 1 : (lateral == 0.0F ? 0 : -1);
                        if (assertionsDisabled) {
                           throw null;
                        }
                     }

                     if (sign > 0) {
                        offsetX += this.entity.width / 2.0F;
                     }

                     // lateral becomes 0 and is written to offsetZ, dropping the Z component on
                     // the X-dominant path.
                     lateral = 0.0F;
                  }

                  offsetZ = lateral;
                  if (flag) {
                     break alongZ;
                  }

                  break adjust;
               }

               // Z-dominant or tied case: X is dropped and Z is extended by half the width the
               // same way.
               offsetX = 0.0F;
               stepState = offsetZ < 0.0F ? -1 : (offsetZ == 0.0F ? 0 : 1);
            }

            extendZ: {
               negativeZ: {
                  if (flag) {
                     break extendZ;
                  }

                  if (stepState >= 0) {
                     break negativeZ;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  offsetZ -= this.entity.width / 2.0F;
               }

               stepState = offsetZ > 0.0F ? 1 : (offsetZ == 0.0F ? 0 : -1);
            }

            if (flag) {
               break computeX;
            }

            if (stepState <= 0) {
               break adjust;
            }

            if (assertionsDisabled) {
               throw null;
            }

            offsetZ += this.entity.width / 2.0F;
         }

         // Flooring the probe point gives the column ahead: a creature of width 1 at X 10.5 moving
         // +X with offset 0.2 gives floor(10.5 + 0.7) = 11.
         stepState = FastMath.floorDouble(this.entity.posX + offsetX);
      }

      int targetX = stepState;
      int targetZ = FastMath.floorDouble(this.entity.posZ + offsetZ);
      // The probe box is the width plus one on X and Z, and the creature's height plus the rider's
      // height plus one on Y.
      int sizeX = FastMath.floor(this.entity.width + 1.0F);
      int sizeY = FastMath.floor(this.entity.height + player.height + 1.0F);
      int sizeZ = FastMath.floor(this.entity.width + 1.0F);
      int jumpState;
      creative: {
         readCreative: {
            checkObstacle: {
               int compare;
               sameColumn: {
                  // The step test runs only when the probe lands in a different column; staying in
                  // the same column goes straight to the creative check.
                  jumpState = blockX;
                  compare = targetX;
                  if (flag) {
                     break sameColumn;
                  }

                  if (jumpState != compare) {
                     break checkObstacle;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  jumpState = blockZ;
                  if (flag) {
                     break creative;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  compare = targetZ;
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               if (jumpState == compare) {
                  break readCreative;
               }
            }

            // The result is 1 unless the current block is a StairBlock or ConnectingBlock2, or has
            // material STATE_17 with one of those directly below; those cases give 0 and skip the
            // node checks.
            Block block = this.entity.world.getBlockState(new Vector32(blockX, blockY, blockZ)).getType();
            int obstacle;
            obstacleDone: {
               notObstacle: {
                  afterBelow: {
                     isObstacle: {
                        if (this.isInFluid(block)) {
                           break notObstacle;
                        }

                        if (block.getMaterial() != BlockState2.STATE_17) {
                           break isObstacle;
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }

                        obstacle = this.isInFluid(this.entity.world.getBlockState(new Vector32(blockX, blockY - 1, blockZ)).getType()) ? 1 : 0;
                        if (flag) {
                           break afterBelow;
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }

                        if (obstacle != 0) {
                           break notObstacle;
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }

                        break isObstacle;
                     }

                     obstacle = 1;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  break obstacleDone;
               }

               obstacle = 0;
            }

            jumpState = obstacle;
            if (flag) {
               break creative;
            }

            if (jumpState == 0) {
               break readCreative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            // The target column at foot level must report node type 0, and both the current and
            // the target column one block up must report 1; only when all three match is reset()
            // called on the jump helper.
            jumpState = PathNavigator.getNodeType(this.entity.world, this.entity, targetX, blockY, targetZ, sizeX, sizeY, sizeZ, false, false, true);
            if (flag) {
               break creative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            if (jumpState != 0) {
               break readCreative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            jumpState = 1;
            if (flag) {
               break creative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            if (jumpState != PathNavigator.getNodeType(this.entity.world, this.entity, blockX, blockY + 1, blockZ, sizeX, sizeY, sizeZ, false, false, true)) {
               break readCreative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            jumpState = 1;
            if (flag) {
               break creative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            if (jumpState != PathNavigator.getNodeType(this.entity.world, this.entity, targetX, blockY + 1, targetZ, sizeX, sizeY, sizeZ, false, false, true)) {
               break readCreative;
            }

            if (assertionsDisabled) {
               throw null;
            }

            mover.getJumpHelper().reset();
            if (assertionsDisabled) {
               throw null;
            }
         }

         // From here jumpState means the rider is in creative mode, and creative riders never wear
         // the boost item.
         jumpState = player.abilities.creativeMode ? 1 : 0;
      }

      LivingCreature target;
      move: {
         PhysicsBoat self;
         selfEntity: {
            skipWear: {
               checkSpeed: {
                  if (flag) {
                     break checkSpeed;
                  }

                  if (jumpState != 0) {
                     break skipWear;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  self = this;
                  if (flag) {
                     break selfEntity;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  // Wear needs at least half the target speed; a current speed exactly equal to
                  // half still passes, since only a negative comparison skips.
                  float current = self.currentSpeed;
                  float half = this.targetSpeed * 0.5F;
                  jumpState = current > half ? 1 : (current == half ? 0 : -1);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               if (jumpState < 0) {
                  break skipWear;
               }

               target = this.entity;
               if (flag) {
                  break move;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               // After that come a 0.6% chance per tick, no active boost and a held boostItem, and
               // all must hold before damage is applied.
               if (!(target.getRandom().nextFloat() < 0.006F)) {
                  break skipWear;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               self = this;
               if (flag) {
                  break selfEntity;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               if (self.boosting) {
                  break skipWear;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               ItemStack2 held = player.getHeldItem();
               if (flag) {
                  return;
               }

               if (held == null) {
                  break skipWear;
               }

               ItemStack2 stack;
               wear: {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  stack = held;
                  if (flag) {
                     break wear;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  if (stack.getItem() != Items.boostItem) {
                     break skipWear;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  // Deals one point of damage to the held stack on behalf of the player.
                  held.damage(1, player);
                  if (flag) {
                     return;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  stack = held;
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               // A used-up boost item is swapped for its remnant, keeping the tag data.
               if (stack.count == 0) {
                  ItemStack2 replacement = new ItemStack2(Items.boostItemRemnant);
                  replacement.setTag(held.getTag());
                  // Writes into the currently selected inventory slot, so the remnant takes the
                  // emptied stack's place.
                  player.inventory.items[player.inventory.currentItem] = replacement;
               }
            }

            self = this;
         }

         target = self.entity;
      }

      // The strafe input is 0 and the forward input is the ramped and boosted speed; the yaw set
      // earlier gives the direction.
      target.moveWithHeading(0.0F, speed);
   }

   /**
    * Returns true only for StairBlock and ConnectingBlock2 instances; the step test skips itself
    * when one sits at the creature's block or beneath a block of material STATE_17.
    */
   private boolean isInFluid(Block block) {
      long key = keySeed ^ (0x86598d6cdcfe5bcL ^ 0x8658cfc49979b3fL);
      if (block instanceof StairBlock) {
         return true;
      }

      if (block instanceof ConnectingBlock2) {
         return true;
      }

      if (assertionsDisabled) {
         throw null;
      }

      return false;
   }

   /**
    * Starts a boost by zeroing the tick count and drawing interval from nextInt(841) + 140, which
    * gives 140 to 980 inclusive; since shouldExecute accepts boosting alone, the boost keeps the
    * task running without isFleeing().
    */
   public void initState() {
      this.boosting = true;
      this.tickCounter = 0;
      this.interval = this.entity.getRandom().nextInt(841) + 140;
   }

   static {
      // keySeed is fixed once at class load, from CachedNode.combine applied to this lookup class
      // and followed by findNext.
      Class<?> owner = MethodHandles.lookup().lookupClass();
      keySeed = CachedNode.combine(0x69d12ec4a3baa641L ^ 0xbc70293b684303dbL, 0x62d0a5cb7842f91fL ^ 0xe82e131705aa9860L, owner).findNext(0xf6793ae20c5633ecL ^ 0xf6794a725525982aL);
   }
}
