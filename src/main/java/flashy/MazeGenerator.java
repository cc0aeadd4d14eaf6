/*
 * Supplies a structure type to the world generator. It keeps four spawn entries, returns a name
 * that is decrypted once at class load, and decides per chunk whether the structure starts there.
 * For a chosen chunk it builds a MazeChunk. The start test reseeds the shared random from the
 * region coordinates and the world seed, so the same world always picks the same chunks.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MazeGenerator extends RegionFeatureSource {
   /**
    * Filled only by the constructor. getEntries hands out this same list rather than a copy.
    */
   private List entries2 = Lists.newArrayList();
   private static final long seedKey = KeyDeriver.forClass(
      0xab77db49301c7399L ^ 0x44fd77b1ef2c8508L, 0xdddd1fda276b24a6L ^ 0x9d72bd827ab5ac3L, MethodHandles.lookup().lookupClass()
      )
      .derive(0x94c2ff654f72d6bbL ^ 0x94c23f59d55fe296L);
   /**
    * Assigned only in the static initializer.
    */
   private static final String label;
   public static boolean flowGuard;

   @Override
   public String getName() {
      long key = seedKey ^ (0x2cda35ce749ace52L ^ 0x2cda60a7f0cff3e1L);
      return label;
   }

   public MazeGenerator() {
      this.entries2.add(new BiomeEntry(BasicMob.class, 10, 2, 3));
      this.entries2.add(new BiomeEntry(TamableAnimal.class, 5, 4, 4));
      this.entries2.add(new BiomeEntry(DoorTile.class, 10, 4, 4));
      this.entries2.add(new BiomeEntry(ItemTile.class, 3, 4, 4));
   }

   public List getEntries() {
      return this.entries2;
   }

   @Override
   protected Container2 createEntry(int chunkX, int chunkZ) {
      return new MazeChunk(this.world, this.random, chunkX, chunkZ);
   }

   // A region of 16x16 chunks qualifies one time in three; the chunk must then match a seeded offset inside it.
   @Override
   protected boolean shouldGenerate(int chunkX, int chunkZ) {
      long key = seedKey ^ (0x57edcfd0cb19546aL ^ 0x57edcd06ebdb1007L);
      // The arithmetic shift floors the value, so chunkX -1 falls in region -1, not region 0.
      int regionX = chunkX >> 4;
      boolean shortCircuit = Flags.shortCircuit();
      int regionZ = chunkZ >> 4;
      boolean skip = shortCircuit;
      int value;
      seeded: {
         rolled: {
            // << binds tighter than ^, so regionX 2 and regionZ 1 give 2 ^ 16 = 18, which is then
            // XORed with the seed.
            this.random.setSeed(regionX ^ regionZ << 4 ^ this.world.getSeed());
            // The first draw is thrown away. The draws that count start after it.
            this.random.nextInt();
            // Only 0 passes, and 1 or 2 return false.
            value = this.random.nextInt(3);
            if (skip) {
               break seeded;
            }

            if (value == 0) {
               break rolled;
            }

            if (flowGuard) {
               throw null;
            }

            return false;
         }

         value = chunkX;
      }

      checkedZ: {
         int expected;
         compare: {
            matchedX: {
               // The x offset is drawn before the z offset, so each region seed fixes a single
               // pair. For regionX 2, expected falls in the range 36 to 43.
               expected = (regionX << 4) + 4 + this.random.nextInt(8);
               if (skip) {
                  break compare;
               }

               if (value == expected) {
                  break matchedX;
               }

               if (flowGuard) {
                  throw null;
               }

               return false;
            }

            value = chunkZ;
            if (skip) {
               break checkedZ;
            }

            // The z offset is the second draw from the same sequence, in the range 4 to 11 within
            // the region.
            expected = (regionZ << 4) + 4 + this.random.nextInt(8);
            if (flowGuard) {
               throw null;
            }
         }

         if (value != expected) {
            return false;
         }

         // Setting value to 1 makes the final comparison return true.
         value = 1;
      }

      if (flowGuard) {
         throw null;
      }

      return value != 0;
   }

   // Decrypts the structure name once when the class is loaded.
   static {
      try {
         long key = seedKey ^ (0x488ed7eb2f4253cbL ^ 0x488ea82581f74c15L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Byte 0 takes the top eight bits, so the key is laid out most significant byte first.
         keyBytes[0] = (byte)((int)(key >>> 56));
         int index = 1;
         while (index < 8) {
            // Shifting left by index*8 and then right by 56 isolates byte number index.
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            ++index;
            if (flowGuard) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         // The IV is all zeros.
         cipher.init(mode, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
         int sentinel = -1;
         if (flowGuard) {
            throw null;
         }

         String decoded = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (flowGuard) {
            throw null;
         }

         label = decoded;
         if (flowGuard) {
            throw null;
         }
      } catch (Throwable thrown) {
         // A failure here leaves the class initializer, which the JVM reports as an
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   private static GameException passThrough(GameException exception) {
      return exception;
   }

   // Decodes one-, two- and three-byte sequences into chars.
   private static String bytesToString(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;

      for (int index = 0; index < chars.length; index++) {
         int current = 255 & bytes[index];
         // Any byte below 192 becomes a single char, including the 128 to 191 range.
         if (current < 192) {
            chars[count++] = (char)current;
            if (flowGuard) {
               throw null;
            }
         } else if (current < 224) {
            // For example, 0xC3 0xA9 gives (3 << 6) | 41 = 233.
            chars[count++] = (char)(((current & 31) << 6) | (bytes[++index] & 63));
            if (flowGuard) {
               throw null;
            }
         } else if (index < bytes.length - 2) {
            chars[count++] = (char)(((current & 15) << 12) | ((bytes[++index] & 63) << 6) | (bytes[++index] & 63));
         }

         if (flowGuard) {
            throw null;
         }
      }

      // Each multi-byte sequence yields one char, so count never exceeds the input length.
      return new String(chars, 0, count);
   }

   // Rethrows any throwable unchanged without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
