/*
 * Makes a mob follow the nearest player within 10.0 who holds the item given as category.
 * shouldExecute counts down a cooldown and then looks for such a player. canContinueExecuting can
 * also require that player to stay still while close, and then checks again through shouldExecute.
 * startExecuting records the player's position and saves a navigator flag, updateTask steers
 * toward the player, and resetTask restores the flag and starts a 100-call cooldown. The
 * constructor accepts only mobs whose navigator is a PathFollower.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TemptGoal extends Task2 {
   private double speed;
   private double lastX;
   private double lastY;
   private double lastZ;
   private Player2 target;
   /**
    * Ticks down by one on each shouldExecute call, so after a reset the goal stays idle for 100
    * calls.
    */
   private int cooldown;
   /**
    * Holds the navigator's isJumping() value taken at start, which resetTask passes back to
    * setLiquidAllowed.
    */
   private boolean wasEnabled;
   /**
    * True from startExecuting until resetTask, and reported by isActive.
    */
   private boolean active;
   private MovingEntity mob;
   private ItemStack category;
   private double lastAltitude;
   private double lastDepth;
   private boolean sightRequired;
   private static final String errorText;
   // When set, the guarded paths throw a NullPointerException.
   public static boolean checkFlag;
   private static final long key = CachedNode.combine(
         0x7de8c789d7776047L ^ 0xe64b32e59c81d21bL,
         0xf3753576268c8ee2L ^ 0xbfa9614664a0312aL,
         MethodHandles.lookup().lookupClass()
      )
      .findNext(0x6a1e583057250acbL ^ 0x6a1ef1ad0d218700L);

   @Override
   public boolean shouldExecute() {
      if (this.cooldown > 0) {
         this.cooldown--;
         return false;
      } else {
         // Each call looks for a target again, so the followed player can change or disappear
         // while the goal runs.
         this.target = this.mob.world.findNearestPlayer(this.mob, 10.0);
         if (this.target == null) {
            return false;
         } else {
            ItemStack2 heldItem = this.target.getHeldItem();
            if (heldItem == null) {
               if (checkFlag) {
                  throw null;
               }

               return false;
            } else if (heldItem.getItem() == this.category) {
               if (checkFlag) {
                  throw null;
               }

               return true;
            } else {
               return false;
            }
         }
      }
   }

   @Override
   public boolean canContinueExecuting() {
      boolean bypass = Flags.skipChecks();
      // When skipChecks is on, the result is just sightRequired, without checking the target or
      // the cooldown.
      if (bypass) {
         return this.sightRequired;
      }

      if (this.sightRequired) {
         if (checkFlag) {
            throw null;
         }

         // Within squared distance 36.0, the player must keep still. A move of more than about
         // 0.01 squared from the recorded position, or a pitch or yaw change above 5.0 since the
         // last call, ends the goal. Farther away, the recorded position just follows the player.
         if (this.mob.distanceSqTo((Entity)this.target) < 36.0) {
            if (this.target.distanceSqToPoint(this.lastX, this.lastY, this.lastZ) > 0.010000000000000002) {
               return false;
            }

            if (Math.abs(this.target.pitch - this.lastAltitude) > 5.0) {
               return false;
            }

            if (Math.abs(this.target.yaw - this.lastDepth) > 5.0) {
               return false;
            }
         } else {
            this.lastX = this.target.posX;
            this.lastY = this.target.posY;
            this.lastZ = this.target.posZ;
         }

         // Pitch and yaw are stored on every call, so the 5.0 limit compares consecutive calls,
         // not the start of the goal.
         this.lastAltitude = this.target.pitch;
         this.lastDepth = this.target.yaw;
      }

      // Continuing still needs a nearby player holding the item, as for starting.
      return this.shouldExecute();
   }

   @Override
   public void startExecuting() {
      this.lastX = this.target.posX;
      this.lastY = this.target.posY;
      this.lastZ = this.target.posZ;
      this.active = true;
      this.wasEnabled = ((PathFollower)this.mob.getNavigator()).isJumping();
      ((PathFollower)this.mob.getNavigator()).setLiquidAllowed(false);
   }

   @Override
   public void resetTask() {
      this.target = null;
      this.mob.getNavigator().clearPath();
      this.cooldown = 100;
      this.active = false;
      ((PathFollower)this.mob.getNavigator()).setLiquidAllowed(this.wasEnabled);
   }

   @Override
   public void updateTask() {
      try {
         this.mob.getLookHelper().setTarget(this.target, 30.0F, this.mob.getVerticalLookSpeed());
         // At a squared distance below 6.25 the mob stops moving but keeps looking at the player.
         // Otherwise it paths toward the player at the configured speed.
         if (this.mob.distanceSqTo((Entity)this.target) < 6.25) {
            this.mob.getNavigator().clearPath();
            if (checkFlag) {
               throw null;
            }

            return;
         }
      } catch (IllegalArgumentException exception) {
         throw unwrap(exception);
      }

      this.mob.getNavigator().navigateTo(this.target, this.speed);
   }

   public boolean isActive() {
      return this.active;
   }

   public TemptGoal(MovingEntity mob, double speed, ItemStack category, boolean sightRequired) {
      super();
      this.mob = mob;
      this.speed = speed;
      this.category = category;
      this.sightRequired = sightRequired;
      this.setMutexBits(3);
      // Checked here because startExecuting and resetTask cast the navigator to PathFollower.
      if (!(mob.getNavigator() instanceof PathFollower)) {
         throw new IllegalArgumentException(errorText);
      }
   }

   // Decrypts the error message text with a DES key derived from the class key.
   static {
      try {
         long keyValue = key ^ 0x8d5a15b032L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Fills keyBytes most significant byte first. For index 2, shifting left by 16 drops the
         // top two bytes, and >>> 56 leaves the third.
         keyBytes[0] = (byte)(keyValue >>> 56);

         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)(keyValue << index * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         errorText = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure here is rethrown unchecked, so the class fails to initialise.
         throw sneakyThrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Each byte yields at most one char, so the array can never overflow. count records how much
      // of it is used.
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int lead = 0xFF & bytes[index];
         if (lead < 0xC0) {
            chars[count++] = (char)lead;
         } else if (lead < 0xE0) {
            char high = (char)((char)(lead & 0x1F) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char)((char)(lead & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
         }

         index++;
      }

      return new String(chars, 0, count);
   }

   private static IllegalArgumentException unwrap(IllegalArgumentException exception) {
      return exception;
   }

   /**
    * Because T is erased, the cast does nothing at run time, so checked exceptions leave without
    * being declared.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
