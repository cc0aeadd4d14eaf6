package flashy;

import java.lang.invoke.MethodHandles;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {
   private static final Random random;
   private static final long classKey = KeyDerivation.of(0xdaf6f2f01ebd7216L ^ 0x9b8472e520a6d4aeL,
         0x90e20e111135a5d4L ^ 0x1e373b5c256f1cb9L, MethodHandles.lookup().lookupClass())
         .derive(0xa74a762beef7f4f9L ^ 0xa74a5ba1ddcfe260L);

   public static Double clamp(double value, double min, double max) {
      long key = classKey ^ (0x9306bd5848f4dae6L ^ 0x9306ca0d6f781f02L);
      if (value < min) {
         return min;
      } else {
         double result;
         if (value > max) {
            result = max;
         } else {
            result = value;
         }

         return result;
      }
   }

   public static int randomIntInRange(int min, int max) {
      int result = min + random.nextInt(max - min + 1);
      return result;
   }

   public static boolean isInteger(String text) {
      try {
         Integer.parseInt(text);
      } catch (NumberFormatException e) {
         return (0 | 0) != 0;
      } catch (NullPointerException e) {
         return (0 | 0) != 0;
      }

      return (0 | 1) != 0;
   }

   public static float randomFloat(float min, float max) {
      return (new Random()).nextFloat() * (max - min) + min;
   }

   public static int randomInt(int min, int max) {
      int result = (new Random()).nextInt(max - min + 1) + min;
      return result;
   }

   public static double randomWhole(double min, double max) {
      return min + (double)random.nextInt((int)(max - min + 1.0D));
   }

   public static float randomDelay(long offset) {
      Random seeded = new Random(System.currentTimeMillis() + offset);
      float base = 0.4F + (float)seeded.nextInt(80000000) / 1.0E9F;
      float delay = base;
      delay += 1.45E-9F;
      return delay;
   }

   public static double roundTo(double value, int places) {
      long key = classKey ^ (0x451dcb5724da358L ^ 0x451b534b69662f8L);
      if (places < 0) {
         throw new IllegalArgumentException();
      } else {
         BigDecimal rounded = (new BigDecimal(value)).setScale(places, RoundingMode.HALF_UP);
         return rounded.doubleValue();
      }
   }

   public static int secureRandomInt(int min, int max) {
      int result = min + (new SecureRandom()).nextInt(max - min + 1);
      return result;
   }

   public static float average(float first, float second) {
      return (first + second) / 2.0F;
   }

   // Steps along the player's yaw-relative movement direction until the step limit is reached
   // or, when stopAtSolid is set, a solid block is found at the current position.
   public static double[] computePath(double startX, double startZ, float forward, float strafe, double maxSteps, int yOffset, boolean stopAtSolid) {
      long key = classKey ^ (0xa5d16acba4c2ddbcL ^ 0xa5d166b3be49dc46L);
      boolean flag = !Flags.checkFlagB();
      Vector32 pos = new Vector32(startX, GameClient2.getInstance().player.posY + (double)yOffset, startZ);
      Block block = GameClient2.getInstance().world.getBlockAt(pos).getType();
      double x = -999.0D;
      double z = -999.0D;
      double steps = 0.0D;
      boolean checkBlock = flag;

      while(true) {
         boolean advance = true;
         if (checkBlock && block.getMaterial().isSolid()) {
            if (flag && stopAtSolid) {
               return new double[]{x, z};
            }

            advance = flag;
         }

         if (advance) {
            x = startX;
            z = startZ;
            ++steps;
            if (flag) {
               if (steps > maxSteps) {
                  steps = maxSteps;
               }

               x += (forward * 0.45D * Math.cos(Math.toRadians((double)(GameClient2.getInstance().player.rotationYaw + 90.0F))) + strafe * 0.45D * Math.sin(Math.toRadians((double)(GameClient2.getInstance().player.rotationYaw + 90.0F)))) * steps;
               z += (forward * 0.45D * Math.sin(Math.toRadians((double)(GameClient2.getInstance().player.rotationYaw + 90.0F))) - strafe * 0.45D * Math.cos(Math.toRadians((double)(GameClient2.getInstance().player.rotationYaw + 90.0F)))) * steps;
               if (steps == maxSteps) {
                  return new double[]{x, z};
               }
            }
         }

         pos = new Vector32(x, GameClient2.getInstance().player.posY + (double)yOffset, z);
         block = GameClient2.getInstance().world.getBlockAt(pos).getType();
         checkBlock = true;
      }
   }

   public static double midpoint(double first, double second) {
      return (first + second) / 2.0D;
   }

   public static float secureRandomFloat(float min, float max) {
      float result = (new SecureRandom()).nextFloat() * (max - min) + min;
      return result;
   }

   public static double randomDoubleClamped(double min, double max) {
      long key = classKey ^ (0x1376a777c7edb8a3L ^ 0x1376c97910c61766L);
      Random generator = new Random();
      double offset = generator.nextDouble() * (max - min);
      if (offset > max) {
         offset = max;
      }

      double result = offset + min;
      if (result > max) {
         return max;
      } else {
         return result;
      }
   }

   public static float angleDifference(float first, float second) {
      long key = classKey ^ (0xce95bf8b82dd4215L ^ 0xce95e983b890e5d4L);
      float difference = Math.abs(second - first) % 360.0F;
      float result = difference > 180.0F ? 360.0F - difference : difference;
      return result;
   }

   public static Double absDifference(double first, double second) {
      long key = classKey ^ (0xb5471386982189f0L ^ 0xb54738b2b1a067f3L);
      double value;
      if (first > second) {
         value = first;
         first = second;
         second = value;
      }

      value = second - first;
      return value;
   }

   public static double average(double first, double second) {
      return (first + second) / 2.0D;
   }

   public static double secureRandomDouble(double min, double max) {
      double result = min + (new SecureRandom()).nextDouble() * (max - min);
      return result;
   }

   static {
      random = new Random();
   }
}
