/*
 * Models a small flying entity that steers toward a target point each tick, leaves a particle
 * trail and is removed after a set lifetime. setTarget picks the destination, restarts the life
 * counter and randomly sets the hooked flag. onUpdate then moves the entity by its motion and
 * eases its rotation. Only where world.isRemote is false does it also steer and count ticks. When
 * the counter passes its limit the entity dies, and hooked decides whether it spawns a Ticker
 * holding a fishing rod item or broadcasts a world event at its position.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class EyeOfEnder extends Entity {
   private static final long decryptKey = CachedNode.combine(0x4655ed5ac2c40220L ^ 0xd112967c78a221a0L, 0xa0107a2eb1343093L ^ 0x9a887be99977e4c3L, MethodHandles.lookup().lookupClass()).findNext(0x4123b0b378a16b84L ^ 0x4123e9c712f24062L);
   private double targetX;
   private int lifeTicks;
   private double targetZ;
   private boolean hooked;
   private double targetY;
   public static boolean disabled;

   @Override
   public boolean canCollide() {
      return false;
   }

   public EyeOfEnder(World world) {
      super(world);
      this.setSize(0.25F, 0.25F);
   }

   public EyeOfEnder(World world, double x, double y, double z) {
      super(world);
      this.lifeTicks = 0;
      this.setSize(0.25F, 0.25F);
      this.setPosition(x, y, z);
   }

   @Override
   public void readFromNBT(CompoundTag tag) {
   }

   @Override
   public boolean isInRenderDistance(double distanceSq) {
      // Range is four times the box's average edge length, falling back to 4 if that is NaN, then
      // scaled by 64. With average edges of 0.25 (as setSize gives here), that is 0.25*4*64 = 64,
      // so the entity renders while distanceSq < 4096.
      double range = this.getBoundingBox().getAverageEdgeLength() * 4.0;
      if (Double.isNaN(range)) {
         range = 4.0;
      }

      range *= 64.0;
      return distanceSq < range * range;
   }

   @Override
   public int getPackedLight(float partialTicks) {
      return (int)((long)-1928918025 ^ -1913189625);
   }

   public void setTarget(Vector32 target) {
      double x = target.getX();
      int y = target.getY();
      double z = target.getZ();
      double dx = x - this.posX;
      double dz = z - this.posZ;
      // Only the horizontal distance decides clamping. For a target 30 blocks east and 40 north,
      // distance is 50, so the aim becomes 12*30/50 = 7.2 east and 12*40/50 = 9.6 north of the
      // current position.
      float distance = FastMath.sqrt(dx * dx + dz * dz);
      if (distance > 12.0F) {
         // target too far away: head 12 blocks towards it, 8 blocks up
         this.targetX = this.posX + dx / (double)distance * 12.0;
         this.targetZ = this.posZ + dz / (double)distance * 12.0;
         this.targetY = this.posY + 8.0;
      } else {
         this.targetX = x;
         this.targetY = (double)y;
         this.targetZ = z;
      }

      // Restarting the counter gives each new target a full lifetime before onUpdate removes the
      // entity.
      this.lifeTicks = (int)(0x435B9E21L ^ 0x435B9E21L);
      boolean willHook;

      // The roll only sets hooked, which onUpdate reads at the end of the lifetime to choose
      // between spawning the rod item and broadcasting the event.
      if (this.random.nextInt((int)(0x3DCE72EFL ^ 0x3DCE72EAL)) > 0) {
         willHook = true;
      } else {
         willHook = false;
      }

      this.hooked = willHook;
   }

   @Override
   protected void onDespawn() {
   }

   @Override
   public void handleInteraction(CompoundTag tag) {
   }

   @Override
   public float getBrightnessMultiplier(float partialTicks) {
      return 1.0F;
   }

   @Override
   public void setVelocity(double motionX, double motionY, double motionZ) {
      this.motionX = motionX;
      this.motionY = motionY;
      this.motionZ = motionZ;

      // Facing is derived from motion only while both previous angles are still exactly zero, so
      // later calls leave an established rotation alone. Yaw uses atan2(x, z), pitch uses vertical
      // against horizontal speed, and both are converted to degrees.
      if (this.prevRotationPitch == 0.0F && this.prevRotationYaw == 0.0F) {
         float horizontal = FastMath.sqrt(motionX * motionX + motionZ * motionZ);
         this.prevRotationYaw = (float)(FastMath.atan2(motionX, motionZ) * 180.0 / 3.141592653589793);
         this.rotationYaw = this.prevRotationYaw;
         this.prevRotationPitch = (float)(FastMath.atan2(motionY, horizontal) * 180.0 / 3.141592653589793);
         this.rotationPitch = this.prevRotationPitch;
      }
   }

   @Override
   public void onUpdate() {
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      boolean remote = Flags.isRemote();
      this.prevPosZ = this.posZ;
      super.onUpdate();
      this.posX += this.motionX;
      this.posY += this.motionY;
      this.posZ += this.motionZ;
      // This horizontal speed is taken before steering and is reused below as the base that
      // newSpeed eases from.
      float speed = FastMath.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
      this.rotationYaw = (float)(FastMath.atan2(this.motionX, this.motionZ) * 180.0 / 3.141592653589793);
      this.rotationPitch = (float)(FastMath.atan2(this.motionY, speed) * 180.0 / 3.141592653589793);

      // bring the previous rotation within 180 degrees of the current one
      if (remote) {
         this.prevRotationPitch -= 360.0F;
      }

      // Each wrap loop shifts the previous angle by whole turns until the difference lies in
      // [-180, 180), so the easing below turns the short way. For example, pitch 170 with previous
      // -170 differs by 340, so previous becomes 190 and the step is -20.
      while (this.rotationPitch - this.prevRotationPitch < -180.0F) {
         this.prevRotationPitch -= 360.0F;
      }

      if (remote) {
         this.prevRotationPitch += 360.0F;
      }

      while (this.rotationPitch - this.prevRotationPitch >= 180.0F) {
         this.prevRotationPitch += 360.0F;
      }

      if (remote) {
         this.prevRotationYaw -= 360.0F;
      }

      while (this.rotationYaw - this.prevRotationYaw < -180.0F) {
         this.prevRotationYaw -= 360.0F;
      }

      if (remote) {
         this.prevRotationYaw += 360.0F;
      }

      while (true) {
         while (this.rotationYaw - this.prevRotationYaw >= 180.0F) {
            this.prevRotationYaw += 360.0F;
         }

         // Easing moves 20% of the way from the previous angle: previous yaw 90 and current 100
         // gives 92.
         this.rotationPitch = this.prevRotationPitch + (this.rotationPitch - this.prevRotationPitch) * 0.2F;
         this.rotationYaw = this.prevRotationYaw + (this.rotationYaw - this.prevRotationYaw) * 0.2F;
         if (!remote) {
            break;
         }

         this.prevRotationYaw += 360.0F;
      }

      if (!this.world.isRemote) {
         double dx = this.targetX - this.posX;
         double dz = this.targetZ - this.posZ;
         float distance = (float)Math.sqrt(dx * dx + dz * dz);
         // The angle from atan2(dz, dx), fed into cos and sin below, points the horizontal motion
         // straight at the target.
         float angle = (float)FastMath.atan2(dz, dx);
         // Speed approaches the horizontal distance by 0.25% of the gap per tick: speed 0.5 at
         // distance 20.5 gives 0.5 + 20*0.0025 = 0.55. Within one block, both this speed and
         // motionY are damped by 0.8.
         double newSpeed = speed + (double)(distance - speed) * 0.0025;
         if (distance < 1.0F) {
            newSpeed *= 0.8;
            this.motionY *= 0.8;
         }

         this.motionX = Math.cos((double)angle) * newSpeed;
         this.motionZ = Math.sin((double)angle) * newSpeed;
         // Vertical motion eases 1.5% of the way toward +1 while below the target height and
         // toward -1 at or above it. For example, motionY 0 below the target becomes 0.015.
         if (this.posY < this.targetY) {
            this.motionY += (1.0 - this.motionY) * 0.014999999664723873;
         } else {
            this.motionY += (-1.0 - this.motionY) * 0.014999999664723873;
         }
      }

      // Particles sit a quarter of a tick's motion behind the entity. In water a burst of splash
      // particles appears. Elsewhere a single drip particle appears, jittered up to 0.3
      // horizontally and placed 0.5 lower.
      if (this.isInWater()) {
         for (int i = (int)(0xB434B724L ^ 0xB434B724L); i < (int)(0xCB6634C0L ^ 0xCB6634C4L); ++i) {
            this.world
               .spawnParticle(
                  ParticleType.SPLASH,
                  this.posX - this.motionX * 0.25,
                  this.posY - this.motionY * 0.25,
                  this.posZ - this.motionZ * 0.25,
                  this.motionX,
                  this.motionY,
                  this.motionZ,
                  new int[0]
               );
         }
      } else {
         this.world
            .spawnParticle(
               ParticleType.DRIP,
               this.posX - this.motionX * 0.25 + this.random.nextDouble() * 0.6 - 0.3,
               this.posY - this.motionY * 0.25 - 0.5,
               this.posZ - this.motionZ * 0.25 + this.random.nextDouble() * 0.6 - 0.3,
               this.motionX,
               this.motionY,
               this.motionZ,
               new int[0]
            );
      }

      if (!this.world.isRemote) {
         this.setPosition(this.posX, this.posY, this.posZ);
         // The counter advances only on non-remote ticks, so the lifetime limit is enforced only
         // there.
         this.lifeTicks += (int)(0xE9E93A32L ^ 0xE9E93A33L);

         if (this.lifeTicks > (int)((long)-1645128726 ^ -1645128774) && !this.world.isRemote) {
            this.setDead();
            if (this.hooked) {
               this.world
                  .spawnEntity(
                     new Ticker(this.world, this.posX, this.posY, this.posZ, new ItemStack2(Items.FISHING_ROD))
                  );
            } else {
               this.world
                  .broadcastEvent((int)((long)1546893251 ^ 1546891280), new Vector32(this), (int)(0xA935711L ^ 0xA935711L));
            }
         }
      }
   }
}
