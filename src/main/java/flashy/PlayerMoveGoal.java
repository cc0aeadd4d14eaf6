/*
 * Makes a mob follow a stepper from the nearest swarm at night, turning the navigator's swimming
 * and sneaking flags off while it runs and back on when it resets. With strict mode off,
 * shouldExecute only reports whether it is day. The constructor requires a PathFollower navigator,
 * which the casts in startExecuting and resetTask rely on. Its error text is built once by the
 * static initializer through DES decryption and bytesToString.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerMoveGoal extends Task2 {
   private LivingCreature mob;
   private Stepper path;
   private static final String message;
   private static final long key = KeyDeriver.derive(0xf7752e8d7d9cf3b8L ^ 0x718fca839939e3a9L, 0xf3e4c61f382081eeL ^ 0x9cd053b44d90c644L, MethodHandles.lookup().lookupClass()).derive(0xa749f212c43c391eL ^ 0xa749e5558a2e9b05L);
   public static boolean assertionsDisabled;

   public PlayerMoveGoal(LivingCreature mob) {
      long derivedKey = key ^ (0x1c9b6b5a8bf28c4eL ^ 0x1c9b3eb99eb8bd2bL);
      this.mob = mob;
      if (!(mob.getNavigator() instanceof PathFollower)) {
         throw new IllegalArgumentException(message);
      }
   }

   @Override
   public boolean shouldExecute() {
      long derivedKey = key ^ (0x4308ef0ebd67df2bL ^ 0x4308f63cb65a37bcL);
      // strict is true when strict mode is off; in that case the goal starts exactly when it is
      // day, and path is not touched.
      boolean strict = !Flags.isStrictMode();
      boolean day = this.mob.world.isDay();
      if (strict) {
         return day;
      }

      if (day) {
         if (assertionsDisabled) {
            throw null;
         }
         return false;
      }

      Vector32 pos = new Vector32(this.mob);
      // Looks up the nearest swarm to the mob's position within 16, then that swarm's nearest
      // stepper; if either lookup returns null, the goal does not start.
      Swarm swarm = this.mob.world.getSwarmCollection().findNearest(pos, 16);
      if (swarm == null) {
         if (assertionsDisabled) {
            throw null;
         }
         return false;
      }

      this.path = swarm.getNearestStepper(pos);
      if (this.path == null) {
         if (assertionsDisabled) {
            throw null;
         }
         return false;
      }

      // The stepper must be closer than 2.25: 2.0 passes, but 2.25 itself fails because the test
      // is a strict less-than.
      if (!(this.path.distanceTo(pos) < 2.25)) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }
      return true;
   }

   @Override
   public boolean canContinueExecuting() {
      long derivedKey = key ^ (0x39ba2008924f0fdbL ^ 0x39ba5a82007def04L);
      // Day is tested before path is read, so during the day the goal ends without using path.
      if (this.mob.world.isDay()) {
         if (assertionsDisabled) {
            throw null;
         }
         return false;
      }

      if (this.path.isFinished()) {
         return false;
      }

      // Stops once the mob's current position, wrapped in a new Vector32, is no longer aligned
      // with the stepper.
      if (!this.path.isAligned(new Vector32(this.mob))) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }
      return true;
   }

   @Override
   public void startExecuting() {
      ((PathFollower)this.mob.getNavigator()).setSwimming(false);
      ((PathFollower)this.mob.getNavigator()).setSneaking(false);
   }

   @Override
   public void resetTask() {
      ((PathFollower)this.mob.getNavigator()).setSwimming(true);
      ((PathFollower)this.mob.getNavigator()).setSneaking(true);
      this.path = null;
   }

   @Override
   public void updateTask() {
      this.path.tick();
   }

   // decrypts the error message with a DES key built from the derived key
   static {
      try {
         long derivedKey = key ^ (0xdbb16e4861c22792L ^ 0xdbb16775ec106a2dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE, the value passed to init below.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs derivedKey into 8 bytes, most significant first; for index 1, the shift left by 8
         // and then right by 56 leaves the second-highest byte.
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));
         int index = 1;

         while (index < 8) {
            keyBytes[index] = (byte)((int)(derivedKey << index * 8 >>> 56));
            index++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         mode = -464091364 ^ 464091363;
         if (assertionsDisabled) {
            throw null;
         }

         String text = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         message = text;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // sneakyThrow rethrows any failure without a checked-exception declaration, so class
         // initialization fails.
         throw sneakyThrow(thrown);
      }
   }

   // decodes one, two and three byte character sequences
   private static String bytesToString(byte[] bytes) {
      // The char array has bytes.length slots, an upper bound because every char uses at least one
      // byte; count records how many are filled.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            char high = (char)((char)(value & 0x1F) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
